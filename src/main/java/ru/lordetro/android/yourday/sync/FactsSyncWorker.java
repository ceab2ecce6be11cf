package ru.lordetro.android.yourday.sync;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.Date;

import ru.lordetro.android.yourday.utils.ApplicationPreferences;

public class FactsSyncWorker extends Worker {

    static final String TAG = "vdnh.FactsSyncWorker";

    public FactsSyncWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {

        Log.d(TAG, "doWork: start");

        final Context context = getApplicationContext();
        final String lang = ApplicationPreferences.getLang(context);
        final Date date = new Date();
        //Очищаем БД от устаревших данных
        CategoryListRepository.getInstance(context, lang, date)
                .deleteOldDates(date);
        //Скачиваем данные на сегодня и четыре следующих дня
        FactsSyncTask.syncData(context, lang, date);
        FactsFirebaseJobService.notifyUserIfNeed(lang, date, context);
        for(int i = 0; i < 4; i++) {
            // The same Date is advanced in place, so the later days are synced after today's
            // notification check.
            date.setTime(date.getTime() + DateUtils.DAY_IN_MILLIS);
            FactsSyncTask.syncData(context, lang, date);
        }

        Log.d(TAG, "doWork: end");
        // Success is returned whatever the sync outcome, so WorkManager does not retry. The next
        // run comes with the next period.
        return ListenableWorker.Result.success();
    }
}
