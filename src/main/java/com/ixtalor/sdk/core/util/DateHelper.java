/*
 * Formats dates and numeric timestamps as strings, parses timestamp strings into dates, turns
 * elapsed time into Chinese relative-time phrases, and computes the milliseconds left until the
 * next midnight. Numeric timestamps with exactly ten digits are read as seconds and longer ones as
 * milliseconds. getTimeRange relies on findDateByTimestamp for its parsing, and all formatting
 * uses the default locale.
 */
package com.ixtalor.sdk.core.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class DateHelper {

    private final static int DATE_SECONDS_OF_1MINUTE = 1 * 60;
    private final static int DATE_SECONDS_OF_30MINUTES = 30 * 60;
    private final static int DATE_SECONDS_OF_1HOUR = 60 * 60;
    private final static int DATE_SECONDS_OF_1DAY = 24 * 60 * 60;
    private final static int DATE_SECONDS_OF_15DAYS = DATE_SECONDS_OF_1DAY * 15;
    private final static int DATE_SECONDS_OF_30DAYS = DATE_SECONDS_OF_1DAY * 30;
    private final static int DATE_SECONDS_OF_6MONTHS = DATE_SECONDS_OF_30DAYS * 6;
    /**
     * A year here is twelve 30-day months, or 360 days, and six months is 180 days.
     */
    private final static int DATE_SECONDS_OF_1YEAR = DATE_SECONDS_OF_30DAYS * 12;

    /**
     * Format the date instance with the given pattern.
     */
    public static String formatDate(Date date, String format) {
        // Values under 10 ms are rejected here, and the long overload then also rejects any value
        // with fewer than ten digits.
        if (date != null && date.getTime() >= 10)
            return formatDate(date.getTime(), format);
        return "";
    }

    public static String formatDate(Number timestamp, String format) {
        if (timestamp.toString().length() < 10) return "";

        try {
            // Ten digits means seconds and is scaled to milliseconds, e.g. 1600000000 becomes
            // 1600000000000; eleven or more digits are already milliseconds.
            long stamp = timestamp.toString().length() > 10
                    ? timestamp.longValue()
                    : timestamp.longValue() * 1000;
            return new SimpleDateFormat(format, Locale.getDefault()).format(stamp);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getTimeRange(String timeFromServerSince1970) {
        Date serverTime = findDateByTimestamp(timeFromServerSince1970);
        Date localTime = new Date(System.currentTimeMillis());
        // An unparseable string yields null, and elapsed time is then measured from epoch zero; a
        // future time gives a negative count, which falls into the first bucket.
        int ts = (int) ((localTime.getTime() - (serverTime != null ? serverTime.getTime() : 0)) / 1000);
        // Buckets use truncating division, e.g. 4000 s gives 4000/3600 = 1 hour, while 1800 to
        // 3599 s gets a fixed half-hour phrase.
        if (ts < DATE_SECONDS_OF_1MINUTE)
            return "刚刚";
        else if (ts < DATE_SECONDS_OF_30MINUTES)
            return ts / DATE_SECONDS_OF_1MINUTE + "分钟前";
        else if (ts < DATE_SECONDS_OF_1HOUR)
            return "半小时前";
        else if (ts < DATE_SECONDS_OF_1DAY)
            return ts / DATE_SECONDS_OF_1HOUR + "小时前";
        else if (ts < DATE_SECONDS_OF_15DAYS)
            return ts / DATE_SECONDS_OF_1DAY + "天前";
        else if (ts < DATE_SECONDS_OF_30DAYS)
            return "半个月前";
        else if (ts < DATE_SECONDS_OF_6MONTHS)
            return ts / DATE_SECONDS_OF_30DAYS + "月前";
        else if (ts < DATE_SECONDS_OF_1YEAR)
            return "半年前";
        else
            return ts / DATE_SECONDS_OF_1YEAR + "年前";
    }

    public static Date findDateByTimestamp(String timestampString) {
        return findDateByTimestamp(timestampString, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Get the date instance found by a timestamp string.
     * The <code>String</code> type of <code>timestamp</code> conversion
     * to a <code>long</code> type if needed
     * (in general, return <code>null</code> if parse fails).
     *
     * @param timestamp      time string value.
     * @param resultTemplate predefined time format template, e.g: yyyy-MM-dd HH:mm:ss
     * @return time instance with the given format
     */
    public static Date findDateByTimestamp(String timestamp, String resultTemplate) {
        if (TextHelper.isNotEmpty(timestamp)) {
            SimpleDateFormat format = new SimpleDateFormat(resultTemplate, Locale.getDefault());
            try {
                // Strings made only of digits are timestamps under the same ten-digit seconds
                // rule; anything else must match the template.
                if (Pattern.compile("^[0-9]*$").matcher(timestamp).find()) {
                    long ts = timestamp.length() > 10
                            ? Long.parseLong(timestamp)
                            : Long.parseLong(timestamp) * 1000;
                    // Formatting and then parsing drops whatever the template does not hold, so
                    // the default template loses milliseconds.
                    return format.parse(format.format(ts));
                } else {
                    return format.parse(timestamp);
                }
            } catch (ParseException e) {
                // A parse failure is logged and falls through to the null return.
                e.printStackTrace();
            }
        }
        return null;
    }

    public static long getWeeHoursTimestamp() {
        return getWeeHoursTimestamp(System.currentTimeMillis());
    }

    public static long getWeeHoursTimestamp(long currentTimeStamp) {
        return getWeeHoursTimestamp(Calendar.HOUR_OF_DAY, currentTimeStamp);
    }

    public static long getWeeHoursTimestamp(int timeField, long currentTimeStamp) {
        // The calendar starts from the current clock, not from currentTimeStamp, which is only
        // subtracted at the end.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, 1); // 当前日期加一天
        calendar.set(timeField, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // With the default HOUR_OF_DAY field, the result is the milliseconds from currentTimeStamp
        // to the next midnight, e.g. about 5,400,000 at 22:30.
        return calendar.getTimeInMillis() - currentTimeStamp;
    }
}
