/*
 * Opens a link's URL with an ACTION_VIEW intent from whatever Context the handler was given.
 */
package ru.lordetro.android.yourday.reference;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the article that a link in a fact's text points to.
 */
public class RefClickHandler {
    private final Context mContext;

    public RefClickHandler(Context context) {
        mContext = context;
    }

    public void onRefClick(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a Context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, or Android throws.
        if (!(mContext instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // If no installed app can view the URL, startActivity throws ActivityNotFoundException.
        mContext.startActivity(intent);
    }
}
