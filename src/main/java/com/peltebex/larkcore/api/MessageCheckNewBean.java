package com.peltebex.larkcore.api;

/**
 * Whether messages newer than a known id exist.
 */
public class MessageCheckNewBean {
    private boolean check_id;

    public boolean isCheck_id() {
        return check_id;
    }
}
