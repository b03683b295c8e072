/*
 * Keeps one WebSocket connection and forwards its events to an IWebSocketCallBack on the socket's
 * own threads. requestNetWork drops any current client and schedules connect on a single-thread
 * scheduler: at once the first time, after the delay when replacing. The field is nulled before
 * closing, so the old socket's close is not reported. Every access to client goes through
 * synchronized methods.
 */
package com.cyvalia.common.tool.webSocket;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 长连接：连接 url 并把连接事件回调给 IWebSocketCallBack（回调在长连接线程中）
 */
public class WebSocketUtil {

    /**
     * 重新连接前等待的秒数，避免服务器不可用时不停重连
     */
    private static final int RECONNECT_DELAY_SECONDS = 5;

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private WebSocketClient client;
    private IWebSocketCallBack callBack;

    public static WebSocketUtil newInstance() {
        return new WebSocketUtil();
    }

    public void setWebSocketCallBack(IWebSocketCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * 连接 url；已有连接时先关闭旧连接，稍后重新连接
     */
    public synchronized void requestNetWork(String url) {
        boolean reconnect = client != null;
        if (client != null) {
            WebSocketClient old = client;
            client = null;
            old.close();
        }
        executor.schedule(() -> connect(url), reconnect ? RECONNECT_DELAY_SECONDS : 0, TimeUnit.SECONDS);
    }

    private synchronized void connect(String url) {
        // Two quick requestNetWork calls made before any client exists both schedule an immediate
        // connect; this check lets only the first one create a client.
        if (client != null) {
            return;
        }
        URI uri;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            // A malformed url is reported through failure() and leaves client null, so the next
            // requestNetWork connects without delay.
            if (callBack != null) {
                callBack.failure();
            }
            return;
        }
        client = new WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                if (callBack != null) {
                    callBack.onOpen(handshake);
                }
            }

            @Override
            public void onMessage(String message) {
                if (callBack != null) {
                    callBack.onMessage(message);
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                // 主动关闭（close 或换新连接）时不回调
                if (callBack != null && this == client) {
                    callBack.onClose(code, reason, remote);
                }
            }

            @Override
            public void onError(Exception ex) {
                if (callBack != null) {
                    callBack.onError(ex);
                }
            }
        };
        client.connect();
    }

    public synchronized void sendMessage(String message) {
        if (client != null && client.isOpen()) {
            client.send(message);
        }
    }

    /**
     * 关闭连接，不再重连
     */
    public synchronized void close() {
        // shutdownNow cancels a pending delayed connect. After this, scheduling throws
        // RejectedExecutionException, so the instance cannot be reused.
        executor.shutdownNow();
        if (client != null) {
            WebSocketClient old = client;
            client = null;
            old.close();
        }
    }
}
