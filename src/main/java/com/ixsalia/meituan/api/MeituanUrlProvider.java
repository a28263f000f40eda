package com.ixsalia.meituan.api;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.pos.core.ServerUrls;

/** The Meituan authorisation page of the shop for a business (1 group buying, 2 takeaway). */
public final class MeituanUrlProvider {

    private MeituanUrlProvider() {
    }

    public static String getUrl(int businessId) {
        return ServerUrls.instance.meituanAuth() + "?businessId=" + businessId + "&ePoiId=" + RootApplication.getDbHelper().getShopId();
    }

    public static String getBindUrl(int businessId) {
        return getUrl(businessId);
    }
}
