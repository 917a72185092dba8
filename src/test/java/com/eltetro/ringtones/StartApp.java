/*
 * Single test method that runs the app and prints results rather than asserting anything. After
 * setting the backend property and granting storage, it polls twice: first for the activity the
 * launcher starts, then for the first list's rows. It finishes by printing the title, the drawer
 * entries and each row's visible texts.
 */
package com.eltetro.ringtones;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eltetro.ringtones.player.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import stubserver.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the host's part for one run of the app under Robolectric. It starts the stand-in
 * backend (unless -Doffline=true), launches the launcher activity, lets it fetch the config and
 * open the main screen, and prints what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // In offline mode, the backend points to port 1 on localhost, where nothing listens, so
        // every request fails. Otherwise the stub server's start returns the base URL to use.
        System.setProperty(AppConfig.BACKEND_PROPERTY,
                Boolean.getBoolean("offline") ? "http://127.0.0.1:1" : new BackendServer().start());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        Intent next = null;
        // Polls up to 200 rounds of 25 ms, about five seconds. The sleep gives the off-thread
        // config fetch time to finish, and idling runs the callbacks it posted. The loop stops at
        // the first started activity.
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
            next = shadowOf(entry).getNextStartedActivity();
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView rows = null;
        // Uses the same five-second budget, this time until the list exists and has at least one
        // child.
        for (int i = 0; i < 200 && (rows == null || rows.getChildCount() == 0); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
            rows = main.findViewById(R.id.recyclerView);
        }

        System.out.println("Title: " + main.getTitle());
        System.out.println("Drawer: " + texts(main.findViewById(R.id.menu_list)));
        for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
            List<String> row = texts(rows.getChildAt(i));
            // Rows with no visible text are not printed.
            if (!row.isEmpty()) System.out.println("Row: " + String.join(" | ", row));
        }
    }

    /**
     * Collects texts depth-first in child order. Only visible, non-empty TextViews add their text,
     * and groups recurse into their children. Other views add nothing.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
