/*
 * Converts times between text, Date, Calendar and GregorianCalendar forms, mostly with
 * SimpleDateFormat in the English locale so month and am/pm names do not change with the device.
 * Most methods return null for null input, and several return null for text they cannot read. The
 * FORMATTER constants are pattern strings for the format arguments.
 */
package com.valrarix.utilities;

import android.util.Pair;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateUtils {
    public static final String FORMATTER_ISO = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String FORMATTER_MF_12 = "MM/dd/yyyy hh:mm:ss a";
    public static final String FORMATTER_MF_12_AU = "dd-MMM-yyyy hh:mm:ss a";
    public static final String FORMATTER_MF_24 = "MM/dd/yyyy HH:mm:ss";
    public static final String FORMATTER_TIME_HM12 = "hh:mm a";
    public static final String FORMATTER_TIME_HM12_2 = "h:mm a";
    public static final String FORMATTER_TIME_HM24 = "HH:mm";

    /**
     * Unparseable text gives null, but a NumberFormatException from the formatter is rethrown as a
     * RuntimeException that quotes the text.
     */
    public static Date ParseDate(String strDate, String format) {
        if (strDate == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(format, Locale.ENGLISH).parse(strDate);
        } catch (ParseException | ArrayIndexOutOfBoundsException e) {
            return null;
        } catch (NumberFormatException e) {
            throw new RuntimeException("Number format exception for date: '" + strDate + "'");
        }
    }

    public static Date ParseJson(String strDate) {
        if (strDate == null) {
            return null;
        }
        // Strips the "/Date(" prefix and "+0000)/" suffix to leave milliseconds since the epoch,
        // so "/Date(0+0000)/" gives 0; any other offset stays in the text and makes parseLong
        // throw.
        return new Date(Long.parseLong(strDate.replace("/Date(", "").replace("+0000)/", "")));
    }

    public static Date Today() {
        Date today = new Date();
        // Rebuilding the Date from year, month and day alone drops the time of day, which gives
        // midnight in the default time zone.
        return new Date(today.getYear(), today.getMonth(), today.getDate());
    }

    public static String ToString(Date date, String format) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(format, Locale.ENGLISH).format(date);
    }

    public static GregorianCalendar DateToGregorian(Date date) {
        if (date == null) {
            return null;
        }
        // Date.getYear counts from 1900 while GregorianCalendar takes the full year, hence the
        // +1900 here and the -1900 in GregorianToDate; milliseconds are lost both ways.
        return new GregorianCalendar(date.getYear() + 1900, date.getMonth(), date.getDate(), date.getHours(), date.getMinutes(), date.getSeconds());
    }

    public static Date GregorianToDate(GregorianCalendar gCal) {
        if (gCal == null) {
            return null;
        }
        return new Date(gCal.get(Calendar.YEAR) - 1900, gCal.get(Calendar.MONTH), gCal.get(Calendar.DAY_OF_MONTH), gCal.get(Calendar.HOUR_OF_DAY), gCal.get(Calendar.MINUTE), gCal.get(Calendar.SECOND));
    }

    public static Calendar DateToCalendar(String strDate) {
        Calendar cal;
        // Expects ISO-like text such as FORMATTER_ISO produces; the month field is reduced by one
        // because Calendar months start at 0, so "03" becomes index 2.
        String[] t = strDate.split("T");
        if (t.length != 2) {
            return null;
        }
        String[] d = t[0].split("-");
        String[] ti = t[1].split(":");
        if (d.length < 3 && ti.length < 3) {
            return null;
        }
        try {
            int year = Integer.parseInt(d[0]);
            int mon = Integer.parseInt(d[1]) - 1;
            int day = Integer.parseInt(d[2]);
            int hour = Integer.parseInt(ti[0]);
            int min = Integer.parseInt(ti[1]);
            int sec = Integer.parseInt(ti[2]);
            cal = Calendar.getInstance();
            cal.set(year, mon, day, hour, min, sec);
            // The text has no milliseconds, so none are kept from the current time.
            cal.set(Calendar.MILLISECOND, 0);
            return cal;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Splits a time into 12-hour clock text without a leading zero and the separate marker, so
     * 14:05 gives "2:05" and "PM".
     */
    public static Pair<String, String> getFormatted12HourTime(Date timeDate) {
        String time = new SimpleDateFormat("h:mm", Locale.ENGLISH).format(timeDate);
        String amPm = new SimpleDateFormat("a", Locale.ENGLISH).format(timeDate);
        return new Pair<>(time, amPm);
    }
}
