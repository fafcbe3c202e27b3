/*
 * Connects NormalTimerAddActivity to its layout: the time picker, the seven weekday boxes and the
 * on/off choice. Binding must happen before the activity uses any of those fields, and unbind may
 * be called only once.
 */
package com.dravitra.larkapp.refactor.device.timer;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.widget.TimePickerView;

/**
 * Copies the timer screen's time picker, seven weekday boxes and on/off buttons into the
 * activity's fields, and clears them in unbind.
 */
public class NormalTimerAddActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity only between construction and unbind, so the binding object does not keep
   * it reachable afterwards.
   */
  private NormalTimerAddActivity target;

  @UiThread
  public NormalTimerAddActivity_ViewBinding(NormalTimerAddActivity target) {
    // The decor view is the window's root, so each id below is searched across the whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NormalTimerAddActivity_ViewBinding(NormalTimerAddActivity target, View source) {
    this.target = target;

    // Each lookup is required: an absent id or a view of another class throws
    // IllegalStateException with the quoted field name, so a layout that drops or retypes one of
    // these ids fails when the screen opens.
    target.timePickerView = Utils.findRequiredViewAsType(source, R.id.timePickerView, "field 'timePickerView'", TimePickerView.class);
    target.week1 = Utils.findRequiredViewAsType(source, R.id.week_1, "field 'week1'", CheckBox.class);
    target.week2 = Utils.findRequiredViewAsType(source, R.id.week_2, "field 'week2'", CheckBox.class);
    target.week3 = Utils.findRequiredViewAsType(source, R.id.week_3, "field 'week3'", CheckBox.class);
    target.week4 = Utils.findRequiredViewAsType(source, R.id.week_4, "field 'week4'", CheckBox.class);
    target.week5 = Utils.findRequiredViewAsType(source, R.id.week_5, "field 'week5'", CheckBox.class);
    target.week6 = Utils.findRequiredViewAsType(source, R.id.week_6, "field 'week6'", CheckBox.class);
    target.week7 = Utils.findRequiredViewAsType(source, R.id.week_7, "field 'week7'", CheckBox.class);
    target.rbOpen = Utils.findRequiredViewAsType(source, R.id.rb_open, "field 'rbOpen'", RadioButton.class);
    target.rbClose = Utils.findRequiredViewAsType(source, R.id.rb_close, "field 'rbClose'", RadioButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The local copy lets the fields be cleared after this.target is set to null.
    NormalTimerAddActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the activity must not use these fields, since each is null until a new binding is
    // made.
    target.timePickerView = null;
    target.week1 = null;
    target.week2 = null;
    target.week3 = null;
    target.week4 = null;
    target.week5 = null;
    target.week6 = null;
    target.week7 = null;
    target.rbOpen = null;
    target.rbClose = null;
  }
}
