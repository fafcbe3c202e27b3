/*
 * Lists the functions one product offers for cloud rules, each an id and a name; the outer list is
 * read-only while the entries carry setters.
 */
package com.peltebex.larkcore.api;

import java.io.Serializable;
import java.util.List;

/**
 * Functions of a product usable in a cloud rule as condition or action.
 */
public class RuleEnginePropertyFunctionBean {
    private List<FunctionsBean> functions;

    public List<FunctionsBean> getFunctions() {
        return functions;
    }

    /**
     * Serializable and settable, so a chosen function can be kept or passed on by itself.
     */
    public static class FunctionsBean implements Serializable {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
