/*
 * Reads music rows from the device's external MediaStore audio table and turns them into Ringtone
 * objects, and can change a row's title or remove a row by _ID. loadAll and loadFromApp choose the
 * filter and sort order. queryAudio adds the shared music filter and a fixed projection, and
 * readCursor maps each row and closes the cursor.
 */
package com.eltetro.ringtones.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.eltetro.ringtones.AppConfig;
import com.eltetro.ringtones.media.SourceType;

import java.util.ArrayList;

public class AudioStore {

    /**
     * Column indices are positions in the projection built by queryAudio (0 _ID, 1 TITLE, 2
     * ARTIST, 7 ALBUM_ID, 8 DATA), so reordering that array breaks this mapping. A null or empty
     * cursor yields an empty list.
     */
    public static ArrayList<RingtoneSearch.Ringtone> readCursor(Context context, final Cursor cursor) {
        ArrayList<RingtoneSearch.Ringtone> ringtones = new ArrayList<>();

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    long id = cursor.getLong(0);
                    String title = cursor.getString(1);
                    String artist = cursor.getString(2);
                    long albumId = cursor.getLong(7);
                    String data = cursor.getString(8);

                    // Every row becomes a FILE ringtone; the file path goes into description, the
                    // row _ID goes into date, and the thumbnail comes from AlbumArtUtil for the
                    // row's album id.
                    RingtoneSearch.Ringtone ringtone = new RingtoneSearch.Ringtone()
                            .setType(SourceType.FILE)
                            .setTitle(title)
                            .setThumbnailUrl(AlbumArtUtil.getAlbumArtUrl(context, albumId))
                            .setDescription(data)
                            .setUploaderTitle(artist)
                            .setDate(id);

                    ringtones.add(ringtone);
                } while (cursor.moveToNext());
            }
        }

        // The cursor is closed here, so callers must not use it after passing it in.
        if (cursor != null) cursor.close();
        return ringtones;
    }

    public static ArrayList<RingtoneSearch.Ringtone> loadAll(Context context) {
        // No extra filter; rows are sorted by MediaStore's title key.
        return readCursor(context, query2(context, null, null));
    }

    public static ArrayList<RingtoneSearch.Ringtone> loadFromApp(Activity context) {
        context.getPreferences(Context.MODE_PRIVATE);

        // LIKE with a trailing % matches every file whose path starts with the configured music
        // directory.
        String where = MediaStore.Audio.AudioColumns.DATA + " LIKE '" + AppConfig.getInstance().musicDir + "%'";

        // Newest additions come first.
        return readCursor(context, queryAudio(context, where, null, MediaStore.Audio.AudioColumns.DATE_ADDED + " DESC"));
    }

    public static Cursor query2(Context context, String where, String[] whereVal) {
        return queryAudio(context, where, whereVal, MediaStore.Audio.AudioColumns.TITLE_KEY);
    }

    private static Cursor queryAudio(Context context, String where, String[] whereVal, String sortOrder) {


        // The music filter is always applied and a caller clause is ANDed after it, so a clause
        // with a top-level OR needs its own parentheses, because AND binds tighter than OR.
        if (!TextUtils.isEmpty(where)) {
            where = "is_music=1 AND title != '' AND " + where;
        } else {
            where = "is_music=1 AND title != ''";
        }

        return context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.AudioColumns._ID,
                        MediaStore.Audio.AudioColumns.TITLE,
                        MediaStore.Audio.AudioColumns.ARTIST,
                        MediaStore.Audio.AudioColumns.ALBUM,
                        MediaStore.Audio.AudioColumns.DURATION,
                        MediaStore.Audio.AudioColumns.TRACK,
                        MediaStore.Audio.AudioColumns.ARTIST_ID,
                        MediaStore.Audio.AudioColumns.ALBUM_ID,
                        MediaStore.Audio.AudioColumns.DATA},
                where, whereVal, sortOrder);
    }

    public static void rename(Context context, String newname, long id) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues cv = new ContentValues();
        String[] args = new String[]{
                Long.toString(id)
        };
        cv.put(MediaStore.Audio.AudioColumns.TITLE, newname);
        // Only the TITLE column of the row whose _ID matches the bound argument changes.
        resolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cv, MediaStore.Audio.AudioColumns._ID + " =? ", args);
    }

    public static void delete2(Context context, long id) {
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        context.getContentResolver().delete(uri, MediaStore.Audio.AudioColumns._ID + " = " + id, null);
    }
}
