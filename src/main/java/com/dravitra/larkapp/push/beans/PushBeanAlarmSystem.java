package com.dravitra.larkapp.push.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * The "data" of an "alarm_system" push: a title, a text and the actions offered with it, each
 * "dsn:property:type:value" (see DialogActivity).
 */
public class PushBeanAlarmSystem {

    private String title;
    private String content;
    private List<String> actions;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    /**
     * Never null: a push without actions gives an empty list.
     */
    public List<String> getActions() {
        return actions == null ? new ArrayList<String>() : actions;
    }
}
