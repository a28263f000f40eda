/*
 * Stores payment order log rows in the Room table payment_order_log, deletes rows older than a
 * time cutoff, and pages through one shop's rows. Each entity field maps to the column of the same
 * name. Inserts and deletes run inside their own transaction on the shared RoomDatabase, while the
 * read runs without one. The insert and delete statements are built once in the constructor and
 * reused by every call.
 */
package com.ixsalia.db.paymentlog;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PaymentOrderLogDaoImpl implements PaymentOrderLogDao {
  // Database that owns the connection and the transactions for every method here.
  private final RoomDatabase __db;

  // Reused insert statement that binds a PaymentOrderLog into the nine placeholders of createQuery
  // in column order.
  private final EntityInsertionAdapter<PaymentOrderLog> __insertionAdapterOfPaymentOrderLog;

  // One compiled DELETE shared across calls; each call acquires it, binds the cutoff and releases
  // it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteExpired;

  public PaymentOrderLogDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPaymentOrderLog = new EntityInsertionAdapter<PaymentOrderLog>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a fresh rowid; any other id
        // makes OR REPLACE overwrite the row that already has that id. For example, id 0 inserts a
        // new row, while id 7 replaces row 7.
        return "INSERT OR REPLACE INTO `payment_order_log` (`id`,`shopId`,`orderNo`,`requestId`,`status`,`reason`,`logText`,`createTime`,`updateTime`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PaymentOrderLog value) {
        stmt.bindLong(1, value.getId());
        // A nullable string field that is null is bound as SQL NULL rather than passed to
        // bindString.
        if (value.getShopId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getShopId());
        }
        if (value.getOrderNo() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getOrderNo());
        }
        if (value.getRequestId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getRequestId());
        }
        stmt.bindLong(5, value.getStatus());
        if (value.getReason() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getReason());
        }
        if (value.getLogText() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLogText());
        }
        stmt.bindLong(8, value.getCreateTime());
        stmt.bindLong(9, value.getUpdateTime());
      }
    };
    this.__preparedStmtOfDeleteExpired = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM payment_order_log WHERE updateTime < ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final PaymentOrderLog log) {
    // Room's guard against running this blocking call inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the rowid of the row that was inserted or that replaced an existing one.
      final long _result = __insertionAdapterOfPaymentOrderLog.insertAndReturnId(log);
      // Without this mark, endTransaction rolls the insert back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Removes each row whose updateTime is strictly below the cutoff and returns how many were
  // removed. For example, a cutoff of 1000 deletes rows at 999 but keeps rows at 1000.
  @Override
  public int deleteExpired(final long expireThresholdMillis) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteExpired.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, expireThresholdMillis);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // The shared statement is released only after the transaction ends, on success or failure,
      // so the next caller can reuse it.
      __preparedStmtOfDeleteExpired.release(_stmt);
    }
  }

  // Returns up to limit rows for one shop, newest updateTime first with ties going to the larger
  // id, after skipping offset rows. With limit 20 and offset 40 it returns the 41st through 60th
  // rows in that order.
  @Override
  public List<PaymentOrderLog> queryByShop(final String shopId, final int limit, final int offset) {
    final String _sql = "SELECT * FROM payment_order_log WHERE shopId = ? ORDER BY updateTime DESC, id DESC LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // A null shopId binds NULL, and shopId = NULL is never true in SQL, so the list is then empty.
    if (shopId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, shopId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 3;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name, so a missing column throws instead of reading the wrong
      // index.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfShopId = CursorUtil.getColumnIndexOrThrow(_cursor, "shopId");
      final int _cursorIndexOfOrderNo = CursorUtil.getColumnIndexOrThrow(_cursor, "orderNo");
      final int _cursorIndexOfRequestId = CursorUtil.getColumnIndexOrThrow(_cursor, "requestId");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfReason = CursorUtil.getColumnIndexOrThrow(_cursor, "reason");
      final int _cursorIndexOfLogText = CursorUtil.getColumnIndexOrThrow(_cursor, "logText");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      // Sized from the cursor's row count; no matching rows gives an empty list, never null.
      final List<PaymentOrderLog> _result = new ArrayList<PaymentOrderLog>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PaymentOrderLog _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpShopId;
        if (_cursor.isNull(_cursorIndexOfShopId)) {
          _tmpShopId = null;
        } else {
          _tmpShopId = _cursor.getString(_cursorIndexOfShopId);
        }
        final String _tmpOrderNo;
        if (_cursor.isNull(_cursorIndexOfOrderNo)) {
          _tmpOrderNo = null;
        } else {
          _tmpOrderNo = _cursor.getString(_cursorIndexOfOrderNo);
        }
        final String _tmpRequestId;
        if (_cursor.isNull(_cursorIndexOfRequestId)) {
          _tmpRequestId = null;
        } else {
          _tmpRequestId = _cursor.getString(_cursorIndexOfRequestId);
        }
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final String _tmpReason;
        if (_cursor.isNull(_cursorIndexOfReason)) {
          _tmpReason = null;
        } else {
          _tmpReason = _cursor.getString(_cursorIndexOfReason);
        }
        final String _tmpLogText;
        if (_cursor.isNull(_cursorIndexOfLogText)) {
          _tmpLogText = null;
        } else {
          _tmpLogText = _cursor.getString(_cursorIndexOfLogText);
        }
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item = new PaymentOrderLog(_tmpId,_tmpShopId,_tmpOrderNo,_tmpRequestId,_tmpStatus,_tmpReason,_tmpLogText,_tmpCreateTime,_tmpUpdateTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query in finally frees both even if building an
      // entity throws.
      _cursor.close();
      _statement.release();
    }
  }
}
