/*
 * Serializable base holding a fixed URL and a changeable title; setTitle returns this for
 * chaining.
 */
package com.eltetro.ringtones.media;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class BaseSource implements Serializable {
    private final String url;

    private String title = "";

    /**
     * Takes the title first and the URL second.
     */
    public BaseSource(String str, String str2) {
        new ArrayList<>();
        this.title = str;
        url = str2;
    }

    public BaseSource setTitle(String str) {
        this.title = str;
        return this;
    }

    public String getUrl() {
        return this.url;
    }

    public String getTitle() {
        return this.title;
    }
}
