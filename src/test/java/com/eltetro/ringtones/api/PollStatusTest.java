/*
 * Tests ApiClients.pollStatus against the stub backend. Each step the poll reports is recorded as
 * "step:percent", and the reply taken with blockingFirst is compared with where polling should end
 * for each kind of item.
 */
package com.eltetro.ringtones.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eltetro.ringtones.AppConfig;
import com.eltetro.ringtones.AppTestSupport;
import com.eltetro.ringtones.api.response.StatusResponse;
import com.eltetro.ringtones.media.SourceType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import retrofit2.HttpException;

@RunWith(RobolectricTestRunner.class)
public class PollStatusTest {
    private final List<String> steps = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.backendUp();
    }

    private StatusResponse poll(String url) {
        // Per the assertions, the first reply emitted is already the final one. The progress steps
        // arrive only through the callback.
        return ApiClients.pollStatus(url, (step, percent) -> steps.add(step + ":" + percent)).blockingFirst();
    }

    @Test
    public void queuedRepliesArePolledUntilTheDownloadWithTheirProgress() {
        StatusResponse reply = poll(AppConfig.buildUrl(SourceType.AUDIO_STREAM, "rain-drops", true));
        assertEquals("download", reply.type);
        assertTrue(reply.url.endsWith("/apiv2/common/sounds/rain-drops.mp3"));
        // A queued, converted item reports step 1 at 0, then 3 at 80, then 4 at 100.
        assertEquals(List.of("1:0", "3:80", "4:100"), steps);
    }

    @Test
    public void aDirectItemSkipsConverting() {
        StatusResponse reply = poll(AppConfig.buildUrl(SourceType.VIDEO_STREAM, "rain-drops", false));
        assertTrue(reply.url.endsWith("/apiv2/common/videos/rain-drops.mp4"));
        assertEquals(List.of("1:0", "4:100"), steps);
    }

    @Test
    public void anErrorReplyEndsThePolling() {
        StatusResponse reply = poll(AppConfig.buildUrl(SourceType.AUDIO_STREAM, "no-such-sound", true));
        assertEquals("error", reply.type);
        // An error reply ends polling after reporting step 0 at 0.
        assertEquals(List.of("0:0"), steps);
    }

    @Test(expected = HttpException.class)
    public void aFailedRequestIsAnError() throws Throwable {
        try {
            // A path the backend does not serve makes the request fail with an HTTP error.
            poll(AppConfig.backend("https://backend.example/apiv2/com.eltetro.ringtones/nothing"));
        } catch (RuntimeException e) {
            // Rethrows the cause when there is one, so the expected exception type is checked
            // against the underlying error.
            throw e.getCause() != null ? e.getCause() : e;
        }
    }
}
