/*
 * Shows the live scale weight on the POS screen and keeps the scale connection in step with the
 * saved scale settings. refreshScaleState reads the settings and either hides the weight area or
 * shows it and calls connectScale. connectScale installs a weight listener on the shared
 * ScaleConnectionModel singleton and opens the configured scale. Each reading flows through
 * onWeightChanged: checkWeight tracks stability in the model's shared read count, and
 * CountAnimation animates the displayed number. onAttach must run first because it builds the
 * ViewHolder every other method reads; onStart registers the USB receiver and onStop unregisters
 * it.
 */
package com.ixsalia.main.module.hardware.weight;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.text.Spannable;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.entity.ScaleEntity;
import com.ixsalia.diamond.R;
import io.reactivex.functions.Consumer;
import com.ixsalia.main.PosActivityRootViewModel;
import com.ixsalia.main.scale.ScaleConnectionModel;
import com.ixsalia.main.scale.WeightConverter;
import com.ixsalia.rx.util.LifecycleAwareObserver;
import com.ixsalia.setting.ScaleSettingActivity;
import com.ixsalia.setting.scale.ScaleDeviceHelper;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.FragmentRoot;
import com.ixsalia.ui.dotview.IconDotTextView;
import com.ixsalia.usbdevice.UsbDeviceManager;
import com.ixsalia.util.animation.CountAnimation;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.log.Logger2;
import com.ixsalia.util.numeral.SpanUtil;

import app.pay.config.AppConfig;
import app.jaldevia.TrackLogger;

import java.text.DecimalFormat;

/**
 * PosActivity 中秤相关的显示与连接控制。
 */
public class PosActivityScaleFragment extends FragmentRoot {

    private static final String LOG_TAG = "PosActivityScaleFragment";

    /**
     * View model supplying retailMode, baseWeight, weightClearedTime and weighProduct; weight
     * callbacks read and write these values.
     */
    private PosActivityRootViewModel posCallback;

    /**
     * 是否是使用普通的USB秤U
     */
    private boolean isOpenWeigh;
    /**
     * Set from the saved ScaleEntity in refreshScaleState; syncScaleConnection uses it to choose
     * the socket scale path when the USB weigh scale is off.
     */
    private boolean isOpenSocketPosScale;

    public PosActivityScaleFragment(PosActivityRootViewModel posCallback) {
        this.posCallback = posCallback;
    }

    /**
     * Set only between onResume and onPause; the USB attach branch of usbReceiver starts the scale
     * only while this is true.
     */
    private boolean isResumed = false;
    /**
     * A listener is installed only when the model has none, so repeated onStart calls keep the
     * existing one. The state is set to 1 until the first reading arrives and onWeightChanged sets
     * it back to 0. onReconnected clears the listener before refreshScaleState so that the null
     * check lets a new listener be installed.
     */
    private void connectScale() {
        if (ScaleConnectionModel.INSTANCE.getListener() == null) {
            setWeightInfoState(1);
            ScaleConnectionModel.INSTANCE.setListener(new ScaleConnectionModel.WeightListener() {
                @Override
                public void onWeightChanged(double weight) {
                    PosActivityScaleFragment.this.onWeightChanged(weight);
                }

                @Override
                public void onWeightError(double weight) {
                }

                @Override
                public void onReconnected() {
                    ScaleConnectionModel.INSTANCE.setListener(null);
                    refreshScaleState();
                }
            });
        }
        syncScaleConnection();
    }

    /**
     * When the model reports the scale as open, one scale type is reopened in priority order: USB
     * weigh scale, then socket scale, then integrated scale. When it is not open, only the USB
     * weigh scale is started, and only while the model is not marked reconnectable.
     */
    private void syncScaleConnection() {
        if (ScaleConnectionModel.INSTANCE.isScaleOpen()) {
            if (isOpenWeigh) {
                TrackLogger.INSTANCE.trackInfoLog("PosActivity", "重新连接通讯秤");
                ScaleConnectionModel.INSTANCE.startScale("onStart");
            } else if (isOpenSocketPosScale) {
                ScaleConnectionModel.INSTANCE.openSocketScale();
            } else {
                ScaleConnectionModel.INSTANCE.openIntegratedScale();
            }
        } else if (isOpenWeigh && !ScaleConnectionModel.INSTANCE.isReconnectable()) {
            TrackLogger.INSTANCE.trackInfoLog("PosActivity", "重新连接通讯秤1");
            ScaleConnectionModel.INSTANCE.startScale("onStart");
        }
    }

    /**
     * Previous reading in the scale's own unit. onWeightChanged updates it only after checkWeight
     * runs, so checkWeight always compares against the previous reading.
     */
    private double lastWeight;

    /**
     * Weight captured at the last stable check; isSameTheWeightStable records whether it stayed
     * within the threshold of the one before, and here both values only feed the log.
     */
    private double nextWeightStableValue = 0;
    private boolean isSameTheWeightStable = false;

    /**
     * Counts consecutive equal readings in the model's shared read count. With stableTimes 3 and
     * readings 1.2, 1.2, 1.2, 1.2, the first 1.2 differs from the previous reading, so the count
     * resets to 0. The next three push it to 1, 2 and 3, and the fourth reading marks the model
     * reconnectable. Any different reading resets the count to 0 and clears reconnectable; the
     * weigh button relies on this state through canReconnect.
     */
    private void checkWeight(double weight) {
        boolean isSame = lastWeight == weight;
        if (isSame) {
            // While the model's write-enabled flag is on, equal readings do not raise the count.
            if (!ScaleConnectionModel.INSTANCE.isWriteEnabled()) {
                ScaleConnectionModel.INSTANCE.incrementReadCount();
            }
            ScaleConnectionModel.INSTANCE.log("checkWeight readTheWeightStableTimes:" + ScaleConnectionModel.INSTANCE.getReadCount() + " isSameTheWeightStable:" + isSameTheWeightStable + " nextWeightStableValue:" + nextWeightStableValue + " weight:" + weight);
            if (ScaleConnectionModel.INSTANCE.getReadCount() >= getStableTimes()) {
                if (!ScaleConnectionModel.INSTANCE.isWriteEnabled()) {
                    // Compares against the previous stable value using the threshold converted to
                    // the current unit.
                    isSameTheWeightStable = Math.abs(nextWeightStableValue - weight) <= getStableThreshold();
                    nextWeightStableValue = weight;
                }
                // When the count lands exactly on stableTimes with a load above the threshold, it
                // is bumped once more. This moves it past stableTimes, so this branch is taken
                // once per stable run even while the write-enabled flag stops the increment above.
                if (ScaleConnectionModel.INSTANCE.getReadCount() == getStableTimes()) {
                    if(weight > getStableThreshold()){
                        ScaleConnectionModel.INSTANCE.log("商品-> " + ScaleConnectionModel.INSTANCE.getReadCount() + " isSameTheWeightStable"
                                + isSameTheWeightStable + " isNeedCacheData: weight:" + weight);
                        ScaleConnectionModel.INSTANCE.incrementReadCount();
                    }
                }
                ScaleConnectionModel.INSTANCE.setReconnectable(true);
            }
        } else {
            ScaleConnectionModel.INSTANCE.setReconnectable(false);
            ScaleConnectionModel.INSTANCE.setReadCount(0);
        }
        ScaleConnectionModel.INSTANCE.log("上次重量 " + lastWeight + ",当前重量" + weight + " isSame：" + isSame + " isTheWeightStable:" + ScaleConnectionModel.INSTANCE.isWriteEnabled() + " " + ScaleConnectionModel.INSTANCE.getReadCount());
    }

    private int getStableTimes() {
        return stableTimes;
    }

    /**
     * The 0.003 base threshold is run through WeightConverter so that comparisons match the unit
     * of the incoming weights.
     */
    private double getStableThreshold() {
        return WeightConverter.INSTANCE.convertWeight(stableThreshold, 0);
    }

    /**
     * 重量稳定阈值，使用前按当前单位换算
     */
    private double stableThreshold = 0.003d;
    /**
     * 重量稳定的次数阈值
     */
    private int stableTimes = 3;

    /**
     * Re-reads the saved ScaleEntity on every call, so setting changes take effect on the next
     * start or reconnect. With no scale type enabled, the button and info area are hidden, the
     * write flag is cleared and both texts show zero. Otherwise the area is shown and connectScale
     * runs. The option-weight layout follows the model flag in both cases.
     */
    private void refreshScaleState() {
        final ScaleEntity scaleEntity = RootApplication.getPreferences().getScaleEntity();
        // 是否是使用普通的USB秤U
        isOpenWeigh = scaleEntity.isOpenWeigh();
        // 是否是使用pos机的USB秤
        boolean isOpenPosScale = scaleEntity.isOpenPosScale();
        AppConfiguration.getInstance().loadScaleConfig();
        isOpenSocketPosScale = scaleEntity.isOpenSocketPosScale();

        // 如果三种秤都没有开启
        if (!isOpenWeigh && !isOpenPosScale && !isOpenSocketPosScale) {
            views.weighButton.setVisibility(View.GONE);

            ScaleConnectionModel.INSTANCE.setWriteEnabled(false);

            views.weightInfoLayout.setVisibility(View.GONE);
            Spannable weightContent = formatWeight(0);
            setWeightText(weightContent);
            views.weightItemWeightText.setText(weightContent);
        } else {
            views.weightInfoLayout.setVisibility(View.VISIBLE);
            views.weighButton.setVisibility(View.VISIBLE);
            connectScale();
        }
        if (ScaleConnectionModel.INSTANCE.isOptionWeightEnabled()) {
            views.optionWeightLayout.setVisibility(View.VISIBLE);
        } else {
            views.optionWeightLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Views are looked up on the host activity's layout, not on a fragment view. The holder is
     * built in onAttach, and every other method assumes it exists.
     */
    static class ViewHolder {
        IconDotTextView weighButton;
        private TextView topWeightText;

        private View weightLayout;
        private View weightTopLayout;
        private View weightBottomLayout;

        private View scaleView;
        private TextView weightItemWeightText;
        private TextView weightText;

        private View weightInfoLayout;
        private View optionWeightLayout;

        private TextView weightRoundingText;

        public ViewHolder(Activity activity) {
            weighButton = activity.findViewById(R.id.weigh_button);
            topWeightText = activity.findViewById(R.id.tv_top_weight);

            scaleView = activity.findViewById(R.id.i_scale);
            weightItemWeightText = activity.findViewById(R.id.tv_current_item_weight);
            weightText = activity.findViewById(R.id.tv_weight);
            weightInfoLayout = activity.findViewById(R.id.rlWeightInfo);
            optionWeightLayout = activity.findViewById(R.id.ll_option_weight);
            weightRoundingText = activity.findViewById(R.id.tv_weight_rounding);

            weightLayout = activity.findViewById(R.id.rlWeight);
            weightTopLayout = activity.findViewById(R.id.ll_weight_top);
            weightBottomLayout = activity.findViewById(R.id.ll_weight_bottom);
        }
    }

    /**
     * Always three decimals: 1.5 formats as 1.500 and 0 as 0.000.
     */
    DecimalFormat weightFormat = new DecimalFormat("0.000");

    /**
     * Appends the unit label and passes scales 1 and 0.5 with end offsets length-2 and length. For
     * an 8-character string the offsets are 6 and 8, so the last two characters get the 0.5 scale.
     */
    private Spannable formatWeight(final double weight) {
        final String weightContent = weightFormat.format(weight) + " " + WeightConverter.INSTANCE.getUnitLabel();
        return SpanUtil.applySizeSpans(weightContent, new float[]{1, 0.5f}, new int[]{weightContent.length() - 2, weightContent.length()});
    }

    /**
     * Weighing is allowed only when the model reports it can reconnect, which checkWeight sets
     * after enough equal readings. Otherwise a toast asks the user to wait for the weight to
     * stabilize.
     */
    private void onWeighButtonClick() {
        if (ScaleConnectionModel.INSTANCE.canReconnect()) {
            posCallback.weighProduct(getActivity(), true);
        } else {
            ToastUtils.INSTANCE.showResource(R.string.please_wait_for_the_weight_to_stabilize);
        }
    }

    /**
     * The first reading after a connect or disconnect state switches back to state 0. checkWeight
     * runs before lastWeight changes. If the displayed number already equals the reading, the
     * method returns early, leaving lastWeight as it was.
     */
    private void onWeightChanged(double weight) {
        ScaleConnectionModel.INSTANCE.log("weightInfoState: " + weightInfoState + " tv_weight_rounding ");
        if (weightInfoState != 0) {
            setWeightInfoState(0);
        }
        ScaleConnectionModel.INSTANCE.setConnectTime(System.currentTimeMillis());
        checkWeight(weight);
        try {
            // The text minus the unit label is parsed; when the text is a status message the parse
            // fails and is only logged, and processing continues.
            double weightValueOnUI = StringUtils.INSTANCE.toDouble(getWeightTextView().getText().toString().replace(WeightConverter.INSTANCE.getUnitLabel(), ""));
            if (weightValueOnUI == weight) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            TrackLogger.INSTANCE.logThrowable(e);
        }
        // These flags use the raw 0.003 threshold, not the converted one. isIncludeItem means the
        // reading went from at or below the threshold to above it, and isRead only feeds the log.
        final boolean isIncludeItem = weight > stableThreshold && lastWeight <= stableThreshold;
        final boolean isWeightClean = weight <= stableThreshold;
        boolean isRead = isIncludeItem && lastWeight != weight;
        ScaleConnectionModel.INSTANCE.log("isRead:" + isRead + " mWeight:" + lastWeight + " weight:" + weight);
        final double oldValue = lastWeight;
        // The previous net item weight is taken before baseWeight may be reset to 0 below, so the
        // item animation starts from the old net value.
        final double oldItemWeight = oldValue - posCallback.baseWeight.getValue();

        lastWeight = weight;
        // An empty scale records the clear time and resets baseWeight to 0. The baseWeight
        // observers then refresh the item weight text.
        if (isWeightClean) {
            posCallback.weightClearedTime.accept(System.currentTimeMillis());
            posCallback.baseWeight.accept(0d);
        }

        if (oldValue != weight) {
            // CountAnimation works in ints, so weights are scaled by 1000 and truncated. For
            // example, 1.2345 becomes 1234, and the callbacks divide by 1000 again.
            weightTextUpdater.start((int) (oldValue * 1000), (int) (weight * 1000), getWeightTextView());
            if (posCallback.retailMode.getValue()) {
                // In retail mode the net weight (reading minus baseWeight) is animated as well.
                currentItemWeightUpdater.start((int) (oldItemWeight * 1000), (int) ((weight - posCallback.baseWeight.getValue()) * 1000), views.weightItemWeightText);
            }
        }
    }

    private CountAnimation weightTextUpdater;
    private CountAnimation currentItemWeightUpdater;

    /**
     * Runs once from onAttach, after views exists. It wires the clicks, creates both animators and
     * subscribes the first baseWeight observer.
     */
    private void bindListeners() {
        views.weighButton.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            onWeighButtonClick();
        });
        weightTextUpdater = new CountAnimation(value -> {
            if (getWeightTextView() != null) {
                setWeightText(formatWeight(WeightConverter.INSTANCE.convertWeight(value / 1000d, 0)));
            }
        });
        currentItemWeightUpdater = new CountAnimation(value -> {
            if (views.weightItemWeightText != null) {
                final double currentItemWeight = WeightConverter.INSTANCE.convertWeight(value / 1000d, 0);
                views.weightItemWeightText.setText(formatWeight(currentItemWeight));
            }
        });
        // This observer is tied to ON_STOP through createLifecycleObserver; onStart subscribes an
        // identical observer on each start.
        posCallback.baseWeight.subscribe(createLifecycleObserver(d -> {
            if (posCallback.retailMode.getValue()) {
                double currentWeight = ScaleConnectionModel.INSTANCE.getWeight();
                views.weightItemWeightText.setText(formatWeight(WeightConverter.INSTANCE.convertWeight(currentWeight - posCallback.baseWeight.getValue(), 0)));
            }
        }));
        views.weightLayout.setSelected(true);

        // Tapping the top weight or the item weight opens the scale settings screen.
        views.topWeightText.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            Intent gotoScaleSetting = new Intent(requireActivity(), ScaleSettingActivity.class);
            startActivity(gotoScaleSetting);
        });
        views.weightItemWeightText.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            Intent gotoScaleSetting = new Intent(requireActivity(), ScaleSettingActivity.class);
            startActivity(gotoScaleSetting);
        });

        // Tapping the bottom weight text acts like the weigh button.
        views.weightText.setOnClickListener(view -> {
            TrackViewHelper.trackViewOnClick(view);
            onWeighButtonClick();
        });
    }

    /**
     * The animated text is the top text in retail mode and the bottom text otherwise; retailMode's
     * Boolean is unboxed here.
     */
    public TextView getWeightTextView() {
        if (posCallback.retailMode.getValue()) {
            return views.topWeightText;
        } else {
            return views.weightText;
        }
    }

    /**
     * Changed only through setWeightInfoState; onWeightChanged uses a non-zero value to detect the
     * first reading after a status message.
     */
    private int weightInfoState = 0;//0 正常 1 请连接 2 断开

    /**
     * Activated and selected encode the state on the info layout: both false for 0, both true for
     * 1, only activated for 2. State 0 writes zero into both weight texts. Other values only store
     * the number.
     */
    public void setWeightInfoState(int state) {
        this.weightInfoState = state;
        if (state == 0) {
            views.weightInfoLayout.setActivated(false);
            views.weightInfoLayout.setSelected(false);
            Spannable weightValue = formatWeight(0);
            setWeightText(weightValue);
            views.weightItemWeightText.setText(weightValue);
            this.views.weightRoundingText.setVisibility(View.GONE);
            TrackLogger.INSTANCE.trackInfoLog(LOG_TAG, "正常状态");
        } else if (state == 1) {
            views.weightInfoLayout.setActivated(true);
            views.weightInfoLayout.setSelected(true);
            setWeightText(getString(R.string.pos_please_connect_scale));
            views.weightItemWeightText.setText("");
            this.views.weightRoundingText.setVisibility(View.GONE);
            TrackLogger.INSTANCE.trackInfoLog(LOG_TAG, "请连接秤");
        } else if (state == 2) {
            views.weightInfoLayout.setActivated(true);
            views.weightInfoLayout.setSelected(false);
            setWeightText("秤已断开");
            views.weightItemWeightText.setText("");
            this.views.weightRoundingText.setVisibility(View.GONE);
            TrackLogger.INSTANCE.trackInfoLog(LOG_TAG, "秤已断开");
        }
    }

    /**
     * Builds the view holder and listeners here, so they exist before onStart touches the views.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        views = new ViewHolder(context);
        bindListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        isResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Subscribes a fresh baseWeight observer on each start, since the previous one is tied to
        // ON_STOP.
        posCallback.baseWeight.subscribe(createLifecycleObserver(d -> {
            if (posCallback.retailMode.getValue()) {
                double currentWeight = ScaleConnectionModel.INSTANCE.getWeight();
                views.weightItemWeightText.setText(formatWeight(WeightConverter.INSTANCE.convertWeight(currentWeight - posCallback.baseWeight.getValue(), 0)));
            }
        }));
        // Listens for USB attach and detach, an app permission action and a card-reader action;
        // onReceive has no branch for the card-reader action. The receiver is registered only
        // between onStart and onStop.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        intentFilter.addAction("com.ixsalia.USB_PERMISSION");
        intentFilter.addAction("pos_activity_change_data_cardreader");
        getActivity().registerReceiver(usbReceiver, intentFilter);


        // Runs on each start, so scale settings changed in ScaleSettingActivity are applied when
        // this screen returns.
        refreshScaleState();

        // Retail mode shows the top layout, the item weight and the scale view. Other modes show
        // the bottom layout and the main weight text, and keep the scale view's space with
        // INVISIBLE.
        Boolean isRetailMode = posCallback.retailMode.getValue();

        views.weightTopLayout.setVisibility(isRetailMode ? View.VISIBLE : View.GONE);
        views.weightBottomLayout.setVisibility(isRetailMode ? View.GONE : View.VISIBLE);
        views.weightText.setVisibility(isRetailMode ? View.GONE : View.VISIBLE);
        views.weightItemWeightText.setVisibility(isRetailMode ? View.VISIBLE : View.GONE);
        views.scaleView.setVisibility(isRetailMode ? View.VISIBLE : View.INVISIBLE);

        if (AppConfig.getInstance().isUsbDeviceSyncEnabled()) {
            UsbDeviceManager.INSTANCE.refreshCaches();
        }
    }

    @Override
    public void onStop() {
        getActivity().unregisterReceiver(usbReceiver);

        super.onStop();
    }

    ViewHolder views;

    /**
     * Writes both texts so that either layout shows the same value whichever mode is active.
     */
    private void setWeightText(CharSequence text) {
        views.weightText.setText(text);
        views.topWeightText.setText(text);
    }

    /**
     * Observers made here are tied to ON_STOP of this fragment's lifecycle.
     */
    private <T> LifecycleAwareObserver<T> createLifecycleObserver(Consumer<T> onNext) {
        return LifecycleAwareObserver.create(getLifecycle(), Lifecycle.Event.ON_STOP, onNext);
    }

    /**
     * On attach, devices are checked and the USB weigh scale is started only if no product id is
     * bound (-1) and the fragment is resumed. On detach of the bound device, the state shows
     * 'please connect', the id resets to -1 and reading and writing are disposed. The permission
     * action starts the scale when the USB weigh scale is enabled.
     */
    BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The extra is read for every action, but only the detach branch dereferences it.
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            Logger2.INSTANCE.debug("USBDevice", "onReceive() called with: device = [" + device + "]and action = [" + action + "]");
            boolean shouldSyncUsbDevices = AppConfig.getInstance().isUsbDeviceSyncEnabled();
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                ScaleDeviceHelper.checkDevices(context, true);
                if (RootApplication.getPreferences().getScaleEntity().isOpenWeigh()) {
                    if (ScaleConnectionModel.INSTANCE.getProductId() == -1 && isResumed) {
                        TrackLogger.INSTANCE.trackInfoLog("PosActivity", "重新连接通讯秤2");
                        ScaleConnectionModel.INSTANCE.startScale("pos-USBReceiver");
                    }
                }

                if (shouldSyncUsbDevices) {
                    if (getActivity() != null) {
                        UsbDeviceManager.INSTANCE.syncStoredDevices();
                    }
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                if (ScaleConnectionModel.INSTANCE.getProductId() == device.getProductId()) {
                    setWeightInfoState(1);
                    ScaleConnectionModel.INSTANCE.setProductId(-1);
                    ScaleConnectionModel.INSTANCE.disposeReadAndWrite(1, "PosActivity");
                }
                if (shouldSyncUsbDevices) {
                    UsbDeviceManager.INSTANCE.deleteDeviceById(device.getProductId());
                }
            } else if ("com.ixsalia.USB_PERMISSION".equals(action)) {
                if (RootApplication.getPreferences().getScaleEntity().isOpenWeigh()) {
                    TrackLogger.INSTANCE.trackInfoLog("PosActivity", "重新连接通讯秤3");
                    ScaleConnectionModel.INSTANCE.startScale("pos-USBReceiver");
                }
            }
        }
    };
}
