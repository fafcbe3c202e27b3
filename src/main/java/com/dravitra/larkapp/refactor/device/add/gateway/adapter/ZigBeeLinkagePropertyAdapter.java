/*
 * Binds each property bean to a row showing the name taken from its conditions bean. The disable
 * icon and the right arrow are toggled on selectability, so exactly one of them is visible.
 */
package com.dravitra.larkapp.refactor.device.add.gateway.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.ZigBeeLinkagePropertyBean;

public class ZigBeeLinkagePropertyAdapter extends BaseQuickAdapter<ZigBeeLinkagePropertyBean, BaseViewHolder> {

    public ZigBeeLinkagePropertyAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, ZigBeeLinkagePropertyBean item) {
        helper.setText(R.id.item_name_tv, item.getConditionsBean().getName());
        helper.setGone(R.id.item_disable_iv, !item.isSelectable());
        helper.setGone(R.id.item_right_iv, item.isSelectable());
    }
}
