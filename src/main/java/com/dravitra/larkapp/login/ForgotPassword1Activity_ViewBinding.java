/*
 * Binds ForgotPassword1Activity's views for ButterKnife. The constructor assigns etAccount and
 * routes taps on buttonSignIn to handleForgot(), and unbind() undoes both before calling the
 * parent class.
 */
package com.dravitra.larkapp.login;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.login.CountryBaseActivity_ViewBinding;

public class ForgotPassword1Activity_ViewBinding extends CountryBaseActivity_ViewBinding {
  private ForgotPassword1Activity target;

  private View buttonSignIn;

  @UiThread
  public ForgotPassword1Activity_ViewBinding(ForgotPassword1Activity target) {
    // With only the activity given, the window's decor view serves as the root for view lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ForgotPassword1Activity_ViewBinding(final ForgotPassword1Activity target, View source) {
    super(target, source);

    this.target = target;

    // A required lookup fails when the id is missing; the description string names the field in
    // that error.
    target.etAccount = Utils.findRequiredViewAsType(source, R.id.userNameEditText, "field 'etAccount'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.buttonSignIn, "method 'handleForgot'");
    buttonSignIn = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession before handleForgot()
    // is called.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleForgot();
      }
    });
  }

  @Override
  public void unbind() {
    ForgotPassword1Activity target = this.target;
    // A second unbind() call throws, because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etAccount = null;

    // Clearing the listener stops the button's listener from keeping a reference to the activity
    // after unbind.
    buttonSignIn.setOnClickListener(null);
    buttonSignIn = null;

    super.unbind();
  }
}
