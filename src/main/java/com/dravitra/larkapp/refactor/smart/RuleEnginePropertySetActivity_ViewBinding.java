/*
 * Binds RuleEnginePropertySetActivity's mAppBar field to the appBar view by id, searching the
 * window's decor view when no other root is passed. unbind clears the field and throws if it is
 * called a second time.
 */
package com.dravitra.larkapp.refactor.smart;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.widget.AppBar;

public class RuleEnginePropertySetActivity_ViewBinding implements Unbinder {
  private RuleEnginePropertySetActivity target;

  @UiThread
  public RuleEnginePropertySetActivity_ViewBinding(RuleEnginePropertySetActivity target) {
    // The decor view covers the activity's whole window, so appBar is found anywhere in its
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RuleEnginePropertySetActivity_ViewBinding(RuleEnginePropertySetActivity target,
      View source) {
    this.target = target;

    target.mAppBar = Utils.findRequiredViewAsType(source, R.id.appBar, "field 'mAppBar'", AppBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RuleEnginePropertySetActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAppBar = null;
  }
}
