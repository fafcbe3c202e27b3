/*
 * Connects ReserveCleanDetailActivity to its layout through Butter Knife. The constructor looks up
 * each annotated view by id, stores it in the activity's field, and wires the two option rows to
 * chooseSuction and chooseFlow. unbind reverses this by nulling the fields and removing the
 * listeners, and it may run only once per binding.
 */
package com.dravitra.larkapp.refactor.device.timer;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.widget.TimePickerView;

public class ReserveCleanDetailActivity_ViewBinding implements Unbinder {
    private ReserveCleanDetailActivity target;

    @UiThread
    public ReserveCleanDetailActivity_ViewBinding(ReserveCleanDetailActivity target) {
        // Searches from the window's decor view, so the activity's content must already be set
        // when this runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ReserveCleanDetailActivity_ViewBinding(final ReserveCleanDetailActivity target, View source) {
        this.target = target;

        // The required lookup fails with an exception naming the field if the id is absent or the
        // view has another type.
        target.mTimePickerView = Utils.findRequiredViewAsType(source, R.id.timePickerView, "field 'mTimePickerView'", TimePickerView.class);
        target.week1 = Utils.findRequiredViewAsType(source, R.id.week_1, "field 'week1'", CheckBox.class);
        target.week2 = Utils.findRequiredViewAsType(source, R.id.week_2, "field 'week2'", CheckBox.class);
        target.week3 = Utils.findRequiredViewAsType(source, R.id.week_3, "field 'week3'", CheckBox.class);
        target.week4 = Utils.findRequiredViewAsType(source, R.id.week_4, "field 'week4'", CheckBox.class);
        target.week5 = Utils.findRequiredViewAsType(source, R.id.week_5, "field 'week5'", CheckBox.class);
        target.week6 = Utils.findRequiredViewAsType(source, R.id.week_6, "field 'week6'", CheckBox.class);
        target.week7 = Utils.findRequiredViewAsType(source, R.id.week_7, "field 'week7'", CheckBox.class);
        target.tvSuction = Utils.findRequiredViewAsType(source, R.id.tv_suction, "field 'tvSuction'", TextView.class);
        target.tvFlow = Utils.findRequiredViewAsType(source, R.id.tv_flow, "field 'tvFlow'", TextView.class);
      rlSuctionView = Utils.findRequiredView(source, R.id.rl_suction, "method 'chooseSuction'");
      // Debouncing drops a click that arrives right after another, so a fast double tap does not
      // open the popup twice.
      rlSuctionView.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.chooseSuction();
        }
      });
      rlFlowView = Utils.findRequiredView(source, R.id.rl_flow, "method 'chooseFlow'");
      rlFlowView.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.chooseFlow();
        }
      });
    }

    @Override
    @CallSuper
    public void unbind() {
        ReserveCleanDetailActivity target = this.target;
        // target doubles as the bound flag; a second unbind throws instead of running on null
        // fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTimePickerView = null;
        target.week1 = null;
        target.week2 = null;
        target.week3 = null;
        target.week4 = null;
        target.week5 = null;
        target.week6 = null;
        target.week7 = null;
        target.tvSuction = null;
        target.tvFlow = null;

        // Removing the listeners drops their references to the activity.
        rlSuctionView.setOnClickListener(null);
        rlSuctionView = null;
        rlFlowView.setOnClickListener(null);
        rlFlowView = null;
    }

    /**
     * Kept only so unbind can detach the click listeners.
     */
    private View rlSuctionView;
    private View rlFlowView;
}
