package com.ixsalia.ui.listview;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.SimpleCursorTreeAdapter;

/**
 * An expandable list over a query: the groups are the given cursor's rows, a group's children are the rows of the
 * child query (childSql on database), asked with childSelectionArgs followed by the group's key (the group row's
 * column groupKeyColumnIndex). The query settings are static: the adapter made last sets them for all.
 */
public class SqlExpandableListAdapter extends SimpleCursorTreeAdapter {
    public static String childSql;
    public static String[] childSelectionArgs;
    public static int groupKeyColumnIndex;
    public static SQLiteDatabase database;

    public SqlExpandableListAdapter(Cursor groups, Context context, int groupLayout, int childLayout,
                                    String[] groupFrom, int[] groupTo, String[] childFrom, int[] childTo,
                                    SQLiteDatabase db, String groupSql, String[] groupArgs, String childQuery,
                                    String[] childArgs, int groupCount, int keyColumn) {
        super(context, groups, groupLayout, groupFrom, groupTo, childLayout, childFrom, childTo);
        childSql = childQuery;
        childSelectionArgs = childArgs;
        groupKeyColumnIndex = keyColumn;
        database = db;
    }

    @Override
    protected Cursor getChildrenCursor(Cursor group) {
        String[] args = new String[childSelectionArgs.length + 1];
        System.arraycopy(childSelectionArgs, 0, args, 0, childSelectionArgs.length);
        args[childSelectionArgs.length] = group.getString(groupKeyColumnIndex);
        return database.rawQuery(childSql, args);
    }
}
