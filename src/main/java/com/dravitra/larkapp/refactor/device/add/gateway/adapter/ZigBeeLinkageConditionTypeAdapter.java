/*
 * Binds each condition type bean to a list row. The icon URL from its conditions bean is loaded
 * into the left image with Glide, and the generic device drawable is shown while loading or if the
 * load fails. The row also shows the condition's name and a selectability marker.
 */
package com.dravitra.larkapp.refactor.device.add.gateway.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.GlideApp;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.ZigBeeLinkageConditionTypeBean;

public class ZigBeeLinkageConditionTypeAdapter extends BaseQuickAdapter<ZigBeeLinkageConditionTypeBean, BaseViewHolder> {

    public ZigBeeLinkageConditionTypeAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, ZigBeeLinkageConditionTypeBean item) {
        ImageView leftIv = helper.itemView.findViewById(R.id.item_left_iv);
        GlideApp.with(leftIv)
                .load(item.getConditionsBean().getIcon())
                .placeholder(R.drawable.ic_device)
                .error(R.drawable.ic_device)
                .into(leftIv);
        helper.setText(R.id.item_name_tv, item.getConditionsBean().getName());
        // Only one of the two indicators is visible at a time: a selectable item hides the disable
        // icon and shows the right arrow, and an unselectable item shows the disable icon instead.
        helper.setGone(R.id.item_disable_iv, !item.isSelectable());
        helper.setGone(R.id.item_right_iv, item.isSelectable());
    }
}
