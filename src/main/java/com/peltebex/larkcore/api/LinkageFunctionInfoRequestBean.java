package com.peltebex.larkcore.api;

import java.util.List;

/**
 * Property values of linkage conditions and actions, sent to get their function names back.
 */
public class LinkageFunctionInfoRequestBean {
    private List<ListBean> list;

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public static class ListBean {
        private String pid;
        private String property;
        private String value;

        public void setPid(String pid) {
            this.pid = pid;
        }

        public void setProperty(String property) {
            this.property = property;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
