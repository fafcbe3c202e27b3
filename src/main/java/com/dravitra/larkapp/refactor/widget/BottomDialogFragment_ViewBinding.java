/*
 * Butterknife binder for BottomDialogFragment. The constructor looks up required views by id,
 * assigns them to the target's fields and sends btn_save clicks through a debouncing listener to
 * doSave. unbind undoes this, once.
 */
package com.dravitra.larkapp.refactor.widget;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.widget.TimePickerView;

public class BottomDialogFragment_ViewBinding implements Unbinder {
  private BottomDialogFragment target;

  private View btnSaveView;

  @UiThread
  public BottomDialogFragment_ViewBinding(final BottomDialogFragment target, View source) {
    this.target = target;

    // The findRequired calls throw if the id is missing from source or the view has the wrong
    // type, naming the field in the message.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_countdown_close, "field 'tvTitle'", TextView.class);
    target.timePickerView = Utils.findRequiredViewAsType(source, R.id.timer_picker, "field 'timePickerView'", TimePickerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_save, "method 'doSave'");
    btnSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doSave();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BottomDialogFragment target = this.target;
    // A second unbind throws because the first one clears target; removing the listener stops the
    // button from calling doSave afterwards.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.timePickerView = null;

    btnSaveView.setOnClickListener(null);
    btnSaveView = null;
  }
}
