package com.cyvalia.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The stand-in's one port (the app builds every address, the websocket's too, on one base URL): it reads the head
 * of each new connection and passes the connection on, bytes unchanged both ways, to the websocket server when the
 * head asks for an upgrade, else to the HTTP server (keep-alive requests that follow go the same way).
 */
final class Front {
    private final ServerSocket socket;
    private final int http;
    private final int websocket;
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();
    private final ExecutorService threads = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in front");
        t.setDaemon(true);
        return t;
    });

    Front(int port, int http, int websocket) throws IOException {
        this.http = http;
        this.websocket = websocket;
        socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        threads.execute(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket c = socket.accept();
                    threads.execute(() -> pass(c));
                } catch (IOException closed) {
                    return;
                }
            }
        });
    }

    int port() {
        return socket.getLocalPort();
    }

    void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        for (Socket s : open) closeQuietly(s);
        threads.shutdownNow();
    }

    private void pass(Socket client) {
        open.add(client);
        Socket server = null;
        try {
            client.setTcpNoDelay(true);
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            for (int b; head.size() < 65536 && (b = in.read()) >= 0; ) {
                head.write(b);
                if (b == '\n' && head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) break;
            }
            if (head.size() == 0) return;
            boolean upgrade = head.toString(StandardCharsets.ISO_8859_1).toLowerCase().contains("\nupgrade: websocket");
            server = new Socket(InetAddress.getLoopbackAddress(), upgrade ? websocket : http);
            open.add(server);
            server.setTcpNoDelay(true);
            server.getOutputStream().write(head.toByteArray());
            Socket up = server;
            threads.execute(() -> copy(up, client));
            copy(client, server);
        } catch (IOException ignored) {
        } finally {
            closeQuietly(client);
            if (server != null) closeQuietly(server);
        }
    }

    /** Copies from one socket to the other until either ends, then closes both. */
    private void copy(Socket from, Socket to) {
        byte[] buf = new byte[16384];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            for (int n; (n = in.read(buf)) >= 0; ) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
        } finally {
            closeQuietly(from);
            closeQuietly(to);
        }
    }

    private void closeQuietly(Socket s) {
        open.remove(s);
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }
}
