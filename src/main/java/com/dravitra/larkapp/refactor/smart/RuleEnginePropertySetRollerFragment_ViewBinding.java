/*
 * Connects the roller fragment's two picker fields to the views with ids picker_condition and
 * picker_value inside the given root view, and clears them again on unbind.
 */
package com.dravitra.larkapp.refactor.smart;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.widget.NumberPicker;

public class RuleEnginePropertySetRollerFragment_ViewBinding implements Unbinder {
    private RuleEnginePropertySetRollerFragment target;

    @UiThread
    public RuleEnginePropertySetRollerFragment_ViewBinding(RuleEnginePropertySetRollerFragment target, View source) {
        this.target = target;

        // ButterKnife's findRequiredViewAsType throws if the id is missing or the view is not a
        // NumberPicker.
        target.mNumberPickerCompare = Utils.findRequiredViewAsType(source, R.id.picker_condition, "field 'mNumberPickerCompare'", NumberPicker.class);
        target.mNumberPickerValue = Utils.findRequiredViewAsType(source, R.id.picker_value, "field 'mNumberPickerValue'", NumberPicker.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        RuleEnginePropertySetRollerFragment target = this.target;
        // A second unbind call fails here, because the first call already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mNumberPickerCompare = null;
        target.mNumberPickerValue = null;
    }
}
