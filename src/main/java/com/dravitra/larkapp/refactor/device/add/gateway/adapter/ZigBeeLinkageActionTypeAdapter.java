/*
 * Binds linkage action types to rows with a remotely loaded icon, a name, and a selectable or
 * disabled indicator. The layout works the same way as the rule-engine condition type list.
 */
package com.dravitra.larkapp.refactor.device.add.gateway.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.GlideApp;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.ZigBeeLinkageActionTypeBean;

public class ZigBeeLinkageActionTypeAdapter extends BaseQuickAdapter<ZigBeeLinkageActionTypeBean, BaseViewHolder> {

    public ZigBeeLinkageActionTypeAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, ZigBeeLinkageActionTypeBean item) {
        ImageView imageView = helper.itemView.findViewById(R.id.item_left_iv);
        // The device drawable serves as both placeholder and error image, so rows without a
        // loadable icon still show one.
        GlideApp.with(imageView)
                .load(item.getActionsBean().getIcon())
                .placeholder(R.drawable.ic_device)
                .error(R.drawable.ic_device)
                .into(imageView);
        helper.setText(R.id.item_name_tv, item.getActionsBean().getName());
        // Exactly one of the disabled and right icons is shown, chosen by isSelectable.
        helper.setGone(R.id.item_disable_iv, !item.isSelectable());
        helper.setGone(R.id.item_right_iv, item.isSelectable());
    }
}
