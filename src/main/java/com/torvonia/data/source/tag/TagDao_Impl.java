/*
 * Implements TagDao against a RoomDatabase with the SQL written out. The constructor builds one
 * reusable adapter or shared statement per write operation. Each write method runs its adapter
 * between beginTransaction, setTransactionSuccessful and endTransaction. The two read methods run
 * a query, map each cursor row to a TagEntity, and close the cursor in finally. Rows map to the
 * columns id, favourite_id, day, time and is_up, with is_up stored as 1 or 0.
 */
package com.torvonia.data.source.tag;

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

@SuppressWarnings("unchecked")
public final class TagDao_Impl implements TagDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TagEntity> __insertionAdapterOfTagEntity;

  private final EntityDeletionOrUpdateAdapter<TagEntity> __deletionAdapterOfTagEntity;

  private final EntityDeletionOrUpdateAdapter<TagEntity> __updateAdapterOfTagEntity;

  /**
   * The compiled DELETE is reused. Each call acquires it, binds favId and releases it afterwards.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllByFavId;

  public TagDao_Impl(RoomDatabase db) {
    this.__db = db;
    this.__insertionAdapterOfTagEntity = new EntityInsertionAdapter<TagEntity>(db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `pw_tag` (`id`,`favourite_id`,`day`,`time`,`is_up`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TagEntity value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getFavouriteId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getFavouriteId());
        }
        if (value.getDay() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDay());
        }
        if (value.getTime() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTime());
        }
        final int _tmp;
        // A boolean is stored as 1 for true and 0 for false, the same form the read methods turn
        // back into a boolean.
        _tmp = value.isUp() ? 1 : 0;
        stmt.bindLong(5, _tmp);
      }
    };
    this.__deletionAdapterOfTagEntity = new EntityDeletionOrUpdateAdapter<TagEntity>(db) {
      @Override
      public String createQuery() {
        // Matches on id only. A tag whose id is null binds NULL, and because id = NULL is never
        // true in SQL, no row is removed for it.
        return "DELETE FROM `pw_tag` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TagEntity value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfTagEntity = new EntityDeletionOrUpdateAdapter<TagEntity>(db) {
      @Override
      public String createQuery() {
        // Sets all five columns, then matches on the id bound as the sixth parameter. Both values
        // come from getId, so an update never changes a row's id.
        return "UPDATE OR ABORT `pw_tag` SET `id` = ?,`favourite_id` = ?,`day` = ?,`time` = ?,`is_up` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TagEntity value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getFavouriteId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getFavouriteId());
        }
        if (value.getDay() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDay());
        }
        if (value.getTime() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTime());
        }
        final int _tmp;
        _tmp = value.isUp() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        // The WHERE parameter repeats the id from parameter 1.
        if (value.getId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteAllByFavId = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        return "DELETE FROM pw_tag WHERE favourite_id=?";
      }
    };
  }

  @Override
  public void insert(final TagEntity... tags) {
    __db.assertNotSuspendingTransaction();
    // The batch is atomic: if any tag throws, setTransactionSuccessful is skipped and
    // endTransaction rolls back every tag in the call.
    __db.beginTransaction();
    try {
      __insertionAdapterOfTagEntity.insert(tags);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final TagEntity... tags) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the DELETE once for each tag in the array, inside the one transaction
      // opened above.
      __deletionAdapterOfTagEntity.handleMultiple(tags);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final TagEntity... tags) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfTagEntity.handleMultiple(tags);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllByFavId(final int favId) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before favId is bound to its single placeholder. It is released in
    // finally, so it goes back even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllByFavId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, favId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllByFavId.release(_stmt);
    }
  }

  @Override
  public List<TagEntity> getAll() {
    final String _sql = "SELECT * FROM pw_tag";
    // No bind arguments, since the query has no placeholder.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // getColumnIndex returns -1 for a missing column. Each read below checks for that and falls
      // back to null, or to false for is_up.
      final int _cursorIndexOfId = _cursor.getColumnIndex("id");
      final int _cursorIndexOfFavouriteId = _cursor.getColumnIndex("favourite_id");
      final int _cursorIndexOfDay = _cursor.getColumnIndex("day");
      final int _cursorIndexOfTime = _cursor.getColumnIndex("time");
      final int _cursorIndexOfIsUp = _cursor.getColumnIndex("is_up");
      final List<TagEntity> _result = new ArrayList<TagEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TagEntity _item;
        final Integer _tmpFavouriteId;
        // favourite_id also checks isNull, so a NULL value gives null instead of the 0 that getInt
        // would return.
        if (_cursorIndexOfFavouriteId == -1 || _cursor.isNull(_cursorIndexOfFavouriteId)) {
          _tmpFavouriteId = null;
        } else {
          _tmpFavouriteId = _cursor.getInt(_cursorIndexOfFavouriteId);
        }
        final String _tmpDay;
        if (_cursorIndexOfDay == -1) {
          _tmpDay = null;
        } else {
          _tmpDay = _cursor.getString(_cursorIndexOfDay);
        }
        final String _tmpTime;
        if (_cursorIndexOfTime == -1) {
          _tmpTime = null;
        } else {
          _tmpTime = _cursor.getString(_cursorIndexOfTime);
        }
        final boolean _tmpIsUp;
        final int _tmp;
        if (_cursorIndexOfIsUp == -1) {
          _tmp = 0;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsUp);
        }
        // Any nonzero value reads as true: 1 gives true, 0 gives false.
        _tmpIsUp = _tmp != 0;
        _item = new TagEntity(_tmpFavouriteId,_tmpDay,_tmpTime,_tmpIsUp);
        // The id is set after construction because the constructor takes no id. When the column is
        // absent, the id stays null.
        if (_cursorIndexOfId != -1) {
          final Integer _tmpId;
          if (_cursor.isNull(_cursorIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _cursor.getInt(_cursorIndexOfId);
          }
          _item.setId(_tmpId);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query in finally frees both even when mapping a row
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<TagEntity> getTagsByFavouriteId(final int favId) {
    // Same row mapping as getAll; the only difference is the favourite_id filter, with favId bound
    // as parameter 1.
    final String _sql = "SELECT * FROM pw_tag WHERE favourite_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, favId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndex("id");
      final int _cursorIndexOfFavouriteId = _cursor.getColumnIndex("favourite_id");
      final int _cursorIndexOfDay = _cursor.getColumnIndex("day");
      final int _cursorIndexOfTime = _cursor.getColumnIndex("time");
      final int _cursorIndexOfIsUp = _cursor.getColumnIndex("is_up");
      final List<TagEntity> _result = new ArrayList<TagEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TagEntity _item;
        final Integer _tmpFavouriteId;
        if (_cursorIndexOfFavouriteId == -1 || _cursor.isNull(_cursorIndexOfFavouriteId)) {
          _tmpFavouriteId = null;
        } else {
          _tmpFavouriteId = _cursor.getInt(_cursorIndexOfFavouriteId);
        }
        final String _tmpDay;
        if (_cursorIndexOfDay == -1) {
          _tmpDay = null;
        } else {
          _tmpDay = _cursor.getString(_cursorIndexOfDay);
        }
        final String _tmpTime;
        if (_cursorIndexOfTime == -1) {
          _tmpTime = null;
        } else {
          _tmpTime = _cursor.getString(_cursorIndexOfTime);
        }
        final boolean _tmpIsUp;
        final int _tmp;
        if (_cursorIndexOfIsUp == -1) {
          _tmp = 0;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsUp);
        }
        _tmpIsUp = _tmp != 0;
        _item = new TagEntity(_tmpFavouriteId,_tmpDay,_tmpTime,_tmpIsUp);
        if (_cursorIndexOfId != -1) {
          final Integer _tmpId;
          if (_cursor.isNull(_cursorIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _cursor.getInt(_cursorIndexOfId);
          }
          _item.setId(_tmpId);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
