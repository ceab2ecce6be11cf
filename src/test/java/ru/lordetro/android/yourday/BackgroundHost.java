/*
 * Helpers the background-job tests call in a fixed order. newProcess resets the static state, the
 * test then schedules work, pendingJob finds the resulting job in JobScheduler, and startJob runs
 * it through the service's binder with a callback that hands out the given work items. onWorker
 * moves Room calls off the main thread. launchHome, drawer, row and clickRow work the home
 * screen's navigation drawer by row title.
 */
package ru.lordetro.android.yourday;

import android.app.Service;
import android.app.job.IJobCallback;
import android.app.job.IJobService;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.impl.WorkManagerImpl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.lordetro.android.yourday.persistence.YourDayDatabase;
import ru.lordetro.android.yourday.sync.CategoryListRepository;
import ru.lordetro.android.yourday.sync.FactsSyncUtils;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for the background jobs under Robolectric, where one JVM runs every test:
 * gives a test the app's singletons as a new process has them, and starts a job the way
 * JobScheduler does (binds the job service, hands it its work). Also the home screen steps the
 * tests of these jobs share.
 */
final class BackgroundHost {

    private BackgroundHost() {
    }

    /**
     * The app's process-wide singletons as a newly started process has them (the database opened
     * at once for this test's application, so that threads left from earlier tests use it too);
     * call before AppHost.start, which then sets up WorkManager anew for this application.
     */
    static void newProcess() {
        // With WorkManager's default instance cleared, the next setup builds a new one for this
        // test's application instead of keeping the one from an earlier test.
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        ReflectionHelpers.setStaticField(YourDayDatabase.class, "INSTANCE", null);
        YourDayDatabase.getInstance(RuntimeEnvironment.getApplication());
        ((Map<?, ?>) ReflectionHelpers.getStaticField(CategoryListRepository.class, "sInstances")).clear();
        // Clearing the flag makes a later initialize call run as on a first start, whatever
        // earlier tests did.
        ReflectionHelpers.setStaticField(FactsSyncUtils.class, "sInitialized", false);
    }

    /** Runs the call on a worker thread (Room refuses the main one) and returns its result. */
    static <T> T onWorker(Callable<T> call) throws Exception {
        // A new single thread for each call. get() blocks until the call ends and rethrows any
        // failure wrapped in an ExecutionException.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            return worker.submit(call).get();
        } finally {
            // Shutting down lets the thread end once its one task is done, so threads do not pile
            // up across tests.
            worker.shutdown();
        }
    }

    /** The job scheduled for the given service, or null. */
    static JobInfo pendingJob(Class<? extends Service> service) {
        JobScheduler scheduler = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        // Matched by service class name. The first match wins, and no pending job at all gives
        // null.
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            if (job.getService().getClassName().equals(service.getName())) {
                return job;
            }
        }
        return null;
    }

    /** Binds the job service and starts the job, handing it the given work items one by one. */
    static void startJob(Class<? extends Service> service, JobInfo job, Intent... work) throws Exception {
        // The queue backs dequeueWork. Once it is empty, poll returns null, which tells the
        // service there is no more work.
        final ArrayDeque<JobWorkItem> items = new ArrayDeque<>();
        for (Intent intent : work) {
            items.add(new JobWorkItem(intent));
        }
        // JobParameters carries this binder as the callback. attachInterface makes asInterface on
        // it return the proxy directly, so the service's calls reach the lambda below in the same
        // thread.
        final Binder binder = new Binder();
        IJobCallback callback = (IJobCallback) Proxy.newProxyInstance(IJobCallback.class.getClassLoader(),
                new Class<?>[]{IJobCallback.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "dequeueWork":
                            return items.poll();
                        case "asBinder":
                            return binder;
                        default:
                            return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                    }
                });
        binder.attachInterface(callback, IJobCallback.Stub.DESCRIPTOR);
        // Built and created by Robolectric rather than bound by the system, so the test itself
        // plays the scheduler.
        Service bound = Robolectric.buildService(service).create().get();
        // The service's binder is turned into IJobService and started with the job's id and
        // extras; the remaining arguments are left null, zero or false.
        IJobService.Stub.asInterface(bound.onBind(new Intent())).startJob(new JobParameters(binder, null,
                job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null));
    }

    /** Launches the home screen on the day (MMdd) and language, until its drawer lists the day. */
    static HomeActivity launchHome(String date, String lang) throws Exception {
        final HomeActivity home = HomeScreenTest.launchHome(date, lang);
        // Waits up to 60000 ms for the drawer to hold more than two rows, the point at which the
        // day's categories are listed.
        assertTrue(AppHost.runUntil(() -> drawer(home).getItemCount() > 2, 60000));
        return home;
    }

    static NavigationAdapter drawer(HomeActivity home) {
        return (NavigationAdapter) ((RecyclerView) home.findViewById(R.id.drawer_list)).getAdapter();
    }

    /** The drawer row with the title. */
    static NavigationRow row(HomeActivity home, String title) {
        // Titles are compared exactly, spaces included, so a padded title such as " Pre-1600 "
        // must be passed as it is; no match fails the test.
        for (NavigationRow row : drawer(home).getData()) {
            if (title.equals(row.title)) {
                return row;
            }
        }
        throw new AssertionError("no drawer row " + title);
    }

    /** Clicks the drawer row with the title. */
    static void clickRow(HomeActivity home, String title) {
        // Looks the row up by title again and takes its position in the adapter's data.
        int position = drawer(home).getData().indexOf(row(home, title));
        RecyclerView list = home.findViewById(R.id.drawer_list);
        // The list only has view holders for laid-out rows, so it is scrolled first and the looper
        // idled to run that layout before the holder is looked up.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Runs whatever the click posted to the main thread before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
