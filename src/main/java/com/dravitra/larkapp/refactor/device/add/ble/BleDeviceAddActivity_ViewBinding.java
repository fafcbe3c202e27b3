/*
 * Looks up four views of a BLE device-add screen and stores them in the activity's fields, then
 * clears them again on unbind. The one-argument constructor searches under the window's decor
 * view, so it needs the activity's content view to be set first. Each lookup throws if its id is
 * missing or the view has a different type.
 */
package com.dravitra.larkapp.refactor.device.add.ble;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.widget.AddOutletView;
import com.dravitra.larkapp.widget.CircleProgressView;

public class BleDeviceAddActivity_ViewBinding implements Unbinder {
  private BleDeviceAddActivity target;

  @UiThread
  public BleDeviceAddActivity_ViewBinding(BleDeviceAddActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BleDeviceAddActivity_ViewBinding(BleDeviceAddActivity target, View source) {
    this.target = target;

    target.iv_device = Utils.findRequiredViewAsType(source, R.id.iv_device, "field 'iv_device'", ImageView.class);
    target.addSmartConfigDeviceView = Utils.findRequiredViewAsType(source, R.id.device_view, "field 'addSmartConfigDeviceView'", AddOutletView.class);
    target.pb_progress = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'pb_progress'", CircleProgressView.class);
    target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tv_loading_progress, "field 'tvProgress'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BleDeviceAddActivity target = this.target;
    // A second unbind finds target already null and throws, so unbind must run at most once per
    // binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to the views once they are no longer
    // needed.
    target.iv_device = null;
    target.addSmartConfigDeviceView = null;
    target.pb_progress = null;
    target.tvProgress = null;
  }
}
