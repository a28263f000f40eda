/*
 * Drives the customer-facing second display of the point-of-sale screen. It starts and binds a
 * display service, and once connected it wires the presentation's views to a set of relays. The
 * nested bindings class fills those relays from the view model's cart, keyboard, member and order
 * streams. Attach starts the service, registers a broadcast listener for default-advert updates
 * and feeds the relays. Detach disposes the relay feeds and unbinds the service. The service
 * connection arrives asynchronously, so every screen-side call first checks that a presentation
 * and session container exist.
 */
package com.ixsalia.main.module.hardware.dualscreen;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.lifecycle.Lifecycle;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.entity.VipEntity;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.diamond.R;
import com.ixsalia.dualscreenadvert.AdvertManage;
import com.ixsalia.dualscreenadvert.entity.AdvertDefaultImage;
import com.ixsalia.dualscreenadvert.network.LqkAdvertNetWorkResponse;
import com.ixsalia.dualscreenadvert.network.RetrofitHolder;
import com.ixsalia.dualscreenadvert.network.api.LqkAdvertApi;
import com.ixsalia.entity.OrderAmountEntity;
import com.ixsalia.main.PosActivityRootViewModel;
import com.ixsalia.main.module.productcart.ProductCartBinder;
import com.ixsalia.main.PosControl;
import com.ixsalia.print.dualscreen.DualScreenPresentation;
import com.ixsalia.print.dualscreen.DualScreenService;
import com.ixsalia.rx.util.LifecycleAwareObserver;
import com.ixsalia.rx.util.POSProductHolder;
import com.ixsalia.ui.FragmentRoot;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.helpers.ZeroChecker;

import io.reactivex.disposables.CompositeDisposable;

import app.rx.bind.adapter.BindAdapter;
import app.rx.functions.RxFunctions;
import com.cantrowitz.rxbroadcast.RxBroadcast;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jakewharton.rxrelay2.BehaviorRelay;
import io.reactivex.Observable;

/**
 * Fragment that owns the link between the cart view model and the presentation shown by the
 * display service; it holds one bindings object for its whole life.
 */
public class PosActivityDualscreenFragment extends FragmentRoot {

    private final PosActivityRootViewModel control;

    /**
     * The bindings are built here, before attach, so the relays exist before any screen session
     * subscribes to them.
     */
    public PosActivityDualscreenFragment(PosActivityRootViewModel control) {
        this.control = control;
        bindings = new ScreenBindings(control);
    }

    /**
     * Created in the instance initializer below, so the same connection object is passed to both
     * bindService and unbindService.
     */
    private ServiceConnection serviceConnection;
    private DualScreenService dualScreenService;

    /**
     * Set when a bind is requested; unbind is only attempted while it is true.
     */
    private boolean bound = false;

    /**
     * Null until the service connects and again after a disconnect; the advert loaders check it
     * before touching the screen.
     */
    private DualScreenPresentation screenController;

    /**
     * Holds the current display session's subscriptions, including any pending advert requests.
     * Disposing it ends the session and cancels those requests.
     */
    private CompositeDisposable subscription;

    {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                // 返回一个 DualScreenService.LocalBinder 对象
                DualScreenService.LocalBinder binder = (DualScreenService.LocalBinder) service;
                // 获取 DualScreenService 对象
                dualScreenService = binder.getService();
                // The presentation comes from the bound service, so the fragment always renders
                // into the service's instance.
                screenController = dualScreenService.getPresentation();
                // The views are bound before the advert state is set, so the relays' current
                // values are already rendered when the content is displayed.
                subscription = bindScreen(screenController);
                looseCoupling();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the connection side ends the session here; bound stays true, so a later
                // detach still unbinds.
                subscription.dispose();
                screenController = null;
                dualScreenService = null;
            }
        };
    }

    /**
     * Chooses the first thing shown beside the cart, then refreshes and shows the presentation; it
     * runs once per connection.
     */
    private void looseCoupling() {
        boolean abrogated = AppConfiguration.getInstance().isDefaultAdvertEnabled();
        DualScreenPresentation.AdvertController advertController = screenController.getController();
        if (abrogated) {
            advertController.showDefaultAdvert();
        } else {
            // The shop name is read from preferences only when the default advert is off, and the
            // manager is closed at once after that single read.
            PreferenceManager2 preferenceManager = new PreferenceManager2(getActivity());
            String shopName = preferenceManager.getShopName();
            preferenceManager.close();
            advertController.hideAdvert();
            advertController.showShopName(shopName);
        }
        // The refresh comes before the display call, so the first frame shown already reflects the
        // advert or shop-name choice.
        screenController.refreshContent();
        screenController.displayContent();
    }

    private void bindDualScreenService() {
        Intent intent = new Intent(getActivity(), DualScreenService.class);
        getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        // Set right after the request is made, whatever bindService returns.
        bound = true;
    }

    /**
     * Fetches the default image URL on an IO thread and applies it on the main thread. Unlike
     * loadDefaultAdImage, it also starts the advert manager, even when no image is returned or
     * default adverts are off.
     */
    private void showDefaultAdImage() {
        // Before the service connects, there is no session container or screen, so the request is
        // skipped rather than queued.
        if (null == subscription || null == screenController) return;

        // The request is added to the session container. Once that container has been disposed by
        // an unbind, RxJava disposes the new request at once, so nothing is applied to the screen.
        subscription.add(RetrofitHolder.INSTANCE.createService(LqkAdvertApi.class)
                .fetchDefaultImage()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<LqkAdvertNetWorkResponse<AdvertDefaultImage>>) networkResponse -> {
                    AdvertDefaultImage advertDefaultImage = networkResponse.getData();
                    // The enabled flag is checked again when the response arrives, because the
                    // setting may have changed while the request was in flight.
                    if (null != advertDefaultImage && AppConfiguration.getInstance().isDefaultAdvertEnabled()) {
                        String default_ad_image = advertDefaultImage.getDefault_ad_image();
                        screenController.getController().setDefaultAdvertUrl(default_ad_image);
                        screenController.getController().showDefaultAdvert();
                    }

                    // This call runs after the image is handled, and it also runs when the
                    // response has no data.
                    AdvertManage.Companion.getInstance().startAdvert();
                }, Throwable::printStackTrace)
        );
    }

    /**
     * The same fetch and apply as showDefaultAdImage, but it only sets and shows the image and
     * never starts the advert manager; errors are printed and otherwise ignored.
     */
    private void loadDefaultAdImage() {
        if (null == subscription || null == screenController) return;

        subscription.add(RetrofitHolder.INSTANCE.createService(LqkAdvertApi.class)
                .fetchDefaultImage()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LqkAdvertNetWorkResponse<AdvertDefaultImage>>() {
                    @Override
                    public void accept(LqkAdvertNetWorkResponse<AdvertDefaultImage> networkResponse) throws Exception {
                        AdvertDefaultImage advertDefaultImage = networkResponse.getData();
                        if (null != advertDefaultImage && AppConfiguration.getInstance().isDefaultAdvertEnabled()) {
                            String default_ad_image = advertDefaultImage.getDefault_ad_image();
                            screenController.getController().setDefaultAdvertUrl(default_ad_image);
                            screenController.getController().showDefaultAdvert();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                }));
    }

    /**
     * Does nothing when the second display is disabled. The service is started before it is bound,
     * so it keeps running after this fragment unbinds.
     */
    private void startDualScreen() {
        if (DualScreenService.isDualScreenEnabled(getActivity())) {
            getActivity().startService(new Intent(getActivity(), DualScreenService.class));
            bindDualScreenService();

            PosControl.deviceRegister(false);
        }
    }

    /**
     * Safe to call when nothing was bound, because the flag guards the unbind call.
     */
    private void unbindDualScreenService() {
        if (bound) {
            // 把当前活动从 DualScreenService 取消绑定
            getActivity().unbindService(serviceConnection);
            // onServiceDisconnected is not called on unbind, so the session container is disposed here.
            if (null != subscription) subscription.dispose();
            bound = false;
        }
    }

    /**
     * Registers the broadcast listener, then starts the display service, then feeds the relays.
     * The connection completes later, so the session sees whatever values the relays hold at that
     * time.
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // The receiver is created with the ON_DESTROY event of this fragment's lifecycle, and both
        // actions share one observer.
        RxBroadcast.fromBroadcast(getActivity(), new IntentFilter() {{
            addAction("AD_APP_DEFAULT_IMAGE");// 负责加载默认图片
            addAction("CHANGE_DUAL_SCREEN_LOAD_STRATEGY");
        }
        }).subscribe(LifecycleAwareObserver.create(getLifecycle(), Lifecycle.Event.ON_DESTROY, intent -> {
            // Any other action reaching the observer is ignored. AD_APP_DEFAULT_IMAGE only loads
            // the image, while CHANGE_DUAL_SCREEN_LOAD_STRATEGY also restarts the advert cycle.
            switch (intent.getAction()) {
                case "AD_APP_DEFAULT_IMAGE":
                    loadDefaultAdImage();
                    break;
                case "CHANGE_DUAL_SCREEN_LOAD_STRATEGY":
                    showDefaultAdImage();
                    break;
            }
        }));

        startDualScreen();

        // The relays keep their defaults until these feeds emit, so the screen never reads an
        // empty relay.
        bindings.bindStreams();
    }

    @Override
    public void onDetach() {
        // The view-model feeds stop before the service is unbound. The container is disposed
        // rather than cleared, so feeds added on a later attach of this same instance would be
        // disposed at once.
        bindings.disposeStreams();
        unbindDualScreenService();

        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The two database flags are re-read on every start. They drive the combined paid and
        // member-paying relays, which emit again whenever these values change.
        bindings.payEnabled.accept(RootApplication.getDbHelper().isPayEnabled());
        bindings.vipSelected.accept(RootApplication.getDbHelper().isVipEnabled());
    }

    /** Shows the default advert when enabled, otherwise shows the shop name and stops the advert. */
    private void applyScreenState(DualScreenPresentation screen, Boolean enabled) {
        if (enabled) {
            DualScreenPresentation.AdvertController advert =
                    screen.getController();
            advert.prepareAdvert();
            advert.showDefaultAdvert();
        } else {
            // The disabled branch works on the static presentation instance, not the screen
            // parameter, and skips all work when that instance is null.
            if (DualScreenPresentation.getInstance() != null) {
                final PreferenceManager2 preferenceManager =
                        new PreferenceManager2(RootApplication.getInstance2());
                String biller = preferenceManager.getShopName();
                preferenceManager.close();
                DualScreenPresentation.getInstance().getController().hideAdvert();
                DualScreenPresentation.getInstance().getController().showShopName(biller);
                // Only IllegalArgumentException from reaching the advert timer is caught and
                // printed, so the shop name stays on screen even if the timer cannot be stopped.
                try {
                    AdvertManage.Companion.getInstance().requireExperienceBusiness().stopTimer();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Public so other code can push values into its relays; it lives as long as the fragment.
     */
    public final ScreenBindings bindings;

    /**
     * Subscribes the screen's views to every relay for one display session and returns the
     * container that owns those subscriptions. BehaviorRelays replay their latest value, so each
     * view is filled at subscription time.
     */
    public CompositeDisposable bindScreen(DualScreenPresentation screen) {
        final DualScreenPresentation.PresentationViews views = screen.views;
        // collects the subscriptions of one display session
        CompositeDisposable sessionSubscriptions = new CompositeDisposable();
        sessionSubscriptions.clear();
        // bind products to the list view
        BindAdapter<ProductCartBinder.CartItem> productList =
                ProductCartBinder.createAdapter(screen.getContext(), control, false , true);
        // The adapter built here renders in the display's own context, is attached to the list
        // only at the end, and follows the shared cart-item holder.
        sessionSubscriptions.add(bindings.productList.subscribe(productList));
        // when an item is selected, scroll to it
        sessionSubscriptions.add(
                bindings.selectedPosition.subscribe(
                        selected -> views.listView.smoothScrollToPosition(selected)));
        // Builds the discount label as the localized discount word, then the money-formatted
        // percent, then a percent sign, for example the word, then the formatted 85.0, then "%".
        Observable<String> discountPercentValue =
                bindings
                        .discountPercent
                        .map(RxFunctions.moneyFormatter(getActivity(), true))
                        .map(percent -> getString(R.string.discount) + percent + "%");
        // render the quantity and amount
        sessionSubscriptions.add(
                bindings
                        .quantity
                        .map(RxFunctions.moneyEntityFormatter(getActivity(), true))
                        .subscribe(
                                (Consumer<OrderAmountEntity>) quantity ->
                                        {
                                            ((Consumer) RxTextView.text(views.amountView)).accept(quantity.getTotalAmount());
                                            // The formatted total quantity is a string, so it is
                                            // parsed back to a double before formatNumber, e.g.
                                            // "3" becomes 3.0; the localized piece word follows
                                            // after a space.
                                            double dividend = StringUtils.instance.toDouble((String) quantity.getTotalQty());
                                            RxTextView.text(views.totalQtyView)
                                                .accept(
                                                    CommonUtil.formatNumber(dividend)
                                                        + " "
                                                        + RootApplication.getInstance2().getString(R.string.piece));
                                        }));
        // The discount row follows two relays: its text comes from the percent and its visibility
        // from discountApplied.
        sessionSubscriptions.add(
                discountPercentValue.subscribe(views::setDiscountText));
        // show or hide the discount views
        sessionSubscriptions.add(
                bindings
                        .discountApplied
                        .subscribe(views::setDiscountVisible));
        sessionSubscriptions.add(
                bindings
                        .priceInput
                        .map(RxFunctions.moneyFormatter(getActivity(), true))
                        .subscribe(views::setDiscountAmountText));
        // show or hide the payment views
        sessionSubscriptions.add(
                bindings
                        .paid
                        .subscribe(screen::showProducts));
        // show or hide the member views
        sessionSubscriptions.add(
                bindings
                        .vipPaying
                        .subscribe(views::setMemberVisible));
        // fill in the member information
        sessionSubscriptions.add(
                bindings
                        .vip
                        .subscribe(
                                vip -> {
                                    // A null-member value leaves the last member details on
                                    // screen; only the visibility relay hides them.
                                    if (!VipEntity.isNull(vip)) {
                                        views.bindMember(vip, null);
                                    }
                                }));
        // hide the banner in returns
        sessionSubscriptions
                .add(bindings.saleMode
                        .map(mode -> {
                            // Only RETURN hides the finish banner; SALE and any other value show
                            // it.
                            switch (mode) {
                                case RETURN:
                                    return false;
                                case SALE:
                                default:// 必须有default
                                    return true;
                            }
                        }).subscribe(RxView.visibility(views.finishBanner)));
        // show change amounts
        sessionSubscriptions.add(
                bindings.hasDiscount.subscribe(views::setChangeVisible));
        // The change row's visibility follows hasDiscount, which is derived from this same change
        // amount not being near zero.
        sessionSubscriptions.add(
                bindings.amount.map(RxFunctions.moneyEntityFormatter(getActivity(), true)).subscribe((Consumer<OrderAmountEntity>) amount -> views.setChangeText((String) amount.getTotalAmount())));
        // react to the keyboard state
        sessionSubscriptions.add(
                bindings.keyboardOpen.subscribe(screen::showFinishBanner));
        sessionSubscriptions.add(
                bindings.checkoutEnabled.subscribe(views::setDeductionVisible));
        sessionSubscriptions.add(
                bindings.changeAmount.map(RxFunctions.moneyFormatter(getActivity(), true)).subscribe(views::setDeductionText));
        // This relay starts at true, so the enabled branch of applyScreenState runs as soon as the
        // session is bound, unless the view model has already pushed false.
        sessionSubscriptions.add(
                bindings.enabledFlag.subscribe(enabled -> applyScreenState(screen, enabled)));
        // finally, attach the product listing
        views.listView.setAdapter(productList);
        // Stored by the connection callback as the fragment's session container and disposed on
        // disconnect or unbind.
        return sessionSubscriptions;
    }

    /**
     * Relay hub between the view model and any display session. Most relays start with a default
     * value so late subscribers always get a value; productList and vip are the view model's own
     * objects, not separate relays.
     */
    public static class ScreenBindings {

        final POSProductHolder<ProductCartBinder.CartItem> productList;
        /**
         * Defaults mirror an empty cart: position 0, zero amounts, a 100 percent discount meaning
         * none, and sale mode.
         */
        final BehaviorRelay<Integer> selectedPosition =
                BehaviorRelay.createDefault(0);
        final BehaviorRelay<OrderAmountEntity<Double>> quantity =
                BehaviorRelay.createDefault(new OrderAmountEntity(0., 0., 0., ""));
        final BehaviorRelay<Boolean> hasDiscount = BehaviorRelay.createDefault(false);
        final BehaviorRelay<OrderAmountEntity<Double>> amount =
                BehaviorRelay.createDefault(new OrderAmountEntity(0., 0., 0., ""));
        final BehaviorRelay<Boolean> paid = BehaviorRelay.createDefault(false);
        final BehaviorRelay<Double> discountPercent =
                BehaviorRelay.createDefault(100.);
        final BehaviorRelay<Boolean> discountApplied = BehaviorRelay.createDefault(false);
        final BehaviorRelay<Double> priceInput = BehaviorRelay.createDefault(0.);
        final BehaviorRelay<Double> changeAmount =
                BehaviorRelay.createDefault(0.);
        final BehaviorRelay<Boolean> keyboardOpen =
                BehaviorRelay.createDefault(false);
        final BehaviorRelay<Boolean> vipPaying = BehaviorRelay.createDefault(false);
        final BehaviorRelay<VipEntity> vip;
        private final PosActivityRootViewModel control;
        final BehaviorRelay<Boolean> pending;
        final BehaviorRelay<Boolean> payEnabled =
                BehaviorRelay.createDefault(false);
        final BehaviorRelay<Boolean> vipSelected =
                BehaviorRelay.createDefault(false);
        final BehaviorRelay<SaleMode> saleMode =
                BehaviorRelay.createDefault(SaleMode.SALE);
        /**
         * Defaults to true, so the advert path is chosen until the view model reports otherwise.
         */
        final BehaviorRelay<Boolean> enabledFlag = BehaviorRelay.createDefault(true);
        public final BehaviorRelay<Boolean> ready;
        final BehaviorRelay<Boolean> checkoutEnabled = BehaviorRelay.createDefault(false);


        /**
         * Two-state mode derived from the order type; only the finish-banner visibility uses it.
         */
        enum SaleMode {
            SALE,
            RETURN
        }

        /**
         * Owns only the view-model feeds added in bindStreams; the screen-side subscriptions live
         * in the fragment's session container.
         */
        private final CompositeDisposable subscriptions;

        ScreenBindings(final PosActivityRootViewModel control) {
            pending = BehaviorRelay.createDefault(false);
            ready = BehaviorRelay.createDefault(false);
            subscriptions = new CompositeDisposable();
            this.control = control;
            vip = control.vipEntity;
            // Assigned by reference, so the screen adapter observes the view model's cart items
            // directly.
            productList = control.cart.cartItems;
        }

        /**
         * Connects the view-model streams to the relays. It is called once per attach, and every
         * feed is collected for disposeStreams.
         */
        public void bindStreams() {
            subscriptions.add(control.cart.selectedPosition
                    .distinctUntilChanged()
                    .subscribe(selectedPosition));
            subscriptions.add(control.cart.orderAmount.subscribe(quantity));
            // True when the change total is not near zero; distinctUntilChanged stops repeat
            // values from reaching the change view.
            subscriptions.add(
                    control.cart.changeAmount
                            .map(orderAmount -> !ZeroChecker.instance.isNearZero(orderAmount.getTotalAmount().doubleValue()))
                            .distinctUntilChanged()
                            .subscribe(hasDiscount));
            subscriptions.add(control.cart.changeAmount.subscribe(amount));
            subscriptions.add(
                    control.cart.discountPercent.subscribe(discountPercent));
            // Compares against 100 percent, for example 85 gives -15, which is not near zero, so
            // the discount is shown, while 100 gives false.
            subscriptions.add(
                    control.cart.discountPercent
                            .map(percent -> !ZeroChecker.instance.isNearZero(percent - 100.))
                            .subscribe(discountApplied));
            // combineLatest waits for both sources; payEnabled emits its default at once, so paid
            // first updates when the cart's paying stream emits. It is true only when payment is
            // enabled and the cart is not paying.
            subscriptions.add(
                    Observable.combineLatest(
                            payEnabled,
                            control.cart.paying,
                            (enabled, pending) -> enabled && !pending)
                            .distinctUntilChanged()
                            .subscribe(paid));
            // True only when a non-null member is present and member selection is enabled in
            // settings.
            subscriptions.add(
                    Observable.combineLatest(
                            vipSelected,
                            control.vipEntity,
                            (vipSelected, vip) -> !VipEntity.isNull(vip) && vipSelected)
                            .subscribe(vipPaying));

            // Opened and closed are separate event streams; checking the current value keeps the
            // banner from receiving repeated identical values.
            subscriptions.add(
                    control.keyboard.opened.subscribe(o -> {
                        if (!keyboardOpen.getValue()) {
                            keyboardOpen.accept(true);
                        }
                    }));

            subscriptions.add(
                    control.keyboard.closed.subscribe(o -> {
                        if (keyboardOpen.getValue()) {
                            keyboardOpen.accept(false);
                        }
                    }));
            // Order type 4 maps to RETURN and any other value maps to SALE; for example 4 gives
            // false, which becomes RETURN.
            subscriptions.add(
                    control.orderType
                            .map(mode -> mode != 4)
                            .distinctUntilChanged()
                            .map(
                                    isSaleMode -> {
                                        if (isSaleMode) return SaleMode.SALE;
                                        else return SaleMode.RETURN;
                                    })
                            .subscribe(saleMode));

            // When the discount panel closes, the discount, change and deduction flags are reset.
            // The quantity relay is then refilled from the cart's latest order amount.
            subscriptions.add(
                    control.discountShown.subscribe(shown -> {
                        if (!shown) {
                            discountApplied.accept(false);
                            hasDiscount.accept(false);
                            checkoutEnabled.accept(false);
                            quantity.accept(this.control.cart.orderAmount.getValue());
                        }
                    }));

            // These three only forward view-model state; the enabled flag decides between the
            // advert and the shop name on the display.
            subscriptions.add(control.dualScreenEnabled.subscribe(enabledFlag));
            subscriptions.add(control.pendingState.subscribe(pending));
            subscriptions.add(control.readyState.subscribe(ready));
        }

        /**
         * Disposes rather than clears, so this bindings instance cannot be re-fed by a later
         * bindStreams call.
         */
        public void disposeStreams() {
            subscriptions.dispose();
        }
    }
}
