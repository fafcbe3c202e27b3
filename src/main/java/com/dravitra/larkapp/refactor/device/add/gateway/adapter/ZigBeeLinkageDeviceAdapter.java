/*
 * Binds each LarkDevice to a simple row. The icon URL is loaded with Glide, using the generic
 * device drawable as placeholder and on error, and the product name is shown beside it.
 */
package com.dravitra.larkapp.refactor.device.add.gateway.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.GlideApp;
import com.dravitra.larkapp.device.beans.LarkDevice;

public class ZigBeeLinkageDeviceAdapter extends BaseQuickAdapter<LarkDevice, BaseViewHolder> {

    public ZigBeeLinkageDeviceAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, LarkDevice item) {
        ImageView leftIv = helper.itemView.findViewById(R.id.item_left_iv);
        GlideApp.with(leftIv)
                .load(item.getIcon_url())
                .placeholder(R.drawable.ic_device)
                .error(R.drawable.ic_device)
                .into(leftIv);
        helper.setText(R.id.item_name_tv, item.getProduct_name());
    }
}
