/*
 * Builds the list of day categories for a date and language. fetchData first tries a per-day JSON
 * file parsed by parseDayJson, then falls back to fetching the day's page through WikiFetchr and
 * parsing it with WikiParser. It then prepends national holidays, normalizes the data and regroups
 * date-type categories into century subcategories sorted newest first. Finally it stamps every
 * category with the date, the language-date key and the favourite country. The title from
 * calcTitle is kept in mTitle for the page fetch and for getTitle. Localized resource lookups on
 * the shared Context run while holding its monitor.
 */
package ru.lordetro.android.yourday.wikipedia;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import ru.lordetro.android.yourday.Category;
import ru.lordetro.android.yourday.Fact;
import ru.lordetro.android.yourday.FactLab;
import ru.lordetro.android.yourday.R;
import ru.lordetro.android.yourday.Subcategory;
import ru.lordetro.android.yourday.dyk.Dyk;
import ru.lordetro.android.yourday.persistence.DateEntity;
import ru.lordetro.android.yourday.utils.LocalizeUtils;
import ru.lordetro.android.yourday.wikipedia.national.NationalHolidaysInterface;
import ru.lordetro.android.yourday.wikipedia.national.NationalMapper;

public class WikiData {

    private static final String TAG = "WikiData";
    private WikiFetchr mFetchr;
    private WikiParser mParser;
    private Context mContext;
    /**
     * Set by fetchData via calcTitle; getTitle returns null before the first fetchData call.
     */
    private String mTitle;
    private String mLang;

    /**
     * The language comes from FactLab and passes through restrictLanguage before the fetcher and
     * parser are built, so all three use the same value.
     */
    public WikiData(Context context) {
        mContext = context;
        mLang = FactLab.get(mContext).getLang();
        mLang = LocalizeUtils.restrictLanguage(mLang);
        mFetchr = new WikiFetchr(mLang);
        mParser = new WikiParser(mLang, mContext);
    }

    public WikiData(Context context, String lang) {
        mContext = context;
        mLang = lang;

        mLang = LocalizeUtils.restrictLanguage(mLang);
        mFetchr = new WikiFetchr(mLang);
        mParser = new WikiParser(mLang, mContext);
    }

    /**
     * The provider is chosen by the device locale's display country and the language; a null
     * provider, a null category or one without facts adds nothing. Insertion at index 0 makes this
     * the category fetchData later uses for the favourite country.
     */
    private void addNationalHolidays(ArrayList<Category> data, Date date, String lang) {
        NationalHolidaysInterface holidayProvider = NationalMapper.getHolidaysSource(
                mContext.getResources().getConfiguration().locale.getDisplayCountry()
                , lang
        );

        if (holidayProvider != null) {

            Category nationalHolydays = holidayProvider.getHolidaysCategory(date);

            if (nationalHolydays != null) {
                if (nationalHolydays.getFactsCount() > 0) {
                    data.add(0, nationalHolydays);
                }
            }
        }
    }


    /**
     * Returns a sorted copy, leaving the input as it was, or null when the locale has no display
     * country. Collections.sort is stable, so facts whose text contains the country name move
     * ahead while each group keeps its relative order.
     */
    public static ArrayList<Fact> createReorderedHolydaysFacts(ArrayList<Fact> facts, final Context context) {
        final String country = context.getResources().getConfiguration().locale.getDisplayCountry();

        if (country == null || country.length() < 1) return null;

        final ArrayList<Fact> result = new ArrayList<>();
        result.addAll(facts);

        // facts mentioning the user's country go first
        Collections.sort(result, new Comparator<Fact>() {
            @Override
            public int compare(Fact lhs, Fact rhs) {
                int indexLeft = lhs.getText().indexOf(country);
                int indexRight = rhs.getText().indexOf(country);

                // Facts that both lack the name, or both contain it at any position, compare
                // equal, so only presence of the name decides order.
                if (indexLeft == indexRight) return 0;

                if (indexLeft > -1 && indexRight > -1) return 0;
                if (indexLeft > -1) return -1;
                if (indexRight > -1) return 1;

                return 0;
            }
        });

        return result;
    }

    /**
     * Returns null unless Dyk says it should be shown. When it is not installed a promo category
     * is offered; when it is installed but has no data nothing is loaded. Any Throwable from
     * loading is logged and leaves the category null.
     */
    public static Category fetchDYKCategory(String lang, Date date, Context context){
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(date);

        Category dykCategory = null;

        if (Dyk.isNeedToShow(lang, context)) {
            if (Dyk.isInstalled(lang, context)) {


                if (Dyk.hasData(lang, context)) {

                    try {
                        dykCategory = Dyk.loadFromDYK(date, context, lang);
                    } catch (Throwable throwable) {
                        Log.e(TAG, "Can't load dyk facts", throwable);
                    }
                }
            }
            else {
                dykCategory = Dyk.getPromoCategory(lang, context);
            }
        }


        // a category with a single fact or less is not shown
        if (dykCategory != null){
            ArrayList<Fact> facts = dykCategory.getAllFacts();

            if (facts != null && facts.size() > 1) {
                return dykCategory;
            }
            else
                return null;
        }

        return null;
    }

    /**
     * Builds the per-day URL from the language and dateToDateString, downloads it and parses it
     * with parseDayJson. Any failure, network or parsing, is printed and becomes null, which
     * fetchData treats like an empty result and answers by scraping the page.
     */
    private ArrayList<Category> fetchFromOnThisDayWiki(String lang, Date date){
        String urlStr = String.format("https://daydata.example/%s/%s.json"
                , lang
                , LocalizeUtils.dateToDateString(date));
        try {
            String data = WikiFetchr.getUrl(urlStr);
            return parseDayJson(data);

        } catch (IOException e) {

            e.printStackTrace();
        }

        catch (Throwable t){
            t.printStackTrace();
        }
        return null;
    }

    /**
     * Does the same stamping as the tail of fetchData for callers that already hold categories.
     * The list must not be empty: the favourite country is computed from the first category and
     * copied to all of them.
     */
    public static void fillCategoryWithLocalPrefs(ArrayList<Category> categories, String lang, Date date, Context context){
        String langDate = DateEntity.getKey(lang, date);
        Category category0 = categories.get(0);
        category0.calcFavoriteFactsCountry(context);

        String country = category0.getCountry();

        for (Category c: categories ) {
            c.setDate(date);
            c.setLangDate(langDate);
            c.setCountry(country);
            c.getFavoriteFacts();

        }
    }

    /**
     * Puts each fact into the first bucket whose year threshold is strictly below the fact's year;
     * thresholds come from century_array_years and names from century_array, matched by index.
     * With thresholds 1900 then 1800, a fact from 1850 skips the first and lands in the second,
     * and so does one from 1900. Years must parse as integers, and the years array must be no
     * longer than the names array, or this throws.
     */
    private ArrayList<Subcategory> getCenturySubcategories(ArrayList<Fact> facts) {
        ArrayList<Subcategory> subCategories = new ArrayList<>();
        String[] centuryStrings;
        String[] yearsStrings ;
        synchronized (mContext){
            centuryStrings = LocalizeUtils.getLocalizedStringArray(R.array.century_array, mLang, mContext);
            yearsStrings = LocalizeUtils.getLocalizedStringArray(R.array.century_array_years, mLang, mContext);
        }
        Subcategory[] centuryCategories = new Subcategory[centuryStrings.length];
        for (int i = 0; i < centuryStrings.length; i++) {
            centuryCategories[i] = new Subcategory(centuryStrings[i]);
        }

        for (Fact fact: facts ) {
            int factYear = fact.getYear();
            boolean found = false;
            for (int i = 0; i < yearsStrings.length; i++) {
                int thisSubcategoryYear = Integer.parseInt(yearsStrings[i]);
                if (factYear > thisSubcategoryYear){
                    centuryCategories[i].addFact(fact);
                    found = true;
                    break;
                }

            }
            // Facts at or below every threshold go to the last named bucket; empty buckets are
            // then dropped.
            if (!found)
                centuryCategories[centuryCategories.length - 1].addFact(fact);
        }

        for (Subcategory subcategory: centuryCategories) {
            if (subcategory.getFacts() != null && subcategory.getFacts().size() > 0)
                subCategories.add(subcategory);
        }
        return subCategories;
    }

    private ArrayList<Subcategory> getCenturySubcategoriesX(ArrayList<Fact> facts) {
        ArrayList<Subcategory> subCategories = new ArrayList<>();
        String[] centuryStrings;
        synchronized (mContext){
            centuryStrings = LocalizeUtils.getLocalizedStringArray(R.array.century_array, mLang, mContext);
        }
        Subcategory[] centuryCategories = new Subcategory[5];
        centuryCategories[0] = new Subcategory(centuryStrings[0]);
        centuryCategories[1] = new Subcategory(centuryStrings[1]);
        centuryCategories[2] = new Subcategory(centuryStrings[2]);
        centuryCategories[3] = new Subcategory(centuryStrings[3]);
        centuryCategories[4] = new Subcategory(centuryStrings[4]);

        for (Fact fact: facts ) {
            int year = fact.getYear();
            if (year > 2000){
                centuryCategories[0].addFact(fact);
            }
            else if (year < 2000 && year > 1900) {
                centuryCategories[1].addFact(fact);

            }
            else if (year < 1900 && year > 1800) {
                centuryCategories[2].addFact(fact);

            }
            else if (year < 1800 && year > 1700) {
                centuryCategories[3].addFact(fact);

            }
            else if (year < 1700) {
                centuryCategories[4].addFact(fact);

            }

        }
        for (Subcategory subcategory: centuryCategories) {
            if (subcategory.getFacts() != null && subcategory.getFacts().size() > 0)
            subCategories.add(subcategory);
        }
        return subCategories;
    }

    /**
     * Maps 1 to 12 to the month string resources; any other value gets the first month's resource.
     */
    private int getMonthResouceID(int mounth) {
        int retVal = R.string.wiki_month_1;
        switch (mounth) {

            case 1:
                retVal = R.string.wiki_month_1;
                break;
            case 2:
                retVal = R.string.wiki_month_2;
                break;
            case 3:
                retVal = R.string.wiki_month_3;
                break;
            case 4:
                retVal = R.string.wiki_month_4;
                break;
            case 5:
                retVal = R.string.wiki_month_5;
                break;
            case 6:
                retVal = R.string.wiki_month_6;
                break;
            case 7:
                retVal = R.string.wiki_month_7;
                break;
            case 8:
                retVal = R.string.wiki_month_8;
                break;
            case 9:
                retVal = R.string.wiki_month_9;
                break;
            case 10:
                retVal = R.string.wiki_month_10;
                break;
            case 11:
                retVal = R.string.wiki_month_11;
                break;
            case 12:
                retVal = R.string.wiki_month_12;
                break;

        }
        return retVal;
    }

    /**
     * Expects a top-level object with a "categories" array and builds one Category per element, in
     * order; a missing key or another shape throws.
     */
    public static ArrayList<Category> parseDayJson(String data){
        JsonParser parser = new JsonParser();

        JsonArray categories = parser.parse(data)
                .getAsJsonObject()
                .get("categories")
                .getAsJsonArray()
                ;
        ArrayList<Category> cats = new ArrayList<>();
        for (int i = 0; i < categories.size(); i++) {

            JsonElement el = categories.get(i);
            cats.add(new Category(el.getAsJsonObject()));
        }
        return cats;
    }

    private void regroupCategory(Category category) {
        ArrayList<Subcategory> subCategories = category.getSubcategories();
        if (subCategories.size() == 1) {
            ArrayList<Fact> facts = subCategories.get(0).getFacts();
            reorderFacts(facts);
            ArrayList<Subcategory> centurySubcategories = getCenturySubcategories(facts);
            for (Subcategory centurySubcategory : centurySubcategories)
            {
                category.addSubcategory(centurySubcategory);
            }
            category.getSubcategories().remove(0);

        }
        else {
            final String[] centuryNames;
            synchronized (mContext){
                centuryNames = LocalizeUtils.getLocalizedStringArray(R.array.century_array, mLang, mContext);
            }
            Collections.sort(subCategories, new Comparator<Subcategory>() {
                @Override
                public int compare(Subcategory lhs, Subcategory rhs) {
                    // unknown names sort after all known centuries
                    int indexL = centuryNames.length,
                            indexR = centuryNames.length;

                    for (int i = 0; i < centuryNames.length; i++) {
                        if (centuryNames[i].equals(lhs.getName().trim())) {
                            indexL = i;
                            break;
                        }
                    }

                    for (int i = 0; i < centuryNames.length; i++) {
                        if (centuryNames[i].equals(rhs.getName().trim())) {
                            indexR = i;
                            break;
                        }
                    }



                    return indexL - indexR;
                }

            });

            for (Subcategory sc: subCategories) {

                reorderFacts(sc.getFacts());
            }
        }
    }


    /**
     * The names to regroup are the localized date_categories_array entries for mLang.
     */
    private void regroupDateCategories(ArrayList<Category> categories){
        String[] namesToRegroup;
        synchronized (mContext) {
            namesToRegroup = LocalizeUtils.getLocalizedStringArray(R.array.date_categories_array, mLang, mContext);
        }
        regroupDateCategories(categories, namesToRegroup)
;    }

    /**
     * A category holding one subcategory has its facts sorted newest first and split into century
     * subcategories, which are added before index 0, the unsplit entry, is removed. Otherwise the
     * existing subcategories are sorted and the facts in each are sorted newest first.
     */
    private void regroupDateCategory(Category category){
        ArrayList<Subcategory> subCategories = category.getSubcategories();
        if (subCategories.size() == 1) {
            ArrayList<Fact> facts = subCategories.get(0).getFacts();
            reorderFacts(facts);
            ArrayList<Subcategory> centurySubcategories = getCenturySubcategories(facts);
            for (Subcategory centurySubcategory : centurySubcategories)
            {
                category.addSubcategory(centurySubcategory);
            }
            subCategories.remove(0);

        }
        else {

            // newest first, by the year of each subcategory's first fact
            Collections.sort(subCategories, new Comparator<Subcategory>() {
                @Override
                public int compare(Subcategory lhs, Subcategory rhs) {
                    // A subcategory with a null facts list counts as year 0.
                    int leftYear = 0,
                            rightYear = 0;

                    if (lhs.getFacts() != null && lhs.getFacts().get(0) != null)
                        leftYear = lhs.getFacts().get(0).getYear();
                    if (rhs.getFacts() != null && rhs.getFacts().get(0) != null)
                        rightYear = rhs.getFacts().get(0).getYear();

                    return rightYear - leftYear;

                }

            });

            for (Subcategory sc: subCategories) {

                reorderFacts(sc.getFacts());
            }
        }

    }

    /**
     * Sorts in place by descending year, so 1999 comes before 1850; equal years keep their order
     * because the sort is stable.
     */
    public static void reorderFacts(ArrayList<Fact> facts){
        Collections.sort(facts, new Comparator<Fact>() {
            @Override
            public int compare(Fact lhs, Fact rhs) {
                return rhs.getYear() - lhs.getYear();
            }
        });
    }


    private void reorderHolydays(Category category) {
        ArrayList<Subcategory> subcategories = category.getSubcategories();
        if (subcategories != null && subcategories.size() > 0) {
            Subcategory subcategory = subcategories.get(0);
            final ArrayList<Fact> facts = subcategory.getFacts();
            if (facts != null && facts.size() > 1) {
                reorderHolydaysFacts(facts);
            }

        }
    }


    private void reorderHolydaysFacts(ArrayList<Fact> facts) {

            String country = mContext.getResources().getConfiguration().locale.getDisplayCountry();

            if (country == null || country.length() < 1) return;

            Collections.sort(facts, new Comparator<Fact>() {
                @Override
                public int compare(Fact lhs, Fact rhs) {
                    int indexLeft = lhs.getText().indexOf(country);
                    int indexRight = rhs.getText().indexOf(country);

                    if (indexLeft == indexRight) return 0;

                    if (indexLeft > -1 && indexRight > -1) return 0;
                    if (indexLeft > -1) return -1;
                    if (indexRight > -1) return 1;

                    return 0;
                }
            });

    }
    /**
     * Calendar.MONTH counts from zero, hence the +1 before picking the month resource. "ru" gives
     * day then month, "en" month then day, "es" and "pt" give day, "de" and month in lower case,
     * and "de" gives the day with a period. "fr" adds "er" on the 1st, giving "1er " plus the
     * lowercased month. Any other language yields an empty title.
     */
    public String calcTitle(Date date){
        String title = "";
        Calendar cal  = Calendar.getInstance();
        cal.setTime(date);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH) + 1;
        String strMonth;
        synchronized (mContext){
            strMonth = LocalizeUtils.getLocalizedString(getMonthResouceID(month), mLang, mContext);
        }
        if ("ru".equals(mLang)) {
            title = day + " " + strMonth;
        }
        else  if ("en".equals(mLang)) {
            title = strMonth + " " + day;
        }
        else  if ("es".equals(mLang)) {
            title = (day + " de " + strMonth).toLowerCase();
        }
        else  if ("pt".equals(mLang)) {
            title = (day + " de " + strMonth).toLowerCase();
        }
        else  if ("de".equals(mLang)) {
            title = day + ". " + strMonth;
        }
        else  if ("fr".equals(mLang)) {
            title = (day + (day == 1 ? "er ": " ") + strMonth).toLowerCase();
        }
        return title;
    }

    /**
     * Any Throwable along the way is logged, and the method returns whatever categories held at
     * that moment, which may be null, empty or only partly processed.
     */
    public ArrayList<Category> fetchData(Date date){

        ArrayList<Category> categories = new ArrayList<>();
        mTitle = calcTitle(date);
    /*
        1. Try to fetch the day's JSON data
        2. If there is none, fetch and parse the wikipedia page
        3. Then add national holidays for the user's country
        4. Then normalize and regroup the categories
        5. Add favorite state
     */


        try {

            categories = fetchFromOnThisDayWiki(mLang, date);

            if (categories != null)
                categories.size();

            // A null or empty JSON result falls back to scraping the page named by the title
            // computed above.
            if (categories == null || categories.size() == 0) {

                String html = mFetchr.fetchData(mTitle);


                categories = mParser.parse(html);



            }

            if (categories != null && categories.size() > 0) {

                // Holidays are added before normalizeData and regrouping, so the inserted category
                // goes through the same steps.
                addNationalHolidays(categories, date, mLang);


                mParser.normalizeData(categories, mLang);


                // Checked again after normalizeData, since categories.get(0) below needs at least
                // one category.
                if (categories.size() > 0) {

                    regroupDateCategories(categories);

                    String langDate = DateEntity.getKey(mLang, date);
                    Category category0 = categories.get(0);
                    // The favourite country is computed once, from the first category, and copied
                    // to every category in the loop.
                    category0.calcFavoriteFactsCountry(mContext);

                    String country = category0.getCountry();

                    for (Category c: categories) {
                        c.setDate(date);
                        c.setLangDate(langDate);
                        c.setCountry(country);
                        c.getFavoriteFacts();

                    }
                }

            }

        }

        catch (Throwable e){
            Log.e(TAG, "on parsing data", e);
        }

        return categories;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Compares each category's name with every entry of namesToRegroup by exact equals and
     * regroups the matches; a name listed twice regroups the same category twice.
     */
    public void regroupDateCategories(ArrayList<Category> categories, String[] namesToRegroup) {
        for (Category category: categories) {
            for (String nameToRegroup: namesToRegroup) {
                if (nameToRegroup.equals(category.getName())) {
                    regroupDateCategory(category);
                }
            }

        }
    }
}
