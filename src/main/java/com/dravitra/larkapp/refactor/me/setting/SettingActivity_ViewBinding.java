/*
 * Connects SettingActivity to its layout. It looks up the password, delete, sign-out and privacy
 * views, stores the password view in the activity's changePasswordView field, and routes clicks on
 * each view to the matching activity method through debouncing listeners. It keeps its own
 * references to the four clicked views so that unbind can detach their listeners and drop them.
 * After unbind the binding cannot be reused.
 */
package com.dravitra.larkapp.refactor.me.setting;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;

public class SettingActivity_ViewBinding implements Unbinder {
  private SettingActivity target;

  private View passwordItemView;

  private View destroyItemView;

  private View signOutButtonView;

  private View privacyItemView;

  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws, using this description in its message, if the id is absent. A
    // layout without the row therefore fails at bind time instead of leaving a null field.
    view = Utils.findRequiredView(source, R.id.uil_password, "field 'changePasswordView' and method 'show_password'");
    target.changePasswordView = view;
    passwordItemView = view;
    // DebouncingOnClickListener drops repeated clicks that arrive in quick succession, so one
    // burst of taps opens only one screen or dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.show_password();
      }
    });
    view = Utils.findRequiredView(source, R.id.uil_destroy, "method 'delete_account'");
    destroyItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.delete_account();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_signout, "method 'signOut'");
    signOutButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signOut();
      }
    });
    view = Utils.findRequiredView(source, R.id.uil_privacy, "method 'show_privacy'");
    privacyItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.show_privacy();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingActivity target = this.target;
    // A second unbind call throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.changePasswordView = null;

    passwordItemView.setOnClickListener(null);
    passwordItemView = null;
    destroyItemView.setOnClickListener(null);
    destroyItemView = null;
    signOutButtonView.setOnClickListener(null);
    signOutButtonView = null;
    privacyItemView.setOnClickListener(null);
    privacyItemView = null;
  }
}
