package com.ixsalia.ui.listview;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ixsalia.db.schema.BaseDao2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A list of the rows one query reads from the shop database: setData runs the query and keeps each row as a map of
 * its column names to their text (getList), which the screen's FormListAdapter shows. OnAfterLoadListener hears how
 * many rows there are (code 0), or that the query failed (code -1). The header row (setHead) is not clickable; the
 * footer is an empty row at the list's end that the screen shows or hides.
 */
public class FormListView extends ListView {

    public interface OnAfterLoadListener {
        void onAfterLoad(int number, int code);
    }

    public interface ResetSqlListener {
    }

    private final List<Map<String, String>> list = new ArrayList<>();
    private OnAfterLoadListener onAfterLoadListener;
    private BaseDao2 dao;
    private View footer;

    public FormListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public List<Map<String, String>> getList() {
        return list;
    }

    /** Empties the rows before a new load. */
    public void initData() {
        list.clear();
    }

    public void setHead(View header) {
        addHeaderView(header, null, false);
    }

    public void setOnAfterLoadListener(OnAfterLoadListener listener) {
        onAfterLoadListener = listener;
    }

    /** Reads the rows of sql with its arguments (every column of each row; columns names those the screen shows). */
    public void setData(Context context, String sql, String[] selectionArgs, String[] columns) {
        list.clear();
        int code = 0;
        if (dao == null) {
            dao = new BaseDao2(context);
        }
        try (Cursor cursor = dao.getDatabase().rawQuery(sql, selectionArgs)) {
            while (cursor.moveToNext()) {
                Map<String, String> row = new HashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                list.add(row);
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = -1;
        }
        ListAdapter shown = getAdapter();
        if (shown instanceof HeaderViewListAdapter) {
            shown = ((HeaderViewListAdapter) shown).getWrappedAdapter();
        }
        if (shown instanceof BaseAdapter) {
            ((BaseAdapter) shown).notifyDataSetChanged();
        }
        if (onAfterLoadListener != null) {
            onAfterLoadListener.onAfterLoad(list.size(), code);
        }
    }

    public void closeDB() {
        if (dao != null) {
            dao.close();
            dao = null;
        }
    }

    public void showFooterView() {
        if (footer == null) {
            footer = new View(getContext());
            footer.setMinimumHeight(getResources().getDimensionPixelSize(android.R.dimen.app_icon_size));
            addFooterView(footer, null, false);
        }
    }

    public void hideFooterView() {
        if (footer != null) {
            removeFooterView(footer);
            footer = null;
        }
    }

    // The form the sync queue report (OnlineSyncQueueReportActivity) calls: the query's columns and arguments, and
    // the period's bounds, which are added to the arguments only while copyParams is on.
    private boolean transaction;
    private boolean copyParams = true;

    /** Whether the rows are read in one database transaction. */
    public void setIsTransaction(boolean transaction) {
        this.transaction = transaction;
    }

    /** Whether setData adds its params (the period) after the query's own arguments. */
    public void setNeedCopyParams(boolean copyParams) {
        this.copyParams = copyParams;
    }

    public void setData(Context context, String sql, String[] columns, String[] args, String[] params) {
        String[] selectionArgs = args;
        if (copyParams && params != null) {
            selectionArgs = java.util.Arrays.copyOf(args, args.length + params.length);
            System.arraycopy(params, 0, selectionArgs, args.length, params.length);
        }
        if (!transaction) {
            setData(context, sql, selectionArgs, columns);
            return;
        }
        if (dao == null) {
            dao = new BaseDao2(context);
        }
        dao.getDatabase().beginTransaction();
        try {
            setData(context, sql, selectionArgs, columns);
        } finally {
            dao.getDatabase().endTransaction();
        }
    }

    // The form the online pay report (OnlinePayReportActivity) calls: the query's arguments, the columns it shows
    // and its page size; this list reads all the rows at once, so the page size only names the report's page.
    public void setData(Context context, String sql, String[] args, String[] columns, int pageSize) {
        setData(context, sql, columns, args, (String[]) null);
    }
}
