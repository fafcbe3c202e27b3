package com.peltebex.larkcore.api;

import java.util.List;

/**
 * Condition types that a product offers to a gateway linkage (1 time, 2 device).
 */
public class LinkageConditionTypeBean {
    private List<ConditionsBean> conditions;

    public List<ConditionsBean> getConditions() {
        return conditions;
    }

    public static class ConditionsBean {
        private int type;
        private String icon;
        private String name;

        public int getType() {
            return type;
        }

        public String getIcon() {
            return icon;
        }

        public String getName() {
            return name;
        }
    }
}
