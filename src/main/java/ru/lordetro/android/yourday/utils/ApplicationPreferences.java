/*
 * Reads and writes the app's settings in the default SharedPreferences, each value under its own
 * key constant: ad timing, the ad-off and rating-prompt flags, launch count and dates, the cached
 * and user-chosen days, and the chosen language. Each preference getter goes through
 * getLongPreference or getStringPreference or reads a boolean directly. Each preference setter
 * writes with apply(). The first-launch flag is kept in a static field instead of in preferences.
 */
package ru.lordetro.android.yourday.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import java.util.Date;

public class ApplicationPreferences {

    /**
     * Public so other code can read this key directly; it holds a boolean and reads as false when
     * absent.
     */
    public static final String PREFERENCE_ADS_OFF = "PREFERENCE_ADS_OFF";

    // самый первый запуск
    private static boolean sIsFirstTimeLaunch;

    /**
     * Public keys: the first two hold longs and the third holds a boolean. They are read here
     * through getLaunchCount, getFirstLaunchDate and isRateDontShowAgain.
     */
    public static final String PREFERENCE_LAUNCH_COUNT = "launch_count";
    public static final String PREFERENCE_DATE_FIRST_LAUNCH = "date_first_launch";
    public static final String PREFERENCE_RATE_DONTSHOWAGAIN = "rate_dontshowagain";

    // активный кэшированный день
    private static final String CACHED_DATE = "CACHED_DATE";
    // активный язык, не обязательно это язык в системе
    private static final String PREFERENCE_LANG = "PREFERENCE_lang";

    /**
     * Both keys hold milliseconds since the epoch, which getLastLaunchDate and getUserChooseDate
     * turn into Date objects.
     */
    private static final String LAST_LAUNCH_DATE_LONG = "LAST_LAUNCH_DATE_LONG";
    private static final String LAST_USER_CHOOSE_DATE = "LAST_USER_CHOOSE_DATE";

    private static final String PREFERENCE_AD_LAST_TIME = "adLastTime";

    /**
     * Returns 0 when no ad time was ever stored, so an elapsed-time check against now sees the
     * whole span since the 1970 epoch.
     */
    public static long getAdLastTime(@NonNull Context context) {
        return getLongPreference(PREFERENCE_AD_LAST_TIME, 0, context);
    }

    @NonNull
    public static Date getCachedDate(@NonNull Context context) {

        // An absent key gives 0, which becomes the epoch Date (1970-01-01 UTC), so the result is
        // never null.
        long cachedDateLong = getLongPreference(CACHED_DATE, 0L, context);

        return new Date(cachedDateLong);
    }

    /**
     * Uses the same key and default as getCachedDate, but returns raw milliseconds.
     */
    public static long getCachedDateTime(@NonNull Context context) {
        return getLongPreference(CACHED_DATE, 0, context);
    }

    public static long getFirstLaunchDate(@NonNull Context context) {
        return getLongPreference(PREFERENCE_DATE_FIRST_LAUNCH, 0L, context);
    }

    public static void putFirstLaunchDate(long firstLaunchDate, @NonNull Context context) {
        putLongPreference(PREFERENCE_DATE_FIRST_LAUNCH, firstLaunchDate, context);
    }

    @NonNull
    public static String getLang(@NonNull Context context) {
        // When nothing was saved with putLang, falls back to the language of the current resources
        // configuration, e.g. "de" on a German device.
        return getStringPreference(PREFERENCE_LANG, context.getResources().getConfiguration().locale.getLanguage(), context);
    }

    @NonNull
    public static Date getLastLaunchDate(@NonNull Context context) {

        // Unlike the other date getters, the default is the current time, so before any
        // putLastLaunchDate call this returns now rather than the epoch.
        long lastLaunchDateLong = getLongPreference(LAST_LAUNCH_DATE_LONG, System.currentTimeMillis(), context);

        return new Date(lastLaunchDateLong);
    }

    public static long getLaunchCount(@NonNull Context context) {
        return getLongPreference(PREFERENCE_LAUNCH_COUNT, 0, context);
    }

    /**
     * Shared by all long getters; getLong throws ClassCastException if the key already holds a
     * value of another type.
     */
    public static long getLongPreference(String name, long defaultValue, @NonNull Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(name,
                defaultValue);
    }

    public static String getStringPreference(String name, String defaultValue, @NonNull Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                name, defaultValue);
    }

    @NonNull
    public static Date getUserChooseDate(@NonNull Context context) {

        // An absent key gives 0, so the result is the epoch Date.
        long userChooseDateL = getUserChooseDateTime(context);
        return new Date(userChooseDateL);
    }

    public static long getUserChooseDateTime(@NonNull Context context) {
        return getLongPreference(LAST_USER_CHOOSE_DATE, 0, context);
    }

    public static boolean isAdsOff(@NonNull Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        return sharedPrefs.getBoolean(PREFERENCE_ADS_OFF, false);
    }

    /**
     * Returns the static flag last set by setIsFirstTimeLaunch. It is not stored in preferences,
     * so it is false in each new process until set again.
     */
    public static boolean isFirstLaunch(@NonNull Context context) {
        return sIsFirstTimeLaunch;
    }

    public static boolean isRateDontShowAgain(@NonNull Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        return sharedPrefs.getBoolean(PREFERENCE_RATE_DONTSHOWAGAIN, false);
    }

    public static void putAdLastTime(long adLastTime, @NonNull Context context) {
        putLongPreference(PREFERENCE_AD_LAST_TIME, adLastTime, context);
    }

    public static void putAdsOff(boolean isAdsOff, @NonNull Context context) {

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPrefs.edit();

        editor.putBoolean(PREFERENCE_ADS_OFF, isAdsOff);
        editor.apply();
    }

    public static void putCachedDateTime(long cachedDateTime, @NonNull Context context) {
        putLongPreference(CACHED_DATE, cachedDateTime, context);
    }

    public static void putLang(String lang, @NonNull Context context) {
        putStringPreference(ApplicationPreferences.PREFERENCE_LANG,
                lang, context);
    }

    public static void putLastLaunchDate(@NonNull Context context, long lastLaunchDate) {
        putLongPreference(LAST_LAUNCH_DATE_LONG, lastLaunchDate, context);
    }

    public static void putLaunchCount(long launchCount, @NonNull Context context) {
        putLongPreference(PREFERENCE_LAUNCH_COUNT, launchCount, context);
    }

    /**
     * apply() updates the in-memory map at once and writes to disk in the background, so a getter
     * called right after sees the new value even before the file is written.
     */
    public static void putLongPreference(String name, long value, @NonNull Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(name, value)
                .apply();
    }

    public static void putRateDontShowAgain(boolean dontShowAgain, @NonNull Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        sharedPrefs.edit().putBoolean(PREFERENCE_RATE_DONTSHOWAGAIN, dontShowAgain).apply();
    }

    /**
     * A null value removes the key, after which getStringPreference returns its default again.
     */
    public static void putStringPreference(String name, String value, @NonNull Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(name, value)
                .apply();
    }

    public static void putUserChooseDateTime(long userChooseDateTime, @NonNull Context context) {
        putLongPreference(LAST_USER_CHOOSE_DATE, userChooseDateTime, context);
    }

    public static void setIsFirstTimeLaunch(boolean isFirstLaunch, @NonNull Context context) {
        sIsFirstTimeLaunch = isFirstLaunch;
    }
}
