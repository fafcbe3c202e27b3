// Stand-in for the Ayla SDK's AylaRule (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

/** A rule of the rules service: when the expression holds, its actions run. */
public class AylaRule {

    public enum RuleType {
        @SerializedName("AylaRule") AylaRule,
        @SerializedName("CustomRule") CustomRule
    }

    /** The JSON shape of one rule: {"rule":{...}}. */
    public static class RuleWrapper {
        @Expose
        public AylaRule rule;
    }

    @Expose
    @SerializedName("rule_uuid")
    private String uuid;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("description")
    private String description;
    @Expose
    @SerializedName("expression")
    private String expression;
    @Expose
    @SerializedName("enabled")
    private boolean enabled;
    @Expose
    @SerializedName("action_ids")
    private String[] actionIds;
    @Expose
    @SerializedName("rule_type")
    private RuleType ruleType;
    @Expose
    @SerializedName("created_at")
    private String createdAt;
    @Expose
    @SerializedName("updated_at")
    private String updatedAt;

    public String getUUID() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String[] getActionIds() {
        return actionIds;
    }

    public void setActionIds(String[] actionIds) {
        this.actionIds = actionIds;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    @Override
    public String toString() {
        return "AylaRule " + uuid + " " + name + " enabled=" + enabled;
    }

    /** The JSON shape of a rule list: {"rules":[...]}. */
    static class ListWrapper {
        @Expose
        AylaRule[] rules;
    }
}
