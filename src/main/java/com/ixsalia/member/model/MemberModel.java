package com.ixsalia.member.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixsalia.db.cursor.BaseModel;

/**
 * Writes the recharge privileges (recharge this much, get that much as gift balance) that
 * {@link MemberDao#queryRechargePrivileges} lists: T_STRING rows of type
 * {@link MemberDao#TYPE_RECHARGE_PROMOTION}, the recharge amount as entered in sFieldName, the
 * amounts in fSpareField1/fSpareField2 and "recharge+gift" as the description.
 */
public class MemberModel extends BaseModel {
    private final MemberDao dao;

    public MemberModel(Context context) {
        super(context);
        dao = new MemberDao(context);
    }

    public void beginTransaction() { dao.beginTransaction(); }
    public void setTransactionSuccessful() { dao.setTransactionSuccessful(); }
    public void endTransaction() { dao.endTransaction(); }

    /** Adds a privilege; returns true when one for this recharge amount exists (nothing written). */
    public boolean createRechargePromotion(String rechargeAmount, String giveAmount, String syncUuid) {
        if (exists(rechargeAmount, null)) {
            return true;
        }
        ContentValues v = values(rechargeAmount, giveAmount);
        v.put("_id", Long.parseLong(syncUuid));
        v.put("sIsActive", "Y");
        dao.db().insertOrThrow("T_STRING", null, v);
        return false;
    }

    /**
     * Changes the privilege named oldName (its recharge amount as entered). Returns true when
     * another privilege has the new recharge amount (nothing written).
     */
    public boolean updateRechargePromotion(String oldName, String rechargeAmount, String giveAmount, String shownAmount) {
        if (exists(rechargeAmount, oldName)) {
            return true;
        }
        dao.db().update("T_STRING", values(rechargeAmount, giveAmount), "nFieldType=? and nShopID=? and sFieldName=?",
                new String[]{String.valueOf(MemberDao.TYPE_RECHARGE_PROMOTION), dao.shopId(), oldName});
        return false;
    }

    public void deleteRechargePromotion(String name) {
        dao.db().delete("T_STRING", "nFieldType=? and nShopID=? and sFieldName=?",
                new String[]{String.valueOf(MemberDao.TYPE_RECHARGE_PROMOTION), dao.shopId(), name});
    }

    private boolean exists(String rechargeAmount, String exceptName) {
        Cursor c = dao.db().rawQuery("select _id from T_STRING where nFieldType=? and nShopID=? and sIsActive='Y'"
                        + " and abs(fSpareField1-?)<0.000001 and sFieldName<>?",
                new String[]{String.valueOf(MemberDao.TYPE_RECHARGE_PROMOTION), dao.shopId(),
                        String.valueOf(MemberDao.parse(rechargeAmount)), exceptName == null ? "" : exceptName});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    private ContentValues values(String rechargeAmount, String giveAmount) {
        ContentValues v = new ContentValues();
        v.put("nShopID", dao.shopId());
        v.put("nFieldType", MemberDao.TYPE_RECHARGE_PROMOTION);
        v.put("sFieldName", rechargeAmount);
        v.put("sFieldValue", rechargeAmount + "+" + giveAmount);
        v.put("fSpareField1", MemberDao.parse(rechargeAmount));
        v.put("fSpareField2", MemberDao.parse(giveAmount));
        v.put("nDateTime", System.currentTimeMillis());
        return v;
    }
}
