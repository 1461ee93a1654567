/*
 * Implements OperatorsDao as suspend calls over Room: each method takes a Continuation and returns
 * the result of CoroutinesRoom.execute, running its SQL in a transaction. Writes go through two
 * insertion adapters using INSERT OR REPLACE and one shared DELETE statement.
 * getOperatorWithInputFields reads the matching operator rows and gathers their Ids. It then loads
 * their input_field rows in a second IN query and pairs each operator with its list.
 * addOperatorWithInputFields runs the interface's default body inside withTransaction.
 */
package com.lorvinor.olamoneyrest.database.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lorvinor.olamoneyrest.database.entities.EntityInputField;
import com.lorvinor.olamoneyrest.database.entities.EntityOperator;
import com.lorvinor.olamoneyrest.database.entities.EntityOptions;
import com.lorvinor.olamoneyrest.database.entities.OperatorWithInputField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

/**
 * Room DAO for the operator_table and input_field tables of OlaMoneyDB_Impl. The statements name the
 * same tables and columns as its CREATE statements.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class OperatorsDao_Impl implements OperatorsDao {
  // Database that every statement and transaction here runs against.
  private final RoomDatabase __db;

  // Holds the compiled INSERT and reuses it for each entity of a list.
  private final EntityInsertionAdapter<EntityOperator> __insertionAdapterOfEntityOperator;

  private final EntityInsertionAdapter<EntityInputField> __insertionAdapterOfEntityInputField;

  // Shared compiled DELETE; each acquire must be paired with a release so the statement can be
  // handed out again.
  private final SharedSQLiteStatement __preparedStmtOfClearOperatorList;

  public OperatorsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // An Id of 0 binds as NULL through nullif, so SQLite assigns the next row id.
    this.__insertionAdapterOfEntityOperator = new EntityInsertionAdapter<EntityOperator>(__db) {
      @Override
      public String createQuery() {
        // REPLACE: a row that clashes on the primary key or a unique column is deleted and this
        // one inserted. The column list fixes the bind indexes 1 to 14 used in bind.
        return "INSERT OR REPLACE INTO `operator_table` (`Id`,`operator`,`imagePath`,`operatorDesc`,`operatorName`,`operatorStatusMsg`,`type`,`planType`,`isBBPSTransaction`,`fetchRequirement`,`amountAllowed`,`minAmountLimit`,`state`,`city`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EntityOperator value) {
        stmt.bindLong(1, value.getId());
        bindString(stmt, 2, value.getOperator());
        bindString(stmt, 3, value.getImagePath());
        bindString(stmt, 4, value.getOperatorDesc());
        bindString(stmt, 5, value.getOperatorName());
        bindString(stmt, 6, value.getOperatorStatusMsg());
        bindString(stmt, 7, value.getType());
        // getTypeOfPlan goes into the planType column, which the query filters on.
        bindString(stmt, 8, value.getTypeOfPlan());
        // SQLite has no boolean type; true is stored as 1 and read back as any non-zero value.
        final int _tmp = value.isBBPSTransaction() ? 1 : 0;
        stmt.bindLong(9, _tmp);
        bindString(stmt, 10, value.getFetchRequirement());
        bindString(stmt, 11, value.getAmountAllowed());
        bindString(stmt, 12, value.getMinAmountLimit());
        bindString(stmt, 13, value.getState());
        bindString(stmt, 14, value.getCity());
      }
    };
    this.__insertionAdapterOfEntityInputField = new EntityInsertionAdapter<EntityInputField>(__db) {
      @Override
      public String createQuery() {
        // Same REPLACE rule; operatorId at index 2 ties each field to its operator's Id, the key
        // the relation query groups by.
        return "INSERT OR REPLACE INTO `input_field` (`Id`,`operatorId`,`name`,`label`,`description`,`type`,`regExp`,`invalidationErrMsg`,`maxLength`,`minLength`,`mandatory`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EntityInputField value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getOperatorId());
        bindString(stmt, 3, value.getName());
        bindString(stmt, 4, value.getLabel());
        bindString(stmt, 5, value.getDescription());
        bindString(stmt, 6, value.getType());
        bindString(stmt, 7, value.getRegExp());
        bindString(stmt, 8, value.getInvalidationErrMsg());
        // The options object is flattened into the maxLength, minLength and mandatory columns,
        // indexes 9 to 11.
        final EntityOptions _tmpOptions = value.getOptions();
        stmt.bindLong(9, _tmpOptions.getMaxLength());
        stmt.bindLong(10, _tmpOptions.getMinLength());
        final int _tmp = _tmpOptions.getMandatory() ? 1 : 0;
        stmt.bindLong(11, _tmp);
      }
    };
    this.__preparedStmtOfClearOperatorList = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes every row of operator_table and names no other table.
        final String _query = "DELETE FROM operator_table";
        return _query;
      }
    };
  }

  // SupportSQLiteStatement.bindString does not take null, so a null string is bound as SQL NULL
  // instead.
  private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public Object addOperatorWithInputFields(final List<EntityOperator> operators,
      final Continuation<? super List<Long>> $completion) {
    // The interface body runs inside one transaction, so operators and their fields land together.
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> OperatorsDao.DefaultImpls.addOperatorWithInputFields(OperatorsDao_Impl.this, operators, __cont), $completion);
  }

  @Override
  public Object addOperators(final List<EntityOperator> operators,
      final Continuation<? super List<Long>> $completion) {
    // true marks the work as a transaction for Room; the callable's result resumes $completion.
    return CoroutinesRoom.execute(__db, true, new Callable<List<Long>>() {
      @Override
      public List<Long> call() throws Exception {
        __db.beginTransaction();
        try {
          // Returns the row id each insert produced, in list order.
          final List<Long> _result = __insertionAdapterOfEntityOperator.insertAndReturnIdsList(operators);
          // Marked successful only after every insert. If one throws, endTransaction rolls back
          // the whole list, so it is stored all or not at all.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object addInputFields(final List<EntityInputField> inputFields,
      final Continuation<? super List<Long>> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<List<Long>>() {
      @Override
      public List<Long> call() throws Exception {
        __db.beginTransaction();
        try {
          // Same all-or-nothing rule as addOperators, for input_field rows.
          final List<Long> _result = __insertionAdapterOfEntityInputField.insertAndReturnIdsList(inputFields);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object clearOperatorList(final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // Acquired outside the transaction and released in the outer finally, so the statement
        // goes back to its shared slot even when the delete fails.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearOperatorList.acquire();
        try {
          __db.beginTransaction();
          try {
            // Number of deleted rows; 0 on an empty table.
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfClearOperatorList.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object getOperatorWithInputFields(final String typeOfPlan, final String state,
      final String city, final Continuation<? super List<OperatorWithInputField>> $completion) {
    // Plain equality: an argument bound as NULL matches no row, since NULL = NULL is not true in
    // SQL.
    final String _sql = "SELECT * FROM operator_table o WHERE o.planType = ? AND o.state = ? AND o.city = ?";
    // Pooled query sized for three arguments, which are bound below in placeholder order.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (typeOfPlan == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, typeOfPlan);
    }
    _argIndex = 2;
    if (state == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, state);
    }
    _argIndex = 3;
    if (city == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, city);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<List<OperatorWithInputField>>() {
      @Override
      public List<OperatorWithInputField> call() throws Exception {
        // The operator query and the input_field query both run inside this one transaction, so
        // they see the same data.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            // Throws if a column is missing from the result, rather than reading a wrong index.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "Id");
            final int _cursorIndexOfOperator = CursorUtil.getColumnIndexOrThrow(_cursor, "operator");
            final int _cursorIndexOfImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "imagePath");
            final int _cursorIndexOfOperatorDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "operatorDesc");
            final int _cursorIndexOfOperatorName = CursorUtil.getColumnIndexOrThrow(_cursor, "operatorName");
            final int _cursorIndexOfOperatorStatusMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "operatorStatusMsg");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfTypeOfPlan = CursorUtil.getColumnIndexOrThrow(_cursor, "planType");
            final int _cursorIndexOfIsBBPSTransaction = CursorUtil.getColumnIndexOrThrow(_cursor, "isBBPSTransaction");
            final int _cursorIndexOfFetchRequirement = CursorUtil.getColumnIndexOrThrow(_cursor, "fetchRequirement");
            final int _cursorIndexOfAmountAllowed = CursorUtil.getColumnIndexOrThrow(_cursor, "amountAllowed");
            final int _cursorIndexOfMinAmountLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "minAmountLimit");
            final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
            final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
            // One key per operator Id, each with an empty list; a repeated Id maps to the same
            // list.
            final HashMap<Long, ArrayList<EntityInputField>> _collectionEntityInputFields = new HashMap<Long, ArrayList<EntityInputField>>();
            while (_cursor.moveToNext()) {
              final long _tmpKey = _cursor.getLong(_cursorIndexOfId);
              if (!_collectionEntityInputFields.containsKey(_tmpKey)) {
                _collectionEntityInputFields.put(_tmpKey, new ArrayList<EntityInputField>());
              }
            }
            // Rewinds to before the first row so the second pass reads every operator again.
            _cursor.moveToPosition(-1);
            __fetchRelationshipinputFieldAsEntityInputField(_collectionEntityInputFields);
            // Capacity is the row count, one result per operator row.
            final List<OperatorWithInputField> _result = new ArrayList<OperatorWithInputField>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              // NULL text columns become null; isBBPSTransaction becomes true for any non-zero
              // value.
              final EntityOperator _tmpOperator = new EntityOperator(
                  _cursor.getLong(_cursorIndexOfId),
                  _cursor.isNull(_cursorIndexOfOperator) ? null : _cursor.getString(_cursorIndexOfOperator),
                  _cursor.isNull(_cursorIndexOfImagePath) ? null : _cursor.getString(_cursorIndexOfImagePath),
                  _cursor.isNull(_cursorIndexOfOperatorDesc) ? null : _cursor.getString(_cursorIndexOfOperatorDesc),
                  _cursor.isNull(_cursorIndexOfOperatorName) ? null : _cursor.getString(_cursorIndexOfOperatorName),
                  _cursor.isNull(_cursorIndexOfOperatorStatusMsg) ? null : _cursor.getString(_cursorIndexOfOperatorStatusMsg),
                  _cursor.isNull(_cursorIndexOfType) ? null : _cursor.getString(_cursorIndexOfType),
                  _cursor.isNull(_cursorIndexOfTypeOfPlan) ? null : _cursor.getString(_cursorIndexOfTypeOfPlan),
                  _cursor.getInt(_cursorIndexOfIsBBPSTransaction) != 0,
                  _cursor.isNull(_cursorIndexOfFetchRequirement) ? null : _cursor.getString(_cursorIndexOfFetchRequirement),
                  _cursor.isNull(_cursorIndexOfAmountAllowed) ? null : _cursor.getString(_cursorIndexOfAmountAllowed),
                  _cursor.isNull(_cursorIndexOfMinAmountLimit) ? null : _cursor.getString(_cursorIndexOfMinAmountLimit),
                  _cursor.isNull(_cursorIndexOfState) ? null : _cursor.getString(_cursorIndexOfState),
                  _cursor.isNull(_cursorIndexOfCity) ? null : _cursor.getString(_cursorIndexOfCity));
              // Never null: the first pass put a list under every Id, so an operator without
              // fields gets an empty list.
              final ArrayList<EntityInputField> _tmpEntityInputFieldsCollection = _collectionEntityInputFields.get(_cursor.getLong(_cursorIndexOfId));
              _result.add(new OperatorWithInputField(_tmpOperator, _tmpEntityInputFieldsCollection));
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            // Closed and released in finally, so the pooled query returns to the pool even on
            // error.
            _cursor.close();
            _statement.release();
          }
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // No type converters: every column maps directly to a long, int, boolean or String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Fills each operator's list with its input_field rows; the keys are bound, not spliced in.
  private void __fetchRelationshipinputFieldAsEntityInputField(
      final HashMap<Long, ArrayList<EntityInputField>> _map) {
    // No operators means no query, since there is no Id to put in the IN list.
    if (_map.isEmpty()) {
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `Id`,`operatorId`,`name`,`label`,`description`,`type`,`regExp`,`invalidationErrMsg`,`maxLength`,`minLength`,`mandatory` FROM `input_field` WHERE `operatorId` IN (");
    final int _inputSize = _map.size();
    // One ? per key, comma-separated; three operators give IN (?,?,?).
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _inputSize);
    int _argIndex = 1;
    // Keys are bound in the map's iteration order, one per placeholder; IN does not depend on
    // order.
    for (Long _item : _map.keySet()) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    // Runs inside the transaction opened by getOperatorWithInputFields.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "operatorId");
      // Without an operatorId column nothing can be grouped, so every list stays empty.
      if (_itemKeyIndex == -1) {
        return;
      }
      while (_cursor.moveToNext()) {
        final long _tmpKey = _cursor.getLong(_itemKeyIndex);
        // The list of the operator this field row belongs to.
        final ArrayList<EntityInputField> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          // Columns are read by position in the SELECT order above: 0 Id, 1 operatorId, 2 to 7
          // text, 8 to 10 the options.
          final EntityOptions _tmpOptions = new EntityOptions(_cursor.getInt(8), _cursor.getInt(9), _cursor.getInt(10) != 0);
          _tmpRelation.add(new EntityInputField(_cursor.getLong(0), _cursor.getLong(1),
              _cursor.isNull(2) ? null : _cursor.getString(2),
              _cursor.isNull(3) ? null : _cursor.getString(3),
              _cursor.isNull(4) ? null : _cursor.getString(4),
              _cursor.isNull(5) ? null : _cursor.getString(5),
              _cursor.isNull(6) ? null : _cursor.getString(6),
              _cursor.isNull(7) ? null : _cursor.getString(7),
              _tmpOptions));
        }
      }
    } finally {
      // Released in finally even when reading a row throws.
      _cursor.close();
      _stmt.release();
    }
  }
}
