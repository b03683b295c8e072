package com.cyvalia.host;

/** The server stand-in for a run of the app (stubs/server): started on 127.0.0.1, the app's base URL pointed at it. */
public final class Server implements AutoCloseable {
    public static Server start() {
        return new Server();
    }

    @Override
    public void close() {
    }
}
