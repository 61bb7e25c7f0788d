/*
 * Checks the shared HTTP client against a local MockWebServer. The tests cover which headers it
 * adds from the static app and session settings, and where it takes each request's id and retry
 * count from. They also check that presenter posts deliver success, HTTP errors and connection
 * failures on the main thread. Every test first points the static settings at a fresh server, so
 * no test depends on another's values.
 */
package net.garrimex.core.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import net.garrimex.common.AppInfo;
import net.garrimex.common.UserSession;
import net.garrimex.core.mvp.AbsPresenter;
import net.garrimex.core.mvp.IRepository;
import net.garrimex.core.net.http.callback.ReqCallback;
import net.garrimex.data.logic.cs.ChatRequestIdentity;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        AppInfo.serverUrl = "http://127.0.0.1:" + server.getPort();
        AppInfo.appId = "app-1";
        // These settings are static and shared, so each test starts from the same values; a change
        // made inside a test lasts until the next setUp.
        AppInfo.isEncryptionDisabled = false;
        UserSession.accessToken = "";
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private RecordedRequest send(JSONObject body) throws Exception {
        server.enqueue(new MockResponse().setBody("{}"));
        // A null callback sends the request and ignores the reply. takeRequest waits up to five
        // seconds and returns null if nothing arrived.
        HttpClient.post("/path", body, null);
        return server.takeRequest(5, TimeUnit.SECONDS);
    }

    @Test
    public void headersFromSettingsAndFreshIdentity() throws Exception {
        UserSession.accessToken = "tok";
        RecordedRequest request = send(new JSONObject());
        assertEquals("/path", request.getPath());
        assertEquals("1.0", request.getHeader("X-EV"));
        assertEquals("Bearer tok", request.getHeader("authentication"));
        assertEquals("1.0", request.getHeader("X-AV"));
        assertEquals("6.2.2", request.getHeader("sdkversion"));
        assertEquals("app-1", request.getHeader("appId"));
        // With no id in the body, a fresh 36-character id is generated and the retry count
        // defaults to "0".
        assertEquals(36, request.getHeader("requestId").length());
        assertEquals("0", request.getHeader("retryCount"));
        assertEquals("{}", request.getBody().readUtf8());

        AppInfo.isEncryptionDisabled = true;
        UserSession.accessToken = "";
        RecordedRequest plain = send(new JSONObject());
        // With encryption disabled and an empty token, the X-EV, X-AV and authentication headers
        // are left out entirely, yet each request still gets its own id.
        assertNull(plain.getHeader("X-EV"));
        assertNull(plain.getHeader("authentication"));
        assertNull(plain.getHeader("X-AV"));
        assertNotEquals(request.getHeader("requestId"), plain.getHeader("requestId"));
    }

    @Test
    public void identityFromBodyThenTagThenHeaders() throws Exception {
        RecordedRequest fromBody = send(new JSONObject().put("eventId", "ev-1").put("retryCount", -3));
        // An eventId in the body becomes the request id, and a negative retry count is sent as
        // "0".
        assertEquals("ev-1", fromBody.getHeader("requestId"));
        assertEquals("0", fromBody.getHeader("retryCount"));

        RecordedRequest emptyEvent = send(new JSONObject().put("eventId", "").put("retryCount", 2));
        // An empty eventId counts as none, so an id is generated, while the retry count 2 is still
        // taken from the body.
        assertEquals(36, emptyEvent.getHeader("requestId").length());
        assertEquals("2", emptyEvent.getHeader("retryCount"));

        server.enqueue(new MockResponse());
        RequestBody body = RequestBody.create(HttpClient.JSON, "[1]");
        HttpClient.enqueue(new Request.Builder().url(HttpClient.url("/t")).post(body)
                .tag(ChatRequestIdentity.class, new ChatRequestIdentity("tag-1", 4)).build(), null);
        RecordedRequest fromTag = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("tag-1", fromTag.getHeader("requestId"));
        assertEquals("4", fromTag.getHeader("retryCount"));

        server.enqueue(new MockResponse());
        HttpClient.enqueue(new Request.Builder().url(HttpClient.url("/h"))
                .header("requestId", "hdr-1").header("retryCount", "")
                .post(RequestBody.create(HttpClient.JSON, "{\"eventId\":\"ev-2\",\"retryCount\":5}")).build(), null);
        RecordedRequest fromHeaders = server.takeRequest(5, TimeUnit.SECONDS);
        // Headers already on the request win over the body's eventId and retryCount, and even an
        // empty retryCount header is kept as is.
        assertEquals("hdr-1", fromHeaders.getHeader("requestId"));
        assertEquals("", fromHeaders.getHeader("retryCount"));
    }

    /** A presenter as the screens use it. */
    static class Presenter extends AbsPresenter<Object, IRepository> {
        Presenter(Context context) {
            super(context);
        }

        void send(ReqCallback<String> callback) {
            post("/p", new JSONObject(), callback);
        }
    }

    /**
     * Records the outcome and whether it ran on the main looper. The success body and the failure
     * code double as the finished flags.
     */
    static class Result implements ReqCallback<String> {
        String body;
        int code;
        boolean onMain;

        @Override
        public void onReqSuccess(String result) {
            body = result;
            onMain = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onFailure(String url, int code, String msg) {
            this.code = code;
            onMain = Looper.myLooper() == Looper.getMainLooper();
        }

        boolean await() throws InterruptedException {
            // Stops when a body or a nonzero code arrives, or after about five seconds. onMain
            // stays false if no callback ran, so the assertion also fails on a timeout.
            for (int i = 0; i < 500 && body == null && code == 0; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return onMain;
        }
    }

    @Test
    public void presenterPostDeliversOnMainThread() throws Exception {
        Presenter presenter = new Presenter(RuntimeEnvironment.getApplication());

        server.enqueue(new MockResponse().setBody("{\"ok\":1}"));
        Result ok = new Result();
        presenter.send(ok);
        assertTrue(ok.await());
        assertEquals("{\"ok\":1}", ok.body);

        server.enqueue(new MockResponse().setResponseCode(500).setBody("boom"));
        Result failed = new Result();
        presenter.send(failed);
        assertTrue(failed.await());
        assertEquals(500, failed.code);

        int port;
        // Opening and at once closing a socket on port 0 yields a port nothing listens on, so the
        // post is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        AppInfo.serverUrl = "http://127.0.0.1:" + port;
        Result refused = new Result();
        presenter.send(refused);
        assertTrue(refused.await());
        // A refused connection reaches onFailure with code -1, and onReqSuccess is not called.
        assertEquals(-1, refused.code);
        assertSame(null, refused.body);
    }
}
