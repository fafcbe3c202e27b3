// Stand-in for the Ayla SDK's AylaAction (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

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
        @Expose
        @SerializedName("datapoint")
        public String datapoint;
    }

    @Expose
    @SerializedName("action_uuid")
    private String uuid;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("type")
    private ActionType type;
    @Expose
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
        @Expose
        AylaAction action;
    }

    static class ListWrapper {
        @Expose
        AylaAction[] actions;
    }
}
