/*
 * Builds two lazily cached Retrofit instances, each with Gson conversion, RxJava2 call adapters
 * and an HTTP client from MediaResolver.createClient(false), and creates the service proxies from
 * them as the class loads. searchSuggestions fetches suggestions on the IO scheduler and flattens
 * the JSON reply into a list of strings. pollStatus turns each status reply into a progress report
 * and asks again while the job is queued, finally emitting the last reply.
 */
package com.eltetro.ringtones.api;

import android.util.Log;

import com.eltetro.ringtones.AppConfig;
import com.eltetro.ringtones.api.service.ConfigService;
import com.eltetro.ringtones.api.service.MainService;
import com.eltetro.ringtones.api.service.SuggestService;
import com.eltetro.ringtones.api.response.StatusResponse;
import com.eltetro.ringtones.resolve.MediaResolver;
import com.eltetro.ringtones.player.download.DownloadObserver.ProgressCallback;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import io.reactivex.Flowable;

import retrofit2.Retrofit;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ApiClients {

    /**
     * https://suggestqueries.google.com
     */
    private static Retrofit suggestClient;
    public static SuggestService suggestService = buildSuggestClient().create(SuggestService.class);

    private static Retrofit apiClient;
    public static MainService apiService = buildSuggestClient().create(MainService.class);
    public static ConfigService configService = buildApiClient().create(ConfigService.class);


    /**
     * Builds the instance on the first call and returns the same one afterwards; both base URLs
     * end in a slash, as Retrofit requires for relative endpoint paths.
     */
    private static Retrofit buildApiClient() {
        if (apiClient != null) return apiClient;
        return apiClient = (new Retrofit.Builder()).baseUrl(AppConfig.backend("https://backend.example/apiv2/com.eltetro.ringtones/"))
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(MediaResolver.createClient(false))
                .build();
    }

    private static Retrofit buildSuggestClient() {
        if (suggestClient != null) return suggestClient;
        return suggestClient = (new Retrofit.Builder()).baseUrl(AppConfig.backend("https://suggestqueries.google.com/"))
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(MediaResolver.createClient(false))
                .build();
    }

    /**
     * Because map comes after observeOn, the body is parsed on the main thread. The reply is a
     * JSON array whose element at index 1 holds the suggestions: [\"cat\",[\"cat toys\",\"cat
     * sounds\"]] gives [\"cat toys\", \"cat sounds\"]. A reply not shaped this way fails the
     * stream with a JSONException.
     */
    public static Flowable<ArrayList<String>> searchSuggestions(String query, String country) {
        return suggestService.getSuggestions("firefox", query, "yt", country)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(res -> parseSuggestions(new JSONArray(res.string())
                        .getJSONArray(1)));
    }

    /**
     * Each element is passed through toString, so nested values become their JSON text; a null
     * array gives an empty list.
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
    public static Flowable<StatusResponse> pollStatus(String url, ProgressCallback progressCallback) {
        return apiService.getStatus(url).flatMap(res -> {

            // Progress is reported as (step, percent) pairs. Type queued with no status gives (0,
            // 0), then status queued gives (1, 0), processing (1, 30), downloading (2, 60) and
            // converting (3, 80). Type download gives (4, 100) and error gives (0, 0). Unlisted
            // strings report nothing, and a null type throws NullPointerException at this switch.
            switch (res.type) {
                case "queued":
                    if(res.status == null) {
                        progressCallback.onProgress(0, 0);
                        break;
                    }
                    switch (res.status) {
                        case "queued":
                            progressCallback.onProgress(1, 0);
                            break;
                        case "processing":
                            progressCallback.onProgress(1, 30);
                            break;
                        case "downloading":
                            progressCallback.onProgress(2, 60);
                            break;
                        case "converting":
                            progressCallback.onProgress(3, 80);
                            break;
                    }
                    break;
                case "download":
                    progressCallback.onProgress(4, 100);
                    break;
                case "error":
                    progressCallback.onProgress(0, 0);
                    break;
            }
            Log.d("XXXResponse", String.format("%s, type: %s, status: %s", url, res.type, res.status));
            // An unsuccessful reply is emitted as it is, whatever its type, which ends the
            // polling.
            if (!res.success) return Flowable.just(res);
            switch (res.type) {
                case "queued":

                    // Blocks the delivering thread for timeout milliseconds, then polls the URL
                    // the server returned, nesting one more request for each queued reply.
                    Thread.sleep(res.timeout);
                    return pollStatus(res.url, progressCallback);
                case "error":
                case "download":
                    return Flowable.just(res);
                default:
                    //continue with registered error handler.
                    throw new Exception("Unknown type!");
            }
        });
    }
}
