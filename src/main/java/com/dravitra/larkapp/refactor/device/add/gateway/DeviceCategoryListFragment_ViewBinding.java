/*
 * Looks up the fragment's two required RecyclerViews in the inflated layout, assigns them to its
 * fields, and clears those fields again on unbind.
 */
package com.dravitra.larkapp.refactor.device.add.gateway;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;

public class DeviceCategoryListFragment_ViewBinding implements Unbinder {
  private DeviceCategoryListFragment target;

  @UiThread
  public DeviceCategoryListFragment_ViewBinding(DeviceCategoryListFragment target, View source) {
    this.target = target;

    target.mRecyclerViewLeft = Utils.findRequiredViewAsType(source, R.id.recycler_view1, "field 'mRecyclerViewLeft'", RecyclerView.class);
    target.mRecyclerViewRight = Utils.findRequiredViewAsType(source, R.id.recycler_view2, "field 'mRecyclerViewRight'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceCategoryListFragment target = this.target;
    // unbind may run only once; a second call throws because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerViewLeft = null;
    target.mRecyclerViewRight = null;
  }
}
