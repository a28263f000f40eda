package com.ixsalia.models;

import android.content.Context;
import android.database.Cursor;
import android.text.format.Time;

import com.ixsalia.db.schema.BaseDao2;

/**
 * The periods a report can be filtered by: the till's shifts (T_SHIFT, the latest first), each with its cashier's
 * name, its begin and end times and those times written in the report's time format.
 */
public class DateRangeModel {

    /** Shifts offered at most. */
    private static final int LIMIT = 30;
    private final BaseDao2 dao;

    public DateRangeModel(Context context) {
        dao = new BaseDao2(context);
    }

    /**
     * {String[] names, long[][] {begin, end}, String[][] {begin label, end label}} of the shifts that ended; a shift
     * still open (no end) ends now.
     */
    public Object[] getShiftRanges(String timeFormat) {
        String sql = "select sUserName, nShiftBeginTime, nShiftEndTime from T_SHIFT where nShiftBeginTime > 0"
                + " and nDeletionFlag = 0 order by nShiftBeginTime desc limit " + LIMIT;
        try (Cursor cursor = dao.getDatabase().rawQuery(sql, null)) {
            int count = cursor.getCount();
            String[] names = new String[count];
            long[][] times = new long[count][];
            String[][] labels = new String[count][];
            Time time = new Time();
            for (int i = 0; cursor.moveToNext(); i++) {
                long begin = cursor.getLong(1);
                long end = cursor.getLong(2) > 0 ? cursor.getLong(2) : System.currentTimeMillis();
                times[i] = new long[]{begin, end};
                time.set(begin);
                String beginLabel = time.format(timeFormat);
                time.set(end);
                labels[i] = new String[]{beginLabel, time.format(timeFormat)};
                names[i] = cursor.getString(0) + " " + beginLabel;
            }
            return new Object[]{names, times, labels};
        }
    }

    /** The online pay report's name for the same periods (getShiftRanges). */
    public Object[] getDateRanges(String timeFormat) {
        return getShiftRanges(timeFormat);
    }

    public void close() {
        dao.close();
    }
}
