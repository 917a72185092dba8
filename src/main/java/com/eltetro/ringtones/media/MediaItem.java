/*
 * Serializable base for playable entries, holding a name and an AudioFormat that are both fixed at
 * construction.
 */
package com.eltetro.ringtones.media;

import java.io.Serializable;

public abstract class MediaItem implements Serializable {
    public final String name;
    private final AudioFormat format;

    public MediaItem(String name, AudioFormat format) {
        this.name = name;
        this.format = format;
    }

    public AudioFormat getFormat() {
        return this.format;
    }

    /**
     * Reads format.id directly, so an item built with a null format throws NullPointerException
     * here.
     */
    public int getFormatId() {
        return this.format.id;
    }

    public String getName() {
        return this.name;
    }

}
