/*
 * The constructor sets the fragment's mRecyclerView from the view tree, and unbind clears it
 * again. The constructor throws if recycler_view is missing or is not a RecyclerView.
 */
package com.dravitra.larkapp.famiry;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;

/**
 * Binds GroupListItemFragment's card list under the fragment's root view.
 */
public class GroupListItemFragment_ViewBinding implements Unbinder {
  private GroupListItemFragment target;

  @UiThread
  public GroupListItemFragment_ViewBinding(GroupListItemFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupListItemFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so a second unbind throws instead of clearing the field twice.
    this.target = null;

    target.mRecyclerView = null;
  }
}
