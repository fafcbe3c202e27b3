/*
 * Assigns the four view fields of APDeviceAddActivity from the views with matching ids in its
 * layout, and nulls them on unbind so the activity no longer holds the views.
 */
package com.dravitra.larkapp.refactor.device.add.ap;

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

public class APDeviceAddActivity_ViewBinding implements Unbinder {
  private APDeviceAddActivity target;

  @UiThread
  public APDeviceAddActivity_ViewBinding(APDeviceAddActivity target) {
    // Uses the window's decor view as the search root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public APDeviceAddActivity_ViewBinding(APDeviceAddActivity target, View source) {
    this.target = target;

    // Throws if a view is missing or of another class; the quoted field name goes into that error.
    target.iv_device = Utils.findRequiredViewAsType(source, R.id.iv_device, "field 'iv_device'", ImageView.class);
    target.addOutletView = Utils.findRequiredViewAsType(source, R.id.outlet_view, "field 'addOutletView'", AddOutletView.class);
    target.pb_progress = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'pb_progress'", CircleProgressView.class);
    target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tv_loading_progress, "field 'tvProgress'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    APDeviceAddActivity target = this.target;
    // Unbinding twice throws rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_device = null;
    target.addOutletView = null;
    target.pb_progress = null;
    target.tvProgress = null;
  }
}
