/*
 * Holds the shared types of smart config: the send methods, the result codes that start returns or
 * a failure reports, and the mutable stop reason of one send.
 */
package com.dravitra.larkairkiss;

/**
 * 配网用到的类型、结果码和发送状态
 */
public class LarkConfigDefines {

    /**
     * 配网方式
     */
    public enum LarkSmartConfigType {
        LarkSmartConfigTypeForAirKiss,
        LarkSmartConfigTypeForEasy,
        // 两种方式同时发送
        LarkSmartConfigTypeForAirkissEasy
    }

    /**
     * start的返回值和配网失败时的原因
     */
    public enum LarkResutCode {
        LarkResutCodeSuccess,
        // 已在配网中
        LarkResutCodeAlReadyStart,
        LarkResutCodeSsidNULL,
        LarkResutCodeEasySsidGreaterThan32,
        LarkResutCodeEasyPwdGreaterThan64,
        LarkResutCodeCreatScocketFail,
        /**
         * LarkAirKissConfig reports this through configFailed when its send loop fails or times
         * out.
         */
        LarkResutCodeSmartConfigFailure,
        LarkResutCodeSmartConfigTimeOut,
        LarkResultCodeSmartConfigUnKnowError
    }

    /**
     * 一次发送的状态：errorId大于0时停止发送（101 wifi未开，102 未连上wifi，104 超时，199 已停止）
     */
    public static class ConfigProperty {
        public int errorId;
    }
}
