/*
 * Attaches the two pickers of ZigBeeLinkagePropertySetRollerFragment from an inflated layout and
 * clears them again on unbind.
 */
package com.dravitra.larkapp.refactor.device.add.gateway;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravitra.larkapp.R;
import com.dravitra.larkapp.widget.NumberPicker;

@SuppressWarnings("unchecked")
public class ZigBeeLinkagePropertySetRollerFragment_ViewBinding implements Unbinder {
    private ZigBeeLinkagePropertySetRollerFragment target;

    @UiThread
    public ZigBeeLinkagePropertySetRollerFragment_ViewBinding(ZigBeeLinkagePropertySetRollerFragment target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view is not a NumberPicker, so the layout
        // must contain both pickers.
        target.mNumberPickerCompare = Utils.findRequiredViewAsType(source, R.id.picker_condition, "field 'mNumberPickerCompare'", NumberPicker.class);
        target.mNumberPickerValue = Utils.findRequiredViewAsType(source, R.id.picker_value, "field 'mNumberPickerValue'", NumberPicker.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ZigBeeLinkagePropertySetRollerFragment target = this.target;
        // unbind may run only once; a second call throws because target has already been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mNumberPickerCompare = null;
        target.mNumberPickerValue = null;
    }
}
