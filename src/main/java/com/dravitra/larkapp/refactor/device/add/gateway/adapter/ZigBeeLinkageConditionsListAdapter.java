/*
 * Renders a linkage's conditions as two kinds of row that share one layout: type 1 is a schedule
 * condition and type 2 is a device property condition. Schedule rows show a clock icon, the
 * trigger time and the decoded week or date text. Device rows look the device up by DSN through
 * MainActivity and show the property comparison, the product name and an offline or removed note.
 * Both kinds register the content and delete views as child clicks, so the hosting screen handles
 * editing and removal through the adapter's child click listener.
 */
package com.dravitra.larkapp.refactor.device.add.gateway.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.peltebex.larkcore.api.LinkageFunctionInfoResponseBean;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.GlideApp;
import com.dravitra.larkapp.common.Utils;
import com.dravitra.larkapp.device.beans.LarkDevice;
import com.dravitra.larkapp.refactor.MainActivity;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.ZigBeeLinkageConditionBean;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.ZigBeeLinkageConditionDeviceBean;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.ZigBeeLinkageConditionScheduleBean;

import java.util.List;

public class ZigBeeLinkageConditionsListAdapter extends BaseMultiItemQuickAdapter<ZigBeeLinkageConditionBean, BaseViewHolder> {

    public ZigBeeLinkageConditionsListAdapter(List<ZigBeeLinkageConditionBean> data) {
        super(data);
        // Both types inflate the same layout, and convert tells them apart only by getItemType.
        // Each item must therefore report 1 or 2 so that a layout is registered for it.
        addItemType(1, R.layout.item_zigbee_linkage_condition_item);
        addItemType(2, R.layout.item_zigbee_linkage_condition_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, ZigBeeLinkageConditionBean item) {
        int viewType = item.getItemType();
        // 1: schedule condition, 2: device property condition
        switch (viewType) {
            case 1:
                // The cast relies on every type 1 item being a ZigBeeLinkageConditionScheduleBean,
                // and every type 2 item being a ZigBeeLinkageConditionDeviceBean. An item whose
                // type and class disagree throws ClassCastException here.
                ZigBeeLinkageConditionScheduleBean scheduleBean = (ZigBeeLinkageConditionScheduleBean) item;
                helper.setImageResource(R.id.item_left_iv, R.drawable.ic_clock);
                helper.setText(R.id.item_tv_1, String.format("%s:%s", mContext.getString(R.string.linkage_timing), Utils.parseTime(scheduleBean.getTimeSecond())));
                helper.setText(R.id.item_tv_2, Utils.decodeWeeks(scheduleBean.getWeeks(), scheduleBean.getYear(), scheduleBean.getMonth(), scheduleBean.getMonthDay()));
                // The third line is hidden explicitly because a recycled row may have shown it for
                // a device condition.
                helper.setVisible(R.id.item_tv_3, false);
                break;
            case 2:
                ZigBeeLinkageConditionDeviceBean deviceBean = (ZigBeeLinkageConditionDeviceBean) item;
                // A null result means the DSN is no longer among the known devices, and the row
                // takes the removed branch below.
                LarkDevice device = MainActivity.getDevice(deviceBean.getDsn());
                // For example, with GREATER and a value of 25, the first line reads "name:＞25". A
                // null compare, or any constant not handled here, leaves the operator empty, so
                // the line reads "name:25".
                String res = "";
                if (deviceBean.getCompare() != null) {
                    switch (deviceBean.getCompare()) {
                        case GREATER:
                            res = "＞";
                            break;
                        case LESS:
                            res = "＜";
                            break;
                        case GE:
                            res = "≥";
                            break;
                        case LE:
                            res = "≤";
                            break;
                        case DIFFERENT:
                            res = "≠";
                            break;
                    }
                }
                // No device was found, so the row falls back to the generic icon and the stored
                // property name and value. It shows the raw DSN where the product name would be
                // and adds a removed note.
                if (device == null) {
                    helper.setImageResource(R.id.item_left_iv, R.drawable.ic_device);
                    helper.setText(R.id.item_tv_1, String.format("%s:%s%s", deviceBean.getPropertyName(), res, deviceBean.getPropertyValue()));
                    helper.setText(R.id.item_tv_2, deviceBean.getDsn());
                    helper.setVisible(R.id.item_tv_3, true);
                    helper.setText(R.id.item_tv_3, mContext.getString(R.string.removed));
                } else {
                    ImageView leftIv = helper.getView(R.id.item_left_iv);
                    GlideApp.with(leftIv)
                            .load(device.getIcon_url())
                            .placeholder(R.drawable.ic_device)
                            .error(R.drawable.ic_device)
                            .into(leftIv);
                    // When otherInfo is present, its function name and value are displayed instead
                    // of the raw property name and value.
                    LinkageFunctionInfoResponseBean.ListBean listBean = deviceBean.getOtherInfo();
                    if (listBean != null) {
                        helper.setText(R.id.item_tv_1, String.format("%s:%s%s", listBean.getFunction(), res, listBean.getValue()));
                    } else {
                        helper.setText(R.id.item_tv_1, String.format("%s:%s%s", deviceBean.getPropertyName(), res, deviceBean.getPropertyValue()));
                    }
                    helper.setText(R.id.item_tv_2, device.getProduct_name());
                    // Visibility is set in both branches so that a recycled row never keeps the
                    // offline note of another device.
                    if (LarkDeviceManager.queryDeviceOnlineState(device.getDsn())) {
                        helper.setVisible(R.id.item_tv_3, false);
                    } else {
                        helper.setVisible(R.id.item_tv_3, true);
                        helper.setText(R.id.item_tv_3, mContext.getString(R.string.outlet_offline));
                    }
                }
                break;
        }
        // These are registered for both row kinds, so the host can identify the clicked row and
        // view through the child click callback.
        helper.addOnClickListener(R.id.content);
        helper.addOnClickListener(R.id.delete);
    }
}
