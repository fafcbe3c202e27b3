/*
 * Model of a rule function whose values are picked from a named list: each element has a display
 * name and the property/value pairs that picking it writes. The generic parameter binds the
 * parent's type to the nested ModelBean.
 */
package com.peltebex.larkcore.api;

import java.io.Serializable;
import java.util.List;

/**
 * COMPLEX_SINGLE values of a rule function: each named value sets one or more properties.
 */
public class RuleEnginePropertyStatusSingleBean extends LinkagePropertyStatusBean<RuleEnginePropertyStatusSingleBean.ModelBean> {

    public static class ModelBean implements Serializable {
        private List<ElementsBean> elements;

        public List<ElementsBean> getElements() {
            return elements;
        }

        public static class ElementsBean implements Serializable {
            private String name;
            /**
             * More than one pair when a single choice sets several properties at once; every value
             * is text, numbers included.
             */
            private List<KeyValueBean> key_value;

            public String getName() {
                return name;
            }

            public List<KeyValueBean> getKey_value() {
                return key_value;
            }

            public static class KeyValueBean implements Serializable {
                private String property;
                private String value;

                public String getProperty() {
                    return property;
                }

                public String getValue() {
                    return value;
                }
            }
        }
    }
}
