/*
 * Binds OneKeyFragment's empty view, content container and RecyclerView from the given root, and
 * routes debounced clicks on the add button to handleAdd. unbind sets those three fields to null
 * and detaches the add button's listener. Calling unbind a second time throws, because target is
 * already null.
 */
package com.dravitra.larkapp.refactor.smart;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;

public class OneKeyFragment_ViewBinding implements Unbinder {
  private OneKeyFragment target;

  private View addButtonView;

  @UiThread
  public OneKeyFragment_ViewBinding(OneKeyFragment target, View source) {
    this.target = target;

    View view;
    target.emptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    target.containerView = Utils.findRequiredView(source, R.id.content, "field 'containerView'");
    // The typed lookup also fails if the view with the recycler_view id is not a RecyclerView.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.smart_add, "method 'handleAdd'");
    // Kept only so that unbind can remove its click listener.
    addButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleAdd();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OneKeyFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emptyView = null;
    target.containerView = null;
    target.mRecyclerView = null;

    addButtonView.setOnClickListener(null);
    addButtonView = null;
  }
}
