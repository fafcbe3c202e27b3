/*
 * Stand-in for Tencent Bugly's CrashReport (crash reporting service): the served SDK sends
 * reports to its servers, which this machine does not reach. Reports go to the log instead.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {

    private static final String TAG = "CrashReport";

    public static class UserStrategy {
        private boolean uploadProcess;

        public UserStrategy(Context context) {
        }

        public UserStrategy setUploadProcess(boolean uploadProcess) {
            this.uploadProcess = uploadProcess;
            return this;
        }
    }

    public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy strategy) {
        Log.i(TAG, "crash reports of " + appId + " go to the log (upload from this process: " + strategy.uploadProcess + ")");
    }

    public static void postCatchedException(Throwable throwable) {
        Log.w(TAG, "caught exception", throwable);
    }

    public static void setAppVersion(Context context, String version) {
        Log.i(TAG, "app version " + version);
    }

    public static void setUserId(String userId) {
        Log.i(TAG, "user " + userId);
    }
}
