/*
 * Connects RuleEngineFragment to its layout: it finds the empty view, the content container and
 * the RecyclerView by id and stores them in the fragment's fields. It also routes clicks on
 * smart_add to handleAdd through a DebouncingOnClickListener. unbind clears those fields and
 * detaches the listener, and it may be called only once per binding.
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

public class RuleEngineFragment_ViewBinding implements Unbinder {
  private RuleEngineFragment target;

  private View view7f090246;

  @UiThread
  public RuleEngineFragment_ViewBinding(final RuleEngineFragment target, View source) {
    this.target = target;

    View view;
    target.emptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    target.containerView = Utils.findRequiredView(source, R.id.content, "field 'containerView'");
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.smart_add, "method 'handleAdd'");
    // Kept so that unbind can remove the click listener from the same view.
    view7f090246 = view;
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
    RuleEngineFragment target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emptyView = null;
    target.containerView = null;
    target.mRecyclerView = null;

    view7f090246.setOnClickListener(null);
    view7f090246 = null;
  }
}
