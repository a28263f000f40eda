package com.ixsalia.member.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.member.setting.bonususagerules.BonusUsageRule;

import java.io.Closeable;
import java.util.ArrayList;

/**
 * The member rules kept in the shop database's T_STRING rows: gift balance usage rules (field type
 * {@link #TYPE_BONUS_USAGE_RULE}, the rule type in nSpareField1, the spend in fSpareField1 and the
 * usable gift amount or percentage in fSpareField2) and recharge privileges (field type
 * {@link #TYPE_RECHARGE_PROMOTION}, written by {@link MemberModel}). Cursors it returns stay open
 * after {@link #close()}.
 */
public class MemberDao implements Closeable {
    public static final int TYPE_BONUS_USAGE_RULE = 30;
    public static final int TYPE_RECHARGE_PROMOTION = 31;

    private final Context context;

    public MemberDao(Context context) {
        this.context = context;
    }

    SQLiteDatabase db() {
        return ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection();
    }

    String shopId() {
        return new PreferenceManager2(context).getShopId();
    }

    public void beginTransaction() { db().beginTransaction(); }
    public void setTransactionSuccessful() { db().setTransactionSuccessful(); }
    public void endTransaction() { db().endTransaction(); }

    /** One page of usage rules of this type, lowest spend first: spend, usable amount, id. */
    public Cursor queryRules(int page, int pageSize, int ruleType) {
        return db().rawQuery("select fSpareField1, fSpareField2, _id from T_STRING where nFieldType=? and nShopID=?"
                        + " and nSpareField1=? and sIsActive='Y' order by fSpareField1, _id limit ? offset ?",
                new String[]{String.valueOf(TYPE_BONUS_USAGE_RULE), shopId(), String.valueOf(ruleType),
                        String.valueOf(pageSize), String.valueOf(page * pageSize)});
    }

    /** All usage rules of this type (0: amounts, 1: percentages), lowest spend first. */
    public ArrayList<BonusUsageRule> queryLocalRules(int ruleType) {
        ArrayList<BonusUsageRule> rules = new ArrayList<>();
        Cursor c = queryRules(0, Integer.MAX_VALUE, ruleType);
        try {
            while (c.moveToNext()) {
                rules.add(new BonusUsageRule(c.getDouble(0), c.getDouble(1), c.getLong(2)));
            }
        } finally {
            c.close();
        }
        return rules;
    }

    /**
     * Adds a usage rule under the id syncUuid unless one of this type already has the spend amount.
     * Returns true when it is a duplicate (nothing written).
     */
    public boolean isDuplicateRule(String amount, String giveAmount, String syncUuid, int ruleType) {
        if (ruleWithAmount(amount, ruleType, null)) {
            return true;
        }
        ContentValues v = ruleValues(amount, giveAmount, ruleType);
        v.put("_id", Long.parseLong(syncUuid));
        v.put("sIsActive", "Y");
        db().insertOrThrow("T_STRING", null, v);
        return false;
    }

    /**
     * Changes the rule with this id unless another rule of its type has the new spend amount (the
     * amount it had, originalAmount, may stay). Returns true when it is a duplicate (nothing written).
     */
    public boolean isDuplicateRule(String id, String amount, String giveAmount, String originalAmount, int ruleType) {
        if (parse(amount) != parse(originalAmount) && ruleWithAmount(amount, ruleType, id)) {
            return true;
        }
        db().update("T_STRING", ruleValues(amount, giveAmount, ruleType), "_id=? and nFieldType=?",
                new String[]{id, String.valueOf(TYPE_BONUS_USAGE_RULE)});
        return false;
    }

    public void deleteRule(String id, int ruleType) {
        db().delete("T_STRING", "_id=? and nFieldType=? and nSpareField1=?",
                new String[]{id, String.valueOf(TYPE_BONUS_USAGE_RULE), String.valueOf(ruleType)});
    }

    /**
     * One page of recharge privileges, smallest recharge first: description, recharge amount, gift
     * amount, name (the recharge amount as entered).
     */
    public Cursor queryRechargePrivileges(int page, int pageSize) {
        return db().rawQuery("select sFieldValue, fSpareField1, fSpareField2, sFieldName from T_STRING"
                        + " where nFieldType=? and nShopID=? and sIsActive='Y' order by fSpareField1 limit ? offset ?",
                new String[]{String.valueOf(TYPE_RECHARGE_PROMOTION), shopId(), String.valueOf(pageSize),
                        String.valueOf(page * pageSize)});
    }

    private boolean ruleWithAmount(String amount, int ruleType, String exceptId) {
        Cursor c = db().rawQuery("select _id from T_STRING where nFieldType=? and nShopID=? and nSpareField1=?"
                        + " and sIsActive='Y' and abs(fSpareField1-?)<0.000001 and _id<>?",
                new String[]{String.valueOf(TYPE_BONUS_USAGE_RULE), shopId(), String.valueOf(ruleType),
                        String.valueOf(parse(amount)), exceptId == null ? "-1" : exceptId});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    private ContentValues ruleValues(String amount, String giveAmount, int ruleType) {
        ContentValues v = new ContentValues();
        v.put("nShopID", shopId());
        v.put("nFieldType", TYPE_BONUS_USAGE_RULE);
        v.put("nSpareField1", ruleType);
        v.put("fSpareField1", parse(amount));
        v.put("fSpareField2", parse(giveAmount));
        v.put("nDateTime", System.currentTimeMillis());
        return v;
    }

    /** An amount as typed, grouping commas allowed. */
    static double parse(String amount) {
        return Double.parseDouble(amount.replace(",", "").trim());
    }

    @Override
    public void close() {
        // the shop database stays open: the cursors handed out are read after close
    }
}
