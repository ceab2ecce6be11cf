/*
 * Starts the app through AppStart on 7 March in English and checks the screen it reaches. The
 * screen must be loaded, titled for that day, show a Births card with the sample fact line and a
 * Deaths drawer entry, and leave a non-empty screenshot in a temporary folder.
 */
package ru.lordetro.android.yourday;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertTrue;

/**
 * Runs in Robolectric's default graphics mode: the native one, which the start's screenshot uses,
 * ships for Linux x86_64 only, and the test is to pass on Arm too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.SCREEN)
public class AppStartTest {
    /**
     * TemporaryFolder gives every run a fresh directory and deletes it afterwards, so no
     * screenshot outlives the test.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void launchesToTheLoadedHomeScreenOfTheDay() throws Exception {
        File png = new File(dir.getRoot(), "home.png");
        AppStart.Home home = AppStart.start("0307", "en", png);

        assertTrue(home.loaded);
        // The whole line list is the failure message, so a mismatch shows what the screen really
        // had.
        assertTrue(home.lines.toString(), home.lines.contains("title: On this day March 7"));
        assertTrue(home.lines.toString(), home.lines.contains("card: Births"));
        // Matched with endsWith, so any text before the separator on that line is ignored.
        assertTrue(home.lines.toString(), home.lines.stream().anyMatch(
                l -> l.endsWith("| 1890 – Ada Testerman, sample astronomer (d. 1975)")));
        assertTrue(home.lines.toString(), home.lines.contains("drawer: Deaths"));
        assertTrue(png.length() > 0);
    }
}
