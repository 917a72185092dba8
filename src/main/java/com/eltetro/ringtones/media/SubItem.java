/*
 * MediaItem holding only a name and a format; MediaRequest keeps these in its sub-item list.
 */
package com.eltetro.ringtones.media;

public class SubItem extends MediaItem {

    public SubItem(String name, AudioFormat format, String details) {
        super(name, format);
    }
}
