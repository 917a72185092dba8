/*
 * Robolectric tests of DownloadManager, with the scanner shadow installed. Setup prepares storage,
 * the media store and the backend, points the music folder at the activity's external Music
 * directory and registers a recording listener. The download helper enqueues a request and waits
 * until the listener reports it complete. The tests then check the saved file names and what the
 * listener hears on remove and cancel.
 */
package com.eltetro.ringtones.download;

import static com.eltetro.ringtones.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.eltetro.ringtones.AppConfig;
import com.eltetro.ringtones.AppTestSupport;
import com.eltetro.ringtones.media.MediaRequest;
import com.eltetro.ringtones.media.SourceType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.ScannerShadow.class)
public class DownloadManagerTest {
    private final List<String> events = new ArrayList<>();
    private final List<DownloadState> completed = new ArrayList<>();
    private Activity activity;

    /**
     * Additions and cancellations are recorded as events, and each list change adds one "listed"
     * event per title in it. Completed states are kept in a separate list that the download helper
     * waits on.
     */
    private final DownloadManager.Listener listener = new DownloadManager.Listener() {
        public void onAdded(DownloadState state) {
            events.add("added " + state.request.getTitle());
        }

        public void onProgress(DownloadState state) {
        }

        public void onCompleted(DownloadState state) {
            completed.add(state);
        }

        public void onCancelled(DownloadState state) {
            events.add("cancelled " + state.request.getTitle());
        }

        public void onListChanged(ArrayList<DownloadState> downloads) {
            for (DownloadState state : downloads) events.add("listed " + state.request.getTitle());
        }
    };

    @Before
    public void setUp() throws Exception {
        grantStorage();
        installMediaStore();
        backendUp();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Files are written here, which is where the name checks look for them.
        AppConfig.getInstance().musicDir = activity.getExternalFilesDir("Music").getAbsolutePath();
        // The listener is registered on the manager before each test and cleared afterwards, so
        // one test's listener does not receive events from the next.
        DownloadManager.setListener(listener);
    }

    @After
    public void tearDown() {
        DownloadManager.clearListener(listener);
    }

    private DownloadState download(String id, String title) throws InterruptedException {
        DownloadState state = new DownloadState(new MediaRequest(SourceType.AUDIO_STREAM, id, title).setMp3Fallback(true));
        DownloadManager.enqueue(state, activity);
        waitFor(title, () -> completed.contains(state));
        return state;
    }

    @Test
    public void fileNamesDropTrailingNonLettersAndSlashes() throws Exception {
        // "Night/Crickets (2)" becomes "NightCrickets": the slash is removed and the trailing "
        // (2)" is dropped. In the same way, "Laser \Alert 2!" becomes "Laser Alert".
        download("night-crickets", "Night/Crickets (2)");
        assertTrue(new File(AppConfig.getInstance().musicDir, "NightCrickets.mp3").length() > 0);
        download("laser-alert", "Laser \\Alert 2!");
        assertTrue(new File(AppConfig.getInstance().musicDir, "Laser Alert.mp3").length() > 0);
    }

    @Test
    public void removeAndCancelDropTheTaskAndTellTheListener() throws Exception {
        DownloadState first = download("rotary-dial", "Rotary Dial");
        DownloadState second = download("piano-morning", "Piano Morning");

        events.clear();
        // Both remove and cancelById report a cancellation. The unknown id -1 adds no event, and a
        // later publishAll lists neither removed task.
        DownloadManager.remove(first.getId());
        DownloadManager.cancelById(second.getId());
        DownloadManager.cancelById(-1);
        DownloadManager.publishAll();
        assertEquals(List.of("cancelled Rotary Dial", "cancelled Piano Morning"), events.subList(0, 2));
        assertFalse(events.contains("listed Rotary Dial"));
        assertFalse(events.contains("listed Piano Morning"));
    }
}
