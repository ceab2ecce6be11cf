/*
 * Runs a background job that pushes one Firebase App Indexing entry for the current day's content.
 * enqueueWork schedules the job, onHandleWork runs on a worker thread and calls indexText, and
 * indexText builds the entry from a date-based title and updates the index.
 */
package ru.lordetro.android.yourday.sync;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.Indexable;

import java.util.Date;

import ru.lordetro.android.yourday.R;
import ru.lordetro.android.yourday.wikipedia.WikiData;

public class AppIndexingService extends JobIntentService {
    /**
     * JobIntentService needs the same job id on every enqueue for this class.
     */
    private static final int UNIQUE_JOB_ID = 4_222;

    public static void enqueueWork(Context context) {
        enqueueWork(context, AppIndexingService.class, UNIQUE_JOB_ID, new Intent());
    }

    public void indexText() {

        // The title comes from today's date, so each run indexes the entry for the day it runs on.
        String title = new WikiData(getApplicationContext()).calcTitle(new Date());

        // Create an Indexable object for the document.
        Indexable wikiPage =
                new Indexable.Builder()
                    .setName(getString(R.string.index_content_description))
                    .setDescription(getString(R.string.index_content_description) + " " + title)
                    .setUrl(getString(R.string.index_content_url))
                    .build();

        // Update the index.
        FirebaseAppIndex.getInstance().update(wikiPage);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        indexText();
    }
}
