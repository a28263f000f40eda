/*
 * Uploads a settlement's DbInfoEntity to the server and sends the member SMS after a sale or
 * return. syncOrderNo, settleOnline and uploadOrder all pass through syncDbInfo. They differ only
 * in where the entity comes from: the settlement loader of DbSyncHelper2, the caller, or the order
 * loader. syncDbInfo logs the order number and then delegates to DbSyncHelper.request, whose
 * response is returned unchanged. SendSmsTask is a loader that builds one JSON request from the
 * stored credentials and a member snapshot, posts it, logs the outcome and returns the response.
 */
package com.ixsalia.main;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.ixsalia.db.entity.DbInfoEntity;
import com.ixsalia.db.entity.VipEntity;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.db.sync.DbSyncHelper;
import com.ixsalia.db.sync.DbSyncHelper2;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.util.network.HttpClient2;
import com.ixsalia.util.network.model.LqkDataResponse;
import com.ixsalia.util.network.model.LqkResponse;

import org.json.JSONException;
import org.json.JSONObject;

import app.jaldevia.TrackLogger;

/**
 * 结算单与服务器之间的同步：把本地生成的单据数据上传，以及会员消费后的短信提醒。
 */
public class PosActivitySettlementModel {

    /**
     * 上传一张结算单的单据数据。requireOnline 为 true 时服务器未处理（错误码 0）会重试；
     * applyDelete 为 true 时成功后标记本地数据已上传。
     */
    public static LqkDataResponse<DbInfoEntity> syncDbInfo(String orderNo, DbInfoEntity dbInfoEntity, boolean requireOnline, boolean applyDelete, boolean isRecursive) {
        // The tag marks a repeated upload (isRecursive true) apart from a first one in the
        // tracking log. Every entry point in this class passes false, so only outside callers
        // produce "sync again".
        TrackLogger.INSTANCE.trackSettlementOrderNo(orderNo, isRecursive ? "sync again" : "sync");
        return DbSyncHelper.INSTANCE.request(dbInfoEntity, requireOnline, applyDelete);
    }

    /** 按单号从本地读出结算单数据再上传 */
    public static LqkDataResponse<DbInfoEntity> syncOrderNo(String orderNo, boolean requireOnline, boolean applyDelete) {
        // The entity is read from local storage just before the upload, so it reflects the
        // settlement as stored at call time. Whatever loadSettlementInfo returns is forwarded as
        // is.
        return syncDbInfo(orderNo, DbSyncHelper2.INSTANCE.loadSettlementInfo(orderNo, null), requireOnline, applyDelete, false);
    }

    /** 在线结算：单据须由服务器接收后本地才算结账成功 */
    public static LqkDataResponse<DbInfoEntity> settleOnline(String orderNo, DbInfoEntity dbInfoEntity, boolean requireOnline, boolean applyDelete) {
        return syncDbInfo(orderNo, dbInfoEntity, requireOnline, applyDelete, false);
    }

    /** 补传一张已保存的订单 */
    public static LqkDataResponse<DbInfoEntity> uploadOrder(String orderNo, boolean requireOnline, boolean applyDelete) {
        return syncDbInfo(orderNo, DbSyncHelper2.INSTANCE.loadOrderInfo(orderNo), requireOnline, applyDelete, false);
    }

    /**
     * 会员消费（或退货）后给会员发短信提醒：单号、本单金额、余额和积分。forceLoad() 后在后台发送。
     */
    public static class SendSmsTask extends AsyncTaskLoader<LqkResponse> {
        /**
         * The fields are captured at construction, so the background load sends the values as they
         * were when the task was created. vipEntity is later read field by field, so it must be
         * non-null.
         */
        private final String orderNo;
        private final VipEntity vipEntity;
        private final double amount;
        private final boolean isSale;

        public SendSmsTask(Context context, PosActivitySettementEntity settlementEntity, boolean isSale) {
            // The settlement's receivedAmount, not its sumAmont, becomes the amount in the
            // message.
            this(context, settlementEntity.orderNo, settlementEntity.vipEntity, settlementEntity.receivedAmount, isSale);
        }

        public SendSmsTask(Context context, String orderNo, VipEntity vipEntity, double amount, boolean isSale) {
            super(context);
            this.orderNo = orderNo;
            this.vipEntity = vipEntity;
            this.amount = amount;
            this.isSale = isSale;
        }

        @Override
        public LqkResponse loadInBackground() {
            JSONObject json = new JSONObject();
            try {
                PreferenceManager2 preferences = new PreferenceManager2(getContext());
                json.put("username", preferences.getUserName());
                json.put("password", preferences.getPassword());
                json.put("shop_id", preferences.getShopId());
                // The preference handle is closed right after the three credential reads, before
                // the order fields are added.
                preferences.close();
                json.put("order_no", orderNo);
                json.put("member_id", vipEntity.ID);
                json.put("mobile", vipEntity.phone);
                json.put("amount", amount);
                json.put("balance", vipEntity.balance);
                json.put("point", vipEntity.point);
                json.put("gift_amount", vipEntity.nowUseGiftAmount);
                json.put("first_spending_credits", vipEntity.firstSpendingCredits);
                json.put("type", isSale ? "consume" : "return");
            } catch (JSONException e) {
                // A JSONException is only printed, so the request still goes out with whatever
                // fields were put before the failure.
                e.printStackTrace();
            }
            // The post runs on the loader's background thread. Its response is logged together
            // with the order number and also returned as the load result.
            LqkResponse response = HttpClient2.instance.postEncrypted(json.toString(), ServerUrls.INSTANCE.vipSendMessageSms(), 1);
            TrackLogger.INSTANCE.trackInfoLog("SendSmsTask", orderNo + " " + response);
            return response;
        }
    }
}
