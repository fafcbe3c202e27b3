/*
 * Binds RuleEngineEditActivity's annotated fields to views in its layout and routes clicks on four
 * views to its handler methods; unbind reverses this. The four click views are kept in fields so
 * unbind can detach their listeners.
 */
package com.dravitra.larkapp.refactor.smart;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.widget.AppBar;

public class RuleEngineEditActivity_ViewBinding implements Unbinder {
  private RuleEngineEditActivity target;

  private View smartBgView;

  private View deleteTvView;

  private View addConditionIvView;

  private View addActionIvView;

  @UiThread
  public RuleEngineEditActivity_ViewBinding(RuleEngineEditActivity target) {
    // Uses the window's decor view as the root for all lookups, so the activity's content must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RuleEngineEditActivity_ViewBinding(final RuleEngineEditActivity target, View source) {
    this.target = target;

    View view;
    target.mConditionsRecyclerView = Utils.findRequiredViewAsType(source, R.id.linkage_conditions_rv, "field 'mConditionsRecyclerView'", RecyclerView.class);
    target.mActionsRecyclerView = Utils.findRequiredViewAsType(source, R.id.linkage_actions_rv, "field 'mActionsRecyclerView'", RecyclerView.class);
    // One lookup serves both the mBgImageView field and the selectBg click handler.
    view = Utils.findRequiredView(source, R.id.smart_bg, "field 'mBgImageView' and method 'selectBg'");
    target.mBgImageView = Utils.castView(view, R.id.smart_bg, "field 'mBgImageView'", ImageView.class);
    smartBgView = view;
    // DebouncingOnClickListener drops repeated clicks that come in quick succession, so a double
    // tap opens only one sub-screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectBg();
      }
    });
    target.linkage_rule_tv = Utils.findRequiredViewAsType(source, R.id.linkage_rule_tv, "field 'linkage_rule_tv'", TextView.class);
    target.mNameEditText = Utils.findRequiredViewAsType(source, R.id.group_name, "field 'mNameEditText'", EditText.class);
    // deleteView is also the delete button, so hiding it in refreshUI removes the delete action as
    // well.
    view = Utils.findRequiredView(source, R.id.delete_tv, "field 'deleteView' and method 'handleDelete'");
    target.deleteView = view;
    deleteTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleDelete();
      }
    });
    target.mAppBar = Utils.findRequiredViewAsType(source, R.id.appBar, "field 'mAppBar'", AppBar.class);
    view = Utils.findRequiredView(source, R.id.add_condition_iv, "method 'jumpAddConditionPage'");
    addConditionIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.jumpAddConditionPage();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_action_iv, "method 'jumpAddActionPage'");
    addActionIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.jumpAddActionPage();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RuleEngineEditActivity target = this.target;
    // A second call to unbind throws rather than running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mConditionsRecyclerView = null;
    target.mActionsRecyclerView = null;
    target.mBgImageView = null;
    target.linkage_rule_tv = null;
    target.mNameEditText = null;
    target.deleteView = null;
    target.mAppBar = null;

    // Detaching the listeners stops the views from keeping the activity referenced after
    // unbinding.
    smartBgView.setOnClickListener(null);
    smartBgView = null;
    deleteTvView.setOnClickListener(null);
    deleteTvView = null;
    addConditionIvView.setOnClickListener(null);
    addConditionIvView = null;
    addActionIvView.setOnClickListener(null);
    addActionIvView = null;
  }
}
