/*
 * Converts between the app's ZigBeeLinkageBean model and LinkageSceneBean, where conditions,
 * actions and periods are stored as plain strings. encode copies the base info and then turns each
 * condition, each action and the single period into a colon- or space-separated string using the
 * private encode helpers. decode reverses this with the matching decode helpers and throws
 * Exception for unknown compare or data-type codes. Weekdays are held as a seven-entry boolean
 * array indexed 0–6. They are written as a comma list or "?" and read back from "*", a range, a
 * list, "?" or a single digit. The class keeps no state.
 */
package com.dravitra.larkapp.refactor.device.add.gateway;

import android.text.TextUtils;

import com.peltebex.larksdkcommon.device.LinkageSceneBean;
import com.dravitra.larkapp.common.Utils;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.BaseType;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.Compare;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.ZigBeeLinkageActionBean;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.ZigBeeLinkageActionDeviceBean;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.ZigBeeLinkageActionTriggerBean;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.ZigBeeLinkageBean;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.ZigBeeLinkageConditionBean;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.ZigBeeLinkageConditionDeviceBean;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.ZigBeeLinkageConditionScheduleBean;
import com.dravitra.larkapp.refactor.device.add.gateway.beans.ZigBeeLinkagePeriodBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * All members are static, so there are no instances and no shared fields.
 */
public class ZigBeeLinkageCoder {

    /**
     * Builds a new LinkageSceneBean. getCondition, getConditions, getPeriod and getActions are
     * dereferenced without checks, so each must return non-null.
     */
    public static LinkageSceneBean encode(ZigBeeLinkageBean linkageBean) {
        LinkageSceneBean linkageSceneBean = new LinkageSceneBean();

        // ---------- base info ----------

        linkageSceneBean.setScene_id(linkageBean.getSceneId());
        // The enabled flag becomes 1 or 0, and decode treats only 1 as enabled.
        linkageSceneBean.setEnable(linkageBean.isEnable() ? 1 : 0);
        // Name and image are joined by a fixed separator into one alias. decode splits on the same
        // separator, so a name must not contain it if it is to come back intact.
        linkageSceneBean.setAlias(linkageBean.getName() + "%8899;" + linkageBean.getImage());


        // ---------- conditions ----------

        LinkageSceneBean.ConditionsBean conditionsBean = new LinkageSceneBean.ConditionsBean();
        // Both lists are created empty up front so the loop can add to them through the getters,
        // and the output never carries null lists.
        conditionsBean.setProps(new ArrayList<>());
        conditionsBean.setSchedules(new ArrayList<>());

        conditionsBean.setCondition(linkageBean.getCondition().getValue());

        // Device entries go to props and schedule entries go to schedules. Entries of any other
        // subtype are dropped.
        for (ZigBeeLinkageConditionBean conditionBean : linkageBean.getConditions()) {
            if (conditionBean instanceof ZigBeeLinkageConditionDeviceBean) {
                ZigBeeLinkageConditionDeviceBean deviceBean = (ZigBeeLinkageConditionDeviceBean) conditionBean;
                conditionsBean.getProps().add(encodeDeviceCondition(deviceBean));
            } else if (conditionBean instanceof ZigBeeLinkageConditionScheduleBean) {
                ZigBeeLinkageConditionScheduleBean scheduleBean = (ZigBeeLinkageConditionScheduleBean) conditionBean;
                conditionsBean.getSchedules().add(encodeScheduleCondition(scheduleBean));
            }
        }

        linkageSceneBean.setConditions(conditionsBean);


        // ---------- periods ----------

        linkageSceneBean.setPeriods(Collections.singletonList(encodePeriod(linkageBean.getPeriod())));


        // ---------- actions ----------

        LinkageSceneBean.ActionsBean actionsBean = new LinkageSceneBean.ActionsBean();
        actionsBean.setProps(new ArrayList<>());
        actionsBean.setTriggers(new ArrayList<>());

        // Uses the same dispatch as conditions: device actions go to props, triggers go to
        // triggers, and other subtypes are skipped.
        for (ZigBeeLinkageActionBean actionBean : linkageBean.getActions()) {
            if (actionBean instanceof ZigBeeLinkageActionDeviceBean) {
                ZigBeeLinkageActionDeviceBean deviceBean = (ZigBeeLinkageActionDeviceBean) actionBean;
                actionsBean.getProps().add(encodeDeviceAction(deviceBean));
            } else if (actionBean instanceof ZigBeeLinkageActionTriggerBean) {
                ZigBeeLinkageActionTriggerBean triggerBean = (ZigBeeLinkageActionTriggerBean) actionBean;
                actionsBean.getTriggers().add(encodeTriggerAction(triggerBean));
            }
        }

        linkageSceneBean.setActions(actionsBean);

        return linkageSceneBean;
    }

    /**
     * Reverses encode. A missing conditions, actions or periods section leaves the new bean's own
     * defaults in place. Bad compare or type codes throw Exception, and non-numeric codes throw
     * NumberFormatException.
     */
    public static ZigBeeLinkageBean decode(LinkageSceneBean linkageSceneBean) throws Exception {
        ZigBeeLinkageBean linkageBean = new ZigBeeLinkageBean();

        // ---------- base info ----------

        linkageBean.setSceneId(linkageSceneBean.getScene_id());

        // An empty alias leaves name and image unset. For example, "Lamp" plus the separator plus
        // "img1" gives name "Lamp" and image "img1". An alias without the separator becomes the
        // whole name. An alias with two separators sets only the first piece as the name, and no
        // image.
        if (!TextUtils.isEmpty(linkageSceneBean.getAlias())) {
            String[] split = linkageSceneBean.getAlias().split("%8899;");
            linkageBean.setName(split[0]);
            if (split.length == 2) {
                linkageBean.setImage(split[1]);
            }
        }

        // Any value other than 1 decodes as disabled.
        linkageBean.setEnable(linkageSceneBean.getEnable() == 1);


        // ---------- conditions ----------

        LinkageSceneBean.ConditionsBean conditions = linkageSceneBean.getConditions();
        if (conditions != null) {
            // Any code other than ANY_ONE's value, including unknown ones, falls back to ALL.
            if (conditions.getCondition() == ZigBeeLinkageBean.Condition.ANY_ONE.getValue()) {
                linkageBean.setCondition(ZigBeeLinkageBean.Condition.ANY_ONE);
            } else {
                linkageBean.setCondition(ZigBeeLinkageBean.Condition.ALL);
            }

            // schedules in conditions
            List<String> schedules = conditions.getSchedules();
            // Schedules are appended before device conditions, so a list that mixed them comes
            // back grouped with schedules first.
            if (schedules != null) {
                for (String condition : schedules) {
                    linkageBean.getConditions().add(decodeScheduleCondition(condition));
                }
            }

            // device property
            List<String> props = conditions.getProps();
            if (props != null) {
                for (String property : props) {
                    linkageBean.getConditions().add(decodeDeviceCondition(property));
                }
            }
        }


        // ---------- actions ----------

        LinkageSceneBean.ActionsBean actions = linkageSceneBean.getActions();
        if (actions != null) {
            // device property
            List<String> props = actions.getProps();
            if (props != null) {
                // Device actions are likewise appended before triggers.
                for (String prop : props) {
                    linkageBean.getActions().add(decodeDeviceAction(prop));
                }
            }

            // triggers
            List<String> triggers = actions.getTriggers();
            if (triggers != null) {
                for (String trigger : triggers) {
                    linkageBean.getActions().add(decodeTriggerAction(trigger));
                }
            }
        }


        // ---------- periods ----------

        List<String> periods = linkageSceneBean.getPeriods();
        // Only the first period string is used. Without one, the bean keeps the period it was
        // constructed with.
        if (periods != null && periods.size() > 0) {
            linkageBean.setPeriod(decodePeriod(periods.get(0)));
        }

        return linkageBean;
    }


    // ---------- private methods ----------

    // ===== encode =====

    private static String encodeDeviceCondition(ZigBeeLinkageConditionDeviceBean deviceBean) {
        // dsn:property_name:compare(1:==,2:!=,3:>,4:>=,5:<,6:<=):data_type:value
        return deviceBean.getDsn()
                + ":"
                + deviceBean.getPropertyName()
                + ":"
                + deviceBean.getCompare().getValue()
                + ":"
                + deviceBean.getBaseType().getValue()
                + ":"
                + deviceBean.getPropertyValue();
    }

    /**
     * Produces five space-separated fields: month, month day, week, time and year. weeks must hold
     * at least seven entries. When none is set, the week field is "?". Otherwise set indices are
     * joined with commas; for example {false,true,false,true,false,false,false} builds ",1,3", and
     * deleteCharAt(0) strips the leading comma to give "1,3".
     */
    private static String encodeScheduleCondition(ZigBeeLinkageConditionScheduleBean scheduleBean) {
        // month    monthDay    week    time    year
        StringBuilder weekBuilder = new StringBuilder();
        boolean[] weeks = scheduleBean.getWeeks();
        if (!weeks[0] && !weeks[1] && !weeks[2] && !weeks[3] && !weeks[4] && !weeks[5] && !weeks[6]) {
            weekBuilder.append("?");
        } else {
            for (int i = 0; i < weeks.length; i++) {
                if (weeks[i]) {
                    weekBuilder.append(",");
                    weekBuilder.append(i);
                }
            }
            weekBuilder.deleteCharAt(0);
        }

        // Converts the stored seconds with Utils.parseTime. decodeScheduleCondition reads the
        // result back with Utils.transferHHMM2Seconds.
        String time = Utils.parseTime(scheduleBean.getTimeSecond());

        // The leading "" forces string concatenation whatever type getMonth returns.
        return "" + scheduleBean.getMonth()
                + " "
                + scheduleBean.getMonthDay()
                + " "
                + weekBuilder
                + " "
                + time
                + " "
                + scheduleBean.getYear();
    }

    /**
     * Uses the same five-field layout and week rules as encodeScheduleCondition, but the time
     * field is a start~end range.
     */
    private static String encodePeriod(ZigBeeLinkagePeriodBean periodBean) {
        // month    monthDay    week    time    year
        StringBuilder weekBuilder = new StringBuilder();
        boolean[] weeks = periodBean.getWeeks();
        if (!weeks[0] && !weeks[1] && !weeks[2] && !weeks[3] && !weeks[4] && !weeks[5] && !weeks[6]) {
            weekBuilder.append("?");
        } else {
            for (int i = 0; i < weeks.length; i++) {
                if (weeks[i]) {
                    weekBuilder.append(",");
                    weekBuilder.append(i);
                }
            }
            weekBuilder.deleteCharAt(0);
        }

        // All-day periods use this wildcard range. decodePeriod recognizes it only by exact match
        // and turns it back into isAllDay true with both times 0.
        String time = "*:*~*:*";
        // 整天的话
        if (!periodBean.isAllDay()) {
            time = Utils.parseTime(periodBean.getStartTimeSecond()) + "~" + Utils.parseTime(periodBean.getEndTimeSecond());
        }

        return "" + periodBean.getMonth()
                + " "
                + periodBean.getMonthDay()
                + " "
                + weekBuilder
                + " "
                + time
                + " "
                + periodBean.getYear();
    }

    /**
     * Same layout as a device condition, minus the compare field.
     */
    private static String encodeDeviceAction(ZigBeeLinkageActionDeviceBean deviceBean) {
        // dsn:property_name:data_type:value
        return deviceBean.getDsn()
                + ":"
                + deviceBean.getPropertyName()
                + ":"
                + deviceBean.getBaseType().getValue()
                + ":"
                + deviceBean.getPropertyValue();
    }

    /**
     * A single field: the trigger id as text.
     */
    private static String encodeTriggerAction(ZigBeeLinkageActionTriggerBean triggerBean) {
        // trigger_id
        return "" + triggerBean.getId();
    }


    // ===== decode =====

    private static ZigBeeLinkageConditionDeviceBean decodeDeviceCondition(String deviceCondition) throws Exception {
        // dsn:property_name:compare(1:==,2:!=,3:>,4:>=,5:<,6:<=):data_type:value
        String[] splits = deviceCondition.split(":", -1);
        // dsn is the first piece, and value, data type and compare are the last three pieces. The
        // property name is cut from the original string between them, so it may contain colons
        // while dsn and value may not. For example, "D1:a:b:3:2:10" (length 13) gives value "10",
        // type "2", compare "3", and substring(3, 13-2-1-1-3=6) gives "a:b".
        String dsn = splits[0];
        String value = splits[splits.length - 1];
        String dataType = splits[splits.length - 2];
        String compare = splits[splits.length - 3];
        String propertyName = deviceCondition.substring(dsn.length() + 1, deviceCondition.length() - value.length() - dataType.length() - compare.length() - 3);

        Compare compare1;
        // parseInt throws NumberFormatException on non-numeric text. Codes 1 to 6 map to the
        // compare values, and anything else gives null.
        switch (Integer.parseInt(compare)) {
            case 1:
                compare1 = Compare.EQUAL;
                break;
            case 2:
                compare1 = Compare.DIFFERENT;
                break;
            case 3:
                compare1 = Compare.GREATER;
                break;
            case 4:
                compare1 = Compare.GE;
                break;
            case 5:
                compare1 = Compare.LESS;
                break;
            case 6:
                compare1 = Compare.LE;
                break;
            default:
                compare1 = null;
                break;
        }

        BaseType baseType;
        // Data-type codes 2, 5, 11 and 15 map to INTEGER, STRING, DECIMAL and BOOLEAN. Any other
        // code gives null.
        switch (Integer.parseInt(dataType)) {
            case 2:
                baseType = BaseType.INTEGER;
                break;
            case 5:
                baseType = BaseType.STRING;
                break;
            case 11:
                baseType = BaseType.DECIMAL;
                break;
            case 15:
                baseType = BaseType.BOOLEAN;
                break;
            default:
                baseType = null;
                break;
        }

        // Both checks run after both switches, so an unknown compare is reported first even when
        // the type is also unknown.
        if (compare1 == null) {
            throw new Exception("不合法的compare类型");
        }

        if (baseType == null) {
            throw new Exception("不合法的baseType类型");
        }

        return new ZigBeeLinkageConditionDeviceBean(dsn, propertyName, value, compare1, baseType);
    }

    /**
     * Expects at least four space-separated fields; fewer raises ArrayIndexOutOfBoundsException.
     */
    private static ZigBeeLinkageConditionScheduleBean decodeScheduleCondition(String scheduleCondition) {
        // month    monthDay    week    time    year
        String[] splits = scheduleCondition.split(" ");

        String month = splits[0];
        String monthDay = splits[1];
        String week = splits[2];

        boolean[] weeks = new boolean[7];
        // "*" selects all seven days.
        if (week.equals("*")) {
            for (int i = 0; i < weeks.length; i++) {
                weeks[i] = true;
            }
        } else if (week.contains("-")) {
            String[] split = week.split("-");
            int left = Integer.parseInt(split[0]);
            int right = Integer.parseInt(split[1]);
            for (int i = 0; i < weeks.length; i++) {
                if (i >= left && i <= right) {
                    weeks[i] = true;
                }
            }
        } else if (week.contains(",")) {
            String[] split = week.split(",");
            for (String str1 : split) {
                weeks[Integer.parseInt(str1)] = true;
            }
        } else if (week.equals("?")) {
            // no weekday selected
        } else {
            // one day week
            weeks[Integer.parseInt(week)] = true;
        }

        String timeStr = splits[3];
        // The time field becomes seconds via Utils.transferHHMM2Seconds, the inverse of the
        // parseTime call in encode.
        int time = Utils.transferHHMM2Seconds(timeStr);

        // The year field is optional and defaults to "*" when only four fields are present.
        String year = "*";
        if (splits.length >= 5) {
            year = splits[4];
        }

        return new ZigBeeLinkageConditionScheduleBean(year, month, monthDay, time, weeks);
    }

    /**
     * Applies the same suffix-cutting as device conditions with two trailing fields. For example,
     * "D1:p:q:5:on" (length 11) gives value "on", type "5" (STRING), and substring(3, 11-2-1-2=6)
     * gives "p:q".
     */
    private static ZigBeeLinkageActionDeviceBean decodeDeviceAction(String deviceAction) throws Exception {
        // dsn:property_name:data_type:value
        String[] splits = deviceAction.split(":", -1);
        String dsn = splits[0];
        String value = splits[splits.length - 1];
        String dataType = splits[splits.length - 2];
        String propertyName = deviceAction.substring(dsn.length() + 1, deviceAction.length() - value.length() - dataType.length() - 2);

        BaseType baseType;
        // Uses the same code table as decodeDeviceCondition; any other code leads to the Exception
        // below.
        switch (Integer.parseInt(dataType)) {
            case 2:
                baseType = BaseType.INTEGER;
                break;
            case 5:
                baseType = BaseType.STRING;
                break;
            case 11:
                baseType = BaseType.DECIMAL;
                break;
            case 15:
                baseType = BaseType.BOOLEAN;
                break;
            default:
                baseType = null;
                break;
        }

        if (baseType == null) {
            throw new Exception("不合法的baseType类型");
        }

        return new ZigBeeLinkageActionDeviceBean(dsn, propertyName, value, baseType);
    }

    /**
     * Takes the text before the first colon. Long.valueOf throws NumberFormatException if it is
     * not a number.
     */
    private static ZigBeeLinkageActionTriggerBean decodeTriggerAction(String triggerAction) throws Exception {
        // trigger_id
        String[] splits = triggerAction.split(":");
        String triggerId = splits[0];

        return new ZigBeeLinkageActionTriggerBean(Long.valueOf(triggerId));
    }

    /**
     * Uses the same field layout and week rules as decodeScheduleCondition. The time field is
     * either the exact all-day wildcard or "start~end".
     */
    private static ZigBeeLinkagePeriodBean decodePeriod(String period) {
        // month    monthDay    week    time    year
        String[] splits = period.split(" ");

        String month = splits[0];
        String monthDay = splits[1];
        String week = splits[2];

        boolean[] weeks = new boolean[7];
        if (week.equals("*")) {
            for (int i = 0; i < weeks.length; i++) {
                weeks[i] = true;
            }
        } else if (week.contains("-")) {
            String[] split = week.split("-");
            int left = Integer.parseInt(split[0]);
            int right = Integer.parseInt(split[1]);
            for (int i = 0; i < weeks.length; i++) {
                if (i >= left && i <= right) {
                    weeks[i] = true;
                }
            }
        } else if (week.contains(",")) {
            String[] split = week.split(",");
            for (String str1 : split) {
                weeks[Integer.parseInt(str1)] = true;
            }
        } else if (week.equals("?")) {
            // no weekday selected
        } else {
            // one day week
            weeks[Integer.parseInt(week)] = true;
        }

        String timeStr = splits[3];
        // Both times stay 0 when the period is all day.
        int time1 = 0;
        int time2 = 0;
        boolean isAllDay = false;
        if (timeStr.equals("*:*~*:*")) {
            isAllDay = true;
        } else {
            // A non-wildcard field must contain "~", otherwise times[1] throws
            // ArrayIndexOutOfBoundsException.
            String[] times = timeStr.split("~");
            time1 = Utils.transferHHMM2Seconds(times[0]);
            time2 =  Utils.transferHHMM2Seconds(times[1]);
        }

        // The year is optional and defaults to "*", as for schedules.
        String year = "*";
        if (splits.length >= 5) {
            year = splits[4];
        }

        return new ZigBeeLinkagePeriodBean(year, month, monthDay, time1, time2, weeks, isAllDay);
    }

}
