/*
 * Models one category of facts for a date: its subcategories and their facts, a display priority,
 * and up to three favorite facts picked by a rating. Instances come from Gson JSON, from a name
 * (the id is derived from the name through Utils) or from a database entity. They convert back
 * through toJson and toEntity. The country bonus in the rating only applies once
 * calcFavoriteFactsCountry has set mCountry, and getFavoriteFacts caches its first result.
 * setLangDate pushes the date id down to every subcategory and fact.
 */
package ru.lordetro.android.yourday;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import ru.lordetro.android.yourday.persistence.CategoryEntity;
import ru.lordetro.android.yourday.utils.Utils;

public class Category {
    private static final String JSON_NAME = "NAME";
    private static final String JSON_ID = "ID";
    private static final String JSON_SUBCATEGORIES = "SUBCATEGORIES";
    private static final String JSON_DATE_MILLIS = "DATE_MILLIS";

    /**
     * During favorite sorting, a fact whose text or subcategory name contains any of these
     * substrings loses 25 points for each one found.
     */
    private static final String[] sBadWords = {"Christian", "ационалис", "фашист", "нацист"};

    private String mName;
    private String mId;
    private ArrayList<Subcategory> mSubcategories;
    private ArrayList<Fact> mFavoriteFacts;
    private int mPriority = 100;
    private Date mDate;
    private long mDBId;
    private String mCountry;
    private String mLangDateId;

    /**
     * The current year, read on first use by calcDifference and shared by all instances.
     */
    private static int sCurrentYear;

    /**
     * ID and NAME are required. Each SUBCATEGORIES element becomes a Subcategory that points back
     * to this category. DATE_MILLIS is optional, and mDate stays null without it. These are the
     * keys toJson writes.
     */
    public Category(JsonObject json) {
        mId = json.get(JSON_ID).getAsString();
        mName = json.get(JSON_NAME).getAsString();

        if (mSubcategories == null) {
            mSubcategories = new ArrayList<>();
        } else {
            mSubcategories.clear();
        }

        if (json.has(JSON_SUBCATEGORIES)) {
            JsonArray subArray = json.getAsJsonArray(JSON_SUBCATEGORIES);
            for (int i = 0; i < subArray.size(); i++) {
                Subcategory subcategory = new Subcategory(subArray.get(i));
                subcategory.setCategory(this);
                mSubcategories.add(subcategory);
            }
        }

        if (json.has(JSON_DATE_MILLIS)) {
            long timeMillis = json.get(JSON_DATE_MILLIS).getAsLong();
            mDate = new Date(timeMillis);
        }
    }

    public Category(String name) {
        mId = Utils.getMD5EncryptedString(name);
        mName = name;

        //should be invalid id
        mDBId = -1;
    }

    /**
     * Here subcategories stay null and mDBId stays 0.
     */
    public Category(CategoryEntity categoryEntity) {
        mId = categoryEntity.categoryId;
        mName = categoryEntity.name;
        mLangDateId = categoryEntity.monthDateId;
    }

    private static int calcDifference(int date) {
        if (sCurrentYear == 0) {
            sCurrentYear = Calendar.getInstance().get(Calendar.YEAR);
        }
        return sCurrentYear - date;
    }

    /**
     * Sets the country before computing favorites, because the sort's country bonus reads
     * mCountry. A category whose favorites were already computed keeps its cached list.
     */
    public static void calcFavoriteFacts(ArrayList<Category> categories, Context context) {
        if (categories != null && context != null) {
            for (Category c : categories) {
                c.calcFavoriteFactsCountry(context);
                c.getFavoriteFacts();
            }
        }
    }

    public static String generateIDKey(String categoryId, String monthDateId) {
        return categoryId + "_" + monthDateId;
    }

    /**
     * Splits on every underscore, so a key from generateIDKey gives exactly two parts only when
     * neither piece contains an underscore.
     */
    public static String[] parseIdKey(String key) {
        return key.split("_");
    }

    public void addSubcategory(int index, Subcategory subcategory) {
        mSubcategories.add(index, subcategory);
    }

    /**
     * Adds the subcategory, and sets its back-reference, only if no existing subcategory has the
     * same name. A null name is compared as the empty string.
     */
    public void addSubcategory(Subcategory subcategory) {
        if (mSubcategories == null) {
            mSubcategories = new ArrayList<>();
        }
        String subName = subcategory.getName();
        if (subName == null)
            subName = "";
        boolean foundEqual = false;
        for (Subcategory s: mSubcategories) {
            if (subName.equals(s.getName())) {
                foundEqual = true;
                break;
            }
        }

        if (!foundEqual) {
            subcategory.setCategory(this);
            mSubcategories.add(subcategory);
        }
    }

    /**
     * After a country is set, later calls return early. An empty display country becomes null,
     * because indexOf of an empty string would match every fact text and give every fact the
     * country bonus.
     */
    public void calcFavoriteFactsCountry(Context context) {
        if (mCountry != null)
            return;

        mCountry = context.getResources().getConfiguration().locale.getDisplayCountry();
        if (mCountry.length() < 1) {
            mCountry = null;
        }
    }

    public ArrayList<Fact> getAllFacts() {
        ArrayList<Fact> result = new ArrayList<>();
        if (mSubcategories != null) {
            for (Subcategory s : mSubcategories) {
                if (s != null && s.getFacts() != null) {
                    result.addAll(s.getFacts());
                }
            }
        }
        return result;
    }

    public String getCountry() {
        return mCountry;
    }

    public long getDBId() {
        return mDBId;
    }

    public Date getDate() {
        return mDate;
    }

    public String getEntityId() {
        return mId;
    }

    public int getFactsCount() {
        int factsCount = 0;
        if (mSubcategories != null) {
            for (Subcategory s: mSubcategories) {
                if (s.getFacts() != null) {
                    factsCount += s.getFacts().size();
                }
            }
        }
        return factsCount;
    }

    /**
     * The first call gathers all subcategory facts and sorts them, which renumbers every fact's
     * priority from 1. It keeps at most the top three and marks them favorite. Later calls return
     * this cached list even if the subcategories have changed.
     */
    public ArrayList<Fact> getFavoriteFacts() {
        if (mFavoriteFacts != null)
            return mFavoriteFacts;

        ArrayList<Fact> allCategoryFacts = new ArrayList<>();
        if (mSubcategories != null) {
            for (Subcategory sub : mSubcategories) {
                if (sub != null && sub.getFacts() != null) {
                    allCategoryFacts.addAll(sub.getFacts());
                }
            }
        }

        sortFavoriteFacts(allCategoryFacts);

        mFavoriteFacts = new ArrayList<>(3);
        for (int i = 0; i < allCategoryFacts.size(); i++) {
            if (i >= 3)
                break;

            Fact fact = allCategoryFacts.get(i);
            fact.setFavorite(true);
            mFavoriteFacts.add(fact);
        }

        return mFavoriteFacts;
    }

    public String getId() {
        return mId;
    }

    /**
     * Uses the same format as generateIDKey; a null date id produces the text "null" after the
     * underscore.
     */
    public String getIdKey() {
        return mId + "_" + mLangDateId;
    }

    public String getLangDateId() {
        return mLangDateId;
    }

    public String getName() {
        return mName;
    }

    public int getPriority() {
        return mPriority;
    }

    public ArrayList<Subcategory> getSubcategories() {
        return mSubcategories;
    }

    public void setCountry(String country) {
        mCountry = country;
    }

    public void setDBId(long id) {
        mDBId = id;
    }

    public void setDate(Date date) {
        mDate = date;
    }

    /**
     * Sorts the given list in place and keeps it as the favorites without trimming it to three,
     * pointing each fact back at this category.
     */
    public void setFavoriteFacts(ArrayList<Fact> favoriteFacts, Context context) {
        calcFavoriteFactsCountry(context);
        sortFavoriteFacts(favoriteFacts);
        mFavoriteFacts = favoriteFacts;

        if (mFavoriteFacts != null) {
            for (Fact f : mFavoriteFacts) {
                f.setCategory(this);
            }
        }
    }

    /**
     * Writes the date id into each subcategory and each of its facts, keeping their ids consistent
     * with the category's.
     */
    public void setLangDate(String langDate) {
        mLangDateId = langDate;
        if (mSubcategories != null && mSubcategories.size() > 0) {
            for (Subcategory s : mSubcategories) {
                s.setMonthDateId(mLangDateId);
                ArrayList<Fact> facts = s.getFacts();

                if (facts == null) {
                    continue;
                }
                for (Fact f : facts) {
                    f.setLangDateId(mLangDateId);
                }
            }
        }
    }

    public void setName(String name) {
        mName = name;
    }

    public void setPriority(int priority) {
        mPriority = priority;
    }

    public void setUUID(String uuid) {
        mId = uuid;
    }

    /**
     * Sorts facts by descending rating and then numbers their priorities 1, 2, 3 and so on in that
     * order. A fact gets +10 when its text contains the country name, plus an anniversary bonus
     * based on its age in years.
     */
    public synchronized void sortFavoriteFacts(ArrayList<Fact> facts) {
        Collections.sort(facts, new Comparator<Fact>() {
            @Override
            public int compare(Fact f1, Fact f2) {
                int[] factsRating = new int[2];
                factsRating[0] = 0;
                factsRating[1] = 0;

                Fact[] facts = new Fact[2];
                facts[0] = f1;
                facts[1] = f2;

                int[] differences = new int[2];
                differences[0] = calcDifference(f1.getYear());
                differences[1] = calcDifference(f2.getYear());

                for (int i = 0; i < 2; i++) {
                    String text = facts[i].getText();
                    if (mCountry != null) {
                        if (text.indexOf(mCountry) > -1) {
                            factsRating[i] += 10;
                        }
                    }

                    //caveat: date for old historical facts may be unknown. So they have no rating
                    if (facts[i].getYear() != 0 && differences[i] != 0) {
                        // Checks go in a fixed order and stop at the first divisor that matches.
                        // An age of 75 gives +7 and 45 gives +6. An age of 30 gives +10 even
                        // though 15 also divides it, 35 gives +5, and 100 or 200 gives +100.
                        if ((differences[i] % 100) == 0) {
                            factsRating[i] += 100;
                        } else if ((differences[i] % 50) == 0) {
                            factsRating[i] += 50;
                        } else if ((differences[i] % 25) == 0) {
                            factsRating[i] += 7;
                        } else if ((differences[i] % 10) == 0) {
                            factsRating[i] += 10;
                        } else if ((differences[i] % 15) == 0) {
                            factsRating[i] += 6;
                        } else if ((differences[i] % 5) == 0) {
                            factsRating[i] += 5;
                        }

                        // This only runs for a known year and a non-zero age, so undated facts get
                        // no penalty.
                        for (String bad : sBadWords) {
                            if (text.contains(bad)
                                    || (facts[i].getSubcategory() != null
                                    && facts[i].getSubcategory().getName() != null
                                    && facts[i].getSubcategory().getName().contains(bad))
                                    ) {
                                factsRating[i] -= 25;
                            }
                        }
                    }
                }

                return factsRating[1] - factsRating[0];
            }
        });
        for (int i = 0; i < facts.size(); i++) {
            facts.get(i).setPriority(i + 1);
        }
    }

    /**
     * providerId holds the combined id key and categoryId the plain id; subcategories and facts
     * are not included.
     */
    public CategoryEntity toEntity() {
        CategoryEntity categoryEntity = new CategoryEntity();
        categoryEntity.categoryId = mId;
        categoryEntity.providerId = getIdKey();
        categoryEntity.name = mName;
        categoryEntity.monthDateId = mLangDateId;
        return categoryEntity;
    }

    /**
     * Subcategories are written only when there is at least one, and the date only when set, as
     * epoch milliseconds.
     */
    public JsonObject toJson() {
        JsonObject result = new JsonObject();
        result.addProperty(JSON_ID, mId.toString());
        result.addProperty(JSON_NAME, mName);

        if (mSubcategories != null && mSubcategories.size() > 0) {
            JsonArray subcategories = new JsonArray();
            for (Subcategory s : mSubcategories) {
                subcategories.add(s.toJson());
            }
            result.add(JSON_SUBCATEGORIES, subcategories);
        }

        if (mDate != null) {
            result.addProperty(JSON_DATE_MILLIS, mDate.getTime());
        }

        return result;
    }
}
