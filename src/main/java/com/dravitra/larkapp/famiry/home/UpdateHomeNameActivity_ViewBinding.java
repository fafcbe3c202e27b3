/*
 * Connects the activity's name field and clear icon to their views. Clicks on the icon call
 * clearContent through a debouncing listener, which ignores rapid repeat taps. unbind clears the
 * field, detaches the click listener and drops the stored view. A second call throws because
 * target is already null.
 */
package com.dravitra.larkapp.famiry.home;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;

public class UpdateHomeNameActivity_ViewBinding implements Unbinder {
  private UpdateHomeNameActivity target;

  private View clearView;

  @UiThread
  public UpdateHomeNameActivity_ViewBinding(UpdateHomeNameActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UpdateHomeNameActivity_ViewBinding(final UpdateHomeNameActivity target, View source) {
    this.target = target;

    View view;
    target.etHomeName = Utils.findRequiredViewAsType(source, R.id.et_homename, "field 'etHomeName'", EditText.class);
    // The icon view is kept in clearView so unbind can remove its listener later.
    view = Utils.findRequiredView(source, R.id.iv_clear, "method 'clearContent'");
    clearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clearContent();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UpdateHomeNameActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etHomeName = null;

    // Removing the listener stops the view from calling back into the finished activity.
    clearView.setOnClickListener(null);
    clearView = null;
  }
}
