package com.ixsalia.db.sync;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixsalia.db.DbApplication;
import com.ixsalia.db.DbQueryHelper;
import com.ixsalia.db.constants.DbConstants;
import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.db.util.DbTableUtil;
import com.ixsalia.db.util.SyncDataMerger;
import com.ixsalia.db.util.TrackLogger;
import com.ixsalia.util.network.model.LqkResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Whole-table sync with the server. Tables queued by startTableSync are sent by execute(): every
 * row of the shop, or only the rows not uploaded yet; sent rows are marked uploaded. A SYNC push
 * (handleMessage) merges the server's changed rows, then tells the listeners.
 */
public class SyncManager {
    public static final SyncManager instance = new SyncManager(null);
    private static final Map<Class<?>, Runnable> listeners = new LinkedHashMap<>();

    private final SyncProgessMessage syncProgessMessage = new SyncProgessMessage();
    private final List<Object[]> queued = new ArrayList<>();

    public SyncManager(Context context) {
    }

    public SyncProgessMessage getSyncProgessMessage() {
        return syncProgessMessage;
    }

    /** One listener per owner class: a later one replaces it. */
    public void addListener(Runnable listener, Class<?> owner) {
        synchronized (listeners) {
            listeners.put(owner, listener);
        }
    }

    /** Queues a table for execute(); wholeTable sends every row, else only the rows not uploaded. */
    public void startTableSync(boolean wholeTable, String table, int mode, long time) {
        queued.add(new Object[]{wholeTable, table, mode, time});
    }

    /** Sends the queued tables in order and stops at the first failure; true when all went. */
    public boolean execute() {
        syncProgessMessage.setTotal(queued.size());
        syncProgessMessage.setDone(0);
        try {
            for (Object[] q : queued) {
                if (!sendTable((Boolean) q[0], (String) q[1], (Integer) q[2])) {
                    return false;
                }
                syncProgessMessage.setDone(syncProgessMessage.getDone() + 1);
            }
            return true;
        } catch (JSONException e) {
            TrackLogger.reportError(e);
            return false;
        } finally {
            queued.clear();
            syncProgessMessage.setSyncing(false);
        }
    }

    /** Sends the rows of the tables not uploaded yet; throws when the server refuses them. */
    public void requestSync(long target, long time, List<String> tables) throws SyncException {
        for (String table : tables) {
            startTableSync(false, table.trim(), DbConstants.syncFlag, time);
        }
        if (!execute()) {
            throw new SyncException("sync of " + tables + " failed");
        }
    }

    /** A SYNC push: the message names the server's changed rows; they are merged, then listeners run. */
    public void handleMessage(String message) {
        LqkResponse response = SyncDataMerger.INSTANCE.sync(message, DbApplication.Companion.getInstance().getServerUrl());
        if (response.isResult()) {
            List<Runnable> copy;
            synchronized (listeners) {
                copy = new ArrayList<>(listeners.values());
            }
            for (Runnable r : copy) {
                r.run();
            }
        }
    }

    private boolean sendTable(boolean wholeTable, String table, int mode) throws JSONException {
        PreferenceManager2 prefs = DbQueryHelper.getDbHelper();
        String shopId = prefs.getShopId();
        SQLiteDatabase db = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection();
        try (Cursor t = db.rawQuery("select 1 from sqlite_master where type='table' and name=? collate nocase", new String[]{table})) {
            if (!t.moveToFirst()) {
                return true; // a table this till's database does not keep has no rows to send
            }
        }
        String where = wholeTable ? "nShopID = ?" : "nShopID = ? and (nIsUpdated is null or nIsUpdated = 0)";
        JSONArray data = new JSONArray();
        List<Long> ids = new ArrayList<>();
        try (Cursor c = db.rawQuery("select * from " + table + " where " + where, new String[]{shopId})) {
            while (c.moveToNext()) {
                JSONObject record = new JSONObject();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    if (!c.isNull(i)) record.put(c.getColumnName(i), c.getString(i));
                }
                ids.add(record.optLong("_id"));
                data.put(new JSONObject().put("table", table).put("operate_type", "insert").put("record", record));
            }
        }
        if (ids.isEmpty()) {
            return true;
        }
        JSONObject body = new JSONObject()
                .put("auth_type", 0)
                .put("user_name", prefs.getUserName())
                .put("password", prefs.getPassword())
                .put("shop_id", shopId)
                .put("sync_mode", mode)
                .put("version", "1.1")
                .put("data", data);
        OnlineSyncRespond respond = DbApplication.Companion.getInstance().getSyncRespond(body.toString(), true);
        if (!respond.result) {
            return false;
        }
        for (long id : ids) {
            DbTableUtil.INSTANCE.markUpdated(db, table, id, shopId);
        }
        return true;
    }
}
