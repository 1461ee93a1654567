/*
 * Builds the Room open helper and schema callbacks for the operator and input-field tables, and
 * hands out a single OperatorsDao. createOpenHelper wraps a RoomOpenHelper delegate that creates,
 * drops, opens and validates the tables, then passes it to the configured SQLite helper factory.
 * createInvalidationTracker lists both tables so change observers cover them, and clearAllTables
 * empties them inside one transaction. getOperatorDao creates the DAO lazily, once per database
 * instance, with double-checked locking on a volatile field.
 */
package com.lorvinor.olamoneyrest.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.lorvinor.olamoneyrest.database.dao.OperatorsDao;
import com.lorvinor.olamoneyrest.database.dao.OperatorsDao_Impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room database holding the operator_table and input_field tables at schema version 4. The CREATE
 * statements and the TableInfo checks in onValidateSchema must describe the same schema.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class OlaMoneyDB_Impl extends OlaMoneyDB {
  // Created lazily; volatile so a thread that reads it outside the lock sees a fully constructed
  // instance.
  private volatile OperatorsDao _operatorsDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration configuration) {
    // The first hash string passed after the delegate is the same one createAllTables writes into
    // room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase _db) {
        // Besides Id, isBBPSTransaction is the only NOT NULL column, which matches the true flags
        // in onValidateSchema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `operator_table` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `operator` TEXT, `imagePath` TEXT, `operatorDesc` TEXT, `operatorName` TEXT, `operatorStatusMsg` TEXT, `type` TEXT, `planType` TEXT, `isBBPSTransaction` INTEGER NOT NULL, `fetchRequirement` TEXT, `amountAllowed` TEXT, `minAmountLimit` TEXT, `state` TEXT, `city` TEXT)");
        // Composite index on type then planType; onValidateSchema expects the same name and column
        // order.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_operator_table_type_planType` ON `operator_table` (`type`, `planType`)");
        // Each input_field row points at an operator row; with foreign keys on, deleting or
        // re-keying an operator deletes or updates its fields.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `input_field` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `operatorId` INTEGER NOT NULL, `name` TEXT, `label` TEXT, `description` TEXT, `type` TEXT, `regExp` TEXT, `invalidationErrMsg` TEXT, `maxLength` INTEGER NOT NULL, `minLength` INTEGER NOT NULL, `mandatory` INTEGER NOT NULL, FOREIGN KEY(`operatorId`) REFERENCES `operator_table`(`Id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        // An index on the child key lets the cascades find matching input_field rows without
        // scanning the table.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_input_field_operatorId` ON `input_field` (`operatorId`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the identity hash that later opens compare against; INSERT OR REPLACE keeps a
        // single row under the fixed id.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b8e74f7451c0925edcbc2b76e9a0e110')");
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase _db) {
        // Only the two entity tables are dropped, leaving room_master_table; registered callbacks
        // are then told of the destructive migration.
        _db.execSQL("DROP TABLE IF EXISTS `operator_table`");
        _db.execSQL("DROP TABLE IF EXISTS `input_field`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(final SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase _db) {
        // The database is stored before the tracker is set up and before the registered callbacks
        // run, so both work against this connection.
        mDatabase = _db;
        _db.execSQL("PRAGMA foreign_keys = ON");
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(final SupportSQLiteDatabase _db) {
        // Removes Room's full-text sync triggers before any migration runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(final SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(
          final SupportSQLiteDatabase _db) {
        // Expected layout of operator_table; each column gives name, type, NOT NULL flag,
        // primary-key position and default value.
        final HashMap<String, TableInfo.Column> _columnsOperator = new HashMap<String, TableInfo.Column>(14);
        _columnsOperator.put("Id", new TableInfo.Column("Id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOperator.put("operator", new TableInfo.Column("operator", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOperator.put("imagePath", new TableInfo.Column("imagePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOperator.put("operatorDesc", new TableInfo.Column("operatorDesc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOperator.put("operatorName", new TableInfo.Column("operatorName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOperator.put("operatorStatusMsg", new TableInfo.Column("operatorStatusMsg", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOperator.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOperator.put("planType", new TableInfo.Column("planType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOperator.put("isBBPSTransaction", new TableInfo.Column("isBBPSTransaction", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOperator.put("fetchRequirement", new TableInfo.Column("fetchRequirement", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOperator.put("amountAllowed", new TableInfo.Column("amountAllowed", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOperator.put("minAmountLimit", new TableInfo.Column("minAmountLimit", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOperator.put("state", new TableInfo.Column("state", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOperator.put("city", new TableInfo.Column("city", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // operator_table declares no foreign keys, so an empty set is expected.
        final HashSet<TableInfo.ForeignKey> _foreignKeysOperator = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOperator = new HashSet<TableInfo.Index>(1);
        _indicesOperator.add(new TableInfo.Index("index_operator_table_type_planType", false, Arrays.asList("type", "planType"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoOperator = new TableInfo("operator_table", _columnsOperator, _foreignKeysOperator, _indicesOperator);
        final TableInfo _existingOperator = TableInfo.read(_db, "operator_table");
        // A mismatch stops validation at this first table and returns both the expected and the
        // found layout in the message; input_field is then not checked.
        if (! _infoOperator.equals(_existingOperator)) {
          return new RoomOpenHelper.ValidationResult(false, "operator_table(com.lorvinor.olamoneyrest.database.entities.EntityOperator).\n"
                  + " Expected:\n" + _infoOperator + "\n"
                  + " Found:\n" + _existingOperator);
        }
        final HashMap<String, TableInfo.Column> _columnsInputField = new HashMap<String, TableInfo.Column>(11);
        _columnsInputField.put("Id", new TableInfo.Column("Id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInputField.put("operatorId", new TableInfo.Column("operatorId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInputField.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInputField.put("label", new TableInfo.Column("label", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInputField.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInputField.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInputField.put("regExp", new TableInfo.Column("regExp", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInputField.put("invalidationErrMsg", new TableInfo.Column("invalidationErrMsg", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInputField.put("maxLength", new TableInfo.Column("maxLength", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInputField.put("minLength", new TableInfo.Column("minLength", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInputField.put("mandatory", new TableInfo.Column("mandatory", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysInputField = new HashSet<TableInfo.ForeignKey>(1);
        // Mirrors the FOREIGN KEY clause: parent table, ON DELETE and ON UPDATE actions, child
        // column and parent column.
        _foreignKeysInputField.add(new TableInfo.ForeignKey("operator_table", "CASCADE", "CASCADE", Arrays.asList("operatorId"), Arrays.asList("Id")));
        final HashSet<TableInfo.Index> _indicesInputField = new HashSet<TableInfo.Index>(1);
        _indicesInputField.add(new TableInfo.Index("index_input_field_operatorId", false, Arrays.asList("operatorId"), Arrays.asList("ASC")));
        final TableInfo _infoInputField = new TableInfo("input_field", _columnsInputField, _foreignKeysInputField, _indicesInputField);
        final TableInfo _existingInputField = TableInfo.read(_db, "input_field");
        if (! _infoInputField.equals(_existingInputField)) {
          return new RoomOpenHelper.ValidationResult(false, "input_field(com.lorvinor.olamoneyrest.database.entities.EntityInputField).\n"
                  + " Expected:\n" + _infoInputField + "\n"
                  + " Found:\n" + _existingInputField);
        }
        // Both tables match the expected layout, so opening proceeds.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "b8e74f7451c0925edcbc2b76e9a0e110", "34161c10eee2fece3f4a94bcb42e2346");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The configured factory builds the actual helper, and the Room callback above runs when that
    // helper creates, upgrades or opens the file.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // There are no shadow or view tables, so only the two entity tables are observed.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "operator_table","input_field");
  }

  @Override
  public void clearAllTables() {
    // Fails when called on the main thread unless main-thread queries are allowed, since the
    // deletes can block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Defers foreign key checks until commit, so the order of the parent and child deletes
      // cannot make the transaction fail midway.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      _db.execSQL("DELETE FROM `operator_table`");
      _db.execSQL("DELETE FROM `input_field`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes the changes into the main file,
      // and VACUUM, which cannot run inside a transaction, shrinks the file only when no outer
      // transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Keyed by DAO class; OperatorsDao_Impl reports which converter classes it needs.
    _typeConvertersMap.put(OperatorsDao.class, OperatorsDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migrations are declared, so both this set and the list below stay empty.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public OperatorsDao getOperatorDao() {
    // Once the DAO exists it is returned without taking the lock.
    if (_operatorsDao != null) {
      return _operatorsDao;
    } else {
      synchronized(this) {
        // Checked again inside the lock, so two threads that both pass the first check still
        // create only one DAO.
        if(_operatorsDao == null) {
          _operatorsDao = new OperatorsDao_Impl(this);
        }
        return _operatorsDao;
      }
    }
  }
}
