/*
 * Declares the title-table queries: a read and a bulk delete keyed on fact_id, plus single-row
 * insert, update and delete. Single inserts and updates abort on a key conflict, while insertAll
 * replaces existing rows that have the same name and fact_id.
 */
package ru.lordetro.android.yourday.persistence;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface TitleDao {

    @Query("SELECT * FROM title WHERE fact_id = :factId")
    List<TitleEntity> getTitleList(String factId);

    @Query("DELETE FROM title WHERE fact_id = :factId")
    void deleteTitleList(String factId);

    @Update(onConflict = OnConflictStrategy.ABORT)
    void updateTitleEntity(TitleEntity title);

    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insertTitleEntity(TitleEntity title);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<TitleEntity> title);

    @Delete
    void deleteTitleEntity(TitleEntity title);
}
