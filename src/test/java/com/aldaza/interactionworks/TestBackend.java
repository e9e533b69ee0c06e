/*
 * Keeps one SurveyServer for the whole JVM and hands it out with its data reset. login() adds a
 * user and writes the cache keys the app reads for a logged-in session. waitFor() drives
 * Robolectric's main looper while it polls, so callbacks posted by background work run between
 * checks. A test should call server() before login() to get cleared data, because login() starts
 * the server only when none exists yet.
 */
package com.aldaza.interactionworks;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.aldaza.interactionworks.common.CacheKey;
import com.aldaza.interactionworks.common.Caches;

import java.util.function.BooleanSupplier;

import surveystub.SurveyServer;

/**
 * The backend replacement for tests: one server per JVM, at the URL in -Dsurvey.server.
 * Call server() before anything loads ServerApi (e.g. in @Before); it resets the stored data.
 */
public final class TestBackend {
    /**
     * Null until the first server() call; later calls reuse it and only reset its data.
     */
    private static SurveyServer server;

    private TestBackend() {
    }

    public static SurveyServer server() {
        if (server == null) {
            // on the port the build reserved (survey.server), so a ServerApi loaded before this
            // call has the right BASE_URL too
            String url = System.getProperty("survey.server");
            // The port is the text after the last colon, so a value ending in ":8123" gives 8123;
            // when the property is absent, port 0 is used from the start.
            int port = url == null ? 0 : Integer.parseInt(url.substring(url.lastIndexOf(':') + 1));
            // Every IllegalStateException from start is retried after 20 ms. Tries 0 to 50 (51 of
            // them, about one second) use the reserved port, and later tries use port 0. The loop
            // ends only when start succeeds.
            for (int tries = 0; server == null; tries++) {
                try {
                    // the port stays taken (by another process): a free one, for a ServerApi not loaded yet
                    server = SurveyServer.start(tries > 50 ? 0 : port);
                } catch (IllegalStateException e) {
                    sleep();
                }
            }
            // Writes back the URL actually bound, which differs from the reserved one once the
            // fallback port has been used.
            System.setProperty("survey.server", server.baseUrl());
        }
        // The reset runs on every call, including the one that starts the server.
        server.reset();
        return server;
    }

    /** Adds the user (password "secret") and caches its login as LoginActivity does. */
    public static SurveyServer.User login(String name) {
        // The server is started only when none exists, so a test that calls login() without
        // server() keeps any data earlier tests left.
        SurveyServer.User user = (server == null ? server() : server).addUser(name, "secret");
        Caches.put(CacheKey.OID, user.oid);
        Caches.put(CacheKey.ACCESS_TOKEN, user.token);
        Caches.put(CacheKey.NICK_NAME, name);
        Caches.put(CacheKey.USER_AVATAR, "");
        return user;
    }

    /** Runs the main looper and sleeps until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is measured in wall time: idle() only runs due messages and never moves the
        // looper clock forward.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is always checked at least once, and checked again on every round
            // before the deadline test.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met within 10 s");
            }
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // An interruption becomes an unchecked exception, which ends the wait or the retry
            // loop without a throws clause on every caller.
            throw new IllegalStateException(e);
        }
    }
}
