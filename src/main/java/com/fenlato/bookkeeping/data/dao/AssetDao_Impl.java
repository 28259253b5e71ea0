/*
 * Implements AssetDao against the assets table using Room's runtime classes. Three adapters built
 * in the constructor hold the insert, delete and update SQL and copy an Asset's fields into
 * statement parameters; each write method wraps its adapter call in a transaction. The two read
 * methods run a query, map each cursor row back to a new Asset by column name, and release the
 * cursor and statement when done. The field-to-column mapping here must match the Asset entity and
 * the table schema.
 */
package com.fenlato.bookkeeping.data.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.fenlato.bookkeeping.model.Asset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AssetDao_Impl implements AssetDao {
  /**
   * The database that every statement and transaction goes through.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Asset> __insertionAdapterOfAsset;

  private final EntityDeletionOrUpdateAdapter<Asset> __deletionAdapterOfAsset;

  private final EntityDeletionOrUpdateAdapter<Asset> __updateAdapterOfAsset;

  public AssetDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAsset = new EntityInsertionAdapter<Asset>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns a fresh row id. A non-zero id
        // is inserted as given, and OR ABORT makes a clash with an existing id fail the statement.
        return "INSERT OR ABORT INTO `assets` (`id`,`name`,`description`,`amount`,`is_credit`,`icon_res_id`,`type`,`color_res_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Asset value) {
        // Parameters are bound in the column order of the query above. Nullable strings bind NULL
        // instead of a string.
        stmt.bindLong(1, value.id);
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.description == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.description);
        }
        stmt.bindDouble(4, value.amount);
        // Booleans are stored as integers: 1 for true, 0 for false.
        final int _tmp = value.isCredit ? 1 : 0;
        stmt.bindLong(5, _tmp);
        stmt.bindLong(6, value.iconResId);
        if (value.type == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.type);
        }
        stmt.bindLong(8, value.colorResId);
      }
    };
    this.__deletionAdapterOfAsset = new EntityDeletionOrUpdateAdapter<Asset>(__db) {
      @Override
      public String createQuery() {
        // Only the id is used to find the row, so the other fields of the passed Asset do not
        // matter.
        return "DELETE FROM `assets` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Asset value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfAsset = new EntityDeletionOrUpdateAdapter<Asset>(__db) {
      @Override
      public String createQuery() {
        // Every column, id included, is rewritten on the row whose id matches the ninth parameter.
        // If no such row exists, nothing changes.
        return "UPDATE OR ABORT `assets` SET `id` = ?,`name` = ?,`description` = ?,`amount` = ?,`is_credit` = ?,`icon_res_id` = ?,`type` = ?,`color_res_id` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Asset value) {
        stmt.bindLong(1, value.id);
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.description == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.description);
        }
        stmt.bindDouble(4, value.amount);
        final int _tmp = value.isCredit ? 1 : 0;
        stmt.bindLong(5, _tmp);
        stmt.bindLong(6, value.iconResId);
        if (value.type == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.type);
        }
        stmt.bindLong(8, value.colorResId);
        // The id is bound twice: once as the new value and once in the WHERE clause.
        stmt.bindLong(9, value.id);
      }
    };
  }

  @Override
  public long insert(final Asset asset) {
    // Room's check that this blocking call is not made inside a coroutine-based transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the SQLite row id of the new row.
      final long _result = __insertionAdapterOfAsset.insertAndReturnId(asset);
      // Without this mark, endTransaction rolls the insert back, which is what happens when the
      // insert throws.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Asset asset) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle deletes the row with the asset's id; the count of affected rows it returns is
      // dropped.
      __deletionAdapterOfAsset.handle(asset);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Asset asset) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Writes all fields to the row with the asset's id; the count of affected rows is dropped.
      __updateAdapterOfAsset.handle(asset);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Asset> getAll() {
    final String _sql = "SELECT * FROM assets";
    // A pooled query object with no arguments. It goes back to the pool through release in the
    // finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name before the loop. A missing column throws
      // IllegalArgumentException.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
      final int _cursorIndexOfIsCredit = CursorUtil.getColumnIndexOrThrow(_cursor, "is_credit");
      final int _cursorIndexOfIconResId = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_res_id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfColorResId = CursorUtil.getColumnIndexOrThrow(_cursor, "color_res_id");
      // Sized to the row count so the list does not grow while it is filled.
      final List<Asset> _result = new ArrayList<Asset>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Asset _item;
        _item = new Asset();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        // NULL text columns stay null on the Asset instead of becoming empty strings.
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _item.description = null;
        } else {
          _item.description = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.amount = _cursor.getDouble(_cursorIndexOfAmount);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsCredit);
        // Any non-zero stored value reads back as true.
        _item.isCredit = _tmp != 0;
        _item.iconResId = _cursor.getInt(_cursorIndexOfIconResId);
        if (_cursor.isNull(_cursorIndexOfType)) {
          _item.type = null;
        } else {
          _item.type = _cursor.getString(_cursorIndexOfType);
        }
        _item.colorResId = _cursor.getInt(_cursorIndexOfColorResId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and then releasing the statement frees both even when mapping a row
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Asset> getByType(final String type) {
    final String _sql = "SELECT * FROM assets WHERE type = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null type binds SQL NULL, and type = NULL matches no row, so getByType(null) returns an
    // empty list.
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
      final int _cursorIndexOfIsCredit = CursorUtil.getColumnIndexOrThrow(_cursor, "is_credit");
      final int _cursorIndexOfIconResId = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_res_id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfColorResId = CursorUtil.getColumnIndexOrThrow(_cursor, "color_res_id");
      final List<Asset> _result = new ArrayList<Asset>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Asset _item;
        _item = new Asset();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _item.description = null;
        } else {
          _item.description = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.amount = _cursor.getDouble(_cursorIndexOfAmount);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsCredit);
        _item.isCredit = _tmp != 0;
        _item.iconResId = _cursor.getInt(_cursorIndexOfIconResId);
        if (_cursor.isNull(_cursorIndexOfType)) {
          _item.type = null;
        } else {
          _item.type = _cursor.getString(_cursorIndexOfType);
        }
        _item.colorResId = _cursor.getInt(_cursorIndexOfColorResId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * No type converters are needed because every Asset field maps to a plain SQLite type.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
