/*
 * Declares one row of the fact table: Room maps each public field to the column named in its
 * ColumnInfo, and FactDao_Impl binds and reads the fields by those columns.
 */
package ru.lordetro.android.yourday.persistence;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "fact")
public class FactEntity {
    /**
     * fact_id is the primary key and may not be null; the DAO's inserts replace any row already
     * holding the same value.
     */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "fact_id")
    public String factId;

    @ColumnInfo(name = "_id")
    public String providerId;

    @ColumnInfo(name = "text")
    public String text;

    @ColumnInfo(name = "category_id")
    public String categoryId;

    @ColumnInfo(name = "subcategory_id")
    public String subcategoryId;

    @ColumnInfo(name = "is_favorite")
    public boolean isFavorite;

    @ColumnInfo(name = "thumb_url")
    public String thumbUrl;

    @ColumnInfo(name = "lang")
    public String lang;

    @ColumnInfo(name = "year")
    public int year;

    @ColumnInfo(name = "image_presentation")
    public int imagePresentation;

    @ColumnInfo(name = "month_date_id")
    public String monthDateId;

    @ColumnInfo(name = "priority")
    public int priority;
}
