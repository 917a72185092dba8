package com.eltetro.ringtones.api.response;

import com.google.gson.annotations.SerializedName;
import com.eltetro.ringtones.media.ExtractorConfig;

import java.util.ArrayList;

/**
 * The app configuration, read by Gson. Any field missing from the JSON stays null, 0 or false.
 */
public class AppConfigResponse {
    @SerializedName("type")
    public int type;

    /**
     * The JSON key "tbz" holds the app update details.
     */
    @SerializedName("tbz")
    public AppUpdate tbz;

    @SerializedName("ads")
    public AdUnits ads;

    /**
     * The JSON key "api" holds image and icon URL strings, not API endpoints.
     */
    @SerializedName("api")
    public ArtworkUrls api;

    @SerializedName("configuration")
    public PromoConfig configuration;

    @SerializedName("img_base_url")
    public String imgBaseUrl;

    /**
     * Extractor lists, grouped by output format.
     */
    @SerializedName("extractors")
    public MediaFormats extractors;

    public static class AppUpdate {
        @SerializedName("url")
        public String url;
        @SerializedName("package_name")
        public String packageName;
        @SerializedName("version_name")
        public String versionName;
        /**
         * Read as an int. Its meaning is not set here.
         */
        @SerializedName("pass")
        public int pass;
    }

    public static class ArtworkUrls {
        @SerializedName("search")
        public String search;
        @SerializedName("section")
        public String section;
        @SerializedName("lockup")
        public String lockup;
        @SerializedName("correction")
        public String correction;
        @SerializedName("message")
        public String message;
        @SerializedName("id")
        public String artworkId;
        @SerializedName("audio")
        public String audioIcon;
        @SerializedName("live")
        public String live;
        @SerializedName("overlay_live")
        public String overlayLive;
        @SerializedName("collection_badge")
        public String collectionBadge;
        @SerializedName("line")
        public String line;
        @SerializedName("thumbnail")
        public String thumbnail;
        @SerializedName("badge_ad")
        public String badgeAd;
        @SerializedName("time")
        public String time;
        @SerializedName("video")
        public String videoIcon;
        @SerializedName("icon_not_available")
        public String iconNotAvailable;
    }

    public static class AdUnits {
        @SerializedName("id")
        public String adId;

        @SerializedName("banner")
        public String banner;

        @SerializedName("main")
        public String main;
        @SerializedName("download")
        public String download;
        @SerializedName("search")
        public String search;
    }

    public static class PromoConfig {
        @SerializedName("lists")
        public ArrayList<ListEntry> lists;

        /**
         * Decides whether the mp4 option is offered.
         */
        @SerializedName("is_mp4_active")
        public boolean mp4Active;

        @SerializedName("new_version")
        public DialogInfo newVersion;

        /**
         * Compared as an integer version code. 0 when absent.
         */
        @SerializedName("new_version_code")
        public int newVersionCode;

        @SerializedName("popups")
        public ArrayList<Popup> popups;

        @SerializedName("redirect")
        public RedirectInfo redirect;

        public static class Popup {
            @SerializedName("id")
            public int popupId;

            @SerializedName("trigger_type")
            public String triggerType;

            @SerializedName("trigger_source")
            public String triggerSource;

            @SerializedName("cancelable")
            public boolean cancelable;

            @SerializedName("target")
            public PopupTarget target;

            @SerializedName("view")
            public String view;

            @SerializedName("img_url")
            public String imageUrl;

            @SerializedName("title")
            public String title;

            @SerializedName("text")
            public String text;

            @SerializedName("btn_positive")
            public String positiveButton;

            @SerializedName("btn_negative")
            public String negativeButton;

            public static class PopupTarget {
                @SerializedName("type")
                public String type;

                /**
                 * The JSON key is "than". It holds the threshold that is compared against the
                 * target type.
                 */
                @SerializedName("than")
                public int threshold;
            }
        }

        public static class ListEntry {
            /**
             * Not serialized under a named key. The count is set locally through setCount and
             * defaults to 0.
             */
            public int count = 0;

            @SerializedName("id")
            public String listId;

            /**
             * Gson can build this class without calling the constructor. In that case name comes
             * only from the JSON.
             */
            public ListEntry(String name) {
                this.name = name;
            }

            @SerializedName("name")
            public String name;

            @SerializedName("img_url")
            public String imageUrl;

            /**
             * Returns this so that calls can be chained.
             */
            public ListEntry setCount(int count) {
                this.count = count;
                return this;
            }
        }

        public static class DialogInfo {
            @SerializedName("title")
            public String title;

            @SerializedName("text")
            public String text;

            @SerializedName("btn_positive")
            public String positiveButton;

            @SerializedName("btn_negative")
            public String negativeButton;

            @SerializedName("cancelable")
            public boolean cancelable;

            @SerializedName("img_url")
            public String imageUrl;
        }

        /**
         * The package to send the user to, with the dialog texts to show.
         */
        public static class RedirectInfo {
            @SerializedName("package_name")
            public String packageName;

            @SerializedName("title")
            public String title;

            @SerializedName("text")
            public String text;

            @SerializedName("btn_positive")
            public String positiveButton;

            @SerializedName("btn_negative")
            public String negativeButton;

            @SerializedName("cancelable")
            public boolean cancelable;

            @SerializedName("img_url")
            public String imageUrl;
        }
    }

    /**
     * A null list means the config sent no extractors for that format.
     */
    public static class MediaFormats {
        @SerializedName("mp3")
        public ArrayList<ExtractorConfig> mp3;

        @SerializedName("mp4")
        public ArrayList<ExtractorConfig> mp4;
    }
}
