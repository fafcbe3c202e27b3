/*
 * Holds one page of messages: max_id as a string, plus a list of entries that each have an event
 * time and a text.
 */
package com.peltebex.larkcore.api;

import java.util.List;

/**
 * One page of push messages, newest first.
 */
public class MessageListBean {
    private String max_id;
    private List<MsgListBean> msg_list;

    public String getMax_id() {
        return max_id;
    }

    public List<MsgListBean> getMsg_list() {
        return msg_list;
    }

    /**
     * event_time is in seconds, so it must be multiplied by 1000 before use with Date or
     * millisecond APIs.
     */
    public static class MsgListBean {
        /**
         * Seconds since the epoch.
         */
        private long event_time;
        private String msg;

        public long getEvent_time() {
            return event_time;
        }

        public String getMsg() {
            return msg;
        }
    }
}
