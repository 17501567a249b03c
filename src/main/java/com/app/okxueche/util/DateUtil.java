package com.app.okxueche.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Formats times for display. */
public class DateUtil {

    public static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Formats a time the server or the database gives as text: epoch seconds (TestPaper.createTime),
     * epoch milliseconds (a number of 10^11 or more), or a date "yyyy-MM-dd[ HH:mm[:ss]]".
     * Anything else comes back as it is, never null.
     */
    public static String format(String time, String pattern) {
        if (AppUtil.isEmpty(time))
            return "";
        String t = time.trim();
        if (t.matches("\\d+")) {
            long n = Long.parseLong(t);
            return format(n < 100000000000L ? n * 1000 : n, pattern);
        }
        for (String in : new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" }) {
            ParsePosition pos = new ParsePosition(0);
            Date date = new SimpleDateFormat(in, Locale.getDefault()).parse(t, pos);
            if (date != null && pos.getIndex() == t.length())
                return format(date.getTime(), pattern);
        }
        return time;
    }
}
