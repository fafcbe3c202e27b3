/*
 * Binds TimerListActivity's four @BindView fields to views in its layout and clears them again on
 * unbind.
 */
package com.dravitra.larkapp.refactor.device.timer;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;

public class TimerListActivity_ViewBinding implements Unbinder {
  private TimerListActivity target;

  @UiThread
  public TimerListActivity_ViewBinding(TimerListActivity target) {
    // The one-argument form searches the window's decor view, which covers the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TimerListActivity_ViewBinding(TimerListActivity target, View source) {
    this.target = target;

    // A missing required id makes the lookup fail with the field's name in the message.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mEmptyViewView = Utils.findRequiredView(source, R.id.empty_view, "field 'mEmptyViewView'");
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleTextView'", TextView.class);
    target.mNoDataView = Utils.findRequiredViewAsType(source, R.id.tv_no_data, "field 'mNoDataView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TimerListActivity target = this.target;
    // unbind may run only once: a second call throws, because target was set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mEmptyViewView = null;
    target.mTitleTextView = null;
    target.mNoDataView = null;
  }
}
