/*
 * Declares Room operations on the subcategory table: single and bulk inserts that replace rows
 * with a conflicting key, plus a read and a delete that both select by the pair of category_id and
 * lang_date_id.
 */
package ru.lordetro.android.yourday.persistence;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface SubcategoryDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertSubcategoryEntity(SubcategoryEntity subcategoryEntity);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<SubcategoryEntity> subcategoryEntities);

    @Query("SELECT * FROM subcategory WHERE category_id = :categoryId AND lang_date_id = :langDateId")
    List<SubcategoryEntity> getSubcategoriesList(String categoryId, String langDateId);

    @Query("DELETE FROM subcategory WHERE category_id = :categoryId AND lang_date_id = :langDateId")
    void deleteSubcategoryEntities(String categoryId, String langDateId);
}
