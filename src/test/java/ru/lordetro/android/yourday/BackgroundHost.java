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
     * The app's process-wide singletons as a newly started process has them; call before
     * AppHost.start, which then sets up WorkManager anew for this test's application.
     */
    static void newProcess() {
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        ReflectionHelpers.setStaticField(YourDayDatabase.class, "INSTANCE", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(CategoryListRepository.class, "sInstances")).clear();
        ReflectionHelpers.setStaticField(FactsSyncUtils.class, "sInitialized", false);
        FactLab.clearCurrent();
    }

    /** Runs the call on a worker thread (Room refuses the main one) and returns its result. */
    static <T> T onWorker(Callable<T> call) throws Exception {
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    /** The job scheduled for the given service, or null. */
    static JobInfo pendingJob(Class<? extends Service> service) {
        JobScheduler scheduler = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            if (job.getService().getClassName().equals(service.getName())) {
                return job;
            }
        }
        return null;
    }

    /** Binds the job service and starts the job, handing it the given work items one by one. */
    static void startJob(Class<? extends Service> service, JobInfo job, Intent... work) throws Exception {
        final ArrayDeque<JobWorkItem> items = new ArrayDeque<>();
        for (Intent intent : work) {
            items.add(new JobWorkItem(intent));
        }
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
        Service bound = Robolectric.buildService(service).create().get();
        IJobService.Stub.asInterface(bound.onBind(new Intent())).startJob(new JobParameters(binder, null,
                job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null));
    }

    /** Launches the home screen on the day (MMdd) and language, until its drawer lists the day. */
    static HomeActivity launchHome(String date, String lang) throws Exception {
        Intent intent = new Intent()
                .putExtra("ru.lordetro.android.yourday.APP_DATE", date)
                .putExtra("ru.lordetro.android.yourday.APP_LANG", lang);
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        boolean okk = AppHost.runUntil(() -> drawer(home).getItemCount() > 2, 30000);
        if (!okk) {
            System.out.println("DBG items " + drawer(home).getItemCount() + " server " + System.getProperty("yourday.server"));
            java.util.List<Category> cats = onWorker(() -> ru.lordetro.android.yourday.sync.CategoryListRepository.getInstance(home, lang, date).getCategoryList());
            System.out.println("DBG room " + (cats == null ? null : cats.size()) + " path " + YourDayDatabase.getInstance(home).getOpenHelper().getWritableDatabase().getPath());
            onWorker(() -> {
                android.database.Cursor c = YourDayDatabase.getInstance(home).getOpenHelper().getReadableDatabase().query("SELECT s.id, s.category_id, s.name, s.month_date_id, c.name FROM subcategory s LEFT JOIN category c ON c.category_id = s.category_id");
                while (c.moveToNext()) System.out.println("DBG sub " + c.getString(0) + " cat=" + c.getString(1) + " name='" + c.getString(2) + "' md=" + c.getString(3) + " cname=" + c.getString(4));
                c = YourDayDatabase.getInstance(home).getOpenHelper().getReadableDatabase().query("SELECT f.subcategory_id, f.category_id, substr(f.text,1,30), f.month_date_id FROM fact f");
                while (c.moveToNext()) System.out.println("DBG fact sub=" + c.getString(0) + " cat=" + c.getString(1) + " " + c.getString(2) + " md=" + c.getString(3));
                return null;
            });
            if (cats != null) for (Category c : cats) System.out.println("DBG cat " + c.getName() + " " + c.getAllFacts().size());
            java.util.List<Category> live = ru.lordetro.android.yourday.sync.CategoryListRepository.getInstance(home, lang, date).getCategoryListLiveData().getValue();
            System.out.println("DBG live " + (live == null ? null : live.size()) + " status " + ru.lordetro.android.yourday.sync.CategoryListRepository.getInstance(home, lang, date).getLoadingStatus().getValue());
            for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
                String st = java.util.Arrays.toString(e.getValue());
                if (st.contains("yourday")) System.out.println("DBG thread " + e.getKey().getName() + " " + e.getKey().getState() + " " + st);
            }
        }
        assertTrue(okk);
        return home;
    }

    static NavigationAdapter drawer(HomeActivity home) {
        return (NavigationAdapter) ((RecyclerView) home.findViewById(R.id.drawer_list)).getAdapter();
    }

    /** The drawer row with the title. */
    static NavigationRow row(HomeActivity home, String title) {
        for (NavigationRow row : drawer(home).getData()) {
            if (title.equals(row.title)) {
                return row;
            }
        }
        throw new AssertionError("no drawer row " + title);
    }

    /** Clicks the drawer row with the title. */
    static void clickRow(HomeActivity home, String title) {
        int position = drawer(home).getData().indexOf(row(home, title));
        RecyclerView list = home.findViewById(R.id.drawer_list);
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
