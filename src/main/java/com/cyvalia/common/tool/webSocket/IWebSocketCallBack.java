/*
 * Receives the events of one long-lived WebSocket connection: open with handshake, text message,
 * close, error and failure.
 */
package com.cyvalia.common.tool.webSocket;

import org.java_websocket.handshake.ServerHandshake;

/**
 * 长连接接口回调
 *
 */

public interface IWebSocketCallBack {

    void onOpen(ServerHandshake serverHandshake);

    void onMessage(String message);

    void onClose(int code, String reason, boolean remote);

    void onError(Exception e);

    void failure();
}
