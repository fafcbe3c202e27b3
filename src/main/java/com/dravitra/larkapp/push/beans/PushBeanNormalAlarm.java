package com.dravitra.larkapp.push.beans;

/**
 * The "data" of a device alarm push (guard, kidnap, battery, doorbell): the device's DSN.
 */
public class PushBeanNormalAlarm {

    private String dsn;

    public String getDsn() {
        return dsn;
    }
}
