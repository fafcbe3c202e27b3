package com.dravitra.larkapp.device.adapters;

import com.aylanetworks.aylasdk.AylaPropertyTriggerApp;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dravitra.larkapp.R;

/**
 * Rows of SmsAlarmListActivity: the phone number that one SMS trigger app sends to, and its
 * delete button (a child click).
 */
public class SmsAlarmListAdapter extends BaseQuickAdapter<AylaPropertyTriggerApp, BaseViewHolder> {

    public SmsAlarmListAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, AylaPropertyTriggerApp item) {
        helper.setText(R.id.tv_phone, "+" + item.getCountryCode() + " " + item.getPhoneNumber());
        helper.addOnClickListener(R.id.delete);
    }
}
