/*
 * Static helpers that tie this app to a separate DYK companion app. They check whether the
 * language's package can be launched, and recognise the DYK category and promo fact by ID. They
 * also build a one-fact promo category, load a day's facts from the companion's content provider
 * into a Category, and launch the app or its store page. There is no mutable state; only constants
 * and resource lookups are shared. Language support is limited to "ru" and "en" throughout.
 */
package ru.lordetro.android.yourday.dyk;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import ru.lordetro.android.yourday.Category;
import ru.lordetro.android.yourday.Fact;
import ru.lordetro.android.yourday.FactLab;
import ru.lordetro.android.yourday.R;
import ru.lordetro.android.yourday.Subcategory;
import ru.lordetro.android.yourday.utils.LocalizeUtils;
import ru.lordetro.android.yourday.utils.Utils;

public class Dyk {
    private static final String TAG = "Dyk";

    private static final String DYK_CATEGORY_NAME= "Знаете ли вы";
    private static final String DYK_CATEGORY_NAME_EN= "Did you know";

    /**
     * Computed once at class load by building a Category from each fixed name and reading getId().
     * isDykCategory(String) compares against these two values.
     */
    private static final String DYK_CATEGORY_ID = new Category(DYK_CATEGORY_NAME).getId();
    private static final String DYK_CATEGORY_ID_EN = new Category(DYK_CATEGORY_NAME_EN).getId();
    public static final UUID DYK_CATEGORY_UUID = UUID.fromString("c1e95e45-96f0-4513-b74b-056c0df63bf8");
    public static final UUID DYK_FACT_UUID = UUID.fromString("a40893ef-58aa-4d94-8367-7bcd1280f5b2");
    public static final UUID DYK_CATEGORY_UUID_EN = UUID.fromString("c1e95e45-96f0-4513-b74b-056c0df63bfe");
    public static final UUID DYK_FACT_UUID_EN = UUID.fromString("a40893ef-58aa-4d94-8367-7bcd1280f5be");

    /**
     * Null or empty lists give false. Otherwise it stops at the first category whose ID matches
     * either name-derived DYK ID.
     */
    public static boolean exists(List<Category> categories) {
        if (categories == null || categories.size() == 0) {
            return false;
        }
        for (Category category : categories) {
            if (isDykCategory(category.getId())) {
                return true;
            }
        }
        return false;
    }

    public static String getDykAppUri() {
        return FactLab.getFLResources().getString(R.string.dyk_app_uri);
    }

    public static String getDykCategoryName(String lang) {
        return getDykCategoryName(lang, FactLab.get().getAppContext());
    }

    public static String getDykCategoryName(String lang, Context context) {
        return LocalizeUtils.getLocalizedString(R.string.dyk_category_name, lang, context);
    }

    public static String getDykPackageString() {
        return FactLab.getFLResources().getString(R.string.dyk_package_string);
    }

    /**
     * Builds a category holding one subcategory with an empty title and one fact. The category
     * name and fact ID come from lang-localized resources, but the promo text comes from context's
     * current locale.
     */
    public static Category getPromoCategory(String lang, Context context) {
        Category category = new Category(LocalizeUtils.getLocalizedString(R.string.dyk_category_name, lang, context));
        Subcategory subcategory = new Subcategory("");
        String promoString = context.getString(R.string.dyk_promo_string);
        Fact fact = new Fact(promoString, LocalizeUtils.getLocalizedString(R.string.dyk_fact_uuid, lang, context));
        fact.setCategory(category);
        subcategory.addFact(fact);
        category.addSubcategory(subcategory);
        return category;
    }

    // Проверяет, что приложение ДЗЗ для языка установлено.
    public static boolean hasData(String lang, Context context) {
        // Only "ru" and "en" map to a package. Any other language, or a package with no launch
        // intent, yields false.
        if ("ru".equals(lang)) {
            if (context.getPackageManager().getLaunchIntentForPackage("ru.lordetro.android.dyk.ru") != null) {
                return true;
            }
        } else if ("en".equals(lang)) {
            if (context.getPackageManager().getLaunchIntentForPackage("ru.lordetro.android.dyk.en") != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches against the name-derived IDs, whereas the Category overload compares against the
     * dyk_category_uuid resource, so the two overloads use different reference values.
     */
    public static boolean isDykCategory(String id) {
        if (DYK_CATEGORY_ID.equals(id)) {
            return true;
        }
        if (DYK_CATEGORY_ID_EN.equals(id)) {
            return true;
        }
        return false;
    }

    // Проверяет категория это или нет.
    public static boolean isDykCategory(Category category) {
        // Exact string match of the category ID against the dyk_category_uuid resource. A null
        // category gives false.
        if (category == null) {
            return false;
        }
        final String dyk = FactLab.getFLResources().getString(R.string.dyk_category_uuid);
        return dyk != null && dyk.compareTo(category.getId()) == 0;
    }

    // Проверяет факт это или нет.
    public static boolean isDykPromoFact(Fact fact) {
        // Same exact-match test as for categories, using the dyk_fact_uuid resource and the fact's
        // ID.
        if (fact == null) {
            return false;
        }
        final String dyk = FactLab.getFLResources().getString(R.string.dyk_fact_uuid);
        return dyk != null && dyk.compareTo(fact.getId()) == 0;
    }

    // Проверяет, что ДЗЗ уже установлено или нет.
    public static boolean isInstalled(String lang, Context context) {
        // Same package check as hasData: the "ru" or "en" package must have a launch intent.
        if ("ru".equals(lang)) {
            if (context.getPackageManager().getLaunchIntentForPackage("ru.lordetro.android.dyk.ru") != null) {
                return true;
            }
        } else if ("en".equals(lang)) {
            if (context.getPackageManager().getLaunchIntentForPackage("ru.lordetro.android.dyk.en") != null) {
                return true;
            }
        }
        return false;
    }

    // Проверяет, нужно ли показывать ДЗЗ.
    public static boolean isNeedToShow(String lang, Context context) {
        // Depends only on lang; context is not consulted.
        if ("ru".equals(lang)) {
            return true;
        } else if ("en".equals(lang)) {
            return true;
        }
        return false;
    }

    // Загружаем категорию из content provider.
    public static Category loadFromDYK(Date date, Context context, String lang) {
        // Returns null when the resolver gives no cursor. Otherwise every row's text becomes one
        // Fact in a single untitled subcategory.
        ContentResolver cr = context.getContentResolver();
        Uri uri;
        final String[] PROJECTION_FACTS = DateFactsContract.Facts.COLUMNS;

        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.setTime(date);
        // The variable first holds the month, which Calendar counts from 0, hence +1. Month and
        // day are zero-padded to form yyyyMMdd, e.g. 5 March 2024 gives "20240305".
        int day = cal.get(Calendar.MONTH) + 1;
        StringBuilder builder = new StringBuilder();
        builder.append(cal.get(Calendar.YEAR));
        if (day < 10) {
            builder.append("0");
        }
        builder.append(day);
        day = cal.get(Calendar.DAY_OF_MONTH);
        if (day < 10) {
            builder.append("0");
        }
        builder.append(day);

        // Every language other than "en", including null, reads from the Russian provider.
        if ("en".equals(lang)) {
            uri = Uri.withAppendedPath(DateFactsContract.Facts.CONTENT_URI_EN, builder.toString());
        } else {
            uri = Uri.withAppendedPath(DateFactsContract.Facts.CONTENT_URI, builder.toString());
        }
        Cursor c = cr.query(uri, PROJECTION_FACTS, null, null, null);
        if (c == null) {
            return null;
        }
        ArrayList<String> result = new ArrayList<>();
        // On an empty cursor isAfterLast() is already true after moveToFirst(), so the loop is
        // skipped and the result has one empty subcategory.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            String _id = c.getString(c.getColumnIndex(DateFactsContract.Facts._ID));
            String text = c.getString(c.getColumnIndex(DateFactsContract.Facts.TEXT.toLowerCase()));
            result.add(text);

            c.moveToNext();
        }
        c.close();

        // The category carries the requested date. Each fact gets lang and every link word that
        // Utils.getAllLinkWord finds, added as wiki titles.
        String catName = LocalizeUtils.getLocalizedString(R.string.dyk_category_name, lang, context);
        Category category = new Category(catName);
        category.setDate(date);
        Subcategory subcategory = new Subcategory("");  /* Без заголовка. */
        for (String factText : result) {
            Fact fact = new Fact(factText);
            fact.setCategory(category);
            fact.setLang(lang);

            List<String> titles = Utils.getAllLinkWord(fact, lang);
            for (String title : titles) {
                fact.addWikiTitle(title);
            }

            subcategory.addFact(fact);
        }
        category.addSubcategory(subcategory);
        return category;
    }

    /**
     * Opens dyk_app_uri with ACTION_VIEW and finishes the activity only if something resolves the
     * intent. Otherwise it shows the no_googleplay_error toast and stays.
     */
    public static void onPromoClick(Activity activity) {
        if (activity == null) {
            return;
        }
        String appUri = FactLab.getFLResources().getString(R.string.dyk_app_uri);
        if (appUri == null) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUri));
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
            activity.finish();
        } else {
            Toast.makeText(activity, activity.getString(R.string.no_googleplay_error), Toast.LENGTH_SHORT).show();
        }
    }

    public static void startDYK(Activity activity, String lang) {
      // Only "ru" and "en" pick a package. For other languages, or a package without a launch
      // intent, nothing is started.
      Intent dykIntent = null;
      if ("ru".equals(lang)) {
          dykIntent = activity.getPackageManager().getLaunchIntentForPackage("ru.lordetro.android.dyk.ru");
      } else if ("en".equals(lang)) {
          dykIntent = activity.getPackageManager().getLaunchIntentForPackage("ru.lordetro.android.dyk.en");
      }

      if (dykIntent != null && activity != null) {
            activity.startActivity(dykIntent);
        }
    }
}
