/*
 * The arguments go from main through a system property into the test method, since JUnitCore
 * passes none. The exit code reports the result to the process that launched this one.
 */
package ru.lordetro.android.yourday.webapp;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

/**
 * Runs WebPageGenerator.main in the working directory (the folder holding web-app/) with the
 * Android classes the generator uses provided by Robolectric, as the tests provide them. Given
 * "<step> <lang> <fromMonth> <toMonth> <fromDay> <toDay>" it runs that one step of the generator
 * instead (WebPageGeneratorTest does so; the steps are private).
 * Run: see README, "Web-page generator".
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageGeneratorRun {
    static final String ARGS = "yourday.webapp.args";

    @Test
    public void run() throws Exception {
        // With no arguments, main sets the property to "", which splits into one empty string, so
        // an empty args[0] selects the whole generator.
        String[] args = System.getProperty(ARGS).split(" ");
        if (args[0].isEmpty()) {
            WebPageGenerator.main(new String[0]);
            return;
        }
        // The step is found by name with the signature (String, int, int, int, int); args[1] is
        // the language and args[2] to args[5] the month and day range.
        Method step = WebPageGenerator.class.getDeclaredMethod(args[0],
                String.class, int.class, int.class, int.class, int.class);
        step.setAccessible(true);
        step.invoke(null, args[1], Integer.parseInt(args[2]), Integer.parseInt(args[3]),
                Integer.parseInt(args[4]), Integer.parseInt(args[5]));
    }

    public static void main(String[] args) {
        System.setProperty(ARGS, String.join(" ", args));
        // Set before JUnitCore runs, so Robolectric sees it when the test starts.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(WebPageGeneratorRun.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // A failing run exits with 1, which the exit-value check in WebPageGeneratorTest reports.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
