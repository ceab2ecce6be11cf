/*
 * Tests WikiParser on small inputs: a file link with the Datei prefix, an HTML comment that is
 * never closed, and a Russian category name holding an unclosed link. Parsing runs on a separate
 * thread with a time limit, and facts are read from the first category.
 */
package ru.lordetro.android.yourday.wikipedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import ru.lordetro.android.yourday.Category;
import ru.lordetro.android.yourday.Fact;
import ru.lordetro.android.yourday.Subcategory;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WikiParserTest {

    @Test
    public void aFileLinkWithoutAPipeKeepsThePage() throws Exception {
        ArrayList<Category> categories = parse("== Events ==\n[[Datei:x.jpg]] rest\n1900 – b\n");

        // The prefix comes back as File:, the link without a pipe stays in the first fact, and the
        // next line becomes the second fact.
        assertEquals("[[File:x.jpg]] rest", factText(categories, 0));
        assertEquals("1900 – b", factText(categories, 1));
    }

    @Test
    public void anUnclosedCommentEndsItsLine() throws Exception {
        ArrayList<Category> categories = parse("== Events ==\n1900 – a <!-- note\n1901 – b\n");

        // Only the first line is cut at the unclosed comment, losing its trailing space, and the
        // following line is still read as a fact.
        assertEquals("1900 – a", factText(categories, 0));
        assertEquals("1901 – b", factText(categories, 1));
    }

    @Test
    public void aNameWithAnUnclosedLinkIsKept() {
        Category category = new Category("[[Праздники");
        category.addSubcategory(new Subcategory(""));
        ArrayList<Category> categories = new ArrayList<>();
        categories.add(category);

        // With no extra strings given, normalizeDataRu must leave the unclosed name as it is.
        new WikiParser("ru", null).normalizeDataRu(categories, new String[0]);

        assertEquals("[[Праздники", category.getName());
    }

    /** Parses on a thread of its own, so that a parse that never ends fails the test. */
    private static ArrayList<Category> parse(String page) throws Exception {
        FutureTask<ArrayList<Category>> task = new FutureTask<>(() -> new WikiParser("en", null).parse(page));
        Thread thread = new Thread(task);
        // A daemon thread, so a parse still running after the timeout does not keep the JVM from
        // exiting.
        thread.setDaemon(true);
        thread.start();
        return task.get(20, TimeUnit.SECONDS);
    }

    private static String factText(ArrayList<Category> categories, int index) {
        ArrayList<Fact> facts = categories.get(0).getAllFacts();
        return facts.get(index).getText();
    }
}
