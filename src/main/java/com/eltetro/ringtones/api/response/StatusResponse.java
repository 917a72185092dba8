/*
 * Gson model of one job status reply, as read by ApiClients.pollStatus.
 */
package com.eltetro.ringtones.api.response;

import com.google.gson.annotations.SerializedName;

public class StatusResponse {
    @SerializedName("type")
    public String type;

    @SerializedName("url")
    public String url;

    @SerializedName("status")
    public String status;

    @SerializedName("timeout")
    public int timeout;

    /**
     * Stays false when the key is missing, so pollStatus emits such a reply without polling again.
     */
    @SerializedName("success")
    public boolean success = false;
}
