/*
 * Robolectric tests for the main screen's smaller flows: the contact form's check, a context-menu
 * toast, the privacy page, how back behaves with the drawer open and then closed, and opening a
 * notification's link. Each test starts from the main screen launched to its first list through
 * the shared support helpers. Started activities are not run by Robolectric, so tests build the
 * next activity from the captured intent when they need to look inside it.
 */
package com.eltetro.ringtones;

import static com.eltetro.ringtones.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.eltetro.ringtones.player.MainActivity;
import com.onesignal.OneSignal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        prepare();
        main = launchToFirstList().get();
    }

    /**
     * Returns the newest dialog shown, cast to the AppCompat AlertDialog type the screens use.
     */
    private static AlertDialog latest() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void theContactFormRefusesAnEmptyMessageAndMailsAWrittenOne() {
        row(main, R.id.menu_list, "Contact").performClick();
        // With the field still empty, the positive button shows a toast and leaves the dialog
        // open. No mail intent is started.
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Please write a message", ShadowToast.getTextOfLatestToast());
        assertTrue(latest().isShowing());
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        ((EditText) latest().findViewById(R.id.input)).setText("The search is great");
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once text is written, the same button starts a SENDTO intent with the message as its
        // text extra and closes the dialog.
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("The search is great", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(latest().isShowing());
    }

    @Test
    public void aContextMenuEntryShowsItsId() {
        // A menu item with id 7 produces a toast whose text is just that id.
        main.onContextItemSelected(new RoboMenuItem(7));
        assertEquals("7", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePrivacyEntryShowsThePolicy() {
        row(main, R.id.menu_list, "Privacy policy").performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The started intent is built into a real PrivacyActivity, so the check runs on what that
        // page shows.
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, next).setup().get();
        assertEquals(main.getString(R.string.privacy_text),
                ((TextView) privacy.findViewById(R.id.privacy_text)).getText().toString());
    }

    @Test
    public void backClosesTheDrawersThenAsksToExit() {
        DrawerLayout drawers = main.findViewById(R.id.drawer_layout);
        // Opening without animation and idling one second lets the drawer settle in the open state
        // before back is pressed.
        drawers.openDrawer(GravityCompat.START, false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(drawers.isDrawerOpen(GravityCompat.START));
        main.onBackPressed();
        // The frames the screen would draw, which run the drawer's closing slide.
        for (int frame = 0; frame < 60; frame++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            // computeScroll advances the drawer's settling slide. Sixty frames of 20 ms give 1.2
            // s, enough for the close to finish.
            drawers.computeScroll();
        }
        assertFalse(drawers.isDrawerOpen(GravityCompat.START));
        // The first back press only closes the drawer and leaves the activity running.
        assertFalse(main.isFinishing());

        // With the drawer closed, back shows the exit prompt instead. Confirming it finishes the
        // activity once the main looper runs.
        main.onBackPressed();
        assertEquals("Do you want to exit?", ((TextView) latest().findViewById(android.R.id.message)).getText().toString());
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aNotificationsLinkOpensThroughTheLauncher() {
        // Builds an open result by hand, with only the launch URL set on its payload.
        OneSignal.OSNotificationOpenResult result = new OneSignal.OSNotificationOpenResult();
        result.notification = new OneSignal.OSNotification();
        result.notification.payload = new OneSignal.OSNotificationPayload();
        result.notification.payload.launchURL = "https://news.example/offer";
        // Calls the opened handler held in OneSignal.initialized, as a tapped notification would.
        OneSignal.initialized.openedHandler.notificationOpened(result);

        // The launcher is started from the application context, so the intent is read from the
        // application's shadow.
        Intent entry = shadowOf(app()).getNextStartedActivity();
        assertEquals(EntryActivity.class.getName(), entry.getComponent().getClassName());
        // EntryActivity turns the link into an ACTION_VIEW intent with the URL as its data.
        EntryActivity launcher = Robolectric.buildActivity(EntryActivity.class, entry).setup().get();
        Intent view = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://news.example/offer", view.getDataString());
    }
}
