/*
 * Looks up DeviceRenameActivity's name input and right-hand text view by id when constructed,
 * stores them in the activity's fields, and nulls both in unbind. Both views are required, so a
 * layout lacking either makes construction fail.
 */
package com.dravitra.larkapp.refactor.device.more;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;

/**
 * Binds DeviceRenameActivity's name field and the app bar's save text.
 */
public class DeviceRenameActivity_ViewBinding implements Unbinder {
  private DeviceRenameActivity target;

  @UiThread
  public DeviceRenameActivity_ViewBinding(DeviceRenameActivity target) {
    // With no root given, the search covers the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DeviceRenameActivity_ViewBinding(DeviceRenameActivity target, View source) {
    this.target = target;

    target.etDeviceName = Utils.findRequiredViewAsType(source, R.id.et_device_name, "field 'etDeviceName'", EditText.class);
    target.tvRight = Utils.findRequiredViewAsType(source, R.id.tv_right, "field 'tvRight'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceRenameActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any later unbind call fails the null check above.
    this.target = null;

    target.etDeviceName = null;
    target.tvRight = null;
  }
}
