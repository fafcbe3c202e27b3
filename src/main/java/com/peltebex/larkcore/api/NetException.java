package com.peltebex.larkcore.api;

/**
 * Error code and message of a Lark cloud answer; code -1 means the token could not be refreshed.
 */
public class NetException extends Throwable {
    private final int code;

    public NetException(String msg, int code) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
