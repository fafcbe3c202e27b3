/*
 * Binds one selectable value of a linkage condition property per row, showing its element name and
 * a check state taken from the bean.
 */
package com.dravitra.larkapp.refactor.device.add.gateway.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.ZigBeeLinkagePropertySetSingleBean;

public class ZigBeeLinkageConditionPropertySetSingleAdapter extends BaseQuickAdapter<ZigBeeLinkagePropertySetSingleBean, BaseViewHolder> {

    public ZigBeeLinkageConditionPropertySetSingleAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, ZigBeeLinkagePropertySetSingleBean item) {
        helper.setText(R.id.item_name_tv, item.getElementsBean().getName());
        // The check reflects only isSelected, so changing the selection means updating the beans
        // and refreshing the affected rows.
        helper.setChecked(R.id.temp2, item.isSelected());
    }
}
