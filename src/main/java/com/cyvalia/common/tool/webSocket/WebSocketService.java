/*
 * Keeps a WebSocket connection open for the logged-in student and turns the server's pushed events
 * into membership changes. Each start command builds the URL from the student id extra, makes a
 * new WebSocketUtil and registers this service as its callback. JSON messages update the cached
 * StudentInfo, and listeners are then told through a RefreshUserInfoEvent. A close, or a send on a
 * dead socket, reconnects to the same saved url.
 */
package com.cyvalia.common.tool.webSocket;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.facebook.stetho.common.LogUtil;
import com.google.gson.Gson;
import com.cyvalia.api.entity.login.StudentInfo;
import com.cyvalia.common.app.ConfigApplication;
import com.cyvalia.common.event.RefreshUserInfoEvent;
import com.cyvalia.common.event.WebSocketCallEvent;
import com.cyvalia.common.lepRequest.common.lelConsts;

import org.greenrobot.eventbus.EventBus;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocketService extends Service implements IWebSocketCallBack {

    private static final String TAG = "WebSocketService";
    private WebSocketUtil webSocketUtil;
    private String url;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system may hand a null intent when it restarts the service; no connection is made
        // then.
        if (intent == null) {
            return super.onStartCommand(null, flags, startId);
        }
        String guidId = intent.getStringExtra("studentGuidData");
        // Kept in a field so onMessage and onClose can reconnect to the same address.
        url = lelConsts.WEBSOCKET_BASE_URL + guidId;
        webSocketUtil = WebSocketUtil.newInstance();
        webSocketUtil.setWebSocketCallBack(this);
        webSocketUtil.requestNetWork(url);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A start with a null intent never creates the helper, so it can still be null here.
        if (null != webSocketUtil) {
            webSocketUtil.close();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onOpen(ServerHandshake serverHandshake) {
        // Sends the literal "open" once the handshake completes.
        webSocketUtil.sendMessage("open");
    }

    @Override
    public void onMessage(final String message) {
        try {
            if (message.isEmpty()) {
                return;
            }
            LogUtil.e(TAG, "长连接信息：" + message);
            // Only the event type is read; a JSON parse error leaves this method, because only
            // WebsocketNotConnectedException is caught below.
            WebSocketCallEvent event = new Gson().fromJson(message, WebSocketCallEvent.class);
            if (event == null) {
                return;
            }
            // Maps "CZ" to 1, "CZF" to 3 and "EP" to 2; any other type changes nothing.
            if ("CZ".equals(event.getType())) {
                setUserInfoOrRefuse(1);
            } else if ("CZF".equals(event.getType())) {
                setUserInfoOrRefuse(3);
            } else if ("EP".equals(event.getType())) {
                setUserInfoOrRefuse(2);
            }
        } catch (WebsocketNotConnectedException e) {
            e.printStackTrace();
            webSocketUtil.requestNetWork(url);
        }
    }

    /**
     * Type 2 sets isMember to 2 and keeps memType; type 1 gives isMember 1 with memType 1, and
     * type 3 gives isMember 1 with memType 2. Nothing happens without a cached user.
     */
    private void setUserInfoOrRefuse(int type) {
        StudentInfo studentInfo = ConfigApplication.instance.getPUserInfo();
        if (studentInfo == null) {
            return;
        }
        if (type == 2) {
            studentInfo.setIsMember(2);
        } else {
            studentInfo.setIsMember(1);
            if (type == 1) {
                studentInfo.setMemType(1);
            } else {
                studentInfo.setMemType(2);
            }
        }
        // Saved before posting so listeners read the updated user.
        ConfigApplication.instance.setPUserInfo(studentInfo);
        EventBus.getDefault().post(new RefreshUserInfoEvent(1));
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        // reconnect while the user is still logged in
        if (!TextUtils.isEmpty(ConfigApplication.instance.getPUserToken())) {
            webSocketUtil.requestNetWork(url);
        }
    }

    /**
     * Does not reconnect; only onClose and the send failure in onMessage call requestNetWork
     * again.
     */
    @Override
    public void onError(Exception e) {

    }

    @Override
    public void failure() {

    }
}
