/*
 * Implements the download database on Room: it builds the SQLite open helper, describes four
 * tables (pending, downloading, downloaded and coordinator info) plus the Room master row, and
 * hands out one DAO of each kind. RoomOpenHelper drives the schema callbacks. createAllTables runs
 * on a fresh file, dropAllTables runs before recreation on destructive migration, onValidateSchema
 * compares the live schema with the expected one, and onOpen stores the connection and starts
 * invalidation tracking. Each DAO getter creates its implementation on first use and shares it
 * afterwards, and the invalidation tracker watches the same four table names.
 */
package com.fennolor.work.download.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import dao.CoordinatorInfoDao;
import dao.CoordinatorInfoDaoImpl;
import dao.DownloadedDao;
import dao.DownloadedDaoImpl;
import dao.DownloadingDao;
import dao.DownloadingDaoImpl;
import dao.PendingDownloadDao;
import dao.PendingDownloadDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class DownloadsDatabase_Impl extends DownloadsDatabase {
  /**
   * Volatile, so a DAO built under the lock in its getter is fully visible to threads that later
   * read the field without locking.
   */
  private volatile PendingDownloadDao pendingDownloadDao;

  private volatile CoordinatorInfoDao coordinatorDao;

  private volatile DownloadingDao downloadingDao;

  private volatile DownloadedDao downloadedDao;

  @Override
  public CoordinatorInfoDao coordinatorDao() {
    // Fast path without locking; nothing here resets the field, so a non-null read can be returned
    // directly.
    if (coordinatorDao != null) {
      return coordinatorDao;
    } else {
      // Locking on this instance and re-checking inside means two threads racing past the first
      // check still build only one CoordinatorInfoDaoImpl; all four getters share this monitor.
      synchronized(this) {
        if(coordinatorDao == null) {
          coordinatorDao = new CoordinatorInfoDaoImpl(this);
        }
        return coordinatorDao;
      }
    }
  }

  @Override
  public DownloadingDao downloadingDao() {
    // Same lazy, single-instance pattern as coordinatorDao.
    if (downloadingDao != null) {
      return downloadingDao;
    } else {
      synchronized(this) {
        if(downloadingDao == null) {
          downloadingDao = new DownloadingDaoImpl(this);
        }
        return downloadingDao;
      }
    }
  }

  @Override
  public DownloadedDao downloadedDao() {
    // Same lazy, single-instance pattern as coordinatorDao.
    if (downloadedDao != null) {
      return downloadedDao;
    } else {
      synchronized(this) {
        if(downloadedDao == null) {
          downloadedDao = new DownloadedDaoImpl(this);
        }
        return downloadedDao;
      }
    }
  }

  @Override
  public PendingDownloadDao pendingDownloadDao() {
    // Same lazy, single-instance pattern as coordinatorDao.
    if (pendingDownloadDao != null) {
      return pendingDownloadDao;
    } else {
      synchronized(this) {
        if(pendingDownloadDao == null) {
          pendingDownloadDao = new PendingDownloadDaoImpl(this);
        }
        return pendingDownloadDao;
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because no table has FTS shadow tables and no views are declared, so
    // observers can watch only the four tables named below.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These names must match the CREATE TABLE names exactly, because the tracker installs its
    // triggers per table name.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "pending_download_info","downloading_info","downloaded_info","download_coordinator_info");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(2) fixes the schema version at 2, and RoomOpenHelper compares it with the file's
    // stored version to choose create, upgrade or downgrade. The two strings after the delegate
    // are the identity hash, which equals the value inserted into room_master_table, and a legacy
    // hash. On open, a stored hash that matches neither makes Room throw.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // id is AUTOINCREMENT, so ids of deleted rows are not reused. download_url and
        // download_dir may be NULL while their code columns default to 0. Only the code columns
        // and downloading_id are indexed, not the TEXT columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS `pending_download_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `download_url` TEXT DEFAULT NULL, `download_url_code` INTEGER NOT NULL DEFAULT 0, `download_dir` TEXT DEFAULT NULL, `download_dir_code` INTEGER NOT NULL DEFAULT 0, `downloading_id` INTEGER NOT NULL DEFAULT 0, `length` INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_pending_download_info_downloading_id` ON `pending_download_info` (`downloading_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_pending_download_info_download_url_code` ON `pending_download_info` (`download_url_code`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_pending_download_info_download_dir_code` ON `pending_download_info` (`download_dir_code`)");
        // This table adds content_length, downloaded_length, the two worker_id columns and status,
        // whose default is 1 rather than 0. pending_id refers to a pending row by value only: no
        // foreign key is declared, so SQLite enforces no link.
        db.execSQL("CREATE TABLE IF NOT EXISTS `downloading_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `download_url` TEXT DEFAULT NULL, `download_url_code` INTEGER NOT NULL DEFAULT 0, `download_dir` TEXT DEFAULT NULL, `download_dir_code` INTEGER NOT NULL DEFAULT 0, `content_length` INTEGER NOT NULL DEFAULT 0, `downloaded_length` INTEGER NOT NULL DEFAULT 0, `worker_id_least_sig_bits` INTEGER NOT NULL DEFAULT 0, `worker_id_most_sig_bits` INTEGER NOT NULL DEFAULT 0, `status` INTEGER NOT NULL DEFAULT 1, `pending_id` INTEGER NOT NULL DEFAULT 0, `length` INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_downloading_info_pending_id` ON `downloading_info` (`pending_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_downloading_info_download_url_code` ON `downloading_info` (`download_url_code`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_downloading_info_download_dir_code` ON `downloading_info` (`download_dir_code`)");
        // This table carries both pending_id and downloading_id, each indexed, but has no
        // downloaded_length. As in the other tables, every NOT NULL column has a DEFAULT, so an
        // insert may omit it.
        db.execSQL("CREATE TABLE IF NOT EXISTS `downloaded_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `download_url` TEXT DEFAULT NULL, `download_url_code` INTEGER NOT NULL DEFAULT 0, `download_dir` TEXT DEFAULT NULL, `download_dir_code` INTEGER NOT NULL DEFAULT 0, `content_length` INTEGER NOT NULL DEFAULT 0, `worker_id_least_sig_bits` INTEGER NOT NULL DEFAULT 0, `worker_id_most_sig_bits` INTEGER NOT NULL DEFAULT 0, `status` INTEGER NOT NULL DEFAULT 1, `pending_id` INTEGER NOT NULL DEFAULT 0, `downloading_id` INTEGER NOT NULL DEFAULT 0, `length` INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_downloaded_info_pending_id` ON `downloaded_info` (`pending_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_downloaded_info_downloading_id` ON `downloaded_info` (`downloading_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_downloaded_info_download_url_code` ON `downloaded_info` (`download_url_code`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_downloaded_info_download_dir_code` ON `downloaded_info` (`download_dir_code`)");
        // id here has neither AUTOINCREMENT nor a default; clean_downloading_file is INTEGER with
        // the default written as true, and the table has no indices.
        db.execSQL("CREATE TABLE IF NOT EXISTS `download_coordinator_info` (`id` INTEGER NOT NULL, `status` INTEGER NOT NULL DEFAULT 1, `clean_downloading_file` INTEGER NOT NULL DEFAULT true, `download_total_length` INTEGER NOT NULL DEFAULT 0, `downloaded_total_length` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`))");
        // The master table keeps one row whose identity_hash equals the first hash passed to the
        // delegate; INSERT OR REPLACE overwrites that row on a rerun instead of adding a second.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '192950e8bcbd3aea4d9e8cbf09a3a01d')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Only the four data tables are dropped, and their indices go with them. room_master_table
        // stays and is rewritten by the following createAllTables. Callbacks hear of the data loss
        // only after every drop has run.
        db.execSQL("DROP TABLE IF EXISTS `pending_download_info`");
        db.execSQL("DROP TABLE IF EXISTS `downloading_info`");
        db.execSQL("DROP TABLE IF EXISTS `downloaded_info`");
        db.execSQL("DROP TABLE IF EXISTS `download_coordinator_info`");
        // mCallbacks is null when no callbacks were configured, hence the guard; the loop calls
        // them in list order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        // RoomOpenHelper runs this after createAllTables on a new file, so these callbacks already
        // see the tables.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // The connection is stored before internalInitialize so invalidation tracking is set up on
        // this same connection. Both happen before the user onOpen callbacks, which can therefore
        // already rely on the tracker.
        mDatabase = db;
        internalInitialize(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      // Builds the expected layout of each table as a TableInfo and compares it with
      // TableInfo.read of the live database. The first table that differs ends the check with a
      // false result naming the entity and showing the expected and found layouts; later tables
      // are not examined. RoomOpenHelper checks this after migrations and throws an
      // IllegalStateException with that message on false, so any change to createAllTables must be
      // mirrored here.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsPendingDownloadInfo = new HashMap<String, TableInfo.Column>(7);
        // Column arguments are name, SQL type, NOT NULL, primary key position and default text.
        // For example, id is NOT NULL at key position 1 with no default, while download_url is
        // nullable with the default text NULL, matching its CREATE TABLE clause.
        _columnsPendingDownloadInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingDownloadInfo.put("download_url", new TableInfo.Column("download_url", "TEXT", false, 0, "NULL", TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingDownloadInfo.put("download_url_code", new TableInfo.Column("download_url_code", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingDownloadInfo.put("download_dir", new TableInfo.Column("download_dir", "TEXT", false, 0, "NULL", TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingDownloadInfo.put("download_dir_code", new TableInfo.Column("download_dir_code", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingDownloadInfo.put("downloading_id", new TableInfo.Column("downloading_id", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingDownloadInfo.put("length", new TableInfo.Column("length", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys are expected, so a live table that had gained one would fail the
        // comparison.
        final HashSet<TableInfo.ForeignKey> _foreignKeysPendingDownloadInfo = new HashSet<TableInfo.ForeignKey>(0);
        // Index arguments are name, unique flag, columns and sort orders; all three are
        // non-unique, single-column and ascending, mirroring the CREATE INDEX statements.
        final HashSet<TableInfo.Index> _indicesPendingDownloadInfo = new HashSet<TableInfo.Index>(3);
        _indicesPendingDownloadInfo.add(new TableInfo.Index("index_pending_download_info_downloading_id", false, Arrays.asList("downloading_id"), Arrays.asList("ASC")));
        _indicesPendingDownloadInfo.add(new TableInfo.Index("index_pending_download_info_download_url_code", false, Arrays.asList("download_url_code"), Arrays.asList("ASC")));
        _indicesPendingDownloadInfo.add(new TableInfo.Index("index_pending_download_info_download_dir_code", false, Arrays.asList("download_dir_code"), Arrays.asList("ASC")));
        final TableInfo _infoPendingDownloadInfo = new TableInfo("pending_download_info", _columnsPendingDownloadInfo, _foreignKeysPendingDownloadInfo, _indicesPendingDownloadInfo);
        // TableInfo.read queries the open database for this table's columns, foreign keys and
        // indices; a missing table reads back with no columns and so fails the equals check.
        final TableInfo _existingPendingDownloadInfo = TableInfo.read(db, "pending_download_info");
        if (! _infoPendingDownloadInfo.equals(_existingPendingDownloadInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "pending_download_info(com.fennolor.work.download.db.entities.PendingDownloadInfo).\n"
                  + " Expected:\n" + _infoPendingDownloadInfo + "\n"
                  + " Found:\n" + _existingPendingDownloadInfo);
        }
        // Same procedure for downloading_info: twelve columns, with status the only one expected
        // to default to 1, and three indices.
        final HashMap<String, TableInfo.Column> _columnsDownloadingInfo = new HashMap<String, TableInfo.Column>(12);
        _columnsDownloadingInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadingInfo.put("download_url", new TableInfo.Column("download_url", "TEXT", false, 0, "NULL", TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadingInfo.put("download_url_code", new TableInfo.Column("download_url_code", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadingInfo.put("download_dir", new TableInfo.Column("download_dir", "TEXT", false, 0, "NULL", TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadingInfo.put("download_dir_code", new TableInfo.Column("download_dir_code", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadingInfo.put("content_length", new TableInfo.Column("content_length", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadingInfo.put("downloaded_length", new TableInfo.Column("downloaded_length", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadingInfo.put("worker_id_least_sig_bits", new TableInfo.Column("worker_id_least_sig_bits", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadingInfo.put("worker_id_most_sig_bits", new TableInfo.Column("worker_id_most_sig_bits", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadingInfo.put("status", new TableInfo.Column("status", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadingInfo.put("pending_id", new TableInfo.Column("pending_id", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadingInfo.put("length", new TableInfo.Column("length", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDownloadingInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDownloadingInfo = new HashSet<TableInfo.Index>(3);
        _indicesDownloadingInfo.add(new TableInfo.Index("index_downloading_info_pending_id", false, Arrays.asList("pending_id"), Arrays.asList("ASC")));
        _indicesDownloadingInfo.add(new TableInfo.Index("index_downloading_info_download_url_code", false, Arrays.asList("download_url_code"), Arrays.asList("ASC")));
        _indicesDownloadingInfo.add(new TableInfo.Index("index_downloading_info_download_dir_code", false, Arrays.asList("download_dir_code"), Arrays.asList("ASC")));
        final TableInfo _infoDownloadingInfo = new TableInfo("downloading_info", _columnsDownloadingInfo, _foreignKeysDownloadingInfo, _indicesDownloadingInfo);
        final TableInfo _existingDownloadingInfo = TableInfo.read(db, "downloading_info");
        if (! _infoDownloadingInfo.equals(_existingDownloadingInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "downloading_info(com.fennolor.work.download.db.entities.DownloadingInfo).\n"
                  + " Expected:\n" + _infoDownloadingInfo + "\n"
                  + " Found:\n" + _existingDownloadingInfo);
        }
        // downloaded_info also has twelve columns but four indices; it has downloading_id in place
        // of downloaded_length, so it needs its own description.
        final HashMap<String, TableInfo.Column> _columnsDownloadedInfo = new HashMap<String, TableInfo.Column>(12);
        _columnsDownloadedInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadedInfo.put("download_url", new TableInfo.Column("download_url", "TEXT", false, 0, "NULL", TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadedInfo.put("download_url_code", new TableInfo.Column("download_url_code", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadedInfo.put("download_dir", new TableInfo.Column("download_dir", "TEXT", false, 0, "NULL", TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadedInfo.put("download_dir_code", new TableInfo.Column("download_dir_code", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadedInfo.put("content_length", new TableInfo.Column("content_length", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadedInfo.put("worker_id_least_sig_bits", new TableInfo.Column("worker_id_least_sig_bits", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadedInfo.put("worker_id_most_sig_bits", new TableInfo.Column("worker_id_most_sig_bits", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadedInfo.put("status", new TableInfo.Column("status", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadedInfo.put("pending_id", new TableInfo.Column("pending_id", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadedInfo.put("downloading_id", new TableInfo.Column("downloading_id", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadedInfo.put("length", new TableInfo.Column("length", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDownloadedInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDownloadedInfo = new HashSet<TableInfo.Index>(4);
        _indicesDownloadedInfo.add(new TableInfo.Index("index_downloaded_info_pending_id", false, Arrays.asList("pending_id"), Arrays.asList("ASC")));
        _indicesDownloadedInfo.add(new TableInfo.Index("index_downloaded_info_downloading_id", false, Arrays.asList("downloading_id"), Arrays.asList("ASC")));
        _indicesDownloadedInfo.add(new TableInfo.Index("index_downloaded_info_download_url_code", false, Arrays.asList("download_url_code"), Arrays.asList("ASC")));
        _indicesDownloadedInfo.add(new TableInfo.Index("index_downloaded_info_download_dir_code", false, Arrays.asList("download_dir_code"), Arrays.asList("ASC")));
        final TableInfo _infoDownloadedInfo = new TableInfo("downloaded_info", _columnsDownloadedInfo, _foreignKeysDownloadedInfo, _indicesDownloadedInfo);
        final TableInfo _existingDownloadedInfo = TableInfo.read(db, "downloaded_info");
        if (! _infoDownloadedInfo.equals(_existingDownloadedInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "downloaded_info(com.fennolor.work.download.db.entities.DownloadedInfo).\n"
                  + " Expected:\n" + _infoDownloadedInfo + "\n"
                  + " Found:\n" + _existingDownloadedInfo);
        }
        // The coordinator table has five columns and no indices; the expected default of
        // clean_downloading_file is the text true, as written in its CREATE TABLE statement.
        final HashMap<String, TableInfo.Column> _columnsDownloadCoordinatorInfo = new HashMap<String, TableInfo.Column>(5);
        _columnsDownloadCoordinatorInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadCoordinatorInfo.put("status", new TableInfo.Column("status", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadCoordinatorInfo.put("clean_downloading_file", new TableInfo.Column("clean_downloading_file", "INTEGER", true, 0, "true", TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadCoordinatorInfo.put("download_total_length", new TableInfo.Column("download_total_length", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadCoordinatorInfo.put("downloaded_total_length", new TableInfo.Column("downloaded_total_length", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDownloadCoordinatorInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDownloadCoordinatorInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDownloadCoordinatorInfo = new TableInfo("download_coordinator_info", _columnsDownloadCoordinatorInfo, _foreignKeysDownloadCoordinatorInfo, _indicesDownloadCoordinatorInfo);
        final TableInfo _existingDownloadCoordinatorInfo = TableInfo.read(db, "download_coordinator_info");
        if (! _infoDownloadCoordinatorInfo.equals(_existingDownloadCoordinatorInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "download_coordinator_info(com.fennolor.work.download.db.entities.DownloadCoordinatorInfo).\n"
                  + " Expected:\n" + _infoDownloadCoordinatorInfo + "\n"
                  + " Found:\n" + _existingDownloadCoordinatorInfo);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // Removes the triggers Room uses to keep FTS tables in sync, found by name in
        // sqlite_master; this schema declares no FTS table.
        DBUtil.dropFtsSyncTriggers(db);
      }
    }, "192950e8bcbd3aea4d9e8cbf09a3a01d", "9736d06ae62c68100bf1dcf001e4afbf");
    // The helper receives the context, the database name from the configuration and the
    // RoomOpenHelper callback; with the framework helper, a null name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    // The factory comes from the configuration, so the SQLite helper implementation can be swapped
    // without changes here.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes its implementation requires; Room checks
    // these against the converters supplied to the builder during initialization.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(PendingDownloadDao.class, PendingDownloadDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(DownloadedDao.class, DownloadedDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(DownloadingDao.class, DownloadingDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(CoordinatorInfoDao.class, CoordinatorInfoDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // No automatic migrations exist, so an older database reaches version 2 only through
    // migrations given in the configuration or through destructive fallback; with neither, Room
    // fails on open.
    final List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
    return _autoMigrations;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // The set is empty, so the builder needs no AutoMigrationSpec instances.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecs = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecs;
  }
}
