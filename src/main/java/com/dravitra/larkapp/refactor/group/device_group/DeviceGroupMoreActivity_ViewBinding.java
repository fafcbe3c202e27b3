/*
 * Sets DeviceGroupMoreActivity's tvGroupName and hooks three rows to manageDevices, rename and
 * disband, each through a DebouncingOnClickListener so a second tap before the first is handled is
 * ignored. The row views are kept only so unbind can detach their listeners, each of which holds
 * the activity. The rows are fetched as plain Views since only their clicks are used, and a
 * missing id makes the constructor throw.
 */
package com.dravitra.larkapp.refactor.group.device_group;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;

/**
 * Binds DeviceGroupMoreActivity's name label and its three rows (manage devices, rename,
 * disband). unbind may be called only once.
 */
public class DeviceGroupMoreActivity_ViewBinding implements Unbinder {
  private DeviceGroupMoreActivity target;

  private View viewManageDevices;

  private View viewRename;

  private View viewDisband;

  @UiThread
  public DeviceGroupMoreActivity_ViewBinding(DeviceGroupMoreActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DeviceGroupMoreActivity_ViewBinding(final DeviceGroupMoreActivity target, View source) {
    this.target = target;

    View view;
    target.tvGroupName = Utils.findRequiredViewAsType(source, R.id.tv_group_name, "field 'tvGroupName'", TextView.class);
    // Only the method is named in the error message, because the row has no field on the activity.
    view = Utils.findRequiredView(source, R.id.rl_manage_devices, "method 'manageDevices'");
    viewManageDevices = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.manageDevices();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_rename, "method 'rename'");
    viewRename = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rename();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_disband, "method 'disband'");
    viewDisband = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.disband();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceGroupMoreActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvGroupName = null;

    // Detaching the listeners means a late click can no longer call into an activity whose fields
    // are cleared.
    viewManageDevices.setOnClickListener(null);
    viewManageDevices = null;
    viewRename.setOnClickListener(null);
    viewRename = null;
    viewDisband.setOnClickListener(null);
    viewDisband = null;
  }
}
