/*
 * Wraps the VIP data-access type and carries a background loader that pushes VIP and member charge
 * data to the online sync service. The loader reads the VIP entries matching one query string and
 * the charge records for a member id. It tags both with a server code and adds user, device and
 * shop ids read from preferences. It then sends the built request, yielding true on success, or
 * false with a log line if the send throws.
 */
package com.ixsalia.pos.model;

import androidx.loader.content.AsyncTaskLoader;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.bpartnercharge.BPartnerChargeDao;
import com.ixsalia.db.bpartnercharge.VipDao;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.db.sync.OnlineSyncRequest;
import com.ixsalia.online.OnlineSyncClient;
import com.ixsalia.util.network2.AppLogger;

import java.util.ArrayList;

public class PosTelephoneAddModel extends VipDao {

    /**
     * Passes a null context to the parent, so this instance is not bound to any Android context.
     */
    protected PosTelephoneAddModel() {
        super(null);
    }

    private static final String TAG = PosTelephoneAddModel.class.getSimpleName();

    @Override
    public boolean isValid() {
        return super.isValid();
    }

    public static class OnlineSyncTask extends AsyncTaskLoader<Boolean> {
        private String orderQuery;
        private String memberQuery;

        /**
         * Each data-access object is closed right after its read, before the next source is
         * opened.
         */
        @Override
        public Boolean loadInBackground() {
            OnlineSyncRequest.Builder builder = new OnlineSyncRequest.Builder();
            VipDao dao = new VipDao(getContext());
            ArrayList<VipDao.Entry> query = dao.findEntries(orderQuery);
            int serving = RootApplication.getInstance().getServerType();
            // Server type 0 maps to code 1; any other server type maps to 2.
            builder.addVipEntries(query, serving == 0 ? 1 : 2);
            dao.close();
            for (VipDao.Entry entry : query) {
                // Zeroes this amount on every fetched entry, after the entries were handed to the
                // builder and the data-access object closed.
                entry.get(VipDao.SPARE_AMOUNT_3).setValue(0.0);
            }
            BPartnerChargeDao chargeDao = new BPartnerChargeDao(getContext());
            // Reads the server type again and applies the same 0 to 1, otherwise 2 mapping to the
            // charge records.
            builder.addChargeEntries(chargeDao.findById(memberQuery), RootApplication.getInstance().getServerType() == 0 ? 1 : 2);
            chargeDao.close();
            PreferenceManager2 preferenceManager = new PreferenceManager2(getContext());
            builder.setUserId(preferenceManager.getUserId());
            builder.setDeviceId(preferenceManager.getDeviceId());
            try {
                // A shop id that is not a valid long throws NumberFormatException out of the
                // loader, since only the sync call below is caught; the finally block still closes
                // the preferences.
                builder.setShopId(Long.parseLong(preferenceManager.getShopId()));
            } finally {
                preferenceManager.close();
            }
            OnlineSyncClient client = OnlineSyncClient.INSTANCE;
            try {
                client.sync(builder.build());
                return true;
            } catch (Exception e) {
                AppLogger.INSTANCE.log(TAG, ("实时同步失败" + e.getMessage()));
                e.printStackTrace();
                return false;
            }
        }

        /**
         * Binds the loader to the application context, not to a calling activity.
         */
        protected OnlineSyncTask(String orderQuery, String memberQuery) {
            super(RootApplication.getInstance());
            this.orderQuery = orderQuery;
            this.memberQuery = memberQuery;
        }
    }
}
