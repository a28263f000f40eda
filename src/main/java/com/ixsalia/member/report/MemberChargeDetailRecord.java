package com.ixsalia.member.report;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.TextView;

import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.entity.VipEntity;
import com.ixsalia.network.NetworkClient;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.util.network.model.LqkResponse;
import com.ixsalia.vip.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * One member charge document (a recharge, a refund of a recharge, a balance change) as the member
 * history opens it: extras "_id" (the document), "recharge" (its type's name), "nDateTime",
 * "nChargeType", "VIP_ID". Also the look-up of a member kept on the server (online members), which
 * the settlement and table screens use.
 */
public class MemberChargeDetailRecord extends ActivityRoot {

    /** The member with this id as the server keeps it for the shop; null when it has none or fails. */
    public static VipEntity getVipEntity(String memberId, String shopId) {
        Map<String, Object> params = new HashMap<>();
        params.put("shop_id", shopId);
        params.put("member_id", memberId);
        params.put("auth_type", "0");
        LqkResponse response = new NetworkClient().request(params, ServerUrls.INSTANCE.memberDetail(), 1);
        if (response == null || !response.isSuccess()) {
            return null;
        }
        try {
            return fromJson(new JSONObject(response.getMessage()));
        } catch (JSONException e) {
            return null;
        }
    }

    public static VipEntity queryMember(String memberId, String shopId) {
        return getVipEntity(memberId, shopId);
    }

    public static VipEntity queryOnlineVip(String memberId, String shopId) {
        return getVipEntity(memberId, shopId);
    }

    /** A member from the server's fields (the member table's column names). */
    static VipEntity fromJson(JSONObject json) {
        if (!json.has("_id")) {
            return null;
        }
        VipEntity vip = new VipEntity(json.optLong("_id"), json.optString("sNumber", ""), json.optString("sName", ""),
                json.optString("sContactMobilePhone", ""), json.optDouble("fAmount", 0), json.optDouble("fDiscount", 100),
                json.optInt("fPoints", 0), json.optInt("nShopID", 0));
        vip.levelName = json.optString("sLevelName", null);
        vip.status = json.optString("sStatus", null);
        return vip;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSetCustomTitle(R.layout.activity_member_charge_detail_record);
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        String typeName = extras.getString("recharge", "");
        setTitleTextViewHideRightView(typeName);
        long id = extras.getLong("_id");
        ((TextView) findViewById(R.id.tv_charge_type)).setText(typeName);
        Cursor c = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection().rawQuery(
                "select sBPartnerName, sBPartnerNumber, fOldAmount, fChargeAmount, fNewAmount, sText from T_BPARTNER_CHARGEDOC where _id=?",
                new String[]{String.valueOf(id)});
        try {
            if (c.moveToFirst()) {
                ((TextView) findViewById(R.id.tv_member)).setText(c.getString(0) + " " + c.getString(1));
                ((TextView) findViewById(R.id.tv_old_amount)).setText(String.valueOf(c.getDouble(2)));
                ((TextView) findViewById(R.id.tv_charge_amount)).setText(String.valueOf(c.getDouble(3)));
                ((TextView) findViewById(R.id.tv_new_amount)).setText(String.valueOf(c.getDouble(4)));
                ((TextView) findViewById(R.id.tv_remark)).setText(c.getString(5));
            }
        } finally {
            c.close();
        }
    }
}
