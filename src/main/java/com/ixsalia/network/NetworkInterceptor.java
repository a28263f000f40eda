package com.ixsalia.network;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import app.jaldevia.TrackLogger;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * The app's network hook, on both clients it builds: in an OkHttp client it writes each failed
 * request (I/O error or non-2xx answer) to the track log; in a Retrofit client it lets service
 * methods return RxJava types, while plain Call methods keep Retrofit's own adapter.
 */
public class NetworkInterceptor extends CallAdapter.Factory implements Interceptor {

    private final CallAdapter.Factory rxFactory = RxJava2CallAdapterFactory.create();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        try {
            Response response = chain.proceed(request);
            if (!response.isSuccessful()) {
                TrackLogger.INSTANCE.logDebugObject("NetworkInterceptor", request.url() + " -> " + response.code());
            }
            return response;
        } catch (IOException e) {
            TrackLogger.INSTANCE.logDebugObject("NetworkInterceptor", request.url() + " -> " + e);
            throw e;
        }
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        return rxFactory.get(returnType, annotations, retrofit);
    }
}
