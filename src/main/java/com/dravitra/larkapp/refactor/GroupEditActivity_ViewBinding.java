/*
 * Finds GroupEditActivity's two views by id in a source view and assigns them to the activity's
 * fields. unbind nulls those fields and may run only once.
 */
package com.dravitra.larkapp.refactor;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;

/**
 * Binds GroupEditActivity's name field and device list. The bindings of its subclasses extend
 * this one and bind their own views after these.
 */
public class GroupEditActivity_ViewBinding implements Unbinder {
  private GroupEditActivity target;

  @UiThread
  public GroupEditActivity_ViewBinding(GroupEditActivity target) {
    // Searches the window's whole decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GroupEditActivity_ViewBinding(GroupEditActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, naming the field in
    // the message.
    target.mGroupNameTextView = Utils.findRequiredViewAsType(source, R.id.et_group_name, "field 'mGroupNameTextView'", TextView.class);
    target.mDeviceRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mDeviceRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupEditActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGroupNameTextView = null;
    target.mDeviceRecyclerView = null;
  }
}
