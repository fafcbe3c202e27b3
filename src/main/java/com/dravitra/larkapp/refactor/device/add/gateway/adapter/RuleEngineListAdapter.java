/*
 * Lists rule-engine rules with an image, a name and an enable switch. Switch toggles are forwarded
 * to the listener passed to the constructor, together with the rule's index in the data list.
 */
package com.dravitra.larkapp.refactor.device.add.gateway.adapter;

import android.widget.CompoundButton;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.smart.bean.RuleEngineBean;
import com.dravitra.larkapp.refactor.smart.edit.BgSelectActivity;

public class RuleEngineListAdapter extends BaseQuickAdapter<RuleEngineBean, BaseViewHolder> {

    /**
     * May be null; toggles are then ignored.
     */
    private OnEnableChangedListener onEnableChangedListener;

    public RuleEngineListAdapter(int layoutResId, OnEnableChangedListener onEnableChangedListener) {
        super(layoutResId);
        this.onEnableChangedListener = onEnableChangedListener;
    }

    @Override
    protected void convert(BaseViewHolder helper, RuleEngineBean item) {
        // The background picker's mapping turns the image name stored on the rule into a drawable
        // resource.
        helper.setImageResource(R.id.smart_item_iv, BgSelectActivity.name2Resource(item.getImage()));
        helper.setText(R.id.linkage_name_tv, item.getName());
        // The old listener is cleared before the checked state is set, so binding a recycled row
        // does not report an enable change.
        helper.setOnCheckedChangeListener(R.id.linkage_enable_sb, null);
        helper.setChecked(R.id.linkage_enable_sb, item.getEnabled());
        helper.setOnCheckedChangeListener(R.id.linkage_enable_sb, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (onEnableChangedListener != null) {
                    // The header count is subtracted so the position indexes the data list: with
                    // one header, adapter position 3 reports 2. The position is read when the
                    // switch is toggled, not captured at bind time, so it follows later moves.
                    onEnableChangedListener.onCheckedChanged(buttonView, isChecked, helper.getAdapterPosition() - getHeaderLayoutCount());
                }
            }
        });
    }

    /**
     * Callback for user toggles of a rule's enable switch, with the data-list index of that rule.
     */
    public interface OnEnableChangedListener {
        void onCheckedChanged(CompoundButton buttonView, boolean isChecked, int position);
    }

}
