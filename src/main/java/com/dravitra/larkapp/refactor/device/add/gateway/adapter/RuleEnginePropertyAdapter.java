/*
 * Binds one rule-engine device property per row, showing its function name and an icon that
 * reflects whether the property can be chosen.
 */
package com.dravitra.larkapp.refactor.device.add.gateway.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.smart.bean.RuleEnginePropertyBean;

public class RuleEnginePropertyAdapter extends BaseQuickAdapter<RuleEnginePropertyBean, BaseViewHolder> {

    public RuleEnginePropertyAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, RuleEnginePropertyBean item) {
        helper.setText(R.id.item_name_tv, item.getFunctionsBean().getName());
        // Selectable rows show only the right icon; unselectable rows show only the disabled icon.
        helper.setGone(R.id.item_disable_iv, !item.isSelectable());
        helper.setGone(R.id.item_right_iv, item.isSelectable());
    }
}
