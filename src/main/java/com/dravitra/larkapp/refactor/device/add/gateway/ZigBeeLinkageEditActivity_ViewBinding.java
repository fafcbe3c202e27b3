/*
 * Binds the linkage edit screen's views and click handlers onto a ZigBeeLinkageEditActivity and
 * later releases them. The constructor looks up every view under a root view and writes the views
 * the activity keeps into its fields. It also attaches debounced click listeners that call back
 * into the activity. The five clickable views are kept here as well, so that unbind can detach
 * their listeners. unbind may be called only once, and afterwards the activity's bound fields are
 * null.
 */
package com.dravitra.larkapp.refactor.device.add.gateway;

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

public class ZigBeeLinkageEditActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, which uses the null value to detect a second call.
     */
    private ZigBeeLinkageEditActivity target;

    /**
     * Kept only so unbind can remove the click listener set on it. Three of these views
     * (rl_enable_time, add_condition_iv, add_action_iv) are never stored on the activity.
     */
    private View smartBgView;
    private View deleteTvView;
    private View rlEnableTimeView;
    private View addConditionView;
    private View addActionView;

    @UiThread
    public ZigBeeLinkageEditActivity_ViewBinding(ZigBeeLinkageEditActivity target) {
        // Uses the window's decor view as the search root, so the ids must already be in the
        // activity's content view when this runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ZigBeeLinkageEditActivity_ViewBinding(final ZigBeeLinkageEditActivity target, View source) {
        this.target = target;

        View view;
        // Each findRequired call fails when the id is absent under source, and the quoted text
        // names, in that failure, the field or method that needed the view.
        target.mConditionsRecyclerView = Utils.findRequiredViewAsType(source, R.id.linkage_conditions_rv, "field 'mConditionsRecyclerView'", RecyclerView.class);
        target.mActionsRecyclerView = Utils.findRequiredViewAsType(source, R.id.linkage_actions_rv, "field 'mActionsRecyclerView'", RecyclerView.class);
        // smart_bg is both the mBgImageView field and the selectBg trigger, so it is found once as
        // a plain View and then cast to ImageView.
        view = Utils.findRequiredView(source, R.id.smart_bg, "field 'mBgImageView' and method 'selectBg'");
        target.mBgImageView = Utils.castView(view, R.id.smart_bg, "field 'mBgImageView'", ImageView.class);
        smartBgView = view;
        // A debounced listener drops a tap that arrives before the previous click has been
        // handled, so a quick double tap runs selectBg once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.selectBg();
            }
        });
        target.linkage_rule_tv = Utils.findRequiredViewAsType(source, R.id.linkage_rule_tv, "field 'linkage_rule_tv'", TextView.class);
        target.enable_time_top_tv = Utils.findRequiredViewAsType(source, R.id.enable_time_top_tv, "field 'enable_time_top_tv'", TextView.class);
        target.enable_time_bottom_tv = Utils.findRequiredViewAsType(source, R.id.enable_time_bottom_tv, "field 'enable_time_bottom_tv'", TextView.class);
        target.mNameEditText = Utils.findRequiredViewAsType(source, R.id.group_name, "field 'mNameEditText'", EditText.class);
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
        // These last three views are only click targets; the activity holds no field for them.
        view = Utils.findRequiredView(source, R.id.rl_enable_time, "method 'jumpEnableTimePage'");
        rlEnableTimeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.jumpEnableTimePage();
            }
        });
        view = Utils.findRequiredView(source, R.id.add_condition_iv, "method 'jumpAddConditionPage'");
        addConditionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.jumpAddConditionPage();
            }
        });
        view = Utils.findRequiredView(source, R.id.add_action_iv, "method 'jumpAddActionPage'");
        addActionView = view;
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
        ZigBeeLinkageEditActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields, so a repeated unbind hits the exception above instead of
        // running again.
        this.target = null;

        target.mConditionsRecyclerView = null;
        target.mActionsRecyclerView = null;
        target.mBgImageView = null;
        target.linkage_rule_tv = null;
        target.enable_time_top_tv = null;
        target.enable_time_bottom_tv = null;
        target.mNameEditText = null;
        target.deleteView = null;
        target.mAppBar = null;

        // Detaching the listeners drops the anonymous classes that capture the activity, so the
        // views stop referencing it.
        smartBgView.setOnClickListener(null);
        smartBgView = null;
        deleteTvView.setOnClickListener(null);
        deleteTvView = null;
        rlEnableTimeView.setOnClickListener(null);
        rlEnableTimeView = null;
        addConditionView.setOnClickListener(null);
        addConditionView = null;
        addActionView.setOnClickListener(null);
        addActionView = null;
    }
}
