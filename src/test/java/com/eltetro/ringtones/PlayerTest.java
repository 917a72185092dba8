/*
 * Robolectric test that plays an item from the main screen and drives the player bar's controls.
 * Setup creates the player service and registers its binder with the shadow application, so the
 * activity binds to this same instance. Because Robolectric does not run started services itself,
 * the test takes the start intent that carries the queue and passes it to the service by hand. It
 * then watches the bar's texts and icons change as each control is tapped.
 */
package com.eltetro.ringtones;

import static com.eltetro.ringtones.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.eltetro.ringtones.player.BackgroundPlayer;
import com.eltetro.ringtones.player.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private MainActivity main;
    private ServiceController<BackgroundPlayer> service;

    @Before
    public void setUp() throws Exception {
        prepare();
        // The host: the player service, bound by whoever asks for it.
        service = Robolectric.buildService(BackgroundPlayer.class).create();
        // Any bindService call for this component now receives the created service's binder.
        // Without this, the activity would get no connection and the bar would never fill in.
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), BackgroundPlayer.class), service.get().onBind(null));
        main = launchToFirstList().get();
    }

    /**
     * Reads the current text of a TextView on the main screen by its id.
     */
    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private int icon(int id) {
        // Compares icons by the resource id that Robolectric records as the drawable's source,
        // since drawables have no useful equals.
        return shadowOf(((ImageButton) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theBarPlaysAndFollowsItsControls() throws Exception {
        row(main, R.id.recyclerView, "Ocean Waves").performClick();
        Intent started;
        // The row click can start other services before the player. Intents are skipped until one
        // carries the queue extra.
        do {
            started = shadowOf(app()).getNextStartedService();
        } while (!started.hasExtra(BackgroundPlayer.EXTRA_QUEUE));
        // Delivers the captured intent as the service's start command. This step is what actually
        // begins playback here.
        service.withIntent(started).startCommand(0, 1);

        waitFor("the player bar", () -> main.findViewById(R.id.layout_player_container).getVisibility() == View.VISIBLE);
        assertEquals("Ocean Waves", text(R.id.song_name));
        assertEquals("Calm Sounds", text(R.id.artist_name));
        waitFor("playing", () -> icon(R.id.control_play_pause) == R.drawable.ic_pause_white);
        // Polls until the position reaches one second. The end time is read only after that, once
        // playback is known to be running.
        waitFor("the position to move", () -> text(R.id.current_time).equals("0:01"));
        assertEquals("0:02", text(R.id.end_time));

        main.findViewById(R.id.control_play_pause).performClick();
        waitFor("paused", () -> icon(R.id.control_play_pause) == R.drawable.ic_play_arrow_white);

        main.findViewById(R.id.control_forward).performClick();
        waitFor("the next item", () -> text(R.id.song_name).equals("Old Phone Ring"));

        // Repeat cycles with each tap: the first tap gives repeat-one and the second gives
        // repeat-all.
        main.findViewById(R.id.control_repeat).performClick();
        assertEquals(R.drawable.exo_controls_repeat_one, icon(R.id.control_repeat));
        main.findViewById(R.id.control_repeat).performClick();
        assertEquals(R.drawable.exo_controls_repeat_all, icon(R.id.control_repeat));
        main.findViewById(R.id.control_shuffle).performClick();
        // Full alpha of 255 is how the shuffle button shows that shuffle is on.
        assertEquals(255, ((ImageButton) main.findViewById(R.id.control_shuffle)).getImageAlpha());

        main.findViewById(R.id.control_close).performClick();
        waitFor("the bar to close", () -> main.findViewById(R.id.layout_player_container).getVisibility() == View.GONE);
    }
}
