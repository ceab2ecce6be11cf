/*
 * Sets up and drives the host side of an app run under Robolectric. start resets FactLab and
 * WorkManager for each test and starts WikiStubServer once. launcherIntent builds the extras that
 * SplashActivity passes on. runUntil then alternates between draining the main looper and running
 * the services the app started, until a condition holds. Call start before building any activity,
 * so the activity sees a fresh FactLab and a WorkManager already set up.
 */
package ru.lordetro.android.yourday;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkManagerInitializer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.function.BooleanSupplier;

import stubs.WikiStubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part around the app under Robolectric, for the tests and the start: the stand-in
 * server the app's yourday.server setting points at, WorkManager's start-up provider, the services
 * the app starts, and the main looper.
 */
public final class AppHost {
    private static WikiStubServer sServer;

    private AppHost() {
    }

    /**
     * Starts the stand-in server once per JVM and WorkManager once per test application; each
     * test starts with no FactLab, as a fresh app process does.
     */
    public static void start() throws Exception {
        FactLab.clearCurrent();
        if (sServer == null) {
            sServer = WikiStubServer.start();
        }
        // Clearing the delegate drops the previous test's WorkManager, so the provider below
        // builds a new one for this test's application.
        WorkManagerImpl.setDelegate(null);
        Robolectric.setupContentProvider(WorkManagerInitializer.class);
    }

    /** The launcher's intent for the day (MMdd) and language, as SplashActivity hands it on. */
    public static Intent launcherIntent(String date, String lang) {
        return new Intent()
                .putExtra("ru.lordetro.android.yourday.APP_DATE", date)
                .putExtra("ru.lordetro.android.yourday.APP_LANG", lang);
    }

    /** Runs each service the app has started since the last call, as Android would. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            // getNextStartedService takes each recorded intent off the queue, so each start runs
            // once; services started during the loop are picked up by the same loop.
            Class<? extends Service> cls =
                    (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        }
    }

    /**
     * Runs the main looper and the started services until the condition holds or the time is up.
     * Returns whether it held.
     */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            // Idling before and after the services lets work posted from either side settle before
            // the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // The sleep is real time, so background threads such as the server's can reply; the
            // timeout is measured on the wall clock, not on Robolectric's clock.
            Thread.sleep(50);
        }
    }
}
