/*
 * Binds each card of a mixed list of devices and device groups to its own layout, chosen by the
 * bean's item type. It fills the card's name, state line, icon and switch picture from the device
 * or the group. Device cards ask LarkDeviceManager for the online state on every bind, while group
 * cards show a device count. The switch view is registered as a child-click view, so its taps
 * reach the child-click listener and not the item-click one.
 */
package com.dravitra.larkapp.famiry.wedget;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.device.beans.AbstractCardItemBean;
import com.dravitra.larkapp.device.beans.DeviceGroupCardItemBean;
import com.dravitra.larkapp.device.beans.LarkDevice;
import com.dravitra.larkapp.device.beans.NormalDeviceCardItemBean;
import com.dravitra.larkapp.refactor.beans.DeviceGroupBean;

import java.util.List;

/**
 * The cards of one home tab: devices and device groups. A card's switch (iv_switch) is a child
 * click; a tap elsewhere on the card is an item click.
 */
public class GroupDeviceAdapter extends BaseMultiItemQuickAdapter<AbstractCardItemBean, BaseViewHolder> {

    /**
     * Each addItemType pairs a bean type with a layout: TYPE_DEVICE cards use item_device_card and
     * TYPE_DEVICE_GROUP cards use item_device_group_card.
     */
    public GroupDeviceAdapter(List<AbstractCardItemBean> data) {
        super(data);
        addItemType(AbstractCardItemBean.TYPE_DEVICE, R.layout.item_device_card);
        addItemType(AbstractCardItemBean.TYPE_DEVICE_GROUP, R.layout.item_device_group_card);
    }

    @Override
    protected void convert(BaseViewHolder helper, AbstractCardItemBean item) {
        if (item instanceof NormalDeviceCardItemBean) {
            LarkDevice device = ((NormalDeviceCardItemBean) item).getLarkDevice();
            // Queried by DSN on every bind, so any rebind picks up the current online state.
            boolean online = LarkDeviceManager.queryDeviceOnlineState(device.getDsn());
            helper.setText(R.id.tv_name, device.getProduct_name());
            helper.setText(R.id.tv_state, online ? R.string.home_device_online : R.string.home_device_offline);
            loadIcon((ImageView) helper.getView(R.id.iv_icon), device.getIcon_url());
            // The switch is shown only when the device has switch control, and is gone otherwise.
            helper.setGone(R.id.iv_switch, device.isHasSwitchControl());
            // An offline device always shows the off picture: with switch_state true but online
            // false, the result is ic_onekey_item_off.
            helper.setImageResource(R.id.iv_switch, online && device.isSwitch_state()
                    ? R.drawable.ic_onekey_item_on : R.drawable.ic_onekey_item_off);
        } else if (item instanceof DeviceGroupCardItemBean) {
            DeviceGroupBean group = ((DeviceGroupCardItemBean) item).getDeviceGroupBean();
            // A group without a result bean counts as 0 devices instead of failing.
            int count = group.getGroupResultBean() == null ? 0 : group.getGroupResultBean().getDeviceCount();
            helper.setText(R.id.tv_name, group.getShowName());
            helper.setText(R.id.tv_state, mContext.getString(R.string.home_device_group_count, count));
            loadIcon((ImageView) helper.getView(R.id.iv_icon), group.getGroupImage());
            helper.setGone(R.id.iv_switch, group.isHasSwitchControl());
            // The group's picture follows isSwitchState alone, with no online check.
            helper.setImageResource(R.id.iv_switch, group.isSwitchState()
                    ? R.drawable.ic_onekey_item_on : R.drawable.ic_onekey_item_off);
        }
        // Registered for both card types, even when the switch is gone.
        helper.addOnClickListener(R.id.iv_switch);
    }

    /**
     * The placeholder shows until the picture at url is loaded.
     */
    private static void loadIcon(ImageView imageView, String url) {
        Glide.with(imageView).load(url).placeholder(R.drawable.ic_device).into(imageView);
    }
}
