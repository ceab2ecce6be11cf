package ru.lordetro.android.yourday.sync;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.Driver;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.Trigger;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import ru.lordetro.android.yourday.utils.ApplicationPreferences;

public class FactsSyncUtils {

    private final static String TAG = "yourday-sync";

    private static boolean sInitialized;

    //Запускается один раз.
    synchronized public static void initialize(Context context, String lang, long actualDateLong) {

        if(sInitialized) return;

        sInitialized = true;

        scheduleWorkManagerSync(context);

        // Starting a service can throw IllegalStateException while the app is in the background.
        // The periodic work is already scheduled by then, so only the immediate sync is lost.
        try {
            startImmediateSync(context, lang, actualDateLong);
        } catch (IllegalStateException e) {
            Log.w(TAG, "Can't sync on system background");
        }
    }

    private static final int
            SYNC_INTERVAL_SECONDS = 3600,
            SYNC_FLEXTIME_SECONDS = 1800;

    /**
     * The execution window is 3600 to 5400 seconds, so a run comes one hour to one and a half
     * hours after the previous one.
     */
    @SuppressWarnings("unused")
    static void scheduleFirebaseJobDispatcherSync(Context context) {
        Driver driver = new GooglePlayDriver(context);
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(driver);

        Job constraintSyncJob = dispatcher.newJobBuilder()
                        // The Service that will run the sync
                        .setService(FactsFirebaseJobService.class)
                        // Set the UNIQUE tag used to identify this Job
                        .setTag(TAG)
                        // Run on any network
                        .setConstraints(Constraint.ON_ANY_NETWORK)
                        // Keep the Job across device reboots
                        .setLifetime(Lifetime.FOREVER)
                        // We want these sync jobs to happen periodically
                        .setRecurring(true)
                        // Every hour, with a flex window of SYNC_FLEXTIME_SECONDS
                        .setTrigger(Trigger.executionWindow(SYNC_INTERVAL_SECONDS, SYNC_INTERVAL_SECONDS + SYNC_FLEXTIME_SECONDS))
                        // If a Job with the tag with provided already exists, this new job will replace the old one
                        .setReplaceCurrent(true)
                        // Once the Job is ready, call the builder's build method to return the Job
                        .build();

        dispatcher.schedule(constraintSyncJob);
    }

    /** Facts work manager sync */
    static void scheduleWorkManagerSync(Context context) {

        // Hourly periodic work under a unique name. REPLACE swaps any queued request with the same
        // name for this one.
        final PeriodicWorkRequest workRequest = new PeriodicWorkRequest.Builder(FactsSyncWorker.class, SYNC_INTERVAL_SECONDS, TimeUnit.SECONDS)
                .addTag(TAG)
                .build();
        WorkManager.getInstance()
                .enqueueUniquePeriodicWork(TAG, ExistingPeriodicWorkPolicy.REPLACE, workRequest);
    }

    /**Methods for start sync*/
    public static void startImmediateSync(@NonNull final Context context) {
        final String lang = ApplicationPreferences.getLang(context);
        final long actualDateLong = new Date().getTime();
        startImmediateSync(context, lang, actualDateLong);
    }

    /**
     * The sync runs in FactsSyncIntentService, which also checks the daily notification.
     */
    public static void startImmediateSync(@NonNull Context context, String lang, long actualDateLong) {
        FactsSyncIntentService.startService(context, lang, actualDateLong);
    }
}
