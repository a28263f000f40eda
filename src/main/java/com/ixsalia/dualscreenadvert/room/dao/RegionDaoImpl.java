/*
 * Reads the province, city and area tables (t_province, t_city, t_area) through a Room database
 * and turns their rows into ProvinceEntity, CityEntity and AreaEntity objects. The single-row
 * lookups by number run their query at once on the calling thread, read at most one row and return
 * null when nothing matches. The list lookups return RxJava Flowables that run their query on
 * subscription and again whenever their one watched table changes, each time emitting a new list
 * sorted by that table's number column. Every method looks up its columns by name, so a renamed or
 * dropped column fails when rows are read.
 */
package com.ixsalia.dualscreenadvert.room.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.ixsalia.dualscreenadvert.room.entity.AreaEntity;
import com.ixsalia.dualscreenadvert.room.entity.CityEntity;
import com.ixsalia.dualscreenadvert.room.entity.ProvinceEntity;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class RegionDaoImpl implements CityDao {
  /**
   * The database every query runs against; the Flowable callables capture it too and use it each
   * time they re-run.
   */
  private final RoomDatabase __db;

  public RegionDaoImpl(RoomDatabase __db) {
    this.__db = __db;
  }

  /**
   * Binds areaNo to the one placeholder, queries on the calling thread and builds an AreaEntity
   * from the first row, or returns null when no area has that number.
   */
  @Override
  public AreaEntity getAreaByNo(int areaNo) {
    final String _sql = "SELECT * FROM t_area where area_no=?  limit 1";
    // acquire hands out a pooled statement sized for one argument, and it must go back to the pool
    // through release in the finally block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // SQLite placeholders are numbered from 1, not 0.
    int _argIndex = 1;
    // The int is widened to long for binding, so areaNo 7 makes the query match area_no = 7.
    _statement.bindLong(_argIndex, areaNo);
    // Room check that this blocking read is not made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // false asks for no copy of the cursor, and null passes no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are resolved once before any row is read; getColumnIndexOrThrow throws
      // IllegalArgumentException if a column is missing from the result.
      final int _cursorIndexOfAreaNo = CursorUtil.getColumnIndexOrThrow(_cursor, "area_no");
      final int _cursorIndexOfAreaName = CursorUtil.getColumnIndexOrThrow(_cursor, "area_name");
      final int _cursorIndexOfAliasc = CursorUtil.getColumnIndexOrThrow(_cursor, "aliasc");
      final int _cursorIndexOfAreaCupsNo = CursorUtil.getColumnIndexOrThrow(_cursor, "area_cups_no");
      final int _cursorIndexOfCityNo = CursorUtil.getColumnIndexOrThrow(_cursor, "city_no");
      final int _cursorIndexOfX = CursorUtil.getColumnIndexOrThrow(_cursor, "x");
      final int _cursorIndexOfY = CursorUtil.getColumnIndexOrThrow(_cursor, "y");
      final AreaEntity _result;
      // moveToFirst is false for an empty result, which leads to the null return; limit 1 keeps
      // the result to one row at most.
      if(_cursor.moveToFirst()) {
        final int _tmpAreaNo;
        // getInt gives 0 for an SQL NULL, so a missing number reads as 0, while getString gives
        // null.
        _tmpAreaNo = _cursor.getInt(_cursorIndexOfAreaNo);
        final String _tmpAreaName;
        _tmpAreaName = _cursor.getString(_cursorIndexOfAreaName);
        final String _tmpAliasc;
        _tmpAliasc = _cursor.getString(_cursorIndexOfAliasc);
        final int _tmpAreaCupsNo;
        _tmpAreaCupsNo = _cursor.getInt(_cursorIndexOfAreaCupsNo);
        final int _tmpCityNo;
        _tmpCityNo = _cursor.getInt(_cursorIndexOfCityNo);
        final String _tmpX;
        _tmpX = _cursor.getString(_cursorIndexOfX);
        final String _tmpY;
        _tmpY = _cursor.getString(_cursorIndexOfY);
        // Arguments must follow the AreaEntity constructor's parameter order; swapping two int or
        // two String columns would still compile but mix up the values.
        _result = new AreaEntity(_tmpAreaNo,_tmpAreaName,_tmpAliasc,_tmpAreaCupsNo,_tmpCityNo,_tmpX,_tmpY);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs on both a normal return and an exception; the statement is released here because this
      // query runs only once.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same one-shot pattern as the area lookup, reading the four province columns; returns null when
   * no province has that number.
   */
  @Override
  public ProvinceEntity getProvinceByNo(int provinceNo) {
    final String _sql = "SELECT * FROM t_province where province_no=?  limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, provinceNo);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfProvinceNo = CursorUtil.getColumnIndexOrThrow(_cursor, "province_no");
      final int _cursorIndexOfProvinceName = CursorUtil.getColumnIndexOrThrow(_cursor, "province_name");
      final int _cursorIndexOfAliasp = CursorUtil.getColumnIndexOrThrow(_cursor, "aliasp");
      final int _cursorIndexOfProvinceCupsNo = CursorUtil.getColumnIndexOrThrow(_cursor, "province_cups_no");
      final ProvinceEntity _result;
      if(_cursor.moveToFirst()) {
        final int _tmpProvinceNo;
        _tmpProvinceNo = _cursor.getInt(_cursorIndexOfProvinceNo);
        final String _tmpProvinceName;
        _tmpProvinceName = _cursor.getString(_cursorIndexOfProvinceName);
        final String _tmpAliasp;
        _tmpAliasp = _cursor.getString(_cursorIndexOfAliasp);
        final int _tmpProvinceCupsNo;
        _tmpProvinceCupsNo = _cursor.getInt(_cursorIndexOfProvinceCupsNo);
        _result = new ProvinceEntity(_tmpProvinceNo,_tmpProvinceName,_tmpAliasp,_tmpProvinceCupsNo);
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
   * The statement is bound once, here, and reused on every re-run of the Flowable, so each
   * Flowable stays tied to the provinceNo it was created with.
   */
  @Override
  public Flowable<List<CityEntity>> getCitiesByProvince(int provinceNo) {
    final String _sql = "SELECT * FROM t_city where province_no=? order by city_no";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, provinceNo);
    // Only changes to t_city re-run the query. For example, subscribing with provinceNo 5 emits
    // that province's cities, and any later write to t_city emits a fresh list, even when the
    // changed row belongs to another province.
    return RxRoom.createFlowable(__db, false, new String[]{"t_city"}, new Callable<List<CityEntity>>() {
      @Override
      public List<CityEntity> call() throws Exception {
        // No assertNotSuspendingTransaction here; the callable runs wherever RxRoom schedules it.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfCityNo = CursorUtil.getColumnIndexOrThrow(_cursor, "city_no");
          final int _cursorIndexOfCityName = CursorUtil.getColumnIndexOrThrow(_cursor, "city_name");
          final int _cursorIndexOfAliasc = CursorUtil.getColumnIndexOrThrow(_cursor, "aliasc");
          final int _cursorIndexOfCityCupsNo = CursorUtil.getColumnIndexOrThrow(_cursor, "city_cups_no");
          final int _cursorIndexOfProvinceNo = CursorUtil.getColumnIndexOrThrow(_cursor, "province_no");
          final int _cursorIndexOfX = CursorUtil.getColumnIndexOrThrow(_cursor, "x");
          final int _cursorIndexOfY = CursorUtil.getColumnIndexOrThrow(_cursor, "y");
          // Presized to the row count; a province with no cities yields an empty list, never null.
          final List<CityEntity> _result = new ArrayList<CityEntity>(_cursor.getCount());
          // The cursor starts before the first row, so moveToNext visits each row exactly once in
          // city_no order.
          while(_cursor.moveToNext()) {
            final CityEntity _item;
            final int _tmpCityNo;
            _tmpCityNo = _cursor.getInt(_cursorIndexOfCityNo);
            final String _tmpCityName;
            _tmpCityName = _cursor.getString(_cursorIndexOfCityName);
            final String _tmpAliasc;
            _tmpAliasc = _cursor.getString(_cursorIndexOfAliasc);
            final int _tmpCityCupsNo;
            _tmpCityCupsNo = _cursor.getInt(_cursorIndexOfCityCupsNo);
            final int _tmpProvinceNo;
            _tmpProvinceNo = _cursor.getInt(_cursorIndexOfProvinceNo);
            final String _tmpX;
            _tmpX = _cursor.getString(_cursorIndexOfX);
            final String _tmpY;
            _tmpY = _cursor.getString(_cursorIndexOfY);
            _item = new CityEntity(_tmpCityNo,_tmpCityName,_tmpAliasc,_tmpCityCupsNo,_tmpProvinceNo,_tmpX,_tmpY);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed; the statement must survive for later re-runs of the same
          // query.
          _cursor.close();
        }
      }

      // The pooled statement is released only when this callable is garbage collected, that is
      // once the Flowable is no longer referenced.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * One-shot lookup of a city by its number, built the same way as getAreaByNo; returns null when
   * there is no match.
   */
  @Override
  public CityEntity getCityByNo(int cityNo) {
    final String _sql = "SELECT * FROM t_city where city_no=?  limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, cityNo);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfCityNo = CursorUtil.getColumnIndexOrThrow(_cursor, "city_no");
      final int _cursorIndexOfCityName = CursorUtil.getColumnIndexOrThrow(_cursor, "city_name");
      final int _cursorIndexOfAliasc = CursorUtil.getColumnIndexOrThrow(_cursor, "aliasc");
      final int _cursorIndexOfCityCupsNo = CursorUtil.getColumnIndexOrThrow(_cursor, "city_cups_no");
      final int _cursorIndexOfProvinceNo = CursorUtil.getColumnIndexOrThrow(_cursor, "province_no");
      final int _cursorIndexOfX = CursorUtil.getColumnIndexOrThrow(_cursor, "x");
      final int _cursorIndexOfY = CursorUtil.getColumnIndexOrThrow(_cursor, "y");
      final CityEntity _result;
      if(_cursor.moveToFirst()) {
        final int _tmpCityNo;
        _tmpCityNo = _cursor.getInt(_cursorIndexOfCityNo);
        final String _tmpCityName;
        _tmpCityName = _cursor.getString(_cursorIndexOfCityName);
        final String _tmpAliasc;
        _tmpAliasc = _cursor.getString(_cursorIndexOfAliasc);
        final int _tmpCityCupsNo;
        _tmpCityCupsNo = _cursor.getInt(_cursorIndexOfCityCupsNo);
        final int _tmpProvinceNo;
        _tmpProvinceNo = _cursor.getInt(_cursorIndexOfProvinceNo);
        final String _tmpX;
        _tmpX = _cursor.getString(_cursorIndexOfX);
        final String _tmpY;
        _tmpY = _cursor.getString(_cursorIndexOfY);
        _result = new CityEntity(_tmpCityNo,_tmpCityName,_tmpAliasc,_tmpCityCupsNo,_tmpProvinceNo,_tmpX,_tmpY);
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
   * Lists every province in province_no order, and emits again whenever t_province changes.
   */
  @Override
  public Flowable<List<ProvinceEntity>> getProvinces() {
    final String _sql = "SELECT * FROM t_province order by province_no";
    // The query has no placeholders, so the statement is acquired with 0 arguments and nothing is
    // bound.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createFlowable(__db, false, new String[]{"t_province"}, new Callable<List<ProvinceEntity>>() {
      @Override
      public List<ProvinceEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfProvinceNo = CursorUtil.getColumnIndexOrThrow(_cursor, "province_no");
          final int _cursorIndexOfProvinceName = CursorUtil.getColumnIndexOrThrow(_cursor, "province_name");
          final int _cursorIndexOfAliasp = CursorUtil.getColumnIndexOrThrow(_cursor, "aliasp");
          final int _cursorIndexOfProvinceCupsNo = CursorUtil.getColumnIndexOrThrow(_cursor, "province_cups_no");
          // An empty t_province gives an empty list.
          final List<ProvinceEntity> _result = new ArrayList<ProvinceEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ProvinceEntity _item;
            final int _tmpProvinceNo;
            _tmpProvinceNo = _cursor.getInt(_cursorIndexOfProvinceNo);
            final String _tmpProvinceName;
            _tmpProvinceName = _cursor.getString(_cursorIndexOfProvinceName);
            final String _tmpAliasp;
            _tmpAliasp = _cursor.getString(_cursorIndexOfAliasp);
            final int _tmpProvinceCupsNo;
            _tmpProvinceCupsNo = _cursor.getInt(_cursorIndexOfProvinceCupsNo);
            _item = new ProvinceEntity(_tmpProvinceNo,_tmpProvinceName,_tmpAliasp,_tmpProvinceCupsNo);
            _result.add(_item);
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

  /**
   * Emits the areas of cityNo sorted by area_no. For example, rows with area_no 12 and 10 for city
   * 3 are emitted as [10, 12], and again after any write to t_area.
   */
  @Override
  public Flowable<List<AreaEntity>> getAreasByCity(int cityNo) {
    final String _sql = "SELECT * FROM t_area where city_no=? order by area_no";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, cityNo);
    return RxRoom.createFlowable(__db, false, new String[]{"t_area"}, new Callable<List<AreaEntity>>() {
      @Override
      public List<AreaEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfAreaNo = CursorUtil.getColumnIndexOrThrow(_cursor, "area_no");
          final int _cursorIndexOfAreaName = CursorUtil.getColumnIndexOrThrow(_cursor, "area_name");
          final int _cursorIndexOfAliasc = CursorUtil.getColumnIndexOrThrow(_cursor, "aliasc");
          final int _cursorIndexOfAreaCupsNo = CursorUtil.getColumnIndexOrThrow(_cursor, "area_cups_no");
          final int _cursorIndexOfCityNo = CursorUtil.getColumnIndexOrThrow(_cursor, "city_no");
          final int _cursorIndexOfX = CursorUtil.getColumnIndexOrThrow(_cursor, "x");
          final int _cursorIndexOfY = CursorUtil.getColumnIndexOrThrow(_cursor, "y");
          final List<AreaEntity> _result = new ArrayList<AreaEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AreaEntity _item;
            final int _tmpAreaNo;
            _tmpAreaNo = _cursor.getInt(_cursorIndexOfAreaNo);
            final String _tmpAreaName;
            _tmpAreaName = _cursor.getString(_cursorIndexOfAreaName);
            final String _tmpAliasc;
            _tmpAliasc = _cursor.getString(_cursorIndexOfAliasc);
            final int _tmpAreaCupsNo;
            _tmpAreaCupsNo = _cursor.getInt(_cursorIndexOfAreaCupsNo);
            final int _tmpCityNo;
            _tmpCityNo = _cursor.getInt(_cursorIndexOfCityNo);
            final String _tmpX;
            _tmpX = _cursor.getString(_cursorIndexOfX);
            final String _tmpY;
            _tmpY = _cursor.getString(_cursorIndexOfY);
            _item = new AreaEntity(_tmpAreaNo,_tmpAreaName,_tmpAliasc,_tmpAreaCupsNo,_tmpCityNo,_tmpX,_tmpY);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement is released here and not after each query, because every re-run of the
        // Flowable reuses it.
        _statement.release();
      }
    });
  }
}
