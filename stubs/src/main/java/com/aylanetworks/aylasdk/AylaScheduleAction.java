// Stand-in for the Ayla SDK's AylaScheduleAction (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

/** What a schedule does: set a property (name) to a value at its start, end or within its range. */
public class AylaScheduleAction {

    public enum AylaScheduleActionFirePoint {
        @SerializedName("at_start") AtStart,
        @SerializedName("at_end") AtEnd,
        @SerializedName("in_range") InRange
    }

    @Expose
    @SerializedName("key")
    private Number key;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("type")
    private String type;
    @Expose
    @SerializedName("base_type")
    private String baseType;
    @Expose
    @SerializedName("value")
    private String value;
    @Expose
    @SerializedName("active")
    private boolean active;
    @Expose
    @SerializedName("at_start")
    private boolean atStart;
    @Expose
    @SerializedName("at_end")
    private boolean atEnd;
    @Expose
    @SerializedName("in_range")
    private boolean inRange;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBaseType() {
        return baseType;
    }

    public void setBaseType(String baseType) {
        this.baseType = baseType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isAtStart() {
        return atStart;
    }

    public boolean isAtEnd() {
        return atEnd;
    }

    public boolean isInRange() {
        return inRange;
    }

    public void setScheduleActionFirePoint(AylaScheduleActionFirePoint firePoint) {
        atStart = firePoint == AylaScheduleActionFirePoint.AtStart;
        atEnd = firePoint == AylaScheduleActionFirePoint.AtEnd;
        inRange = firePoint == AylaScheduleActionFirePoint.InRange;
    }

    @Override
    public String toString() {
        return "AylaScheduleAction " + name + "=" + value;
    }

    static class Wrapper {
        @Expose
        @SerializedName("schedule_action")
        AylaScheduleAction scheduleAction;
    }
}
