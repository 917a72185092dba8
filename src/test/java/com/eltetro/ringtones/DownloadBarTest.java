/*
 * Drives MainActivity's download listener methods directly with hand-built DownloadState objects
 * and reads the strip and banner views. One test checks the single-download text and the count
 * with its truncated average; the other checks that completion banners queue, time out, skip ahead
 * on a tap, and add to a stored download count. Each test starts from a launched main screen given
 * an empty download list.
 */
package com.eltetro.ringtones;

import static com.eltetro.ringtones.AppTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.eltetro.ringtones.download.DownloadState;
import com.eltetro.ringtones.media.MediaRequest;
import com.eltetro.ringtones.media.SourceType;
import com.eltetro.ringtones.player.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The downloads strip's average and the queue of "downloaded" banners.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadBarTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        prepare();
        main = launch().get();
        // Starts from an empty download list, the same call that later hides the strip.
        main.onListChanged(new ArrayList<>());
    }

    /**
     * Every request shares the id "id"; only type, title, status and progress vary.
     */
    private static DownloadState state(SourceType type, String title, int status, int progress) {
        DownloadState state = new DownloadState(new MediaRequest(type, "id", title));
        state.status = status;
        state.progress = progress;
        return state;
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void theStripShowsOneDownloadOrTheCountWithTheTruncatedAverage() {
        DownloadState first = state(SourceType.AUDIO_STREAM, "Ocean Waves", 5, 0);
        main.onAdded(first);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_download).getVisibility());
        // With one download the strip names it and leaves the percentage empty.
        assertEquals("Downloading MP3: Ocean Waves", text(R.id.txt_download_text));
        assertEquals("", text(R.id.txt_download_progress));

        // Set before onProgress(first) reports it, so the average below sees 30.
        first.progress = 30;
        main.onAdded(state(SourceType.VIDEO_STREAM, "Rain Drops", 3, 61));
        main.onAdded(state(SourceType.AUDIO_STREAM, "Old Phone Ring", -1, 90));
        main.onProgress(first);
        assertEquals("2 downloads in progress", text(R.id.txt_download_text));
        // Three states were added but two are counted: (30 + 61) / 2 = 45.5, shown truncated as
        // 45, while the state with status -1 and progress 90 is left out; counting it would give
        // 60.
        assertEquals("%45", text(R.id.txt_download_progress));

        main.onListChanged(new ArrayList<>());
        assertEquals(View.GONE, main.findViewById(R.id.layout_download).getVisibility());
    }

    @Test
    public void bannersShowOneAtATimeAndATapSkipsToTheNext() {
        DownloadState first = state(SourceType.AUDIO_STREAM, "Ocean Waves", 7, 100);
        DownloadState second = state(SourceType.VIDEO_STREAM, "Rain Drops", 7, 100);
        DownloadState third = state(SourceType.AUDIO_STREAM, "Digital Beep", 7, 100);
        // All three complete at once, so their banners queue in completion order.
        for (DownloadState state : new DownloadState[]{first, second, third}) {
            main.onAdded(state);
            main.onCompleted(state);
        }
        assertEquals("MP3 downloaded: Ocean Waves", text(R.id.txtNotification));

        // 3.7 seconds of looper time is enough for the first banner to give way to the second.
        ShadowLooper.idleMainLooper(3700, TimeUnit.MILLISECONDS);
        assertEquals("MP4 downloaded: Rain Drops", text(R.id.txtNotification));

        // A tap ends the showing banner early, and 700 ms later the third has taken its place.
        main.findViewById(R.id.layoutNotification).performClick();
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        assertEquals("MP3 downloaded: Digital Beep", text(R.id.txtNotification));

        ShadowLooper.idleMainLooper(3700, TimeUnit.MILLISECONDS);
        // Once the last banner times out the layout is gone, and the activity's preferences hold a
        // count of three downloads.
        assertEquals(View.GONE, main.findViewById(R.id.layoutNotification).getVisibility());
        assertEquals(3, app().getSharedPreferences("player.MainActivity", 0).getInt("downloads", 0));
    }
}
