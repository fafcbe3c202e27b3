/*
 * Stores the status image and step view of the Zigbee gateway add screen in the activity's fields,
 * and clears them on unbind. Each lookup throws if its id is missing or the view has a different
 * type. The one-argument form searches under the window's decor view, so the activity's layout
 * must already be set.
 */
package com.dravitra.larkapp.refactor.device.add.gateway;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.widget.AddOutletView;

public class AddZigbeeGatewayDeviceActivity_ViewBinding implements Unbinder {
  private AddZigbeeGatewayDeviceActivity target;

  @UiThread
  public AddZigbeeGatewayDeviceActivity_ViewBinding(AddZigbeeGatewayDeviceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddZigbeeGatewayDeviceActivity_ViewBinding(AddZigbeeGatewayDeviceActivity target,
      View source) {
    this.target = target;

    target.ivAddDeviceStatus = Utils.findRequiredViewAsType(source, R.id.iv_add_device_status, "field 'ivAddDeviceStatus'", ImageView.class);
    target.addSmartConfigDeviceView = Utils.findRequiredViewAsType(source, R.id.device_view, "field 'addSmartConfigDeviceView'", AddOutletView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddZigbeeGatewayDeviceActivity target = this.target;
    // The binding can be cleared only once; a repeated call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, initDefault or showProgress would see null views, so unbinding has to come after
    // the last UI update.
    target.ivAddDeviceStatus = null;
    target.addSmartConfigDeviceView = null;
  }
}
