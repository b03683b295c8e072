package com.cyvalia.server;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The membership-status pushes (lelConsts.WEBSOCKET_BASE_URL + studentGuid) on Java-WebSocket's server:
 * the stand-in's port hands it each connection that asks for an upgrade to /websocket/<guid> (StandInServer.Front).
 * It answers the app's "open", and tells the open socket whenever the account's membership changes, with
 * {"type":..,"msg":..} from the account's state: CZ a member (memType 1), CZF a member of another kind,
 * EP a membership that has run out; an account that never was a member hears nothing.
 */
final class LiveStatus extends WebSocketServer {
    private static final String PATH = "/websocket/";
    private final State state;
    private final Map<String, WebSocket> byGuid = new ConcurrentHashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);

    private LiveStatus(State state) {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        this.state = state;
        setReuseAddr(true);
    }

    /** Started on a free loopback port (getPort()). */
    static LiveStatus open(State state) throws InterruptedException {
        LiveStatus s = new LiveStatus(state);
        s.start();
        if (!s.started.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("websocket server did not start");
        return s;
    }

    /** Test side: whether the app holds a socket for that account. */
    boolean connected(String guid) {
        WebSocket c = byGuid.get(guid);
        return c != null && c.isOpen();
    }

    /** Tells the account's open socket (if any) its membership now. */
    void push(String guid) {
        WebSocket c = byGuid.get(guid);
        String m = c == null ? null : status(guid);
        if (m != null && c.isOpen()) {
            c.send(m);
            StandInServer.log("websocket push " + guid + " " + m);
        }
    }

    private String status(String guid) {
        synchronized (state) {
            State.Account a = state.byGuid(guid);
            if (a == null || a.vipUntil == null) return null;
            String type = !a.isVip() ? "EP" : a.memType == 1 ? "CZ" : "CZF";
            return Json.write(Json.obj("type", type, "msg", a.isVip() ? "会员有效期至 " + a.vipUntil : "会员已到期"));
        }
    }

    private boolean known(String guid) {
        synchronized (state) {
            return state.byGuid(guid) != null;
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String path = handshake.getResourceDescriptor();
        if (!path.startsWith(PATH) || !known(path.substring(PATH.length()))) {
            conn.close(1008, "unknown student");
            return;
        }
        String guid = path.substring(PATH.length());
        conn.setAttachment(guid);
        byGuid.put(guid, conn);
        StandInServer.log("websocket open " + guid);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        if ("open".equals(message) && conn.getAttachment() != null) push(conn.getAttachment());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        if (conn.getAttachment() != null) byGuid.remove((String) conn.getAttachment(), conn);
    }

    @Override
    public void onError(WebSocket conn, Exception e) {
        StandInServer.log("websocket: " + e);
    }
}
