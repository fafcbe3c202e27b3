/*
 * Binds SettingNickNameActivity's app bar and nickname field and routes taps on the clear icon to
 * clearContent through a debounced listener. unbind nulls these fields, detaches the listener and
 * throws if called twice.
 */
package com.dravitra.larkapp.me.refactor;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.widget.AppBar;

public class SettingNickNameActivity_ViewBinding implements Unbinder {
  private SettingNickNameActivity target;

  private View ivClearView;

  @UiThread
  public SettingNickNameActivity_ViewBinding(SettingNickNameActivity target) {
    // The decor view is the search root, so the activity's content view must be set before this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingNickNameActivity_ViewBinding(final SettingNickNameActivity target, View source) {
    this.target = target;

    View view;
    target.mAppBar = Utils.findRequiredViewAsType(source, R.id.action_bar, "field 'mAppBar'", AppBar.class);
    target.etNickName = Utils.findRequiredViewAsType(source, R.id.et_nickname, "field 'etNickName'", EditText.class);
    // The clear icon is held only here, so that unbind can detach its listener.
    view = Utils.findRequiredView(source, R.id.iv_clear, "method 'clearContent'");
    ivClearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearContent();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingNickNameActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAppBar = null;
    target.etNickName = null;

    // Detaching the listener drops the view's reference to the activity that the listener
    // captured.
    ivClearView.setOnClickListener(null);
    ivClearView = null;
  }
}
