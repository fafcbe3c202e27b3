/*
 * Connects SmsAlarmListActivity's recycler view, title and hint fields and its add click handler
 * to views under the given root, and unbind reverses this. A missing view, or one of the wrong
 * type, fails at lookup. The one-argument constructor uses the activity window's decor view as the
 * root.
 */
package com.dravitra.larkapp.refactor.device.triggerAlarm;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;

public class SmsAlarmListActivity_ViewBinding implements Unbinder {
  private SmsAlarmListActivity target;

  /**
   * Kept so unbind can remove the add row's click listener.
   */
  private View view2131296298;

  @UiThread
  public SmsAlarmListActivity_ViewBinding(SmsAlarmListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SmsAlarmListActivity_ViewBinding(final SmsAlarmListActivity target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleTextView'", TextView.class);
    target.mHintTextView = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'mHintTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.add_constant_ll, "method 'handleJumpAdd'");
    view2131296298 = view;
    // Debounced clicks keep a fast double tap from opening the add screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.handleJumpAdd();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SmsAlarmListActivity target = this.target;
    // Calling unbind a second time throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mTitleTextView = null;
    target.mHintTextView = null;

    view2131296298.setOnClickListener(null);
    view2131296298 = null;
  }
}
