package app.upload.device;

import k.d0;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface DeviceInfoApi {

    @POST
    Call<d0> postDeviceInfo(@Url String url, @Body DeviceInfo deviceInfo);
}
