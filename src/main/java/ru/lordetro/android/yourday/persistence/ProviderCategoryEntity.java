/*
 * Declares one row of provider_category, keyed by the non-null _id column held in categoryId;
 * langDateId is the value the DAO filters and deletes by.
 */
package ru.lordetro.android.yourday.persistence;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "provider_category")
public class ProviderCategoryEntity {
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "_id")
    public String categoryId;

    @ColumnInfo(name = "name")
    public String name;

    @ColumnInfo(name = "lang_date_id")
    public String langDateId;
}
