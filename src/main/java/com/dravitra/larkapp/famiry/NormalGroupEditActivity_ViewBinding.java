/*
 * The constructor runs the base binding first and then sets tvEditTips, throwing if tv_edit_tips
 * is missing or is not a TextView. unbind clears tvEditTips before it hands off to the base
 * unbind.
 */
package com.dravitra.larkapp.famiry;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.GroupEditActivity_ViewBinding;

/**
 * Binds NormalGroupEditActivity's hint after the base class binds its own views.
 */
public class NormalGroupEditActivity_ViewBinding extends GroupEditActivity_ViewBinding {
  private NormalGroupEditActivity target;

  @UiThread
  public NormalGroupEditActivity_ViewBinding(NormalGroupEditActivity target) {
    // Without a source view, the activity's window decor view is searched, so the content view
    // must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NormalGroupEditActivity_ViewBinding(NormalGroupEditActivity target, View source) {
    super(target, source);

    this.target = target;

    target.tvEditTips = Utils.findRequiredViewAsType(source, R.id.tv_edit_tips, "field 'tvEditTips'", TextView.class);
  }

  @Override
  public void unbind() {
    NormalGroupEditActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so a second unbind throws before anything is cleared.
    this.target = null;

    target.tvEditTips = null;

    super.unbind();
  }
}
