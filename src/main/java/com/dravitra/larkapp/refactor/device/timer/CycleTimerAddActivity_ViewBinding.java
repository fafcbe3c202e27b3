/*
 * Connects CycleTimerAddActivity to its layout. The constructor looks up every required view by id
 * under the given root and stores it in the matching activity field. It also attaches debounced
 * click listeners that call editStartTime, editEndTime, setOpenDuration and setCloseDuration. The
 * clicked views are kept in this object's own fields, so unbind can remove their listeners after
 * clearing the activity fields. Binding must happen before the activity uses any of those fields,
 * and unbind may be called only once.
 */
package com.dravitra.larkapp.refactor.device.timer;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.widget.TimePickerView;

public class CycleTimerAddActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; unbind sets it to null, which is how a second unbind is detected.
   */
  private CycleTimerAddActivity target;

  /**
   * Clickable views are kept only so unbind can detach their listeners. rl_open and rl_close have
   * no activity field, so these references are the only ones held for them.
   */
  private View view7f090170;

  private View view7f09015d;

  private View view7f0901fc;

  private View view7f0901f0;

  @UiThread
  public CycleTimerAddActivity_ViewBinding(CycleTimerAddActivity target) {
    // Uses the window's decor view as the root, so the ids are searched across the whole activity
    // window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CycleTimerAddActivity_ViewBinding(final CycleTimerAddActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if a view is missing or has another type, so a layout without
    // any of these ids fails here rather than later.
    target.timePickerView = Utils.findRequiredViewAsType(source, R.id.timePickerView, "field 'timePickerView'", TimePickerView.class);
    target.tvStartTime = Utils.findRequiredViewAsType(source, R.id.tv_start_time, "field 'tvStartTime'", TextView.class);
    target.tvEndTime = Utils.findRequiredViewAsType(source, R.id.tv_end_time, "field 'tvEndTime'", TextView.class);
    target.tvOpenDuration = Utils.findRequiredViewAsType(source, R.id.tv_open_duration, "field 'tvOpenDuration'", TextView.class);
    target.tvCloseDuration = Utils.findRequiredViewAsType(source, R.id.tv_close_duration, "field 'tvCloseDuration'", TextView.class);
    target.week1 = Utils.findRequiredViewAsType(source, R.id.week_1, "field 'week1'", CheckBox.class);
    target.week2 = Utils.findRequiredViewAsType(source, R.id.week_2, "field 'week2'", CheckBox.class);
    target.week3 = Utils.findRequiredViewAsType(source, R.id.week_3, "field 'week3'", CheckBox.class);
    target.week4 = Utils.findRequiredViewAsType(source, R.id.week_4, "field 'week4'", CheckBox.class);
    target.week5 = Utils.findRequiredViewAsType(source, R.id.week_5, "field 'week5'", CheckBox.class);
    target.week6 = Utils.findRequiredViewAsType(source, R.id.week_6, "field 'week6'", CheckBox.class);
    target.week7 = Utils.findRequiredViewAsType(source, R.id.week_7, "field 'week7'", CheckBox.class);
    // The start row is both stored in a field and given a click handler, so it is looked up once
    // and then cast.
    view = Utils.findRequiredView(source, R.id.ll_start_time, "field 'llStartTime' and method 'editStartTime'");
    target.llStartTime = Utils.castView(view, R.id.ll_start_time, "field 'llStartTime'", LinearLayout.class);
    view7f090170 = view;
    // DebouncingOnClickListener drops clicks that come too close together, so a fast double tap
    // runs editStartTime only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.editStartTime();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_end_time, "field 'llEndTime' and method 'editEndTime'");
    target.llEndTime = Utils.castView(view, R.id.ll_end_time, "field 'llEndTime'", LinearLayout.class);
    view7f09015d = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.editEndTime();
      }
    });
    target.tvStartTimeTag = Utils.findRequiredViewAsType(source, R.id.tv_start_time_tag, "field 'tvStartTimeTag'", TextView.class);
    target.tvEndTimeTag = Utils.findRequiredViewAsType(source, R.id.tv_end_time_tag, "field 'tvEndTimeTag'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_open, "method 'setOpenDuration'");
    view7f0901fc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setOpenDuration();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_close, "method 'setCloseDuration'");
    view7f0901f0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setCloseDuration();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CycleTimerAddActivity target = this.target;
    // Clearing target first makes a repeated unbind throw instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.timePickerView = null;
    target.tvStartTime = null;
    target.tvEndTime = null;
    target.tvOpenDuration = null;
    target.tvCloseDuration = null;
    target.week1 = null;
    target.week2 = null;
    target.week3 = null;
    target.week4 = null;
    target.week5 = null;
    target.week6 = null;
    target.week7 = null;
    target.llStartTime = null;
    target.llEndTime = null;
    target.tvStartTimeTag = null;
    target.tvEndTimeTag = null;

    // Removing the listeners stops them from calling into the activity after it is unbound.
    view7f090170.setOnClickListener(null);
    view7f090170 = null;
    view7f09015d.setOnClickListener(null);
    view7f09015d = null;
    view7f0901fc.setOnClickListener(null);
    view7f0901fc = null;
    view7f0901f0.setOnClickListener(null);
    view7f0901f0 = null;
  }
}
