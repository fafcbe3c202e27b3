package com.ChinaUnicom.YanFei.app.wxapi;

import com.dravitra.larkapp.login.WXEntryBaseActivity;

/**
 * The WeChat entry activity that SignInActivity's WechatEntryAnnotation names: WeChat starts
 * {@code <applicationId>.wxapi.WXEntryActivity}; the work is WXEntryBaseActivity's.
 */
public class WXEntryActivity extends WXEntryBaseActivity {
}
