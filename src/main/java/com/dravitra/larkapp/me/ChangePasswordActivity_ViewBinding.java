/*
 * Connects ChangePasswordActivity to its views. The constructor looks up the three password fields
 * and the complete button by ID and fails if one is missing or has the wrong type. It wires the
 * button to onChangePasswordClicked. unbind undoes this once: it sets the fields to null and
 * removes the listener.
 */
package com.dravitra.larkapp.me;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.widget.PasswordEditText;

public class ChangePasswordActivity_ViewBinding implements Unbinder {
  private ChangePasswordActivity target;

  /**
   * Keeps a reference to the complete button so that unbind can remove its listener.
   */
  private View view7f0902ad;

  @UiThread
  public ChangePasswordActivity_ViewBinding(ChangePasswordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChangePasswordActivity_ViewBinding(final ChangePasswordActivity target, View source) {
    this.target = target;

    View view;
    target._oldPassword = Utils.findRequiredViewAsType(source, R.id.etCurrentPassword, "field '_oldPassword'", EditText.class);
    target._password = Utils.findRequiredViewAsType(source, R.id.etNewPassword, "field '_password'", PasswordEditText.class);
    target._confirmPassword = Utils.findRequiredViewAsType(source, R.id.etConfirmPassword, "field '_confirmPassword'", PasswordEditText.class);
    view = Utils.findRequiredView(source, R.id.tv_complete, "method 'onChangePasswordClicked'");
    view7f0902ad = view;
    // The debouncing listener drops a click that arrives right after one it has already handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onChangePasswordClicked();
      }
    });
  }

  /**
   * Subclasses that override unbind must call this version.
   */
  @Override
  @CallSuper
  public void unbind() {
    ChangePasswordActivity target = this.target;
    // A second call throws instead of working on views that have already been released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._oldPassword = null;
    target._password = null;
    target._confirmPassword = null;

    view7f0902ad.setOnClickListener(null);
    view7f0902ad = null;
  }
}
