/*
 * Media item with an int bitrate; for the MP3 fallback, MediaRequest passes the sound URL as its
 * name.
 */
package com.eltetro.ringtones.media;

public class BitrateItem extends MediaItem {

    public int bitrate = -1;

    public BitrateItem(String name, AudioFormat format, int bitrate) {
        super(name, format);
        this.bitrate = bitrate;
    }

    public int getBitrate() {
        return bitrate;
    }
}
