package com.dravitra.larkairkiss;

import com.dravitra.larkairkiss.LarkConfigDefines.LarkResutCode;

/**
 * 配网结果回调，在主线程调用
 */
public interface LarkConfigCallback {
    /**
     * @param type  1 AirKiss，2 EasyConfig
     * @param dsn   设备回传的dsn
     * @param token 设备回传的setup token
     */
    void configSuccess(int type, String dsn, String token);

    void configFailed(LarkResutCode resultCode, String error);
}
