/*
 * Gson model of the rating prompt settings under "configuration": an on/off flag, a general text,
 * a repeat text, and one message per star count, from "rating_message_1" for one star to
 * "rating_message_5" for five.
 */
package com.eltetro.ringtones.api.response;

import com.google.gson.annotations.SerializedName;

public class RatingResponse {
    @SerializedName("configuration")
    public RatingConfig configuration;

    public static class RatingConfig {
        @SerializedName("rating_enabled")
        public boolean enabled;
        @SerializedName("rating_text_all")
        public String message;
        @SerializedName("rating_text_again_low")
        public String repeatMessage;
        @SerializedName("rating_message_1")
        public String oneStarMessage;
        @SerializedName("rating_message_2")
        public String twoStarMessage;
        @SerializedName("rating_message_3")
        public String threeStarMessage;
        @SerializedName("rating_message_4")
        public String fourStarMessage;
        @SerializedName("rating_message_5")
        public String fiveStarMessage;
    }
}
