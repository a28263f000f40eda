package com.ixsalia.pos.model.entity;

/**
 * The shop's payment-account status as the server reports it, with the page that binds it.
 */
public class ShopStatus {
    private final int status;
    private final String bindUrl;

    public ShopStatus(int status, String bindUrl) {
        this.status = status;
        this.bindUrl = bindUrl;
    }

    public int getStatus() {
        return status;
    }

    public String getBindUrl() {
        return bindUrl;
    }
}
