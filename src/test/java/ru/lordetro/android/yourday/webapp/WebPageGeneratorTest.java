package ru.lordetro.android.yourday.webapp;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.lordetro.android.yourday.Category;
import ru.lordetro.android.yourday.wikipedia.WikiData;
import stubs.WikiStubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Each step of the generator run as its own program (WebPageGeneratorRun) in a temporary folder
 * holding the web-app/ input the test made, against the stand-in server; the test reads what the
 * step wrote and printed. (The generator's paths are relative to its working folder, which a JVM
 * cannot change for itself.)
 */
public class WebPageGeneratorTest {
    /**
     * The expected image for a category or horoscope fact that has no picture of its own.
     */
    private static final String DEFAULT_IMAGE = "https://onthisday.wiki/img/calendar_logo_256.png";

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws Exception {
        // Reuses a server whose address is already set rather than starting a second one.
        if (System.getProperty(WikiStubServer.SERVER_PROPERTY) == null) {
            WikiStubServer.start();
        }
    }

    @Test
    public void fetchContentSavesTheDayPagesTheServerHas() throws Exception {
        // The output folder is made before the run.
        new File(mFolder.getRoot(), "web-app/public/en").mkdirs();

        // The server has pages for March 7 and 8; March 9 is reported and not written.
        String output = run("fetchContent", "en", "3", "3", "7", "9");

        assertEquals(sample("en/pages/March_7.wiki"), read("web-app/public/en/0307.content.json"));
        assertEquals(sample("en/pages/March_8.wiki"), read("web-app/public/en/0308.content.json"));
        assertTrue(output, output.contains("No content for 0309"));
        assertFalse(new File(mFolder.getRoot(), "web-app/public/en/0309.content.json").exists());
    }

    @Test
    public void generateJsonWritesTheDayDataTheAppReads() throws Exception {
        // generateJson reads the saved content file; 0308 has none, so it is reported and no
        // 0308.json appears.
        write("web-app/public/en/0307.content.json", sample("en/pages/March_7.wiki"));

        String output = run("generateJson", "en", "3", "3", "7", "8");

        // Read back with the parser the app uses, so the output is checked in the form the app
        // reads.
        ArrayList<Category> categories = WikiData.parseDayJson(read("web-app/public/en/0307.json"));
        assertEquals(Arrays.asList("Holidays and observances", "Events", "Births", "Deaths",
                "Christian feast day"), names(categories));
        // the first event links Port Examplestad, whose picture comes from the server
        assertEquals(System.getProperty(WikiStubServer.SERVER_PROPERTY) + "/upload.wikimedia.org/wikipedia/"
                        + "commons/thumb/2/23/Sample_harbor_lighthouse.png/256px-Sample_harbor_lighthouse.png",
                categories.get(1).getAllFacts().get(0).getWikiTitles().get(0).getBigPictureURL());
        assertTrue(output, output.contains("there is no file:en/0308.content.json"));
        assertFalse(new File(mFolder.getRoot(), "web-app/public/en/0308.json").exists());
    }

    @Test
    public void generateHtmlWritesTheDayPage() throws Exception {
        // Only 0308 has day data; 0309 is reported missing.
        write("web-app/public/en/0308.json", sample("daydata/en/0308.json"));

        String output = run("generateHTML", "en", "3", "3", "8", "9");

        String html = read("web-app/public/en/0308.html");
        assertTrue(html.contains("<title>Historical calendar. March 8</title>"));
        for (String name : names(WikiData.parseDayJson(sample("daydata/en/0308.json")))) {
            // Each category's heading starts with its name followed by a space.
            assertTrue(name, html.contains("<h2>" + name + " "));
        }
        assertTrue(html.contains("data-src=\"https://upload.wikimedia.org/wikipedia/commons/thumb/0/0b/"
                + "Sample_observatory.png/256px-Sample_observatory.png\""));
        // A card shows its category beside the years-ago text.
        assertTrue(html.contains("<span class=\"category\">Events</span><span class=\"year\">617 years ago</span>"));
        assertTrue(output, output.contains("there is no file:en/0309.json"));
    }

    @Test
    public void generateHtmlWritesAFactWhoseTitlesHaveNoPicture() throws Exception {
        // One event whose only title carries no PICTURE, so the page has its text but no image
        // element.
        write("web-app/public/en/0307.json", "{\"version\":\"1\",\"categories\":[{\"ID\":\"1\",\"NAME\":\"Events\","
                + "\"SUBCATEGORIES\":[{\"ID\":\"2\",\"NAME\":\"\",\"FACTS\":[{\"TEXT\":\"1900 – a bridge opens\","
                + "\"DATE\":1900,\"PRESENTATION\":\"ONE_IMAGE_H\",\"TITLES\":[{\"NAME\":\"Bridge\"}]}]}]}]}");

        run("generateHTML", "en", "3", "3", "7", "7");

        String html = read("web-app/public/en/0307.html");
        assertTrue(html.contains("1900 – a bridge opens"));
        assertFalse(html.contains("card-img-top"));
    }

    @Test
    public void generateJsonEndsWhenTheServerCannotBeReached() throws Exception {
        write("web-app/public/en/0307.content.json", sample("en/pages/March_7.wiki"));
        int port;
        // Binding port 0 picks a free port, which is closed again at once, so nothing listens
        // there. The step must still exit normally and write the day.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }

        runAt("http://127.0.0.1:" + port, "generateJson", "en", "3", "3", "7", "7");

        ArrayList<Category> categories = WikiData.parseDayJson(read("web-app/public/en/0307.json"));
        // Events, second in the day, is written even with no server to fetch pictures from.
        assertEquals("Events", categories.get(1).getName());
    }

    @Test
    public void calendarActionsKeepEachCategorysFavoriteFactsAndImage() throws Exception {
        write("web-app/public/en/0308.json", sample("daydata/en/0308.json"));
        // The output folder for the calendar actions, made before the run.
        new File(mFolder.getRoot(), "web-app/actions/content/en").mkdirs();

        String output = run("generateActionsJsonHistoricalCalendar", "en", "3", "3", "7", "8");

        JsonObject days = JsonParser.parseString(read("web-app/actions/content/en/0308.json")).getAsJsonObject();
        // The day's keys follow the category order of the input day data.
        assertEquals(names(WikiData.parseDayJson(sample("daydata/en/0308.json"))), new ArrayList<>(days.keySet()));
        JsonArray events = days.getAsJsonObject("Events").getAsJsonArray("FACTS");
        // Events keeps three facts in this sample.
        assertEquals(3, events.size());
        JsonObject event = events.get(0).getAsJsonObject();
        assertEquals("1766 – The Kingdom of Sampleland adopts a striped sample flag.", event.get("TEXT").getAsString());
        // 1766 plus 253 is 2019, the same year that the Russian test's 1919 and "100 лет назад"
        // give.
        assertEquals("253 years ago.", event.get("YEARS_AGO").getAsString());
        // the first fact image of the category, or the default one
        assertEquals(event.get("IMAGE").getAsString(), days.getAsJsonObject("Events").get("IMAGE").getAsString());
        // A category whose facts carry a picture takes the first one; a category without any takes
        // DEFAULT_IMAGE, as the next line checks.
        assertEquals("https://upload.wikimedia.org/wikipedia/commons/thumb/2/2c/Sample_flower.png/256px-Sample_flower.png",
                days.getAsJsonObject("Holidays and observances").get("IMAGE").getAsString());
        assertEquals(DEFAULT_IMAGE, days.getAsJsonObject("Christian feast day").get("IMAGE").getAsString());
        assertTrue(output, output.contains("there is no file:en/0307.json"));
    }

    @Test
    public void mainWritesTheHoroscopeOfTheRussianEvents() throws Exception {
        // Russian input: a Births category, and an Events category whose three events are one with
        // two titles, one whose text holds a word the step filters out, and one without titles.
        write("web-app/public/ru/0307.json", "{\"version\":\"1\",\"categories\":["
                + "{\"ID\":\"1\",\"NAME\":\"Родились\",\"SUBCATEGORIES\":[{\"ID\":\"2\",\"NAME\":\"\",\"FACTS\":["
                + "{\"TEXT\":\"1900 год — родился Пример\",\"DATE\":1900,\"TITLES\":[{\"NAME\":\"Пример\"}]}]}]},"
                + "{\"ID\":\"3\",\"NAME\":\"События\",\"SUBCATEGORIES\":[{\"ID\":\"4\",\"NAME\":\"\",\"FACTS\":["
                + "{\"TEXT\":\"1919 год — открыт <a href=\\\"x\\\">мост</a>\",\"DATE\":1919,\"TITLES\":["
                + "{\"NAME\":\"Мост\",\"PICTURE\":\"https://img.example/bridge.png\",\"WIDTH\":256,\"HEIGHT\":171},"
                + "{\"NAME\":\"Река\"}]},"
                + "{\"TEXT\":\"1920 год — в шторм погибли три корабля\",\"DATE\":1920,\"TITLES\":[{\"NAME\":\"Шторм\"}]},"
                + "{\"TEXT\":\"1921 год — основан город\",\"DATE\":1921}]}]}]}");
        new File(mFolder.getRoot(), "web-app/actions-historical-horoscope/content/ru").mkdirs();

        // With no arguments the whole main runs; it goes on past 0307 and reports 0308 as missing.
        String output = run();

        JsonArray facts = JsonParser.parseString(read("web-app/actions-historical-horoscope/content/ru/0307.json"))
                .getAsJsonObject().getAsJsonArray("FACTS");
        // only the event with titles and without a dark word, with its pictured titles
        assertEquals(1, facts.size());
        JsonObject fact = facts.get(0).getAsJsonObject();
        // The link markup is removed from the text while its word stays.
        assertEquals("1919 год — открыт мост", fact.get("TEXT").getAsString());
        // The fact's IMAGE is the default even though one of its titles has a picture.
        assertEquals(DEFAULT_IMAGE, fact.get("IMAGE").getAsString());
        assertEquals("100 лет назад.", fact.get("YEARS_AGO").getAsString());
        JsonArray titles = fact.getAsJsonArray("TITLES");
        // The title without a picture is dropped, leaving only the pictured one.
        assertEquals(1, titles.size());
        assertEquals("Мост", titles.get(0).getAsJsonObject().get("NAME").getAsString());
        assertTrue(output, output.contains("there is no file:ru/0308.json"));
    }

    /** Runs WebPageGeneratorRun with these arguments in the test's folder; returns what it printed. */
    private String run(String... args) throws Exception {
        return runAt(System.getProperty(WikiStubServer.SERVER_PROPERTY), args);
    }

    /** The same, with the wikis at server. */
    private String runAt(String server, String... args) throws Exception {
        // Starts a child JVM from the same java.home with the test's class path.
        // -XX:TieredStopAtLevel=1 limits JIT compilation to the first tier, -Dfile.encoding=UTF-8
        // makes UTF-8 the child's default charset to match how the test reads and writes files,
        // and the server address goes in as a system property.
        List<String> command = new ArrayList<>(Arrays.asList(
                Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-XX:TieredStopAtLevel=1", "-Dfile.encoding=UTF-8",
                "-D" + WikiStubServer.SERVER_PROPERTY + "=" + server,
                "-cp", System.getProperty("java.class.path"), WebPageGeneratorRun.class.getName()));
        command.addAll(Arrays.asList(args));
        File log = new File(mFolder.getRoot(), "output.txt");
        // Working in the temporary folder puts the generator's relative web-app/ paths there;
        // stderr is merged into the log so one file holds all output.
        Process process = new ProcessBuilder(command).directory(mFolder.getRoot())
                .redirectErrorStream(true).redirectOutput(log).start();
        // A run that takes over three minutes is killed and fails the assert below.
        boolean ended = process.waitFor(3, TimeUnit.MINUTES);
        if (!ended) {
            process.destroyForcibly();
        }
        String output = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        // exitValue is called only after the process has ended, since && stops at false; on a
        // running process it would throw.
        assertTrue(output, ended && process.exitValue() == 0);
        return output;
    }

    /** A file of the stand-in server's data. */
    private static String sample(String path) throws Exception {
        // The path is relative to the test's own working directory, not the temporary folder.
        return new String(Files.readAllBytes(Paths.get("stubs/data", path)), StandardCharsets.UTF_8);
    }

    private String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(mFolder.getRoot(), path).toPath()), StandardCharsets.UTF_8);
    }

    private void write(String path, String text) throws Exception {
        File file = new File(mFolder.getRoot(), path);
        // Creates missing parent folders so that any path under web-app/ can be written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static List<String> names(List<Category> categories) {
        List<String> names = new ArrayList<>();
        for (Category category : categories) {
            names.add(category.getName());
        }
        return names;
    }
}
