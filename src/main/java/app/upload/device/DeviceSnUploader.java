package app.upload.device;

import android.content.Context;

import com.ixsalia.network.HttpClientHolder;
import com.ixsalia.pos.domain.config.DomainManager;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.util.helpers.JsonUtils2;
import com.ixsalia.util.logger.LogEntry;
import com.ixsalia.util.logger.LogReporter;

import io.reactivex.exceptions.CompositeException;
import okhttp3.ResponseBody;
import retrofit2.converter.moshi.MoshiConverterFactory;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class DeviceSnUploader {

    /**
     * Posts the same payload to two endpoints one after the other. Both calls block, so this must
     * run off the main thread.
     */
    public void upload(Context context) throws Exception {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.client(HttpClientHolder.client);
        builder.baseUrl(DomainManager.INSTANCE.getInterfaceDomain());
        builder.addConverterFactory(MoshiConverterFactory.create(JsonUtils2.moshi));
        DeviceInfoApi api = builder.build().create(DeviceInfoApi.class);
        DeviceInfo deviceInfo = DeviceInfoCollector.collect(context);
        Call<ResponseBody> call = api.postDeviceInfo(ServerUrls.deviceAdd(), deviceInfo);
        // Failures are held rather than thrown, so the second post still runs when the first one
        // fails.
        Exception e1 = null, e2 = null;
        try {
            Response<ResponseBody> r = call.execute();
            // A non-2xx response becomes an exception so it takes the same path as a network
            // error.
            if (!r.isSuccessful()) {
                throw new Exception(r.toString());
            }
        } catch (Exception e) {
            e1 = e;
        }
        Call<ResponseBody> call2 = api.postDeviceInfo("https://platform-api.example/api/v1/multibrand/merchant/sn?clientId=YOUR_CLIENT_ID", deviceInfo);
        try {
            Response<ResponseBody> r = call2.execute();
            if (!r.isSuccessful()) {
                throw new Exception(r.toString());
            }
        } catch (Exception e) {
            e2 = e;
        }
        if (e1 == null && e2 == null) {
            return;
        }
        // When both fail, both go to a CompositeException; when only one fails, that one is reported and
        // rethrown.
        if (e1 != null && e2 != null) {
            e1 = new CompositeException(e1, e2);
        } else if (e1 == null) {
            e1 = e2;
        }
        LogReporter.reportStatus(new LogEntry(DeviceSnUploader.class.getName(), "execute", "Exception", e1.toString()), LogReporter.ResultStatus.EXCEPTION, LogReporter.EventType.LOGIN);
        throw e1;
    }
}
