/*
 * Reply to a function-info request: for each device, identified by dsn, the matched function name
 * and id, the value name, and the property/value pairs that value sets. The outer class has only a
 * getter, while the entries have setters and implement Serializable, so single entries can be
 * built, changed and passed on apart from the reply.
 */
package com.peltebex.larkcore.api;

import java.io.Serializable;
import java.util.List;

/**
 * Functions found for the entries of a {@link RuleEngineFunctionInfoRequestBean}: per device the
 * function, its value name and the properties it sets.
 */
public class RuleEngineFunctionInfoResponseBean {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /**
     * Serializable lets an entry be stored or passed where serialization is required; the outer
     * reply class does not implement it.
     */
    public static class ListBean implements Serializable {
        private String dsn;
        private String function;
        private int function_id;
        /**
         * The value name that the properties below stand for, not a property value itself.
         */
        private String value;
        private List<PropertiesBean> properties;

        public String getDsn() {
            return dsn;
        }

        public void setDsn(String dsn) {
            this.dsn = dsn;
        }

        public String getFunction() {
            return function;
        }

        public void setFunction(String function) {
            this.function = function;
        }

        public int getFunction_id() {
            return function_id;
        }

        public void setFunction_id(int function_id) {
            this.function_id = function_id;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public List<PropertiesBean> getProperties() {
            return properties;
        }

        public void setProperties(List<PropertiesBean> properties) {
            this.properties = properties;
        }

        /**
         * Must stay Serializable as well: ListBean holds a list of these, and serializing a
         * ListBean fails with NotSerializableException if an element is not serializable.
         */
        public static class PropertiesBean implements Serializable {
            private String property;
            private String value;

            public String getProperty() {
                return property;
            }

            public void setProperty(String property) {
                this.property = property;
            }

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }
        }
    }
}
