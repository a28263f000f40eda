/*
 * Runs one sync at a time per process. It reads the table's column names and the newest kept
 * document time for the shop, then asks the server for pages 1, 2, … of documents from just after
 * that time up to now. Each page is inserted in its own transaction by keep. The loop ends on a
 * short page, a failed request or the page limit. getInstance hands out one shared instance, and
 * the synchronized sync keeps two runs on it from overlapping.
 */
package com.ixsalia.member.report;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.network.NetworkClient;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.util.network.model.LqkResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Brings the member charge documents (recharges, payments and refunds of member balances, also the
 * ones paid online, which the server announces with a WX_PAY message) from the server into the shop
 * database's T_BPARTNER_CHARGEDOC, where the member reports read them: the documents after the
 * newest one kept, page by page. A document already kept is left as it is.
 */
public class MemberReportSync {
    static final String TABLE = "T_BPARTNER_CHARGEDOC";
    static final int PAGE_SIZE = 50;
    /** Bounds one run: at most this many pages are asked for. */
    static final int MAX_PAGES = 200;

    /**
     * Created on the first getInstance call; getInstance is synchronized, so two threads calling
     * it at once still get one instance.
     */
    private static MemberReportSync instance;

    private final Context context;

    private MemberReportSync(Context context) {
        // The static instance holds the application context when there is one, so an activity
        // passed in is not kept alive by it.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized MemberReportSync getInstance(Context context) {
        if (instance == null) {
            instance = new MemberReportSync(context);
        }
        return instance;
    }

    /** Fetches and keeps the new documents; returns how many were added, -1 when the server failed. */
    public synchronized int sync() {
        PreferenceManager2 prefs = new PreferenceManager2(context);
        String shopId = prefs.getShopId();
        SQLiteDatabase db = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection();
        // Read once per run; keep drops any server field that has no column here.
        Set<String> columns = columns(db);
        // One past the newest kept nDateTime: a newest of 1000 asks from 1001, and an empty table
        // (max is null, so 0) asks from 1.
        long since = newestTime(db, shopId) + 1;
        // Fixed before the loop so every page asks for the same time window.
        long until = System.currentTimeMillis();
        int added = 0;
        for (int page = 1; page <= MAX_PAGES; page++) {
            Map<String, Object> params = new HashMap<>();
            params.put("id", 0);
            params.put("types", "");
            params.put("payType", 0);
            params.put("childPayType", 0);
            params.put("startTime", since);
            params.put("endTime", until);
            params.put("page", page);
            params.put("limit", PAGE_SIZE);
            LqkResponse response = new NetworkClient().request(params, ServerUrls.INSTANCE.vipChargeDocList(), 1);
            if (response == null || !response.isSuccess()) {
                // Only a failure on the first page reports -1; later pages return the count so
                // far, because earlier pages are already committed.
                return page == 1 ? -1 : added;
            }
            JSONArray docs;
            try {
                docs = new JSONArray(response.getMessage());
            } catch (JSONException e) {
                return page == 1 ? -1 : added;
            }
            added += keep(db, docs, columns, shopId);
            // A page shorter than 50 is taken as the last. A full page of exactly 50 costs one
            // more request. With 200 pages, one run keeps at most 10,000 documents.
            if (docs.length() < PAGE_SIZE) {
                break;
            }
        }
        return added;
    }

    private static int keep(SQLiteDatabase db, JSONArray docs, Set<String> columns, String shopId) {
        int added = 0;
        db.beginTransaction();
        try {
            for (int i = 0; i < docs.length(); i++) {
                JSONObject doc = docs.optJSONObject(i);
                // Documents without _id are skipped and not counted.
                if (doc == null || !doc.has("_id")) {
                    continue;
                }
                ContentValues v = new ContentValues();
                for (Iterator<String> keys = doc.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    Object value = doc.opt(key);
                    if (!columns.contains(key) || value == null || value == JSONObject.NULL) {
                        continue;
                    }
                    // Doubles and floats are stored as reals; other numbers are stored as longs,
                    // so 12.5 stays 12.5 and 3 is stored as 3.
                    if (value instanceof Number) {
                        if (value instanceof Double || value instanceof Float) {
                            v.put(key, ((Number) value).doubleValue());
                        } else {
                            v.put(key, ((Number) value).longValue());
                        }
                    } else {
                        // Strings, booleans and nested JSON are stored as their text.
                        v.put(key, value.toString());
                    }
                }
                // The device's shop is filled in when the server omits it, so newestTime and the
                // report's shop filter find the row.
                if (!v.containsKey("nShopID")) {
                    v.put("nShopID", shopId);
                }
                // A row that conflicts with one already kept is not written; insert returns -1 and
                // it is not counted.
                if (db.insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_IGNORE) != -1) {
                    added++;
                }
            }
            // The whole page commits together; an exception rolls back that page only.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return added;
    }

    private static long newestTime(SQLiteDatabase db, String shopId) {
        Cursor c = db.rawQuery("select max(nDateTime) from " + TABLE + " where nShopID=?", new String[]{shopId});
        try {
            // max() returns one row holding null when the shop has no documents; that case gives
            // 0.
            return c.moveToFirst() && !c.isNull(0) ? c.getLong(0) : 0L;
        } finally {
            c.close();
        }
    }

    private static Set<String> columns(SQLiteDatabase db) {
        Set<String> names = new HashSet<>();
        // One row per column, with the column name at index 1.
        Cursor c = db.rawQuery("pragma table_info(" + TABLE + ")", null);
        try {
            while (c.moveToNext()) {
                names.add(c.getString(1));
            }
        } finally {
            c.close();
        }
        return names;
    }
}
