/*
 * Declares the Room operations on provider_category. The read and the delete select by
 * lang_date_id, and the bulk insert replaces rows whose _id already exists.
 */
package ru.lordetro.android.yourday.persistence;

import android.database.Cursor;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface ProviderCategoryDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<ProviderCategoryEntity> categoryEntities);

    /**
     * The caller owns the returned cursor and must close it.
     */
    @Query("SELECT * FROM provider_category WHERE lang_date_id = :langDateId")
    Cursor getCategoriesListCursor(String langDateId);

    @Query("DELETE FROM provider_category WHERE lang_date_id = :langDateId")
    void deleteCategoriesList(String langDateId);
}
