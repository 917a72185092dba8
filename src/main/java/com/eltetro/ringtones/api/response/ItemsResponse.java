/*
 * Gson wrapper for a reply whose "items" array holds RingtoneSearch.Ringtone objects.
 */
package com.eltetro.ringtones.api.response;

import com.google.gson.annotations.SerializedName;
import com.eltetro.ringtones.util.RingtoneSearch;

import java.util.ArrayList;

public class ItemsResponse {
    @SerializedName("items")
    public ArrayList<RingtoneSearch.Ringtone> items;
}
