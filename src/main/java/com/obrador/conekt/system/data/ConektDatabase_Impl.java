/*
 * A Room database implementation for version 1 of the schema. The open helper creates the
 * card_model table, its unique registration_key index and the room_master_table row that holds the
 * identity hash "card_model_v1", which is passed twice to RoomOpenHelper. The invalidation tracker
 * watches card_model, so observable queries rerun after writes to it. clearAllTables empties
 * card_model inside a transaction. cardDao creates one CardDao_Impl on first use and reuses it.
 */
package com.obrador.conekt.system.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.Set;

/**
 * Room-style implementation of ConektDatabase, in the form the annotation processor generates: the
 * card_model table of CardModel with its unique idx_registration_key index, and CardDao_Impl.
 */
public final class ConektDatabase_Impl extends ConektDatabase {
  /**
   * volatile so the unlocked check in cardDao sees an object that is fully built.
   */
  private volatile CardDao _cardDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 1 is the schema version given to the delegate.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `card_model` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `file_id` BLOB, `registration_key` TEXT NOT NULL, `front_image` BLOB, `back_image` BLOB, `order` INTEGER, `color_id` INTEGER, `status` TEXT, `last_updated` INTEGER, `registered_date` INTEGER, `requested_date` INTEGER, `usage_number` INTEGER, `analytics_add_request_method` TEXT)");
        // Unique, so a second row with the same registration_key conflicts with the first.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `idx_registration_key` ON `card_model` (`registration_key`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Room reads this hash back on open and compares it with the one given to RoomOpenHelper,
        // to detect a schema mismatch.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'card_model_v1')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `card_model`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stored before the tracker is set up, since the tracker works on this database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
      }
    }, "card_model_v1", "card_model_v1");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views, so both maps are empty and only card_model is tracked.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "card_model");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `card_model`");
      // Without this call endTransaction rolls the delete back.
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public CardDao cardDao() {
    // The fast path skips the lock once the DAO exists; the second check inside the lock stops two
    // threads from each creating one.
    if (_cardDao != null) {
      return _cardDao;
    }
    synchronized (this) {
      if (_cardDao == null) {
        _cardDao = new CardDao_Impl(this);
      }
      return _cardDao;
    }
  }
}
