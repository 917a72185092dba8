/*
 * Gives the Robolectric tests a running BackendServer whose base address the app reads from a
 * system property, an in-memory SQLite table registered as the media store, a
 * MediaScannerConnection shadow that feeds scanned files into that table, and helpers that lay
 * lists out and read their rows as joined text. The usual order is prepare(), then launch() or
 * launchToFirstList(), then waitFor() around anything the app finishes off the main thread. The
 * server and its port are static and outlive a single test; the database is replaced each time the
 * provider is set up.
 */
package com.eltetro.ringtones;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eltetro.ringtones.player.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the tests: the stand-in backend on 127.0.0.1, the phone's media store and
 * media scanner, the permission answer, and waiting while the app's background work runs.
 */
public final class AppTestSupport {
    /**
     * Null until backendUp starts it and again after backendDown.
     */
    private static BackendServer server;
    /**
     * Zero until the first start; afterwards it keeps the port, so a server restarted after
     * backendDown listens on the address the app was already given.
     */
    private static int port;

    private AppTestSupport() {
    }

    /**
     * Starts the backend once for the whole run and points the app at it.
     */
    public static synchronized void backendUp() throws Exception {
        // Guarded so that each test's setup calling this starts only one server.
        if (server == null) {
            server = new BackendServer();
            String base = port == 0 ? server.start() : server.start(port);
            // The port is the text after the last colon of the returned base, e.g. a base ending
            // in ":41234" gives 41234.
            port = Integer.parseInt(base.substring(base.lastIndexOf(':') + 1));
            System.setProperty(AppConfig.BACKEND_PROPERTY, base);
        }
    }

    public static synchronized BackendServer backend() throws Exception {
        backendUp();
        return server;
    }

    public static synchronized void backendDown() throws Exception {
        // Calling backendUp first means stop always has a server to act on; the next backendUp
        // then starts a fresh one on the saved port.
        backendUp();
        server.stop();
        server = null;
    }

    public static void grantStorage() {
        // Grants both storage permissions to the application; tests that skip this see the app ask
        // for them instead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Idles the main looper until the condition holds, letting background threads work meanwhile.
     */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // At most 400 rounds of 10 ms looper time plus a 10 ms sleep, about four seconds of each,
        // before giving up.
        for (int i = 0; i < 400; i++) {
            // Runs main-thread tasks due within the next 10 ms, so callbacks posted by background
            // work get delivered.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        // Checks once more after the last round and fails with a message naming what was awaited.
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /**
     * Runs the launcher, lets it load the config and starts the activity it opens.
     */
    public static ActivityController<MainActivity> launch() throws Exception {
        // setup() takes the launcher through create, start and resume.
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        // A one-slot array, because the lambda may only capture effectively final locals but must
        // hand the found intent out.
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent, so it is stored the moment it appears
        // instead of being read again.
        waitFor("the launcher to open the main screen", () -> (next[0] = shadowOf(entry).getNextStartedActivity()) != null);
        // The main screen is built from the launcher's own intent, so it gets whatever extras the
        // launcher put in.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        // Drains tasks posted during setup before the caller inspects the screen.
        ShadowLooper.idleMainLooper();
        return main;
    }

    /**
     * A phone with storage permission and a media store, and the backend up.
     */
    public static void prepare() throws Exception {
        grantStorage();
        installMediaStore();
        backendUp();
    }

    /**
     * Starts the app online and waits for the first list's five rows.
     */
    public static ActivityController<MainActivity> launchToFirstList() throws Exception {
        ActivityController<MainActivity> controller = launch();
        // Rows are counted through rows(), which lays the list out, so the wait ends only once
        // five rows holding text have been bound.
        waitFor("the first list", () -> rows(controller.get(), R.id.recyclerView).size() == 5);
        return controller;
    }

    public static RecyclerView list(Activity activity, int id) {
        RecyclerView view = activity.findViewById(id);
        // Measuring and laying out by hand at a fixed 1080 by 5000 pixels makes the RecyclerView
        // create and bind its child rows before they are read.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 5000);
        return view;
    }

    /**
     * The texts a row shows, e.g. "Ocean Waves | Calm Sounds | 0:32"; empty rows are left out.
     */
    public static List<String> rows(Activity activity, int id) {
        // Only rows the layout created are seen, i.e. those that fit in the 5000 pixel height.
        RecyclerView view = list(activity, id);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            List<String> texts = texts(view.getChildAt(i));
            // A row whose views hold no visible text gives an empty list and is skipped.
            if (!texts.isEmpty()) rows.add(String.join(" | ", texts));
        }
        return rows;
    }

    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A visible TextView with text counts; an empty or hidden one adds nothing.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * The row of a list whose first text is the given one.
     */
    public static View row(Activity activity, int id, String title) {
        RecyclerView view = list(activity, id);
        for (int i = 0; i < view.getChildCount(); i++) {
            List<String> texts = texts(view.getChildAt(i));
            // Matches on the first text only, so the same string appearing later in a row, such as
            // an artist, does not match; the first matching row wins.
            if (!texts.isEmpty() && texts.get(0).equals(title)) return view.getChildAt(i);
        }
        // The message lists the rows present, showing what the screen held when the lookup failed.
        throw new AssertionError("no row " + title + " in " + rows(activity, id));
    }

    /**
     * Picks an entry of the popup menu that is showing, by its title.
     */
    public static void choose(String title) throws Exception {
        // The latest popup is the one shown last; if none has been shown, this is null and the
        // next line throws.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            if (item.getTitle().toString().equals(title)) {
                // MenuItem has no invoke in its interface, so the implementation's public
                // no-argument invoke is found by reflection; it runs the item's click handling.
                item.getClass().getMethod("invoke").invoke(item);
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    /**
     * The phone's media store: audio rows in an SQLite table, queried with the app's own SQL.
     */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static so that addSong, the shadow scanner and every query made through the content
         * resolver share one database.
         */
        static SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // Each setupContentProvider call creates a new provider, so the old database is closed
            // and a new empty one replaces it; every test that installs the media store starts
            // with no songs.
            if (db != null) db.close();
            db = SQLiteDatabase.create(null);
            // is_music defaults to 1, so rows from addSong count as music without setting it.
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, album TEXT, duration INTEGER,"
                    + " track INTEGER, artist_id INTEGER, album_id INTEGER, _data TEXT, is_music INTEGER DEFAULT 1,"
                    + " title_key TEXT, date_added INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The URI is ignored, so every media store URI the app queries reads this one audio
            // table, with no grouping.
            return db.query("audio", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            return "audio/mpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the URI passed in; when the insert fails db.insert
            // gives -1 and the URI ends in -1.
            return ContentUris.withAppendedId(uri, db.insert("audio", null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Also ignores the URI and acts on the selection alone; a null selection deletes every
            // row.
            return db.delete("audio", selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update("audio", values, selection, args);
        }
    }

    public static void installMediaStore() {
        // Registering under the media store authority routes the app's resolver calls for
        // MediaStore URIs to MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * Inserts through the content resolver, so installMediaStore must run first; returns the new
     * row id.
     */
    public static long addSong(String title, String artist, String path) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("artist", artist);
        values.put("album_id", 1);
        values.put("_data", path);
        // The key is just the lower-cased title, e.g. "Saved Song" gives "saved song".
        values.put("title_key", title.toLowerCase());
        // Seconds since the epoch, the unit the media store uses for date_added.
        values.put("date_added", System.currentTimeMillis() / 1000);
        return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values));
    }

    /**
     * The media scanner: adds each scanned file to the media store and reports it done.
     */
    @Implements(MediaScannerConnection.class)
    public static class ScannerShadow {
        @Implementation
        public static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                    MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths) {
                // The title is the file name without its extension, e.g. "/music/Ocean Waves.mp3"
                // gives "Ocean Waves"; a name with no dot throws, since lastIndexOf gives -1.
                String name = path.substring(path.lastIndexOf('/') + 1);
                long id = addSong(name.substring(0, name.lastIndexOf('.')), "", path);
                // The callback gets each path with its new row's content URI, one call per path,
                // in order.
                if (callback != null) {
                    callback.onScanCompleted(path, ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id));
                }
            }
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
