/*
 * Holds one linkage's editable state: its identity and display fields, the rule joining its
 * conditions, its condition and action lists, and its active period. The two lists have no
 * setters, so callers add and remove entries through the lists returned by getConditions and
 * getActions. sceneId, name and image start null until set.
 */
package com.dravitra.larkapp.refactor.device.add.gateway.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One gateway linkage as the screens edit it; ZigBeeLinkageCoder turns it into a LinkageSceneBean
 * and back. A new bean has empty condition and action lists, an all-day period on every weekday
 * and the ANY_ONE rule.
 */
public class ZigBeeLinkageBean implements Serializable {

    private String sceneId;
    private String name;
    private String image;
    /**
     * Starts false, so a newly made linkage stays disabled until setEnable(true) is called.
     */
    private boolean enable;
    /**
     * With a single condition, ANY_ONE and ALL give the same result, so the rule only matters once
     * two or more conditions are present.
     */
    private Condition condition = Condition.ANY_ONE;
    private List<ZigBeeLinkageConditionBean> conditions = new ArrayList<>();
    private List<ZigBeeLinkageActionBean> actions = new ArrayList<>();
    private ZigBeeLinkagePeriodBean period = new ZigBeeLinkagePeriodBean(new boolean[]{true, true, true, true, true, true, true});

    public String getSceneId() {
        return sceneId;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public Condition getCondition() {
        return condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    /**
     * Returns the live list rather than a copy, so any change the caller makes edits this linkage
     * directly.
     */
    public List<ZigBeeLinkageConditionBean> getConditions() {
        return conditions;
    }

    public List<ZigBeeLinkageActionBean> getActions() {
        return actions;
    }

    public ZigBeeLinkagePeriodBean getPeriod() {
        return period;
    }

    /**
     * Replaces the whole period object, unlike the lists, which are only ever edited in place.
     */
    public void setPeriod(ZigBeeLinkagePeriodBean period) {
        this.period = period;
    }

    /**
     * 条件之间的关系，value是LinkageSceneBean.ConditionsBean的condition编码
     */
    public enum Condition {
        // 满足任一条件
        ANY_ONE(0),
        // 满足所有条件
        ALL(1);

        private int value;

        Condition(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
