package com.app.okxueche.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Formats times for display. */
public class DateUtil {

    public static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** Formats a time given as text in epoch seconds (TestPaper.createTime, the server's times); other text comes back as it is. */
    public static String format(String time, String pattern) {
        if (AppUtil.isEmpty(time))
            return "";
        try {
            return format(Long.parseLong(time.trim()) * 1000, pattern);
        } catch (NumberFormatException e) {
            return time;
        }
    }
}
