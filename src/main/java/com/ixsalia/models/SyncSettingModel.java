/*
 * Sends an order's sync data to the online sync service on a background thread, and reads the
 * shop's real-time sync setting. SyncRequestThread opens its own MemberRankDao and loads the data
 * for its order number. It adds the user name, password and shop id from RootApplication's
 * database helper, builds one OnlineSyncRequest and passes it to OnlineSyncClient.INSTANCE.
 * getSyncSwitch reads two fields of setting 290 through the inherited getSettingValues and turns
 * them into a DyShopSetting.
 */
package com.ixsalia.models;

import android.content.Context;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.sync.OnlineSyncRequest;
import com.ixsalia.db.bpartnercharge.MemberRankDao;
import com.ixsalia.entity.DyShopSetting;
import com.ixsalia.online.OnlineSyncClient;
import com.ixsalia.util.CommonUtil;

import java.util.HashMap;

public class SyncSettingModel extends MemberRankDao {

    public static class SyncRequestThread extends Thread {
        private Context context;
        private String orderNo;
        private int syncType;

        public SyncRequestThread(Context context, String orderNo, int syncType) {
            this.context = context;
            this.orderNo = orderNo;
            this.syncType = syncType;
        }

        @Override
        public void run() {
            super.run();
            OnlineSyncRequest.Builder builder = new OnlineSyncRequest.Builder();
            MemberRankDao db = null;
            try {
                db = new MemberRankDao(context);
            } catch (Exception e) {
                e.printStackTrace();
                // Without this return the method would carry on with a null dao, and the finally
                // block below would then call close() on null.
                return;
            }
            try {
                builder.setData(db.getSyncData(orderNo), syncType);
                builder.setUserName(RootApplication.getDbHelper().getUserName());
                builder.setPassword(RootApplication.getDbHelper().getPassword());
                // A shop id that is not a decimal long makes parseLong throw. The catch below logs
                // it, and nothing is sent.
                builder.setShopId(Long.parseLong(RootApplication.getDbHelper().getShopId()));
                OnlineSyncClient onlineSyncClient = OnlineSyncClient.INSTANCE;
                onlineSyncClient.send(builder.build());
            } catch (Exception e) {
                CommonUtil.log("请求实时同步失败" + e.getMessage());
                e.printStackTrace();
            } finally {
                // Closes the dao opened for this run whether the send succeeded or failed.
                db.close();
            }
        }
    }

    public SyncSettingModel(Context context) throws Exception {
        super(context);
    }

    /**
     * 获取同步开关状态
     */
    public DyShopSetting getSyncSwitch() {
        HashMap<String, String> pairUpdate = new HashMap<>();
        pairUpdate.put("sFieldValue", String.valueOf(0));
        pairUpdate.put("nSpareField1", String.valueOf(0));
        HashMap<String, String> pairValue = new HashMap<>();
        pairValue.put("sFieldValue", String.valueOf(0));
        pairValue.put("nSpareField1", String.valueOf(0));
        // Both maps give "0" for sFieldValue and nSpareField1, and they go to getSettingValues
        // with setting key 290 and false.
        HashMap<String, String> m = this.getSettingValues(pairUpdate, 290, pairValue, false);
        String havaRealTimeSync = m.get("sFieldValue");
        String pos5TrailToFormal = m.get("nSpareField1");
        // Real-time sync counts as on only when sFieldValue is exactly "1". Any other text, or a
        // missing value, gives false.
        return new DyShopSetting("1".equals(havaRealTimeSync), CommonUtil.parseInt(pos5TrailToFormal));
    }
}
