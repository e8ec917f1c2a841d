package com.telmevio.downloader;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/** Pages made for a test run, served on 127.0.0.1; unknown paths answer 404. */
class TestPages {
    final Map<String, byte[]> pages = new ConcurrentHashMap<>();
    final List<String> userAgents = new ArrayList<>();
    private final HttpServer server;

    TestPages() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            byte[] body = pages.get(query == null ? path : path + "?" + query);
            if (body == null) body = pages.get(path);
            synchronized (userAgents) {
                userAgents.add(exchange.getRequestHeaders().getFirst("User-Agent"));
            }
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) out.write(body);
            }
        });
        server.start();
        // the app's service addresses, pointed at this server
        TweetMediaFetcher.apiUrl = url("/tweet-result?id=");
        UrlBuilder.serviceUrl = url("");
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    TestPages put(String path, String body) {
        pages.put(path, body.getBytes(StandardCharsets.UTF_8));
        return this;
    }

    void stop() {
        server.stop(0);
    }

    /** Runs the main looper until the condition holds, while the app's tasks work in the background. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
