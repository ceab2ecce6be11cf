/*
 * Implements ProviderCategoryDao against a RoomDatabase. The constructor builds a reusable insert
 * and a pooled delete statement. Writes run inside a transaction that commits only if the
 * statement returns, and the query hands back an open cursor rather than mapped entities.
 */
package ru.lordetro.android.yourday.persistence;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.List;

public final class ProviderCategoryDao_Impl implements ProviderCategoryDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfProviderCategoryEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteCategoriesList;

  public ProviderCategoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfProviderCategoryEntity = new EntityInsertionAdapter<ProviderCategoryEntity>(__db) {
      @Override
      public String createQuery() {
        // Three placeholders in the listed column order. OR REPLACE makes a category with an
        // existing _id overwrite the stored row, so among duplicates in one list the last one
        // wins.
        return "INSERT OR REPLACE INTO `provider_category`(`_id`,`name`,`lang_date_id`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProviderCategoryEntity value) {
        if (value.categoryId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.categoryId);
        }
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.langDateId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.langDateId);
        }
      }
    };
    this.__preparedStmtOfDeleteCategoriesList = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM provider_category WHERE lang_date_id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(List<ProviderCategoryEntity> categoryEntities) {
    __db.beginTransaction();
    try {
      // The whole list is stored in one transaction, so if any insert throws, none of the rows are
      // kept.
      __insertionAdapterOfProviderCategoryEntity.insert(categoryEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteCategoriesList(String langDateId) {
    // Acquired before the transaction and released after it in the finally block, so the statement
    // returns for reuse even when the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteCategoriesList.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null langDateId binds NULL, which matches no row because lang_date_id = NULL is never
      // true.
      if (langDateId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, langDateId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteCategoriesList.release(_stmt);
    }
  }

  @Override
  public Cursor getCategoriesListCursor(String langDateId) {
    final String _sql = "SELECT * FROM provider_category WHERE lang_date_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (langDateId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, langDateId);
    }
    // The caller must close the returned cursor; its columns are named _id, name and lang_date_id
    // as in the table.
    return __db.query(_statement);
  }
}
