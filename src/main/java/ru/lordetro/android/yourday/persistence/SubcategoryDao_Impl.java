/*
 * Implements SubcategoryDao on the Room database for the subcategory table. Rows are written
 * through an INSERT OR REPLACE adapter, removed by a shared DELETE keyed on the category and
 * month-date pair, and read back by that same pair into SubcategoryEntity objects. The constructor
 * prepares the adapter and the delete statement once. Each write method runs inside
 * beginTransaction, setTransactionSuccessful and endTransaction, so a thrown exception ends the
 * transaction without committing. The read path binds two arguments to a pooled query, maps each
 * cursor row field by field, and frees the cursor and query in finally.
 */
package ru.lordetro.android.yourday.persistence;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class SubcategoryDao_Impl implements SubcategoryDao {
  private final RoomDatabase __db;

  /**
   * Reused for every insert; because the statement is INSERT OR REPLACE, a row whose id already
   * exists is overwritten rather than raising a conflict.
   */
  private final EntityInsertionAdapter __insertionAdapterOfSubcategoryEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteSubcategoryEntities;

  public SubcategoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSubcategoryEntity = new EntityInsertionAdapter<SubcategoryEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `subcategory`(`id`,`category_id`,`name`,`month_date_id`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SubcategoryEntity value) {
        // Parameters 1 to 4 follow the column order in the INSERT text; a null field is bound with
        // bindNull instead of bindString.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
        if (value.catedoryId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.catedoryId);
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
    // One compiled DELETE is shared across calls; each acquire must be matched by a release so the
    // statement can be reused.
    this.__preparedStmtOfDeleteSubcategoryEntities = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM subcategory WHERE category_id = ? AND month_date_id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(List<SubcategoryEntity> subcategories) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfSubcategoryEntity.insert(subcategories);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertSubcategoryEntity(SubcategoryEntity subcategory) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfSubcategoryEntity.insert(subcategory);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteSubcategoryEntities(String categoryId, String dateId) {
    // Acquired before the transaction and released in finally after endTransaction, so the shared
    // statement goes back even when binding or execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSubcategoryEntities.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null categoryId binds NULL, and `category_id = NULL` is never true in SQL, so such a
      // call deletes nothing.
      if (categoryId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, categoryId);
      }
      _argIndex = 2;
      if (dateId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, dateId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteSubcategoryEntities.release(_stmt);
    }
  }

  @Override
  public List<SubcategoryEntity> getSubcategoriesList(String categoryId, String monthDateId) {
    final String _sql = "SELECT * FROM subcategory WHERE category_id = ? AND month_date_id = ?";
    // The 2 is the placeholder count in the query; the query object comes from a shared pool and
    // is handed back by release in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (categoryId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, categoryId);
    }
    _argIndex = 2;
    if (monthDateId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, monthDateId);
    }
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column positions are resolved by name once before the loop, so the mapping does not depend
      // on the table's column order; a missing column throws here.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfCatedoryId = _cursor.getColumnIndexOrThrow("category_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfMonthDateId = _cursor.getColumnIndexOrThrow("month_date_id");
      // Presized to the row count; when nothing matches, the method returns an empty list, not
      // null.
      final List<SubcategoryEntity> _result = new ArrayList<SubcategoryEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SubcategoryEntity _item;
        _item = new SubcategoryEntity();
        _item.id = _cursor.getString(_cursorIndexOfId);
        _item.catedoryId = _cursor.getString(_cursorIndexOfCatedoryId);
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
}
