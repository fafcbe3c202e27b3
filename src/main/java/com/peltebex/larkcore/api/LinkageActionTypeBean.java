package com.peltebex.larkcore.api;

import java.util.List;

/**
 * Action types that a product offers to a gateway linkage (1 notify, 2 device).
 */
public class LinkageActionTypeBean {
    private List<ActionsBean> actions;

    public List<ActionsBean> getActions() {
        return actions;
    }

    public static class ActionsBean {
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
