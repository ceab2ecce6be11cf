/*
 * Downloads fact categories for a language and date from Wikipedia and stores them through
 * CategoryListRepository. It then fills in page-image titles for facts whose presentation is null
 * or UNKNOWN. syncData fetches a day only when the repository holds no categories for it, adding a
 * Did you know category. For past dates it fetches Did you know again if none is stored.
 * syncCategoryFacts refreshes images for one stored category. Both public methods are synchronized
 * on the class, so callers from the services and the worker run one at a time. syncNumberOfImage
 * batches title lookups and writes the results back into the Fact objects.
 */
package ru.lordetro.android.yourday.sync;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import ru.lordetro.android.yourday.Category;
import ru.lordetro.android.yourday.Fact;
import ru.lordetro.android.yourday.dyk.Dyk;
import ru.lordetro.android.yourday.rxjava.WikiApiService;
import ru.lordetro.android.yourday.utils.LocalizeUtils;
import ru.lordetro.android.yourday.wikipedia.QueryPageTitles;
import ru.lordetro.android.yourday.wikipedia.Title;
import ru.lordetro.android.yourday.wikipedia.WikiData;

public class FactsSyncTask {

    private static final String TAG = "vdnh.FactsSyncTask";
    private static final boolean DEBUG = true;

    /**
     * The key is split by Category.parseIdKey, with the language at index 1 and the date at index
     * 2. The repository for that pair then looks up the category by the full key.
     */
    synchronized static public void syncCategoryFacts(Context applicationContext, String syncCategoryId) {

        String[] t = Category.parseIdKey(syncCategoryId);
        String lang = t[1];
        String date = t[2];
        CategoryListRepository repository = CategoryListRepository.getInstance(applicationContext, lang, date);
        Category syncCategory = repository.getCategory(syncCategoryId);

        //Скачиваем номера картинок для фактов
        if(syncCategory != null) {
            ArrayList<Fact> facts = syncCategory.getAllFacts();
            ArrayList<Fact> syncFacts = new ArrayList<>();
            // Only facts whose presentation is null or UNKNOWN are sent for image lookup.
            for(Fact fact : facts) {
                if(fact.getPresentation() == null || fact.getPresentation().equals(Fact.FactPresentation.UNKNOWN)) syncFacts.add(fact);
            }
            syncNumberOfImage(syncFacts, lang);
        }

        //Сохраняем категорию в базе
        repository.updateCategoryFacts(syncCategory);
    }

    /**
     * Makes no category fetch when the repository already returns a non-empty list for the date.
     * Only the Did you know check at the end can still run.
     */
    synchronized public static void syncData(Context applicationContext, String lang, Date date) {

        String dateStr = LocalizeUtils.dateToDateString(date);
        Log.d(TAG, "start syncData lang:" + lang + " date" + dateStr + " " + applicationContext);
        CategoryListRepository repository = CategoryListRepository.getInstance(applicationContext, lang, dateStr);
        List<Category> categories = repository.getCategoryList();
        //Если вытянуть список категорий не удалось из базы
        // синхронизируем их с сайта Википедии
        if(categories == null || categories.size() == 0) {
            //Скачиваем категории для даты
            WikiData wikiData = new WikiData(applicationContext, lang);
            ArrayList<Category> dateCategories = wikiData.fetchData(date);
            Log.d(TAG, "syncData wikiData.fetchData");
            //Запоминаем данные в базу
            if (dateCategories != null && dateCategories.size() > 1){
                repository.postData(dateCategories);
            }
            if (dateCategories == null) {
                dateCategories = new ArrayList<>();
            }

            //Обновляем или загружаем Did you knows?
            Category dykCategory = WikiData.fetchDYKCategory(lang, date, applicationContext);
            if(dykCategory != null) {
                dateCategories.add(dykCategory);
            }

            Log.d(TAG, "syncData categories.add(dykCategory)");

            //Скачиваем номера картинок для фактов
            ArrayList<Fact> facts = new ArrayList<>();
            // Favorite facts are computed per category first, and only those facts are considered
            // for image lookup.
            for(Category c : dateCategories) {
                c.calcFavoriteFactsCountry(applicationContext);
                facts.addAll(c.getFavoriteFacts());
            }

            ArrayList<Fact> syncFacts = new ArrayList<>();
            for(Fact fact : facts) {
                if(fact.getPresentation() == null || fact.getPresentation().equals(Fact.FactPresentation.UNKNOWN)) syncFacts.add(fact);
            }
            if(syncFacts.size() > 0) syncNumberOfImage(syncFacts, lang);

            //Сохраняем данные в базе
            if (dateCategories.size() > 1){
                repository.insertCategoryList(lang, dateStr, dateCategories);
            } else {
                CategoryListRepository.getInstance(applicationContext, lang, dateStr).setLoadingError();
            }

            if(DEBUG) {
                Log.d(TAG, "Fetched categories count:" + dateCategories.size());
                for (Category c : dateCategories) {
                    Log.d(TAG, c.getName());
                }
            }
        }

        //Если дата в прошлом и не нашли did you knows? загружаем их
        if(date.before(new Date()) && !Dyk.exists(repository.getCategoryList())) {

            //Обновляем или загружаем Did you knows?
            Category dykCategory = WikiData.fetchDYKCategory(lang, date, applicationContext);
            if(dykCategory != null) {
                dykCategory.calcFavoriteFactsCountry(applicationContext);
                ArrayList<Fact> facts = dykCategory.getFavoriteFacts();

                ArrayList<Fact> syncFacts = new ArrayList<>();
                for(Fact fact : facts) {
                    if(fact.getPresentation() == null || fact.getPresentation().equals(Fact.FactPresentation.UNKNOWN)) syncFacts.add(fact);
                }
                if(syncFacts.size() > 0) syncNumberOfImage(syncFacts, lang);
                repository.insertCategory(lang, dateStr, dykCategory);
            }
        }

        Log.d(TAG, "finish syncData lang:" + lang + " date" + dateStr + " " + applicationContext);
    }

    /**
     * Builds a map from each fact to its title strings and a map from each title to the facts that
     * use it, so each distinct title is requested once. Facts whose title strings are null are
     * left untouched.
     */
    private static void syncNumberOfImage(ArrayList<Fact> facts, String lang) {

        HashMap<Fact, List<String>> factTopics = new HashMap<>();
        HashMap<String, List<Fact>> topicFacts = new HashMap<>();
        HashMap<String, Title> topicTitles = new HashMap<>();

        for(Fact fact : facts) {
            ArrayList<String> adjustedStrTopics = fact.getWikiTitleStrings();
            if(adjustedStrTopics == null) continue;
            factTopics.put(fact, adjustedStrTopics);
            for(String t : adjustedStrTopics) {
                List<Fact> topicFacts2 = topicFacts.get(t);
                if(topicFacts2 == null) topicFacts2 = new ArrayList<>();
                topicFacts2.add(fact);
                topicFacts.put(t, topicFacts2);
            }
        }

        //Запрашиваем картинки порциями по INC заголовков
        QueryPageTitles titles;
        // currentFactIndex counts titles already requested, not facts. Example: 70 distinct titles
        // give batches of 30, 30 and 10.
        int currentFactIndex = 0, INC = 30;
        ArrayList<String> topicsAll = new ArrayList<>(INC);
        // One key-set iterator is shared across batches, so each pass continues where the last
        // stopped. The loop bound keeps next() within the map size.
        Iterator<String> topicIterator = topicFacts.keySet().iterator();
        while(currentFactIndex < topicFacts.size()) {

            int nextIndex = topicFacts.size() - currentFactIndex;
            int count = nextIndex >= INC ? INC : nextIndex;

            topicsAll.clear();
            for(int i = 0; i < count; i++) {
                topicsAll.add(topicIterator.next());
            }

            titles = null;
            try {
                titles = WikiApiService.callPageImages(lang, topicsAll);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if(titles != null) {
                // Results are keyed by the title string the API returns. Lookups below use the
                // requested string, so only identical strings match.
                for(Title t : titles.getTitles()) {
                    topicTitles.put(t.getTitle(), t);
                }
            }
            currentFactIndex += count;
        }

        for(Fact fact : factTopics.keySet()) {
            List<String> topics = factTopics.get(fact);
            ArrayList<Title> factTitles = new ArrayList<>();
            for(String topicStr : topics) {
                Title title = topicTitles.get(topicStr);
                if(title != null) factTitles.add(title);
            }
            // Each fact's titles are replaced by those found, in the fact's own order. An empty
            // list is set when none were found.
            fact.setWikiTitles(factTitles);
        }
    }
}
