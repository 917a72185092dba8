package com.eltetro.ringtones.api;

import android.util.Log;

import com.eltetro.ringtones.api.service.ConfigService;
import com.eltetro.ringtones.api.service.MainService;
import com.eltetro.ringtones.api.service.SuggestService;
import com.eltetro.ringtones.api.response.StatusResponse;
import com.eltetro.ringtones.resolve.MediaResolver;
import com.eltetro.ringtones.player.download.DownloadObserver.ProgressCallback;

import e.c.a.a.a.g_2;

import f.a.d_2;

import j.l;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Lazily built HTTP clients and service interfaces, held in static fields.
 */
public class ApiClients {

    /**
     * https://suggestqueries.google.com
     */
    private static l suggestClient;
    /**
     * The static fields initialize in textual order, so each builder runs at most once per base
     * URL.
     */
    public static SuggestService suggestService = buildSuggestClient().a(SuggestService.class);

    private static l apiClient;
    public static MainService apiService = buildSuggestClient().a(MainService.class);
    public static ConfigService adsService = buildApiClient().a(ConfigService.class);


    private static l buildApiClient() {
        // Caches the instance so that services built later share one client.
        if (apiClient != null) return apiClient;
        return apiClient = (new l.b()).a("https://backend.example/apiv2/com.eltetro.ringtones/")
                .a(j.o.a.a.a())
                .a(g_2.a())
                .a(MediaResolver.createClient(false))
                .a();
    }

    private static l buildSuggestClient() {
        if (suggestClient != null) return suggestClient;
        return suggestClient = (new l.b()).a("https://suggestqueries.google.com/")
                .a(j.o.a.a.a())
                .a(g_2.a())
                .a(MediaResolver.createClient(false))
                .a();
    }

    /**
     * Asks the suggestion service for completions of query. The work runs on a background
     * scheduler and the results are delivered on the main scheduler.
     */
    public static d_2<ArrayList<String>> searchSuggestions(String country, String query) {
        return suggestService.a("firefox", query, "yt", country)
                .b(f.a.v.a.b())
                .a(f.a.o.b.a.a())
                .b(res -> parseSuggestions(new JSONArray(res.l())
                        .getJSONArray(1)));
    }

    /**
     * Returns an empty list when items is null. Each element is turned into its string form.
     */
    private static ArrayList<String> parseSuggestions(JSONArray items) throws JSONException {
        ArrayList<String> list = new ArrayList<>();
        if (items == null) return list;
        for (int i = 0, l = items.length(); i < l; i++) {
            list.add(items.get(i).toString());
        }
        return list;
    }

    /**
     * Reports the job's progress and keeps polling while the server answers "queued".
     */
    public static d_2<StatusResponse> pollStatus(String url, ProgressCallback progressCallback) {
        return apiService.a(url).a(res -> {

            // The first switch only maps the state to progress. Types and statuses not listed here
            // report nothing.
            switch (res.type) {
                case "queued":
                    // A "queued" reply with no status reports step 0 and 0 percent.
                    if(res.status == null) {
                        progressCallback.a(0, 0);
                        break;
                    }
                    switch (res.status) {
                        case "queued":
                            progressCallback.a(1, 0);
                            break;
                        case "processing":
                            progressCallback.a(1, 30);
                            break;
                        case "downloading":
                            progressCallback.a(2, 60);
                            break;
                        case "converting":
                            progressCallback.a(3, 80);
                            break;
                    }
                    break;
                case "download":
                    progressCallback.a(4, 100);
                    break;
                case "error":
                    progressCallback.a(0, 0);
                    break;
            }
            Log.d("XXXResponse", String.format("%s, type: %s, status: %s", url, res.type, res.status));
            // An unsuccessful reply ends polling and is emitted as is, whatever its type.
            if (!res.success) return d_2.b(res);
            switch (res.type) {
                case "queued":

                    // Blocks the current thread for res.timeout milliseconds between polls. Each
                    // poll adds one more level of recursion.
                    Thread.sleep(res.timeout);
                    // The next poll uses the URL from the reply, not the original one.
                    return pollStatus(res.url, progressCallback);
                case "error":
                case "download":
                    return d_2.b(res);
                default:
                    //continue with registered error handler.
                    throw new Exception("Unknown type!");
            }
        });
    }
}
