/*
 * Runs a full app launch under Robolectric and reports what the home screen shows, as text lines
 * and as a PNG. main sets the system properties for the day, the language and the output
 * directory, then runs this class through JUnit. run reads those properties and calls start. start
 * launches SplashActivity, builds HomeActivity from the intent it started, waits through
 * AppHost.runUntil for the category list, draws the screen into a bitmap, and walks the list and
 * the drawer to collect the lines. run prints the lines before asserting, so the output appears
 * even when loading times out.
 */
package ru.lordetro.android.yourday;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start with Robolectric as the host: launches SplashActivity with the launch extras for
 * a day (MMdd) and a language, follows it to HomeActivity against the stand-in server, prints what
 * the home screen shows and saves a screenshot of it. Run with
 * {@code mvn -q -B test-compile exec:java -Dexec.args="0307 en"} (README, "Start").
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /** A phone-wide window; cards below its height are scrolled into view to be read. */
    static final String SCREEN = "w411dp-h1400dp-hdpi";
    /**
     * How long the home screen may take to load, in wall-clock milliseconds, before the run counts
     * as failed.
     */
    static final long LIMIT_MILLIS = 30000;
    /**
     * A fixed extra wait after loading: the condition given to runUntil is never true, so the host
     * is simply pumped for this long.
     */
    static final long PICTURES_MILLIS = 2000;

    /** The home screen as launched: whether it loaded, and what it shows, line by line. */
    static final class Home {
        /**
         * Taken from runUntil's result; false means the list did not fill within LIMIT_MILLIS.
         */
        boolean loaded;
        final List<String> lines = new ArrayList<>();
    }

    /**
     * Inside a Robolectric environment: starts the app for the day and language as Android would,
     * runs the host until the home screen has loaded or the limit passes, reads the screen and
     * saves it to png.
     */
    static Home start(String date, String lang, File png) throws Exception {
        AppHost.start();
        Intent launch = AppHost.launcherIntent(date, lang).setAction(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER);
        // setup runs create, start and resume, so by now SplashActivity has already passed on its
        // extras and finished.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Robolectric records startActivity calls instead of launching them, so the intent
        // SplashActivity started is fetched here and built by hand.
        Intent next = shadowOf(splash).getNextStartedActivity();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, next).setup().get();

        Home home = new Home();
        final RecyclerView list = activity.findViewById(R.id.list_RecyclerViewEmptySupport);
        // More than two items means at least two cards besides the footer; a view holder at
        // position 0 means the list has also been laid out.
        home.loaded = AppHost.runUntil(() -> list.getAdapter().getItemCount() > 2
                && list.findViewHolderForAdapterPosition(0) != null, LIMIT_MILLIS);
        // the cards' pictures come from the server after their text
        AppHost.runUntil(() -> false, PICTURES_MILLIS);

        // The home screen: the drawer's content, as laid out, without the drawer over it (on a
        // first launch the app slides the drawer open 2 s after loading, and the pictures' 2 s
        // fade-in has already run Robolectric's clock that far).
        View screen = ((ViewGroup) activity.findViewById(R.id.drawer_layout)).getChildAt(0);
        // Sized from the laid-out view, so the PNG has the pixel size of the SCREEN window.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The result of mkdirs is ignored; if the directory still does not exist, opening the
        // stream below throws.
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        home.lines.add("title: " + activity.getSupportActionBar().getTitle());
        // Each card shows up to three fact rows; hidden rows are left out rather than printed
        // empty.
        int[] rows = {R.id.category_card_fact1_tableRow, R.id.category_card_fact2_tableRow,
                R.id.category_card_fact3_tableRow};
        // the last item is the list's footer
        for (int i = 0; i < list.getAdapter().getItemCount() - 1; i++) {
            // Each card is scrolled into the window in turn, because RecyclerView only binds views
            // for positions it is showing.
            View card = itemView(list, i);
            home.lines.add("card: " + text(card, R.id.category_card_header_textView));
            for (int row : rows) {
                View fact = card.findViewById(row);
                if (fact.getVisibility() == View.VISIBLE) {
                    home.lines.add("  " + text(fact, R.id.fact_year_textView) + " | " + text(fact, R.id.fact_textView));
                }
            }
        }
        RecyclerView drawer = activity.findViewById(R.id.drawer_list);
        for (int i = 0; i < drawer.getAdapter().getItemCount(); i++) {
            home.lines.add("drawer: " + text(itemView(drawer, i), R.id.navigationText));
        }
        home.lines.add("screenshot: " + png.getAbsolutePath());
        return home;
    }

    /** The view bound at an adapter position, scrolled into the window. */
    private static View itemView(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Idling lets the scroll's layout pass run so the holder exists; a position that still has
        // no holder throws NullPointerException on the next line.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        TextView view = parent.findViewById(id);
        // Text views that are not visible read as empty, so every line keeps the same layout.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    @Test
    public void run() throws Exception {
        // main sets these properties before running the test; a missing one ends up as the text
        // null in the file name.
        String date = System.getProperty("yourday.date");
        String lang = System.getProperty("yourday.lang");
        File png = new File(System.getProperty("yourday.out"), "yourday-" + lang + "-" + date + ".png");
        Home home = start(date, lang, png);
        for (String line : home.lines) {
            System.out.println(line);
        }
        assertTrue("the home screen did not load in " + LIMIT_MILLIS + " ms", home.loaded);
    }

    /** Args: the day as MMdd and the language (default 0307 en); the PNG goes to the build dir. */
    public static void main(String[] args) throws Exception {
        // Wraps stdout again in UTF-8 with autoflush, so fact text in any script prints intact
        // whatever the platform charset.
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        System.setProperty("yourday.date", args.length > 0 ? args[0] : "0307");
        System.setProperty("yourday.lang", args.length > 1 ? args[1] : "en");
        // The code source of this class is the test-classes directory, so its parent, the build
        // directory, receives the PNG.
        File testClasses = new File(AppStart.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        System.setProperty("yourday.out", testClasses.getParent());
        // Turns off Robolectric's preinstrumented framework jars, so Robolectric instruments the
        // framework classes itself.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Exits with status 1 on any failure, so scripts can check whether the launch succeeded.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
