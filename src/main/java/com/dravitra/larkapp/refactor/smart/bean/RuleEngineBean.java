package com.dravitra.larkapp.refactor.smart.bean;

import com.aylanetworks.aylasdk.AylaRule;
import com.dravitra.larkapp.refactor.MainActivity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One automation rule as the screens edit it; RuleEngineCoder turns it into an AylaRule and back.
 * It travels in Bundles, so it keeps only the rule's uuid (null for a new rule) and finds the
 * AylaRule again among the rules MainActivity loaded last.
 */
public class RuleEngineBean implements Serializable {

    private String uuid;
    private String name;
    private String image;
    private boolean enabled;
    private String expression;
    private Condition condition = Condition.ANY_ONE;
    private ArrayList<RuleEngineConditionBean> conditions = new ArrayList<>();
    private ArrayList<RuleEngineActionBean> actions = new ArrayList<>();

    public RuleEngineBean(String uuid) {
        this.uuid = uuid;
    }

    /**
     * @return the loaded rule with this bean's uuid, or null for a new rule or one no longer loaded
     */
    public AylaRule getAylaRule() {
        if (uuid == null) {
            return null;
        }
        for (AylaRule rule : MainActivity.getRuleEngineBeans()) {
            if (uuid.equals(rule.getUUID())) {
                return rule;
            }
        }
        return null;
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

    public boolean isEnabled() {
        return enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The rule's raw expression as read from the server; the conditions are parsed from it.
     */
    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public Condition getCondition() {
        return condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    public ArrayList<RuleEngineConditionBean> getConditions() {
        return conditions;
    }

    public ArrayList<RuleEngineActionBean> getActions() {
        return actions;
    }

    /**
     * 条件之间的关系：任一满足（||）或全部满足（&&）
     */
    public enum Condition {
        ANY_ONE,
        ALL
    }
}
