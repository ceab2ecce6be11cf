/*
 * Switches text, dates and date pickers between the app's supported languages, and converts
 * between Dates and four-digit month-day strings. Language codes pass through restrictLanguage or
 * getLocale, which fall back to English or Locale.US. On API 17 and later, localized strings come
 * from a separate Resources built from a copied Configuration. Below that, the *Old methods switch
 * the locale of the context's shared Resources with setLocate, read, then switch back, so other
 * reads in between see the temporary language. localizeDateSpinner reaches into DatePicker
 * internals by reflection to show the app's short month names.
 */
package ru.lordetro.android.yourday.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import ru.lordetro.android.yourday.R;

public class LocalizeUtils {

    private static final String TAG = LocalizeUtils.class.getSimpleName();

    /**
     * Separates language and date in ids built by generateLangDateId.
     */
    public static final String KEY_DELIMITER = "_";

    /**
     * Language codes the app recognises. getLocale and restrictLanguage map only ru, es, de, fr
     * and pt, and treat en, zh and any other code as English.
     */
    public static final String LANG_EN = "en";
    public static final String LANG_DE = "de";
    public static final String LANG_ES = "es";
    public static final String LANG_FR = "fr";
    public static final String LANG_PT = "pt";
    public static final String LANG_RU = "ru";
    public static final String LANG_ZH = "zh";

    public static Date dateStringToDate(String dateString) {

        // The pattern has no year, so a successful parse yields that day in 1970 before
        // Utils.setCurrentYear is applied; e.g. "0305" gives 5 March 1970.
        SimpleDateFormat sdf = new SimpleDateFormat("MMdd");

        Date formattedDate = null;
        try {

            formattedDate = sdf.parse(dateString);

        } catch (ParseException e) {
            // An unparseable string such as "ab" only prints the trace, and the method then
            // returns null.
            e.printStackTrace();
        }

        if (formattedDate != null) {
            Utils.setCurrentYear(formattedDate);
        }

        return formattedDate;
    }

    @NonNull
    public static String dateToDateString(@NonNull Date date) {

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        // Calendar.MONTH is zero-based, hence the +1; both fields use the default time zone.
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);

        StringBuilder builder = new StringBuilder();

        // Zero-pads month and day to two digits so the result matches the MMdd pattern read by
        // dateStringToDate: 5 March gives "0305" and 25 December gives "1225".
        if (month < 10)
            builder.append("0");
        builder.append(month);

        if (day < 10)
            builder.append("0");
        builder.append(day);

        return builder.toString();
    }

    @NonNull
    public static String generateLangDateId(String lang, @NonNull String date) {
        // E.g. "ru" and "0305" give "ru_0305"; a null lang becomes the text "null".
        return lang + KEY_DELIMITER + date;
    }

    @NonNull
    public static Locale getLocale(@NonNull String lang) {

        Locale locale;

        // Each supported code gets its own country; any other code, including "en" and "zh",
        // yields Locale.US.
        if (LANG_RU.equals(lang))
            locale = new Locale(LANG_RU, "RU");
        else if (LANG_ES.equals(lang))
            locale = new Locale(LANG_ES, "ES");
        else if (LANG_DE.equals(lang))
            locale = new Locale(LANG_DE, "DE");
        else if (LANG_FR.equals(lang))
            locale = new Locale(LANG_FR, "FR");
        else if (LANG_PT.equals(lang))
            locale = new Locale(LANG_PT, "PT");
        else locale = Locale.US;

        return locale;
    }

    @NonNull
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static Resources getLocalizedResources(@NonNull Context context, @NonNull Locale desiredLocale) {
        // The Configuration is copied before setLocale so the caller's own resources keep their
        // locale. createConfigurationContext (API 17+) then yields Resources bound to the desired
        // locale only.
        Configuration conf = context.getResources().getConfiguration();
        conf = new Configuration(conf);
        conf.setLocale(desiredLocale);
        Context localizedContext = context.createConfigurationContext(conf);
        return localizedContext.getResources();
    }

    @NonNull
    public static String getLocalizedString(int stringId, @NonNull String langW,
                                @NonNull Context context, @Nullable Object... formatArgs) {

        // Below API 17 createConfigurationContext is unavailable, so the call falls back to
        // getLocalizedStringOld, which temporarily changes the shared configuration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Locale localeW = getLocale(langW);
            Resources localizedResources = getLocalizedResources(context, localeW);
            // Format arguments are applied only when at least one is given; otherwise the raw
            // string is returned and any % in it is left as is.
            if (formatArgs != null && formatArgs.length > 0) {
                return localizedResources.getString(stringId, formatArgs);
            } else {
                return localizedResources.getString(stringId);
            }
        } else {
            return getLocalizedStringOld(stringId, langW, context, formatArgs);
        }
    }

    public static String[] getLocalizedStringArray(int stringId, @NonNull String langW,
                                 @NonNull Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Locale localeW = getLocale(langW);
            Resources localizedResources = getLocalizedResources(context, localeW);
            return localizedResources.getStringArray(stringId);
        } else {
            return getLocalizedStringArrayOld(stringId, langW, context);
        }
    }

    public static String[] getLocalizedStringArrayOld(int stringId, @NonNull String langW,
                                    @NonNull Context context) {

        // Unsupported codes become "en" first, so the comparison below and setLocate agree on the
        // language.
        langW = restrictLanguage(langW);

        String langSysOld = context.getResources().getConfiguration().locale.getLanguage();

        boolean wasRestoreNeed = false;

        // Switches only when the wanted language differs from the current one, e.g. "de" on a "ru"
        // device. When they are equal, nothing is changed or restored.
        if (!langW.equals(langSysOld)) {

            setLocate(context, langW);

            wasRestoreNeed = true;
        }

        // Must be read between the two setLocate calls, the only window in which the shared
        // Resources are in the wanted language.
        String[] result = context.getResources().getStringArray(stringId);

        if (wasRestoreNeed) setLocate(context, langSysOld);

        return result;
    }

    public static String getLocalizedStringOld(int stringId, @NonNull String langW,
                                               @NonNull Context context, @Nullable Object... formatArgs) {

        // Same switch, read and restore sequence as getLocalizedStringArrayOld, with the string
        // optionally formatted.
        langW = restrictLanguage(langW);

        String langSysOld = context.getResources().getConfiguration().locale.getLanguage();

        boolean wasRestoreNeed = false;

        if (!langW.equals(langSysOld)) {

            setLocate(context, langW);

            wasRestoreNeed = true;
        }

        String result;

        if (formatArgs != null && formatArgs.length > 0)
            result = context.getString(stringId, formatArgs);
        else
            result = context.getString(stringId);

        if (wasRestoreNeed) setLocate(context, langSysOld);

        return result;
    }

    @Nullable
    public static String getYearsAgo(String language, int currentYear, int year) {

        // Returns null for a null language, a zero current year, or any language other than en and
        // ru.
        if (language == null || currentYear == 0) return null;

        String yearsAgo = null;

        if (LANG_EN.equals(language)) {

            // E.g. currentYear 2020 and year 1969 give "51 years ago.".
            yearsAgo = (currentYear - year) + " years ago.";

        } else if (LANG_RU.equals(language)) {

            // E.g. 2024 and 1913 give 111: 111 % 100 / 10 is 1, so the switch gets 0 and picks
            // "лет". 2024 and 2001 give 23: the tens digit is 2 and the last digit is 3, so it
            // picks "года".
            int yearsAgoHere = currentYear - year;

            // When year is after currentYear the difference is negative and Java's % keeps the
            // sign, so the default "лет" form is used. A tens digit of 1 (11 to 14, 111 to 114 and
            // so on) also takes "лет".
            switch (yearsAgoHere % 100 / 10 == 1 ? 0 : yearsAgoHere % 10) {

                case 1: // 1, 21, 31, 101, 121 и тд

                    yearsAgo = yearsAgoHere + " год назад.";
                    break;

                case 2:
                case 3:
                case 4: // 2,3,4, 22, 23, 24, 32, 33, ...

                    yearsAgo = yearsAgoHere + " года назад.";
                    break;

                default: // 5, 6, 7, 8, 9, 0

                    yearsAgo = yearsAgoHere + " лет назад.";
                    break;
            }
        }

        return yearsAgo;
    }

    public static void localizeDateSpinner(Context context, DatePicker datePicker) {


        // The app's short month names, resolved in the context's current configuration, replace
        // the picker's own.
        final String[] mMonth = context.getResources().getStringArray(R.array.short_months);

        String name = "";

        // Below API 21 name stays empty, which no field name equals, so only the mShortMonths and
        // mMonthSpinner branches can match.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            name = "mDelegate";
        }

        try {

            // getDeclaredFields covers only the picker's runtime class, not its superclasses, so
            // the fields below are looked up there alone.
            Field[] fields = datePicker.getClass().getDeclaredFields();

            for (Field datePickerField : fields) {

                // Setting mShortMonths does not stop the loop. The loop ends at the first
                // mMonthSpinner or delegate field, after setCurrentLocale has run on the picker or
                // on its delegate.
                if (datePickerField.getName().equals("mShortMonths")) {

                    datePickerField.setAccessible(true);
                    datePickerField.set(datePicker, mMonth);

                } else if (datePickerField.getName().equals("mMonthSpinner")) {
                    datePickerField.setAccessible(true);

                    Object mDelegate = datePickerField.get(datePicker);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        setCurrentLocale(datePicker, context);

                    }
                    break;

                } else if (datePickerField.getName().equals(name)) {

                    datePickerField.setAccessible(true);
                    Object mDelegate = datePickerField.get(datePicker);

                    setCurrentLocale(mDelegate, context);

                    break;
                }
            }

        } catch (Exception e) {

            // Any reflection failure is only logged, and the picker keeps whatever was already
            // changed.
            Log.e(TAG, e.getMessage(), e);
        }

        try {

            // Redraws the spinners so the new month names show. Any exception, such as
            // NoSuchMethodException when the picker's class declares no such method, is ignored.
            Method updateSpinnersMethod = datePicker.getClass().getDeclaredMethod("updateSpinners");
            if (updateSpinnersMethod != null) {

                updateSpinnersMethod.setAccessible(true);
                updateSpinnersMethod.invoke(datePicker);
                updateSpinnersMethod.setAccessible(false);
            }
        } catch (Exception e) {
        }
    }

    @NonNull
    public static String restrictLanguage(@NonNull String langRequest) {

        String lang;

        // E.g. "pt" stays "pt", while "zh", "it" or "en" become "en".
        if (LANG_RU.equals(langRequest)) lang = langRequest;
        else if (LANG_ES.equals(langRequest)) lang = langRequest;
        else if (LANG_DE.equals(langRequest)) lang = langRequest;
        else if (LANG_FR.equals(langRequest)) lang = langRequest;
        else if (LANG_PT.equals(langRequest)) lang = langRequest;
        else lang = LANG_EN;

        return lang;
    }

    /**
     * Calls the target's setCurrentLocale with the context's current locale, then sets its
     * mShortMonths and calls its updateSpinners. The steps run in that order; the first failure
     * skips the rest and is logged.
     */
    private static void setCurrentLocale(Object object, Context context) {

        final String[] mMonth = context.getResources().getStringArray(R.array.short_months);

        Configuration config = context.getResources().getConfiguration();
        Locale loc = config.locale;

        try {

            Method setCurrentLocaleMethod = object.getClass().getDeclaredMethod("setCurrentLocale", Locale.class);
            setCurrentLocaleMethod.setAccessible(true);
            setCurrentLocaleMethod.invoke(object, loc);

            Field field = object.getClass().getDeclaredField("mShortMonths");
            field.setAccessible(true);
            field.set(object, mMonth);

            Method updateSpinnersMethod = object.getClass().getDeclaredMethod("updateSpinners");
            updateSpinnersMethod.setAccessible(true);
            updateSpinnersMethod.invoke(object);

        } catch (Exception e) {

            Log.e(TAG, e.getMessage(), e);
        }
    }

    public static void setLocate(@NonNull Context context, @NonNull String langW) {

        // Changes the configuration object owned by the context's Resources in place, so every
        // later lookup through these Resources uses the new locale until it is set again.
        Locale locale = getLocale(langW);

        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = locale;
        res.updateConfiguration(conf, dm);
    }

    public static UUID uuidFromMD5(@NonNull String md5) {

        StringBuilder guid = new StringBuilder(md5);
        // Expects 32 hex characters. Each offset counts the hyphens already inserted, giving
        // 8-4-4-4-12 groups: "0123456789abcdef0123456789abcdef" becomes
        // "01234567-89ab-cdef-0123-456789abcdef".
        guid.insert(8, "-");
        guid.insert(13, "-");
        guid.insert(18, "-");
        guid.insert(23, "-");

        // Input shorter than 20 characters makes an insert above throw
        // StringIndexOutOfBoundsException; a malformed result makes fromString throw
        // IllegalArgumentException.
        return UUID.fromString(guid.toString());
    }
}
