/*
 * Before each test, setup loads the server config from the stub and clears downloadUrls. The
 * resolve helper runs MediaResolver to its last emission and records each step. The webView helper
 * starts a DownloadWebView on a one-page web extractor and records what its callback reports. The
 * tests cover reporting a URL only once, the type check running off the main thread, and the steps
 * and items each converter status produces.
 */
package com.eltetro.ringtones.resolve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.eltetro.ringtones.AppConfig;
import com.eltetro.ringtones.AppTestSupport;
import com.eltetro.ringtones.api.ApiClients;
import com.eltetro.ringtones.media.ExtractorConfig;
import com.eltetro.ringtones.media.MediaRequest;
import com.eltetro.ringtones.media.SourceType;
import com.eltetro.ringtones.util.DownloadWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The converter ("record") extractor's status branches, against the stand-in converter, and the
 * web extractor's page script and type check.
 */
@RunWith(RobolectricTestRunner.class)
public class ResolveTest {
    /**
     * A thread-safe list and a volatile flag are used because the type check reports from a
     * background thread.
     */
    private final List<String> steps = new CopyOnWriteArrayList<>();
    private volatile boolean foundOnUiThread;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.backendUp();
        AppConfig.getInstance().serverConfig = ApiClients.configService.getConfig("en").blockingFirst();
        AppConfig.getInstance().downloadUrls = null;
    }

    private MediaRequest resolve(String id, SourceType type) {
        MediaRequest request = new MediaRequest(type, id, id);
        // blockingLast waits for the final emission, which is the request with its items filled
        // in.
        return MediaResolver.resolve(RuntimeEnvironment.getApplication(), request, type,
                (step, percent) -> steps.add(step + ":" + percent)).blockingLast();
    }

    private DownloadWebView webView(boolean checkMimeType) {
        ExtractorConfig config = new ExtractorConfig();
        config.name = "web";
        // ${ID} is the placeholder for the id passed to startDownload, here "forest-wind".
        config.url = "http://127.0.0.1/page/${ID}";
        config.opens = "page";
        config.checkMimeType = checkMimeType;
        config.allowed = new ArrayList<>(List.of("audio/mpeg"));
        return new DownloadWebView(RuntimeEnvironment.getApplication()).setCallback(new DownloadWebView.DownloadCallback() {
            @Override
            public void onResourceFound(String url, DownloadWebView view) {
                foundOnUiThread = Looper.getMainLooper().isCurrentThread();
                steps.add("found " + url);
            }

            @Override
            public void onError(String msg, DownloadWebView view) {
                steps.add(msg);
            }

            @Override
            public void onProgress(int progress, DownloadWebView view) {
            }
        }).startDownload(config, "forest-wind");
    }

    @Test
    public void theWebExtractorReportsAUrlOnceAndChecksItsTypeOffTheUiThread() throws Exception {
        // Fetches the page-script object registered as "JSIAPP" and calls its finish method by
        // reflection, as the page script would.
        Object page = shadowOf(webView(false)).getJavascriptInterface("JSIAPP");
        Method finish = page.getClass().getMethod("finish", String.class, int.class);
        finish.setAccessible(true);
        // A call with a null URL and code 500 reports nothing, while the call with a URL reports
        // it once. Idling one second runs whatever the calls posted.
        finish.invoke(page, null, 500);
        finish.invoke(page, "http://127.0.0.1/a.mp3", 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(List.of("found http://127.0.0.1/a.mp3"), steps);

        steps.clear();
        String sound = System.getProperty(AppConfig.BACKEND_PROPERTY) + "/apiv2/common/sounds/forest-wind.mp3";
        // With the type check on, a download of audio/mpeg from the stub is checked before it is
        // reported. The result comes from another thread, so the test polls for it.
        shadowOf(webView(true)).getDownloadListener().onDownloadStart(sound, "", "", "audio/mpeg", 0);
        AppTestSupport.waitFor("the type check", () -> !steps.isEmpty());
        assertEquals(List.of("found " + sound), steps);
        // The found callback must have run off the main looper's thread.
        assertFalse(foundOnUiThread);
    }

    @Test
    public void queuedThenConvertingThenDoneAddsTheStream() {
        MediaRequest request = resolve("forest-wind", SourceType.AUDIO_STREAM);
        // The converter passes through 1 at 0, 3 at 50 and 4 at 100. The stream URL may use any
        // port on 127.0.0.1.
        assertEquals(List.of("1:0", "3:50", "4:100"), steps);
        assertEquals(1, request.getStreamItems().size());
        assertTrue(request.getStreamItems().get(0).name.matches("https://127\\.0\\.0\\.1:\\d+/apiv2/common/sounds/forest-wind\\.mp3"));
    }

    @Test
    public void aVideoGetsTheVideoUrl() {
        MediaRequest request = resolve("forest-wind", SourceType.VIDEO_STREAM);
        // A video request gets its URL as a sub item rather than as a stream item.
        assertEquals(1, request.getSubItems().size());
        assertTrue(request.getSubItems().get(0).name.endsWith("/apiv2/common/videos/forest-wind.mp4"));
    }

    @Test
    public void anErrorStatusEndsWithALoadError() {
        MediaRequest request = resolve("no-such-video", SourceType.AUDIO_STREAM);
        // An error status reports step -1 only and adds no stream.
        assertEquals(List.of("-1:0"), steps);
        assertEquals(0, request.getStreamItems().size());
    }

    @Test
    public void aRefusedAppEndsWithALoadError() {
        // With passme set to 0, the resolver refuses the app and ends with the same -1 step.
        AppConfig.getInstance().serverConfig.appInfo.passme = 0;
        resolve("forest-wind", SourceType.AUDIO_STREAM);
        assertEquals(List.of("-1:0"), steps);
    }
}
