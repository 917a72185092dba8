/*
 * Finds a playable stream URL for a MediaRequest by trying the server-configured extractors in
 * order, adding the result to the request's stream items for audio or its sub items for video.
 * tryExtractors drives the loop. It picks the extractor at a shared index and runs one of three
 * paths: the api status call, the polling converter path in resolve, or a WebView DownloadTask. It
 * then advances the index and repeats until a stream is found, the list ends or an error occurs.
 * The converter path chains requestApiInfo, requestHashes and resolveDownload, each a blocking
 * OkHttp call deferred until subscription. resolve re-runs that chain after sleeping for the
 * server's timeout. Progress leaves through the callback as codes, with 4 for a found stream, -1
 * for a failure that ends the loop and -2 for an error after which it can go on.
 */
package com.eltetro.ringtones.resolve;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.eltetro.ringtones.AppConfig;
import com.eltetro.ringtones.api.ApiClients;
import com.eltetro.ringtones.api.response.ParamBundle;
import com.eltetro.ringtones.api.response.StatusResponse;
import com.eltetro.ringtones.media.AudioFormat;
import com.eltetro.ringtones.media.BitrateItem;
import com.eltetro.ringtones.media.ExtractorConfig;
import com.eltetro.ringtones.media.MediaRequest;
import com.eltetro.ringtones.media.SourceType;
import com.eltetro.ringtones.media.SubItem;
import com.eltetro.ringtones.player.download.DownloadObserver;

import io.reactivex.Observable;
import io.reactivex.functions.BooleanSupplier;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.TlsVersion;
import okhttp3.logging.HttpLoggingInterceptor;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class MediaResolver {

    /**
     * Shared by every JSON POST body built below.
     */
    private static MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
    /**
     * Read once when the class loads, so a later change of the system locale is not seen by
     * requestApiInfo.
     */
    private static Locale locale = Resources.getSystem().getConfiguration().locale;

    /**
     * Builds a new client on every call; nothing is cached between calls.
     */
    public static OkHttpClient createClient(boolean autoRedirect) {
        // The spec allows TLS 1.0 to 1.2 with only the cipher suites listed here; adding CLEARTEXT
        // below keeps plain http URLs usable as well.
        ConnectionSpec.Builder cst = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS);
        cst.supportsTlsExtensions(true);
        cst.tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_1, TlsVersion.TLS_1_0);
        cst.cipherSuites(CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384,
                CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,
                CipherSuite.TLS_ECDHE_ECDSA_WITH_CHACHA20_POLY1305_SHA256,
                CipherSuite.TLS_ECDHE_RSA_WITH_CHACHA20_POLY1305_SHA256,
                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,
                CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA,
                CipherSuite.TLS_RSA_WITH_AES_128_GCM_SHA256,
                CipherSuite.TLS_RSA_WITH_AES_256_GCM_SHA384,
                CipherSuite.TLS_RSA_WITH_AES_128_CBC_SHA,
                CipherSuite.TLS_RSA_WITH_AES_256_CBC_SHA
        );
        ConnectionSpec cs = cst.build();

        OkHttpClient.Builder okHTTPClientBuilder = new OkHttpClient.Builder();
        okHTTPClientBuilder.connectionSpecs(Arrays.asList(cs, ConnectionSpec.CLEARTEXT));

        // The flag only chooses the logging, and OkHttp follows redirects by its default in both
        // cases. When true, a network interceptor logs each request URL; OkHttp runs it once per
        // network hop, so every redirect target is logged. When false, full bodies are logged once
        // per call.
        if(autoRedirect){
            okHTTPClientBuilder.addNetworkInterceptor(chain -> {
                logWarning("redirect: " + chain.request().url().toString());
                return chain.proceed(chain.request());
            });
        }else {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            okHTTPClientBuilder.addInterceptor(logging);
        }
        return okHTTPClientBuilder.build();
    }

    /**
     * The returned Observable is shared, so concurrent subscribers drive one loop; index and
     * complete are created per call, so each call starts at the first extractor. Example with
     * three audio extractors that find nothing: index goes from 0 to 1, then to 2, then to 3,
     * where the size check sets complete and repeatUntil stops.
     */
    public static Observable<MediaRequest> tryExtractors(Context context, MediaRequest request, final SourceType sourceType, final DownloadObserver.ProgressCallback progress) {
        // Initialize atomic ints so that, when lambdas use them, they are
        // treated as effectively final
        final AtomicInteger index = new AtomicInteger(0);
        final AtomicBoolean complete = new AtomicBoolean(false);

        return Observable.just(request)
                .flatMap((MediaRequest media) -> {
                    // config stays null once index has run past the list for this source type, and
                    // the request is then passed on unchanged.
                    ExtractorConfig config = null;
                    if(sourceType == SourceType.AUDIO_STREAM) {
                        if(index.get() < AppConfig.getInstance().serverConfig.extractors.audio.size()) {
                            config = AppConfig.getInstance().serverConfig.extractors.audio.get(index.get());
                        }
                    } else {
                        if(index.get() < AppConfig.getInstance().serverConfig.extractors.video.size()) {
                            config = AppConfig.getInstance().serverConfig.extractors.video.get(index.get());
                        }
                    }
                    if(config != null){
                        logAudio(String.format("Trying %s now!", config.name));
                        // The name field selects the strategy: "api" uses the status client,
                        // "record" the converter polling in resolve, and any other name a WebView
                        // DownloadTask driven by config.
                        if(config.name.equals("api")){
                            String url = AppConfig.buildUrl(sourceType, request.getVideoId(), !config.direct);
                            // single status call; a "download" answer adds its url as a stream
                            return ApiClients.pollStatus(url, progress)
                                    .toObservable()
                                    .onErrorReturn(t -> {
                                        return new StatusResponse();
                                    })
                                    .flatMap((StatusResponse status) -> {
                                        // Only a successful "download" answer adds an item, with a
                                        // fixed MP3 bitrate of 250 for audio or an MPEG-4
                                        // "800x600" entry for video. Any other answer leaves the
                                        // request as it was, and the map step moves on.
                                        if(status.success && status.type.equals("download")){
                                            if(sourceType == SourceType.AUDIO_STREAM)
                                                request.getStreamItems().add(
                                                        new BitrateItem(
                                                                status.url,
                                                                AudioFormat.MP3,
                                                                250
                                                        ));
                                            else
                                                request.getSubItems().add(
                                                        new SubItem(
                                                                status.url,
                                                                AudioFormat.MPEG_4,
                                                                "800x600"
                                                        ));
                                            progress.onProgress(4,100);
                                        }
                                        return Observable.just(request);
                                    });
                        }else{
                            if(config.name.equals("record")){
                                return resolve(context, request, sourceType, progress);
                            }

                            // The task builds a WebView, so it is subscribed on the main thread;
                            // WebListener emits the request once the page reports a resource or an
                            // error.
                            return createDownloadTask(config, context, request, sourceType, progress);
                        }
                    }
                    return Observable.just(request);
                })
                .map((MediaRequest r) -> {
                    // move on to the next extractor; stop after the last one or once a stream was found
                    index.incrementAndGet();
                    // Reaching the end of the list and finding a stream both only set complete;
                    // repeatUntil reads the flag after this emission completes.
                    if(sourceType == SourceType.AUDIO_STREAM) {
                        if(index.get() >= AppConfig.getInstance().serverConfig.extractors.audio.size()) {
                            complete.set(true);
                            logAudio("end of extractors.");
                        }
                    } else if(index.get() >= AppConfig.getInstance().serverConfig.extractors.video.size()) {
                        complete.set(true);
                        logAudio("end of extractors.");
                    }
                    // Success is judged on the outer request, which every strategy mutates in
                    // place, so items added by an earlier extractor also count.
                    if(sourceType == SourceType.AUDIO_STREAM) {
                        if(request.getStreamItems().size() > 0) {
                            complete.set(true);
                            logAudio("success!");
                        }
                    } else if(request.getSubItems().size() > 0) {
                        complete.set(true);
                        logAudio("success!");
                    }
                    return r;
                })
                .onErrorReturn((Throwable tr)-> {
                    tr.printStackTrace();
                    logAudio(String.format("error happened => %s", tr.getMessage()));
                    complete.set(true);
                    progress.onProgress(-1, 0);
                    return request;
                })
                .repeatUntil((BooleanSupplier)() -> {
                    return complete.get();
                })
                .share();
    }

    /**
     * An extractor failed: stop trying and report a load error.
     */
    static void onResolveStreamsError(AtomicBoolean cancelled, DownloadObserver.ProgressCallback listener, MediaRequest request, Throwable error) {
        logAudio(String.format("error happened => %s", error.getMessage()));
        // cancelled is set so a caller holding the same flag sees the failure; request is not
        // changed and error is only logged.
        cancelled.set(true);
        listener.onProgress(-1, 0);
    }

    /**
     * The fast path failed: report an error; the extractors may still be tried.
     */
    static void onResolveStreamsFastError(AtomicBoolean cancelled, DownloadObserver.ProgressCallback listener, MediaRequest request, Throwable error) {
        logAudio(String.format("fast path failed => %s", error.getMessage()));
        // -2 is reported and cancelled is left unset, so a caller's loop can go on.
        listener.onProgress(-2, 0);
    }

    /**
     * One extractor finished: move on to the next, and stop after the last one or once it found a
     * stream.
     */
    static void onStreamsResolved(AtomicInteger counter, SourceType mediaType, AtomicBoolean done, MediaRequest request, MediaRequest result) {
        // Example: with two video extractors and no sub items yet, the first call raises counter
        // to 1 and leaves done false. The second raises it to 2, which reaches the count and sets
        // done.
        int count = mediaType == SourceType.AUDIO_STREAM ? AppConfig.getInstance().serverConfig.extractors.audio.size()
                : AppConfig.getInstance().serverConfig.extractors.video.size();
        boolean found = mediaType == SourceType.AUDIO_STREAM ? result.getStreamItems().size() > 0 : result.getSubItems().size() > 0;
        // counter is raised before the check even when found is true, so the run that succeeded is
        // counted too.
        if (counter.incrementAndGet() >= count || found) {
            done.set(true);
        }
    }

    /**
     * logInfo, logWarning and logError share one tag, while logAudio uses its own tag for the
     * extractor loop.
     */
    public static void logInfo(String message){
        Log.d("XXXResponse", message);
    }

    static void logAudio(String message){
        Log.d("AUDIO_SOURCE_MANAGER", message);
    }

    public static void logWarning(String message){
        Log.w("XXXResponse", message);
    }

    public static void logError(String message){
        Log.e("XXXResponse", message);
    }

    /**
     * Returns the bundle cached in AppConfig.downloadUrls when present; the cache is checked when
     * this method is called, not when the result is subscribed. Only a fully parsed answer is
     * cached, so after a failure the next call posts again.
     */
    private static Observable<ParamBundle> requestApiInfo(){
        // resolve if required
        if(AppConfig.getInstance().downloadUrls != null){
            return Observable.just(AppConfig.getInstance().downloadUrls);
        }

        // just(1).flatMap defers the blocking POST until subscription; the value 1 itself is
        // ignored.
        return Observable.just(1)
                .flatMap((Integer ignored) -> {

                    try {
                        OkHttpClient okHTTPClient = createClient(false);
                        JSONObject jsonRequest = new JSONObject();
                        // The system locale's display name, written in English.
                        jsonRequest.put("display_name", locale.getDisplayName(new Locale("en")));
                        jsonRequest.put("passme", AppConfig.getInstance().serverConfig.appInfo.passme);
                        jsonRequest.put("package", AppConfig.getInstance().serverConfig.appInfo.packageName);
                        jsonRequest.put("versionName", AppConfig.getInstance().serverConfig.appInfo.versionName);
                        RequestBody postBody = RequestBody.create(
                                jsonMediaType,
                                jsonRequest.toString());

                        Request.Builder requestBuilder = new Request.Builder();
                        requestBuilder
                                .url(AppConfig.getInstance().serverConfig.appInfo.url)
                                .post(postBody);
                        Request requestHTTP = requestBuilder.build();

                        Response response = null;
                        try {
                            response = okHTTPClient.newCall(requestHTTP).execute();

                            // A body is parsed whatever the status code. If a key is missing,
                            // getString throws, the inner catch logs it, and the method falls
                            // through to an empty bundle.
                            if (response.body() != null) {
                                String json = response.body().string();

                                JSONObject reader = new JSONObject(json);

                                ParamBundle resp = new ParamBundle();
                                resp.setEnabled(true);
                                resp.put("downUrl", reader.getString("downUrl"));
                                resp.put("zamankontrol", reader.getString("zamankontrol"));
                                resp.put("arabulpasskoy", reader.getString("arabulpasskoy"));
                                resp.put("birpassbk1", reader.getString("birpassbk1"));
                                resp.put("fbiprepass2", reader.getString("fbiprepass2"));
                                AppConfig.getInstance().downloadUrls = resp;
                                return Observable.just(resp);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }

                    // Every failure path ends here with a new ParamBundle that this code never
                    // marks enabled; requestHashes checks that flag before posting.
                    return Observable.just(new ParamBundle());
                })
                .onErrorReturn(t -> {
                    t.printStackTrace();
                    return new ParamBundle();
                });
    }

    /**
     * Takes the bundle from requestApiInfo and, if it is enabled, posts two of its values to its
     * downUrl. The six values of the answer come back in a new enabled bundle; otherwise the
     * result is a new bundle not marked enabled.
     */
    private static Observable<ParamBundle> requestHashes(ParamBundle tub){
        return Observable.just(1)
                .flatMap((Integer ignored) -> {
                    try {
                        if (tub.enabled) {
                            OkHttpClient okHTTPClient = createClient(false);
                            JSONObject jsonRequest = new JSONObject();
                            // The package value sent here is a fixed string, not the appInfo
                            // package name that requestApiInfo sends.
                            jsonRequest.put("PackageSHA2048key", "com.muzik.indirme");
                            jsonRequest.put("Primerdifpass1", tub.getString("birpassbk1"));
                            jsonRequest.put("Secpass2key", tub.getString("fbiprepass2"));

                            RequestBody postBody = RequestBody.create(
                                    jsonMediaType,
                                    jsonRequest.toString());

                            Request.Builder requestBuilder = new Request.Builder();
                            requestBuilder.url(tub.getString("downUrl"));
                            requestBuilder.post(postBody);
                            Request requestHTTP = requestBuilder.build();

                            Response response = null;
                            try {
                                response = okHTTPClient.newCall(requestHTTP).execute();

                                if (response.body() != null) {
                                    String json = response.body().string();
                                    Log.d("XXXRESPONSE", json);

                                    JSONObject reader = new JSONObject(json);

                                    ParamBundle req = new ParamBundle();
                                    req.setEnabled(true);
                                    req.put("hash", reader.getString("hash"));
                                    req.put("hash_yedek", reader.getString("hash_yedek"));
                                    req.put("site", reader.getString("site"));
                                    req.put("site_yedek", reader.getString("site_yedek"));
                                    req.put("site_mp4", reader.getString("site_mp4"));
                                    req.put("site_mp4_yedek", reader.getString("site_mp4_yedek"));

                                    return Observable.just(req);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            logError("TubResponse is not success");
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }

                    // Disabled input, a missing body or any caught exception ends here;
                    // onErrorReturn covers errors raised outside the try blocks.
                    return Observable.just(new ParamBundle());
                })
                .onErrorReturn(t -> {
                    t.printStackTrace();
                    return new ParamBundle();
                });
    }

    /**
     * Runs one converter request: the two setup calls, then a GET whose JSON fields are copied
     * into a bundle. Missing keys get defaults: "" for strings, 0 for numbers, and ready becomes 1
     * or 0. retry selects the backup hash, and only the one-time retry below passes true.
     */
    private static Observable<ParamBundle> resolveDownload(String v, SourceType type, boolean retry) {
        return requestApiInfo()
                .flatMap((ParamBundle resp) -> {
                    return requestHashes(resp);
                })
                .flatMap((ParamBundle dubResp) -> {
                    try {
                        if (dubResp.enabled) {
                            OkHttpClient okHTTPClient = createClient(false);
                            String surl;
                            String param = "";
                            // Audio uses the site base; video uses site_mp4 and appends &type=mp4.
                            if(type == SourceType.AUDIO_STREAM)
                                surl = dubResp.getString("site");
                            else {
                                surl = dubResp.getString("site_mp4");
                                param = "&type=mp4";
                            }
                            String hash;
                            if(retry)
                                hash = dubResp.getString("hash_yedek");
                            else
                                hash = dubResp.getString("hash");
                            // Example for video id abc in audio mode: surl +
                            // "fetch?v=https%3A%2F%2Fwww.youtube.com%2Fwatch%3Fv%3Dabc&" + hash.
                            // The watch URL is form-encoded so its own ? and = do not split the
                            // outer query.
                            String url = String.format(surl + "fetch?v=%s&%s%s",URLEncoder.encode("https://www.youtube.com/watch?v="+v, "UTF-8"), hash, param);
                            logError("URL IS=>"+url);
                            Request.Builder requestBuilder = new Request.Builder();
                            requestBuilder.url(url);
                            requestBuilder.get();
                            Request requestHTTP = requestBuilder.build();

                            Response response = null;
                            try {
                                response = okHTTPClient.newCall(requestHTTP).execute();

                                if (response.body() != null) {
                                    String json = response.body().string();

                                    Log.d("XXXRESPONSE", json);

                                    JSONObject reader = new JSONObject(json);

                                    ParamBundle req = new ParamBundle();
                                    req.put("status", reader.has("status") ? reader.getString("status") : "");
                                    req.put("step_id", reader.has("step_id") ? reader.getString("step_id") : "");
                                    req.put("url", reader.has("url") ? reader.getString("url") : "");
                                    req.put("video_url", reader.has("video_url") ? reader.getString("video_url") : "");
                                    req.put("step_progress", reader.has("step_progress") ? reader.getInt("step_progress") : 0);
                                    req.put("progress", reader.has("progress") ? reader.getInt("progress") : 0);
                                    req.put("ready", reader.has("ready") && reader.getBoolean("ready") ? 1 : 0);
                                    req.put("message", reader.has("message") ? reader.getString("message") : "");
                                    req.put("timeout", reader.has("timeout") ? reader.getInt("timeout") : 0);
                                    logError("status=>"+req.getString("status")+" | step=>"+req.getString("step_id")+
                                            " | progress=>"+req.getInt("progress")+" | step_progress=>"+req.getInt("step_progress"));
                                    // eğer video disabled ise ikinci hash ile denemeli... bir kere dene stop
                                    if(!retry && req.getString("message").contains("disabled")){
                                        // The retry repeats both setup requests, the first served
                                        // from the cache. Because retry is true there, it cannot
                                        // recurse again.
                                        return resolveDownload(v, type, true);
                                    }
                                    return Observable.just(req);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            logError("DownResponse is not success");
                        }
                    } catch (Exception e2) {
                        // Exceptions from outside the inner try are rethrown, so they reach
                        // resolve's onErrorReturn, which ends its polling with -1.
                        throw e2;
                    }

                    // A missing body, a caught request error or a disabled bundle yields an empty
                    // bundle, whose status resolve then inspects.
                    return Observable.just(new ParamBundle());
                });
    }

    /**
     * Adapts the Flowable DownloadTask to an Observable and subscribes it on the main thread,
     * where the WebView has to be created.
     */
    private static Observable<MediaRequest> createDownloadTask(ExtractorConfig config, Context context, MediaRequest request, final SourceType sourceType, final DownloadObserver.ProgressCallback progress) {
        return Observable.fromPublisher(new DownloadTask(context,progress,sourceType,request,config))
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Polls the converter until it reports a final state. Each pass runs resolveDownload and
     * handles the status, and repeatUntil re-runs the whole chain while complete is false. Waiting
     * states block the current thread for the server's timeout before the next pass: timeout 5
     * sleeps 5000 ms, and timeout 0 polls again at once. The request is emitted after every pass,
     * not only at the end.
     */
    public static Observable<MediaRequest> resolve(Context context, MediaRequest request, final SourceType sourceType, final DownloadObserver.ProgressCallback progress) {
        // complete is created per call and set only by final states or errors, which is what stops
        // the repeat.
        final AtomicBoolean complete = new AtomicBoolean(false);
        return resolveDownload(request.getVideoId(), sourceType, false)
                .flatMap((ParamBundle status) -> {
                    try {
                        if(status.getString("status") != null) {
                            if(status.getString("status").equalsIgnoreCase("ok")) {
                                if(status.getString("step_id").equalsIgnoreCase("done") || status.getInt("ready") > 0) {
                                    logError("success url:"+status.getString("url"));
                                    logError("success video_url:"+status.getString("video_url"));
                                    complete.set(true);
                                    progress.onProgress(4, status.getInt("progress"));
                                    if(sourceType == SourceType.AUDIO_STREAM)
                                        request.getStreamItems().add(
                                                new BitrateItem(
                                                        String.format("https:%s", status.getString("url")),
                                                        AudioFormat.MP3,
                                                        250
                                                ));
                                    else
                                        request.getSubItems().add(
                                                new SubItem(
                                                        String.format("https:%s", status.getString("video_url")),
                                                        AudioFormat.MPEG_4,
                                                        "800x600"
                                                ));

                                } else if(status.getString("step_id").equalsIgnoreCase("converting") || status.getString("step_id").equalsIgnoreCase("fetching_information")) {
                                    // wait the server's timeout before polling again
                                    logWarning("converting, step_progress:"+status.getInt("step_progress")+", will wait "+
                                            status.getInt("timeout")+" sec");
                                    Thread.sleep(status.getInt("timeout") * 1000);
                                    // Stage 3 is reported only after the wait, just before the
                                    // next pass starts.
                                    progress.onProgress(3, status.getInt("step_progress"));
                                } else {
                                    logError("step_id is undefined, will finish progress ["+status.getString("step_id")+"]");
                                    complete.set(true);
                                    progress.onProgress(-1, status.getInt("progress"));
                                }
                            } else if(status.getString("status").equalsIgnoreCase("timeout") ||
                                    status.getString("status").equalsIgnoreCase("queued") ||
                                    status.getString("status").equalsIgnoreCase("downloading")) {
                                // All three waiting steps sleep for the timeout and report stage 1
                                // with step_progress; they differ only in the logged message.
                                if(status.getString("step_id").equalsIgnoreCase("waiting_for_worker")) {
                                    logWarning("waiting for worker, will wait "+status.getInt("timeout")+" sec");
                                    Thread.sleep(status.getInt("timeout") * 1000);
                                    progress.onProgress(1, status.getInt("step_progress"));
                                } else if(status.getString("step_id").equalsIgnoreCase("in_queue") || status.getString("step_id").equalsIgnoreCase("fetching_information")) {
                                    logWarning("waiting in queue, will wait "+status.getInt("timeout")+" sec");
                                    Thread.sleep(status.getInt("timeout") * 1000);
                                    progress.onProgress(1, status.getInt("step_progress"));
                                } else {
                                    logWarning("waiting in queue, will wait "+status.getInt("timeout")+" sec");
                                    Thread.sleep(status.getInt("timeout") * 1000);
                                    progress.onProgress(1, status.getInt("step_progress"));
                                }
                            } else if(status.getString("status").equalsIgnoreCase("error")) {
                                // Both error outcomes end polling with -1; the message text only
                                // changes the log line.
                                if(status.getString("message").contains("60 minutes")) {
                                    logError("status is error, will finish progress ["+status.getString("status")+"]");
                                    complete.set(true);
                                    progress.onProgress(-1, status.getInt("progress"));
                                } else {
                                    logError("status is error, will try alternative ["+status.getString("status")+"]");
                                    complete.set(true);
                                    progress.onProgress(-1, status.getInt("progress"));
                                }
                            } else {
                                // failed
                                logError("status is undefined, will finish progress ["+status.getString("status")+"]");
                                complete.set(true);
                                progress.onProgress(-1, status.getInt("progress"));
                            }
                        }else{
                            logError("status is null, will finish progress");
                            complete.set(true);
                            progress.onProgress(-1, status.getInt("progress"));
                        }
                    } catch(Throwable t) {
                        throw t;
                    }
                    return Observable.just(request);
                })
                .onErrorReturn((Throwable tr) -> {
                    tr.printStackTrace();
                    complete.set(true);
                    progress.onProgress(-1, 0);
                    return request;
                })
                .repeatUntil((BooleanSupplier)() -> {
                    return complete.get();
                })
                .share();
    }
}
