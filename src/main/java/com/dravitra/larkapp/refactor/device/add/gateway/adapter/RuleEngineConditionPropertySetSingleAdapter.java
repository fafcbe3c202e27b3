/*
 * Binds one selectable value of a rule-engine condition property per row, showing its element name
 * and a checked state.
 */
package com.dravitra.larkapp.refactor.device.add.gateway.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.smart.RuleEnginePropertySetSingleBean;

public class RuleEngineConditionPropertySetSingleAdapter extends BaseQuickAdapter<RuleEnginePropertySetSingleBean, BaseViewHolder> {

    public RuleEngineConditionPropertySetSingleAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, RuleEnginePropertySetSingleBean item) {
        helper.setText(R.id.item_name_tv, item.getElementsBean().getName());
        // The checked state comes only from the bean, so moving the check mark means updating
        // isSelected and refreshing the affected rows.
        helper.setChecked(R.id.temp2, item.isSelected());
    }
}
