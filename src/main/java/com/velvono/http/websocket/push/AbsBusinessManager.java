/*
 * Wraps one BasicWebSocketManager for a named address and funnels queued sends, connects,
 * disconnects and received text through a Handler on the main looper, so these actions run one at
 * a time in the order they were posted. Connection events arrive through the WebSocketCallback
 * methods, and onMessage queues the text so that handleMessage later passes non-empty text to the
 * overridable handleMessage(String). Queued sends report back through onSendResultFor, while
 * sendTextMessage writes at once on the caller's thread. The lifecycle methods of
 * BusinessLifeCycleCallback are left to subclasses, which can also change the payload limit
 * through getPayloadLength.
 */
package com.velvono.http.websocket.push;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.velvono.http.websocket.WebSocketConnection;
import com.velvono.util.LogUtils;

/**
 * WebSocket消息通知处理
 */
public abstract class AbsBusinessManager implements WebSocketCallback, Handler.Callback, BusinessLifeCycleCallback {

    private static final String TAG = "";

    private BasicWebSocketManager mWSManager;

    private String name;
    private String address;

    private Handler mThreadHandler;

    /**
     * Codes for the handler queue; handleMessage dispatches on these values and returns false for
     * any other code.
     */
    private static final int WHAT_SEND = 0;
    private static final int WHAT_GET = WHAT_SEND + 1;
    private static final int WHAT_CONNECT = WHAT_SEND + 2;
    private static final int WHAT_DISCONNECT = WHAT_SEND + 3;
    private static final int WHAT_RECONNECT = WHAT_SEND + 4;

    public AbsBusinessManager(String name, String address) {
        this.name = name;
        this.address = address;
        init();
    }

    private void init() {
        try {
            // BasicWebSocketManager throws on an empty address and the catch swallows it, leaving
            // both mWSManager and mThreadHandler null; queued calls are then dropped by
            // sendHandlerMessage and isConnected returns false.
            mWSManager = new BasicWebSocketManager(address, this);
            initHandlerThread();
        } catch (Exception ex) {
            LogUtils.DEBUG.e(TAG, ex.getMessage());
        }
    }

    private void initHandlerThread() {
        synchronized (AbsBusinessManager.class) {
            // Bound to the main looper, so handleMessage and every connect, send and disconnect it
            // triggers run on the main thread.
            mThreadHandler = new Handler(Looper.getMainLooper(), this);
        }
    }

    private void sendHandlerMessage(int what, String content) {
        if (mThreadHandler != null) {
            Message msg = Message.obtain();
            msg.what = what;
            msg.obj = content;
            try {
                // If posting throws, the handler is rebuilt, but this message is lost and not
                // re-sent.
                mThreadHandler.sendMessage(msg);
            } catch (Exception e) {
                initHandlerThread();
            }
        }
    }

    /**
     * 直接发送消息，不经过<b>队列</b>
     */
    public final boolean sendTextMessage(String content) {
        // Writes on the calling thread, bypassing the queue; when not connected it returns false
        // and nothing is sent or reported to onSendResultFor.
        if (isConnected()) {
            LogUtils.DEBUG.d(getClass().getSimpleName(), "send==>>" + content);
            return mWSManager.sendTextMessage(content);
        }
        LogUtils.DEBUG.e(TAG, "无法发送信息，连接已断开");
        return false;
    }

    /**
     * 采用<b>队列</b>发送消息，结果通过onSendResultFor()回调
     */
    public final void sendTextMessage2(String content) {
        sendHandlerMessage(WHAT_SEND, content);
    }

    /**
     * 默认<b>不会</b>进行断开后的重连
     */
    public void disconnect() {
        sendHandlerMessage(WHAT_DISCONNECT, null);
    }

    /**
     * Posts the same message as disconnect, so both close the socket and clear its connection in
     * the same way.
     */
    public void disconnectWithoutRetry() {
        sendHandlerMessage(WHAT_DISCONNECT, null);
    }

    public final boolean isConnected() {
        try {
            return mWSManager.isConnected();
        } catch (Exception e) {
            LogUtils.DEBUG.e(TAG, e.getMessage());
        }
        return false;
    }

    public WebSocketConnection getWebSocketConnection() {
        try {
            return mWSManager.getWebSocketConnection();
        } catch (Exception e) {
            LogUtils.DEBUG.e(TAG, e.getMessage());
        }
        return null;
    }

    public void connect() {// 连接后，不进行断开的重新连接
        sendHandlerMessage(WHAT_CONNECT, null);
    }

    /**
     * The connected check happens when the message is handled, not when it is posted, so several
     * queued reconnects start at most one connection.
     */
    public void reconnect() {// 未连接时重新连接
        sendHandlerMessage(WHAT_RECONNECT, null);
    }

    @Override
    public void onOpen() {
        LogUtils.PUSH.v(TAG, getMsgTag() + " onOpen() ");
    }

    @Override
    public void onMessage(String msg) {
        LogUtils.PUSH.v(TAG, getMsgTag() + " onMessage() \n" + msg);
        // Queued so that subclass parsing runs on the main thread, after any sends or connects
        // posted earlier.
        sendHandlerMessage(WHAT_GET, msg);
    }

    @Override
    public void onRawTextMessage(byte[] payload) {
        LogUtils.PUSH.v(TAG, getMsgTag() + " onRawTextMessage() \n" + new String(payload));
    }

    @Override
    public void onBinaryMessage(byte[] payload) {
        LogUtils.PUSH.v(TAG, getMsgTag() + " onBinaryMessage() \n" + new String(payload));
    }

    @Override
    public void onClose(int code, String reason, boolean manualClose) {
        LogUtils.DEBUG.e(TAG, getMsgTag() + " onClose() code=" + code + ", msg=" + reason + ", remote=" + manualClose);
    }

    @Override
    public void onError(Exception e) {
        LogUtils.DEBUG.e(TAG, getMsgTag() + " onError() " + e.toString(), e);
    }

    private String getMsgTag() {
        // The tag combines the name, the address and the current thread's name and id, which shows
        // whether a callback arrived off the main thread.
        return "[" + name +":" + address + "/" + Thread.currentThread().getName() + "" + Thread.currentThread().getId() + "]";
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getAddress() {
        return address;
    }

    public final void setAddress(String url) {
        // Empty or null URLs are ignored; the new address takes effect at the next connect,
        // because BasicWebSocketManager reads it only there.
        if(!TextUtils.isEmpty(url)) {
            if (mWSManager != null) {
                mWSManager.setAddress(url);
            }
            this.address = url;
        }
    }

    /**
     * 队列发送消息的结果回调，默认打印发送结果
     */
    protected void onSendResultFor(boolean success, String content) {
        LogUtils.DEBUG.i(TAG, (success ? "发送推送信息成功" : "发送推送信息失败") + ">>" + content);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == WHAT_SEND) {
            String content = (String) msg.obj;
            // The send happens when the message is dequeued, so success reflects the connection
            // state at that moment rather than when sendTextMessage2 was called.
            onSendResultFor(mWSManager.sendTextMessage(content), content);
            return true;
        } else if (msg.what == WHAT_GET) {// 耗时操作建议使用异步，避免阻塞主线程
            String content = (String) msg.obj;
            if (!TextUtils.isEmpty(content)) {
                handleMessage(content);
            }
            return true;
        } else if (msg.what == WHAT_CONNECT) {
            // The same length limits both a single frame and a whole message.
            mWSManager.connect(getPayloadLength());
            return true;
        } else if (msg.what == WHAT_DISCONNECT) {
            mWSManager.disconnectWebSocket();
            return true;
        } else if (msg.what == WHAT_RECONNECT) {
            if (!isConnected()) {
                connect();
            }
            return  true;
        }
        return false;
    }

    protected int getPayloadLength(){
        // 128 * 1024 = 131072 bytes, the same default that BasicWebSocketManager.connect() uses.
        return 128 * 1024;
    }

    /**
     * Default does nothing; it is called on the main thread and only with non-empty text.
     */
    protected void handleMessage(String content) {
    }

}
