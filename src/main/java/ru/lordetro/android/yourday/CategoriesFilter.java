/*
 * Keeps a per-country list that records the user's order and visibility for each category, and
 * applies it to the loaded categories. getFilter reads the stored JSON list from preferences and
 * appends an entry for any category it has not seen. It saves the list back only when it appended
 * something. filterCategories uses that list to drop hidden categories and to order the rest by
 * ascending priority. saveFilter overwrites the stored list with one supplied by the caller.
 */
package ru.lordetro.android.yourday;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import ru.lordetro.android.yourday.utils.ApplicationPreferences;

public class CategoriesFilter {
    /**
     * Prefix of the preference key: each country's list is stored under this prefix, an underscore
     * and the country value.
     */
    public static final String CATEGORY_PRESENTATION_LIST_JSON = "CATEGORY_PRESENTATION_LIST_JSON";
    private static final String TAG = "CategoriesFilter";

    /**
     * One stored row of the category setup: the category name, its display order (lower comes
     * first) and a hidden flag, written to JSON with hidden as 1 or 0.
     */
    static class CategoryPresentation {
        static final String JSON_NAME = "name";
        static final String JSON_PRIORITY = "priority";
        static final String JSON_HIDDEN = "hidden";

        public static final int CATEGORY_PRESENTATION_HIDDEN_RATING = 400;
        String name;
        int priority;
        boolean isHidden;

        CategoryPresentation() {

        }

        /**
         * Keys are read in order and a JSONException is only logged, so a missing key leaves that
         * field and the ones after it at their defaults: null name, priority 0, not hidden.
         */
        CategoryPresentation(JSONObject jsonObject) {
            try {
                name = jsonObject.getString(JSON_NAME);
                priority = jsonObject.getInt(JSON_PRIORITY);
                if (jsonObject.getInt(JSON_HIDDEN) == 1) {
                    isHidden = true;
                }
            } catch (JSONException e) {
                Log.e(TAG, "Cant pack to JSON", e);
            }
        }

        public String getName() {
            return name;
        }

        public int getPriority() {
            return priority;
        }

        public boolean isHidden() {
            return isHidden;
        }

        public void setHidden(boolean hidden) {
            isHidden = hidden;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }

        public JSONObject toJson() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(JSON_NAME, getName());
                jsonObject.put(JSON_PRIORITY, getPriority());
                jsonObject.put(JSON_HIDDEN, isHidden() ? 1 : 0);
            } catch (JSONException e) {
                Log.e(TAG, "Cant pack to JSON", e);
            }
            return jsonObject;
        }
    }

    /**
     * Null input gives null, and saveFilter then stores that null as the preference value.
     */
    private static String createPresentationsJson(ArrayList<CategoryPresentation> sortedPresentations) {
        if (sortedPresentations == null) {
            return null;
        }

        JSONArray jsonArray = new JSONArray();
        for(CategoryPresentation categoryPresentation: sortedPresentations) {
            jsonArray.put(categoryPresentation.toJson());
        }
        return jsonArray.toString();
    }

    /**
     * Calls getFilter first, so categories not yet in the stored list are added and saved before
     * filtering. Each visible category then gets its stored priority, and the result is sorted
     * ascending.
     */
    public static ArrayList<Category> filterCategories(ArrayList<Category> categories,
                                                       String countryPref, Context context) {
        ArrayList<CategoryPresentation> filter = getFilter(categories, countryPref, context);

        ArrayList<Category> filteredCategories = new ArrayList<>();
        for (Category c : categories) {
            CategoryPresentation presentation = getPresentation(c, filter);
            if (!presentation.isHidden()) {
                c.setPriority(presentation.getPriority());
                filteredCategories.add(c);
            }
        }

        Collections.sort(filteredCategories, new Comparator<Category>() {
            @Override
            public int compare(Category c1, Category c2) {
                return c1.getPriority() - c2.getPriority();
            }
        });

        return filteredCategories;
    }

    /**
     * Stored entries for categories that are not in the input are kept in the returned and saved
     * list.
     */
    public static ArrayList<CategoryPresentation> getFilter(ArrayList<Category> categories,
                                                            String countryPref, Context context) {
        ArrayList<CategoryPresentation> sortedPresentations = null;
        String filterDescriptionJson = ApplicationPreferences.getStringPreference(
                CATEGORY_PRESENTATION_LIST_JSON + "_" + countryPref, "", context);

        // An empty string means nothing has been saved yet. A parse failure also yields null, and
        // in both cases the list starts empty, so every category is appended and the list is
        // saved.
        if (!filterDescriptionJson.isEmpty()) {
            sortedPresentations = parsePresentationsJson(filterDescriptionJson);
        }

        if (sortedPresentations == null) {
            sortedPresentations = new ArrayList<>();
        }

        boolean listWasChanged = false;
        for (Category c : categories) {
            boolean contains = false;
            String categoryName = c.getName().trim();
            for (int i = 0; i < sortedPresentations.size(); i++) {
                String presentationName = sortedPresentations.get(i).getName().trim();
                if (categoryName.equals(presentationName)) {
                    contains = true;
                    break;
                }
            }
            if (!contains) {
                CategoryPresentation presentation = new CategoryPresentation();
                presentation.setName(categoryName);
                // A new entry takes the next position, as the category management screen numbers
                // its rows.
                presentation.setPriority(sortedPresentations.size());
                presentation.setHidden(false);
                // For example, with three stored entries the first new category gets priority 3
                // and the next gets 4, because the size grows after each add.
                sortedPresentations.add(presentation);
                listWasChanged = true;
            }
        }


        // Collections.sort is stable, so entries with equal priority keep their list order.
        Collections.sort(sortedPresentations, new Comparator<CategoryPresentation>() {
            @Override
            public int compare(CategoryPresentation cp1, CategoryPresentation cp2) {
                return cp1.getPriority() - cp2.getPriority();
            }
        });

        if (listWasChanged) {
            String filterDescription = createPresentationsJson(sortedPresentations);
            ApplicationPreferences.putStringPreference(CATEGORY_PRESENTATION_LIST_JSON + "_" + countryPref,
                    filterDescription, context);
        }

        return sortedPresentations;
    }

    /**
     * Compares the trimmed category name exactly with each stored name and returns null when none
     * matches.
     */
    private static CategoryPresentation getPresentation(Category c,
                                                        ArrayList<CategoryPresentation> presentations) {
        if (c == null || presentations == null)
            return null;

        String categoryName = c.getName().trim();
        if (categoryName == null) {
            return null;
        }
        for (CategoryPresentation cp: presentations) {
            if (categoryName.equals(cp.getName())) {
                return cp;
            }
        }
        return null;
    }

    /**
     * The top-level value is cast to a JSON array. A syntax error returns null. Reading stops at
     * the first element that is not an object, and the entries read before it are kept.
     */
    private static ArrayList<CategoryPresentation> parsePresentationsJson(String jsonString) {
        if (jsonString == null)
            return null;

        JSONArray jsonArray = null;
        try {
            jsonArray = (JSONArray) new JSONTokener(jsonString).nextValue();
        } catch (JSONException e) {
            Log.e(TAG, "Cant parse JSON", e);
        }
        if (jsonArray == null) {
            return null;
        }

        ArrayList<CategoryPresentation> categories = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = null;
            try {
                jsonObject = jsonArray.getJSONObject(i);
            } catch (JSONException e) {
                Log.e(TAG, "Cant parse JSON", e);
                break;
            }
            CategoryPresentation category = new CategoryPresentation(jsonObject);
            categories.add(category);
        }

        return categories;
    }

    /**
     * Entries are written in the order of the given list, replacing whatever was stored for that
     * country.
     */
    public static void saveFilter(ArrayList<CategoryPresentation> sortedPresentations, String country, Context context) {
        String json = createPresentationsJson(sortedPresentations);
        ApplicationPreferences.putStringPreference(CATEGORY_PRESENTATION_LIST_JSON + "_" + country,
                json, context);
    }

}
