/*
 * Sets CreateGroupSettingNameActivity's etGroupName from the window's decor view and clears it in
 * unbind. The lookup is required, so a layout without et_group_name, or with a view under that id
 * that is not an EditText, throws when the binding is built.
 */
package com.dravitra.larkapp.refactor.group.device_group;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;

/**
 * Binds CreateGroupSettingNameActivity's name field. unbind may be called only once.
 */
public class CreateGroupSettingNameActivity_ViewBinding implements Unbinder {
  private CreateGroupSettingNameActivity target;

  @UiThread
  public CreateGroupSettingNameActivity_ViewBinding(CreateGroupSettingNameActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CreateGroupSettingNameActivity_ViewBinding(CreateGroupSettingNameActivity target, View source) {
    this.target = target;

    target.etGroupName = Utils.findRequiredViewAsType(source, R.id.et_group_name, "field 'etGroupName'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CreateGroupSettingNameActivity target = this.target;
    // The first unbind nulls target, so any later call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etGroupName = null;
  }
}
