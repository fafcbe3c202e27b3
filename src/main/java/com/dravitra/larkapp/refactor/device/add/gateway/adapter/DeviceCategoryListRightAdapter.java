/*
 * Binds second-level product types into rows, each showing a name and a remotely loaded icon.
 */
package com.dravitra.larkapp.refactor.device.add.gateway.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.peltebex.larkcore.api.ProductTypesBean;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.GlideApp;

public class DeviceCategoryListRightAdapter extends BaseQuickAdapter<ProductTypesBean.TypeTwoBean, BaseViewHolder> {

    public DeviceCategoryListRightAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, ProductTypesBean.TypeTwoBean item) {
        helper.setText(R.id.text, item.getTypeName());
        ImageView imageView = (ImageView) helper.getView(R.id.image);
        // Glide shows the generic device drawable while the icon loads and again if loading fails,
        // so a missing or broken URL still leaves an image in the row.
        GlideApp.with(imageView)
                .load(item.getIcon())
                .placeholder(R.drawable.ic_device)
                .error(R.drawable.ic_device)
                .into(imageView);
    }
}
