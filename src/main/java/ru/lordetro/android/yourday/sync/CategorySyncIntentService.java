/*
 * Background service that takes a category key from the incoming intent and refreshes that
 * category's fact images through FactsSyncTask on the service's worker thread. Intents without the
 * key are ignored.
 */
package ru.lordetro.android.yourday.sync;

import android.app.IntentService;
import android.content.Intent;

public class CategorySyncIntentService extends IntentService {

    public static final String EXTRA_CATEGORY_ID_KEY = "EXTRA_CATEGORY_ID_KEY";

    @SuppressWarnings("unused")
    public CategorySyncIntentService() {
        super("CategorySyncIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String categoryIdKey = intent.getStringExtra(EXTRA_CATEGORY_ID_KEY);
        if (categoryIdKey != null) {
            FactsSyncTask.syncCategoryFacts(this, categoryIdKey);
        }
    }
}
