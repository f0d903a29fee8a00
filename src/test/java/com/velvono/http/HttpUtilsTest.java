/*
 * Runs HttpUtils against a MockWebServer that is started before each test, with Volley's queue set
 * up on the Robolectric application. Each test queues a canned reply, sends one request, and pumps
 * the main looper through idleUntil until a listener fills an AtomicReference. It then reads the
 * recorded request to check method, headers and body. The server hands out replies in the order
 * they were queued, one per request.
 */
package com.velvono.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velvono.common.CallbackAdapter;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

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

/**
 * HttpUtils sends through Volley to a local server; the listeners get the parsed reply or the error code.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own server, port and reply
     * queue.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        // Volley's queue must exist before any HttpUtils call.
        VolleyUtils.initRequestQueue(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void formPostDeliversResultOfCodeZero() throws Exception {
        // Code zero counts as success, and only the result object reaches onSuccessCode, which is
        // why count is read at its top level.
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"message\":\"ok\",\"result\":{\"count\":7}}"));
        HttpContentParams2 params = new HttpContentParams2();
        // The space and the Chinese name test form encoding: the space becomes a plus and the name
        // its UTF-8 percent bytes.
        params.put("sessionCode", "a b");
        params.put("name", "腾讯");
        AtomicReference<JSONObject> result = new AtomicReference<>();

        HttpUtils.post(server.url("/cus/q").toString(), params.get(), HttpUtils.createDefaultHeaderMap(),
                new VolleyResponseListener() {
                    @Override
                    public void onSuccessCode(JSONObject obj) {
                        result.set(obj);
                    }

                    @Override
                    public void onErrorCode(int errCode, String message) {
                        // An empty object on error still ends the wait, so the count check fails
                        // with 0 instead of timing out.
                        result.set(new JSONObject());
                    }
                });

        idleUntil(() -> result.get() != null);
        assertEquals(7, result.get().optInt("count"));
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        // startsWith lets a charset suffix follow the form type.
        assertTrue(request.getHeader("Content-Type").startsWith("application/x-www-form-urlencoded"));
        assertEquals("application/json; charset=utf-8", request.getHeader("Accept"));
        assertEquals("sessionCode=a+b&name=%E8%85%BE%E8%AE%AF", request.getBody().readUtf8());
    }

    /**
     * Its fields match the keys of each array element, and the test reads them directly after
     * parsing.
     */
    public static class Item {
        String name;
        int price;
    }

    @Test
    public void jsonPostParsesResultArrayIntoBeans() throws Exception {
        server.enqueue(new MockResponse().setBody(
                "{\"code\":0,\"message\":\"ok\",\"result\":[{\"name\":\"a\",\"price\":1},{\"name\":\"b\",\"price\":2}]}"));
        // Unlike HttpContentParams2 above, these params go out as a JSON body, as the Content-Type
        // and body checks below confirm.
        HttpContentParams params = new HttpContentParams();
        params.put("market", 2002);
        AtomicReference<List<Item>> items = new AtomicReference<>();

        HttpUtils.postResult(server.url("/list").toString(), params.get(),
                new JSONArrayVolleyResponseAdapter<Item>(new CallbackAdapter<Item>() {
                    @Override
                    public void callback(List<Item> list, int status, String msg) {
                        // The list is stored only after the status check, so a non-success status
                        // never hands the test a list.
                        assertEquals(SUCCESS, status);
                        items.set(list);
                    }
                }, Item.class));

        idleUntil(() -> items.get() != null);
        assertEquals(2, items.get().size());
        assertEquals("b", items.get().get(1).name);
        assertEquals(2, items.get().get(1).price);
        RecordedRequest request = server.takeRequest();
        assertTrue(request.getHeader("Content-Type").startsWith("application/json"));
        assertEquals(2002, new JSONObject(request.getBody().readUtf8()).getInt("market"));
    }

    @Test
    public void failuresReachOnErrorCodeWithTheirCodes() throws Exception {
        // A non-zero code in an HTTP 200 reply reaches onErrorCode with the server's own code and
        // message.
        server.enqueue(new MockResponse().setBody("{\"code\":1031,\"message\":\"session invalid\"}"));
        assertEquals("1031 session invalid", postAndGetError(server.url("/a").toString()));

        server.enqueue(new MockResponse().setResponseCode(500).setBody("{}"));
        // For a 500 status, non-JSON text and a closed server, only the code is compared, since
        // the message comes from HttpUtils rather than the reply.
        assertEquals(ResponseListener.ERR_SERVER + "", postAndGetError(server.url("/b").toString()).split(" ")[0]);

        server.enqueue(new MockResponse().setBody("<html>not json</html>"));
        assertEquals(ResponseListener.ERR_PARSE + "", postAndGetError(server.url("/c").toString()).split(" ")[0]);

        // The URL is taken before shutdown, so it still names the port that now refuses
        // connections.
        String closedUrl = server.url("/d").toString();
        server.shutdown();
        assertEquals(ResponseListener.ERR_NO_CONNECTION + "", postAndGetError(closedUrl).split(" ")[0]);
    }

    private static String postAndGetError(String url) {
        AtomicReference<String> error = new AtomicReference<>();
        // This overload takes a ready-made body string and no header map.
        HttpUtils.post(url, "k=v", new VolleyResponseListener() {
            @Override
            public void onSuccessCode(JSONObject obj) {
                error.set("success");
            }

            @Override
            public void onErrorCode(int errCode, String message) {
                error.set(errCode + " " + message);
            }
        });
        idleUntil(() -> error.get() != null);
        return error.get();
    }

    /** Volley delivers on the main looper: run it until the condition holds. */
    static void idleUntil(BooleanSupplier condition) {
        // Ten seconds bounds the wait, so a listener that is never called fails the test instead
        // of hanging it.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each pass runs whatever Volley has posted to the main looper, then sleeps briefly so
            // the network threads can finish.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
