/*
 * connect starts okhttp's socket, and a private Listener translates its events. mConnected is set
 * on open and cleared on every closing path, and it gates isConnected and sendTextMessage.
 * mDisconnectCalled suppresses a late open. Messages above the size limit are dropped and close
 * the socket with CLOSE_TOO_BIG, and an AtomicBoolean in the Listener limits onClose to a single
 * post.
 */
package com.velvono.http.websocket;

import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * 经由okhttp的WebSocket实现的连接。一个对象对应一次连接，ConnectionHandler的回调转到主线程；
 * 连接失败、被关闭或主动disconnect()后，都会回调一次onClose。
 */
public class WebSocketConnection implements WebSocket {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private volatile okhttp3.WebSocket mWebSocket;

    private volatile boolean mConnected;

    private volatile boolean mDisconnectCalled;

    @Override
    public void connect(String wsUri, ConnectionHandler handler, WebSocketOptions options) {
        int maxMessageSize = options == null ? Integer.MAX_VALUE : options.getMaxMessagePayloadSize();
        Request request = new Request.Builder().url(wsUri).build();
        mWebSocket = CLIENT.newWebSocket(request, new Listener(handler, maxMessageSize));
    }

    @Override
    public void disconnect() {
        mDisconnectCalled = true;
        mConnected = false;
        okhttp3.WebSocket webSocket = mWebSocket;
        if (webSocket != null) {
            // Normal-closure code 1000; onClose still comes later, from okhttp's closed or failure
            // event.
            webSocket.close(1000, null);
        }
    }

    @Override
    public boolean isConnected() {
        return mConnected;
    }

    @Override
    public boolean sendTextMessage(String payload) {
        okhttp3.WebSocket webSocket = mWebSocket;
        // Returns false while not connected; otherwise okhttp's send decides, and it refuses when
        // its outgoing queue is full or the socket is closing.
        return mConnected && webSocket != null && webSocket.send(payload);
    }

    private final class Listener extends WebSocketListener {

        private final ConnectionHandler mHandler;
        private final int mMaxMessageSize;
        private final AtomicBoolean mClosed = new AtomicBoolean();

        Listener(ConnectionHandler handler, int maxMessageSize) {
            this.mHandler = handler;
            this.mMaxMessageSize = maxMessageSize;
        }

        @Override
        public void onOpen(okhttp3.WebSocket webSocket, Response response) {
            // An open that races with disconnect() leaves mConnected false and posts no onOpen.
            if (mDisconnectCalled) {
                return;
            }
            mConnected = true;
            mMainHandler.post(mHandler::onOpen);
        }

        @Override
        public void onMessage(okhttp3.WebSocket webSocket, String text) {
            // The limit counts UTF-8 bytes, not characters: three Chinese characters make 9 bytes.
            if (!tooBig(webSocket, text.getBytes(StandardCharsets.UTF_8).length)) {
                mMainHandler.post(() -> mHandler.onTextMessage(text));
            }
        }

        @Override
        public void onMessage(okhttp3.WebSocket webSocket, ByteString bytes) {
            if (!tooBig(webSocket, bytes.size())) {
                byte[] payload = bytes.toByteArray();
                mMainHandler.post(() -> mHandler.onBinaryMessage(payload));
            }
        }

        @Override
        public void onClosing(okhttp3.WebSocket webSocket, int code, String reason) {
            // Answers the peer's close with the same code, so okhttp can finish the handshake and
            // call onClosed.
            mConnected = false;
            webSocket.close(code, null);
        }

        @Override
        public void onClosed(okhttp3.WebSocket webSocket, int code, String reason) {
            closed(code, reason);
        }

        @Override
        public void onFailure(okhttp3.WebSocket webSocket, Throwable t, Response response) {
            // A failure carries no close code, so CLOSE_ABNORMAL is reported with the exception
            // text as the reason.
            closed(CLOSE_ABNORMAL, t.toString());
        }

        private boolean tooBig(okhttp3.WebSocket webSocket, int size) {
            if (size <= mMaxMessageSize) {
                return false;
            }
            mConnected = false;
            // The message is dropped and the whole connection closes; onClose follows once okhttp
            // reports the close.
            webSocket.close(CLOSE_TOO_BIG, "message of " + size + " bytes");
            return true;
        }

        private void closed(int code, String reason) {
            mConnected = false;
            // Only the first of onClosed and onFailure posts onClose.
            if (mClosed.compareAndSet(false, true)) {
                mMainHandler.post(() -> mHandler.onClose(code, reason));
            }
        }
    }
}
