package com.ixsalia.meituan.test;

import android.app.Activity;
import android.widget.TextView;

import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.util.network.HttpClient2;
import com.ixsalia.util.response.NetworkResponse;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The Meituan debug harness's sender (not in the first commit; written from MeituanTestActivity's calls). Each request
 * is one fake Meituan takeaway message of a kind (receive, pending, all) for the shop (ePoiId) with the count set,
 * posted through the app's HTTP client to the address where Meituan's takeaway messages reach the app's server
 * (ServerUrls.meituanTakeawayCallback). The screen shows how long the server took and its reply.
 */
public class MeituanRequestSender {

    private final Activity activity;
    private final TextView timeText;
    private final TextView resultText;
    private int shopId;
    private int count;

    public MeituanRequestSender(Activity activity, TextView timeText, TextView resultText) {
        this.activity = activity;
        this.timeText = timeText;
        this.resultText = resultText;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void requestReceive() {
        send("receive");
    }

    public void requestPending() {
        send("pending");
    }

    public void requestAll() {
        send("all");
    }

    private void send(String type) {
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("ePoiId", String.valueOf(shopId));
        params.put("count", String.valueOf(count));
        String url = ServerUrls.INSTANCE.meituanTakeawayCallback();
        Observable.fromCallable(() -> HttpClient2.INSTANCE.getWithTiming(params, url))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((NetworkResponse<String> response) -> {
                    if (activity.isFinishing()) return;
                    timeText.setText(response.getDuration() + "ms");
                    resultText.setText(response.getBody());
                }, throwable -> resultText.setText(throwable.getMessage()));
    }
}
