package com.eltetro.ringtones.media;

/**
 * Format of a stream or file.
 */
public enum AudioFormat {
    MP3(1),
    MPEG_4(2);

    /**
     * Each format has a fixed number that does not depend on declaration order.
     */
    public final int id;

    AudioFormat(int id) {
        this.id = id;
    }
}
