/*
 * Connects DeviceInfoActivity to its layout: it looks up five TextViews by id into the activity's
 * fields and routes clicks on the dsn row to copyDSN through a debounced listener. unbind reverses
 * this, nulling those fields and the listener, and may be called only once per binding.
 */
package com.dravitra.larkapp.refactor.device.more;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;

public class DeviceInfoActivity_ViewBinding implements Unbinder {
  private DeviceInfoActivity target;

  private View dsnView;

  @UiThread
  public DeviceInfoActivity_ViewBinding(DeviceInfoActivity target) {
    // Uses the window's decor view as the root for every id lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DeviceInfoActivity_ViewBinding(final DeviceInfoActivity target, View source) {
    this.target = target;

    // Required lookups fail with an exception naming the field when an id is missing from the
    // layout or has another view type.
    target.tvDsn = Utils.findRequiredViewAsType(source, R.id.tv_dsn, "field 'tvDsn'", TextView.class);
    target.tvMacAddress = Utils.findRequiredViewAsType(source, R.id.tv_mac_address, "field 'tvMacAddress'", TextView.class);
    target.tvFirmwareVersion = Utils.findRequiredViewAsType(source, R.id.tv_firmware_version, "field 'tvFirmwareVersion'", TextView.class);
    target.tvPosition = Utils.findRequiredViewAsType(source, R.id.tv_position, "field 'tvPosition'", TextView.class);
    target.tvH5Version = Utils.findRequiredViewAsType(source, R.id.tv_h5_version, "field 'tvH5Version'", TextView.class);
    View view;
    // The row is kept in dsnView so unbind can detach its listener.
    dsnView = view = Utils.findRequiredView(source, R.id.rl_dsn, "method 'copyDSN'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.copyDSN();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceInfoActivity target = this.target;
    // A second unbind throws, since target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDsn = null;
    target.tvMacAddress = null;
    target.tvFirmwareVersion = null;
    target.tvPosition = null;
    target.tvH5Version = null;

    dsnView.setOnClickListener(null);
    dsnView = null;
  }
}
