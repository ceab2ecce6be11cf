/*
 * Holds the fixed strings and URIs for reading date facts from two external content providers, one
 * Russian and one English. Dyk.loadFromDYK appends a date segment to Facts.CONTENT_URI or
 * Facts.CONTENT_URI_EN and asks for the COLUMNS projection.
 */
package ru.lordetro.android.yourday.dyk;

import android.net.Uri;
import android.provider.BaseColumns;

public final class DateFactsContract {
    public static final String AUTHORITY = "ru.lordetro.dyk.datefacts";
    public static final String AUTHORITY_EN = "ru.lordetro.dyk.en.datefacts";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    public static final Uri CONTENT_URI_EN = Uri.parse("content://" + AUTHORITY_EN);

    public static final class Facts implements BaseColumns {
        public static final String TEXT = "TEXT";
        /**
         * Both facts URIs end in the same "datefacts" segment and differ only by authority, so the
         * language is chosen purely by picking the base URI.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(DateFactsContract.CONTENT_URI, "datefacts");
        public static final Uri CONTENT_URI_EN = Uri.withAppendedPath(DateFactsContract.CONTENT_URI_EN, "datefacts");
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ru.lordetro.datefacts_facts";
        public static final String CONTENT_URI_STRING = "datefacts";
        public static final String CONTENT_URI_STRING_EN= "datefacts";
        public static final String CONTENT_URI_STRING_MATCH = "datefacts/#";
        /**
         * Projection of the row ID and the fact text. Callers read TEXT back by its lowercase
         * name.
         */
        public static final String[] COLUMNS = new String[]{_ID, TEXT};
    }
}
