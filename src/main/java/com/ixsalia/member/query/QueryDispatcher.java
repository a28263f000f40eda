/*
 * Picks one CallbackQueryRunner lazily on first use and forwards every query to it.
 */
package com.ixsalia.member.query;

import android.content.Context;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.member.QueryParams;
import com.ixsalia.db.AppConfiguration;

public class QueryDispatcher implements CallbackQueryRunner {
    private Context context;
    private CallbackQueryRunner delegate;

    public QueryDispatcher(Context context) {
        this.context = context;
    }

    public CallbackQueryRunner resolveDelegate() {
        // The choice is made once and cached, so later settings changes do not switch runners for
        // this instance.
        if (delegate == null) {
            // OrderToolQuery is chosen only when order tool mode is nonzero, shop mode is 1 and
            // shift reporting is off; every other combination uses LocalQuery.
            if (RootApplication.getSettings().getOrderToolMode() != 0 && AppConfiguration.shopSettings().getMode() == 1) {
                if (RootApplication.getSettings().isShiftReportEnabled()) {
                    delegate = new LocalQuery(context);
                } else {
                    delegate = new OrderToolQuery(context);
                }
            } else {
                delegate = new LocalQuery(context);
            }
        }
        return delegate;
    }

    @Override
    public void runQueryWithCallback(int bPartnerType, int action, QueryParams params, QueryCallback callback) {
        resolveDelegate().runQueryWithCallback(bPartnerType, action, params, callback);
    }
}
