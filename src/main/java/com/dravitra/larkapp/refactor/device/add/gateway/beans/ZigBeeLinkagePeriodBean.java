/*
 * Describes a linkage time window as start and end seconds since midnight, a seven-slot weekday
 * selection and an all-day flag, and derives year, month and monthDay strings from them. The two
 * shorter constructors and the setters for start, end and all-day each recompute these strings
 * against the current clock. The seven-argument constructor stores the strings as given. The
 * all-day constructor leaves start and end at 0.
 */
package com.dravitra.larkapp.refactor.device.add.gateway.beans;

import java.io.Serializable;
import java.util.Calendar;

public class ZigBeeLinkagePeriodBean implements Serializable {

    private String year;                    //年分，格式为：*或yyyy
    private String month;                   //月份，格式为：*或M
    private String monthDay;                //月中的天，格式为：*或?或d
    private int startTimeSecond;            //开始时间，当天0:00开始的秒数
    private int endTimeSecond;              //结束时间，当天0:00开始的秒数
    private boolean[] weeks;                //周内的天，7天各自是否选中
    private boolean isAllDay;               //是否是整天

    public ZigBeeLinkagePeriodBean(String year, String month, String monthDay, int startTimeSecond,
                                   int endTimeSecond, boolean[] weeks, boolean isAllDay) {
        this.year = year;
        this.month = month;
        this.monthDay = monthDay;
        this.startTimeSecond = startTimeSecond;
        this.endTimeSecond = endTimeSecond;
        this.weeks = weeks;
        this.isAllDay = isAllDay;
    }

    /**
     * weeks must hold at least seven entries here, because updateYearMonthMonthDay reads slots 0
     * to 6 immediately.
     */
    public ZigBeeLinkagePeriodBean(int startTimeSecond, int endTimeSecond, boolean[] weeks) {
        this.startTimeSecond = startTimeSecond;
        this.endTimeSecond = endTimeSecond;
        this.weeks = weeks;
        updateYearMonthMonthDay();
    }

    public ZigBeeLinkagePeriodBean(boolean[] weeks) {
        this.weeks = weeks;
        this.isAllDay = true;
        updateYearMonthMonthDay();
    }

    public int getStartTimeSecond() {
        return startTimeSecond;
    }

    public void setStartTimeSecond(int startTimeSecond) {
        this.startTimeSecond = startTimeSecond;
        updateYearMonthMonthDay();
    }

    public int getEndTimeSecond() {
        return endTimeSecond;
    }

    /**
     * endTimeSecond takes no part in deriving the date, so this call only refreshes year, month
     * and monthDay against the current clock.
     */
    public void setEndTimeSecond(int endTimeSecond) {
        this.endTimeSecond = endTimeSecond;
        updateYearMonthMonthDay();
    }

    /**
     * Returns the stored array itself; editing it leaves the derived strings stale until a setter
     * or updateYearMonthMonthDay runs.
     */
    public boolean[] getWeeks() {
        return weeks;
    }

    public boolean isAllDay() {
        return isAllDay;
    }

    public void setAllDay(boolean allDay) {
        isAllDay = allDay;
        updateYearMonthMonthDay();
    }

    /**
     * For example, at 22:15 currentSecond is 80100. With no weekday selected and a timed window
     * starting at 72000 (20:00), the date moves to tomorrow. An all-day window never rolls over
     * and always uses today's date.
     */
    public void updateYearMonthMonthDay() {
        Calendar calendar = Calendar.getInstance();
        int currentSecond = calendar.get(Calendar.HOUR_OF_DAY) * 60 * 60 +
                calendar.get(Calendar.MINUTE) * 60;
        if (!weeks[0] && !weeks[1] && !weeks[2] && !weeks[3] && !weeks[4] && !weeks[5] && !weeks[6]) {
            //周内无重复，则为具体执行日期（非整天且当前时间不早于开始时间则为第二天）
            if (!isAllDay && startTimeSecond <= currentSecond) {
                calendar.add(Calendar.DATE, 1);
            }
            year = String.valueOf(calendar.get(Calendar.YEAR));
            month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
            monthDay = String.valueOf(calendar.get(Calendar.DATE));
        } else {
            //周内重复，则为周累计（年月用*，如果7天都勾选了日表示为*，没有全勾选则为？）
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
}
