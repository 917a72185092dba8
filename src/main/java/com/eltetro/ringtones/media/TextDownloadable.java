/*
 * Downloadable carrying a single text string, which is empty by default.
 */
package com.eltetro.ringtones.media;

public class TextDownloadable implements Downloadable {
    public String text = "";
    public TextDownloadable(String text) {
        this.text = text;
    }
}
