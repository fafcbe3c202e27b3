/*
 * Binds the activity's app bar to its field on top of the bindings made by the parent binding
 * class, and clears that field again on unbind.
 */
package com.dravitra.larkapp.me;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.H5PageActivity_ViewBinding;
import com.dravitra.larkapp.widget.AppBar;

public class AppBarH5PageActivity_ViewBinding extends H5PageActivity_ViewBinding {
  private AppBarH5PageActivity target;

  @UiThread
  public AppBarH5PageActivity_ViewBinding(AppBarH5PageActivity target) {
    // With no explicit root given, views are looked up in the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AppBarH5PageActivity_ViewBinding(AppBarH5PageActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mAppBar = Utils.findRequiredViewAsType(source, R.id.appBar, "field 'mAppBar'", AppBar.class);
  }

  @Override
  public void unbind() {
    AppBarH5PageActivity target = this.target;
    // A second unbind throws here rather than clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAppBar = null;

    // This class clears its own field first and then lets the parent clear its bindings.
    super.unbind();
  }
}
