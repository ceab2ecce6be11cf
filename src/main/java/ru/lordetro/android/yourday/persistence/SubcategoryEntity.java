/*
 * Defines a subcategory row: a non-null string id as the primary key, plus category, name and
 * month-date strings stored in their own columns.
 */
package ru.lordetro.android.yourday.persistence;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "subcategory")
public class SubcategoryEntity {
    @NonNull
    @PrimaryKey
    public String id;

    @ColumnInfo(name = "category_id")
    public String catedoryId;

    @ColumnInfo(name = "name")
    public String name;

    @ColumnInfo(name = "month_date_id")
    public String monthDateId;
}
