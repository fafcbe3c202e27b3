package com.peltebex.larkcore.api;

import java.io.Serializable;

/**
 * ARRAY_SIMPLE values of a rule function: a number of one property, from, to and step, with its
 * unit.
 */
public class RuleEnginePropertyStatusRollerSimpleBean extends LinkagePropertyStatusBean<RuleEnginePropertyStatusRollerSimpleBean.ModelBean> {

    public static class ModelBean implements Serializable {
        private long from;
        private long to;
        private long step;
        private String unit;
        private String property;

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

        public String getProperty() {
            return property;
        }
    }
}
