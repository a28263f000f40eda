package com.ixsalia.db.util;

import retrofit2.Retrofit;

/**
 * The app server's Retrofit clients (RootApplication.initRetrofitClients builds them) and the
 * API services made from the online one.
 */
public class ServiceLocator {
    public static final ServiceLocator instance = new ServiceLocator();
    public static Retrofit onlineRetrofit;
    public static Retrofit offlineRetrofit;

    /** Made from the current online client, so a rebuilt client (new domain) is used at once. */
    public <T> T get(Class<T> service) {
        return onlineRetrofit.create(service);
    }

    public <T> T getService(Class<T> service) {
        return get(service);
    }
}
