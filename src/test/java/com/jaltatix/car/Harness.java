package com.jaltatix.car;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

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
        long end = System.currentTimeMillis() + 10000;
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
}
