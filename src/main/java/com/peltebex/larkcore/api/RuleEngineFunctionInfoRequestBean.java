/*
 * Request body built by the caller: one ListBean per device carrying its pid, dsn and
 * property/value pairs, set into the outer list. Every class here offers setters only, so the
 * object is filled field by field and then handed on whole.
 */
package com.peltebex.larkcore.api;

import java.util.List;

/**
 * Property values of rule conditions or actions per device, sent to get their functions back.
 */
public class RuleEngineFunctionInfoRequestBean {
    private List<ListBean> list;

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public static class ListBean {
        private String pid;
        private String dsn;
        private List<PropertiesBean> properties;

        public void setPid(String pid) {
            this.pid = pid;
        }

        public void setDsn(String dsn) {
            this.dsn = dsn;
        }

        public void setProperties(List<PropertiesBean> properties) {
            this.properties = properties;
        }

        public static class PropertiesBean {
            private String property;
            /**
             * Always text, so a numeric value has to be turned into a string such as "3" first.
             */
            private String value;

            public void setProperty(String property) {
                this.property = property;
            }

            public void setValue(String value) {
                this.value = value;
            }
        }
    }
}
