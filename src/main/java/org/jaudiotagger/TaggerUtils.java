/*
 * Opens the downloaded audio file with jaudiotagger, takes its tag or a new default one, writes
 * the request's title and, when it has one, its artist, then commits the change back to the file.
 */
package org.jaudiotagger;

import android.app.Activity;
import android.util.Log;

import com.eltetro.ringtones.download.DownloadState;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;

/**
 * Writes a finished download's title and artist into its file's tag.
 */
public class TaggerUtils {
    public static void tag(Activity activity, File file, DownloadState state) {
        try {
            AudioFile audioFile = AudioFileIO.read(file);
            Tag tag = audioFile.getTagOrCreateAndSetDefault();
            tag.setField(FieldKey.TITLE, state.request.getTitle());
            String artist = state.request.getArtist();
            // A null or empty artist leaves the file's existing artist field as it was.
            if (artist != null && !artist.isEmpty()) {
                tag.setField(FieldKey.ARTIST, artist);
            }
            audioFile.commit();
        } catch (Exception e) {
            Log.e("TaggerUtils", "could not tag " + file, e);
        }
    }
}
