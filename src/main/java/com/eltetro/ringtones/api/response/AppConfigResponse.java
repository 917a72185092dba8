/*
 * Gson model of the remote app configuration. Its nested classes hold app details, ad unit ids,
 * search page strings, lists and popups, update and redirect dialogs, and the audio and video
 * extractor lists. Many Java names differ from their JSON keys, so the @SerializedName values, not
 * the field names, must match the server's JSON. Keys absent from a reply leave their fields at
 * Java defaults: null, 0 or false.
 */
package com.eltetro.ringtones.api.response;

import com.google.gson.annotations.SerializedName;
import com.eltetro.ringtones.media.ExtractorConfig;

import java.util.ArrayList;

public class AppConfigResponse {
    @SerializedName("type")
    public int type;

    /**
     * The JSON key "tbz" holds the app's details that the converter asks for.
     */
    @SerializedName("tbz")
    public AppInfo appInfo;

    @SerializedName("ads")
    public AdUnits ads;

    /**
     * The JSON key "api" holds the search page's URL format and selectors.
     */
    @SerializedName("api")
    public SearchPage searchPage;

    @SerializedName("configuration")
    public PromoConfig configuration;

    @SerializedName("img_base_url")
    public String imgBaseUrl;

    @SerializedName("extractors")
    public MediaFormats extractors;

    /**
     * The JSON value "pass" fills the int passme, so it must be numeric for Gson to read it.
     */
    public static class AppInfo {
        @SerializedName("url")
        public String url;
        @SerializedName("package_name")
        public String packageName;
        @SerializedName("version_name")
        public String versionName;
        @SerializedName("pass")
        public int passme;
    }

    /**
     * The keys are short and differ from the Java names: "section" fills resultSelector, "lockup"
     * fills titleSelector, "correction" fills suggestionSelector, "line" fills channelSelector,
     * "badge_ad" fills excludeSelector and "collection_badge" fills secondaryExcludeSelector.
     */
    public static class SearchPage {
        @SerializedName("search")
        public String searchUrl;
        @SerializedName("section")
        public String resultSelector;
        @SerializedName("lockup")
        public String titleSelector;
        @SerializedName("correction")
        public String suggestionSelector;
        @SerializedName("message")
        public String errorSelector;
        @SerializedName("id")
        public String videoIdRegex;
        @SerializedName("audio")
        public String audioIcon;
        @SerializedName("live")
        public String liveSelector;
        @SerializedName("overlay_live")
        public String secondaryLiveSelector;
        @SerializedName("collection_badge")
        public String secondaryExcludeSelector;
        @SerializedName("line")
        public String channelSelector;
        @SerializedName("thumbnail")
        public String thumbnailUrlFormat;
        @SerializedName("badge_ad")
        public String excludeSelector;
        @SerializedName("time")
        public String durationSelector;
        @SerializedName("video")
        public String videoSelector;
        @SerializedName("icon_not_available")
        public String unavailableSelector;
    }

    /**
     * The key, not the field name, decides each value: "id" fills appId, "main" fills
     * secondInterstitialId, "download" fills interstitialId and "search" fills nativeAdUnitId.
     * Fields can be renamed freely, but the keys must match the server.
     */
    public static class AdUnits {
        @SerializedName("id")
        public String appId;

        @SerializedName("banner")
        public String bannerId;

        @SerializedName("main")
        public String secondInterstitialId;
        @SerializedName("download")
        public String interstitialId;
        @SerializedName("search")
        public String nativeAdUnitId;
    }

    /**
     * "is_mp4_active" fills videoDownloadEnabled, "new_version" holds the update dialog and
     * "new_version_code" fills the int latestVersion.
     */
    public static class PromoConfig {
        @SerializedName("lists")
        public ArrayList<ListEntry> lists;

        @SerializedName("is_mp4_active")
        public boolean videoDownloadEnabled;

        @SerializedName("new_version")
        public DialogInfo update;

        @SerializedName("new_version_code")
        public int latestVersion;

        @SerializedName("popups")
        public ArrayList<Popup> popups;

        @SerializedName("redirect")
        public RedirectInfo redirect;

        /**
         * "trigger_type" fills frequency, "trigger_source" fills actionType, "view" fills
         * actionValue and "target" holds the version rule.
         */
        public static class Popup {
            @SerializedName("id")
            public int id;

            @SerializedName("trigger_type")
            public String frequency;

            @SerializedName("trigger_source")
            public String actionType;

            @SerializedName("cancelable")
            public boolean closeable;

            @SerializedName("target")
            public PopupTarget versionRule;

            @SerializedName("view")
            public String actionValue;

            @SerializedName("img_url")
            public String imageUrl;

            @SerializedName("title")
            public String title;

            @SerializedName("text")
            public String message;

            @SerializedName("btn_positive")
            public String positiveText;

            @SerializedName("btn_negative")
            public String negativeText;

            @SerializedName("single_button")
            public boolean singleButton;

            /**
             * "type" fills condition and "than" fills the int version.
             */
            public static class PopupTarget {
                @SerializedName("type")
                public String condition;

                @SerializedName("than")
                public int version;
            }
        }

        public static class ListEntry {
            public int count = 0;

            @SerializedName("id")
            public String listId;

            public ListEntry(String name) {
                this.name = name;
            }

            @SerializedName("name")
            public String name;

            @SerializedName("img_url")
            public String imageUrl;

            public ListEntry setCount(int count) {
                this.count = count;
                return this;
            }
        }

        /**
         * Uses the same title, text, button, single_button, cancelable and img_url keys as Popup
         * and RedirectInfo, mapped to the same field names.
         */
        public static class DialogInfo {
            @SerializedName("title")
            public String title;

            @SerializedName("text")
            public String message;

            @SerializedName("btn_positive")
            public String positiveText;

            @SerializedName("btn_negative")
            public String negativeText;

            @SerializedName("single_button")
            public boolean singleButton;

            @SerializedName("cancelable")
            public boolean closeable;

            @SerializedName("img_url")
            public String imageUrl;
        }

        /**
         * The same keys as DialogInfo, plus "package_name".
         */
        public static class RedirectInfo {
            @SerializedName("package_name")
            public String packageName;

            @SerializedName("title")
            public String title;

            @SerializedName("text")
            public String message;

            @SerializedName("btn_positive")
            public String positiveText;

            @SerializedName("btn_negative")
            public String negativeText;

            @SerializedName("single_button")
            public boolean singleButton;

            @SerializedName("cancelable")
            public boolean closeable;

            @SerializedName("img_url")
            public String imageUrl;
        }
    }

    /**
     * "mp3" fills the audio extractor list and "mp4" fills the video one.
     */
    public static class MediaFormats {
        @SerializedName("mp3")
        public ArrayList<ExtractorConfig> audio;

        @SerializedName("mp4")
        public ArrayList<ExtractorConfig> video;
    }
}
