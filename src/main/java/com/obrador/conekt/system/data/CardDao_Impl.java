/*
 * Stores and loads card rows in the card_model table through Room, mapping each CardModel field to
 * one of thirteen columns and back. Writes go through three adapters built once in the constructor
 * (insert-or-replace, delete by id, update by id) and a shared statement that empties the table.
 * Each write runs in its own database transaction, which commits only if the statement finishes
 * without throwing. Reads take a statement from Room's pool, run it, and turn every cursor row
 * into a new CardModel. Dates, status and add-method values pass through a single CardConverter
 * instance that both paths share. One read returns LiveData that reruns its query whenever
 * card_model changes; every other method blocks its caller and must not be called inside a
 * suspending transaction.
 */
package com.obrador.conekt.system.data;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements CardDao over one RoomDatabase. Every field is built once in the constructor and
 * reused for the life of the instance, so a single instance serves all calls against that
 * database.
 */
public final class CardDao_Impl implements CardDao {
  /**
   * Database handle used to open and close transactions, run pooled queries and track table
   * changes for LiveData. Every adapter and shared statement below is bound to this same handle in
   * the constructor.
   */
  private final RoomDatabase __db;

  /**
   * Writes one row per CardModel with INSERT OR REPLACE. If a new row collides with an existing
   * row on a unique or primary key, SQLite deletes the old row and writes the new one instead of
   * raising a conflict error.
   */
  private final EntityInsertionAdapter<CardModel> __insertionAdapterOfCardModel;

  /**
   * Converts Date, CardModel.Status and CardModel.AddMethod values to and from their column forms.
   * The same instance binds values on writes and maps them on reads, so a value written through
   * one method is read back through its counterpart (dateToDb with dbToDate, stringFromCardStatus
   * with cardStatusFromString, and so on).
   */
  private final CardConverter __cardConverter = new CardConverter();

  /**
   * Deletes the row whose id equals the entity's id. The entity's other fields play no part in
   * choosing the row.
   */
  private final EntityDeletionOrUpdateAdapter<CardModel> __deletionAdapterOfCardModel;

  /**
   * Rewrites all thirteen columns of the row whose id equals the entity's id, using the entity's
   * current field values.
   */
  private final EntityDeletionOrUpdateAdapter<CardModel> __updateAdapterOfCardModel;

  /**
   * Statement that removes every row of card_model. deleteAll acquires and releases it on each
   * call, so the compiled statement can be reused across calls instead of being prepared again
   * each time.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Builds the three adapters and the delete-all statement against the given database. Nothing
   * runs against the database here; each SQL string is only compiled when its adapter or statement
   * is first acquired.
   */
  public CardDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCardModel = new EntityInsertionAdapter<CardModel>(__db) {
      // Columns are listed in the order their placeholders are bound below. Adding, removing or
      // moving a column means renumbering every bind index after it, or values will land in the
      // wrong columns. The `order` column is back-quoted because ORDER is an SQL keyword.
      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `card_model` (`id`,`registration_key`,`front_image`,`back_image`,`file_id`,`order`,`color_id`,`last_updated`,`registered_date`,`requested_date`,`status`,`usage_number`,`analytics_add_request_method`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills the thirteen placeholders from the entity. Each boxed number or array gets an
      // explicit null branch, because passing a null Long or Integer to bindLong would throw on
      // unboxing. For example, a card with no colour id binds NULL at index 7 instead of throwing.
      @Override
      protected void bind(final SupportSQLiteStatement stmt, final CardModel value) {
        // A null id is stored as NULL in the id column, and insertAndReturnId reports the row id
        // the database actually used.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        // The registration key has no null branch, unlike every other column. A key must therefore
        // be set on the entity before it is written.
        stmt.bindString(2, value.getRegistrationKey());
        if (value.getFrontBitmap() == null) {
          stmt.bindNull(3);
        } else {
          // Front image, back image and file id are stored unchanged as raw byte arrays in BLOB
          // columns; no encoding is applied here.
          stmt.bindBlob(3, value.getFrontBitmap());
        }
        if (value.getBackBitmap() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindBlob(4, value.getBackBitmap());
        }
        if (value.getFileId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindBlob(5, value.getFileId());
        }
        // The order value is bound as a plain number. No range or uniqueness check is made here,
        // so two cards may carry the same order value.
        if (value.getOrder() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getOrder());
        }
        if (value.getColorId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getColorId());
        }
        // Dates become Longs through the converter before binding. If the converter returns null,
        // column 8 gets NULL. Otherwise the number is stored as is, and the queries below that
        // sort on date columns compare these stored numbers.
        final Long _tmp = __cardConverter.dateToDb(value.getLastUpdated());
        if (_tmp == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp);
        }
        final Long _tmp_1 = __cardConverter.dateToDb(value.getRegisteredDate());
        if (_tmp_1 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmp_1);
        }
        final Long _tmp_2 = __cardConverter.dateToDb(value.getRequestedDate());
        if (_tmp_2 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, _tmp_2);
        }
        // Status is stored as the converter's text form. The read queries compare this column with
        // literal texts such as 'ACTIVE', 'REJECTED' and 'REMOVE_REQUESTED'. The converter's
        // output must therefore match those literals exactly, or those filters will not find the
        // row.
        final String _tmp_3 = __cardConverter.stringFromCardStatus(value.getStatus());
        if (_tmp_3 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp_3);
        }
        // The usage number is what findMostUsedCards sorts on. NULL here puts the card after every
        // numbered card in that descending order.
        if (value.getUsageNumber() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getUsageNumber());
        }
        // The add-request method is stored as text from the converter. A null result becomes NULL
        // in column 13.
        final String _tmp_4 = __cardConverter.stringFromAddRequestMethod(value.getAnalyticsAddRequestMethod());
        if (_tmp_4 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp_4);
        }
      }
    };
    // Deletion matches on the id column alone, so the entity passed in only needs its id set.
    this.__deletionAdapterOfCardModel = new EntityDeletionOrUpdateAdapter<CardModel>(__db) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `card_model` WHERE `id` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement stmt, final CardModel value) {
        // A null id is bound as NULL. Because id = NULL is never true in SQL, such an entity
        // deletes nothing, and no error is raised.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
      }
    };
    // UPDATE OR ABORT makes a constraint violation stop this statement and undo its own changes.
    // The failure surfaces as an exception, which also skips setTransactionSuccessful in the
    // calling method, so the whole transaction rolls back.
    this.__updateAdapterOfCardModel = new EntityDeletionOrUpdateAdapter<CardModel>(__db) {
      @Override
      protected String createQuery() {
        return "UPDATE OR ABORT `card_model` SET `id` = ?,`registration_key` = ?,`front_image` = ?,`back_image` = ?,`file_id` = ?,`order` = ?,`color_id` = ?,`last_updated` = ?,`registered_date` = ?,`requested_date` = ?,`status` = ?,`usage_number` = ?,`analytics_add_request_method` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement stmt, final CardModel value) {
        // Placeholders 1 to 13 mirror the insert binding exactly. The id is bound again at 14 for
        // the WHERE clause, so the row is found by the entity's id, and setting id to that same
        // value leaves the key unchanged.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        // As on insert, the registration key has no null branch and must be present when updating.
        stmt.bindString(2, value.getRegistrationKey());
        if (value.getFrontBitmap() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindBlob(3, value.getFrontBitmap());
        }
        if (value.getBackBitmap() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindBlob(4, value.getBackBitmap());
        }
        if (value.getFileId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindBlob(5, value.getFileId());
        }
        if (value.getOrder() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getOrder());
        }
        if (value.getColorId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getColorId());
        }
        final Long _tmp = __cardConverter.dateToDb(value.getLastUpdated());
        if (_tmp == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp);
        }
        final Long _tmp_1 = __cardConverter.dateToDb(value.getRegisteredDate());
        if (_tmp_1 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmp_1);
        }
        final Long _tmp_2 = __cardConverter.dateToDb(value.getRequestedDate());
        if (_tmp_2 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, _tmp_2);
        }
        final String _tmp_3 = __cardConverter.stringFromCardStatus(value.getStatus());
        if (_tmp_3 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp_3);
        }
        if (value.getUsageNumber() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getUsageNumber());
        }
        final String _tmp_4 = __cardConverter.stringFromAddRequestMethod(value.getAnalyticsAddRequestMethod());
        if (_tmp_4 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp_4);
        }
        // Placeholder 14 chooses the row. A null id matches no row, and update then reports 0
        // changed rows.
        if (value.getId() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getId());
        }
      }
    };
    // Shared statement with no WHERE clause, so every row of card_model is deleted on each run.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The table name is left unquoted here, unlike in the adapters. This works because
        // card_model is not a keyword.
        final String _query = "DELETE FROM card_model";
        return _query;
      }
    };
  }

  /**
   * Inserts or replaces one card and returns the row id of the written row. The write runs in its
   * own transaction. If binding or execution throws, setTransactionSuccessful is skipped and
   * endTransaction in the finally block rolls the work back.
   */
  @Override
  public long insert(final CardModel element) {
    // Room's check that this blocking call is not being made from inside a suspending transaction.
    // That situation is rejected before any transaction is opened.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter returns a boxed Long, which is unboxed into the primitive long result on
      // return.
      final Long _result = __insertionAdapterOfCardModel.insertAndReturnId(element);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts all given cards in one transaction, so on an exception none of them stay written. The
   * returned list holds one row id per element, in argument order. For example, three cards give a
   * list of three ids, with the first id belonging to the first card.
   */
  @Override
  public List<Long> insert(final CardModel... element) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An empty varargs array writes nothing and yields an empty list, but still opens and
      // commits a transaction.
      final List<Long> _result = __insertionAdapterOfCardModel.insertAndReturnIdsList(element);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes the card's row by id inside a transaction. The affected-row count from handle is
   * discarded, so callers cannot tell whether a row actually existed.
   */
  @Override
  public void delete(final CardModel element) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the id and runs the DELETE once for this single entity.
      __deletionAdapterOfCardModel.handle(element);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the number of rows changed. That is 0 when no row has the entity's id, including when
   * the id is null.
   */
  @Override
  public int update(final CardModel element) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // The count comes from the adapter's execution of the UPDATE and is added to a total that
      // starts at zero.
      _total += __updateAdapterOfCardModel.handle(element);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Updates every given card in one transaction and returns the summed count. For example, three
   * cards of which one has no matching row return 2. An abort on any element throws, and the
   * updates already made in this call are rolled back.
   */
  @Override
  public int update(final CardModel... element) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // handleMultiple runs the same UPDATE once per element and sums the rows each run changed.
      _total += __updateAdapterOfCardModel.handleMultiple(element);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes every card. The shared statement is acquired before the transaction begins and
   * released only in the outer finally, after endTransaction. It is therefore handed back even if
   * beginning, executing or committing the transaction throws.
   */
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement. It must be matched by the release call
    // below, or later callers cannot reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
        // The number of deleted rows returned here is ignored; deleteAll reports nothing to its
        // caller.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Returns LiveData of cards whose status is neither 'REMOVE_REQUESTED' nor 'REJECTED', oldest
   * registered first. No query runs on the caller's thread. The callable below runs on Room's
   * query executor when the LiveData becomes active, and again after each committed change to
   * card_model.
   */
  @Override
  public LiveData<List<CardModel>> findAllActiveCardsLive() {
    // Rows with a NULL status are also left out, because NOT IN on NULL gives NULL rather than
    // true. In SQLite's ascending order, a NULL registered_date sorts before every dated row.
    final String _sql = "SELECT * FROM card_model  WHERE status NOT IN ('REMOVE_REQUESTED', 'REJECTED') ORDER BY registered_date ASC";
    // The query takes no arguments. One pooled statement is acquired here and reused by every
    // rerun of the callable, not acquired anew per refresh.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table array tells the invalidation tracker which table's changes trigger a rerun. The
    // false flag means each run is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"card_model"}, false, new Callable<List<CardModel>>() {
      @Override
      public List<CardModel> call() throws Exception {
        // Runs the query without copying the cursor and with no cancellation signal. Each rerun
        // opens and closes its own cursor.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per run rather than once per row. A
          // missing column throws before any row is mapped.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfRegistrationKey = CursorUtil.getColumnIndexOrThrow(_cursor, "registration_key");
          final int _cursorIndexOfFrontBitmap = CursorUtil.getColumnIndexOrThrow(_cursor, "front_image");
          final int _cursorIndexOfBackBitmap = CursorUtil.getColumnIndexOrThrow(_cursor, "back_image");
          final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "file_id");
          final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
          final int _cursorIndexOfColorId = CursorUtil.getColumnIndexOrThrow(_cursor, "color_id");
          final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
          final int _cursorIndexOfRegisteredDate = CursorUtil.getColumnIndexOrThrow(_cursor, "registered_date");
          final int _cursorIndexOfRequestedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "requested_date");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfUsageNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "usage_number");
          final int _cursorIndexOfAnalyticsAddRequestMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "analytics_add_request_method");
          // The list is sized to the cursor's row count up front, so it does not need to grow
          // while filling.
          final List<CardModel> _result = new ArrayList<CardModel>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final CardModel _item;
            // Each row becomes a new CardModel built with the no-argument constructor and filled
            // through setters. No CardModel instance is shared between rows or between reruns.
            _item = new CardModel();
            final Long _tmpId;
            // isNull is checked before getLong because the primitive getter has no way to return
            // null. Without this check, a NULL id could not come back as a null Long.
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            _item.setId(_tmpId);
            final String _tmpRegistrationKey;
            // The registration key is read with no NULL branch, matching how it is written.
            _tmpRegistrationKey = _cursor.getString(_cursorIndexOfRegistrationKey);
            _item.setRegistrationKey(_tmpRegistrationKey);
            final byte[] _tmpFrontBitmap;
            if (_cursor.isNull(_cursorIndexOfFrontBitmap)) {
              _tmpFrontBitmap = null;
            } else {
              _tmpFrontBitmap = _cursor.getBlob(_cursorIndexOfFrontBitmap);
            }
            _item.setFrontBitmap(_tmpFrontBitmap);
            final byte[] _tmpBackBitmap;
            if (_cursor.isNull(_cursorIndexOfBackBitmap)) {
              _tmpBackBitmap = null;
            } else {
              _tmpBackBitmap = _cursor.getBlob(_cursorIndexOfBackBitmap);
            }
            _item.setBackBitmap(_tmpBackBitmap);
            final byte[] _tmpFileId;
            if (_cursor.isNull(_cursorIndexOfFileId)) {
              _tmpFileId = null;
            } else {
              _tmpFileId = _cursor.getBlob(_cursorIndexOfFileId);
            }
            _item.setFileId(_tmpFileId);
            // Order, colour id and usage number are read through getInt and boxed into Integer,
            // with NULL kept as null.
            final Integer _tmpOrder;
            if (_cursor.isNull(_cursorIndexOfOrder)) {
              _tmpOrder = null;
            } else {
              _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
            }
            _item.setOrder(_tmpOrder);
            final Integer _tmpColorId;
            if (_cursor.isNull(_cursorIndexOfColorId)) {
              _tmpColorId = null;
            } else {
              _tmpColorId = _cursor.getInt(_cursorIndexOfColorId);
            }
            _item.setColorId(_tmpColorId);
            final Date _tmpLastUpdated;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfLastUpdated)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfLastUpdated);
            }
            // The converter turns the stored Long back into a Date. A NULL column reaches the
            // converter as null, so what comes back for a missing date depends on dbToDate.
            _tmpLastUpdated = __cardConverter.dbToDate(_tmp);
            _item.setLastUpdated(_tmpLastUpdated);
            final Date _tmpRegisteredDate;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfRegisteredDate)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfRegisteredDate);
            }
            _tmpRegisteredDate = __cardConverter.dbToDate(_tmp_1);
            _item.setRegisteredDate(_tmpRegisteredDate);
            final Date _tmpRequestedDate;
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfRequestedDate)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfRequestedDate);
            }
            _tmpRequestedDate = __cardConverter.dbToDate(_tmp_2);
            _item.setRequestedDate(_tmpRequestedDate);
            final CardModel.Status _tmpStatus;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfStatus);
            }
            // Status text goes back through the converter to a CardModel.Status. A NULL column
            // reaches the converter as null.
            _tmpStatus = __cardConverter.cardStatusFromString(_tmp_3);
            _item.setStatus(_tmpStatus);
            final Integer _tmpUsageNumber;
            if (_cursor.isNull(_cursorIndexOfUsageNumber)) {
              _tmpUsageNumber = null;
            } else {
              _tmpUsageNumber = _cursor.getInt(_cursorIndexOfUsageNumber);
            }
            _item.setUsageNumber(_tmpUsageNumber);
            final CardModel.AddMethod _tmpAnalyticsAddRequestMethod;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfAnalyticsAddRequestMethod)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfAnalyticsAddRequestMethod);
            }
            _tmpAnalyticsAddRequestMethod = __cardConverter.addRequestMethodFromString(_tmp_4);
            _item.setAnalyticsAddRequestMethod(_tmpAnalyticsAddRequestMethod);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed on every run, including when mapping a row throws. The pooled
          // statement stays held, because later reruns need it.
          _cursor.close();
        }
      }

      // The pooled statement is returned only when this callable is garbage-collected. Until then,
      // the LiveData may rerun the query at any time and needs the statement.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Returns at most three cards whose status is exactly 'ACTIVE', highest usage_number first, with
   * ties broken by earliest registered_date. Example: active cards with usage 9, 5 (registered
   * earlier), 5 (registered later) and 2 come back as 9, the earlier 5, then the later 5; the 2 is
   * cut off by LIMIT 3.
   */
  @Override
  public List<CardModel> findMostUsedCards() {
    // A NULL usage_number sorts after all numbers in SQLite's descending order, so such cards
    // appear only if fewer than three numbered active cards exist. SQLite accepts == as equality.
    final String _sql = "SELECT * FROM card_model WHERE status == 'ACTIVE' ORDER BY usage_number DESC, registered_date ASC LIMIT 3";
    // The statement comes from Room's pool, and the finally block below returns it after the
    // cursor is closed, whether the method succeeds or fails.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // This is a blocking read on the calling thread, so the same suspending-transaction check
    // applies before the query runs.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRegistrationKey = CursorUtil.getColumnIndexOrThrow(_cursor, "registration_key");
      final int _cursorIndexOfFrontBitmap = CursorUtil.getColumnIndexOrThrow(_cursor, "front_image");
      final int _cursorIndexOfBackBitmap = CursorUtil.getColumnIndexOrThrow(_cursor, "back_image");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "file_id");
      final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
      final int _cursorIndexOfColorId = CursorUtil.getColumnIndexOrThrow(_cursor, "color_id");
      final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
      final int _cursorIndexOfRegisteredDate = CursorUtil.getColumnIndexOrThrow(_cursor, "registered_date");
      final int _cursorIndexOfRequestedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "requested_date");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfUsageNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "usage_number");
      final int _cursorIndexOfAnalyticsAddRequestMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "analytics_add_request_method");
      final List<CardModel> _result = new ArrayList<CardModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CardModel _item;
        _item = new CardModel();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpRegistrationKey;
        _tmpRegistrationKey = _cursor.getString(_cursorIndexOfRegistrationKey);
        _item.setRegistrationKey(_tmpRegistrationKey);
        final byte[] _tmpFrontBitmap;
        if (_cursor.isNull(_cursorIndexOfFrontBitmap)) {
          _tmpFrontBitmap = null;
        } else {
          _tmpFrontBitmap = _cursor.getBlob(_cursorIndexOfFrontBitmap);
        }
        _item.setFrontBitmap(_tmpFrontBitmap);
        final byte[] _tmpBackBitmap;
        if (_cursor.isNull(_cursorIndexOfBackBitmap)) {
          _tmpBackBitmap = null;
        } else {
          _tmpBackBitmap = _cursor.getBlob(_cursorIndexOfBackBitmap);
        }
        _item.setBackBitmap(_tmpBackBitmap);
        final byte[] _tmpFileId;
        if (_cursor.isNull(_cursorIndexOfFileId)) {
          _tmpFileId = null;
        } else {
          _tmpFileId = _cursor.getBlob(_cursorIndexOfFileId);
        }
        _item.setFileId(_tmpFileId);
        final Integer _tmpOrder;
        if (_cursor.isNull(_cursorIndexOfOrder)) {
          _tmpOrder = null;
        } else {
          _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
        }
        _item.setOrder(_tmpOrder);
        final Integer _tmpColorId;
        if (_cursor.isNull(_cursorIndexOfColorId)) {
          _tmpColorId = null;
        } else {
          _tmpColorId = _cursor.getInt(_cursorIndexOfColorId);
        }
        _item.setColorId(_tmpColorId);
        final Date _tmpLastUpdated;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfLastUpdated)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfLastUpdated);
        }
        _tmpLastUpdated = __cardConverter.dbToDate(_tmp);
        _item.setLastUpdated(_tmpLastUpdated);
        final Date _tmpRegisteredDate;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfRegisteredDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfRegisteredDate);
        }
        _tmpRegisteredDate = __cardConverter.dbToDate(_tmp_1);
        _item.setRegisteredDate(_tmpRegisteredDate);
        final Date _tmpRequestedDate;
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfRequestedDate)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfRequestedDate);
        }
        _tmpRequestedDate = __cardConverter.dbToDate(_tmp_2);
        _item.setRequestedDate(_tmpRequestedDate);
        final CardModel.Status _tmpStatus;
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfStatus);
        }
        _tmpStatus = __cardConverter.cardStatusFromString(_tmp_3);
        _item.setStatus(_tmpStatus);
        final Integer _tmpUsageNumber;
        if (_cursor.isNull(_cursorIndexOfUsageNumber)) {
          _tmpUsageNumber = null;
        } else {
          _tmpUsageNumber = _cursor.getInt(_cursorIndexOfUsageNumber);
        }
        _item.setUsageNumber(_tmpUsageNumber);
        final CardModel.AddMethod _tmpAnalyticsAddRequestMethod;
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfAnalyticsAddRequestMethod)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfAnalyticsAddRequestMethod);
        }
        _tmpAnalyticsAddRequestMethod = __cardConverter.addRequestMethodFromString(_tmp_4);
        _item.setAnalyticsAddRequestMethod(_tmpAnalyticsAddRequestMethod);
        _result.add(_item);
      }
      // No matching row yields an empty list, never null.
      return _result;
    } finally {
      // The cursor is closed before the statement goes back to the pool. Both happen even if
      // mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Uses the same status filter as findAllActiveCardsLive but blocks the caller and has no ORDER
   * BY. Row order is left to SQLite, so callers that need a fixed sequence must sort the result
   * themselves.
   */
  @Override
  public List<CardModel> findAllActiveCards() {
    // As in the live version, rows with NULL status fail the NOT IN test and are excluded.
    final String _sql = "SELECT * FROM card_model  WHERE status NOT IN ('REMOVE_REQUESTED', 'REJECTED')";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The row mapping from here on is the same as in every other query of this class. A column
      // added to CardModel must be read in each of them, or it will stay at its default in some
      // results.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRegistrationKey = CursorUtil.getColumnIndexOrThrow(_cursor, "registration_key");
      final int _cursorIndexOfFrontBitmap = CursorUtil.getColumnIndexOrThrow(_cursor, "front_image");
      final int _cursorIndexOfBackBitmap = CursorUtil.getColumnIndexOrThrow(_cursor, "back_image");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "file_id");
      final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
      final int _cursorIndexOfColorId = CursorUtil.getColumnIndexOrThrow(_cursor, "color_id");
      final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
      final int _cursorIndexOfRegisteredDate = CursorUtil.getColumnIndexOrThrow(_cursor, "registered_date");
      final int _cursorIndexOfRequestedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "requested_date");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfUsageNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "usage_number");
      final int _cursorIndexOfAnalyticsAddRequestMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "analytics_add_request_method");
      final List<CardModel> _result = new ArrayList<CardModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CardModel _item;
        _item = new CardModel();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpRegistrationKey;
        _tmpRegistrationKey = _cursor.getString(_cursorIndexOfRegistrationKey);
        _item.setRegistrationKey(_tmpRegistrationKey);
        final byte[] _tmpFrontBitmap;
        if (_cursor.isNull(_cursorIndexOfFrontBitmap)) {
          _tmpFrontBitmap = null;
        } else {
          _tmpFrontBitmap = _cursor.getBlob(_cursorIndexOfFrontBitmap);
        }
        _item.setFrontBitmap(_tmpFrontBitmap);
        final byte[] _tmpBackBitmap;
        if (_cursor.isNull(_cursorIndexOfBackBitmap)) {
          _tmpBackBitmap = null;
        } else {
          _tmpBackBitmap = _cursor.getBlob(_cursorIndexOfBackBitmap);
        }
        _item.setBackBitmap(_tmpBackBitmap);
        final byte[] _tmpFileId;
        if (_cursor.isNull(_cursorIndexOfFileId)) {
          _tmpFileId = null;
        } else {
          _tmpFileId = _cursor.getBlob(_cursorIndexOfFileId);
        }
        _item.setFileId(_tmpFileId);
        final Integer _tmpOrder;
        if (_cursor.isNull(_cursorIndexOfOrder)) {
          _tmpOrder = null;
        } else {
          _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
        }
        _item.setOrder(_tmpOrder);
        final Integer _tmpColorId;
        if (_cursor.isNull(_cursorIndexOfColorId)) {
          _tmpColorId = null;
        } else {
          _tmpColorId = _cursor.getInt(_cursorIndexOfColorId);
        }
        _item.setColorId(_tmpColorId);
        final Date _tmpLastUpdated;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfLastUpdated)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfLastUpdated);
        }
        _tmpLastUpdated = __cardConverter.dbToDate(_tmp);
        _item.setLastUpdated(_tmpLastUpdated);
        final Date _tmpRegisteredDate;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfRegisteredDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfRegisteredDate);
        }
        _tmpRegisteredDate = __cardConverter.dbToDate(_tmp_1);
        _item.setRegisteredDate(_tmpRegisteredDate);
        final Date _tmpRequestedDate;
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfRequestedDate)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfRequestedDate);
        }
        _tmpRequestedDate = __cardConverter.dbToDate(_tmp_2);
        _item.setRequestedDate(_tmpRequestedDate);
        final CardModel.Status _tmpStatus;
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfStatus);
        }
        _tmpStatus = __cardConverter.cardStatusFromString(_tmp_3);
        _item.setStatus(_tmpStatus);
        final Integer _tmpUsageNumber;
        if (_cursor.isNull(_cursorIndexOfUsageNumber)) {
          _tmpUsageNumber = null;
        } else {
          _tmpUsageNumber = _cursor.getInt(_cursorIndexOfUsageNumber);
        }
        _item.setUsageNumber(_tmpUsageNumber);
        final CardModel.AddMethod _tmpAnalyticsAddRequestMethod;
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfAnalyticsAddRequestMethod)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfAnalyticsAddRequestMethod);
        }
        _tmpAnalyticsAddRequestMethod = __cardConverter.addRequestMethodFromString(_tmp_4);
        _item.setAnalyticsAddRequestMethod(_tmpAnalyticsAddRequestMethod);
        _result.add(_item);
      }
      // The returned list is a fresh ArrayList owned by the caller and no longer connected to the
      // cursor.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every row whose registration_key equals the argument. The result is a list because
   * nothing in this query limits the match to one row; an unknown key gives an empty list.
   */
  @Override
  public List<CardModel> findCardByRegistrationKey(final String registrationKey) {
    final String _sql = "SELECT *  FROM card_model WHERE registration_key = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The key is bound as text with no NULL branch, so callers must pass a non-null key. The
    // placeholder index starts at 1, as SQLite requires.
    _statement.bindString(_argIndex, registrationKey);
    __db.assertNotSuspendingTransaction();
    // Runs on the calling thread, after the suspending-transaction check on the line above.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRegistrationKey = CursorUtil.getColumnIndexOrThrow(_cursor, "registration_key");
      final int _cursorIndexOfFrontBitmap = CursorUtil.getColumnIndexOrThrow(_cursor, "front_image");
      final int _cursorIndexOfBackBitmap = CursorUtil.getColumnIndexOrThrow(_cursor, "back_image");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "file_id");
      final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
      final int _cursorIndexOfColorId = CursorUtil.getColumnIndexOrThrow(_cursor, "color_id");
      final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
      final int _cursorIndexOfRegisteredDate = CursorUtil.getColumnIndexOrThrow(_cursor, "registered_date");
      final int _cursorIndexOfRequestedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "requested_date");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfUsageNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "usage_number");
      final int _cursorIndexOfAnalyticsAddRequestMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "analytics_add_request_method");
      final List<CardModel> _result = new ArrayList<CardModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CardModel _item;
        _item = new CardModel();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpRegistrationKey;
        _tmpRegistrationKey = _cursor.getString(_cursorIndexOfRegistrationKey);
        _item.setRegistrationKey(_tmpRegistrationKey);
        final byte[] _tmpFrontBitmap;
        if (_cursor.isNull(_cursorIndexOfFrontBitmap)) {
          _tmpFrontBitmap = null;
        } else {
          _tmpFrontBitmap = _cursor.getBlob(_cursorIndexOfFrontBitmap);
        }
        _item.setFrontBitmap(_tmpFrontBitmap);
        final byte[] _tmpBackBitmap;
        if (_cursor.isNull(_cursorIndexOfBackBitmap)) {
          _tmpBackBitmap = null;
        } else {
          _tmpBackBitmap = _cursor.getBlob(_cursorIndexOfBackBitmap);
        }
        _item.setBackBitmap(_tmpBackBitmap);
        final byte[] _tmpFileId;
        if (_cursor.isNull(_cursorIndexOfFileId)) {
          _tmpFileId = null;
        } else {
          _tmpFileId = _cursor.getBlob(_cursorIndexOfFileId);
        }
        _item.setFileId(_tmpFileId);
        final Integer _tmpOrder;
        if (_cursor.isNull(_cursorIndexOfOrder)) {
          _tmpOrder = null;
        } else {
          _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
        }
        _item.setOrder(_tmpOrder);
        final Integer _tmpColorId;
        if (_cursor.isNull(_cursorIndexOfColorId)) {
          _tmpColorId = null;
        } else {
          _tmpColorId = _cursor.getInt(_cursorIndexOfColorId);
        }
        _item.setColorId(_tmpColorId);
        final Date _tmpLastUpdated;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfLastUpdated)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfLastUpdated);
        }
        _tmpLastUpdated = __cardConverter.dbToDate(_tmp);
        _item.setLastUpdated(_tmpLastUpdated);
        final Date _tmpRegisteredDate;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfRegisteredDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfRegisteredDate);
        }
        _tmpRegisteredDate = __cardConverter.dbToDate(_tmp_1);
        _item.setRegisteredDate(_tmpRegisteredDate);
        final Date _tmpRequestedDate;
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfRequestedDate)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfRequestedDate);
        }
        _tmpRequestedDate = __cardConverter.dbToDate(_tmp_2);
        _item.setRequestedDate(_tmpRequestedDate);
        final CardModel.Status _tmpStatus;
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfStatus);
        }
        _tmpStatus = __cardConverter.cardStatusFromString(_tmp_3);
        _item.setStatus(_tmpStatus);
        final Integer _tmpUsageNumber;
        if (_cursor.isNull(_cursorIndexOfUsageNumber)) {
          _tmpUsageNumber = null;
        } else {
          _tmpUsageNumber = _cursor.getInt(_cursorIndexOfUsageNumber);
        }
        _item.setUsageNumber(_tmpUsageNumber);
        final CardModel.AddMethod _tmpAnalyticsAddRequestMethod;
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfAnalyticsAddRequestMethod)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfAnalyticsAddRequestMethod);
        }
        _tmpAnalyticsAddRequestMethod = __cardConverter.addRequestMethodFromString(_tmp_4);
        _item.setAnalyticsAddRequestMethod(_tmpAnalyticsAddRequestMethod);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Finds rows whose file_id BLOB equals the given bytes. SQLite compares BLOBs byte by byte, so a
   * match needs the same length and the same content.
   */
  @Override
  public List<CardModel> findCardByFileId(final byte[] fileId) {
    final String _sql = "SELECT *  FROM card_model WHERE file_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The array is bound as a BLOB parameter with no NULL branch, so a non-null array is expected
    // here.
    _statement.bindBlob(_argIndex, fileId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRegistrationKey = CursorUtil.getColumnIndexOrThrow(_cursor, "registration_key");
      final int _cursorIndexOfFrontBitmap = CursorUtil.getColumnIndexOrThrow(_cursor, "front_image");
      final int _cursorIndexOfBackBitmap = CursorUtil.getColumnIndexOrThrow(_cursor, "back_image");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "file_id");
      final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
      final int _cursorIndexOfColorId = CursorUtil.getColumnIndexOrThrow(_cursor, "color_id");
      final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
      final int _cursorIndexOfRegisteredDate = CursorUtil.getColumnIndexOrThrow(_cursor, "registered_date");
      final int _cursorIndexOfRequestedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "requested_date");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfUsageNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "usage_number");
      final int _cursorIndexOfAnalyticsAddRequestMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "analytics_add_request_method");
      final List<CardModel> _result = new ArrayList<CardModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CardModel _item;
        _item = new CardModel();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpRegistrationKey;
        _tmpRegistrationKey = _cursor.getString(_cursorIndexOfRegistrationKey);
        _item.setRegistrationKey(_tmpRegistrationKey);
        final byte[] _tmpFrontBitmap;
        if (_cursor.isNull(_cursorIndexOfFrontBitmap)) {
          _tmpFrontBitmap = null;
        } else {
          _tmpFrontBitmap = _cursor.getBlob(_cursorIndexOfFrontBitmap);
        }
        _item.setFrontBitmap(_tmpFrontBitmap);
        final byte[] _tmpBackBitmap;
        if (_cursor.isNull(_cursorIndexOfBackBitmap)) {
          _tmpBackBitmap = null;
        } else {
          _tmpBackBitmap = _cursor.getBlob(_cursorIndexOfBackBitmap);
        }
        _item.setBackBitmap(_tmpBackBitmap);
        final byte[] _tmpFileId;
        if (_cursor.isNull(_cursorIndexOfFileId)) {
          _tmpFileId = null;
        } else {
          // The file id is read back as the stored byte array. It can therefore be passed straight
          // to this method again to find the same rows.
          _tmpFileId = _cursor.getBlob(_cursorIndexOfFileId);
        }
        _item.setFileId(_tmpFileId);
        final Integer _tmpOrder;
        if (_cursor.isNull(_cursorIndexOfOrder)) {
          _tmpOrder = null;
        } else {
          _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
        }
        _item.setOrder(_tmpOrder);
        final Integer _tmpColorId;
        if (_cursor.isNull(_cursorIndexOfColorId)) {
          _tmpColorId = null;
        } else {
          _tmpColorId = _cursor.getInt(_cursorIndexOfColorId);
        }
        _item.setColorId(_tmpColorId);
        final Date _tmpLastUpdated;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfLastUpdated)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfLastUpdated);
        }
        _tmpLastUpdated = __cardConverter.dbToDate(_tmp);
        _item.setLastUpdated(_tmpLastUpdated);
        final Date _tmpRegisteredDate;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfRegisteredDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfRegisteredDate);
        }
        _tmpRegisteredDate = __cardConverter.dbToDate(_tmp_1);
        _item.setRegisteredDate(_tmpRegisteredDate);
        final Date _tmpRequestedDate;
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfRequestedDate)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfRequestedDate);
        }
        _tmpRequestedDate = __cardConverter.dbToDate(_tmp_2);
        _item.setRequestedDate(_tmpRequestedDate);
        final CardModel.Status _tmpStatus;
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfStatus);
        }
        _tmpStatus = __cardConverter.cardStatusFromString(_tmp_3);
        _item.setStatus(_tmpStatus);
        final Integer _tmpUsageNumber;
        if (_cursor.isNull(_cursorIndexOfUsageNumber)) {
          _tmpUsageNumber = null;
        } else {
          _tmpUsageNumber = _cursor.getInt(_cursorIndexOfUsageNumber);
        }
        _item.setUsageNumber(_tmpUsageNumber);
        final CardModel.AddMethod _tmpAnalyticsAddRequestMethod;
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfAnalyticsAddRequestMethod)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfAnalyticsAddRequestMethod);
        }
        _tmpAnalyticsAddRequestMethod = __cardConverter.addRequestMethodFromString(_tmp_4);
        _item.setAnalyticsAddRequestMethod(_tmpAnalyticsAddRequestMethod);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns rows with the given status, ordered by last_updated ascending. The order compares the
   * numbers the converter stored, so rows with a NULL last_updated come first.
   */
  @Override
  public List<CardModel> findByStatusOrderByLastUpdated(final CardModel.Status status) {
    final String _sql = "SELECT * FROM card_model WHERE status = ?  ORDER BY last_updated ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The enum is converted with the same converter used on writes, so the bound text matches
    // stored values. If the converter returns null, the placeholder is bound to NULL. Because
    // status = NULL is never true, the result is then empty.
    final String _tmp = __cardConverter.stringFromCardStatus(status);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    __db.assertNotSuspendingTransaction();
    // The query blocks the calling thread until the cursor is ready. The cursor and statement are
    // both cleaned up in the finally block below.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRegistrationKey = CursorUtil.getColumnIndexOrThrow(_cursor, "registration_key");
      final int _cursorIndexOfFrontBitmap = CursorUtil.getColumnIndexOrThrow(_cursor, "front_image");
      final int _cursorIndexOfBackBitmap = CursorUtil.getColumnIndexOrThrow(_cursor, "back_image");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "file_id");
      final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
      final int _cursorIndexOfColorId = CursorUtil.getColumnIndexOrThrow(_cursor, "color_id");
      final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
      final int _cursorIndexOfRegisteredDate = CursorUtil.getColumnIndexOrThrow(_cursor, "registered_date");
      final int _cursorIndexOfRequestedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "requested_date");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfUsageNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "usage_number");
      final int _cursorIndexOfAnalyticsAddRequestMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "analytics_add_request_method");
      final List<CardModel> _result = new ArrayList<CardModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CardModel _item;
        _item = new CardModel();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpRegistrationKey;
        _tmpRegistrationKey = _cursor.getString(_cursorIndexOfRegistrationKey);
        _item.setRegistrationKey(_tmpRegistrationKey);
        final byte[] _tmpFrontBitmap;
        if (_cursor.isNull(_cursorIndexOfFrontBitmap)) {
          _tmpFrontBitmap = null;
        } else {
          _tmpFrontBitmap = _cursor.getBlob(_cursorIndexOfFrontBitmap);
        }
        _item.setFrontBitmap(_tmpFrontBitmap);
        final byte[] _tmpBackBitmap;
        if (_cursor.isNull(_cursorIndexOfBackBitmap)) {
          _tmpBackBitmap = null;
        } else {
          _tmpBackBitmap = _cursor.getBlob(_cursorIndexOfBackBitmap);
        }
        _item.setBackBitmap(_tmpBackBitmap);
        final byte[] _tmpFileId;
        if (_cursor.isNull(_cursorIndexOfFileId)) {
          _tmpFileId = null;
        } else {
          _tmpFileId = _cursor.getBlob(_cursorIndexOfFileId);
        }
        _item.setFileId(_tmpFileId);
        final Integer _tmpOrder;
        if (_cursor.isNull(_cursorIndexOfOrder)) {
          _tmpOrder = null;
        } else {
          _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
        }
        _item.setOrder(_tmpOrder);
        final Integer _tmpColorId;
        if (_cursor.isNull(_cursorIndexOfColorId)) {
          _tmpColorId = null;
        } else {
          _tmpColorId = _cursor.getInt(_cursorIndexOfColorId);
        }
        _item.setColorId(_tmpColorId);
        final Date _tmpLastUpdated;
        // Local names shift by one here (_tmp_1 holds last_updated, not registered_date) because
        // _tmp already holds the bound status text.
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfLastUpdated)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfLastUpdated);
        }
        _tmpLastUpdated = __cardConverter.dbToDate(_tmp_1);
        _item.setLastUpdated(_tmpLastUpdated);
        final Date _tmpRegisteredDate;
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfRegisteredDate)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfRegisteredDate);
        }
        _tmpRegisteredDate = __cardConverter.dbToDate(_tmp_2);
        _item.setRegisteredDate(_tmpRegisteredDate);
        final Date _tmpRequestedDate;
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfRequestedDate)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfRequestedDate);
        }
        _tmpRequestedDate = __cardConverter.dbToDate(_tmp_3);
        _item.setRequestedDate(_tmpRequestedDate);
        final CardModel.Status _tmpStatus;
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfStatus);
        }
        // Every row read here was chosen by status, so this status normally converts back to the
        // value that was asked for.
        _tmpStatus = __cardConverter.cardStatusFromString(_tmp_4);
        _item.setStatus(_tmpStatus);
        final Integer _tmpUsageNumber;
        if (_cursor.isNull(_cursorIndexOfUsageNumber)) {
          _tmpUsageNumber = null;
        } else {
          _tmpUsageNumber = _cursor.getInt(_cursorIndexOfUsageNumber);
        }
        _item.setUsageNumber(_tmpUsageNumber);
        final CardModel.AddMethod _tmpAnalyticsAddRequestMethod;
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfAnalyticsAddRequestMethod)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfAnalyticsAddRequestMethod);
        }
        _tmpAnalyticsAddRequestMethod = __cardConverter.addRequestMethodFromString(_tmp_5);
        _item.setAnalyticsAddRequestMethod(_tmpAnalyticsAddRequestMethod);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Filters like findByStatusOrderByLastUpdated but with no ORDER BY, so row order is left to
   * SQLite.
   */
  @Override
  public List<CardModel> findByStatus(final CardModel.Status status) {
    final String _sql = "SELECT * FROM card_model WHERE status = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null result from the converter is bound as NULL, and no row can match it, so the result is
    // an empty list.
    final String _tmp = __cardConverter.stringFromCardStatus(status);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRegistrationKey = CursorUtil.getColumnIndexOrThrow(_cursor, "registration_key");
      final int _cursorIndexOfFrontBitmap = CursorUtil.getColumnIndexOrThrow(_cursor, "front_image");
      final int _cursorIndexOfBackBitmap = CursorUtil.getColumnIndexOrThrow(_cursor, "back_image");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "file_id");
      final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
      final int _cursorIndexOfColorId = CursorUtil.getColumnIndexOrThrow(_cursor, "color_id");
      final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
      final int _cursorIndexOfRegisteredDate = CursorUtil.getColumnIndexOrThrow(_cursor, "registered_date");
      final int _cursorIndexOfRequestedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "requested_date");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfUsageNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "usage_number");
      final int _cursorIndexOfAnalyticsAddRequestMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "analytics_add_request_method");
      final List<CardModel> _result = new ArrayList<CardModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CardModel _item;
        _item = new CardModel();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpRegistrationKey;
        _tmpRegistrationKey = _cursor.getString(_cursorIndexOfRegistrationKey);
        _item.setRegistrationKey(_tmpRegistrationKey);
        final byte[] _tmpFrontBitmap;
        if (_cursor.isNull(_cursorIndexOfFrontBitmap)) {
          _tmpFrontBitmap = null;
        } else {
          _tmpFrontBitmap = _cursor.getBlob(_cursorIndexOfFrontBitmap);
        }
        _item.setFrontBitmap(_tmpFrontBitmap);
        final byte[] _tmpBackBitmap;
        if (_cursor.isNull(_cursorIndexOfBackBitmap)) {
          _tmpBackBitmap = null;
        } else {
          _tmpBackBitmap = _cursor.getBlob(_cursorIndexOfBackBitmap);
        }
        _item.setBackBitmap(_tmpBackBitmap);
        final byte[] _tmpFileId;
        if (_cursor.isNull(_cursorIndexOfFileId)) {
          _tmpFileId = null;
        } else {
          _tmpFileId = _cursor.getBlob(_cursorIndexOfFileId);
        }
        _item.setFileId(_tmpFileId);
        final Integer _tmpOrder;
        if (_cursor.isNull(_cursorIndexOfOrder)) {
          _tmpOrder = null;
        } else {
          _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
        }
        _item.setOrder(_tmpOrder);
        final Integer _tmpColorId;
        if (_cursor.isNull(_cursorIndexOfColorId)) {
          _tmpColorId = null;
        } else {
          _tmpColorId = _cursor.getInt(_cursorIndexOfColorId);
        }
        _item.setColorId(_tmpColorId);
        final Date _tmpLastUpdated;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfLastUpdated)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfLastUpdated);
        }
        _tmpLastUpdated = __cardConverter.dbToDate(_tmp_1);
        _item.setLastUpdated(_tmpLastUpdated);
        final Date _tmpRegisteredDate;
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfRegisteredDate)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfRegisteredDate);
        }
        _tmpRegisteredDate = __cardConverter.dbToDate(_tmp_2);
        _item.setRegisteredDate(_tmpRegisteredDate);
        final Date _tmpRequestedDate;
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfRequestedDate)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfRequestedDate);
        }
        _tmpRequestedDate = __cardConverter.dbToDate(_tmp_3);
        _item.setRequestedDate(_tmpRequestedDate);
        final CardModel.Status _tmpStatus;
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfStatus);
        }
        _tmpStatus = __cardConverter.cardStatusFromString(_tmp_4);
        _item.setStatus(_tmpStatus);
        final Integer _tmpUsageNumber;
        if (_cursor.isNull(_cursorIndexOfUsageNumber)) {
          _tmpUsageNumber = null;
        } else {
          _tmpUsageNumber = _cursor.getInt(_cursorIndexOfUsageNumber);
        }
        _item.setUsageNumber(_tmpUsageNumber);
        final CardModel.AddMethod _tmpAnalyticsAddRequestMethod;
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfAnalyticsAddRequestMethod)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfAnalyticsAddRequestMethod);
        }
        _tmpAnalyticsAddRequestMethod = __cardConverter.addRequestMethodFromString(_tmp_5);
        _item.setAnalyticsAddRequestMethod(_tmpAnalyticsAddRequestMethod);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reports no converters that must be supplied to the database from outside. The CardConverter
   * this class uses is created in its own field.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
