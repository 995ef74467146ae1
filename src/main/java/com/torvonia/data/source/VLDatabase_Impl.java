/*
 * Supplies Room with the database's tables and DAOs. createOpenHelper wraps a delegate that
 * creates, drops and validates the tables favourite, pw_tag and disruption in a RoomOpenHelper,
 * and hands that callback to the open-helper factory from the builder's configuration. The
 * invalidation tracker watches the same three tables, and clearAllTables empties them. Each DAO
 * getter builds its Impl once, on first call, with this database passed in. The table names appear
 * in createAllTables, dropAllTables, onValidateSchema, createInvalidationTracker and
 * clearAllTables, so a table added or renamed must change all five.
 */
package com.torvonia.data.source;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.torvonia.data.source.disruption.DisruptionDao;
import com.torvonia.data.source.disruption.DisruptionDao_Impl;
import com.torvonia.data.source.favourite.FavouriteDao;
import com.torvonia.data.source.favourite.FavouriteDao_Impl;
import com.torvonia.data.source.tag.TagDao;
import com.torvonia.data.source.tag.TagDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Written by hand in the shape room-compiler gives a database with a SupportSQLiteOpenHelper, which
 * Room 2.8 still opens (its compatibility mode). Room.databaseBuilder().build() loads this class by
 * reflection and needs the public no-argument constructor.
 *
 * The SQL matches the DAO Impls' statements, and the identity hash is the one room-compiler gives
 * these three entities in this order. A changed schema needs a new version and a new hash.
 *
 * Type converters are not registered: FavouriteDao_Impl calls FavouriteTypeConverter's static
 * methods directly.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class VLDatabase_Impl extends VLDatabase {
  // Given to the delegate as the schema version; RoomOpenHelper compares it with the version
  // stored in the file and takes the upgrade or downgrade path when they differ.
  private static final int VERSION = 1;

  // Kept in room_master_table and checked on each open; when the stored value differs,
  // RoomOpenHelper refuses the file rather than reading tables of another shape.
  private static final String IDENTITY_HASH = "30c60077b9bc48664cf2b96415ed8c69";

  // Null until disruptionDao() first runs; volatile so a thread that sees it non-null outside the
  // lock also sees a fully built DAO.
  private volatile DisruptionDao _disruptionDao;

  // Same once-only rule as _disruptionDao, filled by favouriteDao().
  private volatile FavouriteDao _favouriteDao;

  // Same once-only rule, filled by tagDao().
  private volatile TagDao _tagDao;

  // Room calls this while it initialises the database; config.name names the file and
  // config.sqliteOpenHelperFactory supplies the helper type.
  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // RoomOpenHelper writes room_master_table and the identity hash itself, and it runs the
    // builder's callbacks, so the delegate does neither.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(VERSION) {
      // Runs for a new file and again after dropAllTables on a destructive rebuild; IF NOT EXISTS
      // keeps a repeated run harmless.
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // The id is a nullable INTEGER PRIMARY KEY AUTOINCREMENT, so an insert with a null id gets
        // the next row id. The three flags are NOT NULL integers holding 0 or 1. Each type and NOT
        // NULL here must match the column entries in onValidateSchema.
        db.execSQL("CREATE TABLE IF NOT EXISTS `favourite` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `line_code` TEXT, `origin` TEXT, `origin_stop_code` TEXT, `destination` TEXT, `destination_stop_code` TEXT, `days` TEXT, `times` TEXT, `label` TEXT, `receive_notification` INTEGER NOT NULL, `display_in_widget` INTEGER NOT NULL, `is_service_up` INTEGER NOT NULL)");
        // favourite_id is a plain INTEGER with no foreign key, so this table never removes a tag
        // when its favourite row is deleted.
        db.execSQL("CREATE TABLE IF NOT EXISTS `pw_tag` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `favourite_id` INTEGER, `day` TEXT, `time` TEXT, `is_up` INTEGER NOT NULL)");
        // Unlike the other two tables, the key is caller-supplied TEXT, NOT NULL, which matches
        // the @NonNull id of DisruptionEntity.
        db.execSQL("CREATE TABLE IF NOT EXISTS `disruption` (`id` TEXT NOT NULL, `title` TEXT, `description` TEXT, `link` TEXT, `line_code` TEXT, `read_by_user` INTEGER NOT NULL, PRIMARY KEY(`id`))");
      }

      // Every table that createAllTables makes must be listed, or it would survive a destructive
      // rebuild with its old shape.
      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `favourite`");
        db.execSQL("DROP TABLE IF EXISTS `pw_tag`");
        db.execSQL("DROP TABLE IF EXISTS `disruption`");
      }

      // Runs once after the tables are first created; there are no rows to seed.
      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
      }

      // Runs on every open, after creation or any version change.
      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // Nothing else starts the invalidation tracker in this mode; without it, RxRoom queries
        // never see table changes.
        internalInitInvalidationTracker(db);
      }

      /**
       * Compares each table as SQLite reports it with the entity's columns. Room calls this after
       * a migration and when it opens a database file it did not create.
       */
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        // Each Column is name, type, notNull, primary-key position and default. The id is at
        // position 1 and not NOT NULL, as in the DDL; every other column has position 0. If a
        // file's receive_notification lacked NOT NULL, the true here would make the tables
        // unequal.
        final HashMap<String, TableInfo.Column> _columnsFavourite = new HashMap<String, TableInfo.Column>(12);
        _columnsFavourite.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavourite.put("line_code", new TableInfo.Column("line_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavourite.put("origin", new TableInfo.Column("origin", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavourite.put("origin_stop_code", new TableInfo.Column("origin_stop_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavourite.put("destination", new TableInfo.Column("destination", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavourite.put("destination_stop_code", new TableInfo.Column("destination_stop_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavourite.put("days", new TableInfo.Column("days", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavourite.put("times", new TableInfo.Column("times", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavourite.put("label", new TableInfo.Column("label", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavourite.put("receive_notification", new TableInfo.Column("receive_notification", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavourite.put("display_in_widget", new TableInfo.Column("display_in_widget", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavourite.put("is_service_up", new TableInfo.Column("is_service_up", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys or indices are expected, so a file whose table carries either compares
        // unequal.
        final TableInfo _infoFavourite = new TableInfo("favourite", _columnsFavourite, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        // Reads the table as SQLite reports it; a missing table reads back with no columns and
        // fails the comparison.
        final TableInfo _existingFavourite = TableInfo.read(db, "favourite");
        // The first mismatch returns at once, and later tables go unchecked. Room shows the entity
        // name and the expected and found tables in the error it raises.
        if (!_infoFavourite.equals(_existingFavourite)) {
          return new RoomOpenHelper.ValidationResult(false, "favourite(com.torvonia.data.source.favourite.FavouriteEntity).\n"
                  + " Expected:\n" + _infoFavourite + "\n"
                  + " Found:\n" + _existingFavourite);
        }
        // Same check for pw_tag, five columns, id again at key position 1.
        final HashMap<String, TableInfo.Column> _columnsPwTag = new HashMap<String, TableInfo.Column>(5);
        _columnsPwTag.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPwTag.put("favourite_id", new TableInfo.Column("favourite_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPwTag.put("day", new TableInfo.Column("day", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPwTag.put("time", new TableInfo.Column("time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPwTag.put("is_up", new TableInfo.Column("is_up", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoPwTag = new TableInfo("pw_tag", _columnsPwTag, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingPwTag = TableInfo.read(db, "pw_tag");
        if (!_infoPwTag.equals(_existingPwTag)) {
          return new RoomOpenHelper.ValidationResult(false, "pw_tag(com.torvonia.data.source.tag.TagEntity).\n"
                  + " Expected:\n" + _infoPwTag + "\n"
                  + " Found:\n" + _existingPwTag);
        }
        // Same check for disruption, six columns.
        final HashMap<String, TableInfo.Column> _columnsDisruption = new HashMap<String, TableInfo.Column>(6);
        // notNull is true here, unlike the other ids, matching TEXT NOT NULL in the DDL.
        _columnsDisruption.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDisruption.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDisruption.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDisruption.put("link", new TableInfo.Column("link", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDisruption.put("line_code", new TableInfo.Column("line_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDisruption.put("read_by_user", new TableInfo.Column("read_by_user", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoDisruption = new TableInfo("disruption", _columnsDisruption, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingDisruption = TableInfo.read(db, "disruption");
        if (!_infoDisruption.equals(_existingDisruption)) {
          return new RoomOpenHelper.ValidationResult(false, "disruption(com.torvonia.data.source.disruption.DisruptionEntity).\n"
                  + " Expected:\n" + _infoDisruption + "\n"
                  + " Found:\n" + _existingDisruption);
        }
        // Reached only when all three tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH);
    // A null config.name gives an in-memory database instead of a file.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // Empty because the schema has no full-text shadow tables and no views.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Observers are told of writes only to these three names, which must match the tables created
    // above.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "favourite","pw_tag","disruption");
  }

  /**
   * Deletes every row of the three tables in one transaction. Must not run on the main thread.
   */
  @Override
  public void clearAllTables() {
    // The false says no table has foreign keys, so Room does not switch foreign-key enforcement
    // off and on around the deletes.
    super.performClear(false, "favourite", "pw_tag", "disruption");
  }

  // Double-checked locking: the outer test skips the lock once the DAO exists, and the inner test
  // makes two threads racing on the first call share one instance.
  @Override
  public DisruptionDao disruptionDao() {
    if (_disruptionDao != null) {
      return _disruptionDao;
    } else {
      synchronized(this) {
        if(_disruptionDao == null) {
          _disruptionDao = new DisruptionDao_Impl(this);
        }
        return _disruptionDao;
      }
    }
  }

  // Same locking as disruptionDao().
  @Override
  public FavouriteDao favouriteDao() {
    if (_favouriteDao != null) {
      return _favouriteDao;
    } else {
      synchronized(this) {
        if(_favouriteDao == null) {
          _favouriteDao = new FavouriteDao_Impl(this);
        }
        return _favouriteDao;
      }
    }
  }

  // Same locking as disruptionDao().
  @Override
  public TagDao tagDao() {
    if (_tagDao != null) {
      return _tagDao;
    } else {
      synchronized(this) {
        if(_tagDao == null) {
          _tagDao = new TagDao_Impl(this);
        }
        return _tagDao;
      }
    }
  }
}
