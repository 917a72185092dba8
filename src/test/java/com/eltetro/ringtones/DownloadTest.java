/*
 * Runs downloads end to end: taps a row's handle on the first list, picks a menu entry, waits for
 * the downloads list to show the item completed, then checks the written file, its tag, the
 * banner, the permission path and the row menu. The media store and backend are set up per test,
 * but storage permission is granted only by tests that want it. ScannerShadow puts each scanned
 * file into the media store.
 */
package com.eltetro.ringtones;

import static com.eltetro.ringtones.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.eltetro.ringtones.player.MainActivity;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/**
 * ScannerShadow is active for every test here, so scanFile calls made after a download insert a
 * song row and call back at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.ScannerShadow.class)
public class DownloadTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // No grantStorage here; each test decides whether the permission is present.
        installMediaStore();
        backendUp();
    }

    private void start() throws Exception {
        main = launchToFirstList().get();
    }

    private void download(String title, String entry) throws Exception {
        // The handle opens the row's popup menu, which choose then reads as the latest popup.
        row(main, R.id.recyclerView, title).findViewById(R.id.itemHandle).performClick();
        choose(entry);
    }

    private void waitForRow(String row) throws InterruptedException {
        // Reads download_list, the downloads list, not the results list.
        waitFor(row, () -> rows(main, R.id.download_list).contains(row));
    }

    @Test
    public void anMp3DownloadIsWrittenTaggedListedAndAnnounced() throws Exception {
        grantStorage();
        start();
        download("Ocean Waves", "Download MP3");

        waitForRow("Ocean Waves | MP3 | Completed");
        // The file is named after the title with an .mp3 extension, in the config's music
        // directory.
        File file = new File(AppConfig.getInstance().musicDir, "Ocean Waves.mp3");
        assertTrue(file.length() > 0);
        // Reading the tag back checks that the title and artist were written into the file.
        Tag tag = AudioFileIO.read(file).getTag();
        assertEquals("Ocean Waves", tag.getFirst(FieldKey.TITLE));
        assertEquals("Calm Sounds", tag.getFirst(FieldKey.ARTIST));
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutNotification).getVisibility());
        assertEquals("MP3 downloaded: Ocean Waves", ((TextView) main.findViewById(R.id.txtNotification)).getText().toString());
    }

    @Test
    public void anItemWithoutSoundIsResolvedThroughTheExtractors() throws Exception {
        grantStorage();
        start();
        download("Guitar Pick", "Download MP4");

        waitForRow("Guitar Pick | MP4 | Completed");
        // An MP4 lands in the video directory instead.
        assertTrue(new File(AppConfig.getInstance().videoDir, "Guitar Pick.mp4").length() > 0);
    }

    @Test
    public void withoutPermissionTheDownloadWaitsUntilItIsGranted() throws Exception {
        start();
        download("Digital Beep", "Download MP3");

        // Without permission the download asks for it under request code 1 and does not complete;
        // a session exists while the answer is awaited.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(1, request.requestCode);
        assertNotNull(AppConfig.getInstance().session);
        assertFalse(rows(main, R.id.download_list).contains("Digital Beep | MP3 | Completed"));

        grantStorage();
        // Robolectric does not call onRequestPermissionsResult itself, so the answer is delivered
        // by hand; the waiting download then runs.
        main.onRequestPermissionsResult(1, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitForRow("Digital Beep | MP3 | Completed");
    }

    @Test
    public void aRowsMenuCancelsOrRemovesIt() throws Exception {
        grantStorage();
        start();
        download("Old Phone Ring", "Download MP3");
        download("Rain Drops", "Download MP3");
        waitForRow("Old Phone Ring | MP3 | Completed");
        waitForRow("Rain Drops | MP3 | Completed");

        // Entry 0 of the row dialog on one completed row and entry 1 on the other; after each,
        // that row is gone from the list.
        rowMenu("Old Phone Ring", 0);
        rowMenu("Rain Drops", 1);
        assertFalse(rows(main, R.id.download_list).toString().contains("Old Phone Ring"));
        assertFalse(rows(main, R.id.download_list).toString().contains("Rain Drops"));
    }

    private void rowMenu(String title, int entry) {
        // Tapping a row opens a dialog fragment tagged DOWNLOAD_ITEM_MENU; idling lets the
        // fragment transaction run so it can be found.
        row(main, R.id.download_list, title).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment menu = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("DOWNLOAD_ITEM_MENU");
        // The dialog is an appcompat AlertDialog whose list view takes the click by position.
        shadowOf(((androidx.appcompat.app.AlertDialog) menu.getDialog()).getListView()).performItemClick(entry);
        // Lets the chosen action post its list change before the next lookup.
        ShadowLooper.idleMainLooper();
    }
}
