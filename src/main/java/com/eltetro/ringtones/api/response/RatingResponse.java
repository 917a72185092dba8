package com.eltetro.ringtones.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * Rating prompt settings, read from the "configuration" key.
 */
public class RatingResponse {
    @SerializedName("configuration")
    public RatingConfig configuration;

    public static class RatingConfig {
        /**
         * If this is absent, it stays false.
         */
        @SerializedName("rating_enabled")
        public boolean ratingEnabled;
        @SerializedName("rating_text_all")
        public String ratingTextAll;
        @SerializedName("rating_text_again_low")
        public String ratingTextAgainLow;
        /**
         * The five messages are numbered 1 to 5, one per rating level.
         */
        @SerializedName("rating_message_1")
        public String ratingMessage1;
        @SerializedName("rating_message_2")
        public String ratingMessage2;
        @SerializedName("rating_message_3")
        public String ratingMessage3;
        @SerializedName("rating_message_4")
        public String ratingMessage4;
        @SerializedName("rating_message_5")
        public String ratingMessage5;
    }
}
