/*
 * These tests drive the websocket managers against a local MockWebServer that upgrades one request
 * per enqueued response to a websocket, records every text message it receives and replies to each
 * with that message wrapped in a Status/Data envelope. The first test has a receiver send a
 * request on open, read the parsed reply and then disconnect. The second test closes the
 * connection from the server side and checks that a later sendRequest connects again and delivers.
 * Each connection the test expects needs its own acceptConnection call first. The server threads
 * and the test thread share received and serverSocket.
 */
package com.velvono.http;

import static com.velvono.http.HttpUtilsTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velvono.http.websocket.IWebSocketReceiver;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The websocket managers, as the app's presenters use them, against a local websocket server.
 */
@RunWith(RobolectricTestRunner.class)
public class JSONObjectWebSocketManagerTest {

    private final MockWebServer server = new MockWebServer();

    /** Text messages the server received, and the server side of the latest connection. */
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    /**
     * Volatile because onOpen writes it on the server's thread and the test thread reads it when
     * it closes the connection from the server side.
     */
    private volatile WebSocket serverSocket;

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** The next connection is accepted; each message is recorded and answered with {"Status":0,"Data":<message>}. */
    private void acceptConnection() {
        // Each MockResponse answers exactly one request, so this accepts one connection; a second
        // connection needs a second call.
        server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                serverSocket = webSocket;
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                received.add(text);
                // The reply embeds the text unchanged, so it is valid JSON only when the text is.
                // For example {"ReqType":1} is answered with {"Status":0,"Data":{"ReqType":1}},
                // which is why the test can read Data as an object.
                webSocket.send("{\"Status\":0,\"Data\":" + text + "}");
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // Answers the client's close with the same code so that the close handshake
                // completes on both sides.
                webSocket.close(code, null);
            }
        }));
    }

    private String wsUrl() {
        // MockWebServer answers any path with its next queued response, so /ws is not checked.
        return "ws://" + server.getHostName() + ":" + server.getPort() + "/ws";
    }

    @Test
    public void receiverSendsOnOpenAndGetsParsedReply() throws Exception {
        acceptConnection();
        SimpleJSONObjectWebSocketManager manager = new SimpleJSONObjectWebSocketManager("成分股插件", wsUrl());
        // CopyOnWriteArrayList because the manager's callbacks may add to these lists from other
        // threads while the test reads them.
        List<JSONObject> replies = new CopyOnWriteArrayList<>();
        List<String> closes = new CopyOnWriteArrayList<>();
        manager.setIWebSocketReceiver(new IWebSocketReceiver() {
            @Override
            public void onOpen() {
                // The request is sent from onOpen, so it goes out only once the connection is
                // open.
                manager.sendRequest("{\"ReqType\":1}");
            }

            @Override
            public void onClose() {
                closes.add("closed");
            }

            @Override
            public void onDataReceiver(JSONObject data) {
                replies.add(data);
                // Disconnecting inside the data callback leads to onClose, and the test waits for
                // that at the next idleUntil.
                manager.disconnectWithoutRetry();
            }
        });

        // Nothing else in this test calls connect, so the test relies on this call to start the
        // connection.
        manager.addObserver();

        idleUntil(() -> !closes.isEmpty());
        // poll returns null after one second if nothing arrived, so a missing message fails the
        // assertion instead of blocking the test.
        assertEquals("{\"ReqType\":1}", received.poll(1, TimeUnit.SECONDS));
        assertEquals(1, replies.size());
        assertEquals(1, replies.get(0).getJSONObject("Data").getInt("ReqType"));
        assertFalse(manager.isConnected());
    }

    @Test
    public void sendRequestReconnectsAfterServerClosed() throws Exception {
        acceptConnection();
        JSONObjectWebSocketManager manager = new JSONObjectWebSocketManager("大单", wsUrl());
        List<Object> states = new CopyOnWriteArrayList<>();
        // Records every notification argument: WSCState changes and, as a later check shows,
        // received replies as JSONObjects.
        manager.addObserver((observable, arg) -> states.add(arg));
        manager.connect();
        idleUntil(() -> states.contains(JSONObjectWebSocketManager.WSCState.OPEN));
        assertTrue(manager.isConnected());

        // Queued before the close so that the reconnect finds an upgrade waiting; without it the
        // new request would get no websocket.
        acceptConnection();
        serverSocket.close(1001, "going away");
        idleUntil(() -> states.contains(JSONObjectWebSocketManager.WSCState.CLOSE));
        assertFalse(manager.isConnected());

        List<Integer> codes = new CopyOnWriteArrayList<>();
        // The callback reports code 0 for this send, and that happens only after the manager has
        // connected again.
        manager.sendRequest("{\"ReqType\":2}", (request, code, msg) -> codes.add(code));

        idleUntil(() -> !codes.isEmpty());
        assertEquals(0, (int) codes.get(0));
        assertTrue(manager.isConnected());
        // The longer timeout covers the reconnect that happens before the message is sent.
        assertEquals("{\"ReqType\":2}", received.poll(5, TimeUnit.SECONDS));
        // Waits for the echoed reply to reach the observer before disconnecting, so it does not
        // arrive after the disconnect.
        idleUntil(() -> states.stream().anyMatch(s -> s instanceof JSONObject));
        manager.disconnectWithoutRetry();
    }
}
