/*
 * Implements TitleDao over the title table, whose key is the pair of name and fact_id. The
 * constructor prepares four entity adapters and one shared statement. An aborting insert handles
 * single rows and a replacing insert handles lists. A delete and an update both find the row by
 * name and fact_id, and a bulk delete removes rows by fact_id. Each write method runs in its own
 * transaction that is marked successful only after the statement returns, so an exception such as
 * an ABORT conflict leaves the work uncommitted. getTitleList binds fact_id to a pooled query and
 * maps each cursor row into a TitleEntity.
 */
package ru.lordetro.android.yourday.persistence;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class TitleDao_Impl implements TitleDao {
  private final RoomDatabase __db;

  /**
   * Used by insertTitleEntity; INSERT OR ABORT makes a second row with the same name and fact_id
   * fail instead of overwriting the first.
   */
  private final EntityInsertionAdapter __insertionAdapterOfTitleEntity;

  /**
   * Used by insertAll; it has the same column list but uses INSERT OR REPLACE, so an existing key
   * pair is overwritten with the new values.
   */
  private final EntityInsertionAdapter __replaceAdapterOfTitleEntity;

  /**
   * Binds only the key columns, so a delete matches by name and fact_id whatever the other fields
   * of the passed object hold.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfTitleEntity;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfTitleEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteTitleList;

  public TitleDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTitleEntity = new EntityInsertionAdapter<TitleEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `title`(`name`,`fact_id`,`thumbnail_url`,`width`,`height`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TitleEntity value) {
        if (value.name == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.name);
        }
        if (value.factId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.factId);
        }
        if (value.thumbUrl == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.thumbUrl);
        }
        // width and height are primitive ints, so they are always bound with bindLong and never as
        // NULL.
        stmt.bindLong(4, value.width);
        stmt.bindLong(5, value.height);
      }
    };
    this.__replaceAdapterOfTitleEntity = new EntityInsertionAdapter<TitleEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `title`(`name`,`fact_id`,`thumbnail_url`,`width`,`height`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TitleEntity value) {
        if (value.name == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.name);
        }
        if (value.factId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.factId);
        }
        if (value.thumbUrl == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.thumbUrl);
        }
        stmt.bindLong(4, value.width);
        stmt.bindLong(5, value.height);
      }
    };
    this.__deletionAdapterOfTitleEntity = new EntityDeletionOrUpdateAdapter<TitleEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `title` WHERE `name` = ? AND `fact_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TitleEntity value) {
        if (value.name == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.name);
        }
        if (value.factId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.factId);
        }
      }
    };
    this.__updateAdapterOfTitleEntity = new EntityDeletionOrUpdateAdapter<TitleEntity>(__db) {
      @Override
      public String createQuery() {
        // The first five parameters are the new values and the last two locate the row, and both
        // come from the same object. If the caller changes name on an object, the update targets
        // the row with the new key rather than renaming the old one, and if no such row exists
        // nothing changes.
        return "UPDATE OR ABORT `title` SET `name` = ?,`fact_id` = ?,`thumbnail_url` = ?,`width` = ?,`height` = ? WHERE `name` = ? AND `fact_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TitleEntity value) {
        if (value.name == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.name);
        }
        if (value.factId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.factId);
        }
        if (value.thumbUrl == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.thumbUrl);
        }
        stmt.bindLong(4, value.width);
        stmt.bindLong(5, value.height);
        // Parameters 6 and 7 repeat name and fact_id for the WHERE clause.
        if (value.name == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.name);
        }
        if (value.factId == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.factId);
        }
      }
    };
    this.__preparedStmtOfDeleteTitleList = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM title WHERE fact_id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertTitleEntity(TitleEntity title) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfTitleEntity.insert(title);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(List<TitleEntity> title) {
    __db.beginTransaction();
    try {
      // The whole list is inserted in one transaction, so if one row throws, none of the list is
      // committed.
      __replaceAdapterOfTitleEntity.insert(title);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteTitleEntity(TitleEntity title) {
    __db.beginTransaction();
    try {
      // handle runs the key-matched DELETE; an object with no matching row leaves the table
      // unchanged.
      __deletionAdapterOfTitleEntity.handle(title);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateTitleEntity(TitleEntity title) {
    __db.beginTransaction();
    try {
      // Runs the key-matched UPDATE OR ABORT; if the new values collide with another row's key,
      // the exception ends the transaction uncommitted.
      __updateAdapterOfTitleEntity.handle(title);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteTitleList(String factId) {
    // Acquired outside the try and released in finally, so the shared statement is returned even
    // if execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTitleList.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null factId binds NULL, which `fact_id = ?` never matches, so nothing is deleted.
      if (factId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, factId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteTitleList.release(_stmt);
    }
  }

  @Override
  public List<TitleEntity> getTitleList(String factId) {
    final String _sql = "SELECT * FROM title WHERE fact_id = ?";
    // The 1 is the placeholder count; the pooled query is released in finally together with the
    // cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (factId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, factId);
    }
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Indices are resolved by name once before iterating, so the row mapping is independent of
      // column order.
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfFactId = _cursor.getColumnIndexOrThrow("fact_id");
      final int _cursorIndexOfThumbUrl = _cursor.getColumnIndexOrThrow("thumbnail_url");
      final int _cursorIndexOfWidth = _cursor.getColumnIndexOrThrow("width");
      final int _cursorIndexOfHeight = _cursor.getColumnIndexOrThrow("height");
      // Presized to the row count; no match gives an empty list rather than null.
      final List<TitleEntity> _result = new ArrayList<TitleEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TitleEntity _item;
        _item = new TitleEntity();
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.factId = _cursor.getString(_cursorIndexOfFactId);
        _item.thumbUrl = _cursor.getString(_cursorIndexOfThumbUrl);
        _item.width = _cursor.getInt(_cursorIndexOfWidth);
        _item.height = _cursor.getInt(_cursorIndexOfHeight);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
