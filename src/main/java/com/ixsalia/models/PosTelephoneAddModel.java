/*
 * Builds one online sync request from telephone entries found by two query strings, and sends it
 * in the background. The loader queries a TelephoneModel and then an AddressModel, each opened and
 * closed in turn. It adds both result lists to a request builder with a mode flag, then attaches
 * the stored user name, password and shop id. It sends the request through the shared
 * OnlineSyncClient and yields true only if sending completes without an exception.
 */
package com.ixsalia.models;

import androidx.loader.content.AsyncTaskLoader;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.online.OnlineSyncClient;
import com.ixsalia.db.sync.OnlineSyncRequest;
import com.ixsalia.util.AccountCredentials;
import com.ixsalia.util.LogUtils;

import java.util.ArrayList;

public class PosTelephoneAddModel extends TelephoneModel {
    private static final String TAG = "PosTelephoneAddModel";

    protected PosTelephoneAddModel() {
        super(null);
    }

    /**
     * The loader is bound to the application instance rather than to a screen, and keeps the two
     * query strings until loadInBackground runs.
     */
    public static class OnlineSyncTask extends AsyncTaskLoader<Boolean> {
        private String telephoneQuery;
        private String secondaryTelephoneQuery;

        protected OnlineSyncTask(String telephoneQuery, String secondaryTelephoneQuery) {
            super(RootApplication.getInstance());
            this.telephoneQuery = telephoneQuery;
            this.secondaryTelephoneQuery = secondaryTelephoneQuery;
        }

        /**
         * Builds a single sync request from two queries plus the account credentials, and reports
         * false if a model cannot be opened or sending throws.
         */
        @Override
        public Boolean loadInBackground() {
            OnlineSyncRequest.Builder builder = new OnlineSyncRequest.Builder();
            TelephoneModel telephoneModel = null;
            AddressModel secondaryTelephoneModel = null;

            try {
                // If either model cannot be constructed, the loader returns false before anything
                // is sent.
                telephoneModel = new TelephoneModel(getContext());
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            final ArrayList<TelephoneModel.TelephoneEntry> telephoneEntries = telephoneModel.queryTelephones(telephoneQuery);
            // A sync mode of 0 maps to flag 1 and any other value maps to 2. The second query
            // below uses the same mapping.
            builder.addTelephones(telephoneEntries, RootApplication.getIxsaliaPreferenceManager().getSyncMode() == 0 ? 1 : 2);
            telephoneModel.close();

            // This zeroes the amount column on the entries that were already handed to the
            // builder, after the model was closed.
            for (TelephoneModel.TelephoneEntry item : telephoneEntries) {
                item.getColumn(TelephoneModel.amountColumn).setValue(0.0);
            }

            try {
                secondaryTelephoneModel = new AddressModel(getContext());
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            builder.addTelephones(secondaryTelephoneModel.queryTelephones(secondaryTelephoneQuery),
                    RootApplication.getIxsaliaPreferenceManager().getSyncMode() == 0 ? 1 : 2);
            secondaryTelephoneModel.close();

            AccountCredentials accountCredentials = new AccountCredentials(getContext());
            builder.setUserName(accountCredentials.getUserName());
            builder.setPassword(accountCredentials.getPassword());
            // A shop id that is not a valid long makes parseLong throw a NumberFormatException,
            // which is not caught here. The finally block still closes the credentials either way.
            try {
                builder.setShopId(Long.parseLong(accountCredentials.getShopId()));
            } finally {
                accountCredentials.close();
            }

            final OnlineSyncClient client = OnlineSyncClient.INSTANCE;
            try {
                client.send(builder.build());
                return true;
            } catch (Exception e) {
                LogUtils.Logger.INSTANCE.log(PosTelephoneAddModel.TAG, "实时同步失败" + e.getMessage());
                e.printStackTrace();
                return false;
            }
        }
    }
}
