package com.ixsalia.meituan.api;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.meituan.util.StringLongPair;
import com.ixsalia.pos.core.ServerUrls;

import java.util.Map;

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

    /**
     * A signed Meituan open-platform request address (MeituanApi's shop information call). Stand-in: the platform's
     * signing (its keys and rule) is not in the first commit and is not made up, so this refuses.
     */
    public static String buildUrl(String url, String poiId, Map<String, String> params) {
        throw new UnsupportedOperationException("Meituan open-platform signing is not in the first commit");
    }

    /** The Meituan open platform's signature of a token request. Stand-in: refuses, as buildUrl does. */
    public static String sign(StringLongPair data, Map<String, String> params) {
        throw new UnsupportedOperationException("Meituan open-platform signing is not in the first commit");
    }
}
