package com.ixsalia.member.model;

import android.content.AsyncTaskLoader;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixsalia.db.bpartnercharge.VipDao;
import com.ixsalia.db.sync.SyncManager;

import java.io.Closeable;
import java.util.Arrays;

/**
 * One member charge document (T_BPARTNER_CHARGEDOC: the member, the charge type, the old, charged and
 * new amounts, what was received, the pay type...), set column by column; createCharge writes it with
 * the member's new balance, both or neither.
 */
public class PosMemberChargeModel implements Closeable {
    static final String TABLE = "T_BPARTNER_CHARGEDOC";

    private final VipDao vipDao;
    private final ContentValues fields = new ContentValues();
    private long chargeId;

    public PosMemberChargeModel(Context context) {
        vipDao = new VipDao(context);
    }

    public void setChargeId(long chargeId) {
        this.chargeId = chargeId;
    }

    public void setField(String column, String value) {
        fields.put(column, value);
    }

    /** Writes the document (its id the charge id unless _id is set) and sets the member's balance to fNewAmount. */
    public boolean createCharge() {
        ContentValues row = new ContentValues(fields);
        if (!row.containsKey("_id")) {
            row.put("_id", chargeId);
        }
        String shopId = vipDao.getShopId();
        row.put("nShopID", shopId);
        row.put("nIsUpdated", 0);
        row.put("sPlatform", "Android");
        ContentValues balance = new ContentValues();
        balance.put("fAmount", row.getAsString("fNewAmount"));
        balance.put("nIsUpdated", 0);
        SQLiteDatabase db = vipDao.getDatabase();
        db.beginTransaction();
        try {
            if (db.insert(TABLE, null, row) == -1 || db.update("T_BPARTNER", balance, "_id=? and nShopID=?",
                    new String[]{row.getAsString("nBPartnerID"), shopId}) != 1) {
                return false;
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void close() {
        vipDao.close();
    }

    /** Uploads the members and charge documents not uploaded yet (started with forceLoad, off the main thread). */
    public static class OnlineSyncTask extends AsyncTaskLoader<Boolean> {

        public OnlineSyncTask(Context context, String chargeId) {
            super(context);
        }

        @Override
        public Boolean loadInBackground() {
            try {
                new SyncManager(getContext()).requestSync(0, System.currentTimeMillis(), Arrays.asList("T_BPARTNER", TABLE));
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }
}
