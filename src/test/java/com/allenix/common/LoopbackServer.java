/*
 * Echoes each HTTP request back as JSON so that tests can see exactly what a client sent. The
 * constructor binds an HttpServer to the loopback address on a port the system picks and starts it
 * at once. url() builds the base URL from that port, and close() stops the server, which lets it
 * sit in try-with-resources.
 */
package com.allenix.common;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** Loopback HTTP server on a free port: answers every request with a JSON echo of what it was sent. */
final class LoopbackServer implements AutoCloseable {

    private final HttpServer server;

    LoopbackServer() throws IOException {
        // Port 0 asks the system for a free port, and backlog 0 leaves the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            JsonObject echo = new JsonObject();
            echo.addProperty("method", exchange.getRequestMethod());
            echo.addProperty("path", exchange.getRequestURI().getPath());
            echo.addProperty("contentType", exchange.getRequestHeaders().getFirst("Content-Type"));
            // The body is read fully and decoded as UTF-8 before the response starts.
            echo.addProperty("body", readAll(exchange.getRequestBody()));
            byte[] answer = echo.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            // Sends the exact byte length, so the client reads a fixed-length body rather than a
            // chunked one.
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    /** Base URL for RetrofitConfig, ending in a slash as Retrofit requires. */
    String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        // A delay of 0 stops the server at once, without waiting for exchanges in progress.
        server.stop(0);
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        // read returns -1 at end of stream, which ends the loop.
        for (int n; (n = in.read(chunk)) > 0; ) {
            bytes.write(chunk, 0, n);
        }
        return bytes.toString("UTF-8");
    }
}
