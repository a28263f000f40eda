package app.order.sync;

import android.database.sqlite.SQLiteDatabase;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.entity.VipEntity;
import com.ixsalia.models.PayRecordDao;
import com.ixsalia.util.OptionalValue;

import java.util.List;

import io.reactivex.Single;

/**
 * Changes the payments of a settled sale (not in the first commit; written from its caller, the order
 * details screen's change of payment): in one transaction the sale's receipt rows in T_ACCOUNTDOC are marked
 * deleted (to be uploaded) and the new payments written in their place; a member balance payment beyond the
 * member's balance is refused.
 */
public class SalesOrderSync {

    /** the member's balance is less than the member payment */
    public static class BalanceInsufficientException extends Exception {
    }

    public static class OrderRequest {
        final String orderNo;
        final long orderTime;
        final List<AccountItem> accounts;
        final OptionalValue<Long> member;

        public OrderRequest(String orderNo, long orderTime, List<AccountItem> accounts, OptionalValue<Long> member) {
            this.orderNo = orderNo;
            this.orderTime = orderTime;
            this.accounts = accounts;
            this.member = member;
        }
    }

    /** the order whose payments were changed */
    public static class OrderResult {
        private final String orderNo;
        private final long orderTime;

        OrderResult(String orderNo, long orderTime) {
            this.orderNo = orderNo;
            this.orderTime = orderTime;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public long getOrderTime() {
            return orderTime;
        }
    }

    private final SQLiteDatabase db;

    public SalesOrderSync(SQLiteDatabase db) {
        this.db = db;
    }

    /** changes the order's payments when subscribed */
    public Single<OrderResult> changePayments(OrderRequest request) {
        return Single.fromCallable(() -> change(request));
    }

    private OrderResult change(OrderRequest request) throws Exception {
        double memberPay = 0;
        for (AccountItem account : request.accounts) {
            if (account.accountId == 10006) {
                memberPay += account.amount.get();
            }
        }
        if (memberPay > 0 && !request.member.isEmpty()) {
            VipEntity vip = new VipQuery().execute(new VipQuery.VipRequest(request.member.get())).getVip();
            if (vip == null || vip.balance < memberPay) {
                throw new BalanceInsufficientException();
            }
        }
        String shopId = RootApplication.getDbHelper().getShopId();
        long time = System.currentTimeMillis();
        db.beginTransaction();
        try {
            db.execSQL("update T_ACCOUNTDOC set nDeletionFlag = 1, nOperationTime = ?,"
                            + " nUpdateFlag = case when nUpdateFlag is null then 2 else nUpdateFlag + 2 end, nIsUpdated = 0"
                            + " where sText = ? and nShopID = ? and nAccountTransacType = 800001"
                            + " and (nDeletionFlag is null or nDeletionFlag != 1)",
                    new Object[]{time, request.orderNo, shopId});
            PayRecordDao payRecords = new PayRecordDao(RootApplication.getInstance2());
            payRecords.setStartTime(time);
            long id = time;
            for (AccountItem account : request.accounts) {
                long channel = account.direction.isEmpty() ? 0 : account.direction.get();
                if (!payRecords.insertPayRecord(true, id++, (int) account.accountId, account.name, "" + account.amount.get(),
                        request.orderNo, request.orderTime, (int) channel, 0, "")) {
                    throw new IllegalStateException("payment not written: " + account.name);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return new OrderResult(request.orderNo, request.orderTime);
    }
}
