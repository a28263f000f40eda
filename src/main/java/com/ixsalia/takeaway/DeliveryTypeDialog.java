/*
 * Lets the user pick a delivery type for a takeaway order, fetches the delivery fee for that type
 * and the entered weight, and reports the choice to a callback. The constructor inflates the
 * layout, adds one radio button per enabled item and wires the listeners; show() sizes the window
 * and starts the first fee request. A fee request runs on a background thread and then, on the
 * main thread, sets feeConfirmed, the fee text and the right button's label. The right button
 * closes the dialog and calls onConfirm only once feeConfirmed is true; until then each press asks
 * for the fee again.
 */
package com.ixsalia.takeaway;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixsalia.agate.ui.FlowRadioGroup;
import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.TripleHolder;
import com.ixsalia.ui.ViewUtils;
import com.ixsalia.ui.dialog.BaseDialog2;
import com.ixsalia.ui.dialog.LoadingDialog;
import com.ixsalia.ui.textView.IconFontTextView;
import com.ixsalia.util.device.DisplayUtil;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.network.HttpClient2;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description :选择配送方式的Dialog
 */
public class DeliveryTypeDialog extends BaseDialog2 {
    private Context context;
    private TextView deliveryAmountView;
    private EditText weightInput;
    private IconFontTextView weightRefresh;
    private LinearLayout weightLayout;
    private Button leftButton, rightButton;
    private FlowRadioGroup flowGroup;
    private LoadingDialog loadingDialog;

    private DeliveryCallback callback;

    View contentView;
    /**
     * Width defaults to 0.3 of the display width. A heightRatio of 0 leaves the window height
     * alone.
     */
    private double widthRatio = 0.3, heightRatio = 0.0;
    /**
     * Zero means unused. When set, these override the ratios in show().
     */
    private int fixedWidth = 0, fixedHeight = 0;

    /**
     * -1 means no type chosen yet. addRadioItem checks the first button it adds while the value is
     * still below zero.
     */
    private int deliveryType = -1;
    private String deliveryInfo = "";
    /**
     * Set to true only by a successful fee response. Any blank, failed or erroring response sets
     * it back to false.
     */
    private boolean feeConfirmed = false;
    private long orderId;
    private String orderType;
    /**
     * Only fills the weight input at startup. Fee requests read the input's text, not this field.
     */
    private double weight = 1.00;
    /**
     * Each item holds a label, a delivery type id and a flag saying whether the type is offered.
     */
    private ArrayList<TripleHolder<String, Integer, Boolean>> items;

    public DeliveryTypeDialog(Context _context, ArrayList<TripleHolder<String, Integer, Boolean>> items,
                              long id, String orderType, double w, DeliveryCallback callback) {
        super(_context, R.style.pos_dialog);
        context = _context;
        this.orderId = id;
        this.orderType = orderType;
        this.weight = w;
        this.callback = callback;
        this.items = items;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.widthRatio = 0.6;
        }

        // Must run before initViews, which looks up every view inside contentView.
        inflateLayout(R.layout.select_delivery_dialog);

        initViews();
        setListeners();
    }

    private void setListeners() {
        // The listener is attached after the first button is checked in initViews, so that initial
        // check sends no request; show() sends it instead.
        flowGroup.setOnCheckedChangeListener((group, checkedId) -> {
            RadioButton rb = DeliveryTypeDialog.this.findViewById(checkedId);
            // The tag holds the Integer type set in addRadioItem, so this unboxing cast matches
            // it.
            deliveryType = (int) rb.getTag();

            requestDeliveryFee();
        });

        leftButton.setOnClickListener(view -> {
            TrackViewHelper.trackViewOnClick(view);
            // The dialog is dismissed before the callback runs, in both the cancel and confirm
            // paths.
            dismiss();
            if (callback != null) {
                callback.onCancel();
            }
        });

        rightButton.setOnClickListener(view -> {
            TrackViewHelper.trackViewOnClick(view);
            if (feeConfirmed) {
                dismiss();

                if (callback != null) {
                    JSONObject result = new JSONObject();
                    try {
                        // The type is sent as a string, for example 3 becomes "3".
                        result.put("delivery_type", "" + deliveryType);
                        result.put("info", deliveryInfo);
                        callback.onConfirm(result.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                requestDeliveryFee();
            }
        });

    }

    private void initViews() {
        // Back and outside taps cannot close the dialog, so the two buttons are the only way out.
        setCancelable(false);

        flowGroup = contentView.findViewById(R.id.llFlow);
        leftButton = contentView.findViewById(R.id.confirm_left);
        rightButton = contentView.findViewById(R.id.confirm_right);
        deliveryAmountView = contentView.findViewById(R.id.tv_delivery_amount);
        weightInput = contentView.findViewById(R.id.tv_delivery_weight);
        weightRefresh = contentView.findViewById(R.id.iv_weight_refresh);
        weightLayout = contentView.findViewById(R.id.ll_delivery_weight);

        weightInput.setText(weight + "");

        // Moves initial focus to the refresh icon rather than the weight input.
        weightRefresh.setFocusable(true);
        weightRefresh.setFocusableInTouchMode(true);
        weightRefresh.requestFocus();

        // When weight is disabled, the input is hidden, but its text (the passed weight) is still
        // sent with every request.
        if (!RootApplication.getDbHelper().isWeightEnabled()) {
            weightInput.setEnabled(false);
            weightLayout.setVisibility(View.GONE);
        }

        // All radio buttons share these params: 120 by 28 dp, with a 2 dp margin on each side.
        RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(DisplayUtil.instance.dpToPx(context, 120.0F),
                DisplayUtil.instance.dpToPx(context, 28.0F));
        lp.setMargins(DisplayUtil.instance.dpToPx(context, 2.0F), DisplayUtil.instance.dpToPx(context, 2.0F),
                DisplayUtil.instance.dpToPx(context, 2.0F), DisplayUtil.instance.dpToPx(context, 2.0F));

        // Only offered items get a button. Their list order decides which one starts checked.
        for (TripleHolder<String, Integer, Boolean> item : items) {
            if (item.getThird()) {
                addRadioItem(context, lp, item.getSecond(), item.getFirst());
            }
        }

        weightRefresh.setOnClickListener(view -> {
            TrackViewHelper.trackViewOnClick(view);
            weightRefresh.startAnimation(AnimationUtils.loadAnimation(context,
                            R.anim.rotate_anim));

            requestDeliveryFee();

            // The spin is cleared after 1000 ms whether or not the request has finished.
            new Handler(context.getMainLooper()).postDelayed(() ->
                    {
                        if (weightRefresh.getAnimation() != null) weightRefresh.clearAnimation();
                    },
                    1000);
        });
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.cancel();
        }
    }

    private void showLoading() {
        // Created once and reused across requests. Because it is not cancelable, the user waits
        // for the response.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
            loadingDialog.setCancelable(false);
            loadingDialog.setNonFullScreen(true);
        }

        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void inflateLayout(int layoutResID) {
        contentView = LayoutInflater.from(context).inflate(layoutResID, null);
    }

    public void requestDeliveryFee() {
        // Read on the main thread before the background work starts, because that work must not
        // touch the view.
        final double weight = StringUtils.instance.toDouble(weightInput.getText().toString());
        showLoading();
        // 尝试获取配送费
        Observable.fromCallable((Callable<String>) () -> {
            JSONObject cloudParams = new JSONObject();
            String shopId;
            // A preference manager is opened and closed for every request.
            PreferenceManager2 preferenceManager2 = new PreferenceManager2(context);
            shopId = preferenceManager2.getShopId();
            preferenceManager2.close();
            cloudParams.put("c", TakeOutOrderHelper.buildAuthRequest(context, orderType));
            cloudParams.put("shop_id", shopId);
            cloudParams.put("order_id", "" + orderId);
            cloudParams.put("version", "2");
            cloudParams.put("page", "no");
            // Non-positive weights are replaced by 1. For example, an input of 2.5 sends "2.5",
            // and 0 sends "1".
            cloudParams.put("weight", (weight > 0 ? weight : 1) + "");
            cloudParams.put("order_type", orderType);
            cloudParams.put("language", context.getResources()
                    .getConfiguration().locale.toString());
            cloudParams.put("client_type", context.getString(
                    R.string.version_name));
            // Stays "-1" when no item was offered and so no button exists.
            cloudParams.put("delivery_type", "" + deliveryType);

            // The blocking POST runs on an io scheduler thread. The result is handled on the main
            // thread.
            return HttpClient2.INSTANCE
                    .postDecrypted(cloudParams.toString(), ServerUrls.instance.preAddDeliveryOrder(), 1);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(strings -> {
            if (StringUtils.isBlank(strings)) {
                feeConfirmed = false;
                rightButton.setText(R.string.get_delivery_fee);
            } else {
                // A missing "orders", "info" or "status" key throws here. RxJava then routes the
                // exception to the error handler below, which resets the button.
                JSONObject result = new JSONObject(strings);
                JSONObject order = result.getJSONObject("orders");
                String info = result.getString("info");
                if (result.getBoolean("status")) {
                    feeConfirmed = true;
                    // optString shows an empty fee if "fee" is absent.
                    deliveryAmountView.setText(order.optString("fee"));
                    deliveryInfo = info;
                    rightButton.setText(R.string.pos_dialog_confirm_yes);
                } else {
                    if (!StringUtils.isBlank(info)) {
                        ToastUtils.instance.showText(info);
                    }
                    feeConfirmed = false;
                    rightButton.setText(R.string.get_delivery_fee);
                }
            }
            hideLoading();
        }, throwable -> {
            feeConfirmed = false;
            rightButton.setText(R.string.get_delivery_fee);
            hideLoading();
        });
    }

    @Override
    public void show() {
        // The content is attached at show time, not in the constructor.
        super.setContentView(contentView);
        super.show();
        // Measures the content so that getMeasuredHeight below has a value.
        new ViewUtils().measureView(contentView);

        Display d = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // Order of precedence: the ratios apply first, fixed sizes override them, and the
        // tall-content cap overrides everything.
        if (heightRatio > 0) {
            p.height = (int) (d.getHeight() * heightRatio);
        }

        if (widthRatio > 0) {
            p.width = (int) (d.getWidth() * widthRatio);
        }

        if (fixedWidth > 0) {
            p.width = fixedWidth;
        }

        if (fixedHeight > 0) {
            p.height = fixedHeight;
        }
        // limit the height when the content is taller than the screen
        if (contentView.getMeasuredHeight() >= DisplayUtil.instance.getScreenSize(context)[1]) {
            // The capped height is 236 dp plus 10 px plus 180 sp, each converted to pixels for
            // this device.
            p.height = DisplayUtil.instance.dpToPx(context, 236) + 10 + DisplayUtil.instance.spToPx(context, 180);
        }
        getWindow().setAttributes(p);

        // Every call to show asks for a fee using the currently checked type.
        requestDeliveryFee();
    }

    private void addRadioItem(Context context, RadioGroup.LayoutParams lp, int type, String text) {
        RadioButton tv = (RadioButton) LayoutInflater.from(context).inflate(R.layout.delivery_select_item,
                null);

        // Only the first button added while deliveryType is negative is checked, and its type
        // becomes the current choice.
        if (deliveryType < 0) {
            tv.setChecked(true);
            deliveryType = type;
        }
        // The checked listener finds the button by this id, so types should be distinct and must
        // not clash with other view ids in the dialog.
        tv.setId(type);
        tv.setTag(type);
        tv.setText(text);
        flowGroup.addView(tv, lp);
    }

    /**
     * onConfirm receives a JSON string with delivery_type and info. onCancel fires after the left
     * button closes the dialog.
     */
    public interface DeliveryCallback {
        void onConfirm(String deliveryInfo);

        void onCancel();
    }
}
