/*
 * Implements DateDao on a Room database against the `date` table. Adapters built in the
 * constructor hold each write's SQL and field binding; writes run in a begin, mark-successful, end
 * transaction, and reads bind arguments, walk a cursor and copy columns into DateEntity objects.
 * Single-row lookups read only the first matching row, while the list query returns an empty list
 * when nothing matches.
 */
package ru.lordetro.android.yourday.persistence;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class DateDao_Impl implements DateDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DateEntity> __insertionAdapterOfDateEntity;

  private final EntityDeletionOrUpdateAdapter<DateEntity> __deletionAdapterOfDateEntity;

  private final EntityDeletionOrUpdateAdapter<DateEntity> __updateAdapterOfDateEntity;

  public DateDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDateEntity = new EntityInsertionAdapter<DateEntity>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE, so inserting an entity whose key already exists overwrites the stored
        // row.
        return "INSERT OR REPLACE INTO `date`(`month_date_id`,`month_date`,`lang`,`timestamp`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DateEntity value) {
        if (value.monthDateId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.monthDateId);
        }
        if (value.monthDate == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.monthDate);
        }
        if (value.lang == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.lang);
        }
        // timestamp is a primitive long, so it is always bound as a number, 0 if never assigned.
        stmt.bindLong(4, value.timestamp);
      }
    };
    this.__deletionAdapterOfDateEntity = new EntityDeletionOrUpdateAdapter<DateEntity>(__db) {
      @Override
      public String createQuery() {
        // Deletion keys on month_date_id alone; the entity's other fields play no part.
        return "DELETE FROM `date` WHERE `month_date_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DateEntity value) {
        if (value.monthDateId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.monthDateId);
        }
      }
    };
    this.__updateAdapterOfDateEntity = new EntityDeletionOrUpdateAdapter<DateEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `date` SET `month_date_id` = ?,`month_date` = ?,`lang` = ?,`timestamp` = ? WHERE `month_date_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DateEntity value) {
        if (value.monthDateId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.monthDateId);
        }
        if (value.monthDate == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.monthDate);
        }
        if (value.lang == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.lang);
        }
        stmt.bindLong(4, value.timestamp);
        // month_date_id is bound again for the WHERE clause, so the row updated is the one with
        // the entity's current id; changing monthDateId targets a different row rather than
        // renaming the old one.
        if (value.monthDateId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.monthDateId);
        }
      }
    };
  }

  @Override
  public void insertDateEntity(DateEntity date) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfDateEntity.insert(date);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public DateEntity getDateEntity(String monthDate, String lang) {
    final String _sql = "SELECT * FROM date WHERE month_date = ? AND lang = ?";
    // monthDate takes index 1 and lang index 2, in the order of the WHERE clause.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (monthDate == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, monthDate);
    }
    _argIndex = 2;
    if (lang == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, lang);
    }
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfMonthDateId = _cursor.getColumnIndexOrThrow("month_date_id");
      final int _cursorIndexOfMonthDate = _cursor.getColumnIndexOrThrow("month_date");
      final int _cursorIndexOfLang = _cursor.getColumnIndexOrThrow("lang");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final DateEntity _result;
      // Only the first row is read; with several rows for the same month date and language, which
      // one comes back is unspecified as there is no ORDER BY. No match gives null.
      if(_cursor.moveToFirst()) {
        _result = new DateEntity();
        _result.monthDateId = _cursor.getString(_cursorIndexOfMonthDateId);
        _result.monthDate = _cursor.getString(_cursorIndexOfMonthDate);
        _result.lang = _cursor.getString(_cursorIndexOfLang);
        _result.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Cursor getDateEntityCursor(String lang, String monthDate) {
    final String _sql = "SELECT * FROM date WHERE month_date = ? AND lang = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (monthDate == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, monthDate);
    }
    _argIndex = 2;
    if (lang == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, lang);
    }
    return __db.query(_statement);
  }

  @Override
  public Flowable<DateEntity> getFlowableDateEntity(String monthDate, String lang) {
    final String _sql = "SELECT * FROM date WHERE month_date = ? AND lang = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (monthDate == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, monthDate);
    }
    _argIndex = 2;
    if (lang == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, lang);
    }
    // Re-runs the lookup after each change to the `date` table; each run reads at most the first
    // matching row.
    return RxRoom.createFlowable(__db, new String[]{"date"}, new Callable<DateEntity>() {
      @Override
      public DateEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfMonthDateId = _cursor.getColumnIndexOrThrow("month_date_id");
          final int _cursorIndexOfMonthDate = _cursor.getColumnIndexOrThrow("month_date");
          final int _cursorIndexOfLang = _cursor.getColumnIndexOrThrow("lang");
          final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
          final DateEntity _result;
          if(_cursor.moveToFirst()) {
            _result = new DateEntity();
            _result.monthDateId = _cursor.getString(_cursorIndexOfMonthDateId);
            _result.monthDate = _cursor.getString(_cursorIndexOfMonthDate);
            _result.lang = _cursor.getString(_cursorIndexOfLang);
            _result.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Released only on finalization because every re-run of the Flowable reuses this bound
        // statement.
        _statement.release();
      }
    });
  }

  @Override
  public List<DateEntity> getOldDateEntities(long timestamp) {
    // Strictly less than: with timestamp 1000, a row stamped 999 is returned and one stamped 1000
    // is not.
    final String _sql = "SELECT * FROM date WHERE timestamp < ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, timestamp);
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfMonthDateId = _cursor.getColumnIndexOrThrow("month_date_id");
      final int _cursorIndexOfMonthDate = _cursor.getColumnIndexOrThrow("month_date");
      final int _cursorIndexOfLang = _cursor.getColumnIndexOrThrow("lang");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      // No matching rows leaves the list empty, never null.
      final List<DateEntity> _result = new ArrayList<DateEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DateEntity _item;
        _item = new DateEntity();
        _item.monthDateId = _cursor.getString(_cursorIndexOfMonthDateId);
        _item.monthDate = _cursor.getString(_cursorIndexOfMonthDate);
        _item.lang = _cursor.getString(_cursorIndexOfLang);
        _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteDateEntity(DateEntity dateEntity) {
    __db.beginTransaction();
    try {
      // handle deletes by the entity's monthDateId; a missing row is not an error.
      __deletionAdapterOfDateEntity.handle(dateEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateDateEntity(DateEntity date) {
    __db.beginTransaction();
    try {
      // If UPDATE OR ABORT hits a constraint it throws before setTransactionSuccessful, so
      // endTransaction rolls the update back.
      __updateAdapterOfDateEntity.handle(date);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
