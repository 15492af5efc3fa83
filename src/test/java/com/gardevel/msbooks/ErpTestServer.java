package com.gardevel.msbooks;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import erpstub.ErpServer;

/**
 * Starts the ERP stand-in in this test process once, points the app at it through the
 * msbooks.host setting, and gives each test the seed state again.
 */
public final class ErpTestServer {

    private static ErpServer sServer;
    private static int sPort;

    private ErpTestServer() {
    }

    public static synchronized ErpServer start() {
        if (sServer == null) {
            // The app reads the host once, so a restarted server takes the same port.
            sServer = ErpServer.start(sPort);
            sPort = sServer.port();
            System.setProperty("msbooks.host", "http://127.0.0.1:" + sPort + "/");
        }
        // Requests an earlier test left under way would change the fresh seed state and reach this
        // test's application: let them finish and drop their replies.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
            sleep();
        }
        ((Handler) ReflectionHelpers.callStaticMethod(AsyncTask.class, "getMainHandler")).removeCallbacksAndMessages(null);
        sServer.reset();
        // Robolectric does not start the manifest's providers; Picasso.get() needs its own.
        Robolectric.setupContentProvider(PicassoProvider.class);
        return sServer;
    }

    /** Stops the stand-in, as an unreachable server; the next start() brings it back. */
    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop();
            sServer = null;
        }
    }

    /** Stores a logged-in user as the PIN screen does. */
    public static void logIn(int userId, int roleId, int userGroupId) {
        RuntimeEnvironment.getApplication().getSharedPreferences("msbooks_prefs", Context.MODE_PRIVATE).edit()
                .putInt("userId", userId).putInt("roleId", roleId).putInt("userGroupId", userGroupId).commit();
    }

    /**
     * Runs the main looper until the condition holds: server replies arrive on worker threads.
     * The looper's clock moves on with real time, so what the app posts with a delay runs too.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            sleep();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stand-in's own data, as the shop would change it; the next start() reloads the seed. */
    public static JSONObject db() {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(sServer, "store"), "db");
    }

    /** Changes one of the stand-in's own settings, as the shop would publish it. */
    public static void setting(String name, String value) throws JSONException {
        JSONArray settings = db().getJSONArray("settings");
        for (int i = 0; i < settings.length(); i++) {
            if (settings.getJSONArray(i).getString(0).equals(name)) settings.getJSONArray(i).put(1, value);
        }
    }

    /** Runs the main looper until no request of the app is under way and all replies arrived. */
    public static void waitForRequests() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int quiet = 0; quiet < 3; ) {
            waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
            quiet = pool.getActiveCount() == 0 ? quiet + 1 : 0;
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
