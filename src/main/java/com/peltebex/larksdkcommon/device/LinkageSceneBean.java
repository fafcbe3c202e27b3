package com.peltebex.larksdkcommon.device;

import java.util.List;

/**
 * One ZigBee linkage scene, stored as Gson JSON in the gateway property named by its scene id.
 * Conditions, actions and periods are the strings ZigBeeLinkageCoder writes.
 */
public class LinkageSceneBean {

    /**
     * The gateway properties that can hold a scene; a scene id is one of these names.
     */
    public static final String[] sLINKAGE_IDS = new String[]{
            "scene_1", "scene_2", "scene_3", "scene_4", "scene_5", "scene_6", "scene_7", "scene_8"
    };

    private String scene_id;
    /**
     * Unix time in seconds of the last save, as text.
     */
    private String version;
    /**
     * Name and image joined by "%8899;".
     */
    private String alias;
    /**
     * 1 enabled, 0 disabled.
     */
    private int enable;
    private List<String> periods;
    private ConditionsBean conditions;
    private ActionsBean actions;

    public String getScene_id() {
        return scene_id;
    }

    public void setScene_id(String scene_id) {
        this.scene_id = scene_id;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public List<String> getPeriods() {
        return periods;
    }

    public void setPeriods(List<String> periods) {
        this.periods = periods;
    }

    public ConditionsBean getConditions() {
        return conditions;
    }

    public void setConditions(ConditionsBean conditions) {
        this.conditions = conditions;
    }

    public ActionsBean getActions() {
        return actions;
    }

    public void setActions(ActionsBean actions) {
        this.actions = actions;
    }

    /**
     * condition tells whether all or any one of the device conditions (props) and time conditions
     * (schedules) must hold.
     */
    public static class ConditionsBean {
        private int condition;
        private List<String> props;
        private List<String> schedules;

        public int getCondition() {
            return condition;
        }

        public void setCondition(int condition) {
            this.condition = condition;
        }

        public List<String> getProps() {
            return props;
        }

        public void setProps(List<String> props) {
            this.props = props;
        }

        public List<String> getSchedules() {
            return schedules;
        }

        public void setSchedules(List<String> schedules) {
            this.schedules = schedules;
        }
    }

    /**
     * Property writes (props) and trigger ids (triggers) run when the scene fires.
     */
    public static class ActionsBean {
        private List<String> props;
        private List<String> triggers;

        public List<String> getProps() {
            return props;
        }

        public void setProps(List<String> props) {
            this.props = props;
        }

        public List<String> getTriggers() {
            return triggers;
        }

        public void setTriggers(List<String> triggers) {
            this.triggers = triggers;
        }
    }
}
