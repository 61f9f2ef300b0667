package com.jaltatix.car;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.os.Looper;
import android.provider.Settings;

import app.db.LocalDatabase;
import app.task.ApiService;
import app.task.ServiceContext;
import app.util.AppHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Test helper: joins PocService and MainView the way Android does, and runs the main looper while
 * the engine, the tasks and the timers work.
 */
public final class Harness {
    public static StubServer server;

    /** Clears what the program keeps in static fields, so each test starts as a fresh process. */
    public static void reset() {
        ServiceContext.instance = null;
        ApiService.instance = null;
        LocalDatabase.instance = null;
        AppHelper.toast = null;
        AppHelper.deviceInfo = null;
        PocService.PlayMode = PocService.PlayMode_Play;
    }

    /** Starts the server stand-in once for the JVM and points the named hosts at it. */
    public static StubServer server() throws Exception {
        if (server == null) {
            server = new StubServer(new File("stubs/data/world.txt"));
            server.start();
            server.useAsProxy();
        }
        return server;
    }

    /** Stores the account and password that the engine logs in with, as after an earlier login. */
    public static void storeAccount(String account, String password) {
        AppHelper.putSetting(RuntimeEnvironment.getApplication(), "Account", account);
        AppHelper.putSetting(RuntimeEnvironment.getApplication(), "Password", password);
    }

    /**
     * Gives the device its Android id. The app reads it through Settings.System, which Android
     * forwards to Secure and Robolectric doesn't.
     */
    public static void androidId(String id) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, id);
        Settings.System.putString(resolver, Settings.Secure.ANDROID_ID, id);
    }

    /** Creates PocService and registers it for binding, as the system would. */
    public static PocService service() {
        reset();
        Application app = RuntimeEnvironment.getApplication();
        PocService service = Robolectric.buildService(PocService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PocService.class), service.onBind(null));
        return service;
    }

    public static ActivityController<MainView> launch() {
        return Robolectric.buildActivity(MainView.class).setup();
    }

    /** Runs the main looper until the condition holds or ten seconds pass; answers the condition. */
    public static boolean await(BooleanSupplier condition) {
        return await(condition, 10000);
    }

    /** As await, for a given number of milliseconds (a failing address costs HttpEngine 3 s). */
    public static boolean await(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(50);
        }
        return condition.getAsBoolean();
    }

    /** Lets worker threads run for the given real time, then runs what they posted. */
    public static void idle(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void stop(PocService service) {
        service.onDestroy();
    }

    /** Points the named hosts at a closed port, so each request fails; server().useAsProxy() undoes it. */
    public static void deadProxy() throws java.io.IOException {
        java.net.ServerSocket socket = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        socket.close();
        System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
        System.setProperty("https.proxyPort", String.valueOf(socket.getLocalPort()));
    }
}
