/*
 * Describes the condition kinds a cloud rule can use: a list of entries, each with a numeric type,
 * an icon and a display name, exposed through getters alone with no setters.
 */
package com.peltebex.larkcore.api;

import java.util.List;

/**
 * Condition types of a cloud rule.
 */
public class RuleEngineConditionTypeBean {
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
