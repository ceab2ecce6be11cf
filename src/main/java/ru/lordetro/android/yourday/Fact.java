/*
 * Models one dated fact whose text carries wiki links, and converts it between a persistence
 * entity, an org.json JSONObject, a Gson JsonElement and the in-memory object. Link strings
 * collected by addWikiTitle feed requestTitlesImages, which queries WikiApiService off the main
 * thread, sorts the returned titles by link order and derives a FactPresentation and a thumbnail
 * path from them. mId is a hash of the text and is regenerated whenever setText gets non-null
 * text. Presentation is stored in entities as an int code from 0 to 4, mapped one way by
 * calcPresentationEntity and back by calcPresentationFromEntity.
 */
package ru.lordetro.android.yourday;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lordetro.android.yourday.persistence.CategoryEntity;
import ru.lordetro.android.yourday.persistence.DateEntity;
import ru.lordetro.android.yourday.persistence.FactEntity;
import ru.lordetro.android.yourday.rxjava.ObservableList;
import ru.lordetro.android.yourday.rxjava.WikiApiService;
import ru.lordetro.android.yourday.sync.CategoryListRepository;
import ru.lordetro.android.yourday.utils.Utils;
import ru.lordetro.android.yourday.wikipedia.QueryPageTitles;
import ru.lordetro.android.yourday.wikipedia.Title;

public class Fact {

    /**
     * Keys shared by toJSON, toJson and the two JSON constructors, so renaming one stops older
     * saved data from being read. JSON_DATE holds only the year.
     */
    private static final String JSON_ID = "ID";
    private static final String JSON_TEXT = "TEXT";
    private static final String JSON_DATE = "DATE";
    private static final String JSON_TITLES_STRINGS = "TITLES_STRING";
    private static final String JSON_LANG = "LANG";
    private static final String JSON_IMAGE = "IMAGE";
    private static final String JSON_PRESENTATION = "PRESENTATION";
    private static final String JSON_TITLES = "TITLES";

    public static final String NO_BITMAP_FOR_THIS_FILE = "NO_BITMAP_FOR_THIS_FILE";
    private static final String TAG = "vdnh.Fact";

    private static int sCurrentYear = 0;
    private String mText;
    private String mId;
    /**
     * Link strings from the text, minus those parseYear reads as a year; null until the first add,
     * and their order is the sort order used by TitlesComparator.
     */
    private ArrayList<String> mWikiTitleStrings;
    private int mYear;
    /**
     * Titles returned by the wiki query; this list is what requestTitlesImages hands to
     * ObservableList, and setWikiTitles clears and refills it in place rather than replacing it.
     */
    private ArrayList<Title> mWikiTitles;
    private String mLang;
    private String mImagePath;
    private FactPresentation mPresentation;
    /**
     * Stops a second query from starting while one is pending; onError resets it so a later call
     * can retry.
     */
    private boolean isTitleRequested = false;
    /**
     * Gates getWikiTitles: until a response arrives, or the Gson constructor or setWikiTitles
     * runs, that getter returns null.
     */
    private boolean isTitleResponded= false;
    private ObservableList<Title> mObservableWikiTitles;
    private Category mCategory;
    private Subcategory mSubcategory;
    private boolean isFavorite = false;
    private String mEntityId;
    private long mDBId;
    private String mMonthDateId;
    private int mPriority;

    /**
     * Birth and death facts take the first link word, all other facts, including those with no
     * category, take the last. A category name must equal one of the localized resource strings
     * exactly to count as births or deaths.
     */
    static public String getTitle(Fact fact, Context context) {

        String title;
        String category_births = context.getString(R.string.category_births);
        String category_deaths = context.getString(R.string.category_deaths);
        String currentLang = FactLab.get(context.getApplicationContext()).getLang();

        if (fact.getCategory() != null && (
                category_births.equals(fact.getCategory().getName())
                || category_deaths.equals(fact.getCategory().getName()))
                ) {
            title = Utils.getFirstLinkWord(fact, currentLang);
        } else {
            title = Utils.getLastLinkWord(fact, currentLang);
        }

        return title;
    }

    /**
     * Returns null when Utils throws, so callers must handle a null list.
     */
    static public ArrayList<String> getTitles(Fact fact, Context context) {
        String currentLang = FactLab.get(context.getApplicationContext()).getLang();
        ArrayList<String> titles = null;

        try {
            titles = Utils.getAllLinkWord(fact, currentLang);
        } catch (Throwable exc) {

        }

        return titles;
    }

    public enum FactPresentation {
        UNKNOWN, //No presentation calculated or not defined presentation type
        NO_IMAGE, //Only text presentation
        ONE_IMAGE_H, //One image with text
        ONE_IMAGE_V, //One vertical (portrait) image with text
        MANY_IMAGES //Many images with text
    }

    /**
     * Tried in this order by parseYear: bare leading digits, then a bullet "* 1945", then a bullet
     * wikilink "* [[1945". At most four digits are taken, so a parsed year lies in 0..9999.
     */
    private static final Pattern PATTERN_YEAR_PLAIN = Pattern.compile("^[0-9]{1,4}");
    private static final Pattern PATTERN_YEAR_PLAIN_W = Pattern.compile("^\\*\\s*([0-9]{1,4})");
    private static final Pattern PATTERN_YEAR_WIKILINK = Pattern.compile("^\\*\\s*\\[\\[(\\s*[0-9]{1,4})");

    public Fact (String text) {

        this(text, Utils.getMD5EncryptedString(text));
    }

    public Fact (String text, String serverId) {

        setText(text);
    }

    public Fact(Category category, Subcategory subcategory) {
        mCategory = category;
        mSubcategory = subcategory;
    }

    public void setText(String newText) {
        setText(newText, false);
    }

    /**
     * The year is parsed only on request and only while no year is set (0 or -1); a failed parse
     * leaves mYear as it was. The id follows the text, so getId reflects the latest setText.
     */
    public void setText(String newText, boolean calcYear) {
        if (calcYear && (mYear == -1 || mYear ==0)) {
            int year = parseYear(newText);
            if (year > 0) {
                mYear = year;
            }
        }
        mText = newText;
        if (mText != null)
            mId = generateId();
    }

    /**
     * Returns the number from the first pattern that matches, or -1. For "* [[1945]] Peace", the
     * first two patterns fail on "[" and the third yields 1945. A match of "0" returns 0, which
     * callers treat as no year because they test for > 0.
     */
    private static int parseYear(String newText) {
        Matcher ymatcher = PATTERN_YEAR_PLAIN.matcher(newText);
        if (ymatcher.find()) {
            try {
                return Integer.parseInt(ymatcher.group(0));
            } catch (NumberFormatException exc) {
                Log.e(TAG, "Can't parse year:" + ymatcher.group(0));
            }
        }
        ymatcher = PATTERN_YEAR_PLAIN_W.matcher(newText);
        if (ymatcher.find()) {
            try {
                return Integer.parseInt(ymatcher.group(1));
            } catch (NumberFormatException exc) {
                Log.e(TAG, "Can't parse year:" + ymatcher.group(1));
            }
        }
        ymatcher = PATTERN_YEAR_WIKILINK.matcher(newText);
        if (ymatcher.find()) {
            try {
                return Integer.parseInt(ymatcher.group(1));
            } catch (NumberFormatException exc) {
                Log.e(TAG, "Can't parse year:" + ymatcher.group(1));
            }
        }

        return -1;
    }

    /**
     * setText must run before Utils.getAllLinkWord, which reads this fact's text, and mLang must
     * be set first as it is passed in. mYear from the entity overrides anything else, and
     * mEntityId keeps the stored key even if the text differs from the one it was made from.
     */
    public Fact (FactEntity fe) {

        mEntityId = fe.factId;
        setText(fe.text);
        isFavorite = fe.isFavorite;
        mLang = fe.lang;
        mPresentation = calcPresentationFromEntity(fe);
        mImagePath = fe.thumbUrl;
        mYear = fe.year;
        mMonthDateId = fe.monthDateId;
        mPriority = fe.priority;

        ArrayList<String> titles = Utils.getAllLinkWord(this, mLang);
        if (titles != null) for (String s : titles) {
            addWikiTitle(s);
        }
    }

    private boolean isFavorite() {
        return isFavorite;
    }

    /**
     * Nulls and strings that parse as a year above zero are skipped, so "1945" is dropped while
     * "Paris" is kept. Duplicates are kept.
     */
    public void addWikiTitle(String s) {
        if (s != null && parseYear(s) <= 0) {
            if (mWikiTitleStrings == null) {
                mWikiTitleStrings = new ArrayList<>();
            }
            mWikiTitleStrings.add(s);
        }
    }

    /**
     * Returns null when there are no link strings. Once titles have arrived it returns the
     * existing observable with no new query; otherwise it starts at most one query and returns an
     * observable that is filled when the response comes.
     */
    public Observable requestTitlesImages() {
        if (mWikiTitleStrings == null || mWikiTitleStrings.size() == 0) return null;
        if (mObservableWikiTitles != null && mObservableWikiTitles.size() > 0) {
            return mObservableWikiTitles.getObservable();
        }
        if (mObservableWikiTitles == null) {
            if (mWikiTitles == null) {
                mWikiTitles = new ArrayList<>();
            }
            mObservableWikiTitles = new ObservableList<>(mWikiTitles);
        }
        if (!isTitleRequested) {

            isTitleRequested = true;

            // Work runs on the io scheduler while callbacks run on the main thread, so onNext
            // changes the list and presentation on the main thread.
            WikiApiService.queryPageImages(mLang, mWikiTitleStrings)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new DisposableObserver<QueryPageTitles>() {
                            @Override
                            public void onNext(QueryPageTitles value) {
                                ArrayList<Title> newTitles = value.getTitles();
                                // Sorting happens before adding, so subscribers see titles in link
                                // order, and it may also set mImagePath.
                                sortAndCalcPresentation(newTitles);
                                mObservableWikiTitles.addAll(newTitles);
                                isTitleResponded = true;
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.e(TAG, "onError", e);
                                isTitleRequested = false;
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
        }

        return mObservableWikiTitles.getObservable();
    }

    public void titlesFilled() {

        if (mWikiTitleStrings == null || mWikiTitleStrings.size() == 0) return;
    }

    /**
     * Duplicates are removed using Title.equals, and presentation is computed from the
     * deduplicated list before it replaces the stored titles.
     */
    public void setWikiTitles(ArrayList<Title> list) {
        ArrayList<Title> newTitle = getUniqTitles(list);

        isTitleResponded = true;

        calcPresentation(newTitle);

        if (mWikiTitles == null) {
            mWikiTitles = new ArrayList<>();
        }
        mWikiTitles.clear();
        mWikiTitles.addAll(newTitle);
    }

    /**
     * A linear contains check for each item, which keeps the first occurrence of each title in its
     * original order.
     */
    private static ArrayList<Title> getUniqTitles(ArrayList<Title> list) {

        ArrayList<Title> uniqTitles = new ArrayList<>();

        for (Title t : list) {
            if (!uniqTitles.contains(t))
                uniqTitles.add(t);
        }

        return uniqTitles;
    }

    public void calcPresentation() {

        calcPresentation(mWikiTitles);
    }

    /**
     * A null list sets mPresentation to null, which the JSON writers then omit. Width and height
     * come from the last title that has an image, but they only matter when exactly one image is
     * found. For example, one image of 800x600 gives ONE_IMAGE_H, while 500x500 gives ONE_IMAGE_V
     * because the test is strictly w > h.
     */
    private void calcPresentation(ArrayList<Title> list) {
        if (list == null) {
            mPresentation = null;
            return;
        }
        int imageCount = 0;
        int w = 0;
        int h = 0;
        for (Title t : list) {
            String imageUrl = t.getBigPictureURL();
            if (imageUrl != null && !imageUrl.isEmpty()) {
                // Only an unset path or one still in "[[File:" wiki markup is replaced, so the
                // first title with a URL wins and a path already resolved is kept.
                if (mImagePath == null || mImagePath.startsWith("[[File:")) {
                    mImagePath = imageUrl;
                }
                ++imageCount;
                w = t.getWidth();
                h = t.getHeight();
            }
        }
        if (imageCount == 0) {
            mPresentation = FactPresentation.NO_IMAGE;
        } else if (imageCount > 1) {
            mPresentation = FactPresentation.MANY_IMAGES;
        } else if (w > h) {
            mPresentation = FactPresentation.ONE_IMAGE_H;
        } else {
            mPresentation = FactPresentation.ONE_IMAGE_V;
        }
    }

    /**
     * Sorts the caller's list in place. TitlesComparator needs mWikiTitleStrings to be non-null,
     * which requestTitlesImages ensures before it queries.
     */
    public void sortAndCalcPresentation(ArrayList<Title> list) {
        Collections.sort(list, new TitlesComparator());

        calcPresentation(list);
    }

    /**
     * Orders titles by the index of the first link string that contains the title's text. A title
     * found in no link string gets 100, so it sorts after matched ones while there are fewer than
     * 100 link strings. Positions stay between 0 and 100, so the subtraction cannot overflow.
     * mWikiTitleStrings must be non-null.
     */
    private class TitlesComparator implements Comparator<Title>{

        @Override
        public int compare(Title o1, Title o2) {
            String text1 = prepareToSearch(o1.getTitle());
            String text2 = prepareToSearch(o2.getTitle());
            int pos1 = 100;
            int pos2 = 100;
            for (int i = 0; i < mWikiTitleStrings.size(); ++i) {
                String wstr = mWikiTitleStrings.get(i);
                // Each position is set only on the first matching link string, so a title found in
                // two strings takes the earlier index.
                if (pos1 == 100 && wstr.contains(text1)) {
                    pos1 = i;
                }
                if (pos2 == 100 && wstr.contains(text2)) {
                    pos2 = i;
                }
                if (pos1 < 100 && pos2 <100) break;
            }

            return pos1-pos2;
        }

        /**
         * Cuts the title at its first comma unless the comma is at index 0, so "Paris, France" is
         * searched as "Paris".
         */
        private String prepareToSearch(String title) {
            return title.indexOf(',') > 0 ? title.substring(0, title.indexOf(',')) : title;
        }
    }

    public ArrayList<String> getWikiTitleStrings() {
        return mWikiTitleStrings;
    }

    public void setDBId(long id) {
        mDBId = id;
    }

    private String generateId() {
        return mText != null ? Utils.getMD5EncryptedString(mText) : "00000000000000000000000000000000";
    }

    private String generateEntityId() {
        return Utils.getMD5EncryptedString(mText);
    }

    public List<String> parseSummaryForAllTitles(String summary) {
        return Collections.emptyList();
    }

    public int getYear() {
        return mYear;
    }

    public void setYear(int year) {
        mYear = year;
    }

    public String getText() {
        return mText;
    }

    /**
     * mId is filled lazily here. A year of 0 means unset and is omitted. Unlike toJson, wiki
     * titles are not written.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        if (mId == null) {
            mId = generateId();
        }
        json.put(JSON_ID, mId.toString());
        json.put(JSON_TEXT, mText);

        if (mImagePath != null) {
            json.put(JSON_IMAGE, mImagePath);
        }
        if (mYear != 0) {
            json.put(JSON_DATE, mYear);
        }
        if (mWikiTitleStrings != null && mWikiTitleStrings.size() > 0) {
            json.put(JSON_TITLES_STRINGS, new JSONArray(mWikiTitleStrings));
        }
        if (mLang != null) {
            json.put(JSON_LANG, mLang);
        }
        if (mPresentation != null) {
            json.put(JSON_PRESENTATION, mPresentation.name());
        }

        return json;
    }

    public JsonElement toJson () {
        return toJson(false);
    }

    /**
     * With clear set, a tags and then br tags are stripped from the trimmed text. Only the written
     * text changes, and the id still hashes the raw text.
     */
    public JsonElement toJson (boolean clear) {

        JsonObject json = new JsonObject();
        if (mId == null) {
            mId = generateId();
        }
        json.addProperty(JSON_ID, mId);
        if (clear) {
            String textWithoutATags = Utils.getTextWithoutATags(mText);
            json.addProperty(JSON_TEXT, Utils.getTextWithoutBRTags(textWithoutATags.trim()));
        } else {
            json.addProperty(JSON_TEXT, mText);
        }

        if (mImagePath != null) {
            json.addProperty(JSON_IMAGE, mImagePath);
        }
        if (mYear != 0) {
            json.addProperty(JSON_DATE, mYear);
        }
        if (mWikiTitleStrings != null && mWikiTitleStrings.size() > 0) {
            JsonArray wtitles = new JsonArray();
            for (String s : mWikiTitleStrings) {
                wtitles.add(s);
            }
            json.add(JSON_TITLES_STRINGS, wtitles);
        }
        if (mLang != null) {
            json.addProperty(JSON_LANG, mLang);
        }
        if (mPresentation != null) {
            json.addProperty(JSON_PRESENTATION, mPresentation.name());
        }
        if (mWikiTitles != null && mWikiTitles.size() > 0) {
            JsonArray jsonTitles = new JsonArray();
            for (Title t : mWikiTitles) {
                jsonTitles.add(t.toJson());
            }
            json.add(JSON_TITLES, jsonTitles);
        }

        return json;
    }

    /**
     * setText regenerates mId from the text, so a stored ID key is not read. valueOf throws
     * IllegalArgumentException for an unknown presentation name.
     */
    public Fact(JSONObject json) throws JSONException {
        setText(json.getString(JSON_TEXT));

        if (json.has(JSON_IMAGE)) {
            mImagePath = json.getString(JSON_IMAGE);
        }
        if (json.has(JSON_DATE)) {
            mYear = json.getInt(JSON_DATE);
        }
        if (json.has(JSON_TITLES_STRINGS)) {
            JSONArray jsonTitles = json.getJSONArray(JSON_TITLES_STRINGS);
            mWikiTitleStrings = new ArrayList<>();
            for (int i = 0; i < jsonTitles.length(); ++i) {
                mWikiTitleStrings.add(jsonTitles.getString(i));
            }
        }
        if (json.has(JSON_LANG)) {
            mLang = json.getString(JSON_LANG);
        }
        if (json.has(JSON_PRESENTATION)) {
            mPresentation = FactPresentation.valueOf(json.getString(JSON_PRESENTATION));
        }
    }

    /**
     * mText is assigned directly rather than through setText, so mId stays null until getId or a
     * JSON writer generates it. isTitleResponded is set even when no titles key exists, so
     * getWikiTitles returns the stored list or null and no request is made.
     */
    public Fact(JsonElement elem) {

        JsonObject json  = elem.getAsJsonObject();
        mText = json.get(JSON_TEXT).getAsString();

        if (json.has(JSON_IMAGE)) {
            mImagePath = json.get(JSON_IMAGE).getAsString();
        }
        if (json.has(JSON_DATE)) {
            mYear = json.get(JSON_DATE).getAsInt();
        }
        if (json.has(JSON_TITLES_STRINGS)) {
            JsonArray jsonTitles = json.getAsJsonArray(JSON_TITLES_STRINGS);
            mWikiTitleStrings = new ArrayList<>();
            for (int i = 0; i < jsonTitles.size(); ++i) {
                mWikiTitleStrings.add(jsonTitles.get(i).getAsString());
            }
        }
        if (json.has(JSON_LANG)) {
            mLang = json.get(JSON_LANG).getAsString();
        }
        if (json.has(JSON_PRESENTATION)) {
            mPresentation = FactPresentation.valueOf(json.get(JSON_PRESENTATION).getAsString());
        }
        if (json.has(JSON_TITLES)) {
            JsonArray jsonTitles = json.getAsJsonArray(JSON_TITLES);
            mWikiTitles = new ArrayList<>();
            for (int i = 0; i < jsonTitles.size(); ++i) {
                mWikiTitles.add(new Title(jsonTitles.get(i)));
            }
        }
        isTitleResponded = true;
    }

    /**
     * Does nothing if the category, its key or the date part of the key is missing. The second
     * part of the category key is the date key, which splits into the two values that select the
     * repository.
     */
    public static void saveFact(Context context, Fact fact) {

        Category category = fact.getCategory();
        if (category == null) return;

        String categoryKey = category.getIdKey();
        if (categoryKey == null) return;
        String dateKey = CategoryEntity.parseKey(categoryKey)[1];
        if (dateKey == null) return;
        String [] date = DateEntity.parseKey(dateKey);
        CategoryListRepository.getInstance(context, date[0], date[1]).updateFactFromUI(fact);
    }

    public String getThumbnailUrl() {
        return mImagePath;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        mImagePath = thumbnailUrl;
    }

    public String getId() {
        if (mId == null) {
            mId = generateId();
        }
        return mId;
    }

    /**
     * Recomputes the hash on every call, so the short id always matches the current text, and
     * returns its first 8 characters.
     */
    public String getShortId() {

        String currentId = generateId();
        if (mId == null || !mId.equals(currentId)) {
            mId = currentId;
        }
        return mId.substring(0, 8);
    }

    public void setImagePath(String imagePath) {
        mImagePath = imagePath;
    }

    public String getImagePath() {
        return mImagePath;
    }

    public FactPresentation getPresentation() {
        return mPresentation;
    }

    public String getLang() {
        return mLang;
    }

    public void setLang(String lang) {
        mLang = lang;
    }

    /**
     * Returns null until titles have arrived, even if a list object already exists.
     */
    public ArrayList<Title> getWikiTitles() {
        if (!isTitleResponded) return null;
        return mWikiTitles;
    }

    @Override
    public String toString() {
        return mText;
    }

    public Category getCategory() {
        return mCategory;
    }

    public void setCategory(Category category) {
        mCategory = category;
    }

    public Subcategory getSubcategory() {
        return mSubcategory;
    }

    public void setSubcategory(Subcategory subcategory) {
        mSubcategory = subcategory;
    }

    /**
     * The inverse of calcPresentationEntity: 1 maps to NO_IMAGE, 2 to ONE_IMAGE_H, 3 to
     * ONE_IMAGE_V and 4 to MANY_IMAGES. Any other code falls back to UNKNOWN.
     */
    public FactPresentation calcPresentationFromEntity(FactEntity fe) {

        switch (fe.imagePresentation) {
            case 0: return FactPresentation.UNKNOWN;
            case 1: return FactPresentation.NO_IMAGE;
            case 2: return FactPresentation.ONE_IMAGE_H;
            case 3: return FactPresentation.ONE_IMAGE_V;
            case 4: return FactPresentation.MANY_IMAGES;
            default: return FactPresentation.UNKNOWN;
        }
    }

    /**
     * Both UNKNOWN and a null presentation map to 0, so a null presentation reads back from an
     * entity as UNKNOWN.
     */
    public int calcPresentationEntity() {
        if (mPresentation == FactPresentation.NO_IMAGE) {
            return 1;
        } else if (mPresentation == FactPresentation.ONE_IMAGE_H) {
            return 2;
        } else if (mPresentation == FactPresentation.ONE_IMAGE_V) {
            return 3;
        } else if (mPresentation == FactPresentation.MANY_IMAGES) {
            return 4;
        } else
            return 0;
    }

    /**
     * mEntityId is kept once set, so a fact loaded from an entity keeps its key after its text
     * changes, while a new fact gets the hash of its current text. providerId and factId get the
     * same value.
     */
    public FactEntity toEntity() {

        FactEntity fe = new FactEntity();
        if (mEntityId == null) {
            mEntityId = generateEntityId();
        }

        fe.providerId = fe.factId = mEntityId;
        fe.text = getText();
        fe.lang = getLang();
        if (getCategory() != null)
            fe.categoryId = getCategory().getEntityId();
        if (getSubcategory() != null)
            fe.subcategoryId = getSubcategory().getEntityId();
        fe.isFavorite = isFavorite();
        fe.imagePresentation = calcPresentationEntity();
        fe.thumbUrl = mImagePath;
        fe.year = mYear;
        fe.monthDateId = mMonthDateId;
        fe.priority = mPriority;

        return fe;
    }

    /**
     * Stored as the month date id and written to the entity's monthDateId by toEntity.
     */
    public void setLangDateId(String langDateId) {
        mMonthDateId = langDateId;
    }

    public void setFavorite(boolean setAsFavorite) {

        isFavorite = setAsFavorite;
    }

    public void setPriority(int priority) {

        mPriority = priority;
    }
}
