/*
 * Connects SmsAlarmAddActivity's four text fields and two click handlers to views under the given
 * root, and unbind undoes this. Each lookup requires the view to exist and to have the declared
 * type. The constructor that takes only the activity uses its window's decor view as the root.
 */
package com.dravitra.larkapp.refactor.device.triggerAlarm;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;

public class SmsAlarmAddActivity_ViewBinding implements Unbinder {
  private SmsAlarmAddActivity target;

  /**
   * Kept so unbind can detach the click listener from the country row.
   */
  private View view2131296829;

  /**
   * Kept so unbind can detach the click listener from the submit button.
   */
  private View view2131296353;

  @UiThread
  public SmsAlarmAddActivity_ViewBinding(SmsAlarmAddActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SmsAlarmAddActivity_ViewBinding(final SmsAlarmAddActivity target, View source) {
    this.target = target;

    View view;
    target.tvCountry = Utils.findRequiredViewAsType(source, R.id.tv_country, "field 'tvCountry'", TextView.class);
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleTextView'", TextView.class);
    target.mHintTextView = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'mHintTextView'", TextView.class);
    target.mPhoneTextView = Utils.findRequiredViewAsType(source, R.id.userNameEditText, "field 'mPhoneTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.signin_rl_01, "method 'onCountryClick'");
    view2131296829 = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
    // calls onCountryClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCountryClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonSignIn, "method 'onSubmit'");
    view2131296353 = view;
    // The same debouncing keeps a double tap from starting onSubmit's request twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSubmit();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SmsAlarmAddActivity target = this.target;
    // unbind can run only once: target is cleared on the first call, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCountry = null;
    target.mTitleTextView = null;
    target.mHintTextView = null;
    target.mPhoneTextView = null;

    view2131296829.setOnClickListener(null);
    view2131296829 = null;
    view2131296353.setOnClickListener(null);
    view2131296353 = null;
  }
}
