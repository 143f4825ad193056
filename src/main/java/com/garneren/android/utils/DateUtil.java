/*
 * Date helpers for the bus ticket screens: Chinese weekday and date texts, yyyy-MM-dd conversion
 * both ways, and day and month shifts through a default-zone Calendar. getIntervalDays goes
 * through date2Normal and normal2Date to drop the time of day before counting.
 */
package com.garneren.android.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date arithmetic and the date texts of the bus ticket screens.
 */
public class DateUtil {
    /**
     * Indexed by getWeekOfDate4int, so index 0 must stay Sunday.
     */
    private static final String[] WEEKS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    private static Calendar calendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    private static Date add(Date date, int field, int amount) {
        Calendar calendar = calendar(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }

    public static String getWeekOfDate(Date date) {
        return WEEKS[getWeekOfDate4int(date)];
    }

    /**
     * 0 for Sunday through 6 for Saturday.
     */
    public static int getWeekOfDate4int(Date date) {
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; subtracting 1 gives 0 to 6, so a
        // Wednesday, 4, becomes 3.
        return calendar(date).get(Calendar.DAY_OF_WEEK) - 1;
    }

    public static String date2Chinese(Date date) {
        // M and d are unpadded, so single-digit months and days print with one digit.
        return new SimpleDateFormat("yyyy年M月d日").format(date);
    }

    public static String date2Month(Date date) {
        return new SimpleDateFormat("M月d日").format(date);
    }

    public static String date2Normal(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    public static Date normal2Date(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(date);
        } catch (ParseException e) {
            // Unparsable text yields null, which callers must check; getIntervalDays avoids this
            // only because it parses text it has just formatted.
            return null;
        }
    }

    public static Date getPreDate(Date date) {
        return getPreDate(date, 1);
    }

    public static Date getNextDate(Date date) {
        return getNextDate(date, 1);
    }

    public static Date getPreDate(Date date, int days) {
        // Adding to DAY_OF_MONTH rolls over into other months and years; a negative days value
        // moves forward instead.
        return add(date, Calendar.DAY_OF_MONTH, -days);
    }

    public static Date getNextDate(Date date, int days) {
        return add(date, Calendar.DAY_OF_MONTH, days);
    }

    public static Date getPreMonth(Date date, int months) {
        // Calendar clamps the day on month shifts, so the 31st moved by one month into a 30-day
        // month lands on the 30th.
        return add(date, Calendar.MONTH, -months);
    }

    public static Date getNextMonth(Date date, int months) {
        return add(date, Calendar.MONTH, months);
    }

    public static Date getFirstDateOfMonth(Date date) {
        Calendar calendar = calendar(date);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    public static int getDaysOfMonth(Date date) {
        // getActualMaximum gives the real length of the month, 28 or 29 for February depending on
        // the year.
        return calendar(date).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static int getDay(Date date) {
        return calendar(date).get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Calendar days from the first date to the second, whatever their times of day.
     */
    public static int getIntervalDays(Date from, Date to) {
        // Formatting to yyyy-MM-dd and parsing back moves each date to local midnight, so times of
        // day do not count; the result is negative when to comes before from.
        long start = normal2Date(date2Normal(from)).getTime();
        long end = normal2Date(date2Normal(to)).getTime();
        // Dividing by one day's milliseconds and rounding absorbs 23- and 25-hour days at
        // daylight-saving changes; a 47-hour span rounds to 2.
        return (int) Math.round((end - start) / (24 * 60 * 60 * 1000.0));
    }
}
