package com.eltetro.ringtones;

import static com.eltetro.ringtones.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;

import com.eltetro.ringtones.player.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        grantStorage();
        installMediaStore();
    }

    @Test
    public void startLoadsTheConfigAndOpensTheFirstList() throws Exception {
        backendUp();
        MainActivity main = launchToFirstList().get();

        assertEquals("Top Ringtones", main.getTitle().toString());
        // A row reads as its visible texts joined with " | ": title, artist and duration.
        assertEquals("Ocean Waves | Calm Sounds | 0:32", rows(main, R.id.recyclerView).get(0));
        assertEquals(Arrays.asList("Lists", "My music", "All music", "Rate us", "Contact", "Privacy policy"),
                rows(main, R.id.menu_list));
    }

    @Test
    public void turningThePhoneKeepsTheFirstList() throws Exception {
        backendUp();
        ActivityController<MainActivity> controller = launchToFirstList();
        List<String> before = rows(controller.get(), R.id.recyclerView);

        // Switches the resource qualifiers to landscape first, so the configuration change is
        // delivered with resources to match.
        RuntimeEnvironment.setQualifiers("+land");
        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);

        // After the change, the list must hold exactly the rows it held before.
        assertEquals(before, rows(controller.get(), R.id.recyclerView));
    }

    @Test
    public void aScreenTheSystemRebuildsOpensTheFirstListAgain() throws Exception {
        backendUp();
        ActivityController<MainActivity> controller = launchToFirstList();
        controller.recreate();
        // A rebuilt screen must load its first list again, shown by five rows coming back.
        waitFor("the first list again", () -> rows(controller.get(), R.id.recyclerView).size() == 5);
    }

    @Test
    public void withoutTheBackendTheDownloadsScreenOpensOffline() throws Exception {
        backendDown();
        try {
            // Saves a song in the media store under the app's Music folder, so the offline
            // downloads screen has something to list.
            addSong("Saved Song", "Me", app().getExternalFilesDir("Music") + "/Saved Song.mp3");
            MainActivity main = launch().get();

            assertTrue(AppConfig.getInstance().offlineMode);
            assertEquals("My music", main.getTitle().toString());
            // Offline mode drops the Lists and Rate us entries from the drawer.
            assertEquals(Arrays.asList("My music", "All music", "Contact", "Privacy policy"), rows(main, R.id.menu_list));
            waitFor("the saved song", () -> rows(main, R.id.recyclerView).contains("Saved Song | Me"));
        } finally {
            // Brings the backend back even when an assertion fails, so later tests do not inherit
            // offline mode.
            backendUp();
        }
    }
}
