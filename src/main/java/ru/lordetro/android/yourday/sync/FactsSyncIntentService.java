/*
 * Service that syncs one day of facts for a language, then checks whether a daily notification is
 * due. Callers use one of two startService overloads, passing the date as epoch millis or as a
 * date string. onHandleIntent prefers the millis extra and falls back to parsing the string.
 */
package ru.lordetro.android.yourday.sync;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.util.Date;

import ru.lordetro.android.yourday.utils.LocalizeUtils;

public class FactsSyncIntentService extends IntentService {

    public static final String EXTRA_LANG = "EXTRA_LANG";
    public static final String EXTRA_DATE = "EXTRA_DATE";
    public static final String EXTRA_DATE_STRING = "EXTRA_DATE_STRING";

    @SuppressWarnings("unused")
    public FactsSyncIntentService() {
        super("FactsSyncIntentService");
    }

    /**
     * The date is epoch millis. A value of 0 is treated as absent by onHandleIntent.
     */
    public static void startService(Context context, String lang, long date) {
        Intent intent = new Intent(context, FactsSyncIntentService.class);
        intent.putExtra(EXTRA_LANG, lang);
        intent.putExtra(EXTRA_DATE, date);
        context.startService(intent);
    }

    @SuppressWarnings("SameParameterValue")
    public static void startService(Context context, String lang, String date) {
        Intent intent = new Intent(context, FactsSyncIntentService.class);
        intent.putExtra(EXTRA_LANG, lang);
        intent.putExtra(EXTRA_DATE_STRING, date);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String lang = intent.getStringExtra(EXTRA_LANG);
        // The default of 0 signals that no millis extra was sent and triggers the string fallback.
        long date = intent.getLongExtra(EXTRA_DATE, 0);
        if(date == 0) {
            String dateStr = intent.getStringExtra(EXTRA_DATE_STRING);
            if(dateStr != null) {
                date = LocalizeUtils.dateStringToDate(dateStr).getTime();
            }
        }
        // Nothing happens if the language is missing or neither date extra produced a value.
        if(lang != null && date != 0) {
            Date actualDate = new Date(date);
            FactsSyncTask.syncData(this, lang, actualDate);
            FactsFirebaseJobService.notifyUserIfNeed(lang, actualDate, this);
        }
    }
}
