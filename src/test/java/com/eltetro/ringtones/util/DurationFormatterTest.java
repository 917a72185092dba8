/*
 * Checks that DurationFormatter.formatDuration gives the exact expected strings, from a negative
 * count (expected "0:00") up to one that spans days.
 */
package com.eltetro.ringtones.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DurationFormatterTest {

    @Test
    public void formatsMinutesHoursAndDays() {
        assertEquals("0:00", DurationFormatter.formatDuration(-5));
        assertEquals("1:01", DurationFormatter.formatDuration(61));
        assertEquals("1:00:05", DurationFormatter.formatDuration(3605));
        // The sum is 186245 seconds, expected as days:hours:minutes:seconds.
        assertEquals("2:03:04:05", DurationFormatter.formatDuration(2 * 86400 + 3 * 3600 + 4 * 60 + 5));
    }
}
