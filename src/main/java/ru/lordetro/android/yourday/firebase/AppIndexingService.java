/*
 * Background job that publishes one Firebase App Indexing entry for today's content. The name and
 * URL come from string resources, and the description is the name plus the WikiData title for the
 * current date. Callers use enqueueWork, and JobIntentService then runs onHandleWork, which is
 * indexText, on a background thread.
 */
package ru.lordetro.android.yourday.firebase;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.Indexable;

import java.util.Date;

import ru.lordetro.android.yourday.R;
import ru.lordetro.android.yourday.wikipedia.WikiData;

public class AppIndexingService extends JobIntentService {
    /**
     * JobIntentService requires the same job ID for every enqueue of this service class.
     */
    private static final int UNIQUE_JOB_ID = 4222;

    public static void enqueueWork(Context context) {
        enqueueWork(context, AppIndexingService.class, UNIQUE_JOB_ID, new Intent());
    }

    public void indexText() {
        // The title is recalculated for the moment the job runs, not when it was enqueued.
        String title = new WikiData(getApplicationContext()).calcTitle(new Date());
        String name = getString(R.string.index_content_description);
        String desc = name + " " + title;
        String url = getString(R.string.index_site_url);
        Indexable FactPage = new Indexable.Builder()
                .setName(name)
                .setDescription(desc)
                .setUrl(url)
                .build();
        FirebaseAppIndex.getInstance().update(FactPage);
    }

    @Override
    protected void onHandleWork(Intent intent) { indexText(); }
}
