package com.ixsalia.network;

import com.ixsalia.util.network.model.ApiResponse;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The version service's calls (ServiceLocator's online client makes it): a JSON body posted to a full
 * URL, signed with the app id, the time in seconds and their signature (the header names of the app's
 * other signed requests, SignedRequestFactory); the reply is kept as its JSON (ApiResponse.getJson).
 */
public interface ApiService {

    @POST
    Call<ApiResponse> request(@Url String url, @Body JsonBody body, @Header("id") String appId,
                              @Header("time") String timestamp, @Header("sb-encrypt") String sign);

    /** Reads a reply declared as ApiResponse as the JSON text the server sent. */
    final class ReplyConverterFactory extends Converter.Factory {
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            if (type != ApiResponse.class) return null;
            return (Converter<ResponseBody, ApiResponse>) body -> new ApiResponse(body.string());
        }
    }
}
