package com.telmevio.downloader;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.beetechnica.twitter.facebook.posts.downloader.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/** Pages made for a test, served on 127.0.0.1 while it runs; unknown paths answer 404. */
class TestPages extends ExternalResource {
    /**
     * Keyed by path, or by path plus raw query for an exact match. It is a concurrent map because
     * server threads read it while the test thread adds entries.
     */
    final Map<String, byte[]> pages = new ConcurrentHashMap<>();
    /**
     * Server threads append to these two lists in step, under the rule's lock, so index i of both
     * lists describes the same request.
     */
    final List<String> requests = new ArrayList<>();
    final List<String> userAgents = new ArrayList<>();
    /** Paths whose answer waits until the test ends. */
    final Set<String> held = ConcurrentHashMap.newKeySet();
    /**
     * Opened once by after(), which frees every held request at the same time.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;
    private HttpsServer https;

    @Override
    protected void before() throws IOException {
        // Port 0 lets the system pick a free port; url() reads it back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        // A cached pool gives each request its own thread, so a held request does not stall the
        // others.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        // the app's service addresses, pointed at this server
        TweetMediaFetcher.apiUrl = url("/tweet-result?id=");
        // a host named like the download service is read through jsoup, as the screens do
        UrlBuilder.serviceUrl = url("/savedeo.com");
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        // An exact path-and-query entry wins over a path-only one. For example,
        // /tweet-result?id=42 falls back to the /tweet-result entry when no entry exists for that
        // exact query.
        byte[] body = pages.get(query == null ? path : path + "?" + query);
        if (body == null) body = pages.get(path);
        // The hold is decided by path alone. A handler interrupted while waiting returns without
        // recording the request or answering it.
        if (held.contains(path)) {
            try {
                release.await();
            } catch (InterruptedException e) {
                return;
            }
        }
        // The request is recorded after the hold, so a held request appears in the lists only once
        // it is released.
        synchronized (this) {
            requests.add(exchange.getRequestURI().toString());
            userAgents.add(exchange.getRequestHeaders().getFirst("User-Agent"));
        }
        // A missing page gets a 404 with length -1, which means no body.
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) out.write(body);
        }
    }

    /** The same pages over TLS, on a second port, with a certificate made for this run and trusted by it. */
    String httpsUrl(String path) throws Exception {
        // Built on the first call only; later calls reuse the same server and port.
        if (https == null) {
            File store = File.createTempFile("pages", ".p12");
            // The empty temp file is deleted so that keytool creates the keystore itself instead
            // of trying to read the empty file.
            store.delete();
            char[] secret = "secret".toCharArray();
            new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
                    "-alias", "pages", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2",
                    "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "secret").start().waitFor();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(store)) {
                keys.load(in, secret);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, secret);
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // The same store is used as the trust store, so clients using this context accept the
            // server's self-signed certificate.
            trust.init(keys);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
            // Sets the process-wide default socket factory, so the app's HttpsURLConnection
            // requests trust this server too.
            HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            // Shares the handler with the plain server, so both serve the same pages and write to
            // the same request lists.
            https.createContext("/", this::answer);
            https.setExecutor(Executors.newCachedThreadPool());
            https.start();
        }
        return "https://127.0.0.1:" + https.getAddress().getPort() + path;
    }

    /**
     * Valid only after before() has started the server.
     */
    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Stores the body as UTF-8 bytes; returns the rule so calls can be chained.
     */
    TestPages put(String path, String body) {
        return put(path, body.getBytes(StandardCharsets.UTF_8));
    }

    TestPages put(String path, byte[] body) {
        pages.put(path, body);
        return this;
    }

    @Override
    protected void after() {
        // The latch is opened before the servers stop, so held handlers can finish; stop(0) does
        // not wait for exchanges still in flight.
        release.countDown();
        server.stop(0);
        if (https != null) https.stop(0);
    }

    /** Opens the screen, types the text, taps show and waits for the download dialog or a toast. */
    static AppCompatActivity lookUp(Class<? extends AppCompatActivity> screen, String text) throws InterruptedException {
        // The screen is built through setup(), so it is resumed before the text is typed.
        return lookUp(Robolectric.buildActivity(screen).setup().get(), text);
    }

    /** Types the text into an open screen, taps show and waits for the download dialog or a new toast. */
    static AppCompatActivity lookUp(AppCompatActivity activity, String text) throws InterruptedException {
        // The earlier toast is compared by identity, so any newer toast ends the wait, even one
        // with the same text.
        Toast earlier = ShadowToast.getLatestToast();
        ((EditText) activity.findViewById(R.id.webeditor)).setText(text);
        // the show button ignores a tap within two seconds of the last one
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        activity.findViewById(R.id.btnshow).performClick();
        // Waits up to fifteen seconds for a dialog or a toast that was not there before the tap.
        waitFor(() -> dialogOf(activity) != null || ShadowToast.getLatestToast() != earlier);
        return activity;
    }

    /** The colour the screen gave its action bar. */
    static int barColour(AppCompatActivity activity) {
        // Reads the private mBackground field of the action bar container, which must be a
        // ColorDrawable, or the cast fails.
        View container = activity.findViewById(androidx.appcompat.R.id.action_bar_container);
        return ((ColorDrawable) ReflectionHelpers.getField(container, "mBackground")).getColor();
    }

    static DownloadDialogFragment dialogOf(AppCompatActivity activity) {
        // Returns null when no fragment tagged fragment_info is attached.
        return (DownloadDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_info");
    }

    /** Runs the main looper until the condition holds, while the app's tasks work in the background. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The wait uses wall-clock time: each round runs the queued main-thread work, checks the
        // condition, then sleeps 10 ms so background threads can make progress.
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
