package com.dravitra.larkapp.refactor.device.add.gateway.adapter;

import android.widget.CompoundButton;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.ZigBeeLinkageBean;
import com.dravitra.larkapp.refactor.smart.edit.BgSelectActivity;

/**
 * Linkage rows with an image, a name and an enable switch. Switch changes go to the listener
 * passed to the constructor, which may be null.
 */
public class ZigBeeLinkageListAdapter extends BaseQuickAdapter<ZigBeeLinkageBean, BaseViewHolder> {
    private OnEnableChangedListener onEnableChangedListener;

    public interface OnEnableChangedListener {
        void onCheckedChanged(CompoundButton buttonView, boolean isChecked, int position);
    }

    public ZigBeeLinkageListAdapter(int layoutResId, OnEnableChangedListener onEnableChangedListener) {
        super(layoutResId);
        this.onEnableChangedListener = onEnableChangedListener;
    }

    @Override
    protected void convert(BaseViewHolder helper, ZigBeeLinkageBean item) {
        helper.setImageResource(R.id.smart_item_iv, BgSelectActivity.name2Resource(item.getImage()));
        helper.setText(R.id.linkage_name_tv, item.getName());
        // The old listener is cleared and the switch state is set before the new listener is
        // attached. Otherwise a recycled row's old listener would fire for this item's state and
        // report a change that nobody made.
        helper.setOnCheckedChangeListener(R.id.linkage_enable_sb, null);
        helper.setChecked(R.id.linkage_enable_sb, item.isEnable());
        helper.setOnCheckedChangeListener(R.id.linkage_enable_sb, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (onEnableChangedListener != null){
                    // The position is read when the switch changes, not when the row binds, so it
                    // follows later inserts and removes. It can be NO_POSITION if the row is being
                    // removed.
                    onEnableChangedListener.onCheckedChanged(buttonView, isChecked, helper.getAdapterPosition());
                }
            }
        });
    }
}
