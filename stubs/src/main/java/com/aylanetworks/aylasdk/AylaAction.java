// Stand-in for the Ayla SDK's AylaAction (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk;

import com.google.gson.annotations.SerializedName;

/** An action of the rules service (e.g. write a datapoint). */
public class AylaAction {

    public enum ActionType {
        @SerializedName("DATAPOINT") Datapoint,
        @SerializedName("EMAIL") Email,
        @SerializedName("SMS") Sms,
        @SerializedName("PUSH") Push
    }

    /** Parameters of a datapoint action: "DATAPOINT(dsn,property)=value". */
    public static class AylaActionParameters {
        @SerializedName("datapoint")
        public String datapoint;
    }

    @SerializedName("action_uuid")
    private String uuid;
    @SerializedName("name")
    private String name;
    @SerializedName("type")
    private ActionType type;
    @SerializedName("parameters")
    private AylaActionParameters parameters;

    public String getUUID() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ActionType getType() {
        return type;
    }

    public void setType(ActionType type) {
        this.type = type;
    }

    public AylaActionParameters getParameters() {
        return parameters;
    }

    public void setParameters(AylaActionParameters parameters) {
        this.parameters = parameters;
    }

    @Override
    public String toString() {
        return "AylaAction " + uuid + " " + name + " " + type;
    }

    static class Wrapper {
        AylaAction action;
    }

    static class ListWrapper {
        AylaAction[] actions;
    }
}
