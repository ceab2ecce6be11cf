/*
 * Hourly background check that posts at most one notification per calendar day, showing the first
 * holiday fact for today. setServiceAlarm schedules a repeating RTC alarm that restarts this
 * IntentService, and cancelServiceAlarm removes it by rebuilding a matching PendingIntent. Each
 * run passes a chain of early returns (user setting, configured time of day, network, already
 * notified today). It then fetches facts through FactLab, posts the notification and stores the
 * time in LAST_NOTIFIED. SettingsFragment writes the enable flag and the time under the keys
 * declared here.
 */
package ru.lordetro.android.yourday;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import ru.lordetro.android.yourday.utils.Utils;
import ru.lordetro.android.yourday.wikipedia.WikiData;

public class PollService extends IntentService {
    private static final String TAG = "PollService";
    public final static String LAST_NOTIFIED = "LAST_NOTIFIED";
    public final static String PREF_NOTIFICATION_ALLOWED = "PREF_NOTIFICATION_ALLOWED";
    public final static String PREF_NOTIFICATION_HOUR = "PREF_NOTIFICATION_HOUR";
    public final static String PREF_NOTIFICATION_MINUTE = "PREF_NOTIFICATION_MINUTE";

    /**
     * Used both as the first delay and as the repeat period of the alarm.
     */
    private static final int POLL_INTERVAL = 1000 * 60 * 60; // 60 minutes
    public PollService() {
        super(TAG);
    }

    /**
     * The Intent and request code 0 match those in setServiceAlarm, so the PendingIntent built
     * here equals the scheduled one and cancel removes it.
     */
    public static void cancelServiceAlarm(Context context) {
        Intent intent = new Intent(context, PollService.class);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    public static void setServiceAlarm(Context context) {
        setServiceAlarm(context, System.currentTimeMillis() + POLL_INTERVAL);
    }

    /**
     * RTC alarms fire by wall-clock time but do not wake a sleeping device. Setting again with an
     * equal PendingIntent replaces the earlier alarm instead of adding a second one.
     */
    public static void setServiceAlarm(Context context, long startMS) {
        Intent intent = new Intent(context, PollService.class);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC, startMS, POLL_INTERVAL, pendingIntent);

    }

    /**
     * Runs on the IntentService worker thread, so the blocking fact fetch and commit() below stay
     * off the main thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        Boolean isNotificationAllowed = pref.getBoolean(PREF_NOTIFICATION_ALLOWED, true);
        if (!isNotificationAllowed) {
            return;
        }
        int notificationHour = pref.getInt(PREF_NOTIFICATION_HOUR, 0);
        int notificationMinute = pref.getInt(PREF_NOTIFICATION_MINUTE, 0);
        Calendar currentCalendar = Calendar.getInstance();
        int currentHour = currentCalendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute = currentCalendar.get(Calendar.MINUTE);

        // Skips until today's configured time is reached. With 09:30 set, 09:15 returns (same
        // hour, 15 < 30) and 10:05 continues; the 00:00 default lets every run pass.
        if ((currentHour < notificationHour) ||
                ((currentHour == notificationHour) && (currentMinute < notificationMinute))){
            return;
        }

        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        boolean isNetowrkAvailable = cm.getBackgroundDataSetting() &&
                (cm.getActiveNetworkInfo() != null);
        if (!isNetowrkAvailable) {
            return;
        }

        // 0 means never notified. A run that already posted today stops here, so the hourly alarm
        // yields one notification per day.
        long lastNotification = pref.getLong(LAST_NOTIFIED, 0);
        Date today = new Date();
        if ((lastNotification != 0) && Utils.isSameDay(today, new Date(lastNotification))) {
            return;
        }

        Intent intentLaunch = new Intent(this, SplashActivity.class);
        // Passes today as month and day, for example 0307 for 7 March, to the launched activity.
        String todayText = new SimpleDateFormat("MMdd").format(today);
        intentLaunch.putExtra("ru.lordetro.android.yourday.APP_DATE", todayText);
        intentLaunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Context context = getApplicationContext();
        Resources resources = context.getResources();
        WikiData wikiData = new WikiData(this);
        String dateStr = wikiData.calcTitle(today);

        FactLab factLab = FactLab.get(getApplication());
        // Fetches today's facts synchronously on this thread before the categories are read.
        factLab.fetchData(today, false);
        ArrayList<Category> list = CategoriesFilter.filterCategories(factLab.getCategories(),
                FactLab.get().getLang(), context);
        intentLaunch.putExtra("ru.lordetro.android.yourday.APP_LANG", factLab.getLang());
        PendingIntent pi = PendingIntent.getActivity(this,0, intentLaunch, PendingIntent.FLAG_UPDATE_CURRENT);

        String textForDisplay = "";
        // Any failure, such as an empty category or holiday list, ends the run without recording
        // LAST_NOTIFIED, so the next hourly alarm tries again.
        try {
            ArrayList<Fact> holidays = WikiData.createReorderedHolydaysFacts(list.get(0).getAllFacts(), context);
            textForDisplay = Utils.getTextWithoutATags(holidays.get(0).getText());
        } catch (Throwable e) {
            return;
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
            .setTicker(resources.getString(R.string.app_name))
            .setSmallIcon(R.drawable.system_icon)
            .setContentTitle(dateStr)
            .setContentText(textForDisplay)
            .setContentIntent(pi)
            .setAutoCancel(true);

        Notification notification = new NotificationCompat.BigTextStyle(notificationBuilder)
                .bigText(textForDisplay)
                .build();


        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The fixed id 0 makes each new notification replace the previous one.
        notificationManager.notify(0, notification);
        // Written only after the notification is posted; commit() stores it synchronously before
        // the service finishes.
        pref.edit().putLong(LAST_NOTIFIED, today.getTime()).commit();
    }

}
