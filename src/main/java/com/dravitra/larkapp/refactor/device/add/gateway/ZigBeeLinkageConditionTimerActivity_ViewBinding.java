/*
 * Looks up the activity's time picker and seven weekday check boxes by id, assigns them to its
 * fields, and clears them again on unbind. Each lookup fails, naming the given field, if the view
 * is missing or has the wrong type.
 */
package com.dravitra.larkapp.refactor.device.add.gateway;

import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.widget.TimePickerView;

public class ZigBeeLinkageConditionTimerActivity_ViewBinding implements Unbinder {
  private ZigBeeLinkageConditionTimerActivity target;

  @UiThread
  public ZigBeeLinkageConditionTimerActivity_ViewBinding(
      ZigBeeLinkageConditionTimerActivity target) {
    // The single-argument form uses the window's decor view as the root to search.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ZigBeeLinkageConditionTimerActivity_ViewBinding(
      ZigBeeLinkageConditionTimerActivity target, View source) {
    this.target = target;

    // The quoted field description appears in the error raised when the id is absent or the view
    // cannot be cast.
    target.timePickerView = Utils.findRequiredViewAsType(source, R.id.timePickerView, "field 'timePickerView'", TimePickerView.class);
    target.week1 = Utils.findRequiredViewAsType(source, R.id.week_1, "field 'week1'", CheckBox.class);
    target.week2 = Utils.findRequiredViewAsType(source, R.id.week_2, "field 'week2'", CheckBox.class);
    target.week3 = Utils.findRequiredViewAsType(source, R.id.week_3, "field 'week3'", CheckBox.class);
    target.week4 = Utils.findRequiredViewAsType(source, R.id.week_4, "field 'week4'", CheckBox.class);
    target.week5 = Utils.findRequiredViewAsType(source, R.id.week_5, "field 'week5'", CheckBox.class);
    target.week6 = Utils.findRequiredViewAsType(source, R.id.week_6, "field 'week6'", CheckBox.class);
    target.week7 = Utils.findRequiredViewAsType(source, R.id.week_7, "field 'week7'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ZigBeeLinkageConditionTimerActivity target = this.target;
    // Unbinding works only once; a second call throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped first, then every bound field is set to null so the views
    // are no longer held.
    this.target = null;

    target.timePickerView = null;
    target.week1 = null;
    target.week2 = null;
    target.week3 = null;
    target.week4 = null;
    target.week5 = null;
    target.week6 = null;
    target.week7 = null;
  }
}
