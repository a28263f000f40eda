/*
 * Wraps AccountDao's account writes for payment methods. After each write that succeeds, it
 * records a sync log entry through DbSyncHelper2 with the account id, an action number and a short
 * label; a failed write records nothing, and the result of the write is returned either way.
 */
package com.ixsalia.models;

import android.content.Context;

import com.ixsalia.db.bpartnercharge.AccountDao;
import com.ixsalia.db.sync.DbSyncHelper2;

/**
 * 支付方式数据库表操作
 */

public class PaymentMethodDao extends AccountDao {


    public PaymentMethodDao(Context context) {
        super(context);
    }


    @Override
    public boolean updateName(long id, String sName) {
        boolean result = super.updateName(id, sName);
        if (result) {
            DbSyncHelper2.INSTANCE.logAccountUpdate(id, 2, "编辑支付方式");

        }
        return result;
    }

    public boolean createPaymentMethod(long id, String sName) {
        // Every payment method created here is inserted with the fixed value 10013; action numbers
        // 1, 2 and 3 go with create, rename and delete.
        boolean result = super.insertAccount(id, 10013, sName);
        if (result) {
            DbSyncHelper2.INSTANCE.logAccountUpdate(id, 1, "创建支付方式");

        }
        return result;
    }

    @Override
    public boolean deleteById(long id) {
        boolean result = super.deleteById(id);
        if (result) {
            DbSyncHelper2.INSTANCE.logAccountUpdate(id, 3, "删除支付方式");

        }
        return result;
    }

}
