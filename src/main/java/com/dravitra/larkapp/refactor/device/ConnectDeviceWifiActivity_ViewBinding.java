/*
 * Connects ConnectDeviceWifiActivity to its layout by id. It looks up the current-Wi-Fi label and
 * the app bar, and sends clicks on tv_goto_setup to wifiSetting through a debouncing listener.
 * unbind clears those fields and the listener, and may run only once.
 */
package com.dravitra.larkapp.refactor.device;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.widget.AppBar;

public class ConnectDeviceWifiActivity_ViewBinding implements Unbinder {
  private ConnectDeviceWifiActivity target;

  /**
   * view7f0902ce keeps the clickable view so unbind can remove its listener.
   */
  private View view7f0902ce;

  @UiThread
  public ConnectDeviceWifiActivity_ViewBinding(ConnectDeviceWifiActivity target) {
    // Uses the window's decor view as the search root, so the activity's content must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ConnectDeviceWifiActivity_ViewBinding(final ConnectDeviceWifiActivity target, View source) {
    this.target = target;

    // A required lookup fails at once if the id is missing from the layout or has the wrong type.
    target.tvCurrentConnectWifi = Utils.findRequiredViewAsType(source, R.id.tv_current_connect_wifi, "field 'tvCurrentConnectWifi'", TextView.class);
    target.appBar = Utils.findRequiredViewAsType(source, R.id.appBar, "field 'appBar'", AppBar.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tv_goto_setup, "method 'wifiSetting'");
    view7f0902ce = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.wifiSetting();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ConnectDeviceWifiActivity target = this.target;
    // A second unbind throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCurrentConnectWifi = null;
    target.appBar = null;

    view7f0902ce.setOnClickListener(null);
    view7f0902ce = null;
  }
}
