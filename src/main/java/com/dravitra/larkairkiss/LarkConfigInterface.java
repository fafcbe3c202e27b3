/*
 * Contract for one way to send Wi-Fi credentials: start, then stop; getRandom ties device replies
 * to this sender.
 */
package com.dravitra.larkairkiss;

import android.content.Context;

import com.dravitra.larkairkiss.LarkConfigDefines.LarkResutCode;

/**
 * 一种把wifi名称和密码发给设备的方式
 */
public interface LarkConfigInterface {
    /**
     * 开始发送，timeout毫秒后停止
     */
    LarkResutCode start(Context context, String ssid, String pwd, int timeout, LarkConfigCallback callback);

    /**
     * LarkAirKissConfig's start calls this once its socket is open; it reads the settings start
     * stored.
     */
    void startSend(Context context) throws OneShotException;

    /**
     * @return 本次发送带给设备的随机数，设备回包的第一个字节就是它
     */
    char getRandom();

    void stop();
}
