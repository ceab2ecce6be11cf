/*
 * Periodic job that downloads facts for today and the next four days and may post a daily fact
 * notification. onStartJob runs the syncs on an AsyncTask and reports completion through
 * jobFinished in onPostExecute. onStopJob cancels that task. notifyUserIfNeed is a static helper
 * also called by the other sync entry points. It checks user preferences, the configured time of
 * day and the last notification time stored in SharedPreferences. It then posts the first favorite
 * fact of the first filtered category.
 */
package ru.lordetro.android.yourday.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.google.android.gms.common.wrappers.InstantApps;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ru.lordetro.android.yourday.CategoriesFilter;
import ru.lordetro.android.yourday.Category;
import ru.lordetro.android.yourday.Fact;
import ru.lordetro.android.yourday.utils.ApplicationPreferences;
import ru.lordetro.android.yourday.utils.LocalizeUtils;
import ru.lordetro.android.yourday.utils.NotificationUtils;
import ru.lordetro.android.yourday.utils.Utils;

public class FactsFirebaseJobService extends JobService {

    private static final String TAG = "vdnh.FactsFbsJobService";

    /**
     * Preference keys read by notifyUserIfNeed. When unset, notifications default to allowed at
     * 00:00.
     */
    public static final String PREF_NOTIFICATION_ALLOWED = "PREF_NOTIFICATION_ALLOWED";
    public static final String PREF_NOTIFICATION_HOUR = "PREF_NOTIFICATION_HOUR";
    public static final String PREF_NOTIFICATION_MINUTE = "PREF_NOTIFICATION_MINUTE";

    /**
     * Preference key holding the epoch millis of the last notification. A value of 0 means no
     * notification was recorded.
     */
    public static final String LAST_NOTIFIED = "LAST_NOTIFIED";
    /**
     * Kept so onStopJob can cancel the running sync.
     */
    private AsyncTask<Void, Void, Void> mFetchDataTask;

    /**
     * Posts nothing unless all of these hold: notifications are enabled, the current time has
     * reached the configured hour and minute, and no notification was recorded on the current day.
     * The cached category list for lang and date must also yield at least one filtered category
     * with a non-empty favorite facts list.
     */
    public static void notifyUserIfNeed(String lang, Date date, Context applicationContext) {
        lang = new String(lang);
        date = new Date(date.getTime());

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        boolean clnPrefOn = prefs.getBoolean(PREF_NOTIFICATION_ALLOWED, true);
        if(!clnPrefOn) return;

        int hour = prefs.getInt(PREF_NOTIFICATION_HOUR, 0);
        int minute = prefs.getInt(PREF_NOTIFICATION_MINUTE, 0);

        Calendar cln = Calendar.getInstance();
        int nowHour = cln.get(Calendar.HOUR_OF_DAY);
        int nowMinute = cln.get(Calendar.MINUTE);

        // Example: with 9:30 configured, a call at 9:15 returns, while 9:30 or later passes. The
        // comparison uses the device's current time, not the date argument.
        if(nowHour < hour || nowHour == hour && nowMinute < minute) return;
        final long lastNotifiedTime = prefs.getLong(LAST_NOTIFIED, 0);
        final Date nowDate = new Date();
        // Allows one notification per calendar day. The timestamp stored below is the current
        // time, so a later call on the same day returns here.
        if(lastNotifiedTime != 0 && Utils.isSameDay(nowDate, new Date(lastNotifiedTime))) return;

        final CategoryListRepository repository = CategoryListRepository.getInstance(applicationContext, lang, LocalizeUtils.dateToDateString(date));
        final List<Category> categoryList = repository.getCategoryList();
        if(categoryList == null) return;
        // The cast assumes the repository returns an ArrayList.
        @SuppressWarnings("ConstantConditions") final List<Category> filteredCategories = CategoriesFilter.filterCategories((ArrayList<Category>) categoryList, lang, applicationContext);
        if(filteredCategories.size() < 1) return;
        if(filteredCategories.get(0).getFavoriteFacts().size() < 1) return;
        final Fact fact = filteredCategories.get(0).getFavoriteFacts().get(0);

        // Instant app runs skip the system notification but still record LAST_NOTIFIED, so the day
        // counts as handled either way.
        if(!InstantApps.isInstantApp(applicationContext)) {
            NotificationUtils.notifyUser(lang, date, fact, applicationContext);
        }
        prefs.edit().putLong(LAST_NOTIFIED, nowDate.getTime()).apply();
    }

    /**
     * Returns true because the work continues on the AsyncTask after this method returns.
     */
    @Override
    public boolean onStartJob(final JobParameters job) {
        Log.d(TAG, "onStartJob");

        mFetchDataTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                final Context context = getApplicationContext();
                final String lang = ApplicationPreferences.getLang(context);
                //Скачиваем данные на сегодня и четыре следующих дня
                final Date date = new Date();
                FactsSyncTask.syncData(context, lang, date);
                // The notification check runs right after today's data is synced, before the
                // shared date object is advanced for the following days.
                notifyUserIfNeed(lang, date, context);
                for(int i = 0; i < 4; i++) {
                    // Four steps sync today plus the next four days.
                    date.setTime(date.getTime() + DateUtils.DAY_IN_MILLIS);
                    FactsSyncTask.syncData(context, lang, date);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // False tells the dispatcher not to reschedule this run.
                jobFinished(job, false);
            }
        };
        mFetchDataTask.execute();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d(TAG, "onStopJob");

        // cancel(true) interrupts the background thread, so the remaining days may be left
        // unsynced. Returning true asks the dispatcher to retry the job.
        if(mFetchDataTask != null) {
            mFetchDataTask.cancel(true);
        }
        return true;
    }
}
