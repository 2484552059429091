/*
 * Converts between whole-second Unix timestamps held in an int and Dates, and formats second
 * counts as clock strings. DAY and WEEK are measured in seconds.
 */
package com.renvizo.tools;

import java.text.DateFormat;
import java.util.Date;

public class Timestamp {
    public final static int DAY = 24 * 60 * 60;
    public final static int WEEK = 7 * DAY;

    /* Formats a number of seconds as [MM]:[SS] */
    public static String toMSTimeString(int t) {
        // t / 60 is already integer division, so the floor changes nothing; 125 gives "2:05".
        int min = (int) Math.floor(t / 60);
        int sec = t % 60;
        return "" + min + ":" + (sec < 10 ? "0" + sec : sec);
    }

    /**
     * 3725 gives "1:02:05"; hours do not wrap at 24.
     */
    public static String toHMSTimeString(int t) {
        int hr = (int) Math.floor(t / 3600);
        t -= hr * 3600;
        int min = (int) Math.floor(t / 60);
        t -= min * 60;
        int sec = t;

        return "" + hr + ":" + (min < 10 ? "0" + min : min) + ":" + (sec < 10 ? "0" + sec : sec);
    }

    public static int now() {
        return (int) (new Date().getTime() / 1000);
    }

    public static Date timestampToDate(int t) {
        // The cast to long comes before the multiplication, so the product cannot overflow an int.
        return new Date(((long) t) * 1000l);
    }

    public static String formatTimestamp(DateFormat format, int t) {
        return format.format(timestampToDate(t));
    }
}
