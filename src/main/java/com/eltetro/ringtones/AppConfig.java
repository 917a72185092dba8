package com.eltetro.ringtones;

import com.eltetro.ringtones.api.response.AppConfigResponse;
import com.eltetro.ringtones.api.response.ParamBundle;
import com.eltetro.ringtones.download.DownloadState;
import com.eltetro.ringtones.media.SourceType;

/**
 * The app's state for one run: the server config, offline mode, the download waiting for
 * permission, the converter's settings and the folders downloads go to.
 */
public class AppConfig {
    /**
     * System property that points the backend and the suggestion host at another server, e.g.
     * "http://127.0.0.1:8080". Without it the code's own URLs stay.
     */
    public static final String BACKEND_PROPERTY = "ringtones.backend";

    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static final AppConfig instance = new AppConfig();

    /**
     * Set only when the config call succeeds; offlineMode is true when it failed.
     */
    public AppConfigResponse serverConfig;
    public boolean offlineMode = false;
    public DownloadState session;
    public ParamBundle downloadUrls;
    public String musicDir;
    public String videoDir;

    public static AppConfig getInstance() {
        return instance;
    }

    /**
     * Swaps the backend's and the suggestion service's host for the one the setting names.
     */
    public static String backend(String url) {
        String host = System.getProperty(BACKEND_PROPERTY);
        // An unset or empty property leaves the URL as given.
        if (host == null || host.isEmpty()) return url;
        return url.replace("https://backend.example", host).replace("https://suggestqueries.google.com", host);
    }

    /**
     * The status poll of the "api" extractor for one video, as mp3 or mp4.
     */
    public static String buildUrl(SourceType type, String videoId, boolean convert) {
        // Any type other than AUDIO_STREAM asks for mp4, and convert is sent as 1 or 0. E.g.
        // audio, id "abc", convert true gives
        // ".../com.eltetro.ringtones/status/mp3/abc?convert=1".
        return String.format("%sstatus/%s/%s?convert=%d", backend("https://backend.example/apiv2/com.eltetro.ringtones/"),
                type == SourceType.AUDIO_STREAM ? "mp3" : "mp4", videoId, convert ? 1 : 0);
    }
}
