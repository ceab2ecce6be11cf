/*
 * Declares the data-access operations for CategoryEntity rows selected by a month-date id,
 * returning them as a list, a raw Cursor or an RxJava Flowable, along with single and batch
 * writes.
 */
package ru.lordetro.android.yourday.persistence;

import android.database.Cursor;

import io.reactivex.Flowable;

import java.util.List;

public interface CategoryDao {
    void insertAll(List<CategoryEntity> categories);

    List<CategoryEntity> getCategoriesList(String monthDateId);

    Cursor getCategoriesListCursor(String monthDateId);

    Flowable<List<CategoryEntity>> getFlowableCategoryEntityList(String monthDateId);

    void deleteCategoriesList(String monthDateId);

    void insertCategoryEntity(CategoryEntity category);

    void deleteCategoryEntity(CategoryEntity category);

    void updateCategoryEntity(CategoryEntity category);
}
