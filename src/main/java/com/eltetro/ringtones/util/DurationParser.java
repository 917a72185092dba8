package com.eltetro.ringtones.util;

/**
 * Reads a time label such as "4:05" or "1:02:03" as seconds.
 */
public class DurationParser {
    public static long parseDuration(String text) {
        long seconds = 0;
        for (String part : text.trim().split(":")) {
            // Each part multiplies the total so far by 60: "1:02:03" gives (1*60+2)*60+3 = 3723. A
            // part that is not a number throws NumberFormatException.
            seconds = seconds * 60 + Long.parseLong(part.trim());
        }
        return seconds;
    }
}
