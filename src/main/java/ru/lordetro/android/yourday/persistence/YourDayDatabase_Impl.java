/*
 * Binds a SQLite store of six tables (date, subcategory, category, provider_category, fact, title)
 * to the abstract YourDayDatabase through Room. createOpenHelper wraps a delegate in a
 * RoomOpenHelper: the delegate creates or drops the schema, passes create and open events to
 * registered callbacks, and after a migration checks every table against the expected columns and
 * indices. createInvalidationTracker names the six tables whose changes can be observed. The six
 * DAO accessors each build their implementation lazily, once per database instance, and
 * clearAllTables empties every table in one transaction before compacting the file.
 */
package ru.lordetro.android.yourday.persistence;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class YourDayDatabase_Impl extends YourDayDatabase {
  // The DAO fields are volatile so that a thread taking the unlocked fast path in an accessor and
  // seeing a non-null value also sees a fully constructed DAO.
  private volatile CategoryDao _categoryDao;

  private volatile DateDao _dateDao;

  private volatile FactDao _factDao;

  private volatile ProviderCategoryDao _providerCategoryDao;

  private volatile SubcategoryDao _subcategoryDao;

  private volatile TitleDao _titleDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // RoomOpenHelper reads the schema version 2 given here to decide between creating and
    // migrating, and checks the identity hash passed after the delegate against the copy that
    // createAllTables stores in room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Tables use IF NOT EXISTS, so running this on a file that already holds them leaves their
        // rows untouched.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `date` (`month_date_id` TEXT NOT NULL, `month_date` TEXT, `lang` TEXT, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`month_date_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `subcategory` (`id` TEXT NOT NULL, `category_id` TEXT, `name` TEXT, `month_date_id` TEXT, PRIMARY KEY(`id`))");
        // The composite index lists category_id before month_date_id, so it serves lookups by
        // category_id alone or by both columns, but not by month_date_id alone.
        _db.execSQL("CREATE  INDEX `index_subcategory_category_id_month_date_id` ON `subcategory` (`category_id`, `month_date_id`)");
        // The primary key spans two columns, so one category_id may appear once for every
        // month_date_id, for example ("a", "m1") and ("a", "m2") are both allowed.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `category` (`category_id` TEXT NOT NULL, `_id` TEXT, `name` TEXT, `month_date_id` TEXT NOT NULL, PRIMARY KEY(`category_id`, `month_date_id`))");
        _db.execSQL("CREATE  INDEX `index_category_month_date_id` ON `category` (`month_date_id`)");
        _db.execSQL("CREATE  INDEX `index_category_category_id_month_date_id` ON `category` (`category_id`, `month_date_id`)");
        // As with category, the key is the pair (_id, lang_date_id), and lang_date_id must be
        // non-null because it is part of that key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `provider_category` (`_id` TEXT NOT NULL, `name` TEXT, `lang_date_id` TEXT NOT NULL, PRIMARY KEY(`_id`, `lang_date_id`))");
        _db.execSQL("CREATE  INDEX `index_provider_category_lang_date_id` ON `provider_category` (`lang_date_id`)");
        // Only fact_id is required among the text columns, while is_favorite, year,
        // image_presentation and priority are NOT NULL integers, so inserts must always supply
        // them.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `fact` (`fact_id` TEXT NOT NULL, `_id` TEXT, `text` TEXT, `category_id` TEXT, `subcategory_id` TEXT, `is_favorite` INTEGER NOT NULL, `thumb_url` TEXT, `lang` TEXT, `year` INTEGER NOT NULL, `image_presentation` INTEGER NOT NULL, `month_date_id` TEXT, `priority` INTEGER NOT NULL, PRIMARY KEY(`fact_id`))");
        _db.execSQL("CREATE  INDEX `index_fact_category_id_month_date_id` ON `fact` (`category_id`, `month_date_id`)");
        _db.execSQL("CREATE  INDEX `index_fact_subcategory_id` ON `fact` (`subcategory_id`)");
        // A title row is keyed by (name, fact_id), so one fact can have several titles but not two
        // with the same name; index_title_fact_id speeds up fetching all titles of a fact.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `title` (`name` TEXT NOT NULL, `fact_id` TEXT NOT NULL, `thumbnail_url` TEXT, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, PRIMARY KEY(`name`, `fact_id`))");
        _db.execSQL("CREATE  INDEX `index_title_fact_id` ON `title` (`fact_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single hash row under a fixed id, so recreating the schema
        // overwrites it; the string must stay equal to the identity hash passed to RoomOpenHelper
        // or opening fails.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"2f8f8601deddaafc4f215c7e8c3e44c8\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the six entity tables are dropped; room_master_table survives and its row is
        // rewritten by createAllTables.
        _db.execSQL("DROP TABLE IF EXISTS `date`");
        _db.execSQL("DROP TABLE IF EXISTS `subcategory`");
        _db.execSQL("DROP TABLE IF EXISTS `category`");
        _db.execSQL("DROP TABLE IF EXISTS `provider_category`");
        _db.execSQL("DROP TABLE IF EXISTS `fact`");
        _db.execSQL("DROP TABLE IF EXISTS `title`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were registered; an index loop is used over the
        // list instead of an iterator.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open database is stored and the invalidation tracker initialised before user
        // callbacks run, so a callback that queries or observes tables finds both ready.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Room's FTS content-sync triggers are removed before migration so that table changes are
        // not blocked by them; none of the tables declared here is an FTS table.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Nothing is restored after a migration, so this stays empty.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // For each table an expected TableInfo is built and compared with TableInfo.read on the live
      // database; the first difference throws IllegalStateException with both descriptions,
      // stopping the open rather than leaving a mismatched schema in use.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsDate = new HashMap<String, TableInfo.Column>(4);
        // Column arguments are name, declared type, NOT NULL flag and 1-based primary-key
        // position, where 0 means the column is not part of the key.
        _columnsDate.put("month_date_id", new TableInfo.Column("month_date_id", "TEXT", true, 1));
        _columnsDate.put("month_date", new TableInfo.Column("month_date", "TEXT", false, 0));
        _columnsDate.put("lang", new TableInfo.Column("lang", "TEXT", false, 0));
        _columnsDate.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        // No table declares foreign keys, so every foreign-key set is empty and an existing table
        // must also have none to compare equal.
        final HashSet<TableInfo.ForeignKey> _foreignKeysDate = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDate = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDate = new TableInfo("date", _columnsDate, _foreignKeysDate, _indicesDate);
        final TableInfo _existingDate = TableInfo.read(_db, "date");
        if (! _infoDate.equals(_existingDate)) {
          throw new IllegalStateException("Migration didn't properly handle date(ru.lordetro.android.yourday.persistence.DateEntity).\n"
                  + " Expected:\n" + _infoDate + "\n"
                  + " Found:\n" + _existingDate);
        }
        final HashMap<String, TableInfo.Column> _columnsSubcategory = new HashMap<String, TableInfo.Column>(4);
        _columnsSubcategory.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsSubcategory.put("category_id", new TableInfo.Column("category_id", "TEXT", false, 0));
        _columnsSubcategory.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsSubcategory.put("month_date_id", new TableInfo.Column("month_date_id", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSubcategory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSubcategory = new HashSet<TableInfo.Index>(1);
        // The false flag marks the index as non-unique, matching the plain CREATE INDEX in
        // createAllTables.
        _indicesSubcategory.add(new TableInfo.Index("index_subcategory_category_id_month_date_id", false, Arrays.asList("category_id", "month_date_id")));
        final TableInfo _infoSubcategory = new TableInfo("subcategory", _columnsSubcategory, _foreignKeysSubcategory, _indicesSubcategory);
        final TableInfo _existingSubcategory = TableInfo.read(_db, "subcategory");
        if (! _infoSubcategory.equals(_existingSubcategory)) {
          throw new IllegalStateException("Migration didn't properly handle subcategory(ru.lordetro.android.yourday.persistence.SubcategoryEntity).\n"
                  + " Expected:\n" + _infoSubcategory + "\n"
                  + " Found:\n" + _existingSubcategory);
        }
        final HashMap<String, TableInfo.Column> _columnsCategory = new HashMap<String, TableInfo.Column>(4);
        _columnsCategory.put("category_id", new TableInfo.Column("category_id", "TEXT", true, 1));
        _columnsCategory.put("_id", new TableInfo.Column("_id", "TEXT", false, 0));
        _columnsCategory.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        // Positions 1 for category_id and 2 for month_date_id reproduce PRIMARY KEY(category_id,
        // month_date_id); swapping them would fail validation even though the columns themselves
        // match.
        _columnsCategory.put("month_date_id", new TableInfo.Column("month_date_id", "TEXT", true, 2));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCategory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCategory = new HashSet<TableInfo.Index>(2);
        _indicesCategory.add(new TableInfo.Index("index_category_month_date_id", false, Arrays.asList("month_date_id")));
        _indicesCategory.add(new TableInfo.Index("index_category_category_id_month_date_id", false, Arrays.asList("category_id", "month_date_id")));
        final TableInfo _infoCategory = new TableInfo("category", _columnsCategory, _foreignKeysCategory, _indicesCategory);
        final TableInfo _existingCategory = TableInfo.read(_db, "category");
        if (! _infoCategory.equals(_existingCategory)) {
          throw new IllegalStateException("Migration didn't properly handle category(ru.lordetro.android.yourday.persistence.CategoryEntity).\n"
                  + " Expected:\n" + _infoCategory + "\n"
                  + " Found:\n" + _existingCategory);
        }
        final HashMap<String, TableInfo.Column> _columnsProviderCategory = new HashMap<String, TableInfo.Column>(3);
        _columnsProviderCategory.put("_id", new TableInfo.Column("_id", "TEXT", true, 1));
        _columnsProviderCategory.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        // lang_date_id is NOT NULL and holds key position 2, mirroring PRIMARY KEY(_id,
        // lang_date_id).
        _columnsProviderCategory.put("lang_date_id", new TableInfo.Column("lang_date_id", "TEXT", true, 2));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProviderCategory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProviderCategory = new HashSet<TableInfo.Index>(1);
        _indicesProviderCategory.add(new TableInfo.Index("index_provider_category_lang_date_id", false, Arrays.asList("lang_date_id")));
        final TableInfo _infoProviderCategory = new TableInfo("provider_category", _columnsProviderCategory, _foreignKeysProviderCategory, _indicesProviderCategory);
        final TableInfo _existingProviderCategory = TableInfo.read(_db, "provider_category");
        if (! _infoProviderCategory.equals(_existingProviderCategory)) {
          throw new IllegalStateException("Migration didn't properly handle provider_category(ru.lordetro.android.yourday.persistence.ProviderCategoryEntity).\n"
                  + " Expected:\n" + _infoProviderCategory + "\n"
                  + " Found:\n" + _existingProviderCategory);
        }
        // The capacity of 12 equals the fact table's column count, so the map does not resize
        // while it is filled.
        final HashMap<String, TableInfo.Column> _columnsFact = new HashMap<String, TableInfo.Column>(12);
        _columnsFact.put("fact_id", new TableInfo.Column("fact_id", "TEXT", true, 1));
        _columnsFact.put("_id", new TableInfo.Column("_id", "TEXT", false, 0));
        _columnsFact.put("text", new TableInfo.Column("text", "TEXT", false, 0));
        _columnsFact.put("category_id", new TableInfo.Column("category_id", "TEXT", false, 0));
        _columnsFact.put("subcategory_id", new TableInfo.Column("subcategory_id", "TEXT", false, 0));
        _columnsFact.put("is_favorite", new TableInfo.Column("is_favorite", "INTEGER", true, 0));
        _columnsFact.put("thumb_url", new TableInfo.Column("thumb_url", "TEXT", false, 0));
        _columnsFact.put("lang", new TableInfo.Column("lang", "TEXT", false, 0));
        _columnsFact.put("year", new TableInfo.Column("year", "INTEGER", true, 0));
        _columnsFact.put("image_presentation", new TableInfo.Column("image_presentation", "INTEGER", true, 0));
        _columnsFact.put("month_date_id", new TableInfo.Column("month_date_id", "TEXT", false, 0));
        _columnsFact.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFact = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFact = new HashSet<TableInfo.Index>(2);
        _indicesFact.add(new TableInfo.Index("index_fact_category_id_month_date_id", false, Arrays.asList("category_id", "month_date_id")));
        _indicesFact.add(new TableInfo.Index("index_fact_subcategory_id", false, Arrays.asList("subcategory_id")));
        final TableInfo _infoFact = new TableInfo("fact", _columnsFact, _foreignKeysFact, _indicesFact);
        final TableInfo _existingFact = TableInfo.read(_db, "fact");
        if (! _infoFact.equals(_existingFact)) {
          throw new IllegalStateException("Migration didn't properly handle fact(ru.lordetro.android.yourday.persistence.FactEntity).\n"
                  + " Expected:\n" + _infoFact + "\n"
                  + " Found:\n" + _existingFact);
        }
        final HashMap<String, TableInfo.Column> _columnsTitle = new HashMap<String, TableInfo.Column>(5);
        _columnsTitle.put("name", new TableInfo.Column("name", "TEXT", true, 1));
        // fact_id has key position 2 because the title key is written as (name, fact_id).
        _columnsTitle.put("fact_id", new TableInfo.Column("fact_id", "TEXT", true, 2));
        _columnsTitle.put("thumbnail_url", new TableInfo.Column("thumbnail_url", "TEXT", false, 0));
        _columnsTitle.put("width", new TableInfo.Column("width", "INTEGER", true, 0));
        _columnsTitle.put("height", new TableInfo.Column("height", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTitle = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTitle = new HashSet<TableInfo.Index>(1);
        _indicesTitle.add(new TableInfo.Index("index_title_fact_id", false, Arrays.asList("fact_id")));
        final TableInfo _infoTitle = new TableInfo("title", _columnsTitle, _foreignKeysTitle, _indicesTitle);
        final TableInfo _existingTitle = TableInfo.read(_db, "title");
        if (! _infoTitle.equals(_existingTitle)) {
          throw new IllegalStateException("Migration didn't properly handle title(ru.lordetro.android.yourday.persistence.TitleEntity).\n"
                  + " Expected:\n" + _infoTitle + "\n"
                  + " Found:\n" + _existingTitle);
        }
      }
    }, "2f8f8601deddaafc4f215c7e8c3e44c8", "281231b62d95f7c16b07dded18c43e18");
    // The helper is configured with the database name and the RoomOpenHelper callback, so every
    // open of the file goes through the create, migrate and validate steps above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // Which SQLite helper implementation opens the file is left to the factory carried in the
    // configuration.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The two empty maps mean no views or shadow tables are mapped; only changes to the six listed
    // tables can notify observers, so a new table must also be added to this list.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "date","subcategory","category","provider_category","fact","title");
  }

  @Override
  public void clearAllTables() {
    // assertNotMainThread guards against blocking the UI thread with the deletes and the VACUUM
    // below.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The deletes share one transaction, so a failure part way through rolls back and leaves
      // every table as it was.
      super.beginTransaction();
      // Rows are deleted instead of tables dropped, so the schema, indices and room_master_table
      // hash stay in place.
      _db.execSQL("DELETE FROM `date`");
      _db.execSQL("DELETE FROM `subcategory`");
      _db.execSQL("DELETE FROM `category`");
      _db.execSQL("DELETE FROM `provider_category`");
      _db.execSQL("DELETE FROM `fact`");
      _db.execSQL("DELETE FROM `title`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint runs in finally after the transaction ends, even if a delete threw; the
      // cursor is closed at once because only the side effect of writing the log back into the
      // main file matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction; if this was called within an outer transaction,
      // endTransaction leaves it open and the compaction is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public CategoryDao categoryDao() {
    // Double-checked locking: the unlocked read returns an existing DAO cheaply, and only the
    // first calls contend for the lock.
    if (_categoryDao != null) {
      return _categoryDao;
    } else {
      synchronized(this) {
        // The field is checked again inside the lock because another thread may have created the
        // DAO while this one waited; without it two instances could be built and one discarded.
        if(_categoryDao == null) {
          _categoryDao = new CategoryDao_Impl(this);
        }
        return _categoryDao;
      }
    }
  }

  // All six accessors lock the same monitor, this database, so a thread creating one DAO briefly
  // blocks first calls to the others.
  @Override
  public DateDao dateDao() {
    if (_dateDao != null) {
      return _dateDao;
    } else {
      synchronized(this) {
        if(_dateDao == null) {
          _dateDao = new DateDao_Impl(this);
        }
        return _dateDao;
      }
    }
  }

  @Override
  public FactDao factDao() {
    if (_factDao != null) {
      return _factDao;
    } else {
      synchronized(this) {
        if(_factDao == null) {
          _factDao = new FactDao_Impl(this);
        }
        return _factDao;
      }
    }
  }

  @Override
  public ProviderCategoryDao providerCategoryDao() {
    if (_providerCategoryDao != null) {
      return _providerCategoryDao;
    } else {
      synchronized(this) {
        if(_providerCategoryDao == null) {
          _providerCategoryDao = new ProviderCategoryDao_Impl(this);
        }
        return _providerCategoryDao;
      }
    }
  }

  @Override
  public SubcategoryDao subcategoryDao() {
    if (_subcategoryDao != null) {
      return _subcategoryDao;
    } else {
      synchronized(this) {
        if(_subcategoryDao == null) {
          _subcategoryDao = new SubcategoryDao_Impl(this);
        }
        return _subcategoryDao;
      }
    }
  }

  @Override
  public TitleDao titleDao() {
    if (_titleDao != null) {
      return _titleDao;
    } else {
      synchronized(this) {
        if(_titleDao == null) {
          _titleDao = new TitleDao_Impl(this);
        }
        return _titleDao;
      }
    }
  }
}
