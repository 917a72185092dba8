package com.eltetro.ringtones.resolve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eltetro.ringtones.AppConfig;
import com.eltetro.ringtones.AppTestSupport;
import com.eltetro.ringtones.api.ApiClients;
import com.eltetro.ringtones.media.MediaRequest;
import com.eltetro.ringtones.media.SourceType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The converter ("record") extractor's status branches, against the stand-in converter.
 */
@RunWith(RobolectricTestRunner.class)
public class ResolveTest {
    private final List<String> steps = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.backendUp();
        AppConfig.getInstance().serverConfig = ApiClients.LanguageRequest.getConfig("en").blockingFirst();
        AppConfig.getInstance().downloadUrls = null;
    }

    private MediaRequest resolve(String id, SourceType type) {
        MediaRequest request = new MediaRequest(type, id, id);
        return MediaResolver.resolve(RuntimeEnvironment.getApplication(), request, type,
                (step, percent) -> steps.add(step + ":" + percent)).blockingLast();
    }

    @Test
    public void queuedThenConvertingThenDoneAddsTheStream() {
        MediaRequest request = resolve("forest-wind", SourceType.AUDIO_STREAM);
        assertEquals(List.of("1:0", "3:50", "4:100"), steps);
        assertEquals(1, request.getStreamItems().size());
        assertTrue(request.getStreamItems().get(0).name.matches("https://127\\.0\\.0\\.1:\\d+/apiv2/common/sounds/forest-wind\\.mp3"));
    }

    @Test
    public void aVideoGetsTheVideoUrl() {
        MediaRequest request = resolve("forest-wind", SourceType.VIDEO_STREAM);
        assertEquals(1, request.getSubItems().size());
        assertTrue(request.getSubItems().get(0).name.endsWith("/apiv2/common/videos/forest-wind.mp4"));
    }

    @Test
    public void anErrorStatusEndsWithALoadError() {
        MediaRequest request = resolve("no-such-video", SourceType.AUDIO_STREAM);
        assertEquals(List.of("-1:0"), steps);
        assertEquals(0, request.getStreamItems().size());
    }

    @Test
    public void aRefusedAppEndsWithALoadError() {
        AppConfig.getInstance().serverConfig.appInfo.passme = 0;
        resolve("forest-wind", SourceType.AUDIO_STREAM);
        assertEquals(List.of("-1:0"), steps);
    }
}
