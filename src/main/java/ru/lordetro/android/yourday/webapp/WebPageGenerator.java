/*
 * Builds per-day content for a web app from Wikipedia date pages, keeping every stage as files
 * named by getFileName's zero-padded month-day name. fetchContent downloads raw page content for a
 * range of days in small batches and stores it as <lang>/<MMDD>.content.json under web-app/public.
 * generateJson parses that content with WikiParser, normalizes the categories through
 * normalizeData, attaches Wikipedia titles with pictures to facts (reusing titles from that day's
 * earlier JSON as a cache), and writes <lang>/<MMDD>.json. The HTML and action generators only
 * read those day JSON files, so they need fetchContent and then generateJson to have run first for
 * the same language and days. main runs only the horoscope generator for "ru" over every month and
 * day.
 */
package ru.lordetro.android.yourday.webapp;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import ru.lordetro.android.yourday.Category;
import ru.lordetro.android.yourday.Fact;
import ru.lordetro.android.yourday.utils.LocalizeUtils;
import ru.lordetro.android.yourday.utils.Utils;
import ru.lordetro.android.yourday.wikipedia.QueryPageTitles;
import ru.lordetro.android.yourday.wikipedia.Title;
import ru.lordetro.android.yourday.wikipedia.WikiData;
import ru.lordetro.android.yourday.wikipedia.WikiFetchr;
import ru.lordetro.android.yourday.wikipedia.WikiParser;

/**
 * Holds no fields; all methods are static and share state only through files on disk.
 */
public class WebPageGenerator {

    /**
     * Serializes each category with its own toJson, in list order; an empty list gives an empty
     * array.
     */
    private static JsonArray createCategoriesJSON(ArrayList<Category> categories){
        JsonArray jsonCategories = new JsonArray();
        for(Category category : categories){
            jsonCategories.add(category.toJson());
        }
        return jsonCategories;
    }

    /**
     * The resulting object has only the "version" and "categories" properties and is the content
     * later read back from <lang>/<MMDD>.json through WikiData.parseDayJson.
     */
    public static JsonObject createDayJSON(String name, String version, ArrayList<Category> categories){
        JsonObject jsonDay = new JsonObject();
        jsonDay.addProperty("version", version);
        jsonDay.add("categories", createCategoriesJSON(categories));
        return jsonDay;
    }

    /**
     * Sends all titles of one batch in a single WikiFetchr request and deserializes the response
     * to get the returned titles.
     */
    private static ArrayList<Title> fetchContent(String lang, ArrayList<String> titles){
        String data = WikiFetchr.fetchTitlesContent(lang, titles);
        QueryPageTitles query = QueryPageTitles.deserialize(data);
        return query.getTitles();
    }

    /**
     * Month and day bounds are both inclusive, and the same day range is used for every month
     * without checking month length, so days 1..31 also ask for titles such as February 30 and 31.
     * Any returned title without content is only logged.
     */
    public static void fetchContent(String lang, int fromMonth, int toMonth, int fromDay, int toDay){
        ArrayList<String> titles = new ArrayList<>();
        // Maps each requested title string to its MMDD file name, so each returned title is
        // matched by its title text rather than by its position in the response.
        HashMap<String, String> files = new HashMap<>();
        for(int month = fromMonth; month <= toMonth; month ++){
            // days are requested in batches of up to 5 titles
            for(int day = fromDay; day <= toDay; ){
                // Example for days 1..12: the inner loop builds batches of days 1-5, 6-10 and
                // 11-12, and day is advanced here rather than in the for header.
                int count = 0;
                while( count < 5 && day <= toDay) {
                    String title = getDayTitle(lang, month, day);
                    String fname = getFileName(month, day);
                    titles.add(title);
                    files.put(title, fname);
                    day++;
                    count++;
                }
                ArrayList<Title> downloadTitles = fetchContent(lang, titles);
                for(int i=0; i < downloadTitles.size(); i++){
                    Title downTitle = downloadTitles.get(i);
                    String fname = files.get(downTitle.getTitle());
                    // starRevision carries the page content that is saved; when it is null, no
                    // file is written for that day.
                    if(downTitle.starRevision == null){
                        System.out.println("No content for "+fname);
                        continue;
                    }
                    try {
                        // Goes through the two-argument writeToFile, so the path is under
                        // web-app/public; the lang directory must already exist, and a failed
                        // write is printed while the loop moves on to the next title.
                        writeToFile( lang+"/"+fname+".content.json", downTitle.starRevision);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Both lists are reused for the next batch, so they are emptied here to keep the
                // previous batch's titles from being requested again.
                titles.clear();
                downloadTitles.clear();
            }
        }
    }

    /**
     * Works in three passes: split each fact's link words into cached and uncached, fetch pictures
     * for all uncached words in one request, then try REST picture lookups for image-less facts.
     * cacheTitles may be null and is then treated as empty. Returns true whenever any network
     * request was attempted, which fillTheFacts uses to decide whether to pause.
     */
    private static boolean fillSomeFacts(ArrayList<Fact> facts, String lang, HashMap<String, Title> cacheTitles){
        boolean needWait = false;
        HashMap<String, Title> titles = cacheTitles;
        if(titles == null){
            titles = new HashMap<>();
        }
        HashMap<String, Title> titlesFetched = new HashMap<>();
        // Collects, across all facts in the batch, the link words with no cached title; duplicates
        // between facts are kept.
        ArrayList<String> linksWastedWords = new ArrayList<>();
        for (Fact fact : facts) {
            ArrayList<String> linksWords = Utils.getAllLinkWord(fact, lang);
            if (linksWords == null || linksWords.size() <= 0)
                continue;
            // The index is advanced only when nothing is removed, because remove shifts the
            // following words one place left.
            for(int i=0; i < linksWords.size();){
                String wword = linksWords.get(i);
                Title title = titles.get(wword);
                if(title != null){
                    titlesFetched.put(wword, title);
                    linksWords.remove(i);
                }else{
                    i++;
                }
            }
            linksWastedWords.addAll(linksWords);
        }
        if(linksWastedWords.size() > 0) {
            // One request covers every uncached word of the whole batch of facts.
            ArrayList<Title> linksWords = WikiFetchr.fetchTitlesPictures(lang, linksWastedWords, 256);
            needWait = true;
            for (int i = 0; i < linksWords.size() ; i++) {
                Title title = linksWords.get(i);
                titlesFetched.put(title.getTitle(), title);
                System.out.println(title.getTitle() + ":" + title.getBigPictureURL());
            }
        }

        // Calls getAllLinkWord again for each fact instead of reusing the first pass's lists, from
        // which the cached words were removed.
        ArrayList<Title> wikiTitles = new ArrayList<>();
        for(Fact fact : facts) {
            // The same list is emptied before each fact is filled.
            wikiTitles.clear();
            ArrayList<String> linksWords = Utils.getAllLinkWord(fact, lang);
            if (linksWords == null || linksWords.size() <= 0)
                continue;
            for (String wword : linksWords) {
                Title title = titlesFetched.get(wword);
                // Words found neither in the cache nor in the fetch result are dropped; when no
                // word matches, setWikiTitles is not called and the fact keeps what it had.
                if (title != null) {
                    wikiTitles.add(title);
                }
            }
            if (wikiTitles.size() > 0){
                fact.setWikiTitles(wikiTitles);
            }
        }

        // fetch pictures by REST for facts without image whose titles are not all cached
        ArrayList<Fact> factsWithoutTitlesPictures = new ArrayList<>();
        for(Fact fact : facts){
            ArrayList<Title> titless = fact.getWikiTitles();
            // A fact is picked only if its presentation is NO_IMAGE, it has titles, and at least
            // one title is missing from the cache; facts whose titles all came from the cache
            // cause no REST calls.
            if (Fact.FactPresentation.NO_IMAGE.equals(fact.getPresentation()) && titless != null){
                boolean needFetch = false;
                for(Title title : titless){
                    Title cachedTitle = titles.get(title.getTitle());
                    if(cachedTitle == null){
                        needFetch = true;
                    }
                }
                if(needFetch){
                    factsWithoutTitlesPictures.add(fact);
                }
            }
        }
        for(Fact fact : factsWithoutTitlesPictures){
            ArrayList<Title> factTitles = fact.getWikiTitles();
            // Each title without a big picture gets its own REST call; the first one that returns
            // a picture copies its URL and size, recalculates the presentation and stops, so at
            // most one picture is added per fact. An IOException is printed and the next title is
            // tried, while any other exception propagates to fillTheFacts.
            for(Title title : factTitles){
                if( title.getBigPictureURL() == null) {
                    try {
                        Title rTitle = WikiFetchr.fetchTitlePictureByRest(lang, title.getTitle());
                        if (rTitle.getBigPictureURL() != null) {
                            title.setBigPictureURL(rTitle.getBigPictureURL());
                            title.setSize(rTitle.getWidth(), rTitle.getHeight());
                            fact.calcPresentation();
                            needWait = true;
                            break;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Set even when the call failed or returned no picture, since a request was
                    // still made.
                    needWait = true;
                }
            }
        }

        return needWait;
    }

    /**
     * Number of attempts fillTheFacts makes for one batch of facts before skipping it.
     */
    private static final int BATCH_TRIES = 3;

    /**
     * Processes each category's facts in batches of 10 and pauses 500 ms after any batch that hit
     * the network. The cache is only read here, never updated with newly fetched titles.
     */
    private static void fillTheFacts(ArrayList<Category> categories, String lang, HashMap<String, Title> cacheTitles){
        for(Category category : categories){
            ArrayList<Fact> facts = category.getAllFacts();
            ArrayList<Fact> someFacts = new ArrayList<>();
            int j = 0;
            int tries = 0;
            while(j < facts.size()){
                someFacts.clear();
                int count = 0;
                // Example with 23 facts: batches cover indices 0-9, 10-19 and 20-22. j is advanced
                // before the call, so a retry has to subtract count again.
                for (; count < 10 && j+count < facts.size(); count++){
                    someFacts.add(facts.get(j+count));
                }
                j += count;
                try {
                    if (fillSomeFacts(someFacts, lang, cacheTitles)) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Reset after each successful batch, so the attempt count applies to one batch
                    // only.
                    tries = 0;
                }catch(Throwable t) {
                    t.printStackTrace();
                    // Any Throwable, runtime errors included, pauses 1 s and then repeats the same
                    // batch, at most BATCH_TRIES times in all; then the batch is skipped.
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // retry the same batch
                    if (++tries < BATCH_TRIES) {
                        // Rewinds j to the start of the failed batch. With BATCH_TRIES 3, the
                        // first and second failures give tries 1 and 2 and retry, and the third
                        // gives 3 and skips.
                        j -= count;
                    } else {
                        // j already points past the failed batch, so its facts stay as they were
                        // and the next batch starts with a fresh count.
                        tries = 0;
                    }
                    continue;
                }
            }
        }
    }

    /**
     * Reads the day JSON written by a previous generateJson run and maps each title string to its
     * Title object from every fact. It returns an empty map when the file is missing, unreadable
     * or has no categories, so a first run fetches every link word. When a title appears in
     * several facts, the last one read wins.
     */
    private static HashMap<String, Title> fillTitleCache(String lang, int month, int day){
        HashMap<String, Title> titles = new HashMap<>();
        String fname = getFileName(month, day);
        String json_day = null;
        try {
            json_day = readFromFile(lang + "/" + fname + ".json");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(json_day != null){
            ArrayList<Category> categories = WikiData.parseDayJson(json_day.trim());
            if(categories == null){
                System.out.println(" no Categories:"+lang+"/"+fname);
                return titles;
            }
            for(Category category : categories){
                ArrayList<Fact> facts = category.getAllFacts();
                for(Fact fact : facts){
                    ArrayList<Title> ftitles = fact.getWikiTitles();
                    if(ftitles != null){
                        for(Title title : ftitles){
                            titles.put(title.getTitle(), title);
                        }
                    }
                }
            }
        }
        return titles;
    }

    /**
     * One WikiParser is reused for all days. For each day, the steps are parse, normalize, load
     * the cache from the previous output, fill facts, and overwrite that output.
     */
    private static void generateJson(String lang, int fromMonth, int toMonth, int fromDay, int toDay){
        WikiParser wikiParser = new WikiParser(lang, null);

        for(int month = fromMonth; month <= toMonth; month ++){
            for(int day = fromDay; day <= toDay; day++){
                String fname = getFileName(month, day);
                String content = null;
                try {
                    content = readFromFile(lang + "/" + fname + ".content.json");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if(content != null){
                    ArrayList<Category> categories = wikiParser.parse(content.trim());
                    categories = normalizeData(lang, wikiParser, categories);
                    if(categories == null){
                        System.out.println(" no Categories:"+lang+"/"+fname);
                        // Returns from the whole method, so no later day in the range is
                        // processed.
                        return;
                    }

                    for(Category category : categories){
                        System.out.println(category.getName());
                    }
                    // Has to run before the writeToFile below, because it reads the same
                    // <lang>/<MMDD>.json that is about to be replaced.
                    HashMap<String, Title> titles = fillTitleCache(lang, month, day);
                    fillTheFacts(categories, lang, titles);
                    try {
                        JsonObject jobj= createDayJSON(fname, "1", categories);
                        writeToFile(lang +"/"+ fname + ".json", jobj.toString());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * For each day, writes an object keyed by category name, each holding that category's favorite
     * facts as "FACTS" and one "IMAGE". The output goes to
     * web-app/actions/content/<lang>/<MMDD>.json rather than under web-app/public.
     */
    private static void generateActionsJsonHistoricalCalendar(String lang, int fromMonth, int toMonth, int fromDay, int toDay){
        for(int month = fromMonth; month <= toMonth; month ++){
            for(int day = fromDay; day <= toDay; day++) {
                String fname = getFileName(month, day);
                String json_day = null;
                try {
                    json_day = readFromFile(lang + "/" + fname + ".json");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (json_day != null) {
                    ArrayList<Category> categories = WikiData.parseDayJson(json_day.trim());
                    if (categories == null) {
                        System.out.println(" no Categories:" + lang + "/" + fname);
                        // As in generateJson, this ends the whole run, not only the current day.
                        return;
                    }
                    JsonObject jDays = new JsonObject();
                    for (Category category : categories) {
                        JsonObject jDay = new JsonObject();
                        ArrayList<Fact> facts = category.getFavoriteFacts();
                        JsonArray jFacts = new JsonArray();

                        String catImage = null;
                        for (Fact fact: facts) {
                            JsonElement jFact = fact.toJson(true);
                            // Year 0 counts as no year, so such facts get no YEARS_AGO text.
                            if (fact.getYear() != 0) {
                                // The age is counted from the fixed HtmlPage.CURRENT_YEAR, not
                                // from the system clock.
                                String yearsAgo = LocalizeUtils.getYearsAgo(lang, HtmlPage.CURRENT_YEAR, fact.getYear());
                                jFact.getAsJsonObject().addProperty("YEARS_AGO", yearsAgo);
                            }
                            jFacts.add(jFact);

                            String factImage = fact.getImagePath();
                            // The category image is the first non-empty image among its favorite
                            // facts, in list order.
                            if (catImage == null && factImage != null && !factImage.isEmpty())
                                catImage = factImage;
                        }

                        jDay.add("FACTS", jFacts);

                        // Without any fact image, the category falls back to a fixed logo image.
                        if (catImage == null || catImage.isEmpty())
                            catImage = "https://onthisday.wiki/img/calendar_logo_256.png";
                        jDay.addProperty("IMAGE", catImage);
                        // JsonObject.add replaces an earlier entry with the same key, so two
                        // categories with the same name leave only the later one.
                        jDays.add(category.getName(), jDay);
                    }
                    try {
                        HtmlPage.createDay(lang, month, day, categories);
                        writeToFile("web-app/actions/content/", lang+"/" + fname +".json", jDays.toString());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Keeps only the category whose name matches the literal below, ignoring case. It drops facts
     * whose text contains any of the listed substrings or that have no wiki titles, and writes
     * {"FACTS": [...]} per day under web-app/actions-historical-horoscope/content/.
     */
    private static void generateActionsJsonHistoricalHoroscope(String lang, int fromMonth, int toMonth, int fromDay, int toDay){
        // Matched as substrings of the lowercased fact text, so longer words that contain them
        // also exclude a fact.
        String [] karms = new String[] {"погиб", "убит", "нацист", "фашист"};
        for(int month = fromMonth; month <= toMonth; month ++){
            for(int day = fromDay; day <= toDay; day++) {
                String fname = getFileName(month, day);
                String json_day = null;
                try {
                    json_day = readFromFile(lang + "/" + fname + ".json");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (json_day != null) {
                    ArrayList<Category> categories = WikiData.parseDayJson(json_day.trim());
                    if (categories == null) {
                        System.out.println(" no Categories:" + lang + "/" + fname);
                        return;
                    }
                    JsonObject jCategory = new JsonObject();
                    for (Category category : categories) {
                        if (!"События".equalsIgnoreCase(category.getName()))
                            continue;

                        ArrayList<Fact> facts = category.getAllFacts();
                        JsonArray jFacts = new JsonArray();
                        for (Fact fact: facts) {
                            boolean karm = false;
                            for (String karmWord : karms) {
                                if (fact.getText().toLowerCase().contains(karmWord)) {
                                    karm = true;
                                    break;
                                }
                            }

                            // Facts with no titles are skipped before any JSON is built for them.
                            if(karm || fact.getWikiTitles() == null){
                                continue;
                            }

                            String factImage = fact.getImagePath();
                            if (factImage == null || factImage.isEmpty())
                                fact.setImagePath("https://onthisday.wiki/img/calendar_logo_256.png");
                            JsonElement jFact = fact.toJson(true);
                            if (fact.getYear() != 0) {
                                String yearsAgo = LocalizeUtils.getYearsAgo(lang, HtmlPage.CURRENT_YEAR, fact.getYear());
                                jFact.getAsJsonObject().addProperty("YEARS_AGO", yearsAgo);
                            }

                            // TITLES is read from the serialized fact and may be absent, in which
                            // case the fact is added as is.
                            JsonElement joTitles = jFact.getAsJsonObject().get("TITLES");

                            if (joTitles != null) {
                                // keep only titles that have a picture
                                JsonArray jaTitles = joTitles.getAsJsonArray();
                                int c = 0;
                                while (c < jaTitles.size()) {
                                    JsonObject joTitle = jaTitles.get(c).getAsJsonObject();
                                    if(!joTitle.has("PICTURE")){
                                        // c is not advanced after a removal, because the next
                                        // element has moved into index c.
                                        jaTitles.remove(c);
                                        continue;
                                    }
                                    c++;
                                }
                            }
                            jFacts.add(jFact);
                        }
                        jCategory.add("FACTS", jFacts);

                        // Stops after the first matching category, so only one is ever written;
                        // when none matches, the empty object is still written.
                        break;
                    }
                    try {
                        writeToFile("web-app/actions-historical-horoscope/content/", lang+"/" + fname +".json", jCategory.toString());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Renders each day's JSON to HTML with HtmlPage.createDay and writes it beside the JSON as
     * <lang>/<MMDD>.html.
     */
    private static void generateHTML(String lang, int fromMonth, int toMonth, int startDay, int lastDay){
        for(int month = fromMonth; month <= toMonth; month ++){
            for(int day = startDay; day <= lastDay; day++) {
                String fname = getFileName(month, day);
                String json_day = null;
                try {
                    json_day = readFromFile(lang + "/" + fname + ".json");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (json_day != null) {
                    ArrayList<Category> categories = WikiData.parseDayJson(json_day.trim());
                    if (categories == null) {
                        System.out.println(" no Categories:" + lang + "/" + fname);
                        return;
                    }
                    for (Category category : categories) {
                        System.out.println(category.getName());
                    }
                    try {
                        getDayTitle(lang, month, day);
                        String html = HtmlPage.createDay(lang, month, day, categories);
                        writeToFile(lang+"/" + fname +".html", html);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Both the month and day ranges are inclusive and fixed here; other generators are run by
     * changing the call below.
     */
    public static void main(String[] args) {
        String lang = "ru";
        int monthFrom = 1;
        int monthTo = 12;  // include this value in loop
        int dayFrom = 1;
        int dayTo = 31; // include this value in loop

        generateActionsJsonHistoricalHoroscope(lang, monthFrom, monthTo, dayFrom, dayTo);
    }

    /**
     * Builds the date page title from the localized month name, with the language deciding the
     * order and separators. With <m> as the month name: ru gives "5 <m>", en "<m> 5", es and pt "5
     * de <m>" lowercased, de "5. <m>". Any other language returns null.
     */
    public static String getDayTitle(String lang, int month, int day){
        String monthStr = Localization.getLocalizedMonths(lang, month);
        String title = null;
        if("ru".equals(lang)){
            title = day + " " + monthStr;
        }else if("en".equals(lang)){
            title = monthStr + " " + day;
        }else if("es".equals(lang)){
            title = (day + " de " + monthStr).toLowerCase();
        }else if("pt".equals(lang)){
            title = (day + " de " + monthStr).toLowerCase();
        }else if("de".equals(lang)){
            title = day + ". " + monthStr;
        }else if("fr".equals(lang)){
            // Day 1 takes the "er" suffix, so day 1 gives "1er <m>" and day 2 gives "2 <m>", both
            // lowercased.
            title = (day + (day==1?"er ":" ") + monthStr).toLowerCase();
        }
        return title;
    }

    /**
     * Only "en" gets the English list; every other language, "ru" included, gets the Russian list.
     * normalizeData calls this only for "ru" and "en".
     */
    private static String[] getSubcategoriesArray(String lang){
        String [] subCategories = new String[] {
            "Международные",
                "Римские праздники",
                "Зороастризм",
                "Язычество",
                "Христианство",
                "Национальные",
                "Профессиональные",
                "Православие",
                "В православной церкви",
                "Католицизм",
                "Католическая церковь",
                "Исторические",
                "Именины",
        };
        String [] subCategoriesDefault = new String[] {
                "[[Christian]] [[feast day]]",
                "Christian [[Feast Day]]",
                "Christian [[Calendar of saints|feast day]]:",
                "Christian [[Calendar of saints|Feast Day]]",
                "Calendar of saints|Feast Day",
        };

        if(!"ru".equals(lang) ){
            if( "en".equals(lang) ){
                subCategories = subCategoriesDefault;
            }
        }

        return subCategories;
    }

    /**
     * "ru" gets the Russian list and every other language the English one; normalizeData passes
     * the result to createCategoriesFromSubcategories.
     */
    private static String [] getEmptySubcategoryToCategoryArray(String lang){
        String [] subCategories = new String[] {
            "Именины",
            "Православие",
            "Католицизм",
            "Католическая церковь",
            "В православной церкви"
        };

        String [] subCategoriesDefault = new String[] {
            "Christian [[Feast Day]]",
            "Christian [[Calendar of saints|feast day]]:",
            "Christian [[Calendar of saints|Feast Day]]",
            "Christian feast day",
        };

        if(!"ru".equals(lang) ){
            subCategories = subCategoriesDefault;
        }

        return subCategories;
    }

    /**
     * Returns the prefix passed to reorderCategories. "ru", "en" and any language not listed get
     * "Holi", while es, pt, de and fr each get their own prefix.
     */
    private static String getFirstCategoryStartWith(String lang){
        String categoryPrefix = "Holi";
        if("ru".equals(lang)){
            return categoryPrefix;
        }
        if("en".equals(lang)){
            return categoryPrefix;
        }
        if("es".equals(lang)){
            categoryPrefix = "Cele";
        }
        if("pt".equals(lang)){
            categoryPrefix = "Feriados";
        }
        if("de".equals(lang)){
            categoryPrefix = "Feier- und Gedenktage";
        }
        if("fr".equals(lang)){
            categoryPrefix = "Célébration";
        }

        return categoryPrefix;
    }

    /**
     * Runs language-specific cleanup first: "ru" and "en" use WikiParser's own methods, and every
     * other language uses word lists from Localization. The shared steps then run in fixed order
     * on the same list, which is changed in place and returned as the same reference.
     */
    public static ArrayList<Category> normalizeData(String lang, WikiParser wikiParser, ArrayList<Category> categories){
        if("ru".equals(lang)) {
            wikiParser.normalizeDataRu(categories, getSubcategoriesArray(lang));
            wikiParser.addExternalResource("Именины", new String[]{"Католические", "Православные", "Мужские", "Женские"});
        }else if("en".equals(lang)){
            wikiParser.normalizeDataEn(categories, getSubcategoriesArray(lang));
        }else {
            // Each list is looked up by key and language, so a new language needs all four keys
            // defined.
            String [] wasted_categories_array = Localization.getStringArray("wasted_categories_array", lang);
            WikiParser.deleteWastedCategories(categories, wasted_categories_array);
            String [] subcategories_array = Localization.getStringArray("subcategories_array", lang);
            String [] wasted_facts_array = Localization.getStringArray("wasted_facts_array", lang);
            String [] wasted_facts_contain_array = Localization.getStringArray("wasted_facts_contain_array", lang);
            WikiParser.normalizeDataMultiLingual(categories, subcategories_array, wasted_facts_array, wasted_facts_contain_array);
        }

        wikiParser.createMarkedSubcategories(categories);
        wikiParser.deleteMarkers(categories);
        wikiParser.createCategoriesFromSubcategories(categories, lang, getEmptySubcategoryToCategoryArray(lang));
        WikiParser.deleteEmptySubcategories(categories);
        WikiParser.deleteEmptyCategories(categories);
        wikiParser.reorderCategories(categories, getFirstCategoryStartWith(lang));
        wikiParser.generateLinks(categories, lang);
        wikiParser.fillDateC(categories);

        return categories;
    }

    /**
     * Pads month and day to two digits each: month 3, day 7 gives "0307", and month 12, day 25
     * gives "1225". Values of 100 or more are not limited and give longer names.
     */
    public static String getFileName(int month, int day){
        StringBuilder fileName = new StringBuilder();
        if(month < 10){
            fileName.append("0");
        }
        fileName.append(month);
        if(day < 10){
            fileName.append("0");
        }
        fileName.append(day);

        return fileName.toString();
    }

    /**
     * Paths are relative to web-app/public. A missing file returns null instead of throwing, and
     * every caller checks for that. Lines are joined with "\n", so line endings are normalized and
     * the text always ends with a newline, which callers trim away.
     */
    public static String readFromFile(String fname) throws IOException {
        System.out.print("reading " + fname);
        File file = new File("web-app/public/" + fname);

        if(!file.exists()) {
            System.out.println("\n there is no file:"+fname);
            return null;
        }

        // FileReader decodes with the platform default charset, the same one FileWriter uses when
        // writing.
        BufferedReader reader = new BufferedReader(new FileReader(file));
        StringBuilder fileContentBuilder = new StringBuilder();
        String line;
        while( (line = reader.readLine()) != null ){
            fileContentBuilder.append(line);
            fileContentBuilder.append("\n");
        }
        reader.close();
        System.out.println(" done.");
        return fileContentBuilder.toString();
    }

    /**
     * Writes under web-app/public, the directory readFromFile reads from.
     */
    public static void writeToFile(String fname, String cont) throws IOException {
        writeToFile("web-app/public/", fname, cont);
    }

    /**
     * The directory is joined to fname by plain concatenation, so it must end with a separator.
     * FileWriter overwrites an existing file and throws IOException if the parent directory does
     * not exist.
     */
    public static void writeToFile(String directory, String fname, String cont) throws IOException {
        System.out.print("writing " + fname);
        File file = new File(directory + fname);
        BufferedWriter writer = new BufferedWriter(new FileWriter(file));
        writer.write(cont);
        writer.close();
        System.out.println(" done.");
    }
}
