/*
 * Binds each SuctionEntity to a list row, showing its value text and a selection mark only on
 * entries flagged as selected.
 */
package com.dravitra.larkapp.refactor.device.timer.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.device.timer.beans.SuctionEntity;

import java.util.List;

public class SuctionChooseAdapter extends BaseQuickAdapter<SuctionEntity,BaseViewHolder> {
    public SuctionChooseAdapter(int layoutResId, @Nullable List<SuctionEntity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SuctionEntity item) {
        helper.setText(R.id.tv_value, item.getValue());
        // setGone(id, true) makes iv_select visible and false hides it with GONE, so unselected
        // rows give up the mark's space.
        if (item.isSelect()) {
            helper.setGone(R.id.iv_select, true);
        } else {
            helper.setGone(R.id.iv_select, false);
        }
    }
}
