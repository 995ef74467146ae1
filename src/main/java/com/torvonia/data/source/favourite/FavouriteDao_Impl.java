/*
 * Implements FavouriteDao on a RoomDatabase by mapping each FavouriteEntity to the twelve columns
 * of the favourite table and back. Writes bind entity fields through adapters built once in the
 * constructor and run inside a transaction, so a batch either commits whole or rolls back.
 * Blocking reads run a query, pass each cursor row to entityCursorConverter and close the cursor
 * before returning. The Rx reads run the same query only when the Single is subscribed. Days and
 * times are stored as strings through FavouriteTypeConverter, and booleans are stored as 1 or 0.
 */
package com.torvonia.data.source.favourite;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.torvonia.data.util.FavouriteTypeConverter;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FavouriteDao_Impl implements FavouriteDao {
  // Every adapter and query runs against this database, and its transactions wrap every write
  // method.
  private final RoomDatabase __db;

  // Builds and binds the INSERT used by insert(). Its bind indexes must follow the column order
  // written in its SQL.
  private final EntityInsertionAdapter<FavouriteEntity> __insertionAdapterOfFavouriteEntity;

  private final EntityDeletionOrUpdateAdapter<FavouriteEntity> __deletionAdapterOfFavouriteEntity;

  private final EntityDeletionOrUpdateAdapter<FavouriteEntity> __updateAdapterOfFavouriteEntity;

  // Reusable DELETE-by-id statement. deleteById acquires it, binds the id and must release it
  // afterwards.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public FavouriteDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFavouriteEntity = new EntityInsertionAdapter<FavouriteEntity>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT, a row that breaks a constraint, such as an id already in the table,
        // throws instead of replacing the existing row.
        return "INSERT OR ABORT INTO `favourite` (`id`,`line_code`,`origin`,`origin_stop_code`,`destination`,`destination_stop_code`,`days`,`times`,`label`,`receive_notification`,`display_in_widget`,`is_service_up`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FavouriteEntity value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getLineCode() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLineCode());
        }
        if (value.getOrigin() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getOrigin());
        }
        if (value.getOriginStopCode() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getOriginStopCode());
        }
        if (value.getDestination() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDestination());
        }
        if (value.getDestStopCode() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDestStopCode());
        }
        // Days and times go in as the single string FavouriteTypeConverter makes from the list. A
        // null result is stored as NULL.
        final String _tmp;
        _tmp = FavouriteTypeConverter.stringListToString(value.getDays());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = FavouriteTypeConverter.stringListToString(value.getTimes());
        if (_tmp_1 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_1);
        }
        if (value.getLabel() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getLabel());
        }
        final int _tmp_2;
        // Booleans are stored as 1 or 0, and entityCursorConverter reads any nonzero value back as
        // true.
        _tmp_2 = value.isReceiveNotification() ? 1 : 0;
        stmt.bindLong(10, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isDisplayInWidget() ? 1 : 0;
        stmt.bindLong(11, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.isServiceUp() ? 1 : 0;
        stmt.bindLong(12, _tmp_4);
      }
    };
    this.__deletionAdapterOfFavouriteEntity = new EntityDeletionOrUpdateAdapter<FavouriteEntity>(__db) {
      @Override
      public String createQuery() {
        // Only the primary key picks the row to delete. The entity's other fields play no part.
        return "DELETE FROM `favourite` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FavouriteEntity value) {
        // With a null id the WHERE clause compares against NULL, which matches no row, so nothing
        // is deleted.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfFavouriteEntity = new EntityDeletionOrUpdateAdapter<FavouriteEntity>(__db) {
      @Override
      public String createQuery() {
        // Rewrites every column, id included, of the row whose id equals the entity's id. The
        // thirteenth parameter is that WHERE key.
        return "UPDATE OR ABORT `favourite` SET `id` = ?,`line_code` = ?,`origin` = ?,`origin_stop_code` = ?,`destination` = ?,`destination_stop_code` = ?,`days` = ?,`times` = ?,`label` = ?,`receive_notification` = ?,`display_in_widget` = ?,`is_service_up` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FavouriteEntity value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getLineCode() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLineCode());
        }
        if (value.getOrigin() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getOrigin());
        }
        if (value.getOriginStopCode() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getOriginStopCode());
        }
        if (value.getDestination() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDestination());
        }
        if (value.getDestStopCode() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDestStopCode());
        }
        final String _tmp;
        _tmp = FavouriteTypeConverter.stringListToString(value.getDays());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = FavouriteTypeConverter.stringListToString(value.getTimes());
        if (_tmp_1 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_1);
        }
        if (value.getLabel() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getLabel());
        }
        final int _tmp_2;
        _tmp_2 = value.isReceiveNotification() ? 1 : 0;
        stmt.bindLong(10, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isDisplayInWidget() ? 1 : 0;
        stmt.bindLong(11, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.isServiceUp() ? 1 : 0;
        stmt.bindLong(12, _tmp_4);
        // The WHERE key is bound from the same getter as column 1, so an update never changes a
        // row's id. A null id matches no row and updates nothing.
        if (value.getId() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Same SQL as the deleteById query in FavouriteDao, with :id turned into a positional
        // parameter.
        final String _query = "DELETE FROM favourite WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public long[] insert(final FavouriteEntity... favouriteEntities) {
    // Throws if a suspending transaction is open on this thread. All entities then go in under one
    // transaction, so a failure on any of them also undoes the rows inserted before it.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns one row id per entity, in argument order. For example, inserting two favourites
      // with null ids into a table that never held rows gives {1, 2}.
      final long[] _result = __insertionAdapterOfFavouriteEntity.insertAndReturnIdsArray(favouriteEntities);
      // Without this mark, endTransaction in the finally block rolls back, so an exception from
      // the adapter leaves the table unchanged.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final FavouriteEntity... favouriteEntities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the DELETE once per entity. Entities whose id matches no row are passed over without
      // error, and the count of deleted rows is discarded.
      __deletionAdapterOfFavouriteEntity.handleMultiple(favouriteEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final FavouriteEntity... favouriteEntities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each entity is updated by its id inside one transaction. Because of UPDATE OR ABORT, a
      // constraint failure throws and rolls back the whole batch.
      __updateAdapterOfFavouriteEntity.handleMultiple(favouriteEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(final int id) {
    __db.assertNotSuspendingTransaction();
    // The statement is bound before the transaction starts but released only in finally, after
    // endTransaction, so it goes back for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // When no favourite has this id, zero rows are deleted and no error is raised.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public List<FavouriteEntity> getAll() {
    final String _sql = "SELECT * FROM favourite";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The cursor's count sizes the list up front. An empty table gives an empty list, not null.
      final List<FavouriteEntity> _result = new ArrayList<FavouriteEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FavouriteEntity _item;
        _item = entityCursorConverter(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled query is released, on both the normal path and the
      // exception path.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Single<List<FavouriteEntity>> getAllRx() {
    final String _sql = "SELECT * FROM favourite";
    // The query is acquired now but runs only inside call(), so each subscription to the Single
    // runs the SELECT afresh.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<List<FavouriteEntity>>() {
      @Override
      public List<FavouriteEntity> call() throws Exception {
        // Same cursor walk as getAll, run on whichever thread subscribes.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<FavouriteEntity> _result = new ArrayList<FavouriteEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FavouriteEntity _item;
            _item = entityCursorConverter(_cursor);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here. The query stays held so a later subscription can run
          // it again.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is released only when this Callable is finalized by the garbage
        // collector.
        _statement.release();
      }
    });
  }

  @Override
  public FavouriteEntity getById(final int id) {
    final String _sql = "SELECT * FROM favourite WHERE id = ? LIMIT 1";
    // One argument slot, filled with the id as a long at index 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final FavouriteEntity _result;
      // LIMIT 1 gives at most one row. With none, moveToFirst is false and the method returns
      // null.
      if(_cursor.moveToFirst()) {
        _result = entityCursorConverter(_cursor);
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
  public Single<FavouriteEntity> getByIdRx(final int id) {
    final String _sql = "SELECT * FROM favourite WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return RxRoom.createSingle(new Callable<FavouriteEntity>() {
      @Override
      public FavouriteEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final FavouriteEntity _result;
          if(_cursor.moveToFirst()) {
            _result = entityCursorConverter(_cursor);
          } else {
            _result = null;
          }
          // Unlike getById, a missing row does not produce null. The Single fails with
          // EmptyResultSetException, whose message carries the SQL text.
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Builds a FavouriteEntity from the cursor's current row, so callers must move the cursor there
  // first. Columns are found by name, and a column absent from the result (index -1) leaves that
  // field unset at its default.
  private FavouriteEntity entityCursorConverter(Cursor cursor) {
    final int _cursorIndexOfId = cursor.getColumnIndex("id");
    final int _cursorIndexOfLineCode = cursor.getColumnIndex("line_code");
    final int _cursorIndexOfOrigin = cursor.getColumnIndex("origin");
    final int _cursorIndexOfOriginStopCode = cursor.getColumnIndex("origin_stop_code");
    final int _cursorIndexOfDestination = cursor.getColumnIndex("destination");
    final int _cursorIndexOfDestStopCode = cursor.getColumnIndex("destination_stop_code");
    final int _cursorIndexOfDays = cursor.getColumnIndex("days");
    final int _cursorIndexOfTimes = cursor.getColumnIndex("times");
    final int _cursorIndexOfLabel = cursor.getColumnIndex("label");
    final int _cursorIndexOfReceiveNotification = cursor.getColumnIndex("receive_notification");
    final int _cursorIndexOfDisplayInWidget = cursor.getColumnIndex("display_in_widget");
    final int _cursorIndexOfIsServiceUp = cursor.getColumnIndex("is_service_up");
    final FavouriteEntity _result = new FavouriteEntity();
    final Integer _tmpId;
    if (_cursorIndexOfId != -1) {
      // isNull keeps a NULL id as null rather than turning it into a number through getInt.
      if (cursor.isNull(_cursorIndexOfId)) {
        _tmpId = null;
      } else {
        _tmpId = cursor.getInt(_cursorIndexOfId);
      }
      _result.setId(_tmpId);
    }
    final String _tmpLineCode;
    if (_cursorIndexOfLineCode != -1) {
      // getString already returns null for a NULL column, so the string fields need no isNull
      // check.
      _tmpLineCode = cursor.getString(_cursorIndexOfLineCode);
      _result.setLineCode(_tmpLineCode);
    }
    final String _tmpOrigin;
    if (_cursorIndexOfOrigin != -1) {
      _tmpOrigin = cursor.getString(_cursorIndexOfOrigin);
      _result.setOrigin(_tmpOrigin);
    }
    final String _tmpOriginStopCode;
    if (_cursorIndexOfOriginStopCode != -1) {
      _tmpOriginStopCode = cursor.getString(_cursorIndexOfOriginStopCode);
      _result.setOriginStopCode(_tmpOriginStopCode);
    }
    final String _tmpDestination;
    if (_cursorIndexOfDestination != -1) {
      _tmpDestination = cursor.getString(_cursorIndexOfDestination);
      _result.setDestination(_tmpDestination);
    }
    final String _tmpDestStopCode;
    if (_cursorIndexOfDestStopCode != -1) {
      _tmpDestStopCode = cursor.getString(_cursorIndexOfDestStopCode);
      _result.setDestStopCode(_tmpDestStopCode);
    }
    final List<String> _tmpDays;
    if (_cursorIndexOfDays != -1) {
      final String _tmp;
      // The stored string is turned back into a list. setDays then copies that list into a new
      // LinkedList, and a null or empty list becomes an empty one.
      _tmp = cursor.getString(_cursorIndexOfDays);
      _tmpDays = FavouriteTypeConverter.stringToStringList(_tmp);
      _result.setDays(_tmpDays);
    }
    final List<String> _tmpTimes;
    if (_cursorIndexOfTimes != -1) {
      final String _tmp_1;
      _tmp_1 = cursor.getString(_cursorIndexOfTimes);
      _tmpTimes = FavouriteTypeConverter.stringToStringList(_tmp_1);
      _result.setTimes(_tmpTimes);
    }
    final String _tmpLabel;
    if (_cursorIndexOfLabel != -1) {
      _tmpLabel = cursor.getString(_cursorIndexOfLabel);
      _result.setLabel(_tmpLabel);
    }
    final boolean _tmpReceiveNotification;
    if (_cursorIndexOfReceiveNotification != -1) {
      final int _tmp_2;
      _tmp_2 = cursor.getInt(_cursorIndexOfReceiveNotification);
      // Any nonzero value reads as true, which matches the 1 or 0 that the adapters write.
      _tmpReceiveNotification = _tmp_2 != 0;
      _result.setReceiveNotification(_tmpReceiveNotification);
    }
    final boolean _tmpDisplayInWidget;
    if (_cursorIndexOfDisplayInWidget != -1) {
      final int _tmp_3;
      _tmp_3 = cursor.getInt(_cursorIndexOfDisplayInWidget);
      _tmpDisplayInWidget = _tmp_3 != 0;
      _result.setDisplayInWidget(_tmpDisplayInWidget);
    }
    final boolean _tmpServiceUp;
    if (_cursorIndexOfIsServiceUp != -1) {
      final int _tmp_4;
      _tmp_4 = cursor.getInt(_cursorIndexOfIsServiceUp);
      _tmpServiceUp = _tmp_4 != 0;
      _result.setServiceUp(_tmpServiceUp);
    }
    return _result;
  }
}
