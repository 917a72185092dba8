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

import f.a.l;
import f.a.r.c_2;

import g.a0;
import g.b0;
import g.c0;
import g.f0;
import g.h0.a;
import g.v;
import g.x;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class MediaResolver {

    private static v jsonMediaType = g.v.a("application/json; charset=utf-8");
    private static Locale locale = Resources.getSystem().getConfiguration().locale;

    public static x createClient(boolean autoRedirect) {
        g.k.a cst = new g.k.a(g.k.h);
        cst.a(true);
        cst.a(f0.TLS_1_2, f0.TLS_1_1, f0.TLS_1_0);
        cst.a(g.h_2.s,
                g.h_2.u,
                g.h_2.l,
                g.h_2.o,
                g.h_2.n,
                g.h_2.q,
                g.h_2.r,
                g.h_2.m,
                g.h_2.p,
                g.h_2.g,
                g.h_2.f,
                g.h_2.i
        );
        g.k cs = cst.a();

        x.b okHTTPClientBuilder = new x.b();
        okHTTPClientBuilder.a(Arrays.asList(cs, g.k.i));

        if(autoRedirect){
            okHTTPClientBuilder.b(chain -> {
                logWarning("redirect: " + chain.d().g().toString());
                return chain.a(chain.d());
            });
        }else {
            a logging = new a();
            logging.a(a.a_2.BODY);
            okHTTPClientBuilder.a(logging);
        }
        return okHTTPClientBuilder.a();
    }

    public static l<MediaRequest> tryExtractors(Context context, MediaRequest request, final SourceType sourceType, final DownloadObserver.ProgressCallback progress) {
        // Initialize atomic ints so that, when lambdas use them, they are
        // treated as effectively final
        final AtomicInteger index = new AtomicInteger(0);
        final AtomicBoolean complete = new AtomicBoolean(false);

        return l.a(request)
                .a((MediaRequest media) -> {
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
                        if(config.name.equals("api")){
                            String url = AppConfig.buildUrl(sourceType, request.getVideoId(), !config.direct);
                            // single status call; a "download" answer adds its url as a stream
                            return ApiClients.pollStatus(url, progress)
                                    .a()
                                    .c(t -> {
                                        return new StatusResponse();
                                    })
                                    .a((StatusResponse status) -> {
                                        if(status.success && status.action.equals("download")){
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
                                        return l.a(request);
                                    });
                        }else{
                            if(config.name.equals("record")){
                                return resolve(context, request, sourceType, progress);
                            }

                            return createDownloadTask(config, context, request, sourceType, progress);
                        }
                    }
                    return l.a(request);
                })
                .b((MediaRequest r) -> {
                    // move on to the next extractor; stop after the last one or once a stream was found
                    index.incrementAndGet();
                    if(sourceType == SourceType.AUDIO_STREAM) {
                        if(index.get() >= AppConfig.getInstance().serverConfig.extractors.audio.size()) {
                            complete.set(true);
                            logAudio("end of extractors.");
                        }
                    } else if(index.get() >= AppConfig.getInstance().serverConfig.extractors.video.size()) {
                        complete.set(true);
                        logAudio("end of extractors.");
                    }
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
                .c((Throwable tr)-> {
                    tr.printStackTrace();
                    logAudio(String.format("error happened => %s", tr.getMessage()));
                    complete.set(true);
                    progress.onProgress(-1, 0);
                    return request;
                })
                .a((c_2)() -> {
                    return complete.get();
                })
                .a();
    }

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

    private static l<ParamBundle> requestApiInfo(){
        // resolve if required
        if(AppConfig.getInstance().downloadUrls != null){
            return l.a(AppConfig.getInstance().downloadUrls);
        }

        return l.a(1)
                .a((Integer ignored) -> {

                    try {
                        x okHTTPClient = createClient(false);
                        JSONObject jsonRequest = new JSONObject();
                        jsonRequest.put("display_name", locale.getDisplayName(new Locale("en")));
                        jsonRequest.put("passme", AppConfig.getInstance().serverConfig.appInfo.passme);
                        jsonRequest.put("package", AppConfig.getInstance().serverConfig.appInfo.packageName);
                        jsonRequest.put("versionName", AppConfig.getInstance().serverConfig.appInfo.versionName);
                        b0 postBody = b0.a(
                                jsonMediaType,
                                jsonRequest.toString());

                        a0.a requestBuilder = new a0.a();
                        requestBuilder
                                .b(AppConfig.getInstance().serverConfig.appInfo.url)
                                .a(postBody);
                        a0 requestHTTP = requestBuilder.a();

                        c0 response = null;
                        try {
                            response = okHTTPClient.a(requestHTTP).e();

                            if (response.d() != null) {
                                String json = response.d().l();

                                JSONObject reader = new JSONObject(json);

                                ParamBundle resp = new ParamBundle();
                                resp.setEnabled(true);
                                resp.put("downUrl", reader.getString("downUrl"));
                                resp.put("zamankontrol", reader.getString("zamankontrol"));
                                resp.put("arabulpasskoy", reader.getString("arabulpasskoy"));
                                resp.put("birpassbk1", reader.getString("birpassbk1"));
                                resp.put("fbiprepass2", reader.getString("fbiprepass2"));
                                AppConfig.getInstance().downloadUrls = resp;
                                return l.a(resp);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }

                    return l.a(new ParamBundle());
                })
                .c(t -> {
                    t.printStackTrace();
                    return new ParamBundle();
                });
    }

    private static l<ParamBundle> requestHashes(ParamBundle tub){
        return l.a(1)
                .a((Integer ignored) -> {
                    try {
                        if (tub.enabled) {
                            x okHTTPClient = createClient(false);
                            JSONObject jsonRequest = new JSONObject();
                            jsonRequest.put("PackageSHA2048key", "com.muzik.indirme");
                            jsonRequest.put("Primerdifpass1", tub.getString("birpassbk1"));
                            jsonRequest.put("Secpass2key", tub.getString("fbiprepass2"));

                            b0 postBody = b0.a(
                                    jsonMediaType,
                                    jsonRequest.toString());

                            a0.a requestBuilder = new a0.a();
                            requestBuilder.b(tub.getString("downUrl"));
                            requestBuilder.a(postBody);
                            a0 requestHTTP = requestBuilder.a();

                            c0 response = null;
                            try {
                                response = okHTTPClient.a(requestHTTP).e();

                                if (response.d() != null) {
                                    String json = response.d().l();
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

                                    return l.a(req);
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

                    return l.a(new ParamBundle());
                })
                .c(t -> {
                    t.printStackTrace();
                    return new ParamBundle();
                });
    }

    private static l<ParamBundle> resolveDownload(String v, SourceType type, boolean retry) {
        return requestApiInfo()
                .a((ParamBundle resp) -> {
                    return requestHashes(resp);
                })
                .a((ParamBundle dubResp) -> {
                    try {
                        if (dubResp.enabled) {
                            x okHTTPClient = createClient(false);
                            String surl;
                            String param = "";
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
                            String url = String.format(surl + "fetch?v=%s&%s%s",URLEncoder.encode("https://www.youtube.com/watch?v="+v, "UTF-8"), hash, param);
                            logError("URL IS=>"+url);
                            a0.a requestBuilder = new a0.a();
                            requestBuilder.b(url);
                            requestBuilder.b();
                            a0 requestHTTP = requestBuilder.a();

                            c0 response = null;
                            try {
                                response = okHTTPClient.a(requestHTTP).e();

                                if (response.d() != null) {
                                    String json = response.d().l();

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
                                        return resolveDownload(v, type, true);
                                    }
                                    return l.a(req);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            logError("DownResponse is not success");
                        }
                    } catch (Exception e2) {
                        throw e2;
                    }

                    return l.a(new ParamBundle());
                });
    }

    private static l<MediaRequest> createDownloadTask(ExtractorConfig config, Context context, MediaRequest request, final SourceType sourceType, final DownloadObserver.ProgressCallback progress) {
        return l.a(new DownloadTask(context,progress,sourceType,request,config))
                .b(f.a.o.b.a.a());
    }

    public static l<MediaRequest> resolve(Context context, MediaRequest request, final SourceType sourceType, final DownloadObserver.ProgressCallback progress) {
        final AtomicBoolean complete = new AtomicBoolean(false);
        return resolveDownload(request.getVideoId(), sourceType, false)
                .a((ParamBundle status) -> {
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
                                    progress.onProgress(3, status.getInt("step_progress"));
                                } else {
                                    logError("step_id is undefined, will finish progress ["+status.getString("step_id")+"]");
                                    complete.set(true);
                                    progress.onProgress(-1, status.getInt("progress"));
                                }
                            } else if(status.getString("status").equalsIgnoreCase("timeout") ||
                                    status.getString("status").equalsIgnoreCase("queued") ||
                                    status.getString("status").equalsIgnoreCase("downloading")) {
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
                    return l.a(request);
                })
                .c((Throwable tr) -> {
                    tr.printStackTrace();
                    complete.set(true);
                    progress.onProgress(-1, 0);
                    return request;
                })
                .a((c_2)() -> {
                    return complete.get();
                })
                .a();
    }
}
