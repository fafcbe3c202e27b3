/*
 * The constructor lets GroupEditActivity_ViewBinding bind its views and then fills tvEditTips,
 * which must exist and be a TextView. unbind clears that field and then calls the base unbind.
 */
package com.dravitra.larkapp.famiry;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.GroupEditActivity_ViewBinding;

/**
 * Binds SceneEditActivity's hint after the base class binds its own views.
 */
public class SceneEditActivity_ViewBinding extends GroupEditActivity_ViewBinding {
  private SceneEditActivity target;

  @UiThread
  public SceneEditActivity_ViewBinding(SceneEditActivity target) {
    // This form searches the activity's window decor view, so the activity needs its layout in
    // place before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SceneEditActivity_ViewBinding(SceneEditActivity target, View source) {
    super(target, source);

    this.target = target;

    target.tvEditTips = Utils.findRequiredViewAsType(source, R.id.tv_edit_tips, "field 'tvEditTips'", TextView.class);
  }

  @Override
  public void unbind() {
    SceneEditActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes any repeat unbind fail with IllegalStateException.
    this.target = null;

    target.tvEditTips = null;

    super.unbind();
  }
}
