/*
 * Binds the enable-time screen's views onto a ZigBeeLinkageEnableTimeActivity and routes taps on
 * the start and end time rows to its handlers. The constructor resolves every view under a root
 * view and attaches debounced click listeners. unbind may be called once; it nulls the activity's
 * fields and detaches those listeners.
 */
package com.dravitra.larkapp.refactor.device.add.gateway;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;

public class ZigBeeLinkageEnableTimeActivity_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and nulled by unbind; a null value marks the bindings as already
     * cleared.
     */
    private ZigBeeLinkageEnableTimeActivity target;

    /**
     * Held only so unbind can remove the click listeners.
     */
    private View rlEndTimeView;
    private View rlStartTimeView;

    @UiThread
    public ZigBeeLinkageEnableTimeActivity_ViewBinding(ZigBeeLinkageEnableTimeActivity target) {
        // Searches the whole decor view, so the content view must already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ZigBeeLinkageEnableTimeActivity_ViewBinding(final ZigBeeLinkageEnableTimeActivity target, View source) {
        this.target = target;

        View view;
        // setOnClickListener below also marks the row clickable. The activity's
        // setClickable(false) for all-day mode therefore takes effect only if it runs after this
        // binding.
        view = Utils.findRequiredView(source, R.id.rl_end_time, "field 'rl_end_time' and method 'handleEndTime'");
        target.rl_end_time = view;
        rlEndTimeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.handleEndTime();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_start_time, "field 'rl_start_time' and method 'handleStartTime'");
        target.rl_start_time = view;
        rlStartTimeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.handleStartTime();
            }
        });
        // Plain lookups. A missing id, or a view of another type, fails here with the quoted field
        // name in the message.
        target.tv_start_time = Utils.findRequiredViewAsType(source, R.id.tv_start_time, "field 'tv_start_time'", TextView.class);
        target.tv_end_time = Utils.findRequiredViewAsType(source, R.id.tv_end_time, "field 'tv_end_time'", TextView.class);
        target.switchCompat = Utils.findRequiredViewAsType(source, R.id.on_off, "field 'switchCompat'", SwitchCompat.class);
        target.week1 = Utils.findRequiredViewAsType(source, R.id.week_1, "field 'week1'", CheckBox.class);
        target.week2 = Utils.findRequiredViewAsType(source, R.id.week_2, "field 'week2'", CheckBox.class);
        target.week3 = Utils.findRequiredViewAsType(source, R.id.week_3, "field 'week3'", CheckBox.class);
        target.week4 = Utils.findRequiredViewAsType(source, R.id.week_4, "field 'week4'", CheckBox.class);
        target.week5 = Utils.findRequiredViewAsType(source, R.id.week_5, "field 'week5'", CheckBox.class);
        target.week6 = Utils.findRequiredViewAsType(source, R.id.week_6, "field 'week6'", CheckBox.class);
        target.week7 = Utils.findRequiredViewAsType(source, R.id.week_7, "field 'week7'", CheckBox.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ZigBeeLinkageEnableTimeActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulled first, so a second unbind throws rather than repeating the work.
        this.target = null;

        target.rl_end_time = null;
        target.rl_start_time = null;
        target.tv_start_time = null;
        target.tv_end_time = null;
        target.switchCompat = null;
        target.week1 = null;
        target.week2 = null;
        target.week3 = null;
        target.week4 = null;
        target.week5 = null;
        target.week6 = null;
        target.week7 = null;

        // Removing the listeners drops the anonymous classes that capture the activity.
        rlEndTimeView.setOnClickListener(null);
        rlEndTimeView = null;
        rlStartTimeView.setOnClickListener(null);
        rlStartTimeView = null;
    }
}
