/*
 * Implements CategoryDao on a Room database against the `category` table. The constructor builds
 * one insertion adapter, two delete/update adapters and one shared delete statement, each holding
 * its SQL and how CategoryEntity fields fill its placeholders. Reads bind the argument, walk a
 * cursor and copy each row into a new CategoryEntity. Every write follows begin, execute, mark
 * successful, then end in finally, so an exception before setTransactionSuccessful rolls the
 * change back.
 */
package ru.lordetro.android.yourday.persistence;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class CategoryDao_Impl implements CategoryDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CategoryEntity> __insertionAdapterOfCategoryEntity;

  private final EntityDeletionOrUpdateAdapter<CategoryEntity> __deletionAdapterOfCategoryEntity;

  private final EntityDeletionOrUpdateAdapter<CategoryEntity> __updateAdapterOfCategoryEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteCategoriesList;

  public CategoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE makes a row that clashes with an existing unique or primary key replace it
    // instead of failing; placeholders 1–4 follow the column list, with `_id` taken from
    // providerId.
    this.__insertionAdapterOfCategoryEntity = new EntityInsertionAdapter<CategoryEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `category`(`category_id`,`_id`,`name`,`month_date_id`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CategoryEntity value) {
        // A null field is bound as SQL NULL rather than skipped, so placeholder positions never
        // shift.
        if (value.categoryId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.categoryId);
        }
        if (value.providerId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.providerId);
        }
        if (value.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name);
        }
        if (value.monthDateId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.monthDateId);
        }
      }
    };
    // Deletion matches on both category_id and month_date_id, so the same category id under
    // another month-date id is left in place.
    this.__deletionAdapterOfCategoryEntity = new EntityDeletionOrUpdateAdapter<CategoryEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `category` WHERE `category_id` = ? AND `month_date_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CategoryEntity value) {
        if (value.categoryId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.categoryId);
        }
        if (value.monthDateId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.monthDateId);
        }
      }
    };
    // UPDATE OR ABORT throws on a constraint violation, and the transaction in
    // updateCategoryEntity then rolls back.
    this.__updateAdapterOfCategoryEntity = new EntityDeletionOrUpdateAdapter<CategoryEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `category` SET `category_id` = ?,`_id` = ?,`name` = ?,`month_date_id` = ? WHERE `category_id` = ? AND `month_date_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CategoryEntity value) {
        if (value.categoryId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.categoryId);
        }
        if (value.providerId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.providerId);
        }
        if (value.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name);
        }
        if (value.monthDateId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.monthDateId);
        }
        // categoryId and monthDateId are bound a second time as the WHERE key, so the row changed
        // is the one matching the entity's current keys; changing those fields on the entity
        // targets a different row rather than renaming the old one.
        if (value.categoryId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.categoryId);
        }
        if (value.monthDateId == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.monthDateId);
        }
      }
    };
    // Reused by deleteCategoriesList, which brackets each use with acquire and release.
    this.__preparedStmtOfDeleteCategoriesList = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM category WHERE month_date_id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(List<CategoryEntity> categories) {
    // One transaction around the whole list makes the batch all-or-nothing: if any row fails, none
    // of the list is kept.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCategoryEntity.insert(categories);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<CategoryEntity> getCategoriesList(String monthDateId) {
    final String _sql = "SELECT * FROM category WHERE month_date_id = ?";
    // Borrows a pooled query object sized for one argument; it is returned in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, and `month_date_id = NULL` is never true in SQL, so a null argument
    // yields an empty list, not the rows whose month_date_id is null.
    if (monthDateId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, monthDateId);
    }
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column indexes are resolved once before the loop; getColumnIndexOrThrow throws if a column
      // is missing.
      final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("category_id");
      final int _cursorIndexOfProviderId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfMonthDateId = _cursor.getColumnIndexOrThrow("month_date_id");
      // With no matching rows the loop never runs and an empty list is returned, never null.
      final List<CategoryEntity> _result = new ArrayList<CategoryEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CategoryEntity _item;
        _item = new CategoryEntity();
        _item.categoryId = _cursor.getString(_cursorIndexOfCategoryId);
        _item.providerId = _cursor.getString(_cursorIndexOfProviderId);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.monthDateId = _cursor.getString(_cursorIndexOfMonthDateId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Cursor getCategoriesListCursor(String monthDateId) {
    final String _sql = "SELECT * FROM category WHERE month_date_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (monthDateId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, monthDateId);
    }
    // The open cursor is handed to the caller, who must close it; no rows are read here.
    return __db.query(_statement);
  }

  @Override
  public Flowable<List<CategoryEntity>> getFlowableCategoryEntityList(String monthDateId) {
    final String _sql = "SELECT * FROM category WHERE month_date_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (monthDateId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, monthDateId);
    }
    // createFlowable watches the `category` table and re-runs the callable after each change to
    // it, emitting a fresh list to subscribers.
    return RxRoom.createFlowable(__db, new String[]{"category"}, new Callable<List<CategoryEntity>>() {
      @Override
      public List<CategoryEntity> call() throws Exception {
        // The cursor is closed after every run, but the bound statement is kept so later re-runs
        // query with the same argument.
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("category_id");
          final int _cursorIndexOfProviderId = _cursor.getColumnIndexOrThrow("_id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfMonthDateId = _cursor.getColumnIndexOrThrow("month_date_id");
          final List<CategoryEntity> _result = new ArrayList<CategoryEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final CategoryEntity _item;
            _item = new CategoryEntity();
            _item.categoryId = _cursor.getString(_cursorIndexOfCategoryId);
            _item.providerId = _cursor.getString(_cursorIndexOfProviderId);
            _item.name = _cursor.getString(_cursorIndexOfName);
            _item.monthDateId = _cursor.getString(_cursorIndexOfMonthDateId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement is released only when this callable is finalized, since the Flowable may
        // re-run the query until then.
        _statement.release();
      }
    });
  }

  @Override
  public void deleteCategoriesList(String monthDateId) {
    // Acquired before the transaction and released after endTransaction, so the statement returns
    // for reuse even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteCategoriesList.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (monthDateId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, monthDateId);
      }
      // Removes every row with this month-date id in one statement; a null id matches nothing.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteCategoriesList.release(_stmt);
    }
  }

  @Override
  public void insertCategoryEntity(CategoryEntity category) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfCategoryEntity.insert(category);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteCategoryEntity(CategoryEntity category) {
    __db.beginTransaction();
    try {
      // handle binds the entity's two key fields and runs the DELETE; a missing row is not an
      // error.
      __deletionAdapterOfCategoryEntity.handle(category);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateCategoryEntity(CategoryEntity category) {
    __db.beginTransaction();
    try {
      __updateAdapterOfCategoryEntity.handle(category);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
