/*
 * Gson model of one extractor entry from the config's "mp3" or "mp4" list; the JSON key "type"
 * fills name.
 */
package com.eltetro.ringtones.media;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ExtractorConfig {
    @SerializedName("type")
    public String name;
    @SerializedName("allowed")
    public ArrayList<String> allowed;
    @SerializedName("js")
    public String js;
    @SerializedName("opens")
    public String opens;
    @SerializedName("url")
    public String url;
    @SerializedName("timeout")
    public long timeout;
    @SerializedName("checkMimeType")
    public boolean checkMimeType;
    @SerializedName("direct")
    public boolean direct;
}
