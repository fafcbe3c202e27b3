/*
 * Fixes the model type of LinkagePropertyStatusBean to ModelBean, whose elements each pair a
 * display name with a value string.
 */
package com.peltebex.larkcore.api;

import java.io.Serializable;
import java.util.List;

/**
 * SINGLE_SELECT values of a linkage function: named values of its one property.
 */
public class LinkagePropertyStatusSingleBean extends LinkagePropertyStatusBean<LinkagePropertyStatusSingleBean.ModelBean> {

    /**
     * Serializable like its elements, so the whole model can be passed in a Bundle.
     */
    public static class ModelBean implements Serializable {
        private List<ElementsBean> elements;

        public List<ElementsBean> getElements() {
            return elements;
        }

        public static class ElementsBean implements Serializable {
            private String name;
            private String value;

            public String getName() {
                return name;
            }

            public String getValue() {
                return value;
            }
        }
    }
}
