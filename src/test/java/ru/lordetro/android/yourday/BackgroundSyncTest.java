/*
 * Tests the app's background work end to end under Robolectric: the periodic WorkManager sync run
 * through the job service, the daily notification and its tap, picture loading for facts and
 * categories, and FactLab's day cache. Every test starts from reset singletons and a newly started
 * AppHost. Work finishes on other threads, so results are polled with AppHost.runUntil. The server
 * address is read from the yourday.server system property. Some tests point it at a local relay or
 * an unreachable port and always put it back in finally.
 */
package ru.lordetro.android.yourday;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.background.systemjob.SystemJobService;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import ru.lordetro.android.yourday.persistence.DateEntity;
import ru.lordetro.android.yourday.persistence.FactEntity;
import ru.lordetro.android.yourday.persistence.TitleEntity;
import ru.lordetro.android.yourday.persistence.YourDayDatabase;
import ru.lordetro.android.yourday.sync.CategorySyncIntentService;
import ru.lordetro.android.yourday.sync.FactsFirebaseJobService;
import ru.lordetro.android.yourday.sync.FactsSyncIntentService;
import ru.lordetro.android.yourday.sync.FactsSyncTask;
import ru.lordetro.android.yourday.sync.FactsSyncUtils;
import ru.lordetro.android.yourday.utils.LocalizeUtils;
import ru.lordetro.android.yourday.utils.NotificationUtils;
import ru.lordetro.android.yourday.utils.Utils;
import ru.lordetro.android.yourday.wikipedia.Title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundSyncTest {

    private Context mContext;
    private NotificationManager mNotifications;

    @Before
    public void setUp() throws Exception {
        // Every test gets database, repositories and WorkManager bound to its own application.
        BackgroundHost.newProcess();
        AppHost.start();
        mContext = RuntimeEnvironment.getApplication();
        mNotifications = mContext.getSystemService(NotificationManager.class);
    }

    /**
     * Stands between the app and the stand-in server: records each path asked for and answers
     * every day's data request with en 0308's, so that today has data whatever the date.
     */
    private static HttpServer relay(String target, List<String> asked) throws Exception {
        // Port 0 lets the system pick a free port, read back later through getAddress.
        HttpServer relay = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        relay.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getRawPath();
            String query = exchange.getRequestURI().getRawQuery();
            // The path is recorded before any rewrite, so a test can see which day the app really
            // asked for.
            asked.add(path);
            if (path.startsWith("/daydata.example/")) {
                path = "/daydata.example/en/0308.json";
            }
            // Forwards to the same path and query on the target server.
            HttpURLConnection c = (HttpURLConnection) new URL(target + path + (query == null ? "" : "?" + query)).openConnection();
            int code = c.getResponseCode();
            // Codes of 400 and up carry their body on the error stream, which may be null; an
            // absent body is sent as empty.
            InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
            byte[] body = in == null ? new byte[0] : in.readAllBytes();
            // A length of -1 tells HttpServer there is no response body.
            exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // A cached pool serves the several day requests of one sync at the same time.
        relay.setExecutor(Executors.newCachedThreadPool());
        relay.start();
        return relay;
    }

    private static String day(int daysFromToday) {
        // The date daysFromToday days from now, in the form the data paths use: day(0) is today
        // and day(4) is four days later.
        return LocalizeUtils.dateToDateString(new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(daysFromToday)));
    }

    private WorkInfo.State syncWorkState() {
        try {
            // Reads the state of the first WorkInfo of the unique work; any failure, including an
            // empty list, is rethrown unchecked.
            return WorkManager.getInstance(mContext).getWorkInfosForUniqueWork("yourday-sync").get().get(0).getState();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The intent a tap on the notification starts (the last of its back stack). */
    private static Intent tapIntent(Notification notification) {
        // The contentIntent may start a back stack of several activities; the last one is where
        // the tap lands.
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        return intents[intents.length - 1];
    }

    /**
     * initialize schedules the periodic work; started by the host, the worker deletes a day
     * older than 30 days, syncs today and the next four days and notifies.
     */
    @Test
    public void periodicSync() throws Exception {
        YourDayDatabase db = YourDayDatabase.getInstance(mContext);
        BackgroundHost.onWorker(() -> {
            // Seeds a Russian day and then backdates it by 31 days, one more than the 30 the
            // worker keeps.
            FactsSyncTask.syncData(mContext, "ru", LocalizeUtils.dateStringToDate("0307"));
            DateEntity old = db.dateDao().getDateEntity("0307", "ru");
            old.timestamp = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(31);
            db.dateDao().updateDateEntity(old);
            return null;
        });

        // Schedules the English sync from the current time.
        FactsSyncUtils.initialize(mContext, "en", System.currentTimeMillis());
        // The work is run only through the job started below, so services initialize started are
        // discarded.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        // Waits until WorkManager has handed a job for SystemJobService to JobScheduler.
        assertTrue(AppHost.runUntil(() -> BackgroundHost.pendingJob(SystemJobService.class) != null, 60000));

        String server = System.getProperty("yourday.server");
        List<String> asked = new CopyOnWriteArrayList<>();
        HttpServer relay = relay(server, asked);
        System.setProperty("yourday.server", "http://127.0.0.1:" + relay.getAddress().getPort());
        try {
            // Started with no work items.
            BackgroundHost.startJob(SystemJobService.class, BackgroundHost.pendingJob(SystemJobService.class));
            // until the worker has notified, asked for the fifth day and finished
            assertTrue(AppHost.runUntil(() -> shadowOf(mNotifications).size() == 1
                    && asked.contains("/daydata.example/en/" + day(4) + ".json") && syncWorkState() == WorkInfo.State.ENQUEUED, 60000));
        } finally {
            // Restored even when the wait fails, so later tests see the original server address.
            System.setProperty("yourday.server", server);
            relay.stop(0);
        }
        // The backdated day is gone, and the check below shows its categories were deleted with
        // it.
        assertNull(BackgroundHost.onWorker(() -> db.dateDao().getDateEntity("0307", "ru")));
        assertTrue(BackgroundHost.onWorker(() -> db.categoryDao().getCategoriesList(DateEntity.getKey("ru", "0307"))).isEmpty());
        // Days 0 to 4, the five days the worker syncs.
        for (int i = 0; i < 5; i++) {
            assertTrue(asked.contains("/daydata.example/en/" + day(i) + ".json"));
        }
        Intent tap = tapIntent(shadowOf(mNotifications).getAllNotifications().get(0));
        // The notification's tap opens today, not the day that was seeded.
        assertEquals(day(0), tap.getStringExtra("ru.lordetro.android.yourday.APP_DATE"));
    }

    /**
     * One notification a day with the first favourite fact and its picture, whose tap
     * opens SplashActivity on that day and language; none once turned off in Settings.
     */
    @Test
    public void dailyNotification() throws Exception {
        // Syncs English 7 March, which ends in the day's notification.
        FactsSyncIntentService.startService(mContext, "en", "0307");
        assertTrue(AppHost.runUntil(() -> shadowOf(mNotifications).size() == 1, 60000));
        Notification notification = shadowOf(mNotifications).getAllNotifications().get(0);
        assertEquals("March 7", notification.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertEquals("Sample Blossom Day (Sampleland)", notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        // the fact's picture (Sample_flower.png, 32 px), not the 48 px logo put when it has none
        assertEquals(32, notification.getLargeIcon().getBitmap().getWidth());
        Intent tap = tapIntent(notification);
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("0307", tap.getStringExtra("ru.lordetro.android.yourday.APP_DATE"));
        assertEquals("en", tap.getStringExtra("ru.lordetro.android.yourday.APP_LANG"));

        Date march7 = LocalizeUtils.dateStringToDate("0307");
        // Clears what is shown, so the count at the end covers only the next two calls.
        mNotifications.cancelAll();
        // The day's notification was already posted, so this second call must not post again; the
        // zero count asserted below checks it.
        FactsFirebaseJobService.notifyUserIfNeed("en", march7, mContext);
        // With the last-notified record removed, only the turned-off setting can hold back the
        // next call; commit writes it at once.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .remove(FactsFirebaseJobService.LAST_NOTIFIED)
                .putBoolean(PollService.PREF_NOTIFICATION_ALLOWED, false).commit();
        FactsFirebaseJobService.notifyUserIfNeed("en", march7, mContext);
        // Lets any work the call posted to the main thread run before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(mNotifications).size());
    }

    /** A fact whose picture fails to load is still notified, with the logo. */
    @Test
    public void notificationWhenPictureFails() throws Exception {
        Title nowhere = new Title("Nowhere");
        nowhere.setBigPictureURL("https://upload.wikimedia.org/wikipedia/commons/a/ab/Nowhere.png");
        Fact fact = new Fact("Sample text");
        fact.setWikiTitles(new ArrayList<>(List.of(nowhere)));
        NotificationUtils.notifyUser("en", LocalizeUtils.dateStringToDate("0307"), fact, mContext);
        // Waits up to 20000 ms for the notification the failed picture load must not prevent.
        assertTrue(AppHost.runUntil(() -> shadowOf(mNotifications).size() == 1, 20000));
        Notification notification = shadowOf(mNotifications).getAllNotifications().get(0);
        assertEquals("Sample text", notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        // 48 px is the logo's width, so the fallback was used instead of a picture.
        assertEquals(48, notification.getLargeIcon().getBitmap().getWidth());
    }

    /** The day's facts of the category that have no title rows in Room. */
    private List<FactEntity> factsWithoutTitles(String categoryKey) throws Exception {
        // The first part names the category; the second and third form the day's key in the order
        // DateEntity.getKey takes them, language then date.
        String[] key = Category.parseIdKey(categoryKey);
        YourDayDatabase db = YourDayDatabase.getInstance(mContext);
        // Room queries run on a worker thread, and a fact counts only when its title list is
        // empty.
        return BackgroundHost.onWorker(() -> {
            List<FactEntity> result = new ArrayList<>();
            for (FactEntity fact : db.factDao().getFactList(key[0], DateEntity.getKey(key[1], key[2]))) {
                if (db.titleDao().getTitleList(fact.factId).isEmpty()) {
                    result.add(fact);
                }
            }
            return result;
        });
    }

    /**
     * Opening a category in the drawer starts CategorySyncIntentService, which fills the
     * pictures of that category's facts in Room from the server.
     */
    @Test
    public void categoryPictures() throws Exception {
        HomeActivity home = BackgroundHost.launchHome("0307", "en");
        String events = BackgroundHost.row(home, "Events").id;
        final List<FactEntity> unfilled = factsWithoutTitles(events);
        // Without unfilled facts the test could not show that the service filled them.
        assertFalse(unfilled.isEmpty());

        // Opens Events and then its sub-row, whose title is padded with spaces.
        BackgroundHost.clickRow(home, "Events");
        BackgroundHost.clickRow(home, " Pre-1600 ");
        assertEquals(CategorySyncIntentService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService().getComponent().getClassName());
        // Checked exceptions from the query are wrapped so the condition can be used as a lambda.
        assertTrue(AppHost.runUntil(() -> {
            try {
                return factsWithoutTitles(events).isEmpty();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, 60000));
        YourDayDatabase db = YourDayDatabase.getInstance(mContext);
        boolean pictures = false;
        for (FactEntity fact : unfilled) {
            for (TitleEntity title : BackgroundHost.onWorker(() -> db.titleDao().getTitleList(fact.factId))) {
                // At least one of the newly stored titles must carry a thumbnail URL.
                pictures |= title.thumbUrl != null;
            }
        }
        assertTrue(pictures);
    }

    /** A fact asks the server for its titles' pictures and keeps them with it. */
    @Test
    public void factPictures() throws Exception {
        // Three linked titles, some with spaces, from which getAllLinkWord gathers the titles
        // added to the fact.
        Fact fact = new Fact("<a href=\"https://en.m.wikipedia.org/wiki/Port Examplestad\">Port Examplestad</a> and "
                + "<a href=\"https://en.m.wikipedia.org/wiki/Testford Bridge\">Testford Bridge</a> sign the "
                + "<a href=\"https://en.m.wikipedia.org/wiki/Sample Treaty of Testford\">treaty</a>");
        fact.setLang("en");
        for (String title : Utils.getAllLinkWord(fact, "en")) {
            fact.addWikiTitle(title);
        }
        List<Object> emitted = new ArrayList<>();
        // The first emission is taken as the end of the picture requests.
        fact.requestTitlesImages().subscribe(emitted::add);
        assertTrue(AppHost.runUntil(() -> !emitted.isEmpty(), 60000));
        List<String> pictured = new ArrayList<>();
        for (Title title : fact.getWikiTitles()) {
            if (title.getBigPictureURL() != null) {
                pictured.add(title.getTitle());
            }
        }
        // Only titles that got a picture are listed, in the fact's own order; the treaty's title
        // is expected to have none.
        assertEquals(List.of("Port Examplestad", "Testford Bridge"), pictured);
        assertEquals(Fact.FactPresentation.MANY_IMAGES, fact.getPresentation());
    }

    private static ArrayList<String> names(ArrayList<Category> categories) {
        ArrayList<String> names = new ArrayList<>();
        for (Category c : categories) {
            names.add(c.getName());
        }
        return names;
    }

    /** The day cache is written on a fetch, reused the same day, refetched the next. */
    @Test
    public void factLabDayCache() throws Exception {
        FactLab lab = FactLab.get(mContext);
        // Fetches 7 March and writes facts.json in the app's files directory.
        lab.fetchData(LocalizeUtils.dateStringToDate("0307"), true);
        ArrayList<String> fetched = names(lab.getCategories());
        assertTrue(fetched.size() > 1);
        assertTrue(new File(mContext.getFilesDir(), "facts.json").exists());

        String server = System.getProperty("yourday.server");
        // Port 9 on the loopback address is meant to answer nothing, so the same-day fetch below
        // can only be served from the cache.
        System.setProperty("yourday.server", "http://127.0.0.1:9");
        try {
            lab.fetchData(LocalizeUtils.dateStringToDate("0307"));
        } finally {
            System.setProperty("yourday.server", server);
        }
        // The same categories in the same order show the cache was reused.
        assertEquals(fetched, names(lab.getCategories()));

        Date march8 = LocalizeUtils.dateStringToDate("0308");
        // A different day with the real server again: the cache is not used and the categories are
        // for 8 March.
        lab.fetchData(march8);
        assertTrue(lab.getCategories().size() > 1);
        assertTrue(Utils.isSameDay(march8, lab.getCategories().get(0).getDate()));
    }

    /** The home screen started with createClearStartIntent clears the cached data once. */
    @Test
    public void clearStartIntent() throws Exception {
        File cache = new File(mContext.getFilesDir(), "facts.json");
        // Writes the cache file before the home screen starts.
        FactLab.get(mContext).saveFacts(new Date());
        assertTrue(cache.exists());
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                HomeActivity.createClearStartIntent(mContext, LocalizeUtils.dateStringToDate("0307"))).setup();
        assertFalse(cache.exists());

        // FactLab.get() without a context returns the instance already set up above.
        FactLab.get().saveFacts(new Date());
        // Recreating the activity with the same intent must not clear the cache a second time.
        home.recreate();
        assertTrue(cache.exists());
    }
}
