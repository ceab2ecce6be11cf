/*
 * Declares operations on FactEntity records: single and batch insert, update and delete, deletion
 * by category id and month-date id, and several list reads filtered by category id, with or
 * without a month-date id, one returning a Cursor.
 */
package ru.lordetro.android.yourday.persistence;

import android.database.Cursor;

import java.util.List;

public interface FactDao {
    void insertAll(List<FactEntity> facts);

    List<FactEntity> getFactList(String categoryId, String monthDateId);

    Cursor getFavoriteFactListCursor(String categoryId, String monthDateId);

    List<FactEntity> getFavoriteFactList(String categoryId, String monthDateId);

    List<FactEntity> getSubcategoryFactList(String categoryId);

    void deleteFactEntities(String categoryId, String monthDateId);

    void insertFactEntity(FactEntity fact);

    void deleteFactEntity(FactEntity fact);

    void updateFactEntity(FactEntity fact);

}
