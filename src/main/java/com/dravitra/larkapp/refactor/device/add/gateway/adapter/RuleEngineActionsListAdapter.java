/*
 * Binds the actions of a rule-engine rule into list rows. Only device actions (item type 2) get
 * content. For those, the device is looked up by its DSN in the main activity's device list. The
 * row then shows either a removed state, or the device icon, function:value text, product name and
 * online status. Every row registers clicks on its content and delete views for the host to
 * handle.
 */
package com.dravitra.larkapp.refactor.device.add.gateway.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.peltebex.larkcore.api.RuleEngineFunctionInfoResponseBean;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.GlideApp;
import com.dravitra.larkapp.device.beans.LarkDevice;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.refactor.smart.bean.RuleEngineActionBean;
import com.dravitra.larkapp.refactor.smart.bean.RuleEngineActionDeviceBean;

import java.util.List;

public class RuleEngineActionsListAdapter extends BaseQuickAdapter<RuleEngineActionBean, BaseViewHolder> {


    public RuleEngineActionsListAdapter(int layoutResId, @Nullable List<RuleEngineActionBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, RuleEngineActionBean item) {
        // item type 2: device action
        if (item.getItemType() == 2) {
            RuleEngineActionDeviceBean info = ((RuleEngineActionDeviceBean)item);
            LarkDevice device = MainActivity.getDevice(info.getOtherInfo().getDsn());
            // A null lookup means the stored DSN matches no current device. The row then shows the
            // DSN in place of a product name, plus a removed label.
            if (device == null) {
                helper.setImageResource(R.id.item_left_iv, R.drawable.ic_device);
                helper.setText(R.id.item_tv_1, R.string.device_been_removed);
                helper.setText(R.id.item_tv_2, info.getOtherInfo().getDsn());
                helper.setVisible(R.id.item_tv_3, true);
                helper.setText(R.id.item_tv_3, mContext.getString(R.string.removed));
            } else {
                ImageView imageView = (ImageView) helper.getView(R.id.item_left_iv);
                GlideApp.with(imageView)
                        .load(device.getIcon_url())
                        .placeholder(R.drawable.ic_device)
                        .error(R.drawable.ic_device)
                        .into(imageView);
                RuleEngineFunctionInfoResponseBean.ListBean otherInfo = info.getOtherInfo();
                // For example, function "Power" with value "1" gives the text "Power:1".
                helper.setText(R.id.item_tv_1, String.format("%s:%s", otherInfo.getFunction(), otherInfo.getValue()));
                helper.setText(R.id.item_tv_2, device.getProduct_name());
                // The third text is hidden while the device is online. When offline, it shows a
                // standby text for OEM models ending in "-NB" and an offline text for all others.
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
        // Child click ids are registered on every bind, so the host's child click listener
        // receives taps on the content and delete views.
        helper.addOnClickListener(R.id.content);
        helper.addOnClickListener(R.id.delete);
    }
}
