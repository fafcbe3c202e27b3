/*
 * Lists the devices added under a gateway through a custom ViewHolder that resolves the row views
 * once, so convert writes straight to its fields. Each row shows the device icon, the product name
 * and a status line. The delete view is registered as a child click so the host can remove the
 * device.
 */
package com.dravitra.larkapp.refactor.device.add.gateway.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.GlideApp;
import com.dravitra.larkapp.device.beans.LarkDevice;

import java.util.List;

public class ZigbeeDevicesAddedAdapter extends BaseQuickAdapter<LarkDevice, ZigbeeDevicesAddedAdapter.ViewHolder> {

    public interface UnSelectCallback {
        void onUnSelected(int position);
    }

    public ZigbeeDevicesAddedAdapter(int layoutResId, @Nullable List<LarkDevice> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(ViewHolder helper, LarkDevice item) {
        GlideApp.with(helper.ivDeviceImg).load(item.getIcon_url()).placeholder(R.drawable.ic_device).into(helper.ivDeviceImg);
        helper.tvDeviceName.setText(item.getProduct_name());

        // A device counts as online only when it has an underlying Ayla device and the manager
        // reports its DSN online; otherwise the row shows offline. Online devices with switch
        // control show on or off from switch_state, and all other online devices just show online.
        if (item.getAylaDevice() != null && LarkDeviceManager.queryDeviceOnlineState(item.getDsn())) {
            if (item.isHasSwitchControl()) {
                if (item.isSwitch_state()) {
                    helper.tvDeviceStatus.setText(R.string.device_on);
                } else {
                    helper.tvDeviceStatus.setText(R.string.device_off);
                }
            } else {
                helper.tvDeviceStatus.setText(R.string.outlet_online);
            }
        } else {
            helper.tvDeviceStatus.setText(R.string.outlet_offline);
        }
        helper.addOnClickListener(R.id.delete);
    }

    /**
     * Looks each row view up once when the holder is created, so binding does not search the view
     * tree again on every reuse.
     */
    class ViewHolder extends BaseViewHolder {
        ImageView ivDeviceImg;
        TextView tvDeviceName;
        TextView tvDeviceStatus;
        View delete;
        SwipeMenuLayout menuLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            ivDeviceImg = itemView.findViewById(R.id.iv_device_img);
            tvDeviceName = itemView.findViewById(R.id.tv_device_name);
            tvDeviceStatus = itemView.findViewById(R.id.tv_device_status);
            delete = itemView.findViewById(R.id.delete);
            menuLayout = itemView.findViewById(R.id.esml);
        }
    }
}
