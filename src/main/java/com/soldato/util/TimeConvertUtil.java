package com.soldato.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Converts between time strings and times. Server times (start_time) and the strings made by
 * getTimeInString share one format, "yyyy-MM-dd HH:mm:ss". An unparsable string counts as 0 ms.
 */
public class TimeConvertUtil {
    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static long toMillis(String time) {
        try {
            return new SimpleDateFormat(FORMAT).parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public long getTimeInMillisFromString(String time) {
        return toMillis(time);
    }

    public static Calendar getCalendarTime(String time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(toMillis(time));
        return calendar;
    }

    /**
     * @param times {year, month (0-based, as DatePicker gives it), day, hour, minute}
     */
    public static String getTimeInString(int[] times) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(times[0], times[1], times[2], times[3], times[4], 0);
        return new SimpleDateFormat(FORMAT).format(calendar.getTime());
    }

    /**
     * @return milliseconds from from to to; negative when from is later than to
     */
    public static long getTimeDistance(String from, String to) {
        return toMillis(to) - toMillis(from);
    }

    /**
     * @return milliseconds from now to time; negative when time has passed
     */
    public static long getTimeDistance(String time) {
        return toMillis(time) - new Date().getTime();
    }

    /**
     * @return the time from from to to as "D天H小时M分钟"
     */
    public static String countDateDistance(String from, String to) {
        long minutes = getTimeDistance(from, to) / (60 * 1000);
        return minutes / (24 * 60) + "天" + minutes / 60 % 24 + "小时" + minutes % 60 + "分钟";
    }
}
