package com.peltebex.larkcore.api;

import java.io.Serializable;

/**
 * ARRAY_SIMPLE values of a linkage function: from, to and step of a number, with its unit.
 */
public class LinkagePropertyStatusRollerSimpleBean extends LinkagePropertyStatusBean<LinkagePropertyStatusRollerSimpleBean.ModelBean> {

    public static class ModelBean implements Serializable {
        private long from;
        private long to;
        private long step;
        private String unit;

        public long getFrom() {
            return from;
        }

        public long getTo() {
            return to;
        }

        public long getStep() {
            return step;
        }

        public String getUnit() {
            return unit;
        }
    }
}
