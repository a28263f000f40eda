/*
 * Drives the takeout entry badge on the host activity: it shows the number of waiting takeout
 * items, opens the takeout screen on click, and polls the stored order data once a minute. The
 * badge view is found in onAttach, a receiver registered in onCreate refreshes the count, onStart
 * posts the polling task, onStop removes it, and onDetach unregisters the receiver. The polling
 * task keeps the previous takeout snapshot in lastOrders and compares each channel's pending and
 * refund ids against it. It plays a sound when a match is found or unprinted records remain.
 */
package com.ixsalia.main.module.takeaway;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.crash.model.CrashApplication;
import com.ixsalia.db.entity.BindingConfig;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.main.TimeIntervalSingle;
import com.ixsalia.main.PosActivityRootViewModel;
import com.ixsalia.pos.hardware.device.HardwareManager;
import com.ixsalia.pos.industry.weiorder.TakeOutGuideActivity;
import com.ixsalia.pos.industry.weiorder.PaySettingsStore;
import com.ixsalia.print.builder.PrintContentBuilder;
import com.ixsalia.print.builder.TextPrintContentBuilder;
import com.ixsalia.takeaway.ConcretePosMainTakeOut;
import com.ixsalia.takeaway.TakeOutItemCounter;
import com.ixsalia.takeaway.PrintInfoBuilder;
import com.ixsalia.takeaway.TakeOutOrderHelper;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.FragmentRoot;
import com.ixsalia.ui.dotview.IconDotTextView;
import com.ixsalia.util.audio.SoundPlayer;
import com.ixsalia.util.log.Logger;
import com.ixsalia.vip.R;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 外卖fragment
 */
public class PosActivityTakeAwayFragment extends FragmentRoot {

    public static String TAG = PosActivityTakeAwayFragment.class.getSimpleName();

    private PosActivityRootViewModel permissionProvider;
    private BadgeHolder badgeHolder;
    private BroadcastReceiver receiver;
    private SoundPlayer soundPlayer;
    @Nullable
    String lastOrders = null;
    /**
     * Runs on the badge view's handler. Each run reschedules itself 60 seconds later, so once
     * onStart posts it, it keeps running until onStop removes it.
     */
    Runnable expiredOrdersChecker = new Runnable() {
        @Override
        public void run() {
            // Returning here also skips the reschedule below, so the polling chain stops until
            // onStart posts it again.
            if (getActivity() == null || isDetached()) {
                return;
            }

            boolean hasNewOrder = false;
            Logger.INSTANCE.log("tag", (Object) "checking takeout expired orders");
            PreferenceManager2 preferenceManager = RootApplication.getDbHelper();
            String nowOrders = preferenceManager.getTakeOutOrders();

            Logger.INSTANCE.log("tag", (Object) ("all: " + nowOrders));

            // 判断是否有新的订单
            if (!TextUtils.isEmpty(lastOrders) && !TextUtils.isEmpty(nowOrders)) {
                // Every channel below is compared with the single parsed lastOrders snapshot. Each
                // channel has its own try block, so a malformed string for one channel is logged
                // and the rest are still checked. This outer catch only covers parsing nowOrders
                // or lastOrders.
                try {
                    // holds the most recently parsed channel data
                    JSONObject splitJsonData = new JSONObject(nowOrders);
                    JSONObject lastOrdersJSON = new JSONObject(lastOrders);
                    try {
                        String weixinNowOrders = preferenceManager.getWeixinEatInOrders();
                        if (!TextUtils.isEmpty(weixinNowOrders)) {
                            splitJsonData = new JSONObject(weixinNowOrders);
                            hasNewOrder = hasOrdersForChannel(splitJsonData, lastOrdersJSON, "weixin_eat_in");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        String meituanNowOrders = preferenceManager.getMeituanOrders();
                        if (!TextUtils.isEmpty(meituanNowOrders)) {
                            splitJsonData = new JSONObject(meituanNowOrders);
                            // For this channel and the next, a match only calls
                            // PrintInfoBuilder.markNewOrder and leaves hasNewOrder unchanged, so
                            // on its own it triggers neither the print text nor the sound.
                            if (hasOrdersForChannel(splitJsonData, lastOrdersJSON, "meituan")) {// 当前有待接单或者待退单的美团外卖订单，mark 为新订单
                                PrintInfoBuilder.markNewOrder("meituan");
                            }
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    try {
                        String elmNowOrders = preferenceManager.getElemeOrders();
                        if (!TextUtils.isEmpty(elmNowOrders)) {
                            splitJsonData = new JSONObject(elmNowOrders);
                            if (hasOrdersForChannel(splitJsonData, lastOrdersJSON, "eleme")) {
                                PrintInfoBuilder.markNewOrder("eleme");
                            }
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    // This channel's ids are read from the general takeout string, and they are
                    // checked only when PrintInfoBuilder.getTddInfo returns non-null.
                    if (PrintInfoBuilder.getTddInfo(getActivity()) != null) {
                        try {
                            if (hasOrdersForChannel(new JSONObject(nowOrders), lastOrdersJSON, "tdd")) {
                                hasNewOrder = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    try {
                        String weixinNowOrders = preferenceManager.getTakeOutOrders();
                        if (!TextUtils.isEmpty(weixinNowOrders)) {
                            JSONObject weixinOrdersJSON = new JSONObject(weixinNowOrders);
                            if (hasOrdersForChannel(weixinOrdersJSON, lastOrdersJSON, "weixin")) {
                                hasNewOrder = true;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //口碑
                    if (preferenceManager.isKoubeiEnabled()) {
                        try {
                            String koubeiNowOrders = preferenceManager.getKoubeiOrders();
                            if (!TextUtils.isEmpty(koubeiNowOrders)) {
                                JSONObject koubeiOrdersJSON = new JSONObject(koubeiNowOrders);
                                if (hasOrdersForChannel(koubeiOrdersJSON, lastOrdersJSON, "koubei")) {
                                    hasNewOrder = true;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            //判断有未处理的打印记录
            boolean isHasLostPrintOrder = RootApplication.getDbHelper().getLostPrintOrderCount() > 0;
            preferenceManager.close();
            lastOrders = nowOrders;
            // Rescheduled before the early return below, so the next poll happens whether or not
            // anything is reported.
            badgeHolder.badge.postDelayed(this, 1000 * 60);


            if (!hasNewOrder && !isHasLostPrintOrder) {
                return;
            }

            Logger.INSTANCE.log("tag", (Object) "here should be print");

            //先打印外送消息
            if (hasNewOrder) {
                // Builds a text block holding the due-order tip followed by five empty lines.
                PrintContentBuilder printHelper = new TextPrintContentBuilder();
                printHelper.appendText(getString(R.string.print_content_order_due_tip), 3, 0);

                for (int i = 0; i < 5; i++) {
                    printHelper.appendLine("");
                }
            }


            // Created on first use and reused by later runs.
            if (soundPlayer == null) {
                soundPlayer = new SoundPlayer(getActivity());
            }
            soundPlayer.play(com.ixsalia.db.R.raw.sound_new_orders);
        }
    };

    /**
     * The constructor the system uses when it makes the fragment anew after a configuration
     * change or process death. Only its userModel is read here, and it takes the user's rights from
     * the stored settings, so a new model gives the same ones as the host's.
     */
    public PosActivityTakeAwayFragment() {
        this(new PosActivityRootViewModel());
    }

    /**
     * The passed model supplies the user permission that is attached to the intent when the
     * takeout screen opens.
     */
    public PosActivityTakeAwayFragment(PosActivityRootViewModel permissionProvider) {
        this.permissionProvider = permissionProvider;
    }

    /**
     * Any broadcast with this action refreshes the badge count. This is called from onCreate,
     * which runs after onAttach, so getActivity() is non-null here.
     */
    private void registerTakeOutReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateBadge();
            }
        };
        getActivity().registerReceiver(receiver, new IntentFilter("MainTakeOutBroadReceiver"));
    }

    /**
     * On click, the takeout screen opens for result with request code 103 when any of three checks
     * passes: the bound config's weshop flag, non-null tdd info, or isKoubeiEnabled. Otherwise the
     * guide screen opens. Each click reads these again, so a change takes effect without
     * reattaching.
     */
    private void bindClickListeners() {
        //进入外卖栏点击事件
        badgeHolder.badge.setOnClickListener(view ->
        {
            TrackViewHelper.trackViewOnClick(view);
            TimeIntervalSingle.INSTANCE.checkAllTimer();
            BindingConfig config = PaySettingsStore.getInstance(getActivity()).getConfig();
            boolean isPayToOut = PrintInfoBuilder.getTddInfo(getActivity()) != null;

            boolean isKoubei = RootApplication.getDbHelper().isKoubeiEnabled();
            if (config.isWeshopEnabled() || isPayToOut || isKoubei) {
                Intent intent = new Intent(getActivity(), ConcretePosMainTakeOut.class);
                Bundle bundle = new Bundle();
                // Passes the current user's permission under the key userPermission for the
                // takeout screen to read.
                bundle.putSerializable("userPermission", permissionProvider.userModel.getUser().permission);
                intent.putExtras(bundle);
                this.startActivityForResult(intent, 103);
            } else {
                TakeOutGuideActivity.start(getActivity());
            }
        });
    }

    private void initBadge() {
        updateBadge();
    }

    /**
     * The total is drinks plus packs. A nonzero total shows the dot and starts flashing at 300 ms;
     * zero hides the dot and stops flashing. hardwareManager may be null, so both calls are
     * guarded.
     */
    private void updateBadge() {
        // getActivity() must be non-null, so this has to run while the fragment is attached.
        HardwareManager hardwareManager = ((CrashApplication) getActivity().getApplication())
                .getHardwareManager();
        TakeOutItemCounter counter = TakeOutOrderHelper.loadOrderCounts();
        int totalNumber = counter.getDrinkCount() + counter.getPackCount();

        // A negative total returns before any dot, flashing or text change, so the previous badge
        // state stays.
        if (totalNumber < 0) {
            return;
        }

        if (totalNumber < 0) {
            return;
        }

        if (totalNumber != 0) {
            badgeHolder.badge.setDotVisible(true);
            if (hardwareManager != null) {
                hardwareManager.startFlashing(300L, TimeUnit.MILLISECONDS);
            }
        } else {
            if (hardwareManager != null) {
                hardwareManager.stopFlashing();
            }
            badgeHolder.badge.setDotVisible(false);
        }

        // The text is capped: a total of 150 shows 99+, while 99 shows 99.
        String text = "" + totalNumber;
        if (totalNumber > 99) {
            text = "99+";
        }
        badgeHolder.badge.setDotText(text);
    }

    /**
     * Clearing the field makes a second call do nothing instead of unregistering twice.
     */
    private void unregisterTakeOutReceiver() {
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Rejects hosts that are not an AppCompatActivity. The badge view must already be in the
     * activity layout at this point, because every later badge call uses the view found here.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof AppCompatActivity)) {
            throw new RuntimeException("no idea how to continue");
        }
        AppCompatActivity activity = (AppCompatActivity) context;
        badgeHolder = new BadgeHolder(activity);
        initBadge();
        bindClickListeners();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerTakeOutReceiver();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unregisterTakeOutReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateBadge();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the polling chain at once. The first run only takes a snapshot, unless lastOrders
        // is still set from an earlier start.
        badgeHolder.badge.post(expiredOrdersChecker);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes any pending run so that polling stops while the fragment is not started. The
        // snapshot in lastOrders is kept.
        badgeHolder.badge.removeCallbacks(expiredOrdersChecker);
    }

    /**
     * A channel key that is absent, or whose value is not a JSON object, leaves that side null,
     * and collectOrderIds treats null as having no ids. Returns true when either the pending ids
     * or the refund ids overlap. For example, pending [5, 7] now and [7, 9] before give {7}, so
     * the result is true. A non-numeric id makes getLong throw, and that exception reaches the
     * caller's catch.
     */
    private boolean hasOrdersForChannel(JSONObject nowOrdersJSON, JSONObject lastOrdersJSON, String channel) throws JSONException {
        JSONObject channelNowOrdersJSON = null;
        if (nowOrdersJSON.has(channel)) {
            try {
                channelNowOrdersJSON = nowOrdersJSON.getJSONObject(channel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JSONObject channelLastOrdersJSON = null;
        if (lastOrdersJSON.has(channel)) {
            try {
                channelLastOrdersJSON = lastOrdersJSON.getJSONObject(channel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Set<Long> newPendingOrderIds = collectOrderIds(channelNowOrdersJSON, channelLastOrdersJSON, false);
        Set<Long> newRefundingOrders = collectOrderIds(channelNowOrdersJSON, channelLastOrdersJSON, true);

        return !newPendingOrderIds.isEmpty() || !newRefundingOrders.isEmpty();
    }

    // returns the ids present in both the current and the previous data of a channel
    private Set<Long> collectOrderIds(@Nullable JSONObject channelNowOrdersJSON,
                                      @Nullable JSONObject channelLastOrdersJSON, boolean isRefund) throws JSONException {

        // isRefund chooses which array key is read, refund or pending, and the rest of the logic
        // is the same for both. The LinkedHashSet drops duplicate ids and keeps the order of the
        // current data.
        Set<Long> newPendingOrderIds = new LinkedHashSet<>();

        if (!isRefund) {
            Set<Long> nowPendingOrders = new LinkedHashSet<>();
            Set<Long> lastPendingOrders = new LinkedHashSet<>();

            if (channelNowOrdersJSON != null && channelNowOrdersJSON.has("pending")) {
                JSONArray lastArray = channelNowOrdersJSON.getJSONArray("pending");
                for (int i = 0; i < lastArray.length(); i++) {
                    nowPendingOrders.add(lastArray.getLong(i));
                }
            }
            if (channelLastOrdersJSON != null && channelLastOrdersJSON.has("pending")) {
                JSONArray lastArray = channelLastOrdersJSON.getJSONArray("pending");
                for (int i = 0; i < lastArray.length(); i++) {
                    lastPendingOrders.add(lastArray.getLong(i));
                }
            }
            // If either side is null or lacks the key, one set is empty, and so is the result.
            nowPendingOrders.retainAll(lastPendingOrders);
            newPendingOrderIds.addAll(nowPendingOrders);
        } else {
            Set<Long> nowRefundingOrders = new LinkedHashSet<>();
            Set<Long> lastRefundingOrders = new LinkedHashSet<>();
            if (channelNowOrdersJSON != null && channelNowOrdersJSON.has("refund")) {
                JSONArray lastArray = channelNowOrdersJSON.getJSONArray("refund");
                for (int i = 0; i < lastArray.length(); i++) {
                    nowRefundingOrders.add(lastArray.getLong(i));
                }
            }
            if (channelLastOrdersJSON != null && channelLastOrdersJSON.has("refund")) {
                JSONArray lastArray = channelLastOrdersJSON.getJSONArray("refund");
                for (int i = 0; i < lastArray.length(); i++) {
                    lastRefundingOrders.add(lastArray.getLong(i));
                }
            }
            nowRefundingOrders.retainAll(lastRefundingOrders);
            newPendingOrderIds.addAll(nowRefundingOrders);
        }

        return newPendingOrderIds;
    }


    /**
     * The view is looked up by id in the host activity's layout and is used later without a null
     * check, so that layout must contain it.
     */
    static class BadgeHolder {
        IconDotTextView badge;

        BadgeHolder(Activity activity) {
            badge = activity.findViewById(com.ixsalia.diamond.R.id.WeiXinFrame);
        }
    }
}
