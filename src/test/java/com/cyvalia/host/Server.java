package com.cyvalia.host;

import com.cyvalia.server.StandInServer;
import java.io.IOException;

/**
 * The server stand-in (stubs/server) for a run of the app: started once on 127.0.0.1 (any free port), and the app's
 * one base-URL setting (system property xiaofan.baseUrl) pointed at it. It serves the rest of the run.
 */
public final class Server implements AutoCloseable {
    private static int port;

    public static synchronized Server start() throws IOException {
        if (port == 0) {
            port = StandInServer.start(0);
            System.setProperty("xiaofan.baseUrl", "http://127.0.0.1:" + port + "/");
        }
        return new Server();
    }

    public static int port() {
        return port;
    }

    @Override
    public void close() {
    }
}
