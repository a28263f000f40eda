/*
 * A discount-code row with a left label, a center label over a background view, an add button and
 * a remove control. Tapping add asks the server for a coupon code for the current shop, then opens
 * an input dialog pre-filled with it. Confirming posts the code for verification on an IO thread
 * and hands the result to a CouponVerifyConsumer on the main thread. Removing hides the center
 * view, clears the stored code in AppConfiguration and reports zeros to the DiscountListener;
 * reset hides it and reports zeros without touching the stored code.
 */
package com.ixsalia.ui.container;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.infrastructure.R;
import com.ixsalia.network.NetworkClient;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.dialog.SoftInputDialog;
import com.ixsalia.util.NetworkUtils;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.network.ApiClient;
import com.ixsalia.util.network.model.LqkResponse;
import com.ixsalia.util.numeral.JsonUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class LayoutLeftTextRightLabelWithAddButton extends FrameLayout {
    private TextView leftTextView;
    private View rightView;
    Context context;
    private TextView centerTextView;
    /**
     * Its visibility acts as the applied-code flag: the add button refuses while it is VISIBLE,
     * and removal and reset set it GONE.
     */
    View centerBackgroundView;
    /**
     * May be null; every call site checks it before reporting.
     */
    DiscountListener discountListener;

    public LayoutLeftTextRightLabelWithAddButton(@NonNull Context context) {
        this(context, null);
    }

    /**
     * When offline, a toast is shown and the dialog still opens with no default text, so a code
     * can still be typed by hand.
     */
    private void requestDiscountCode() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.instance.showText(context.getString(R.string.please_check_network));
            showDiscountDialog("");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("shop_id", RootApplication.getDbHelper().getShopId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request runs on an IO thread and the result is handled on the main thread, where the
        // dialog can be shown.
        Observable.fromCallable((Callable<LqkResponse>) () -> {
            return ApiClient.instance.postEncryptedResponse(jsonObject.toString(), ServerUrls.instance.smsBase(), 1);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
            // A response with result false opens no dialog. The message is parsed as a list of
            // maps and only the first entry's couponCode is used. An empty list, or a first entry
            // without that key, opens the dialog with no default text.
            if (response.isResult()) {
                ArrayList couponList = JsonUtil.jsonArrayToObjectMaps((Object) response.getMessage());
                if (couponList != null && !couponList.isEmpty()) {
                    if (((HashMap)couponList.get(0)).containsKey("couponCode")) {
                        showDiscountDialog(((HashMap)couponList.get(0)).get("couponCode").toString());
                    } else {
                        showDiscountDialog("");
                    }
                } else {
                    showDiscountDialog("");
                }
            }
        }, throwable -> {
            throwable.printStackTrace();
            ToastUtils.instance.showText(context.getString(R.string.please_check_network));
        });
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.layout_left_text_right_label_with_add_button, this);

        leftTextView = findViewById(R.id.item_layout_tv_left);
        rightView = findViewById(R.id.item_layout_tv_right);
        centerTextView = findViewById(R.id.item_layout_tv_center);
        View addDiscountCode = findViewById(R.id.item_layout_iv_right);
        centerBackgroundView = findViewById(R.id.item_center_tv_bg);

        // For example, with a code applied the center background is VISIBLE, so a tap only shows
        // the one-code toast and no request is sent.
        addDiscountCode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                if (centerBackgroundView.getVisibility() == VISIBLE) {
                    ToastUtils.instance.showResource(R.string.only_one_code_available);
                    return;
                }
                requestDiscountCode();
            }
        });
        rightView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                // performClick runs the center view's listener, which only records the click for
                // tracking, and then the view is hidden.
                centerBackgroundView.performClick();
                centerBackgroundView.setVisibility(GONE);
                // The persisted code is cleared before the listener is told that the discount and
                // the minimum are both 0.0.
                AppConfiguration.getInstance().setDiscountCode("");
                if (discountListener != null) {
                    discountListener.onDiscountResult(new Pair<>(0.0, 0.0D));
                }
            }
        });
        centerBackgroundView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
            }
        });
    }

    public LayoutLeftTextRightLabelWithAddButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public LayoutLeftTextRightLabelWithAddButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // initView comes first because initAttributes sets text on the views it finds.
        initView();

        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LayoutContainer);
        setLeftText(typedArray.getString(R.styleable.LayoutContainer_left_text));
        setCenterText(typedArray.getString(R.styleable.LayoutContainer_center_text));

        typedArray.recycle();
    }

    private void setLeftText(String text) {
        leftTextView.setText(text);
    }

    void setCenterText(CharSequence text) {
        centerTextView.setText(text);
    }

    /**
     * A non-blank lastDiscountCode pre-fills the dialog as given.
     */
    private void showDiscountDialog(String lastDiscountCode) {
        SoftInputDialog softInputDialog = new SoftInputDialog(context);
        softInputDialog.setHint(R.string.key_in_discount_number);
        softInputDialog.setCancelText(R.string.lqj_cancel);
        softInputDialog.setConfirmText(R.string.verify);
        softInputDialog.setCanceledOnTouchOutside(false);
        if (!StringUtils.isBlank(lastDiscountCode)) {
            softInputDialog.setDefaultText(lastDiscountCode);
        }
        // Verification runs off the main thread and posts the stored user name, password and shop
        // id together with the typed code.
        softInputDialog.setConfirmListener((view, code) -> {
            Observable.create((ObservableOnSubscribe<Pair<Double, Double>>) emitter -> {
                NetworkClient networkClient = new NetworkClient();
                Map<String, String> params = new HashMap<>();
                params.put("user_name", RootApplication.getDbHelper().getUserName());
                params.put("password", RootApplication.getDbHelper().getPassword());
                params.put("auth_type", "0");
                params.put("version", "1.0");
                params.put("shop_id", RootApplication.getDbHelper().getShopId());
                params.put("code", code);
                String resultStr = networkClient.post(params, ServerUrls.instance.smsVerifyDiscount(), 0);
                JSONObject resultJsonObj = new JSONObject(resultStr);
                // optDouble gives NaN when msg_no is missing, and NaN < 0 is false, so such a
                // reply takes the success branch.
                double msgNo = resultJsonObj.optDouble("msg_no");
                if (msgNo < 0) {
                    // On a negative msg_no, the pair carries that number first and 0 second, and
                    // no code is stored.
                    emitter.onNext(new Pair(msgNo, 0D));
                } else {
                    // The code is saved whenever msg_no is not negative, before the amounts are
                    // read.
                    AppConfiguration.getInstance().setDiscountCode(code);
                    // A reply whose message is not an object makes optJSONObject return null, so
                    // the next line throws and the error handler below runs.
                    resultJsonObj = resultJsonObj.optJSONObject("message");
                    double discountAmount = resultJsonObj.optDouble("discount_amount");
                    double minAmount = resultJsonObj.optDouble("min_amount");
                    emitter.onNext(new Pair(discountAmount, minAmount));
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CouponVerifyConsumer(this, softInputDialog), throwable -> {
                throwable.printStackTrace();
                ToastUtils.instance.showText(context.getString(R.string.please_check_network));
            });
            return false;
        }) ;
        softInputDialog.show();
    }

    /**
     * Hides the applied-code view and reports zeros, like the remove control, but leaves the code
     * stored in AppConfiguration as it is.
     */
    public void reset() {
        centerBackgroundView.setVisibility(GONE);
        if (discountListener != null) {
            discountListener.onDiscountResult(new Pair<Double, Double>(0D, 0D));
        }
    }

    public void setOnDiscountListener(DiscountListener discountListener) {
        this.discountListener = discountListener;
    }

    /**
     * Receives the discount amount first and the minimum amount second; both are 0 when a code is
     * removed or reset.
     */
    public interface DiscountListener {
        void onDiscountResult(Pair<Double, Double> discountAndMinAmount);
    }


}
