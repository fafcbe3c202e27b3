/*
 * Static helpers used across the app: a click debouncer keyed to one static timestamp, conversions
 * between millisecond or second counts and zero-padded clock strings, lenient string-to-number
 * parsing, URL encoding with %20 for spaces, and a label builder for a repeat schedule given as
 * seven day flags. The methods do not call each other. isRepeatClick is the only one with state,
 * and every caller in the process shares that state.
 */
package com.dravitra.larkapp.common;

import android.text.TextUtils;

import com.blankj.utilcode.util.StringUtils;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Utils {
    /**
     * Minimum gap, in milliseconds, between two isRepeatClick calls for the second call not to
     * count as a repeat.
     */
    public static final long MIN_TIME_STEP = 1000;
    /**
     * Time of the latest isRepeatClick call. Because it starts at zero, the first call is never a
     * repeat.
     */
    public static long lastTime = 0;

    /**
     * Returns true when less than a second has passed since the previous call. The timestamp is
     * updated on every call, repeats included, so taps 600 ms apart keep returning true after the
     * first one. Because lastTime is static, a tap on one screen can make a tap on another screen
     * count as a repeat.
     */
    public static boolean isRepeatClick() {
        boolean b = false;
        long time = System.currentTimeMillis();
        if (time - lastTime < MIN_TIME_STEP) {
            b = true;
        }
        lastTime = time;
        return b;
    }

    /**
     * Splits a millisecond count into hours within the day, minutes and seconds, each padded to at
     * least two digits. Example: 90061000 is 1 day, 1 hour, 1 minute and 1 second, which gives
     * {"01", "01", "01"}. The whole-day part does not appear in the result.
     */
    public static String[] paseTime(long time) {
        long day = 1000 * 60 * 60 * 24;
        long hour = 1000 * 60 * 60;
        long min = 1000 * 60;
        long s = 1000;
        long day1 = time / day;
        long hour1 = (time - day * day1) / hour;
        long min1 = (time - day * day1 - hour1 * hour) / min;
        long s1 = (time - day * day1 - hour1 * hour - min1 * min) / s;
        long ms = (time - day * day1 - hour1 * hour - min1 * min - s1 * s);
        String strDay = day1 < 10 ? "0" + day1 : "" + day1;
        String strHour = hour1 < 10 ? "0" + hour1 : "" + hour1;
        String strMin = min1 < 10 ? "0" + min1 : "" + min1;
        String strS = s1 < 10 ? "0" + s1 : "" + s1;
        String strMS = ms < 10 ? "0" + ms : "" + ms;
        strMS = ms < 100 ? "0" + strMS : "" + strMS;
        return new String[]{strHour, strMin, strS};
    }

    /**
     * Builds an HH:mm:00 string, padding values under 10, so 9 and 5 give "09:05:00". Values of
     * 100 or more are written in full.
     */
    public static String transferTimeFormat(int hour, int minutes) {
        StringBuilder builder = new StringBuilder();
        if (hour < 10) {
            builder.append("0");
        }
        builder.append(hour);
        builder.append(":");
        if (minutes < 10) {
            builder.append("0");
        }
        builder.append(minutes);
        builder.append(":");
        builder.append("00");
        return builder.toString();
    }


    /**
     * Parses H:M:S into seconds, so "01:02:03" gives 3723. Empty input, fewer than three parts or
     * a non-numeric part all give 0, because every failure is caught, including the array index
     * one.
     */
    public static int transferTime2Seconds(String time) {
        int result = 0;
        if (TextUtils.isEmpty(time)) {
            return result;
        }
        int hour, min, second;
        try {
            String[] times = time.split(":");
            hour = Integer.parseInt(times[0]);
            min = Integer.parseInt(times[1]);
            second = Integer.parseInt(times[2]);
        } catch (Exception e) {
            return result;
        }
        result = hour * 60 * 60 + min * 60 + second;
        return result;
    }


    /**
     * Parses an integer and falls back to a float truncated toward zero, so "12" gives 12 and
     * "3.7" gives 3. Null, empty or unparsable text gives 0.
     */
    public static int toInteger(String s) {
        int weeks = 0;
        try {
            if (!TextUtils.isEmpty(s)) {
                weeks = Integer.parseInt(s);
            }
        } catch (NumberFormatException e) {
            try {
                weeks = (int) Float.parseFloat(s);
            } catch (NumberFormatException e1) {
            }
        }
        return weeks;
    }

    public static String urlEncode(String value) {
        try {
            String turl = URLEncoder.encode(value, "UTF-8");
            // URLEncoder uses form encoding, which turns spaces into '+'. A literal plus is
            // already "%2B", so only spaces become %20, and "a b" gives "a%20b".
            turl = turl.replaceAll("\\+", "%20");
            return turl;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when encoding throws, so callers get an empty string instead of an
        // exception.
        return "";
    }

    /**
     * Formats seconds as HH:mm and drops leftover seconds, so 3725 gives "01:02". Hours of 10 or
     * more are not padded: 36000 gives "10:00" and 360000 gives "100:00".
     */
    public static String parseTime(int seconds) {
        int h = seconds / 3600;
        int m = seconds % 3600 / 60;
        StringBuilder builder = new StringBuilder();
        if (h >= 10) {
            builder.append(h);
        } else {
            if (h > 0) {
                builder.append(0).append(h);
            } else {
                builder.append("" + "00");
            }
        }
        builder.append(":");
        if (m >= 10) {
            builder.append(m);
        } else {
            if (m > 0) {
                builder.append(0).append(m);
            } else {
                builder.append("" + "00");
            }
        }
        return builder.toString();
    }

    /**
     * Works like transferTime2Seconds but for H:M only. "07:30" gives 27000, and any part after
     * the minutes is ignored.
     */
    public static int transferHHMM2Seconds(String time) {
        int result = 0;
        if (TextUtils.isEmpty(time)) {
            return result;
        }
        int hour, min;
        try {
            String[] times = time.split(":");
            hour = Integer.parseInt(times[0]);
            min = Integer.parseInt(times[1]);
        } catch (Exception e) {
            return result;
        }
        result = hour * 60 * 60 + min * 60;
        return result;
    }

    /**
     * Turns seven day flags into a schedule label, with index 0 mapped to the week_sun string
     * through index 6 mapped to week_sat. The array must hold at least seven entries. If no day is
     * set, the schedule is treated as a single date: year, month and day must be numeric strings,
     * month is 1-based (so "3" becomes Calendar index 2), and the result is yyyy-MM-dd.
     */
    public static String decodeWeeks(boolean[] weeks, String year, String month, String day) {
        if (!weeks[0] && !weeks[1] && !weeks[2] && !weeks[3] && !weeks[4] && !weeks[5] && !weeks[6]) {
            int i_year = Integer.parseInt(year);
            int i_month = Integer.parseInt(month) - 1;
            int i_day = Integer.parseInt(day);
            Calendar targetDate = Calendar.getInstance();
            targetDate.set(Calendar.YEAR, i_year);
            targetDate.set(Calendar.MONTH, i_month);
            targetDate.set(Calendar.DAY_OF_MONTH, i_day);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            return simpleDateFormat.format(targetDate.getTime());
        }

        // Checks run from most to least specific: all seven days first, then only indexes 0 and 6,
        // then only indexes 1 to 5.
        if (weeks[0] && weeks[1] && weeks[2] && weeks[3] && weeks[4] && weeks[5] && weeks[6]) {
            return StringUtils.getString(com.dravitra.larkapp.R.string.everyday);
        }

        if (!weeks[1] && !weeks[2] && !weeks[3] && !weeks[4] && !weeks[5] && weeks[0] && weeks[6]) {
            return StringUtils.getString(com.dravitra.larkapp.R.string.weekend);
        }

        if (!weeks[0] && weeks[1] && weeks[2] && weeks[3] && weeks[4] && weeks[5] && !weeks[6]) {
            return StringUtils.getString(com.dravitra.larkapp.R.string.weekday);
        }

        // Any other mix lists the set days in index order, each preceded by a space. trim removes
        // the leading space, so flags 1 and 3 give the week_mon and week_wed strings separated by
        // one space.
        StringBuilder builder = new StringBuilder();
        if (weeks[0]) {
            builder.append(" " + StringUtils.getString(com.dravitra.larkapp.R.string.week_sun));
        }
        if (weeks[1]) {
            builder.append(" " + StringUtils.getString(com.dravitra.larkapp.R.string.week_mon));
        }
        if (weeks[2]) {
            builder.append(" " + StringUtils.getString(com.dravitra.larkapp.R.string.week_tue));
        }
        if (weeks[3]) {
            builder.append(" " + StringUtils.getString(com.dravitra.larkapp.R.string.week_wed));
        }
        if (weeks[4]) {
            builder.append(" " + StringUtils.getString(com.dravitra.larkapp.R.string.week_thu));
        }
        if (weeks[5]) {
            builder.append(" " + StringUtils.getString(com.dravitra.larkapp.R.string.week_fri));
        }
        if (weeks[6]) {
            builder.append(" " + StringUtils.getString(com.dravitra.larkapp.R.string.week_sat));
        }
        return builder.toString().trim();
    }

    /**
     * Always returns false.
     */
    public static boolean checkSSO(){
        return false;
    }
}
