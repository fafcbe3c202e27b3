/*
 * Describes a timer condition as a time of day in seconds plus a seven-slot weekday selection, and
 * derives year, month and monthDay strings from them. The two-argument constructor and
 * setTimeSecond both recompute these strings, so the result depends on the clock at the moment of
 * the call. The five-argument constructor stores the strings exactly as given. With no weekday
 * selected the strings name one concrete date; with any weekday selected they become wildcards.
 */
package com.dravitra.larkapp.refactor.device.add.gateway.beans;

import java.io.Serializable;
import java.util.Calendar;

public class ZigBeeLinkageConditionScheduleBean implements ZigBeeLinkageConditionBean, Serializable {

    private String year;                            //年分，格式为：*或yyyy
    private String month;                           //月份，格式为：*或M
    private String monthDay;                        //月中的天，格式为：*或?或d
    private int timeSecond;                         //时间，如8:00为3600*8，即当天0:00开始到触发点的秒数
    private boolean[] weeks;                        //周内的天，7天各自是否选中

    public ZigBeeLinkageConditionScheduleBean(String year, String month, String monthDay,
                                              int timeSecond, boolean[] weeks) {
        this.year = year;
        this.month = month;
        this.monthDay = monthDay;
        this.timeSecond = timeSecond;
        this.weeks = weeks;
    }

    /**
     * weeks must be non-null and have at least seven entries before updateYearMonthMonthDay runs,
     * because it indexes slots 0 to 6.
     */
    public ZigBeeLinkageConditionScheduleBean(int timeSecond, boolean[] weeks) {
        this.timeSecond = timeSecond;
        this.weeks = weeks;
        updateYearMonthMonthDay();
    }

    public int getTimeSecond() {
        return timeSecond;
    }

    public void setTimeSecond(int timeSecond) {
        this.timeSecond = timeSecond;
        updateYearMonthMonthDay();
    }

    /**
     * Returns the stored array itself. Changing its entries does not refresh year, month or
     * monthDay until setTimeSecond or updateYearMonthMonthDay runs.
     */
    public boolean[] getWeeks() {
        return weeks;
    }

    /**
     * currentSecond counts whole minutes only; at 09:30 it is 34200. With no weekday selected and
     * timeSecond 28800 (8:00), 28800 <= 34200, so the date moves to tomorrow. A timeSecond equal
     * to the current minute also rolls over. Calendar.MONTH is zero-based, which is why 1 is
     * added.
     */
    public void updateYearMonthMonthDay() {
        Calendar calendar = Calendar.getInstance();
        int currentSecond = calendar.get(Calendar.HOUR_OF_DAY) * 60 * 60 +
                calendar.get(Calendar.MINUTE) * 60;
        if (!weeks[0] && !weeks[1] && !weeks[2] && !weeks[3] && !weeks[4] && !weeks[5] && !weeks[6]) {
            // 周内无重复，则为具体执行日期（若当前时间不早于选中时间则为第二天）
            if (timeSecond <= currentSecond) {
                calendar.add(Calendar.DATE, 1);
            }
            year = String.valueOf(calendar.get(Calendar.YEAR));
            month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
            monthDay = String.valueOf(calendar.get(Calendar.DATE));
        } else {
            // 周内重复，则为周累计（年月用*，如果7天都勾选了日表示为*，没有全勾选则为？）
            year = "*";
            month = "*";
            if (weeks[0] && weeks[1] && weeks[2] && weeks[3] && weeks[4] & weeks[5] && weeks[6]) {
                monthDay = "*";
            } else {
                monthDay = "?";
            }
        }
    }

    public String getYear() {
        return year;
    }

    public String getMonth() {
        return month;
    }

    public String getMonthDay() {
        return monthDay;
    }

    @Override
    public int getItemType() {
        return TIMER;
    }
}
