/*
 * Binds the actions of a ZigBee linkage into rows, switching on item type. Device actions (type 2)
 * look up the device by DSN through the main activity. Their row shows either the stored property
 * name and value with a removed label, or the icon, function text, product name and online state.
 * Notification triggers (type 1) show a fixed notify icon, the trigger name and a fixed second
 * text. Every row registers clicks on its content and delete views.
 */
package com.dravitra.larkapp.refactor.device.add.gateway.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.peltebex.larkcore.api.LinkageFunctionInfoResponseBean;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.GlideApp;
import com.dravitra.larkapp.device.beans.LarkDevice;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.ZigBeeLinkageActionBean;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.ZigBeeLinkageActionDeviceBean;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.ZigBeeLinkageActionTriggerBean;

import java.util.List;

/**
 * 联动-执行adapter
 */
public class ZigBeeLinkageActionsListAdapter extends BaseQuickAdapter<ZigBeeLinkageActionBean, BaseViewHolder> {


    public ZigBeeLinkageActionsListAdapter(int layoutResId, @Nullable List<ZigBeeLinkageActionBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ZigBeeLinkageActionBean item) {
        // Types other than 1 and 2 get no fields set, only the click listeners below.
        switch (item.getItemType()) {
            // device action
            case 2: {
                ZigBeeLinkageActionDeviceBean info = ((ZigBeeLinkageActionDeviceBean) item);
                LarkDevice device = MainActivity.getDevice(info.getDsn());
                if (device == null) {
                    helper.setImageResource(R.id.item_left_iv, R.drawable.ic_device);
                    // Without a device, the stored property name and value still give readable
                    // text: for example, name "Switch" with value "On" shows "Switch:On".
                    helper.setText(R.id.item_tv_1, String.format("%s:%s", info.getPropertyName(), info.getPropertyValue()));
                    helper.setText(R.id.item_tv_2, info.getDsn());
                    helper.setVisible(R.id.item_tv_3, true);
                    helper.setText(R.id.item_tv_3, mContext.getString(R.string.removed));
                } else {
                    ImageView imageView = (ImageView) helper.getView(R.id.item_left_iv);
                    GlideApp.with(imageView)
                            .load(device.getIcon_url())
                            .placeholder(R.drawable.ic_device)
                            .error(R.drawable.ic_device)
                            .into(imageView);
                    LinkageFunctionInfoResponseBean.ListBean otherInfo = info.getOtherInfo();
                    // Function info is used when present; otherwise the row falls back to the
                    // stored property name and value, as in the removed case.
                    if (otherInfo != null) {
                        helper.setText(R.id.item_tv_1, String.format("%s:%s", otherInfo.getFunction(), otherInfo.getValue()));
                    } else {
                        helper.setText(R.id.item_tv_1, String.format("%s:%s", info.getPropertyName(), info.getPropertyValue()));
                    }
                    helper.setText(R.id.item_tv_2, device.getProduct_name());
                    // Unlike the rule-engine lists, there is no standby case here: any offline
                    // device shows the offline text.
                    boolean online = LarkDeviceManager.queryDeviceOnlineState(device.getDsn());
                    if (online) {
                        helper.setVisible(R.id.item_tv_3, false);
                    } else {
                        helper.setVisible(R.id.item_tv_3, true);
                        helper.setText(R.id.item_tv_3, mContext.getString(R.string.outlet_offline));
                    }
                }
                break;
            }
            // notification trigger action
            case 1: {
                ZigBeeLinkageActionTriggerBean info = ((ZigBeeLinkageActionTriggerBean) item);
                helper.setImageResource(R.id.item_left_iv, R.drawable.ic_notify_action);
                helper.setText(R.id.item_tv_1, info.getName());
                helper.setText(R.id.item_tv_2, R.string.device_on);
                // Trigger rows never show the status text.
                helper.setVisible(R.id.item_tv_3, false);
                break;
            }
        }
        // Registered on every bind so the host's child click listener receives taps on the content
        // and delete views.
        helper.addOnClickListener(R.id.content);
        helper.addOnClickListener(R.id.delete);
    }
}
