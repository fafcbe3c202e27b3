/*
 * An unchecked exception that carries a numeric stop reason in its message; LarkAirKissConfig
 * throws it with 104 on timeout and reports that message.
 */
package com.dravitra.larkairkiss;

/**
 * 发送中止，errorId见{@link LarkConfigDefines.ConfigProperty}
 */
public class OneShotException extends RuntimeException {
    private final int errorId;

    public OneShotException(int errorId) {
        super("smart config error " + errorId);
        this.errorId = errorId;
    }

    public int getErrorId() {
        return errorId;
    }
}
