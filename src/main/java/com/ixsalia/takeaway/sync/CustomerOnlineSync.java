/*
 * Saves a customer's details locally, then pushes the changed record to the online sync service in
 * the background. submit saves through CustomerInfoUploader and stops if that fails; otherwise it
 * starts a SyncLoader, calls the callback and shows a toast without waiting for the upload.
 * SyncLoader collects the pending modifications for one customer ID and tags them as a create or
 * an update depending on isCreate. It adds the login and shop ID from stored preferences and sends
 * the request with OnlineSyncClient. Sync failures are only logged.
 */
package com.ixsalia.takeaway.sync;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.ixsalia.db.bpartnercharge.VipDao;
import com.ixsalia.db.entity.MemberInfo;
import com.ixsalia.db.sync.OnlineSyncRequest;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.milestone.CustomerInfoUploader;
import com.ixsalia.online.OnlineSyncClient;
import com.ixsalia.takeaway.R;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.log.Logger2;

import java.util.ArrayList;

/**
 * 顾客信息同步
 */

public class CustomerOnlineSync {
    private static final String TAG = "a";
    private Context context;
    private MemberInfo customer;
    private boolean isCreate;
    private SyncCallback callback;

    public CustomerOnlineSync(Context context) {
        this.context = context;
    }

    /**
     * submit needs this constructor because it reads customer and callback. The one-argument form
     * leaves both null and suits only syncNow, where isCreate stays false so changes go out as
     * updates.
     */
    public CustomerOnlineSync(Context context, MemberInfo customer, boolean isCreate, SyncCallback onSyncDone) {
        this.context = context;
        this.customer = customer;
        this.isCreate = isCreate;
        this.callback = onSyncDone;
    }

    private boolean saveCustomer() {
        CustomerInfoUploader uploader = new CustomerInfoUploader(context);
        // Passes every field as text, and the uploader is closed right after the single update
        // call.
        boolean result = uploader.updateCustomer("" + customer.ID, customer.phone, customer.name,
                "" + customer.gender, customer.area, customer.address, customer.landMark, customer.birthday);
        uploader.close();
        return result;
    }

    /**
     * 保存顾客信息并在后台同步
     */
    public void submit() {
        if (!saveCustomer()) {
            return;
        }
        // forceLoad starts the load directly without a LoaderManager, so the callback and toast
        // run at once and do not reflect whether the upload succeeds.
        new SyncLoader(context, "" + customer.ID).forceLoad();
        callback.onSyncDone();
        ToastUtils.instance.showResource(R.string.poj_success_update);
    }

    public void syncNow(String customerId, String orderNo) {
        new SyncLoader(context, customerId, orderNo).forceLoad();
    }

    private class SyncLoader extends AsyncTaskLoader<Boolean> {
        /**
         * 顾客ID
         */
        private String customerId;

        public SyncLoader(Context context, String customerId) {
            super(context);
            this.customerId = customerId;
        }

        public SyncLoader(Context context, String customerId, String orderNo) {
            super(context);
            this.customerId = customerId;
        }

        @Override
        public Boolean loadInBackground() {
            OnlineSyncRequest.Builder builder = new OnlineSyncRequest.Builder();

            VipDao vipDao = new VipDao(getContext());
            ArrayList<VipDao.Modify> vipModifies = vipDao.queryModifies(customerId);
            // Mode 3 is passed for a new customer and 2 for an edit; the DAO is closed once the
            // modifications are queued.
            if (isCreate) {
                builder.addModifies(vipModifies, 3);
            } else {
                builder.addModifies(vipModifies, 2);

            }
            vipDao.close();

            PreferenceManager2 preferenceManager2 = new PreferenceManager2(getContext());
            builder.setUserName(preferenceManager2.getUserName());
            builder.setPassword(preferenceManager2.getPassword());
            // The stored shop ID is text that must parse as a long; Long.parseLong throws on other
            // input, and this call sits outside the try block.
            builder.setShopId(Long.parseLong(preferenceManager2.getShopId()));
            preferenceManager2.close();

            OnlineSyncClient client = OnlineSyncClient.INSTANCE;
            // Any exception from the sync is logged with its message and turned into a false
            // result.
            try {
                client.sync(builder.build());
                return true;
            } catch (Exception e) {
                Logger2.INSTANCE.log(TAG, (Object) ("实时同步失败" + e.getMessage()));
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * submit notifies this after a successful local save, before the background sync finishes.
     */
    public interface SyncCallback {
        void onSyncDone();
    }
}
