/*
 * Tests for the dialogs the main screen shows at launch. The rating prompt depends on a downloads
 * count the test seeds in the screen's preferences, and both its low-star and high-star follow-ups
 * are checked. The rating switch, update notice and popups come from the shared stub catalog,
 * which the tests change in place. tearDown resets those catalog fields so each test begins from
 * the same catalog.
 */
package com.eltetro.ringtones;

import static com.eltetro.ringtones.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.eltetro.ringtones.player.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class StartupDialogsTest {
    private BackendServer server;
    private SharedPreferences preferences;

    @Before
    public void setUp() throws Exception {
        prepare();
        server = backend();
        // This is the same preferences file the main screen uses, so the test can seed the
        // downloads count and read back the stored rating.
        preferences = app().getSharedPreferences("player.MainActivity", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        // Restores rating to enabled and clears popups and the update notice, undoing whatever the
        // test changed.
        server.catalog.rating.put("enabled", true);
        server.catalog.popups = new ArrayList<>();
        server.catalog.update = null;
    }

    private static String title(Dialog dialog) {
        // The AppCompat alert's title view, looked up by its library id.
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    private static AlertDialog latest() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Returns the titles of every dialog shown since the last reset, in the order they were shown.
     */
    private static List<String> shownTitles() {
        List<String> titles = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) titles.add(title(dialog));
        return titles;
    }

    /**
     * Six stored downloads are enough to show the prompt at launch, while five are not. Confirming
     * the chosen stars saves them under "rating" and resets the downloads count to 0.
     */
    private MainActivity startWithRatingPrompt(int stars) throws Exception {
        preferences.edit().putInt("downloads", 6).apply();
        MainActivity main = launch().get();
        waitFor("the rating prompt", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Rate the app", title(latest()));
        ((RatingBar) latest().findViewById(R.id.rating)).setRating(stars);
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(stars, preferences.getInt("rating", -1));
        assertEquals(0, preferences.getInt("downloads", -1));
        return main;
    }

    @Test
    public void lowStarsOfferTheContactForm() throws Exception {
        startWithRatingPrompt(2);
        // Two stars lead to a follow-up inviting a message. Accepting it opens the Contact dialog.
        assertEquals("What should we fix first? Write to us.", ((TextView) latest().findViewById(android.R.id.message)).getText().toString());
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Contact", title(latest()));
    }

    @Test
    public void highStarsLeadToTheStore() throws Exception {
        MainActivity main = startWithRatingPrompt(5);
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Five stars lead to a follow-up whose positive button opens the app's store page.
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=com.eltetro.ringtones", store.getDataString());
    }

    @Test
    public void withRatingOffTheRateEntryGoesStraightToTheStore() throws Exception {
        server.catalog.rating.put("enabled", false);
        MainActivity main = launchToFirstList().get();
        row(main, R.id.menu_list, "Rate us").performClick();
        // Peeks instead of taking the intent, so it stays queued between polls. No dialog may
        // appear on this path.
        waitFor("the store", () -> {
            Intent next = shadowOf(main).peekNextStartedActivity();
            return next != null && "market://details?id=com.eltetro.ringtones".equals(next.getDataString());
        });
        assertEquals(0, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void noPromptBeforeEnoughDownloads() throws Exception {
        preferences.edit().putInt("downloads", 5).apply();
        MainActivity main = launchToFirstList().get();
        assertEquals(0, ShadowDialog.getShownDialogs().size());
    }

    /**
     * Builds one catalog popup. The frequency goes in trigger_type, the version test in target as
     * a condition plus the "than" version, and the page to open is a URL ending in the id.
     */
    private static Map<String, Object> popup(int id, String frequency, String condition, int version, String title) {
        Map<String, Object> popup = new HashMap<>();
        popup.put("id", id);
        popup.put("trigger_type", frequency);
        popup.put("trigger_source", "url");
        popup.put("view", "https://news.example/" + id);
        popup.put("target", Map.of("type", condition, "than", version));
        popup.put("title", title);
        popup.put("text", "Popup " + id);
        return popup;
    }

    @Test
    public void updateAndPopupsFollowTheirVersionAndFrequencyRules() throws Exception {
        server.catalog.update = Map.of("title", "New version", "text", "Update now", "btn_positive", "Update");
        server.catalog.popups = Arrays.asList(
                popup(1, "single", "ge", 100, "Once for older versions"),
                popup(2, "always", "le", 100, "Only for versions up to 100"),
                popup(3, "always", "all", 0, "Every start"),
                popup(4, "always", "le", 110, "For versions from 110"));

        MainActivity first = launchToFirstList().get();
        // The update notice comes first, then popups 1, 3 and 4. Popup 2 is filtered out by its
        // version condition.
        assertEquals(Arrays.asList("New version", "Once for older versions", "Every start", "For versions from 110"), shownTitles());

        // The latest dialog is popup 4, and its positive button opens that popup's page.
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("https://news.example/4", shadowOf(first).getNextStartedActivity().getDataString());

        // Clearing the recorded dialogs and launching again shows that the single popup 1 does not
        // come back. The update notice and the "always" popups do.
        ShadowDialog.reset();
        launchToFirstList();
        assertEquals(Arrays.asList("New version", "Every start", "For versions from 110"), shownTitles());
    }
}
