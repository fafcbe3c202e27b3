/*
 * Runs one or both credential senders, chosen by a config type, together with a single reply
 * receiver, and merges their outcomes for the caller. start launches each sender, records each
 * sender's random value and passes these values to a new LarkReceiveData. When a device replies,
 * the receiver stops every sender and forwards the result. Sender failures are counted and
 * forwarded only once all senders have failed, and at that point the receiver is stopped too.
 * initWithSmartConfigType keeps a static instance and replaces it when a different type is
 * requested.
 */
package com.dravitra.larkairkiss;

import android.content.Context;
import android.util.Log;

import com.dravitra.larkairkiss.LarkConfigDefines.LarkResutCode;
import com.dravitra.larkairkiss.LarkConfigDefines.LarkSmartConfigType;

import java.util.ArrayList;
import java.util.List;

import static com.dravitra.larkairkiss.LarkConfigDefines.LarkResutCode.LarkResutCodeSuccess;
import static com.dravitra.larkairkiss.LarkConfigDefines.LarkSmartConfigType.LarkSmartConfigTypeForAirKiss;
import static com.dravitra.larkairkiss.LarkConfigDefines.LarkSmartConfigType.LarkSmartConfigTypeForAirkissEasy;
import static com.dravitra.larkairkiss.LarkConfigDefines.LarkSmartConfigType.LarkSmartConfigTypeForEasy;

public class LarkSmartConfigManager {
    private final String TAG = "LarkSmartConfigManager";
    private LarkSmartConfigType currentConfigType;
    private List<LarkConfigInterface> delegate;
    private LarkReceiveData larkReceiveData;
    private static LarkSmartConfigManager larkSmartConfigManager;
    private int configLength;


    /**
     * A type that matches no branch leaves the list empty, and start then returns null.
     */
    public LarkSmartConfigManager(LarkSmartConfigType configType) {
        this.currentConfigType = configType;
        this.delegate = new ArrayList<>();
        if (configType == LarkSmartConfigTypeForAirKiss) {
            delegate.add(new LarkAirKissConfig());
        } else if (configType == LarkSmartConfigTypeForEasy) {
            delegate.add(new LarkEasyConfig());
        }else if (configType == LarkSmartConfigTypeForAirkissEasy){
            delegate.add(new LarkAirKissConfig());
            delegate.add(new LarkEasyConfig());
        }
    }

    /**
     * Returns the shared instance, building a new one only when none exists or when its type
     * differs from the one requested.
     */
    public synchronized static LarkSmartConfigManager initWithSmartConfigType(LarkSmartConfigType configType) {
        if (larkSmartConfigManager == null) {
            larkSmartConfigManager = new LarkSmartConfigManager(configType);
        } else if (larkSmartConfigManager.currentConfigType != null) {
            if (larkSmartConfigManager.currentConfigType != configType) {
                larkSmartConfigManager = new LarkSmartConfigManager(configType);
            }
        }
        return larkSmartConfigManager;
    }


    public LarkResutCode start(Context context, final String ssid, final String pwd, int timeout, final LarkConfigCallback callback) {
        // Reset on each start; it counts sender failures so the caller hears of failure only once.
        // With both senders, the second failure is the one that is forwarded.
        configLength = 0;
        LarkResutCode code = null;
        // These stay 0 for a sender type that is not in the list, so the receiver matches replies
        // only against the randoms of the senders that were started.
        char ak = 0;
        char easy = 0;
        boolean result = false;
        if (delegate != null && delegate.size() > 0) {
            for (LarkConfigInterface config : delegate) {
                code = config.start(context, ssid, pwd, timeout, new LarkConfigCallback() {
                    @Override
                    public void configSuccess(int type, String dsn, String token) {
                        Log.d(TAG, "start success!");
                    }

                    @Override
                    public void configFailed(LarkResutCode resultCode, String error) {
                        configLength++;
                        if (configLength == delegate.size()) {// 所有配网方式都失败时
                            callback.configFailed(resultCode, error);
                            if (larkReceiveData != null) {
                                larkReceiveData.stop();
                            }
                        }
                    }
                });
                // The randoms are read after start, which is where each sender draws its value.
                if (config instanceof LarkAirKissConfig) {
                    ak = config.getRandom();
                } else if (config instanceof LarkEasyConfig) {
                    easy = config.getRandom();
                }
                // If any one sender starts successfully, the whole start reports success;
                // otherwise the last sender's code is returned.
                if (code == LarkResutCodeSuccess){
                    result = true;
                }
            }
        }

        //这里面是receive
        if (larkReceiveData != null) {
            // A receiver left from an earlier start is stopped before it is replaced, which closes
            // its socket.
            larkReceiveData.stop();
        }
        larkReceiveData = new LarkReceiveData(context, timeout, new LarkConfigCallback() {
            @Override
            public void configSuccess(int type, String dsn, String token) {
                // A reply ends the run: every sender is stopped before the result is forwarded.
                for (LarkConfigInterface config : delegate) {
                    config.stop();
                }
                callback.configSuccess(type, dsn, token);
            }

            @Override
            public void configFailed(LarkResutCode resultCode, String error) {
                callback.configFailed(resultCode, error);
            }
        });
        // The receiver starts even when every sender failed to start.
        larkReceiveData.startReceive(ak, easy);
        if (result){
            code = LarkResutCodeSuccess;
        }

        return code;
    }

    public void stop() {
        // Stops the senders and then the receiver, and drops the receiver so that the next start
        // builds a fresh one.
        if (delegate != null && delegate.size() > 0) {
            for (LarkConfigInterface config : delegate) {
                config.stop();
            }
        }
        if (larkReceiveData != null) {
            larkReceiveData.stop();
            larkReceiveData = null;
        }

    }
}
