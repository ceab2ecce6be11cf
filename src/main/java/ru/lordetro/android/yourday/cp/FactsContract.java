package ru.lordetro.android.yourday.cp;

import android.net.Uri;

/**
 * URIs of FactsProvider.
 */
public final class FactsContract {
    public static final String AUTHORITY = "ru.lordetro.android.yourday.cp";
    /**
     * The authority must match the provider's declaration, or resolvers find nothing at these
     * URIs.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    public static final class Categories {
        /**
         * Queries append lang/MMdd, for example categories/en/0305.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(FactsContract.CONTENT_URI, "categories");
    }
}
