/*
 * Does no indexing work itself: each broadcast it receives only enqueues a job through
 * AppIndexingService, whatever the intent's action or extras.
 */
package ru.lordetro.android.yourday.firebase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives Google's request to refresh the app's index (com.google.firebase.appindexing.UPDATE_INDEX)
 * and hands it to AppIndexingService.
 */
public class AppIndexingUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppIndexingService.enqueueWork(context);
    }
}
