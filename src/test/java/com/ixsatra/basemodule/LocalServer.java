/*
 * Test HTTP server bound to loopback on a free port. Each request adds a hit and records any
 * Cookie header, then gets the text the given function returns. A null answer makes the handler
 * wait three seconds and reply empty, which keeps a request in flight. await drives Robolectric's
 * main looper so response callbacks posted there run while the test polls.
 */
package com.ixsatra.basemodule;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

/** An HTTP server on this machine answering each request's path and query with a body of text. */
public final class LocalServer implements AutoCloseable {

    /**
     * Counted before the answer is built, so even a slow request shows up at once.
     */
    public final AtomicInteger hits = new AtomicInteger();
    /** The last Cookie header that a request carried. */
    public volatile String cookie;
    private final HttpServer server;

    public LocalServer(final Function<String, String> answer) throws IOException {
        // Port 0 lets the system choose a free port; url reads the chosen one back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            if (exchange.getRequestHeaders().containsKey("Cookie")) {
                cookie = exchange.getRequestHeaders().getFirst("Cookie");
            }
            String body = answer.apply(exchange.getRequestURI().toString());
            if (body == null) {
                // Holds the reply long enough for a test to cancel the request while it is still
                // open.
                sleep(3000);
                body = "";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // Length -1 tells HttpServer to send no body; 0 would instead mean a chunked body of
            // any length.
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        // Stops at once, without waiting for open exchanges to finish.
        server.stop(0);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Runs tasks queued on the main looper, such as response callbacks, before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            sleep(10);
        }
        throw new AssertionError("condition not reached");
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the calling thread can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
