/*
 * Copies an AylaDevice into a flat snapshot meant to be sent as JSON to the web page. The main
 * constructor reads the device attributes and takes the online state from LarkDeviceManager. It
 * wraps each property in a LarkAylaPropertyWraper keyed by name and derives pid with decode4PID.
 * The two schedule constructors run it first, then fill scheduleTime with the schedule name and
 * the time left as "HH:mm:ss"; one of them also adds action fields from a map. ChangedProperty
 * holds one property change and is attached through setChangedProperty before a push.
 */
package com.peltebex.larksdkcommon.h5;

import android.text.TextUtils;
import android.util.Log;

import com.aylanetworks.aylasdk.AylaDatum;
import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaDeviceGateway;
import com.aylanetworks.aylasdk.AylaDeviceNode;
import com.aylanetworks.aylasdk.AylaProperty;
import com.aylanetworks.aylasdk.AylaSchedule;
import com.aylanetworks.aylasdk.change.PropertyChange;
import com.google.gson.annotations.Expose;
import com.peltebex.larksdkcommon.device.LarkDeviceManager;
import com.peltebex.larksdkcommon.utils.AylaSDKCompatUtil;

import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LarkDeviceWrapper {
    /**
     * Prefix put in front of the device DSN to build the datum key that getVDPid fetches.
     */
    public static final String VDDSN = "Lark_Zip_VD_";
    @Expose
    protected String connectedAt;
    @Expose
    protected String connectionStatus;
    @Expose
    protected String dsn;
    @Expose
    protected Boolean hasProperties;
    @Expose
    protected String ip;
    @Expose
    protected Number key;
    @Expose
    protected boolean lanEnabled;
    @Expose
    protected String lanIp;
    @Expose
    protected String lat;
    @Expose
    protected String lng;
    @Expose
    protected String mac;
    @Expose
    protected String model;
    @Expose
    protected String moduleUpdatedAt;
    @Expose
    protected String oem;
    @Expose
    protected String oemModel;
    @Expose
    protected String productClass;
    @Expose
    protected String productName;
    @Expose
    protected String swVersion;
    @Expose
    protected String ssid;
    @Expose
    protected Number userID;
    @Expose
    protected Number templateId;
    @Expose
    protected String registrationType;
    @Expose
    protected String deviceName;
    @Expose
    protected String pid;
    /**
     * Null unless a schedule constructor ran; then holds "name" and "value", and with the
     * three-argument constructor also "actionCode", "propertyName" and "propertyValue".
     */
    protected Map<String, Object> scheduleTime;
    /**
     * Keyed by property name, so of two properties with the same name only the later one is kept.
     */
    protected Map<String, LarkAylaPropertyWraper> properties = new HashMap<>();
    protected ChangedProperty changedProperty;

    public LarkDeviceWrapper(AylaDevice device) {
        // With a null device every field keeps its default and properties stays an empty map.
        if (device == null) {
            return;
        }
        connectedAt = AylaSDKCompatUtil.toJsonString(device.getConnectedAt());
        // Online state comes from LarkDeviceManager's query by DSN, not from the device object's
        // own status, and is stored as the Online or Offline string value.
        connectionStatus = (LarkDeviceManager.queryDeviceOnlineState(device.getDsn()) ? AylaDevice.ConnectionStatus.Online : AylaDevice.ConnectionStatus.Offline).getStringValue();
        dsn = device.getDsn();
        hasProperties = device.getHasProperties();
        ip = device.getIp();
        key = AylaSDKCompatUtil.getDeviceKey(device);
        lanEnabled = device.isLanEnabled();
        lanIp = device.getLanIp();
        lat = device.getLat();
        lng = device.getLng();
        mac = device.getMac();
        model = device.getModel();
        moduleUpdatedAt = AylaSDKCompatUtil.toJsonString(device.getModuleUpdatedAt());
        oem = device.getOem();
        oemModel = device.getOemModel();
        productClass = device.getProductClass();
        productName = device.getProductName();
        swVersion = device.getSwVersion();
        ssid = device.getSsid();
        userID = device.getUserID();
        templateId = device.getTemplateId();
        // Any exception, such as getRegistrationType returning null, is swallowed and leaves
        // registrationType null while the rest of the copy goes on.
        try {
            registrationType = device.getRegistrationType().stringValue();
        } catch (Exception e) { }

        deviceName = device.getDeviceName();
        List<AylaProperty> propertyList = device.getProperties();
        for (AylaProperty aylaProperty : propertyList) {
            LarkAylaPropertyWraper propertyWraper = new LarkAylaPropertyWraper(aylaProperty);
            properties.put(aylaProperty.getName(), propertyWraper);
        }
        pid = decode4PID(device);
    }


    /**
     * "value" ends up "0" when there is no schedule and "00:00:00" when the schedule is inactive,
     * already past or any step throws. Otherwise it holds the remaining time.
     */
    public LarkDeviceWrapper(AylaDevice device, AylaSchedule aylaSchedule){
        this(device);
        scheduleTime = new HashMap<>();

        try {
            if (aylaSchedule == null) {
                scheduleTime.put("name","");
                scheduleTime.put("value","0");
            }else {
                scheduleTime.put("name",aylaSchedule.getName());

                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String endDate =df.format(aylaSchedule.getEndDate());
                // The first 11 characters are the date plus its trailing space, "yyyy-MM-dd ", so
                // appending the daily end time in "HH:mm:ss" form yields a full timestamp that the
                // same format can parse.
                String endTimeOfDate = endDate.substring(0, 11);
                endTimeOfDate = endTimeOfDate.concat(aylaSchedule.getEndTimeEachDay());
                Log.d("LarkSchedule", "LarkDeviceWrapper: "+endTimeOfDate);
                Date date2 = df.parse(endTimeOfDate);
                Date nowTime = new Date();
                // Milliseconds from now until the end time on the schedule's end date; zero or
                // negative once that moment has passed.
                long endTimeMills = date2.getTime() - nowTime.getTime();

                if (!aylaSchedule.isActive()){
                    scheduleTime.put("value","00:00:00");
                }else if(endTimeMills > 0){
                    // Splits the span into hours, minutes and seconds: 5,025,000 ms gives 1 hour,
                    // then (5,025,000 - 3,600,000) / 60,000 = 23 minutes with 45,000 ms left, so
                    // 45 seconds, shown as "01:23:45".
                    int Hours = (int) (endTimeMills/(60*60*1000));
                    int Minutes = (int) ((endTimeMills-Hours*60*60*1000L)/(60*1000));
                    int Seconds = (int) ((endTimeMills-Hours*60*60*1000L-Minutes*60*1000)/1000);

                    StringBuffer sb = new StringBuffer();
                    // Each part is padded to two digits; hours of 100 or more are printed in full.
                    if (Hours<10){
                        sb.append(0);
                    }
                    sb.append(Hours);
                    sb.append(":");
                    if (Minutes<10){
                        sb.append(0);
                    }
                    sb.append(Minutes);
                    sb.append(":");
                    if (Seconds<10){
                        sb.append(0);
                    }
                    sb.append(Seconds);
                    scheduleTime.put("value",sb.toString());
                }else {
                    scheduleTime.put("value","00:00:00");
                }
            }
        } catch (Exception e) {
            // A parse failure or any missing schedule value lands here and reports no time left;
            // "name" keeps whatever was stored before the failure.
            scheduleTime.put("value","00:00:00");
        }
    }

    /**
     * Builds scheduleTime exactly as the two-argument constructor does, then copies the action
     * fields from param.
     */
    public LarkDeviceWrapper(AylaDevice device, AylaSchedule aylaSchedule,Map param){
        this(device);
        scheduleTime = new HashMap<>();

        try {
            if (aylaSchedule == null) {
                scheduleTime.put("name","");
                scheduleTime.put("value","0");
            }else {
                scheduleTime.put("name",aylaSchedule.getName());

                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String endDate =df.format(aylaSchedule.getEndDate());
                String endTimeOfDate = endDate.substring(0, 11);
                endTimeOfDate = endTimeOfDate.concat(aylaSchedule.getEndTimeEachDay());
                Log.d("LarkSchedule", "LarkDeviceWrapper: "+endTimeOfDate);
                Date date2 = df.parse(endTimeOfDate);
                Date nowTime = new Date();
                long endTimeMills = date2.getTime() - nowTime.getTime();

                if (!aylaSchedule.isActive()){
                    scheduleTime.put("value","00:00:00");
                }else if(endTimeMills > 0){
                    int Hours = (int) (endTimeMills/(60*60*1000));
                    int Minutes = (int) ((endTimeMills-Hours*60*60*1000L)/(60*1000));
                    int Seconds = (int) ((endTimeMills-Hours*60*60*1000L-Minutes*60*1000)/1000);

                    StringBuffer sb = new StringBuffer();
                    if (Hours<10){
                        sb.append(0);
                    }
                    sb.append(Hours);
                    sb.append(":");
                    if (Minutes<10){
                        sb.append(0);
                    }
                    sb.append(Minutes);
                    sb.append(":");
                    if (Seconds<10){
                        sb.append(0);
                    }
                    sb.append(Seconds);
                    scheduleTime.put("value",sb.toString());
                }else {
                    scheduleTime.put("value","00:00:00");
                }
            }
        } catch (Exception e) {
            scheduleTime.put("value","00:00:00");
        }
        if (param != null) {
            // Values are copied as they are; a key missing from param stores null.
            scheduleTime.put("actionCode", param.get("actionCode"));
            scheduleTime.put("propertyName", param.get("propertyName"));
            scheduleTime.put("propertyValue", param.get("propertyValue"));
        }
    }

    /**
     * Gateways and nodes use their OEM model. Any other device takes the text before the first
     * space of its "version" property, so "AB-12 3.0" gives "AB-12". A missing property, a
     * non-string value or a version with no space throws, is caught and leaves pid empty. An empty
     * pid is replaced by the fixed fallback "SN0-0000000".
     */
    public static String decode4PID(AylaDevice device) {
        String pid = "";
        if (device instanceof AylaDeviceGateway || device instanceof AylaDeviceNode) {
            pid = device.getOemModel();
        } else {
            try {
                String version = (String)(device.getProperty("version").getValue());
                int blankIndex = version.indexOf(" ");
                pid = version.substring(0, blankIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return TextUtils.isEmpty(pid) ? ("SN0-0000000") : pid;
    }
    /**
     * Fetches the datum named VDDSN plus the DSN and, when its value is longer than 12 characters,
     * keeps it minus the first 12. On an error it falls back to the text before the first space of
     * "version". The one-element array lets the callbacks write the result, and the method returns
     * whatever they have set by the time subscribe returns.
     */
    private static String getVDPid(AylaDevice device) {
        final String[] newPid = {""};
        LarkDeviceManager.fetchDevicePidDatum(VDDSN + device.getDsn()).
                subscribe(new Consumer<AylaDatum>() {
                    @Override
                    public void accept(AylaDatum aylaDatum) throws Exception {
                        if (aylaDatum.getValue().length() > 12) {
                            newPid[0] = aylaDatum.getValue().substring(12);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        String version = (String)(device.getProperty("version").getValue());
                        int blankIndex = version.indexOf(" ");
                        newPid[0] = version.substring(0, blankIndex);
                    }
                });
        return newPid[0];
    }
    /**
     * Snapshot of one AylaProperty; as a non-static inner class, each instance holds a reference
     * to its enclosing LarkDeviceWrapper.
     */
    public class LarkAylaPropertyWraper<T> {
        @Expose
        protected boolean readOnly;
        @Expose
        protected Map<String,String> metadata;
        @Expose
        protected Number key;
        @Expose
        protected String baseType;
        @Expose
        protected T value;
        @Expose
        protected String dataUpdatedAt;
        @Expose
        protected long dataUpdatedAtTimeStamp;
        @Expose
        protected String name;
        @Expose
        protected String displayName;
        @Expose
        protected String direction;
        @Expose
        protected String type;
        @Expose
        protected boolean ackEnabled;
        @Expose
        protected int ackStatus;
        @Expose
        protected int ackMessage;
        @Expose
        protected String ackedAt;

        public LarkAylaPropertyWraper(AylaProperty property) {
            readOnly = property.isReadOnly();
            metadata = property.getMetadata();
            key = property.getKey();
            baseType = property.getBaseType();
            // Unchecked cast: T is not checked against the property's actual value type.
            value = (T) property.getValue();
            Date aymd = property.getDataUpdatedAt();
            dataUpdatedAt = AylaSDKCompatUtil.toJsonString(aymd);
            // The update time is kept both as a JSON string and as epoch milliseconds, with 0 when
            // the property has no update time.
            dataUpdatedAtTimeStamp = aymd == null ? 0 : aymd.getTime();
            name = property.getName();
            displayName = property.getDisplayName();
            direction = property.getDirection();
            type = property.getType();
            ackEnabled = property.isAckEnabled();
            ackStatus = property.getAckStatus();
            ackMessage = property.getAckMessage();
            ackedAt = AylaSDKCompatUtil.toJsonString(property.getAckedAt());
        }


    }
    /**
     * Takes the name and new value from the change; baseType is read from the device's current
     * property of that name and stays null if the device has none.
     */
    public static class ChangedProperty<T> {
        protected String propertyName;
        protected T value;
        protected String baseType;
        public ChangedProperty(AylaDevice device, PropertyChange<T> change) {
            this.propertyName = change.getPropertyName();
            this.value = change.getValue();
            if (device.getProperty(this.propertyName) != null) {
                this.baseType = device.getProperty(this.propertyName).getBaseType();
            }
        }
    }

    /**
     * Set after construction to mark which property change triggered a push.
     */
    public void setChangedProperty(ChangedProperty changedProperty) {
        this.changedProperty = changedProperty;
    }
}
