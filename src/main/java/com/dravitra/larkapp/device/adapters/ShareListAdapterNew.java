package com.dravitra.larkapp.device.adapters;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.device.beans.AylaDeviceWithHeadBean;

/**
 * Rows of DeviceShareActivity: the avatar and the account of each user a device is shared with.
 */
public class ShareListAdapterNew extends BaseQuickAdapter<AylaDeviceWithHeadBean, BaseViewHolder> {

    public ShareListAdapterNew(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, AylaDeviceWithHeadBean item) {
        helper.setText(R.id.tv_email, item.getAylaShare().getUserEmail());
        ImageView avatar = helper.getView(R.id.iv_head);
        // No avatar URL yet (or none known): the default head stays.
        Glide.with(avatar)
                .load(item.getIcon_url())
                .placeholder(R.drawable.ic_default_head)
                .into(avatar);
    }
}
