/*
 * Binds NormalGroupListActivity's list view and routes clicks on add_onekey to its add method.
 * unbind clears both and throws if called twice.
 */
package com.dravitra.larkapp.famiry;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.widget.CustomListView;

public class NormalGroupListActivity_ViewBinding implements Unbinder {
  private NormalGroupListActivity target;

  private View view7f0a022a;

  @UiThread
  public NormalGroupListActivity_ViewBinding(NormalGroupListActivity target) {
    // The decor view is the lookup root, so IDs are searched across the whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NormalGroupListActivity_ViewBinding(NormalGroupListActivity NormalGroupListActivity,
      View source) {
    this.target = NormalGroupListActivity;

    View view;
    // Throws, naming mRecyclerView, if recycler_view is missing or is not a CustomListView.
    NormalGroupListActivity.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", CustomListView.class);
    view = Utils.findRequiredView(source, R.id.add_onekey, "method 'add'");
    view7f0a022a = view;
    // Debouncing keeps a double tap from starting the add screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        NormalGroupListActivity.add();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NormalGroupListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;

    // Removing the listener releases the anonymous handler that references the activity.
    view7f0a022a.setOnClickListener(null);
    view7f0a022a = null;
  }
}
