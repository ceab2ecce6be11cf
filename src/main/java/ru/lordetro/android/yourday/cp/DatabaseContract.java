/*
 * Defines the table and column names for the date, category and fact tables. Each nested class
 * also inherits the _id column from BaseColumns, so queries can select rows by _ID.
 */
package ru.lordetro.android.yourday.cp;

import android.provider.BaseColumns;

public class DatabaseContract {
    /**
     * A date row stores a month_date string, a language and the insertion time in milliseconds.
     * Category rows point back to it through month_date_id.
     */
    public static abstract class Date implements BaseColumns {
        public static final String TABLE_NAME = "date";
        public static final String COL_LANG = "lang";
        public static final String COL_MONTH_DATE = "month_date";
        public static final String COL_TIMESTAMP = "timestamp";
    }

    public static abstract class Category implements BaseColumns {
        public static final String TABLE_NAME = "category";
        public static final String COL_MONTH_DATE_ID = "month_date_id";
        public static final String COL_NAME = "name";
    }

    public static abstract class Fact implements BaseColumns {
        public static final String TABLE_NAME = "fact";
        public static final String COL_TEXT = "text";
        public static final String COL_IS_FAVORITE = "is_favorite";
        public static final String COL_CATEGORY_ID = "category_id";
        public static final String COL_THUMB_URL = "thumb_url";
        public static final String COL_LANG = "lang";
    }
}
