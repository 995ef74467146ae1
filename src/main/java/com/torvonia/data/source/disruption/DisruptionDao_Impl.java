/*
 * Implements the disruption DAO over a RoomDatabase. The constructor builds three statement
 * adapters that bind an entity's fields to positional parameters. The write methods run those
 * adapters inside one transaction. Each read acquires a pooled query, binds its argument, walks
 * the cursor and maps every row through one shared converter. The Rx read defers its query until
 * subscription and runs it again on each subscription.
 */
package com.torvonia.data.source.disruption;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class DisruptionDao_Impl implements DisruptionDao {
  /**
   * Database that every adapter and query uses; all transactions and cursors go through it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DisruptionEntity> __insertionAdapterOfDisruptionEntity;

  private final EntityDeletionOrUpdateAdapter<DisruptionEntity> __deletionAdapterOfDisruptionEntity;

  private final EntityDeletionOrUpdateAdapter<DisruptionEntity> __updateAdapterOfDisruptionEntity;

  public DisruptionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // A row that conflicts on insert is replaced rather than failing the batch, so inserting an
    // entity that is already stored overwrites all six columns with the new values.
    this.__insertionAdapterOfDisruptionEntity = new EntityInsertionAdapter<DisruptionEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `disruption` (`id`,`title`,`description`,`link`,`line_code`,`read_by_user`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DisruptionEntity value) {
        // Each string field is bound as SQL NULL when its getter returns null, otherwise as text;
        // positions 1 to 5 follow the column order in the statement.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDescription());
        }
        if (value.getLink() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLink());
        }
        if (value.getLineCode() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLineCode());
        }
        final int _tmp;
        // The boolean is stored as an integer: true binds 1 and false binds 0, and the converter
        // reads any non-zero value back as true.
        _tmp = value.isReadByUser() ? 1 : 0;
        stmt.bindLong(6, _tmp);
      }
    };
    // Deletes match on id alone. An entity whose id matches no row deletes nothing, and a null id
    // binds NULL, which id = NULL never matches.
    this.__deletionAdapterOfDisruptionEntity = new EntityDeletionOrUpdateAdapter<DisruptionEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `disruption` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DisruptionEntity value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    // UPDATE OR ABORT makes a constraint conflict abort the statement with an error instead of
    // replacing a row.
    this.__updateAdapterOfDisruptionEntity = new EntityDeletionOrUpdateAdapter<DisruptionEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `disruption` SET `id` = ?,`title` = ?,`description` = ?,`link` = ?,`line_code` = ?,`read_by_user` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DisruptionEntity value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDescription());
        }
        if (value.getLink() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLink());
        }
        if (value.getLineCode() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLineCode());
        }
        final int _tmp;
        _tmp = value.isReadByUser() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        // Parameter 7 feeds the WHERE clause, so the id is bound twice: the row is found by the
        // entity's id, and its id column is rewritten with that same value.
        if (value.getId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getId());
        }
      }
    };
  }

  @Override
  public void insertAll(final List<DisruptionEntity> users) {
    // The whole list is inserted in one transaction. If any row throws, endTransaction runs
    // without setTransactionSuccessful, and every row of the batch is rolled back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDisruptionEntity.insert(users);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(final List<DisruptionEntity> disruptions) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the delete statement once per entity, all inside the surrounding
      // transaction.
      __deletionAdapterOfDisruptionEntity.handleMultiple(disruptions);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final DisruptionEntity... disruptions) {
    // Callers may pass one or several entities; all of their updates commit together or none do.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfDisruptionEntity.handleMultiple(disruptions);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<DisruptionEntity> getAll() {
    final String _sql = "SELECT * FROM disruption";
    // The pooled query takes zero arguments; it is released in the finally block so the pool gets
    // it back even when reading fails.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The list is sized from the cursor count; an empty table yields an empty list, never null.
      final List<DisruptionEntity> _result = new ArrayList<DisruptionEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DisruptionEntity _item;
        _item = __entityCursorConverter_comTorvoniaDataSourceDisruptionDisruptionEntity(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DisruptionEntity> getDisruptionByLineCode(final String lineCode) {
    final String _sql = "SELECT * FROM disruption WHERE line_code = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null line code binds NULL, and because line_code = NULL is never true in SQL, the result
    // is an empty list rather than every row.
    if (lineCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, lineCode);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<DisruptionEntity> _result = new ArrayList<DisruptionEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DisruptionEntity _item;
        _item = __entityCursorConverter_comTorvoniaDataSourceDisruptionDisruptionEntity(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Single<List<DisruptionEntity>> getDisruptionByLineCodeRx(final String lineCode) {
    final String _sql = "SELECT * FROM disruption WHERE line_code = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (lineCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, lineCode);
    }
    // The query runs only when the Single is subscribed, and again on each subscription. That is
    // why the bound statement stays alive here instead of being released after one read.
    return RxRoom.createSingle(new Callable<List<DisruptionEntity>>() {
      @Override
      public List<DisruptionEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<DisruptionEntity> _result = new ArrayList<DisruptionEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DisruptionEntity _item;
            _item = __entityCursorConverter_comTorvoniaDataSourceDisruptionDisruptionEntity(_cursor);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed after each run; the statement is kept for later
          // subscriptions.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public DisruptionEntity getDisruptionById(final String id) {
    final String _sql = "SELECT * FROM disruption WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final DisruptionEntity _result;
      // LIMIT 1 together with moveToFirst gives at most one entity; when no row matches, the
      // result is null.
      if(_cursor.moveToFirst()) {
        _result = __entityCursorConverter_comTorvoniaDataSourceDisruptionDisruptionEntity(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up each column by name, so it does not depend on the column order of SELECT *. A column
   * missing from the cursor gives index -1. In that case id, title, description and link reach the
   * constructor as null, while line code and the read flag keep whatever the constructor set,
   * because their setters run only when the column exists.
   */
  private DisruptionEntity __entityCursorConverter_comTorvoniaDataSourceDisruptionDisruptionEntity(
      Cursor cursor) {
    final int _columnIndexOfId = cursor.getColumnIndex("id");
    final int _columnIndexOfTitle = cursor.getColumnIndex("title");
    final int _columnIndexOfDescription = cursor.getColumnIndex("description");
    final int _columnIndexOfLink = cursor.getColumnIndex("link");
    final int _columnIndexOfLineCode = cursor.getColumnIndex("line_code");
    final int _columnIndexOfReadByUser = cursor.getColumnIndex("read_by_user");
    final DisruptionEntity _entity;
    final String _tmpId;
    if (_columnIndexOfId == -1) {
      _tmpId = null;
    } else {
      _tmpId = cursor.getString(_columnIndexOfId);
    }
    final String _tmpTitle;
    if (_columnIndexOfTitle == -1) {
      _tmpTitle = null;
    } else {
      _tmpTitle = cursor.getString(_columnIndexOfTitle);
    }
    final String _tmpDescription;
    if (_columnIndexOfDescription == -1) {
      _tmpDescription = null;
    } else {
      _tmpDescription = cursor.getString(_columnIndexOfDescription);
    }
    final String _tmpLink;
    if (_columnIndexOfLink == -1) {
      _tmpLink = null;
    } else {
      _tmpLink = cursor.getString(_columnIndexOfLink);
    }
    _entity = new DisruptionEntity(_tmpId,_tmpTitle,_tmpDescription,_tmpLink);
    final String _tmpLineCode;
    if (_columnIndexOfLineCode != -1) {
      _tmpLineCode = cursor.getString(_columnIndexOfLineCode);
      _entity.setLineCode(_tmpLineCode);
    }
    final boolean _tmpReadByUser;
    if (_columnIndexOfReadByUser != -1) {
      final int _tmp;
      _tmp = cursor.getInt(_columnIndexOfReadByUser);
      // Any non-zero integer reads as true; for example 1 gives true and 0 gives false.
      _tmpReadByUser = _tmp != 0;
      _entity.setReadByUser(_tmpReadByUser);
    }
    return _entity;
  }
}
