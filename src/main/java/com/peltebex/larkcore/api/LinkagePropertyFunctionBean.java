/*
 * Carries a product's linkage functions in a list named conditions. Each entry pairs a numeric id
 * and display name with its property key, and has both getters and setters.
 */
package com.peltebex.larkcore.api;

import java.io.Serializable;
import java.util.List;

/**
 * Functions of a product usable as linkage condition or action; each names the property it sets.
 */
public class LinkagePropertyFunctionBean {
    private List<ConditionsBean> conditions;

    public List<ConditionsBean> getConditions() {
        return conditions;
    }

    /**
     * Being Serializable, a chosen entry can travel in an Intent or Bundle. The setters let
     * callers build entries by hand.
     */
    public static class ConditionsBean implements Serializable {
        private long id;
        private String name;
        private String property;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getProperty() {
            return property;
        }

        public void setProperty(String property) {
            this.property = property;
        }
    }
}
