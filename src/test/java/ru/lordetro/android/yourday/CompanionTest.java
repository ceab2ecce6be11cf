/*
 * Tests the app's outside integrations: the did-you-know companion app, the slice provider, app
 * indexing and the instant-app install prompt. Each test starts from a new BackgroundHost process
 * and a started AppHost. It then either runs a day's sync on the worker thread through
 * syncedCategory, or launches HomeActivity through BackgroundHost and inspects what it started
 * using Robolectric shadows. installCompanion registers the package, launcher activity and content
 * provider, so it must run before the sync or launch that should find them. The Firebase index and
 * user-action lists may already hold entries, so appIndexing compares only what was added after
 * sizes taken beforehand.
 */
package ru.lordetro.android.yourday;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.slice.Slice;
import androidx.slice.builders.ListBuilder;

import com.google.android.gms.instantapps.InstantApps;
import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.Indexable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.lordetro.android.yourday.dyk.Dyk;
import ru.lordetro.android.yourday.firebase.AppIndexingService;
import ru.lordetro.android.yourday.slice.YDSliceProvider;
import ru.lordetro.android.yourday.sync.CategoryListRepository;
import ru.lordetro.android.yourday.sync.FactsSyncTask;
import ru.lordetro.android.yourday.utils.LocalizeUtils;

import stubs.DykCompanionProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CompanionTest {

    private Application mApp;

    @Before
    public void setUp() throws Exception {
        // A new background process comes first, then AppHost starts, and only then is the
        // application read, so every test begins from the same host state.
        BackgroundHost.newProcess();
        AppHost.start();
        mApp = RuntimeEnvironment.getApplication();
    }

    /** The companion app as the host has it: its package with a launcher activity, its provider. */
    private void installCompanion(String packageName, String authority) {
        // A PackageInfo whose applicationInfo carries the same package name is installed, so the
        // package manager reports the companion as present.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(mApp.getPackageManager()).installPackage(info);
        // The MainActivity component with a MAIN/LAUNCHER filter gives the package a launch
        // intent; didYouKnowFromCompanion expects the drawer row to start exactly this component.
        ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
        shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(main, launcher);
        // The provider is created under the given authority, and the en and ru companions use
        // different ones, so each language's sync finds its own facts.
        Robolectric.buildContentProvider(DykCompanionProvider.class).create(authority);
    }

    /** The day's category of that name after the app's sync of the day, or null. */
    private Category syncedCategory(String lang, String date, String name) throws Exception {
        // The sync and the repository read run together on the worker thread, and onWorker hands
        // back the list. The sync runs first, so the repository reads the day it produced.
        List<Category> day = BackgroundHost.onWorker(() -> {
            // The same date string, for example 0307, is turned into a Date for the sync and used
            // as it stands as the repository key.
            FactsSyncTask.syncData(mApp, lang, LocalizeUtils.dateStringToDate(date));
            return CategoryListRepository.getInstance(mApp, lang, date).getCategoryList();
        });
        // Matching is by exact name, so the localized heading must be passed (the Russian heading
        // for ru). The method returns null when the day has no such category, which the promo test
        // relies on.
        for (Category category : day) {
            if (name.equals(category.getName())) {
                return category;
            }
        }
        return null;
    }

    /**
     * Keeps every fact's text in category order, so list equality checks content and ordering
     * together.
     */
    private static List<String> texts(Category category) {
        List<String> texts = new ArrayList<>();
        for (Fact fact : category.getAllFacts()) {
            texts.add(fact.getText());
        }
        return texts;
    }

    /**
     * With the companion app present the day gets its Did-you-know category (ru and en),
     * and the drawer row opens the companion, the menu entry its store page.
     */
    @Test
    public void didYouKnowFromCompanion() throws Exception {
        installCompanion("ru.lordetro.android.dyk.en", "ru.lordetro.dyk.en.datefacts");
        installCompanion("ru.lordetro.android.dyk.ru", "ru.lordetro.dyk.datefacts");

        // The en facts arrive as HTML with anchor tags around article links, in the order the
        // companion provider returns them.
        assertEquals(List.of("...that the first stone arch of <a href=\"https://en.m.wikipedia.org/wiki/Testford Bridge\">Testford Bridge</a> was laid without mortar?",
                "...that <a href=\"https://en.m.wikipedia.org/wiki/Ada Testerman\">Ada Testerman</a> named her comets after the colour of their tails?",
                "...that the lantern festival of <a href=\"https://en.m.wikipedia.org/wiki/Port Examplestad\">Port Examplestad</a> began as a signal for fishing boats?"),
                texts(syncedCategory("en", "0307", "Did you know")));
        // For ru only the count of three facts is checked.
        assertEquals(3, texts(syncedCategory("ru", "0307", "Знаете ли вы")).size());

        // Launching day 0307 in en: the Did you know drawer row starts the companion's own
        // launcher activity, not an activity of this app.
        HomeActivity home = BackgroundHost.launchHome("0307", "en");
        BackgroundHost.clickRow(home, "Did you know");
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(new ComponentName("ru.lordetro.android.dyk.en", "ru.lordetro.android.dyk.en.MainActivity"),
                opened.getComponent());

        // The plugin menu entry instead sends ACTION_VIEW with a market details URI naming the en
        // companion package.
        shadowOf(home).clickMenuItem(R.id.menu_item_plugin_dyk);
        opened = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("market://details?id=ru.lordetro.android.dyk.en"), opened.getData());
    }

    /**
     * Without the companion the app builds its promo row, one fact, which the day does not
     * get: a Did-you-know category is shown only with more than one fact.
     */
    @Test
    public void didYouKnowPromoWithoutCompanion() throws Exception {
        // With no companion installed, getPromoCategory still builds a category with the localized
        // name and a single fact taken from the dyk_promo_string resource.
        Category promo = Dyk.getPromoCategory("en", mApp);
        assertEquals("Did you know", promo.getName());
        assertEquals(List.of(mApp.getString(R.string.dyk_promo_string)), texts(promo));
        // A null result shows the sync did not add the promo category to the day.
        assertNull(syncedCategory("en", "0307", "Did you know"));
    }

    /** The slice provider binds the app's row for its URI and the fallback for others. */
    @Test
    public void sliceRows() {
        // setupContentProvider attaches the provider under the app's slice authority, so
        // onBindSlice can be called directly.
        YDSliceProvider provider = Robolectric.setupContentProvider(YDSliceProvider.class,
                "ru.lordetro.android.yourday.slice");
        // The root path gets the app's row; any other path, here /other, gets the fallback row.
        Slice app = provider.onBindSlice(Uri.parse("content://ru.lordetro.android.yourday.slice/"));
        Slice other = provider.onBindSlice(Uri.parse("content://ru.lordetro.android.yourday.slice/other"));

        assertEquals("URI для приложения Сегодня.", app.getRows().get(0).getTitle());
        assertEquals("URI not found.", other.getRows().get(0).getTitle());
        // Both the matched slice and the fallback share one primary action that opens
        // SplashActivity, checked through the intent saved in its PendingIntent.
        for (Slice slice : new Slice[]{app, other}) {
            ListBuilder.RowBuilder row = slice.getRows().get(0);
            Intent action = shadowOf(row.getPrimaryAction().getAction()).getSavedIntent();
            assertEquals(SplashActivity.class.getName(), action.getComponent().getClassName());
        }
    }

    /** What was added to the list (kept by a stand-in, filled from other threads) since it had size. */
    private static <T> List<T> addedSince(List<T> list, int size) {
        // Copying first takes a snapshot, so additions made by other threads while the sublist is
        // read cannot change it; the entries after the given size are the new ones.
        List<T> copy = new ArrayList<>(list);
        return copy.subList(size, copy.size());
    }

    /**
     * The home screen indexes its day page and starts its view action; Google's request
     * to refresh the index has AppIndexingService index today.
     */
    @Test
    public void appIndexing() throws Exception {
        // Sizes are noted before the launch, so only pages and actions added by this HomeActivity
        // are examined.
        List<Indexable> indexed = FirebaseAppIndex.getInstance().getIndexables();
        List<Action> started = FirebaseUserActions.getInstance().getStarted();
        int indexedBefore = indexed.size();
        int startedBefore = started.size();
        BackgroundHost.launchHome("0307", "en");
        // Each entry becomes "index URL" or "type URL", so both kinds can be searched with a plain
        // contains.
        List<String> urls = new ArrayList<>();
        for (Indexable page : addedSince(indexed, indexedBefore)) {
            urls.add("index " + page.getUrl());
        }
        for (Action action : addedSince(started, startedBefore)) {
            urls.add(action.getType() + " " + action.getUrl());
        }
        assertTrue(urls.contains("index https://facts-site.example/en/0307.html"));
        assertTrue(urls.contains("ViewAction https://facts-site.example/en/0307.html"));

        // A new baseline, so the description search below skips the pages indexed by the launch.
        int before = indexed.size();
        // The UPDATE_INDEX broadcast is limited to the app's package, and idling the main looper
        // delivers it; the pending AppIndexingService job is then started by hand.
        mApp.sendBroadcast(new Intent("com.google.firebase.appindexing.UPDATE_INDEX").setPackage(mApp.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        BackgroundHost.startJob(AppIndexingService.class, BackgroundHost.pendingJob(AppIndexingService.class), new Intent());
        // The description uses the real current date in US English, for example "Events of the day
        // March 7" on 7 March, not the day 0307 that was launched.
        String today = "Events of the day " + new SimpleDateFormat("MMMM d", Locale.US).format(new Date());
        // The wait is bounded at 60000 ms, and a false result fails the assertion.
        assertTrue(AppHost.runUntil(() -> {
            for (Indexable page : addedSince(indexed, before)) {
                if (today.equals(page.getDescription())) {
                    return true;
                }
            }
            return false;
        }, 60000));
    }

    /** As an instant app, the install button and the drawer's Download row prompt to install. */
    @Test
    public void instantAppInstallPrompt() throws Exception {
        // Setting PRIVATE_FLAG_INSTANT on the app's own package info, before HomeActivity
        // launches, makes the app run as an instant app.
        shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(mApp.getPackageName())
                .applicationInfo.privateFlags |= ApplicationInfo.PRIVATE_FLAG_INSTANT;
        HomeActivity home = BackgroundHost.launchHome("0307", "en");
        View install = home.findViewById(R.id.install_button);
        assertEquals(View.VISIBLE, install.getVisibility());
        install.performClick();
        // The install button hands the day's page URL to InstantApps as the post-install intent.
        Intent prompted = InstantApps.getLastPostInstallIntent();
        assertEquals(Uri.parse("https://facts-site.example/en/0307.html"), prompted.getData());

        String download = home.getString(R.string.common_google_play_services_install_button);
        // In instant-app mode the drawer's first row is the Download row, titled with the
        // install-button string.
        assertEquals(download, BackgroundHost.drawer(home).getData().get(0).title);
        BackgroundHost.clickRow(home, download);
        // assertNotSame shows the drawer row built its own intent rather than reusing the
        // button's, while both carry the same page URL.
        assertNotSame(prompted, InstantApps.getLastPostInstallIntent());
        assertEquals(prompted.getData(), InstantApps.getLastPostInstallIntent().getData());
    }
}
