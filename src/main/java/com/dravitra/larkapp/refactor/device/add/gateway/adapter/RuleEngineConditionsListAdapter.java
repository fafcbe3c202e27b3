/*
 * Binds the conditions of a rule-engine rule, using the multi-item adapter with item types 1 and 2
 * mapped to the same row layout. Only device conditions (type 2) get content. The device is found
 * by DSN through the main activity. The row shows either a removed state, or the icon, the
 * function with a comparison symbol and value, the product name and online status. Click listeners
 * on content and delete are added for every row.
 */
package com.dravitra.larkapp.refactor.device.add.gateway.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.peltebex.larkcore.api.RuleEngineFunctionInfoResponseBean;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.GlideApp;
import com.dravitra.larkapp.device.beans.LarkDevice;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.Compare;
import com.dravitra.larkapp.refactor.smart.bean.RuleEngineConditionBean;
import com.dravitra.larkapp.refactor.smart.bean.RuleEngineConditionDeviceBean;

import java.util.List;

public class RuleEngineConditionsListAdapter extends BaseMultiItemQuickAdapter<RuleEngineConditionBean, BaseViewHolder> {

    public RuleEngineConditionsListAdapter(List<RuleEngineConditionBean> data) {
        super(data);
        // Registering type 1 lets those items inflate the same layout, even though convert sets no
        // fields for them.
        addItemType(1, R.layout.item_zigbee_linkage_condition_item);
        addItemType(2, R.layout.item_zigbee_linkage_condition_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, RuleEngineConditionBean item) {
        // item type 2: device condition
        if (item.getItemType() == 2) {
            RuleEngineConditionDeviceBean info = ((RuleEngineConditionDeviceBean)item);
            LarkDevice device = MainActivity.getDevice(info.getOtherInfo().getDsn());
            // No device matches the stored DSN, so the row shows the DSN and a removed label
            // instead of product details.
            if (device == null) {
                helper.setImageResource(R.id.item_left_iv, R.drawable.ic_device);
                helper.setText(R.id.item_tv_1, R.string.device_been_removed);
                helper.setText(R.id.item_tv_2, info.getOtherInfo().getDsn());
                helper.setVisible(R.id.item_tv_3, true);
                helper.setText(R.id.item_tv_3, mContext.getString(R.string.removed));
            } else {
                Compare compare = info.getCompare();
                // Stays empty when compare is null or is a value not listed below; the text then
                // reads function:value with nothing in between.
                String symbol = "";
                if (compare != null) {
                    // Maps the comparison to a display symbol; GREATER and LESS use full-width
                    // signs.
                    switch (compare) {
                        case DIFFERENT:
                            symbol = "≠";
                            break;
                        case GE:
                            symbol = "≥";
                            break;
                        case GREATER:
                            symbol = "＞";
                            break;
                        case LE:
                            symbol = "≤";
                            break;
                        case LESS:
                            symbol = "＜";
                            break;
                    }
                }
                ImageView imageView = (ImageView) helper.getView(R.id.item_left_iv);
                GlideApp.with(imageView)
                        .load(device.getIcon_url())
                        .placeholder(R.drawable.ic_device)
                        .error(R.drawable.ic_device)
                        .into(imageView);
                RuleEngineFunctionInfoResponseBean.ListBean otherInfo = info.getOtherInfo();
                // For example, function "Temperature" with compare GE and value "25" gives
                // "Temperature:≥25".
                helper.setText(R.id.item_tv_1, String.format("%s:%s%s", otherInfo.getFunction(), symbol, otherInfo.getValue()));
                helper.setText(R.id.item_tv_2, device.getProduct_name());
                // Hidden when the device is online. When offline, OEM models ending in "-NB" show
                // the standby text and all others show the offline text, the same as in the
                // actions list.
                boolean online = LarkDeviceManager.queryDeviceOnlineState(device.getDsn());
                if (online) {
                    helper.setVisible(R.id.item_tv_3, false);
                } else {
                    helper.setVisible(R.id.item_tv_3, true);
                    if (device.getAylaDevice().getOemModel().endsWith("-NB")) {
                        helper.setText(R.id.item_tv_3, mContext.getString(R.string.outlet_standby));
                    } else {
                        helper.setText(R.id.item_tv_3, mContext.getString(R.string.outlet_offline));
                    }
                }
            }
        }
        helper.addOnClickListener(R.id.content);
        helper.addOnClickListener(R.id.delete);
    }
}
