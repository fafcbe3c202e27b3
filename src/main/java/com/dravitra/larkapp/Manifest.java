/*
 * Holds the app's custom permission names as compile-time string constants, each prefixed with the
 * application id, for code that needs a permission name.
 */
package com.dravitra.larkapp;

public final class Manifest {

    /**
     * Each constant is the full permission string, so it can be passed or compared as is.
     */
    public static final class permission {

        public static final String MIPUSH_RECEIVE = "com.ChinaUnicom.YanFei.app.permission.MIPUSH_RECEIVE";
        public static final String C2D_MESSAGE = "com.ChinaUnicom.YanFei.app.permission.C2D_MESSAGE";
        public static final String ipc_control = "com.ChinaUnicom.YanFei.app.larksdkcommon.permission.ipc_control";
        public static final String sdk_inner = "com.ChinaUnicom.YanFei.app.larksdkcommon.permission.sdk_inner";
        public static final String PUSH_WRITE_PROVIDER = "com.ChinaUnicom.YanFei.app.permission.PUSH_WRITE_PROVIDER";
        public static final String PROCESS_PUSH_MSG = "com.ChinaUnicom.YanFei.app.permission.PROCESS_PUSH_MSG";
        public static final String JPUSH_MESSAGE = "com.ChinaUnicom.YanFei.app.permission.JPUSH_MESSAGE";
        public static final String PUSH_PROVIDER = "com.ChinaUnicom.YanFei.app.permission.PUSH_PROVIDER";
    }
}
