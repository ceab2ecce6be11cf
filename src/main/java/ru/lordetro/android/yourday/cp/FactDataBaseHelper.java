/*
 * Keeps a local SQLite store of saved dates, their categories and favorite facts, creating the
 * schema at version 3 and migrating older files column by column. Callers insert a date row for a
 * month-day and language, then categories pointing to that row's id, then favorite facts pointing
 * to a category id. Queries return thin cursor wrappers whose getters build a model object from
 * the current row; the caller must close them. Deleting a date walks the chain in reverse.
 */
package ru.lordetro.android.yourday.cp;

import a.a.a.a.a_2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.text.SimpleDateFormat;
import java.util.Date;

import ru.lordetro.android.yourday.Category;
import ru.lordetro.android.yourday.Fact;

public class FactDataBaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "FactDataBaseHelper";
    private static final String DB_NAME = "facts.sqlite";
    private static final int VERSION = 3;

    private static final String TABLE_SUBCATEGORY = "subcategory";
    private static final String TABLE_FACT = "fact";

    private static final String COLUMN_SUBCATEGORY_NAME = "name";
    private static final String COLUMN_SUBCATEGORY_CATEGORY_ID = "category_id";

    private static final String COLUMN_FACT_TEXT = "text";
    private static final String COLUMN_FACT_IS_FAVORITE = "is_favorite";
    private static final String COLUMN_FACT_CATEGORY_ID= "category_id";
    private static final String COLUMN_FACT_SUBCATEGORY_ID= "subcategory_id";
    private static final String COLUMN_FACT_FILE_NAME= "file_name";
    private static final String COLUMN_FACT_YEAR= "year";

    private static final String CREATE_TABLE_SUBCATEGORY ="create table subcategory (_id integer primary key autoincrement, " +
            "name varchar(100), " +
            "category_id integer references category(_id));";
    private static final String CREATE_TABLE_DATE = "CREATE TABLE date(" +
            "_id integer primary key autoincrement, " +
            "month_date text, " +
            "lang text, " +
            "timestamp   integer(8)"+
            ");";
    private static final String CREATE_TABLE_CATEGORY ="create table category (_id integer primary key autoincrement, " +
            "name text, " +
            "month_date_id integer references date(_id));";

    /**
     * Already includes lang and thumb_url, which onUpgrade adds to files older than version 3, so
     * a fresh install and an upgraded file end with the same columns.
     */
    private static final String CREATE_TABLE_FACT ="create table fact (_id integer primary key autoincrement, " +
            "text varchar(100), " +
            "category_id integer references category(_id), " +
            "subcategory_id integer references subcategory(_id), " +
            "file_name varchar(100), " +
            "year integer, " +
            "is_favorite integer, " +
            "lang varchar(8), "+
            "thumb_url varchar(256) "+
            ");";

    /**
     * Exposes the current row as a Fact built from the text column alone. The favorite flag,
     * language and thumbnail columns stay unread, and getFact returns null unless the cursor is on
     * a row.
     */
    public static class FactCursor extends CursorWrapper {
        public FactCursor(Cursor cursor) {
            super(cursor);
        }

        public Fact getFact() {
            if (isBeforeFirst() || isAfterLast())
            return null;
            Fact fact = new Fact(getString(getColumnIndex(DatabaseContract.Fact.COL_TEXT)));
            return fact;
        }

    }
    public static class CategoryCursor extends CursorWrapper {
        public CategoryCursor(Cursor cursor) {
            super(cursor);
        }

        public Category getCategory() {
            if (isBeforeFirst() || isAfterLast())
            return null;
            Category category = new Category(getString(getColumnIndex(DatabaseContract.Category.COL_NAME)));
            return category;
        }
    }

    public static class MonthDateCursor extends CursorWrapper {

        public MonthDateCursor(Cursor cursor) {
            super(cursor);
        }

        /**
         * Builds a MonthDate from the current date row, passing the _id as a string and the
         * timestamp as a long. It returns null when the cursor is before the first row or past the
         * last.
         */
        public MonthDate getMonthDate() {
            if (isBeforeFirst() || isAfterLast())
            return null;
            MonthDate monthDate = new MonthDate(
                    getString(getColumnIndex(DatabaseContract.Date._ID)),
                    getString(getColumnIndex(DatabaseContract.Date.COL_MONTH_DATE)),
                    getString(getColumnIndex(DatabaseContract.Date.COL_LANG)),
                    getLong(getColumnIndex(DatabaseContract.Date.COL_TIMESTAMP))
            );
            return monthDate;
        }
    }


    public FactDataBaseHelper(Context context){
        super(context, DB_NAME, null, VERSION);
    }

    /**
     * Removes every category linked to the given date row and returns how many rows went. Facts
     * that point to those categories are left alone here.
     */
    public int deleteCategories(long monthDateId){
        SQLiteDatabase db = getWritableDatabase();
        int result = db.delete(DatabaseContract.Category.TABLE_NAME,
                DatabaseContract.Category.COL_MONTH_DATE_ID + " = ?",
                new String[]{String.valueOf(monthDateId)});
        return result;
    }

    /**
     * Returns the number of date rows removed. Category ids are reachable only through the
     * category cursor, so favorite facts are deleted per category first, then the categories, then
     * the date row; doing it the other way round would lose the ids needed to find the facts. A
     * date with no categories returns 0, and its row is kept.
     */
    public int deleteDate(long id) {
        CategoryCursor categories = queryCategories(id);
        if (categories != null) {
            if (categories.getCount() != 0) {

                // сначала удаляем избранные факты всех категорий этой даты
                categories.moveToFirst();

                while (!categories.isAfterLast()) {
                    deleteFavFacts(categories.getString(categories.getColumnIndex(BaseColumns._ID)));
                    categories.moveToNext();
                }

                categories.close();
                deleteCategories(id);
                String ids[] = {a_2.a("", id)};

                int result = getWritableDatabase().delete(DatabaseContract.Date.TABLE_NAME,
                        BaseColumns._ID + " = ?",
                        ids);

                return result;
            }
            categories.close();
        }
        return 0;
    }

    /**
     * Deletes only rows flagged is_favorite = 1 for the category, with the id bound as a string
     * argument, and returns the deleted count.
     */
    public  int deleteFavFacts(String category_id){
        SQLiteDatabase db = getWritableDatabase();
        int result = db.delete(DatabaseContract.Fact.TABLE_NAME,
                COLUMN_FACT_CATEGORY_ID + " = ?" + " AND " +  COLUMN_FACT_IS_FAVORITE + "= ?",
                new String[]{category_id, "1"});
        return result;
    }

    /**
     * Returns the new category row id, or -1 if SQLite rejects the insert. That id is what
     * insertFavFact and deleteFavFacts expect as category_id.
     */
    public long insertCategory(Category category, long monthDateId){
        ContentValues cv = new ContentValues();
        cv.put(DatabaseContract.Category.COL_NAME, category.getName());
        cv.put(DatabaseContract.Category.COL_MONTH_DATE_ID, monthDateId);
        return getWritableDatabase().insert(DatabaseContract.Category.TABLE_NAME, null, cv);
    }

    /**
     * Stamps the row with System.currentTimeMillis() and returns the new row id, or -1 on failure.
     * The date table has no unique constraint, so the same month_date and lang can be inserted
     * more than once.
     */
    public long insertDate(String lang, String month_date) {

        ContentValues cv = new ContentValues();
        cv.put(DatabaseContract.Date.COL_MONTH_DATE, month_date);
        cv.put(DatabaseContract.Date.COL_LANG, lang);
        cv.put(DatabaseContract.Date.COL_TIMESTAMP, System.currentTimeMillis());

        return getWritableDatabase().insert(DatabaseContract.Date.TABLE_NAME, null, cv);
    }

    /**
     * Takes its arguments in the opposite order from the String overload. It formats the date as
     * two-digit month then day in the default time zone, e.g. month 3, day 5 gives "0305".
     */
    public long insertDate(Date date, String lang) {
        SimpleDateFormat sdf = new SimpleDateFormat("MMdd");
        return insertDate(lang, sdf.format(date));
    }

    /**
     * Always writes is_favorite = 1, the value that deleteFavFacts and queryFavFacts match on. The
     * fact's language and thumbnail URL fill the columns added in version 3.
     */
    public long insertFavFact(long category_id, Fact fact){
        ContentValues cv = new ContentValues();
        cv.put(DatabaseContract.Fact.COL_CATEGORY_ID, category_id);
        cv.put(DatabaseContract.Fact.COL_IS_FAVORITE, 1);
        cv.put(DatabaseContract.Fact.COL_TEXT, fact.getText());
        cv.put(DatabaseContract.Fact.COL_LANG, fact.getLang());
        cv.put(DatabaseContract.Fact.COL_THUMB_URL, fact.getThumbnailUrl());

        return getWritableDatabase().insert(DatabaseContract.Fact.TABLE_NAME , null, cv);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    // Creates the date table first, then the tables whose columns reference it or each other. A
    // new file is built at the current version directly, so onUpgrade never runs for it.
    db.execSQL(CREATE_TABLE_DATE);
    db.execSQL(CREATE_TABLE_CATEGORY);
    db.execSQL(CREATE_TABLE_SUBCATEGORY);
    db.execSQL(CREATE_TABLE_FACT);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Steps are cumulative: a version 1 file runs both blocks, and a version 2 file runs only
        // the second; either way it ends at version 3. Existing date rows get timestamp 0.
        if (newVersion > oldVersion) {
            if (oldVersion < 2) {
                db.execSQL("ALTER TABLE date ADD COLUMN timestamp INTEGER(8) DEFAULT 0");
            }
            if (oldVersion < 3) {
                db.execSQL("ALTER TABLE fact ADD COLUMN "+DatabaseContract.Fact.COL_LANG+" VARCHAR(8) ;");
                db.execSQL("ALTER TABLE fact ADD COLUMN "+DatabaseContract.Fact.COL_THUMB_URL+" VARCHAR(256) ;");
            }
        }
    }


    public CategoryCursor queryCategories(long monthDateId) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(   DatabaseContract.Category.TABLE_NAME,
                null,
                DatabaseContract.Category.COL_MONTH_DATE_ID + " = ?",
                new String []{String.valueOf(monthDateId)},
                null, null, null);
        return new CategoryCursor(cursor);
    }

    /**
     * Looks up one category's name by _id. It returns an empty string both when no cursor comes
     * back and when no row matches, so callers cannot tell a missing category from an empty name.
     */
    public String queryCategoryName(String id){

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(   DatabaseContract.Category.TABLE_NAME,
                new String[] { DatabaseContract.Category.COL_NAME },
                BaseColumns._ID + " = ? ",
                new String[]{ id },
                null, null, null);

        if (cursor == null) {
            return "";
        }

        if (cursor .getCount() == 0) {
            cursor.close();
            return "";
        }
        cursor.moveToFirst();
        String name = cursor.getString(cursor.getColumnIndex(DatabaseContract.Category.COL_NAME));
        cursor.close();
        return name;
    }

    /**
     * Returns all columns of the category's favorite facts. The caller must close the cursor, and
     * getFact gives null until the cursor is moved onto a row.
     */
    public FactCursor queryFavFacts(String category_id){

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query( DatabaseContract.Fact.TABLE_NAME,
                null,
                COLUMN_FACT_CATEGORY_ID + " = ?" + " AND " +  COLUMN_FACT_IS_FAVORITE + "= ?",
                new String[]{category_id, "1"},
                null, null, null);

        return new FactCursor (cursor);
    }

    /**
     * Matches on both the month-day string and the language, so the same day stored for two
     * languages yields separate rows. Several rows come back if a pair was inserted more than
     * once.
     */
    public MonthDateCursor queryMonthDate(String month_date, String lang) {

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query( DatabaseContract.Date.TABLE_NAME, null,
                DatabaseContract.Date.COL_MONTH_DATE + " = ? AND " + DatabaseContract.Date.COL_LANG + "= ?",
                new String[]{ month_date, lang }, null, null, null);
        return new MonthDateCursor(cursor);
    }

    public MonthDateCursor queryMonthDate(Date date, String lang) {

        SimpleDateFormat sdf = new SimpleDateFormat("MMdd");
        return queryMonthDate(sdf.format(date), lang);
    }

}
