package com.ixsalia.member.model;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.ixsalia.db.bpartnercharge.VipDao;
import com.ixsalia.db.entity.VipEntity;
import com.ixsalia.member.setting.sms.SmsRequestFields;
import com.ixsalia.network.NetworkClient;
import com.ixsalia.pos.core.ServerUrls;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds a member (T_BPARTNER) with its opening charge: a card number or mobile number that a member of the
 * shop has is refused, and {@link #getCrudMessage()} tells why.
 */
public class PosMemberAddModel {
    private final Context context;
    private String crudMessage = "";

    public PosMemberAddModel(Context context) {
        this.context = context;
    }

    public String getCrudMessage() {
        return crudMessage;
    }

    /**
     * The member's id is startTime. A row id other than "0" also writes the opening charge (that id, at
     * nDateTime): initialBalance charged on a balance of 0, what was received (the member's charge amount),
     * the pay type, the charge type and the order number.
     */
    public boolean addVip(VipEntity vip, String startTime, String rowID, String nDateTime, String initialBalance,
                          String payTypeId, String chargeType, String orderNo) {
        boolean opening = !"0".equals(rowID);
        double balance = opening ? Double.parseDouble(initialBalance) : 0;
        VipDao dao = new VipDao(context);
        long now = System.currentTimeMillis();
        String userId = dao.getUserId();
        dao.putValue("_id", startTime);
        dao.putValue("sNumber", vip.card);
        dao.putValue("sName", vip.name);
        dao.putValue("sContactPerson", vip.name);
        dao.putValue("sContactMobilePhone", vip.phone);
        dao.putValue("bIsActive", "Y");
        dao.putValue("sIsMember", "Y");
        dao.putValue("bIsCustomer", "N");
        dao.putValue("bIsVendor", "N");
        dao.putValue("nBPartnerType", String.valueOf(vip.levelNumber));
        dao.putValue("sBPartnerTypeName", vip.levelName);
        dao.putValue("fDiscount", String.valueOf(vip.discount));
        dao.putValue("fAmount", String.valueOf(balance));
        dao.putValue("sSpareField1", vip.getBirthday());
        dao.putValue("sField1", vip.remark);
        dao.putValue("nShopID", dao.getShopId());
        dao.putValue("nUserID", userId);
        dao.putValue("nDateTime", String.valueOf(now));
        dao.putValue("nOperationTime", String.valueOf(now));
        dao.putValue("sPlatform", "Android");
        dao.putValue("nIsUpdated", "0");
        boolean added = dao.create();
        crudMessage = added ? "" : dao.getErrorMessage();
        dao.close();
        if (!added || !opening) {
            return added;
        }
        PosMemberChargeModel charge = new PosMemberChargeModel(context);
        charge.setField("_id", rowID);
        charge.setField("nBPartnerID", startTime);
        charge.setField("sBPartnerNumber", vip.card);
        charge.setField("sBPartnerMobile", vip.phone);
        charge.setField("sBPartnerName", vip.name);
        charge.setField("nChargeType", chargeType);
        charge.setField("fOldAmount", "0");
        charge.setField("fChargeAmount", String.valueOf(balance));
        charge.setField("fNewAmount", String.valueOf(balance));
        charge.setField("fReceived", String.valueOf(vip.chargeAmount));
        charge.setField("nDateTime", String.valueOf((long) Double.parseDouble(nDateTime)));
        charge.setField("nOperationTime", String.valueOf(now));
        charge.setField("nSpareField2", payTypeId);
        charge.setField("nUserID", userId);
        charge.setField("sText", orderNo);
        boolean charged = charge.createCharge();
        charge.close();
        return charged;
    }

    /** Uploads the new member and its opening charge (started with forceLoad, off the main thread). */
    public static class OnlineSyncTask extends PosMemberChargeModel.OnlineSyncTask {
        public OnlineSyncTask(Context context, String startTime, String rowID, String nDateTime) {
            super(context, rowID);
        }
    }

    /**
     * Sends the member the charge notice SMS. The fields are taken as the charge services fill them: payType
     * the amount charged, quantity the mobile, orderNo the gift amount, shopId "1" with a gift ("2" without),
     * totalAmount the balance after the charge.
     */
    public static class SendSmsTask extends AsyncTaskLoader<Boolean> {
        private final SmsRequestFields fields;

        public SendSmsTask(Context context, SmsRequestFields fields) {
            super(context);
            this.fields = fields;
        }

        @Override
        public Boolean loadInBackground() {
            Map<String, Object> params = new HashMap<>();
            params.put("mobile", fields.quantity);
            params.put("charge_amount", fields.payType);
            params.put("gift_amount", fields.orderNo);
            params.put("has_gift", fields.shopId);
            params.put("balance", fields.totalAmount);
            params.put("type", "charge");
            NetworkClient client = new NetworkClient();
            return client.post(client.toJson(params), ServerUrls.INSTANCE.vipSendMessageSms(), 1).isSuccess();
        }
    }
}
