/*
 * Turns a count of seconds into a colon-separated clock string and drops leading units that are
 * zero. 3725 gives "1:02:05" and 90061 gives "1:01:01:01".
 */
package com.eltetro.ringtones.util;

import java.util.Locale;

public class DurationFormatter {
    public static String formatDuration(long totalSeconds) {
        // Negative input is treated as zero, so it formats as "0:00".
        if(totalSeconds < 0)
            totalSeconds = 0;

        long days = totalSeconds / (24 * 3600);
        totalSeconds = totalSeconds % (24 * 3600);

        long hours = totalSeconds / 3600;
        totalSeconds = totalSeconds % 3600;

        long minutes = totalSeconds / 60;
        totalSeconds = totalSeconds % 60;

        long seconds = totalSeconds;

        // Only the first field is left unpadded, so 59 seconds gives "0:59".
        if (days > 0)
            return String.format(Locale.US, "%d:%02d:%02d:%02d", days, hours, minutes, seconds);
        else if (hours > 0)
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        else
            return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
