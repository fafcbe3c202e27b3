/*
 * Wires SignUp1Activity to its layout. After the base binding has run, the constructor puts the
 * four required views into the activity's fields by id and attaches debounced click listeners that
 * call goSignIn and handleSignUp. The one-argument constructor binds against the window's decor
 * view. unbind reverses the work, clearing fields and listeners before the base unbind, and a
 * second call throws IllegalStateException because target is already null.
 */
package com.dravitra.larkapp.login;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.login.CountryBaseActivity_ViewBinding;
import com.dravitra.larkapp.widget.PasswordEditText;

public class SignUp1Activity_ViewBinding extends CountryBaseActivity_ViewBinding {
  private SignUp1Activity target;

  /**
   * Kept only so unbind can detach the listeners it installed.
   */
  private View signUpTextView;

  private View buttonSignIn;

  @UiThread
  public SignUp1Activity_ViewBinding(SignUp1Activity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SignUp1Activity_ViewBinding(final SignUp1Activity target, View source) {
    super(target, source);

    this.target = target;

    // A missing view or a view of the wrong type makes binding fail, and the quoted name appears
    // in that error message.
    target.etAccount = Utils.findRequiredViewAsType(source, R.id.account, "field 'etAccount'", EditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.passwordEditText, "field 'etPassword'", PasswordEditText.class);
    target.mCheckBox = Utils.findRequiredViewAsType(source, R.id.chb_terms, "field 'mCheckBox'", CheckBox.class);
    target.tvLicensePrivacy = Utils.findRequiredViewAsType(source, R.id.tv_license_privacy, "field 'tvLicensePrivacy'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.signUpTextView, "method 'goSignIn'");
    signUpTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goSignIn();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonSignIn, "method 'handleSignUp'");
    buttonSignIn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleSignUp();
      }
    });
  }

  @Override
  public void unbind() {
    SignUp1Activity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etAccount = null;
    target.etPassword = null;
    target.mCheckBox = null;
    target.tvLicensePrivacy = null;

    signUpTextView.setOnClickListener(null);
    signUpTextView = null;
    buttonSignIn.setOnClickListener(null);
    buttonSignIn = null;

    super.unbind();
  }
}
