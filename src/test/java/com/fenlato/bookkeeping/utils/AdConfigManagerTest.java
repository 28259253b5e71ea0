/*
 * Runs AdConfigManager.fetchAdConfig against a local MockWebServer. setUp clears statics,
 * including the RetrofitClient instance, and then points RetrofitClient.BASE_URL at the server, so
 * the client built on the next call uses it. fetch blocks until the callback delivers a value
 * while the main looper keeps running. The tests check the signed request, which statuses show
 * ads, and that a failed request repeats the last answer or gives false when there is none.
 */
package com.fenlato.bookkeeping.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fenlato.bookkeeping.TestSupport;
import com.fenlato.bookkeeping.network.RetrofitClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class AdConfigManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        server = new MockWebServer();
        server.start();
        RetrofitClient.BASE_URL = server.url("/").toString();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private Boolean fetch() throws Exception {
        AtomicReference<Boolean> result = new AtomicReference<>();
        AdConfigManager.fetchAdConfig(context, result::set);
        TestSupport.waitFor(() -> result.get() != null);
        return result.get();
    }

    private void answerStatus(int status) {
        // Replies with code 0 and data.examineStatus set to the given value.
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"msg\":\"ok\",\"data\":{\"examineStatus\":" + status + "}}"));
    }

    @Test
    public void statusOneShowsAdsAndRequestIsSigned() throws Exception {
        answerStatus(1);
        assertTrue(fetch());
        assertTrue(AdConfigManager.shouldShowAd);

        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("/api/version/state", request.getPath());
        String appId = request.getHeader("appId");
        String timestamp = request.getHeader("timestamp");
        assertEquals("YOUR_APP_ID", appId);
        // sign is the MD5 of appId, secret and timestamp concatenated in that order, written as 32
        // hex characters.
        assertEquals(Md5Util.md5(appId + "YOUR_APP_SECRET" + timestamp), request.getHeader("sign"));
        assertEquals(32, request.getHeader("sign").length());
        String body = request.getBody().readUtf8();
        assertTrue(body, body.contains("\"version\":\"xiaomi\""));
        assertTrue(body, body.contains("\"channelId\":1"));
        assertTrue(body, body.contains("\"project\":\"keep_accounts\""));

        // A server error after a successful fetch repeats the last result, which is true.
        server.enqueue(new MockResponse().setResponseCode(500));
        assertTrue(fetch());
    }

    @Test
    public void otherStatusHidesAdsAndIsCached() throws Exception {
        answerStatus(1);
        assertTrue(fetch());
        answerStatus(0);
        assertFalse(fetch());
        // A reply with a non-zero code and no data keeps the false from the previous call.
        server.enqueue(new MockResponse().setBody("{\"code\":1}"));
        assertFalse(fetch());
    }

    @Test
    public void errorOrNoServerFallsBackToFalse() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        assertFalse(fetch());
        // With the server gone the connection fails, and both the result and shouldShowAd stay
        // false.
        server.shutdown();
        assertFalse(fetch());
        assertFalse(AdConfigManager.shouldShowAd);
    }

    @Test
    public void md5IsLowercaseHex() {
        // The standard MD5 value for abc shows that the digest is written as lowercase hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.md5("abc"));
    }
}
