/*
 * Connects the four view fields of AirkissDeviceAddActivity to the views with matching ids in its
 * layout, and clears them again on unbind. The activity's handlers can rely on these fields only
 * between those two calls.
 */
package com.dravitra.larkapp.refactor.device.add.airkiss;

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

public class AirkissDeviceAddActivity_ViewBinding implements Unbinder {
  private AirkissDeviceAddActivity target;

  @UiThread
  public AirkissDeviceAddActivity_ViewBinding(AirkissDeviceAddActivity target) {
    // Searches the whole window, so the activity's layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AirkissDeviceAddActivity_ViewBinding(AirkissDeviceAddActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not of the given class; the quoted
    // text names the field in that error.
    target.iv_device = Utils.findRequiredViewAsType(source, R.id.iv_device, "field 'iv_device'", ImageView.class);
    target.addSmartConfigDeviceView = Utils.findRequiredViewAsType(source, R.id.device_view, "field 'addSmartConfigDeviceView'", AddOutletView.class);
    target.pb_progress = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'pb_progress'", CircleProgressView.class);
    target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tv_loading_progress, "field 'tvProgress'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AirkissDeviceAddActivity target = this.target;
    // A second unbind is rejected rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping these references means any activity code that runs later must cope with null view
    // fields.
    target.iv_device = null;
    target.addSmartConfigDeviceView = null;
    target.pb_progress = null;
    target.tvProgress = null;
  }
}
