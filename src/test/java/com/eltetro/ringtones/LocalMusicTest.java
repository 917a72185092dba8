/*
 * Checks the My music and All music screens against rows put straight into the media store table,
 * and that renaming and deleting from a row's menu change what the table holds. One song sits
 * under the app's music directory and the other outside it, which is what separates the two
 * screens.
 */
package com.eltetro.ringtones;

import static com.eltetro.ringtones.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.eltetro.ringtones.player.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LocalMusicTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        prepare();
        main = launchToFirstList().get();
        // Added after launch, straight into the table, so the screens read them when opened.
        addSong("Saved Song", "Me", AppConfig.getInstance().musicDir + "/Saved Song.mp3");
        addSong("Other Song", "Someone", "/sdcard/Music/Other Song.mp3");
    }

    private static AlertDialog dialog() {
        // The latest dialog is whichever was shown last, here the rename or delete dialog that
        // choose opened.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void theMusicScreensListWhatTheMediaStoreHolds() throws Exception {
        row(main, R.id.menu_list, "My music").performClick();
        ShadowLooper.idleMainLooper();
        // Only the song under the config's music directory shows on My music.
        assertEquals(Collections.singletonList("Saved Song | Me"), rows(main, R.id.recyclerView));

        row(main, R.id.menu_list, "All music").performClick();
        ShadowLooper.idleMainLooper();
        // All music shows both songs, Other before Saved.
        assertEquals(Arrays.asList("Other Song | Someone", "Saved Song | Me"), rows(main, R.id.recyclerView));
    }

    @Test
    public void renameAndDeleteChangeTheStoredSongs() throws Exception {
        row(main, R.id.menu_list, "All music").performClick();
        ShadowLooper.idleMainLooper();

        row(main, R.id.recyclerView, "Saved Song").findViewById(R.id.itemHandle).performClick();
        choose("Rename");
        EditText name = dialog().findViewById(R.id.input);
        // A blank name is refused with a toast and the dialog stays open for another try.
        name.setText(" ");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog().isShowing());
        name.setText("Renamed Song");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(rows(main, R.id.recyclerView).contains("Renamed Song | Me"));

        row(main, R.id.recyclerView, "Other Song").findViewById(R.id.itemHandle).performClick();
        choose("Delete");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList("Renamed Song | Me"), rows(main, R.id.recyclerView));

        // Opening All music again reads the table afresh, showing the rename and delete were
        // stored, not just displayed.
        row(main, R.id.menu_list, "All music").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList("Renamed Song | Me"), rows(main, R.id.recyclerView));
    }
}
