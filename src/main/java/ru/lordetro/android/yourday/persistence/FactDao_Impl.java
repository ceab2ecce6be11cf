/*
 * Maps FactEntity objects to and from rows of the fact table through a RoomDatabase handle. The
 * constructor builds four reusable statements: an insert, a delete by key, an update by key and a
 * delete by category and month-date. Each write method runs one of these inside a transaction.
 * Most read methods bind their filter strings to a pooled query, walk the cursor, copy each row
 * into a new FactEntity and close the cursor before returning. One read instead hands its open
 * cursor to the caller. Column order in every statement must match the order in which fields are
 * bound.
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

public final class FactDao_Impl implements FactDao {
  /**
   * Database that every statement and query in this class runs against; it also begins and ends
   * the transactions around each write.
   */
  private final RoomDatabase __db;

  /**
   * Insert used for single entities and for lists; it replaces any row already holding the same
   * fact_id.
   */
  private final EntityInsertionAdapter __insertionAdapterOfFactEntity;

  /**
   * Deletes the row whose fact_id equals the entity's; no other field of the entity is read.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfFactEntity;

  /**
   * Rewrites every column of the row matched by the entity's fact_id.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfFactEntity;

  /**
   * Pooled delete parameterised by category and month-date; it is acquired and released around
   * each call of deleteFactEntities.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteFactEntities;

  /**
   * Builds all statements up front; each SQL text comes from its createQuery override.
   */
  public FactDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFactEntity = new EntityInsertionAdapter<FactEntity>(__db) {
      @Override
      public String createQuery() {
        // Twelve placeholders, numbered 1 to 12 in the column order listed here, and bind must use
        // the same numbering. With OR REPLACE, inserting a fact whose fact_id already exists
        // removes the old row and writes the new one, so fields left null in the new entity become
        // NULL in the table.
        return "INSERT OR REPLACE INTO `fact`(`fact_id`,`_id`,`text`,`category_id`,`subcategory_id`,`is_favorite`,`thumb_url`,`lang`,`year`,`image_presentation`,`month_date_id`,`priority`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FactEntity value) {
        // Strings go through bindNull when null because bindString does not accept a null value;
        // the same pattern repeats for every nullable column.
        if (value.factId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.factId);
        }
        if (value.providerId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.providerId);
        }
        if (value.text == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.text);
        }
        if (value.categoryId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.categoryId);
        }
        if (value.subcategoryId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.subcategoryId);
        }
        // SQLite has no boolean type, so the flag is stored as 1 for true and 0 for false. The
        // favorite queries filter on is_favorite = 1, and reads map any non-zero value back to
        // true.
        final int _tmp;
        _tmp = value.isFavorite ? 1 : 0;
        stmt.bindLong(6, _tmp);
        if (value.thumbUrl == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.thumbUrl);
        }
        if (value.lang == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.lang);
        }
        // Primitive ints cannot be null, so year, image_presentation and priority are bound
        // directly, and an entity whose fields were never set writes 0 for each.
        stmt.bindLong(9, value.year);
        stmt.bindLong(10, value.imagePresentation);
        if (value.monthDateId == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.monthDateId);
        }
        stmt.bindLong(12, value.priority);
      }
    };
    this.__deletionAdapterOfFactEntity = new EntityDeletionOrUpdateAdapter<FactEntity>(__db) {
      @Override
      public String createQuery() {
        // Only placeholder 1 is used, and because fact_id is the primary key the delete removes at
        // most one row.
        return "DELETE FROM `fact` WHERE `fact_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FactEntity value) {
        if (value.factId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.factId);
        }
      }
    };
    this.__updateAdapterOfFactEntity = new EntityDeletionOrUpdateAdapter<FactEntity>(__db) {
      @Override
      public String createQuery() {
        // Thirteen placeholders: 1 to 12 set the columns in the same order as the insert, and 13
        // selects the row. OR ABORT makes a constraint failure abort the statement with an error
        // instead of replacing anything. If no row has the given fact_id, the update changes
        // nothing.
        return "UPDATE OR ABORT `fact` SET `fact_id` = ?,`_id` = ?,`text` = ?,`category_id` = ?,`subcategory_id` = ?,`is_favorite` = ?,`thumb_url` = ?,`lang` = ?,`year` = ?,`image_presentation` = ?,`month_date_id` = ?,`priority` = ? WHERE `fact_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FactEntity value) {
        if (value.factId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.factId);
        }
        if (value.providerId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.providerId);
        }
        if (value.text == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.text);
        }
        if (value.categoryId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.categoryId);
        }
        if (value.subcategoryId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.subcategoryId);
        }
        final int _tmp;
        _tmp = value.isFavorite ? 1 : 0;
        stmt.bindLong(6, _tmp);
        if (value.thumbUrl == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.thumbUrl);
        }
        if (value.lang == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.lang);
        }
        stmt.bindLong(9, value.year);
        stmt.bindLong(10, value.imagePresentation);
        if (value.monthDateId == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.monthDateId);
        }
        stmt.bindLong(12, value.priority);
        // The WHERE key comes from the same field as placeholder 1, so an update always leaves the
        // row's primary key unchanged; changing a key takes a delete and an insert.
        if (value.factId == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.factId);
        }
      }
    };
    this.__preparedStmtOfDeleteFactEntities = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every fact with both this category and this month-date. For example, category
        // "c" with date "d" clears all rows holding exactly that pair and leaves rows of other
        // dates in category "c".
        final String _query = "DELETE FROM fact WHERE category_id = ? AND month_date_id = ?";
        return _query;
      }
    };
  }

  /**
   * Writes one fact inside its own transaction. setTransactionSuccessful is reached only if the
   * insert returns, so an exception skips it and endTransaction rolls the change back.
   */
  @Override
  public void insertFactEntity(FactEntity fact) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfFactEntity.insert(fact);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * All facts in the list are written in one transaction, so either every row is stored or, if any
   * insert throws, none are. Duplicate fact_ids within the list leave the last one in the table,
   * because each later insert replaces the earlier row.
   */
  @Override
  public void insertAll(List<FactEntity> facts) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfFactEntity.insert(facts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes by fact_id only, so an entity whose other fields differ from the stored row still
   * deletes that row.
   */
  @Override
  public void deleteFactEntity(FactEntity fact) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfFactEntity.handle(fact);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Overwrites every column of the stored row with this entity's values; it does not insert a row
   * that is absent.
   */
  @Override
  public void updateFactEntity(FactEntity item) {
    __db.beginTransaction();
    try {
      __updateAdapterOfFactEntity.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteFactEntities(String categoryId, String monthDateId) {
    // The shared statement is taken before the transaction starts and handed back in the finally
    // block after the transaction ends, so a failed delete still returns it for reuse.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFactEntities.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (categoryId == null) {
        // A null argument is bound as NULL, and since category_id = NULL is never true in SQL,
        // such a call deletes no rows; the same holds for a null monthDateId.
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, categoryId);
      }
      _argIndex = 2;
      if (monthDateId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, monthDateId);
      }
      // The number of deleted rows is discarded, so callers cannot tell whether anything matched.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteFactEntities.release(_stmt);
    }
  }

  /**
   * Returns every fact matching both category and month-date in whatever order SQLite yields them,
   * since the query has no ORDER BY. An empty match gives an empty list, never null, and a null
   * argument matches no row.
   */
  @Override
  public List<FactEntity> getFactList(String categoryId, String monthDateId) {
    final String _sql = "SELECT * FROM fact WHERE category_id = ? AND month_date_id = ?";
    // The second argument is the number of bind slots, matching the two placeholders in the SQL.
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
      // Column positions are looked up once by name so the loop can read by index. A result
      // without one of these columns makes getColumnIndexOrThrow throw before any row is read.
      final int _cursorIndexOfFactId = _cursor.getColumnIndexOrThrow("fact_id");
      final int _cursorIndexOfProviderId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfText = _cursor.getColumnIndexOrThrow("text");
      final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("category_id");
      final int _cursorIndexOfSubcategoryId = _cursor.getColumnIndexOrThrow("subcategory_id");
      final int _cursorIndexOfIsFavorite = _cursor.getColumnIndexOrThrow("is_favorite");
      final int _cursorIndexOfThumbUrl = _cursor.getColumnIndexOrThrow("thumb_url");
      final int _cursorIndexOfLang = _cursor.getColumnIndexOrThrow("lang");
      final int _cursorIndexOfYear = _cursor.getColumnIndexOrThrow("year");
      final int _cursorIndexOfImagePresentation = _cursor.getColumnIndexOrThrow("image_presentation");
      final int _cursorIndexOfMonthDateId = _cursor.getColumnIndexOrThrow("month_date_id");
      final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
      // getCount sizes the list once, so adding the rows does not make it grow again.
      final List<FactEntity> _result = new ArrayList<FactEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FactEntity _item;
        _item = new FactEntity();
        _item.factId = _cursor.getString(_cursorIndexOfFactId);
        _item.providerId = _cursor.getString(_cursorIndexOfProviderId);
        _item.text = _cursor.getString(_cursorIndexOfText);
        _item.categoryId = _cursor.getString(_cursorIndexOfCategoryId);
        _item.subcategoryId = _cursor.getString(_cursorIndexOfSubcategoryId);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFavorite);
        // Any non-zero stored value reads as true, so the 1 written by the insert comes back as
        // true.
        _item.isFavorite = _tmp != 0;
        _item.thumbUrl = _cursor.getString(_cursorIndexOfThumbUrl);
        _item.lang = _cursor.getString(_cursorIndexOfLang);
        _item.year = _cursor.getInt(_cursorIndexOfYear);
        _item.imagePresentation = _cursor.getInt(_cursorIndexOfImagePresentation);
        _item.monthDateId = _cursor.getString(_cursorIndexOfMonthDateId);
        _item.priority = _cursor.getInt(_cursorIndexOfPriority);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query happen whether the loop completes or
      // throws; the returned list holds new objects and stays usable afterwards.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Maps rows the same way as getFactList, but keeps only rows with is_favorite equal to 1 and
   * sorts them by priority in ascending order. For example, priorities 3, 1, 2 come back as 1, 2,
   * 3, and equal priorities have no defined order.
   */
  @Override
  public List<FactEntity> getFavoriteFactList(String categoryId, String monthDateId) {
    final String _sql = "SELECT * FROM fact WHERE category_id = ? AND month_date_id = ? AND is_favorite = 1 ORDER BY priority";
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
      final int _cursorIndexOfFactId = _cursor.getColumnIndexOrThrow("fact_id");
      final int _cursorIndexOfProviderId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfText = _cursor.getColumnIndexOrThrow("text");
      final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("category_id");
      final int _cursorIndexOfSubcategoryId = _cursor.getColumnIndexOrThrow("subcategory_id");
      final int _cursorIndexOfIsFavorite = _cursor.getColumnIndexOrThrow("is_favorite");
      final int _cursorIndexOfThumbUrl = _cursor.getColumnIndexOrThrow("thumb_url");
      final int _cursorIndexOfLang = _cursor.getColumnIndexOrThrow("lang");
      final int _cursorIndexOfYear = _cursor.getColumnIndexOrThrow("year");
      final int _cursorIndexOfImagePresentation = _cursor.getColumnIndexOrThrow("image_presentation");
      final int _cursorIndexOfMonthDateId = _cursor.getColumnIndexOrThrow("month_date_id");
      final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
      final List<FactEntity> _result = new ArrayList<FactEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FactEntity _item;
        _item = new FactEntity();
        _item.factId = _cursor.getString(_cursorIndexOfFactId);
        _item.providerId = _cursor.getString(_cursorIndexOfProviderId);
        _item.text = _cursor.getString(_cursorIndexOfText);
        _item.categoryId = _cursor.getString(_cursorIndexOfCategoryId);
        _item.subcategoryId = _cursor.getString(_cursorIndexOfSubcategoryId);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFavorite);
        _item.isFavorite = _tmp != 0;
        _item.thumbUrl = _cursor.getString(_cursorIndexOfThumbUrl);
        _item.lang = _cursor.getString(_cursorIndexOfLang);
        _item.year = _cursor.getInt(_cursorIndexOfYear);
        _item.imagePresentation = _cursor.getInt(_cursorIndexOfImagePresentation);
        _item.monthDateId = _cursor.getString(_cursorIndexOfMonthDateId);
        _item.priority = _cursor.getInt(_cursorIndexOfPriority);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Runs the same query as getFavoriteFactList but returns the open cursor instead of a list; the
   * caller owns the cursor and must close it.
   */
  @Override
  public Cursor getFavoriteFactListCursor(String categoryId, String monthDateId) {
    final String _sql = "SELECT * FROM fact WHERE category_id = ? AND month_date_id = ? AND is_favorite = 1 ORDER BY priority";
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
    // No mapping to FactEntity happens here; the cursor's columns carry the table's names, such as
    // fact_id, _id and text.
    return __db.query(_statement);
  }

  /**
   * Filters on subcategory_id alone, across all categories and dates, with no ordering; the
   * mapping and cleanup are the same as in getFactList.
   */
  @Override
  public List<FactEntity> getSubcategoryFactList(String subcategoryId) {
    final String _sql = "SELECT * FROM fact WHERE subcategory_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (subcategoryId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, subcategoryId);
    }
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfFactId = _cursor.getColumnIndexOrThrow("fact_id");
      final int _cursorIndexOfProviderId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfText = _cursor.getColumnIndexOrThrow("text");
      final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("category_id");
      final int _cursorIndexOfSubcategoryId = _cursor.getColumnIndexOrThrow("subcategory_id");
      final int _cursorIndexOfIsFavorite = _cursor.getColumnIndexOrThrow("is_favorite");
      final int _cursorIndexOfThumbUrl = _cursor.getColumnIndexOrThrow("thumb_url");
      final int _cursorIndexOfLang = _cursor.getColumnIndexOrThrow("lang");
      final int _cursorIndexOfYear = _cursor.getColumnIndexOrThrow("year");
      final int _cursorIndexOfImagePresentation = _cursor.getColumnIndexOrThrow("image_presentation");
      final int _cursorIndexOfMonthDateId = _cursor.getColumnIndexOrThrow("month_date_id");
      final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
      final List<FactEntity> _result = new ArrayList<FactEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FactEntity _item;
        _item = new FactEntity();
        _item.factId = _cursor.getString(_cursorIndexOfFactId);
        _item.providerId = _cursor.getString(_cursorIndexOfProviderId);
        _item.text = _cursor.getString(_cursorIndexOfText);
        _item.categoryId = _cursor.getString(_cursorIndexOfCategoryId);
        _item.subcategoryId = _cursor.getString(_cursorIndexOfSubcategoryId);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFavorite);
        _item.isFavorite = _tmp != 0;
        _item.thumbUrl = _cursor.getString(_cursorIndexOfThumbUrl);
        _item.lang = _cursor.getString(_cursorIndexOfLang);
        _item.year = _cursor.getInt(_cursorIndexOfYear);
        _item.imagePresentation = _cursor.getInt(_cursorIndexOfImagePresentation);
        _item.monthDateId = _cursor.getString(_cursorIndexOfMonthDateId);
        _item.priority = _cursor.getInt(_cursorIndexOfPriority);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
