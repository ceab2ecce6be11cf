/*
 * Defines a title row: the primary key is the composite of name and fact_id, both non-null, with
 * an optional thumbnail URL and integer width and height.
 */
package ru.lordetro.android.yourday.persistence;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

@Entity(tableName = "title", primaryKeys = {"name", "fact_id"})
public class TitleEntity {

    @NonNull
    @ColumnInfo(name = "name")
    public String name;

    @NonNull
    @ColumnInfo(name = "fact_id")
    public String factId;

    @ColumnInfo(name = "thumbnail_url")
    public String thumbUrl;

    @ColumnInfo(name = "width")
    public int width;

    @ColumnInfo(name = "height")
    public int height;
}
