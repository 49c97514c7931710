/*
 * Checks how LogEngine caches failed log uploads by stage, using the SdkServer test service. First
 * uploads are made to fail so bodies are cached by stage. Then the server is stopped and restarted
 * on the same port, and a later manual-stage upload must carry its cached bodies while the live
 * stage's bodies stay cached. uploadWith searches every upload the current server recorded for one
 * whose body list holds a given action. The test replaces the static SdkTestSupport.SERVER with
 * the restarted server, and tearDown turns log failure off on whichever server is current.
 */
package com.lorritor.ulog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorritor.SdkTestSupport;
import com.lorritor.module.LogBean;
import com.lorritor.stub.SdkServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;
import java.util.HashMap;

import static com.lorritor.SdkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LogEngineTest {

    @After
    public void tearDown() {
        // SERVER is a static shared across test classes, so failure mode is reset for later tests.
        SERVER.setLogFailing(false);
    }

    /** The upload received whose body holds the action, or null. */
    private static JsonObject uploadWith(String action) {
        // Reads SERVER on each call, so after the restart only uploads to the new server are
        // searched.
        for (JsonObject log : SERVER.getLogs()) {
            if (!log.has("body")) {
                continue; // a clock upload
            }
            for (JsonElement body : log.getAsJsonArray("body")) {
                // Returns the first upload that holds the action, checking each body's action
                // field.
                if (action.equals(body.getAsJsonObject().get("action").getAsString())) {
                    return log;
                }
            }
        }
        return null;
    }

    @Test
    public void failedUploadIsCachedByStageAndSentWithItsNextUploadOnly() throws Exception {
        SERVER.setLogFailing(true); // first, so that LogEngine's addresses name the stand-in
        // A fresh cache map, so bodies left by other tests do not change the counts below.
        LogEngine.bodyCache = new HashMap<>();
        LogBean first = LogBeanFactory.getLogBean(LogEnum.LogStage.MANUAL);
        first.getBody().add(LogBeanFactory.getBodyBean("manual_front", LogEnum.LogLevel.I, "isFront", "true"));

        // The server answers with failure, so the upload is recorded and its body then cached
        // under the key "manual", matching the header's stage.
        LogEngine.submit(first);
        waitUntil(() -> LogEngine.bodyCache.containsKey("manual"));
        // The failing upload still reached the server, which is why uploadWith finds it.
        assertEquals("manual", uploadWith("manual_front").getAsJsonObject("header").get("stage").getAsString());

        // the service is down: the upload fails to connect, and the stage's bodies are cached again
        int port = URI.create(SERVER.getUrl()).getPort();
        // With the server stopped, the next uploads fail to connect rather than get a failing
        // answer.
        SERVER.stop();
        LogBean down = LogBeanFactory.getLogBean(LogEnum.LogStage.MANUAL);
        down.getBody().add(LogBeanFactory.getBodyBean("manual_back", LogEnum.LogLevel.I, "isFront", "false"));
        LogEngine.preSubmitLogBean(down, false);
        LogBean live = LogBeanFactory.getLogBean(LogEnum.LogStage.LIVE);
        live.getBody().add(LogBeanFactory.getBodyBean("live_start", LogEnum.LogLevel.I, "msg", "start"));
        LogEngine.preSubmitLogBean(live, false);
        // Both stages must be cached before the server comes back, or the next upload could race
        // with these.
        waitUntil(() -> LogEngine.bodyCache.containsKey("manual") && LogEngine.bodyCache.containsKey("live"));
        // Two manual bodies: manual_front from the failed answer and manual_back from the refused
        // connection.
        assertEquals(2, LogEngine.bodyCache.get("manual").size());
        // The same port keeps the addresses LogEngine already holds valid; assigning the static
        // also points tearDown and uploadWith at the new server.
        SdkTestSupport.SERVER = new SdkServer(port).start();

        LogBean next = LogBeanFactory.getLogBean(LogEnum.LogStage.MANUAL);
        next.getBody().add(LogBeanFactory.getBodyBean("manual_input", LogEnum.LogLevel.I, "msg", "done"));
        LogEngine.preSubmitLogBean(next, false);
        // Waits for this body in particular, since the earlier uploads went to the old server.
        waitUntil(() -> uploadWith("manual_input") != null);

        // the cached bodies went out again with the stage's next upload; the other stage's wait for its own
        assertEquals(3, uploadWith("manual_input").getAsJsonArray("body").size());
        // Sending the cached bodies clears the manual entry.
        assertFalse(LogEngine.bodyCache.containsKey("manual"));
        // The live entry is untouched by a manual upload and still holds live_start.
        assertTrue(LogEngine.bodyCache.get("live").stream().anyMatch(body -> "live_start".equals(body.getAction())));
    }
}
