package com.eltetro.ringtones.util;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;

/**
 * Where the media store keeps an album's cover.
 */
public class AlbumArtUtil {
    public static String getAlbumArtUrl(Context context, long albumId) {
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId).toString();
    }
}
