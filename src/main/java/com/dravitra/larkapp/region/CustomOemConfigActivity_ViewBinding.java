/*
 * Connects CustomOemConfigActivity's five @BindView fields to its layout and routes clicks on
 * tv_right to handleConfirm. unbind reverses both, and the kept view7f0902ea reference is what
 * lets the listener be removed.
 */
package com.dravitra.larkapp.region;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;

public class CustomOemConfigActivity_ViewBinding implements Unbinder {
  private CustomOemConfigActivity target;

  private View view7f0902ea;

  @UiThread
  public CustomOemConfigActivity_ViewBinding(CustomOemConfigActivity target) {
    // The activity's decor view serves as the search root when no other root is given.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CustomOemConfigActivity_ViewBinding(final CustomOemConfigActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup requires the id to exist with the stated type; the quoted field name appears in
    // the error if it does not.
    target.llSelectArea = Utils.findRequiredViewAsType(source, R.id.ll_select_area, "field 'llSelectArea'", LinearLayout.class);
    target.llSelectAreaDev = Utils.findRequiredViewAsType(source, R.id.ll_select_area_dev, "field 'llSelectAreaDev'", LinearLayout.class);
    target.oemEditText = Utils.findRequiredViewAsType(source, R.id.oem_et, "field 'oemEditText'", EditText.class);
    target.appidEditText = Utils.findRequiredViewAsType(source, R.id.appid_et, "field 'appidEditText'", EditText.class);
    target.appsecretEditText = Utils.findRequiredViewAsType(source, R.id.appsecret_et, "field 'appsecretEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_right, "method 'handleConfirm'");
    view7f0902ea = view;
    // The debouncing listener drops clicks that arrive too soon after one it has handled, so a
    // double tap does not run handleConfirm twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.handleConfirm();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomOemConfigActivity target = this.target;
    // Unbinding twice throws, and after unbind the activity's bound fields are null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llSelectArea = null;
    target.llSelectAreaDev = null;
    target.oemEditText = null;
    target.appidEditText = null;
    target.appsecretEditText = null;

    view7f0902ea.setOnClickListener(null);
    view7f0902ea = null;
  }
}
