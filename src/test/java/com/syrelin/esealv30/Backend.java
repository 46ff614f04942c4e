package com.syrelin.esealv30;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.syrelin.esealv30.HttpResponse.ApiClient;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.SealServer;
import okhttp3.OkHttpClient;

/**
 * Starts the backend replacement from stubs/ with its data for each test, points the app's
 * base-URL setting at it, and stops it afterwards.
 */
public class Backend extends ExternalResource {

    public SealServer server;
    private HttpServer http;
    private ServerSocket silent;

    @Override
    protected void before() throws Throwable {
        server = new SealServer(Paths.get("stubs/server/data"));
        http = server.start(0);
        System.setProperty(ApiClient.BASE_URL_SETTING, "http://localhost:" + http.getAddress().getPort() + "/");
    }

    @Override
    protected void after() {
        stop();
    }

    /** Takes the backend down; the app's calls then fail to connect. */
    public void stop() {
        http.stop(0);
        if (silent != null) {
            try {
                silent.close();
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Points the app at a server that takes requests and never answers; they fail once stop() closes it. */
    public void silence() throws IOException {
        silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        System.setProperty(ApiClient.BASE_URL_SETTING, "http://localhost:" + silent.getLocalPort() + "/");
    }

    /** Puts a server in the backend's place that answers every request with HTTP status 500. */
    public void refuse() throws IOException {
        stop();
        http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        http.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        http.start();
        System.setProperty(ApiClient.BASE_URL_SETTING, "http://localhost:" + http.getAddress().getPort() + "/");
    }

    /** Runs the main looper until the app's requests have ended and their callbacks have run. */
    public static void waitForCalls() {
        waitFor(() -> ((OkHttpClient) ApiClient.getClient().callFactory()).dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, moving its clock on, until the condition holds; fails after 20 s.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        do {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (!condition.getAsBoolean());
    }
}
