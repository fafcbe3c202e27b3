package com.peltebex.larkcore.api;

/**
 * Envelope of every answer of the Lark cloud: {@code {"code":200,"message":"...","data":...}}.
 */
public class BaseBean<T> {
    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    /**
     * Code 200 is success; any other code is an error reported by the server.
     */
    public boolean isOk() {
        return code == 200;
    }
}
