// Stand-in for the Ayla SDK's AylaSchedule (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk;

import com.android.volley.Request;
import com.google.gson.annotations.Expose;
import com.android.volley.Response;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.aylanetworks.aylasdk.error.PreconditionError;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/** A schedule of a device (its JSON from the device service) and the calls on its actions. */
public class AylaSchedule {

    @Expose
    @SerializedName("key")
    private Number key;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("display_name")
    private String displayName;
    @Expose
    @SerializedName("direction")
    private String direction;
    @Expose
    @SerializedName("active")
    private boolean active;
    @Expose
    @SerializedName("utc")
    private boolean utc;
    @Expose
    @SerializedName("start_date")
    private Date startDate;
    @Expose
    @SerializedName("end_date")
    private Date endDate;
    @Expose
    @SerializedName("start_time_each_day")
    private String startTimeEachDay;
    @Expose
    @SerializedName("end_time_each_day")
    private String endTimeEachDay;
    @Expose
    @SerializedName("days_of_week")
    private int[] daysOfWeek;
    @Expose
    @SerializedName("days_of_month")
    private int[] daysOfMonth;
    @Expose
    @SerializedName("months_of_year")
    private int[] monthsOfYear;
    @Expose
    @SerializedName("day_occur_of_month")
    private int[] dayOccurOfMonth;
    @Expose
    @SerializedName("duration")
    private int duration;
    @Expose
    @SerializedName("interval")
    private int interval;

    private transient AylaDevice device;

    public Number getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isUtc() {
        return utc;
    }

    public void setUtc(boolean utc) {
        this.utc = utc;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getStartTimeEachDay() {
        return startTimeEachDay;
    }

    public void setStartTimeEachDay(String startTimeEachDay) {
        this.startTimeEachDay = startTimeEachDay;
    }

    public String getEndTimeEachDay() {
        return endTimeEachDay;
    }

    public void setEndTimeEachDay(String endTimeEachDay) {
        this.endTimeEachDay = endTimeEachDay;
    }

    public int[] getDaysOfWeek() {
        return daysOfWeek;
    }

    public void setDaysOfWeek(int[] daysOfWeek) {
        this.daysOfWeek = daysOfWeek;
    }

    public int[] getDaysOfMonth() {
        return daysOfMonth;
    }

    public void setDaysOfMonth(int[] daysOfMonth) {
        this.daysOfMonth = daysOfMonth;
    }

    public int[] getMonthsOfYear() {
        return monthsOfYear;
    }

    public void setMonthsOfYear(int[] monthsOfYear) {
        this.monthsOfYear = monthsOfYear;
    }

    public int[] getDayOccurOfMonth() {
        return dayOccurOfMonth;
    }

    public void setDayOccurOfMonth(int[] dayOccurOfMonth) {
        this.dayOccurOfMonth = dayOccurOfMonth;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    void setDevice(AylaDevice device) {
        this.device = device;
    }

    void setKey(Number key) {
        this.key = key;
    }

    private String actionsUrl() {
        return device.getDeviceManager().deviceServiceUrl("apiv1/schedules/" + key + "/schedule_actions.json");
    }

    private boolean unbound(ErrorListener errorListener) {
        if (device == null || key == null) {
            errorListener.onErrorResponse(new PreconditionError("Schedule was not fetched from a device"));
            return true;
        }
        return false;
    }

    public AylaAPIRequest fetchActions(final Response.Listener<AylaScheduleAction[]> successListener,
                                       ErrorListener errorListener) {
        if (unbound(errorListener)) {
            return null;
        }
        return device.getDeviceManager().sendDeviceServiceRequest(new AylaAPIRequest<>(Request.Method.GET,
                actionsUrl(), null, AylaScheduleAction.Wrapper[].class, device.getDeviceManager().getSessionManager(),
                new Response.Listener<AylaScheduleAction.Wrapper[]>() {
                    @Override
                    public void onResponse(AylaScheduleAction.Wrapper[] response) {
                        AylaScheduleAction[] actions = new AylaScheduleAction[response == null ? 0 : response.length];
                        for (int i = 0; i < actions.length; i++) {
                            actions[i] = response[i].scheduleAction;
                        }
                        successListener.onResponse(actions);
                    }
                }, errorListener));
    }

    public AylaAPIRequest createAction(AylaScheduleAction action,
                                       final Response.Listener<AylaScheduleAction> successListener,
                                       ErrorListener errorListener) {
        if (unbound(errorListener)) {
            return null;
        }
        JsonObject body = new JsonObject();
        body.add("schedule_action", AylaNetworks.sharedInstance().getGson().toJsonTree(action));
        return device.getDeviceManager().sendDeviceServiceRequest(new AylaJsonRequest<>(Request.Method.POST,
                actionsUrl(), body.toString(), null, AylaScheduleAction.Wrapper.class,
                device.getDeviceManager().getSessionManager(), new Response.Listener<AylaScheduleAction.Wrapper>() {
                    @Override
                    public void onResponse(AylaScheduleAction.Wrapper response) {
                        successListener.onResponse(response.scheduleAction);
                    }
                }, errorListener));
    }

    public AylaAPIRequest deleteAllActions(Response.Listener<AylaAPIRequest.EmptyResponse> successListener,
                                           ErrorListener errorListener) {
        if (unbound(errorListener)) {
            return null;
        }
        return device.getDeviceManager().sendDeviceServiceRequest(new AylaAPIRequest<>(Request.Method.DELETE,
                actionsUrl(), null, AylaAPIRequest.EmptyResponse.class, device.getDeviceManager().getSessionManager(),
                successListener, errorListener));
    }

    @Override
    public String toString() {
        return "AylaSchedule " + name + " key=" + key + " active=" + active;
    }

    static class Wrapper {
        @Expose
        AylaSchedule schedule;
    }
}
