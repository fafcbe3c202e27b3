/*
 * Binds rows for rule action types. Each row shows the action's icon loaded through Glide and its
 * name. It also shows one of two right-side indicators, chosen by whether the item can be
 * selected.
 */
package com.dravitra.larkapp.refactor.smart;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.GlideApp;
import com.dravitra.larkapp.refactor.smart.bean.RuleActionTypeBean;

public class RuleEngineActionTypeAdapter extends BaseQuickAdapter<RuleActionTypeBean, BaseViewHolder> {
    public RuleEngineActionTypeAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, RuleActionTypeBean item) {
        ImageView left_iv = helper.itemView.findViewById(R.id.item_left_iv);
        // The placeholder and the error image are both ic_device, so a slow or failed icon load
        // shows the generic device picture.
        GlideApp.with(left_iv)
                .load(item.getActionsBean().getIcon())
                .placeholder(R.drawable.ic_device)
                .error(R.drawable.ic_device)
                .into(left_iv);
        helper.setText(R.id.item_name_tv, item.getActionsBean().getName());
        // Exactly one indicator is visible: unselectable rows show item_disable_iv, and selectable
        // rows show item_right_iv.
        helper.setGone(R.id.item_disable_iv, !item.isSelectable());
        helper.setGone(R.id.item_right_iv, item.isSelectable());

    }
}
