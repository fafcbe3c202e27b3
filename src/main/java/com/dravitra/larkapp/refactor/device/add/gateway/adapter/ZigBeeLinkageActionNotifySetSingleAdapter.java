/*
 * Binds notification trigger options for a linkage action. Each row has a name and a check control
 * that appears only for options that can be chosen.
 */
package com.dravitra.larkapp.refactor.device.add.gateway.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.ZigBeeLinkageActionTriggerBean;

public class ZigBeeLinkageActionNotifySetSingleAdapter extends BaseQuickAdapter<ZigBeeLinkageActionTriggerBean, BaseViewHolder> {

    public ZigBeeLinkageActionNotifySetSingleAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, ZigBeeLinkageActionTriggerBean item) {
        helper.setText(R.id.item_name_tv, item.getName());
        // Unselectable rows hide the check control and show the disabled icon. The check is also
        // forced off there, so a reused row does not keep an earlier check.
        if (item.isSelectable()) {
            helper.setVisible(R.id.item_disable_iv, false);
            helper.setVisible(R.id.temp2, true);
            helper.setChecked(R.id.temp2, item.isSelected());
        } else {
            helper.setVisible(R.id.item_disable_iv, true);
            helper.setVisible(R.id.temp2, false);
            helper.setChecked(R.id.temp2, false);
        }
    }
}
