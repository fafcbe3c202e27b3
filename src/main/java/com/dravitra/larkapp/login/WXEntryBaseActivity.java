/*
 * Receives WeChat callbacks. onCreate posts a plain string event, hands the launching intent to
 * the WeChat API with this activity as handler, then finishes at once. handleIntent dispatches
 * responses to onResp, which posts them as a sticky EventBus event so a subscriber that registers
 * later still receives it; requests reaching onReq are ignored.
 */
package com.dravitra.larkapp.login;

import android.app.Activity;
import android.os.Bundle;

import com.dravitra.larkapp.common.Events;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXEntryBaseActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;
    public static String token;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().post("EVENT_WECHART_UPLOADED");
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        EventBus.getDefault().postSticky(new Events.WeChartResult(baseResp));
    }
}
