/*
 * Holds one list of entries, each with a function name, a numeric id and a value string, all
 * readable and settable.
 */
package com.peltebex.larkcore.api;

import java.io.Serializable;
import java.util.List;

/**
 * Function and value names of the entries of a {@link LinkageFunctionInfoRequestBean}, in its
 * order.
 */
public class LinkageFunctionInfoResponseBean {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /**
     * Being Serializable, a single entry can be put into an Intent or Bundle extra.
     */
    public static class ListBean implements Serializable {
        private String function;
        /**
         * A long, left at 0 unless it is set or filled from the answer.
         */
        private long id;
        private String value;

        public String getFunction() {
            return function;
        }

        public void setFunction(String function) {
            this.function = function;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
