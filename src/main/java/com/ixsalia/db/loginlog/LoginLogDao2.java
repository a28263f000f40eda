/*
 * Room-style data access for the login_log table. Inserts bind a LoginLogEntity into a cached
 * INSERT OR REPLACE statement inside a transaction and return the new row id. deleteAll runs a
 * shared DELETE statement, also inside a transaction. loadAll returns an RxJava Flowable that runs
 * its query again whenever Room reports a change to login_log, turning each cursor row into a
 * LoginLogEntity. Both write methods must not be called from inside a suspending transaction.
 */
package com.ixsalia.db.loginlog;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class LoginLogDao2 implements LoginLogDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<LoginLogEntity> insertionAdapter;

  private final SharedSQLiteStatement clearStatement;

  public LoginLogDao2(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<LoginLogEntity>(database) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, which lets the database assign the id. Any
        // other id is written as given, and under OR REPLACE a conflicting row is replaced.
        return "INSERT OR REPLACE INTO `login_log` (`id`,`attemptId`,`sequence`,`eventTime`,`elapsedMs`,`durationMs`,`stage`,`eventType`,`status`,`content`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LoginLogEntity value) {
        // Bind indexes 1 to 10 follow the column order in createQuery, so reordering one means
        // reordering the other.
        stmt.bindLong(1, value.getId());
        // Nullable object fields are bound with bindNull when null. Numeric fields such as
        // sequence and status are always bound as longs.
        if (value.getAttemptId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAttemptId());
        }
        stmt.bindLong(3, value.getSequence());
        stmt.bindLong(4, value.getEventTime());
        stmt.bindLong(5, value.getElapsedMs());
        if (value.getDurationMs() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getDurationMs());
        }
        if (value.getStage() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getStage());
        }
        if (value.getEventType() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getEventType());
        }
        stmt.bindLong(9, value.getStatus());
        if (value.getContent() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getContent());
        }
      }
    };
    this.clearStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM login_log";
        return _query;
      }
    };
  }

  @Override
  public long insert(LoginLogEntity log) {
    // This is Room's guard against running this blocking call inside a suspending transaction. It
    // runs before any transaction is opened.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Returns the row id of the inserted or replacing row.
      long _result = insertionAdapter.insertAndReturnId(log);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      // endTransaction commits only if setTransactionSuccessful ran. If the insert throws, that
      // call is skipped and the work is rolled back.
      database.endTransaction();
    }
  }

  @Override
  public int deleteAll() {
    database.assertNotSuspendingTransaction();
    // The statement is borrowed from the shared pool and handed back in finally, so it can be
    // reused across calls.
    final SupportSQLiteStatement _stmt = clearStatement.acquire();
    database.beginTransaction();
    try {
      // Returns the number of rows deleted, which is 0 for an empty table.
      final int _result = _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
      clearStatement.release(_stmt);
    }
  }

  @Override
  public Flowable<List<LoginLogEntity>> loadAll() {
    // Rows with the same sequence are ordered by id. For example, (sequence 2, id 5) comes before
    // (sequence 2, id 7).
    final String _sql = "SELECT * FROM login_log ORDER BY sequence ASC, id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table list tells Room which invalidations cause the Flowable to emit a fresh query
    // result. The false flag means the query is not wrapped in a transaction.
    return RxRoom.createFlowable(database, false, new String[]{"login_log"}, new Callable<List<LoginLogEntity>>() {
      @Override
      public List<LoginLogEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Column indexes are looked up once per query run and throw if a column is missing.
          final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAttemptId = CursorUtil.getColumnIndexOrThrow(_cursor, "attemptId");
          final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
          final int _cursorIndexOfEventTime = CursorUtil.getColumnIndexOrThrow(_cursor, "eventTime");
          final int _cursorIndexOfElapsedMs = CursorUtil.getColumnIndexOrThrow(_cursor, "elapsedMs");
          final int _cursorIndexOfDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMs");
          final int _cursorIndexOfStage = CursorUtil.getColumnIndexOrThrow(_cursor, "stage");
          final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "eventType");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          // The list is presized with the cursor's row count.
          final List<LoginLogEntity> _result = new ArrayList<LoginLogEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final LoginLogEntity _item;
            final long _tmpRowId;
            _tmpRowId = _cursor.getLong(_cursorIndexOfRowId);
            final String _tmpAttemptId;
            _tmpAttemptId = _cursor.getString(_cursorIndexOfAttemptId);
            final int _tmpSequence;
            _tmpSequence = _cursor.getInt(_cursorIndexOfSequence);
            final long _tmpEventTime;
            _tmpEventTime = _cursor.getLong(_cursorIndexOfEventTime);
            final long _tmpElapsedMs;
            _tmpElapsedMs = _cursor.getLong(_cursorIndexOfElapsedMs);
            final Long _tmpDurationMs;
            // Only durationMs is read through an isNull check, so a NULL becomes a null Long
            // rather than a number.
            if (_cursor.isNull(_cursorIndexOfDurationMs)) {
              _tmpDurationMs = null;
            } else {
              _tmpDurationMs = _cursor.getLong(_cursorIndexOfDurationMs);
            }
            final String _tmpStage;
            _tmpStage = _cursor.getString(_cursorIndexOfStage);
            final String _tmpEventType;
            _tmpEventType = _cursor.getString(_cursorIndexOfEventType);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            final String _tmpContent;
            _tmpContent = _cursor.getString(_cursorIndexOfContent);
            // The constructor arguments must stay in this order, matching LoginLogEntity's
            // constructor.
            _item = new LoginLogEntity(_tmpRowId,_tmpAttemptId,_tmpSequence,_tmpEventTime,_tmpElapsedMs,_tmpDurationMs,_tmpStage,_tmpEventType,_tmpStatus,_tmpContent);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The same query object is reused on every re-run, so it is released only when this
        // Callable is finalized.
        _statement.release();
      }
    });
  }
}
