/*
 * Connects ChooseDeviceWifiActivity to its layout by id: the app bar, SSID label, password field
 * and warning label. Clicks on tv_change_network go to changeWifi and clicks on tv_next go to
 * doNext, both through debouncing listeners. unbind clears the fields and both listeners; a second
 * call throws.
 */
package com.dravitra.larkapp.refactor.device.add;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.widget.AppBar;

public class ChooseDeviceWifiActivity_ViewBinding implements Unbinder {
  private ChooseDeviceWifiActivity target;

  /**
   * view7f0902a9 holds the change-network view so unbind can remove its listener.
   */
  private View view7f0902a9;

  /**
   * view7f0902e0 holds the next button for the same reason.
   */
  private View view7f0902e0;

  @UiThread
  public ChooseDeviceWifiActivity_ViewBinding(ChooseDeviceWifiActivity target) {
    // Uses the window's decor view as the root, so the layout must be set before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChooseDeviceWifiActivity_ViewBinding(final ChooseDeviceWifiActivity target,
      View source) {
    this.target = target;

    View view;
    target.appBar = Utils.findRequiredViewAsType(source, R.id.appBar, "field 'appBar'", AppBar.class);
    target.tvWifiName = Utils.findRequiredViewAsType(source, R.id.tv_wifi_ssid, "field 'tvWifiName'", TextView.class);
    // The password field is declared as TextView, so the lookup checks only that the view found is
    // a TextView.
    target.etWifiPwd = Utils.findRequiredViewAsType(source, R.id.et_wifi_password, "field 'etWifiPwd'", TextView.class);
    target.tvWarnning = Utils.findRequiredViewAsType(source, R.id.tv_warnning, "field 'tvWarnning'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_change_network, "method 'changeWifi'");
    view7f0902a9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeWifi();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_next, "method 'doNext'");
    view7f0902e0 = view;
    // The debouncing listener ignores a tap that closely follows another, so a quick double tap on
    // next runs doNext once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doNext();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChooseDeviceWifiActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so any later unbind fails fast.
    this.target = null;

    target.appBar = null;
    target.tvWifiName = null;
    target.etWifiPwd = null;
    target.tvWarnning = null;

    view7f0902a9.setOnClickListener(null);
    view7f0902a9 = null;
    view7f0902e0.setOnClickListener(null);
    view7f0902e0 = null;
  }
}
