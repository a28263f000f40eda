/*
 * Keeps the reactive state of a point-of-sale settlement screen: public RxJava relays hold order
 * totals, discount rate, member, table, points and payment-type state, and the constructor links
 * them with combineLatest chains so each derived relay is recomputed whenever one of its inputs
 * emits. Money flows from the product list to the order total and the amount kept out of
 * discounting, then through the discount rate to the payable total, the points deduction, the
 * amount still due and the received amount. The inner PayTypeFragmentVM builds the first and
 * second payment-type lists, and its PaySettlementChecker decides whether the order may be
 * settled. A payment-type click produces a pre-order detail and drives the customer-facing dual
 * screen. Several relays are swapped for the main view model's own instances, so that state is
 * shared, and every stored subscription goes into one CompositeDisposable that the nested classes
 * also fill.
 */
package com.ixsalia.main.module.settlement;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Observable;
import io.reactivex.functions.Function5;
import io.reactivex.functions.Function4;
import io.reactivex.functions.Function3;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.disposables.CompositeDisposable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.ixsalia.auth.EmployeeDiscountLimit;
import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.bpartnercharge.MemberRankDao;
import com.ixsalia.db.entity.BirthdayFormatter;
import com.ixsalia.db.entity.PayType;
import com.ixsalia.db.entity.PosActivityPayTypeItem;
import com.ixsalia.db.entity.PosActivityProductEntity;
import com.ixsalia.db.entity.ProductAttributeRuleEntity;
import com.ixsalia.db.entity.VipEntity;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.entity.OrderAmountEntity;
import com.ixsalia.main.PosActivityRootViewModel;
import com.ixsalia.main.PosSettlementHelper;
import com.ixsalia.main.module.settlement.pay.PayConfig;
import com.ixsalia.main.module.settlement.pay.PayDetails;
import com.ixsalia.main.module.settlement.pay.PaySelection;
import com.ixsalia.main.paytype.ExtendedPayTypeItem;
import com.ixsalia.main.paytype.PayTypeInfo;
import com.ixsalia.member.setting.MemberSettings;
import com.ixsalia.models.PaymentMethodDao;
import com.ixsalia.opentable.common.TableUtils;
import com.ixsalia.opentable.common.entity.TableEntity;
import com.ixsalia.pos.AliPayPreorderDetail;
import com.ixsalia.pos.hold.PendingFullOrderDetail;
import com.ixsalia.print.dualscreen.DualScreenPresentation;
import com.ixsalia.product.TaxRuleCounter;
import com.ixsalia.rx.util.RxProductsHolder;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.NetworkUtils;
import com.ixsalia.util.helpers.Calculator;
import com.ixsalia.util.helpers.JsonUtils2;
import com.ixsalia.util.helpers.NumberFormatter;
import com.ixsalia.util.helpers.NumberParser;
import com.ixsalia.util.helpers.ZeroChecker;
import com.ixsalia.util.log.Logger2;

import app.pos.evako.EvakoConfig;
import app.pos.paytype.lists.PayTypeLists;

import com.jakewharton.rxrelay2.BehaviorRelay;
import com.jakewharton.rxrelay2.PublishRelay;

import io.reactivex.functions.BiPredicate;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function7;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableEmitter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fields are public relays that views read and push into; most derived relays are rewritten by the
 * chains set up in the constructor, so a value pushed from outside lasts only until one of that
 * chain's inputs emits again.
 */
public class SettlementVM {
    private static final String TAG = "@robin++" + SettlementVM.class.getSimpleName();
    /**
     * Seeded from the order's amountSummary in the constructor; the dual-screen chain reads its
     * total with getValue and subtracts the payable total to show the discount given.
     */
    public BehaviorRelay<OrderAmountEntity<Double>> amountSummary = BehaviorRelay.createDefault(new OrderAmountEntity<>(0.0d, 0.0d, 0d, ""));
    /**
     * 订单折扣
     */
    public BehaviorRelay<Double> discountRate = BehaviorRelay.createDefault(100.0);
    /**
     * After-discount receivable, and only its total slot carries a value: the discount chain
     * always builds it with zero in the other numeric slots and an empty string. It is both an
     * output of discountRate and an input that recomputes discountRate, so the two relays feed
     * each other.
     */
    public BehaviorRelay<OrderAmountEntity<Double>> payableSummary = BehaviorRelay.createDefault(new OrderAmountEntity<>(0.0d, 0.0d, 0d, ""));
    /**
     * Holds the summed amount of products whose isNotDiscount() is true; the discount formula
     * leaves this part at full price and scales only the remainder.
     */
    public BehaviorRelay<Double> discountableAmount = BehaviorRelay.createDefault(0.0);
    /**
     * 总金额
     */
    public BehaviorRelay<Double> totalAmount = BehaviorRelay.createDefault(0.0);
    /**
     * 实收金额
     */
    public BehaviorRelay<Double> actualReceivedAmount = BehaviorRelay.createDefault(0.0);
    /**
     * When true, the rate derived back from the payable total is shown as the part taken off
     * rather than the part paid: a payable share of 90% becomes 10.
     */
    public BehaviorRelay<Boolean> isDiscountEnabled = BehaviorRelay.createDefault(false);
    /**
     * False only when the main view model's orderType is 4. It gates service charge and tax in the
     * totals, the member discount, points deduction, the balance check and which payment types
     * PayTypeLists offers.
     */
    public BehaviorRelay<Boolean> isDiscountAllowed = BehaviorRelay.createDefault(true);
    /**
     * Default instance only until the constructor replaces it with the main view model's relay;
     * every chain subscribes after that swap, so member changes made on the main view model reach
     * this screen.
     */
    public BehaviorRelay<VipEntity> vipEntity = BehaviorRelay.createDefault(VipEntity.VIP_ENTITY_NONE);
    public BehaviorRelay<BirthdayFormatter> customerVipEntity = BehaviorRelay.createDefault(BirthdayFormatter.CUSTOMER_VIP_ENTITY_NONE);
    /**
     * Loaded from shop settings by loadPaymentFlags; it is one of the three conditions for showing
     * the points-deduction module.
     */
    public BehaviorRelay<Boolean> isMultiShop = BehaviorRelay.createDefault(false);
    /**
     * 是否显示积分抵扣模块
     */
    public BehaviorRelay<Boolean> isPointsDeductionShown = BehaviorRelay.createDefault(false);
    /**
     * 用户是否编辑了实收金额
     */
    public BehaviorRelay<Boolean> isPayAmountEdited = BehaviorRelay.createDefault(false);
    /**
     * Payable total minus couldDeductPointsAmount, clamped at zero, i.e. what is still due after
     * points. It drives quick amounts, the balance and credit checks and, once the received amount
     * is edited, the received amount itself.
     */
    public BehaviorRelay<Double> pointsDeductionAmount = BehaviorRelay.createDefault(0.0);
    /**
     * 可以抵扣的最大金额
     */
    public BehaviorRelay<Double> couldDeductPointsAmount = BehaviorRelay.createDefault(0.0);
    /**
     * Loaded from shop settings by loadPaymentFlags; it is an input to the after-points chain, so
     * a change to it re-runs that calculation.
     */
    public BehaviorRelay<Boolean> isBalanceSufficient = BehaviorRelay.createDefault(false);
    public BehaviorRelay<Boolean> isPayTypeFlagS = BehaviorRelay.createDefault(false);
    /**
     * Each distinct value is copied into actualReceivedAmount, which gives callers a way to set
     * the received amount from outside the chains.
     */
    public BehaviorRelay<Double> pendingDiscountAmount = BehaviorRelay.createDefault(0d);
    /**
     * True only when the member's effective discount differs from the shop default, discounting is
     * allowed and at least part of the order can be discounted.
     */
    public BehaviorRelay<Boolean> isVipDiscountChanged = BehaviorRelay.createDefault(false);
    /**
     * True when the whole order total is non-discountable, which includes an empty order where
     * both sums are zero.
     */
    public BehaviorRelay<Boolean> isAllDiscountProhibited = BehaviorRelay.createDefault(false);
    /**
     * Derived from the member's balance against the amount still due; always false while no member
     * is attached.
     */
    public BehaviorRelay<Boolean> isBalanceExceeded = BehaviorRelay.createDefault(false);
    /**
     * Set by the credit-limit chain and only true while member credit is enabled in shop settings.
     */
    public BehaviorRelay<Boolean> isCreditLimitExceeded = BehaviorRelay.createDefault(false);
    /**
     * Quick-pay buttons: values built from the amount due for payment type 10001, otherwise a
     * fixed set.
     */
    public RxProductsHolder<Integer> quickAmountSubject = RxProductsHolder.create();
    /**
     * isFlagA, isFlagB and isFlagC are the three flag inputs of the evako check in
     * PaySettlementChecker.
     */
    public BehaviorRelay<Boolean> isFlagA = BehaviorRelay.createDefault(false);
    public BehaviorRelay<Boolean> isFlagB = BehaviorRelay.createDefault(false);
    public BehaviorRelay<Boolean> isFlagC = BehaviorRelay.createDefault(false);
    public BehaviorRelay<Boolean> isFlagD = BehaviorRelay.createDefault(false);
    public BehaviorRelay<Boolean> isFlagE = BehaviorRelay.createDefault(false);
    /**
     * Starts true but is overwritten in loadPaymentFlags with the OR of three shop options, before
     * any chain reads it.
     */
    public BehaviorRelay<Boolean> isFlagF = BehaviorRelay.createDefault(true);
    /**
     * True only when member credit is disabled in shop settings and the shop is not a chain store.
     */
    public BehaviorRelay<Boolean> isFlagG = BehaviorRelay.createDefault(false);
    /**
     * 挂单信息
     */
    public BehaviorRelay<PendingFullOrderDetail.Header> pendingOrderDetailSubject = BehaviorRelay.create();

    /**
     * Replaced by the main view model's relay in the constructor, so it mirrors that model's held
     * full order.
     */
    public BehaviorRelay<PendingFullOrderDetail> pendingFullOrderSubject = BehaviorRelay.create();
    /**
     * 阿里支付的订单详情
     */
    public BehaviorRelay<AliPayPreorderDetail> aliPayPreorderSubject = BehaviorRelay.create();
    /**
     * Derived from pendingOrderDetailSubject: true when the held order header has a delivery value
     * above zero.
     */
    public BehaviorRelay<Boolean> isDeliveryOrder = BehaviorRelay.createDefault(false);
    /**
     * Any emission marks the settlement view as no longer showing on the main view model.
     */
    public PublishRelay<Object> eventSubject = PublishRelay.create();
    /**
     * Hold-order ID attached to a pre-order when non-zero; filled by the table-mode chain from the
     * held order number or the database.
     */
    public BehaviorRelay<Long> pendingTableOrderId = BehaviorRelay.createDefault(0L);
    /**
     * 当前选择的桌位
     */
    public BehaviorRelay<TableEntity> selectedTable = BehaviorRelay.createDefault(TableEntity.TABLE_ENTITY_NONE);
    /**
     * Mirrors the main view model's tableMode; mode 7 enables table names and mode 15 enables
     * reading the held order number as an ID.
     */
    public BehaviorRelay<Integer> tableNumberSubject = BehaviorRelay.createDefault(0);
    /**
     * 当前选择桌位的显示名称
     */
    public BehaviorRelay<String> tableNameText = BehaviorRelay.createDefault("");
    /**
     * 挂单的台号
     */
    public BehaviorRelay<String> pendingOrderNoText = BehaviorRelay.createDefault("");
    // Read by the submit-order page (PosActivitySettlementDialogSubmitOrderFragment): whether its
    // voucher panel shows, the order's pack and receipt choices (as the built settlement sets them:
    // not packed, order and kitchen receipts), and whether the shop numbers its tables.
    public BehaviorRelay<Boolean> isVoucherPanelShown = BehaviorRelay.createDefault(false);
    public BehaviorRelay<Boolean> isPack = BehaviorRelay.createDefault(false);
    public BehaviorRelay<Boolean> isOrderReceipts = BehaviorRelay.createDefault(true);
    public BehaviorRelay<Boolean> isKitchenReceipts = BehaviorRelay.createDefault(true);
    /**
     * Read once from AppConfiguration when this object is created; later changes to the setting
     * are not picked up.
     */
    public BehaviorRelay<Boolean> isTableNumberEnabled = BehaviorRelay.createDefault(AppConfiguration.getInstance().isTableNumberEnabled());
    /**
     * Used for strings, resources, tax rules and network checks inside the chains, so it must stay
     * valid while the subscriptions live.
     */
    public Context context;
    public PosActivityRootViewModel mainViewModel;
    /**
     * Created in the constructor before payTypeVM, because PayTypeFragmentVM and
     * PaySettlementChecker add their subscriptions to this same container from their own
     * constructors.
     */
    CompositeDisposable disposables;
    /**
     * Final and built in the constructor; several outer chains combine its relays, so they are
     * wired only after it exists.
     */
    public final PayTypeFragmentVM payTypeVM;

    /**
     * Order of steps matters here: settings flags, the disposable container and the shared relays
     * taken from the main view model must all be set before any chain subscribes, or chains would
     * bind to the local default relays instead of the shared ones.
     */
    SettlementVM(PosActivityRootViewModel vm, Context context) {
        // 创建后未保存引用的 relay
        BehaviorRelay.createDefault(Boolean.FALSE);
        BehaviorRelay.createDefault(Integer.valueOf(10001));
        BehaviorRelay.createDefault(0.0);
        BehaviorRelay.create();
        BehaviorRelay.createDefault(0L);
        BehaviorRelay.createDefault(Boolean.FALSE);
        this.context = context;
        this.mainViewModel = vm;
        // Called before the chains subscribe so their first calculation already sees the shop
        // settings rather than the field defaults.
        loadPaymentFlags();
        // Must exist before payTypeVM is built a few lines below, since the nested constructors
        // call disposables.add.
        disposables = new CompositeDisposable();
        // From here on vipEntity is the main view model's relay; the inner classes also read this
        // field, so the swap has to happen before payTypeVM is created.
        vipEntity = mainViewModel.vipEntity;
        // Seeds discount and amounts from the order's current values; the discount chains below
        // recompute these as soon as they subscribe.
        discountRate.accept(mainViewModel.order.discountRate.getValue());
        amountSummary.accept(mainViewModel.order.amountSummary.getValue());
        payableSummary.accept(mainViewModel.order.payableSummary.getValue());
        // Order type 4 turns off discounting for the whole settlement.
        isDiscountAllowed.accept(mainViewModel.orderType.getValue() != 4);
        customerVipEntity = mainViewModel.customerVipEntity;
        // Table mode is copied into tableNumberSubject, so the table-name and hold-ID chains
        // re-run whenever the main view model changes mode.
        disposables.add(mainViewModel.tableMode.subscribe(tableNumberSubject));
        selectedTable = mainViewModel.selectedTable;
        final BehaviorRelay<Boolean> discountFlag = mainViewModel.discountFlag;
        pendingOrderNoText = mainViewModel.pendingOrderNo;
        pendingFullOrderSubject = mainViewModel.pendingFullOrder;
        // Built after vipEntity, customerVipEntity and disposables are in place, because its
        // nested checker combines those outer relays and stores its subscriptions in that
        // container.
        this.payTypeVM = new PayTypeFragmentVM(context);

        eventSubject.subscribe(o -> {
            mainViewModel.isSettlementShowing.accept(false);
        });
        //获取桌台名称
        disposables.add(Observable.combineLatest(selectedTable, tableNumberSubject, (BiFunction<TableEntity, Integer, String>) (entity, modeOfShopTypeItem) -> {
            Logger2.INSTANCE.debug(TAG, "获取桌号名称 ");
            String moduleTableName = "";
            if (modeOfShopTypeItem == 7) {
                // The title lookup uses the table ID and its real people count, and its area and
                // table names feed both label forms below.
                TableUtils.TableLabel tableViewModifyCallBack = TableUtils.getTableTitle(context, null, entity.getID(), true, entity.getNumberEntity().getRealPeople());
                if (entity != null && entity.getNumberEntity().getTableNumber() != 0) {
                    moduleTableName = (tableViewModifyCallBack.areaName + "-" + tableViewModifyCallBack.tableName + "." + context.getString(com.ixsalia.diamond.R.string.open_table_number) + entity.getNumberEntity().getTableNumber());
                } else {
                    moduleTableName = tableViewModifyCallBack.areaName + "-" + tableViewModifyCallBack.tableName;
                }
            }
            return moduleTableName;
        }).subscribe(tableNameText));

        //获取挂单台号
        disposables.add(Observable.combineLatest(tableNumberSubject, pendingOrderNoText, (BiFunction<Integer, String, Long>) (modeOfShopTypeItem, modePengdingNumberSubject) -> {
            Logger2.INSTANCE.debug(TAG, "获取挂单桌号 ");
            long result;
            if (modeOfShopTypeItem == 15 && !TextUtils.isEmpty(modePengdingNumberSubject)) {
                // isNotNumeric is negated, so this branch runs only when the text is numeric and
                // can be parsed directly.
                if (!CommonUtil.isNotNumeric(modePengdingNumberSubject)) {

                    result = Long.parseLong(modePengdingNumberSubject);
                } else {
                    RootApplication.getInstance();
                    result = RootApplication.getDbHelper().getPendingOrderId();
                }
            }else {
                RootApplication.getInstance();
                result = RootApplication.getDbHelper().getPendingOrderId();
            }
            return result;
        }).subscribe(pendingTableOrderId));

        //重新计算总金额和不参与折扣的金额
        disposables.add(Observable.combineLatest(isDiscountAllowed, mainViewModel.order.products, (BiFunction<Boolean, List<PosActivityProductEntity>, Pair<Double, Double>>) (discountAllowed, dishList) -> {
            double sumAmountContainTaxOfAddPrice = 0.0;
            double sumDiscountAbleAmount = 0;
            for (PosActivityProductEntity orderProductEntity : dishList) {
                final double serviceChargeAndTax;
                // Service charge and tax are only added while discounting is allowed; with order
                // type 4 each product contributes its amount alone. A new TaxRuleCounter is built
                // for every product.
                if (discountAllowed) {
                    serviceChargeAndTax = orderProductEntity.getServiceChargeAndTax(new TaxRuleCounter(context).getTaxRules(true));
                } else {
                    serviceChargeAndTax = 0.0;
                }
                double amountContainTaxOfAddPrice = orderProductEntity.getAmountContainTaxOfAddPrice() + serviceChargeAndTax;
                if (orderProductEntity.isNotDiscount()) {
                    //不参与折扣的金额
                    sumDiscountAbleAmount += amountContainTaxOfAddPrice;
                }
                //总金额
                sumAmountContainTaxOfAddPrice += amountContainTaxOfAddPrice;
            }
            Logger2.INSTANCE.debug(TAG, "apply 重新计算  288 sumAmountContainTaxOfAddPrice=" + sumAmountContainTaxOfAddPrice);
            return new Pair<Double, Double>(sumAmountContainTaxOfAddPrice, sumDiscountAbleAmount);
        }).subscribe(new Consumer<Pair<Double, Double>>() {
            @Override
            public void accept(Pair<Double, Double> doubleDoublePair) throws Exception {
                // The total is pushed before the non-discount sum, so chains combining both fire
                // once with the new total and the old non-discount sum, then again with both new.
                totalAmount.accept(doubleDoublePair.first);
                discountableAmount.accept(doubleDoublePair.second);
            }
        }));

        //判断是否为外卖订单
        disposables.add(pendingOrderDetailSubject.map(new Function<PendingFullOrderDetail.Header, Boolean>() {
            @Override
            public Boolean apply(PendingFullOrderDetail.Header header) throws Exception {
                Logger2.INSTANCE.debug(TAG, "apply phoneHeader");
                return header.delivery > 0;
            }
        }).distinctUntilChanged().subscribe(isDeliveryOrder));


        // isChainStore comes from the checker inside payTypeVM, which has already read the
        // chain-shop flag from the database while payTypeVM was being built.
        disposables.add(this.payTypeVM.paySettlementChecker.isChainStore.map(new Function<Boolean, Boolean>() {
            @Override
            public Boolean apply(Boolean aBoolean) throws Exception {
                Logger2.INSTANCE.debug(TAG, "apply mPayTypeFragmentVM.mSettlementVM.isMultipleShop.map");
                return !AppConfiguration.ShopSettingsHolder().isMemberCreditEnabled() && !aBoolean;
            }
        }).distinctUntilChanged().subscribe(isFlagG));

        //实收变为应收金额
        disposables.add(this.payTypeVM.mainPayType.subscribe(new Consumer<PayTypeInfo>() {
            @Override
            public void accept(PayTypeInfo payTypeInfo) throws Exception {
                if (payableSummary.getValue().getTotalAmount() > actualReceivedAmount.getValue()) {
                    if (!isPayAmountEdited.getValue()) {
                        actualReceivedAmount.accept(payableSummary.getValue().getTotalAmount());
                    }else {
                        if (payTypeVM.mainPayType.getValue().payTypeID != payTypeVM.currentPayType.getValue().payTypeID) {
                            actualReceivedAmount.accept(pointsDeductionAmount.getValue());
                        }
                    }
                }
            }
        }));


        //是否全部都是不能打折的商品
        disposables.add(Observable.combineLatest(totalAmount, discountableAmount, (BiFunction<Double, Double, Boolean>) (totalMoney, couldDiscountAmount) -> {
            Logger2.INSTANCE.debug(TAG, "是否全部都是不能打折的商品 ");
            return ZeroChecker.instance.isNearZero(totalMoney - couldDiscountAmount);
        }).distinctUntilChanged().subscribe(isAllDiscountProhibited));

        //是否需要设置会员折扣
        disposables.add(Observable.combineLatest(
                vipEntity, isDiscountAllowed, isAllDiscountProhibited,
                (Function3<VipEntity, Boolean, Boolean, Boolean>) (vipEntityWrapper, discountAllowed, allProductNoDiscount) -> {
                    Logger2.INSTANCE.debug(TAG, "是否需要设置会员折扣--");
                    return (VipEntity.isNull(vipEntityWrapper) || !AppConfiguration.ShopSettingsHolder().isVipDiscountEnabled() ? AppConfiguration.ShopSettingsHolder().getDefaultDiscount() : vipEntityWrapper.discount) != AppConfiguration.ShopSettingsHolder().getDefaultDiscount() && discountAllowed && !allProductNoDiscount;
                }
        ).subscribe(isVipDiscountChanged));

        //初始化折扣
        disposables.add(Observable.combineLatest(isVipDiscountChanged, vipEntity, isAllDiscountProhibited, isDiscountAllowed,
                (Function4<Boolean, VipEntity, Boolean, Boolean, Double>) (vipDiscountChanged, vipEntityWrapper, allProductNoDiscount, discountAllowed) -> {
                    Logger2.INSTANCE.debug(TAG, "初始化折后 329");
                    if (allProductNoDiscount || !discountAllowed) {
                        return 100.0;
                    }
                    if (vipDiscountChanged && !VipEntity.isNull(vipEntityWrapper)) {
                        return vipEntityWrapper.discount;
                    }
                    return AppConfiguration.ShopSettingsHolder().getDefaultDiscount();
                }
        ).subscribe(discountRate));

        //折扣变化后计算折后应收
        disposables.add(Observable.combineLatest(totalAmount, discountRate, discountableAmount, (Function3<Double, Double, Double, OrderAmountEntity<Double>>) (orderAmountEntityWrapper, discountRateWrapper, couldDiscount) -> {
            double afterDiscountAmount=(orderAmountEntityWrapper - couldDiscount) / 100.0 * discountRateWrapper
                    + couldDiscount;
            Logger2.INSTANCE.debug(TAG, "折扣变化后通知折后应收 357 afterDiscountAmount= " + afterDiscountAmount);
            return new OrderAmountEntity<Double>(0d,Double.parseDouble(NumberFormatter.instance.formatSmart(afterDiscountAmount)), 0d,"");
        }).distinctUntilChanged().subscribe(payableSummary));

        //应收变化后计算折扣
        disposables.add(Observable.combineLatest(payableSummary, totalAmount, discountableAmount, isDiscountEnabled, (Function4<OrderAmountEntity<Double>, Double, Double, Boolean, String>) (afterDiscountAmount, originalAmount, discountFreeAmount, isDiscountEnabled) -> {
            Logger2.INSTANCE.debug(TAG, "应收变化后通知折扣 327");
            double discount = (afterDiscountAmount.getTotalAmount() - discountFreeAmount) / (originalAmount - discountFreeAmount) * 100.0;
            // 0/0 时显示 100
            if (Double.isNaN(discount)) {
                return String.valueOf(100);
            }
            if (isDiscountEnabled) {
                discount = 100 - discount;
            }
            return NumberFormatter.instance.formatSmart(discount);
        }).map(new SettlementObservers.StringToDoubleFunction()).distinctUntilChanged().subscribe(discountRate));

        //会员是否显示积分抵扣模块
        disposables.add(Observable.combineLatest(vipEntity, isMultiShop, isDiscountAllowed, new Function3<VipEntity, Boolean, Boolean, Boolean>() {
            @Override
            public Boolean apply(
                    VipEntity vipEntityWrapper, Boolean isMultipleShop, Boolean isDiscountAllowed
            ) throws Exception {
                Logger2.INSTANCE.debug(TAG, "是否需要显示积分抵扣模块 l281");
                return vipEntityWrapper.ID != 0
                        && isMultipleShop
                        && isDiscountAllowed;
            }
        }).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean isShowPointsDeduction) throws Exception {
                Logger2.INSTANCE.debug(TAG, "是否需要显示积分抵扣模块 consumer l288--" + isShowPointsDeduction);
                isPointsDeductionShown.accept(isShowPointsDeduction);
            }
        }));

        //可以抵扣的最大金额
        disposables.add(Observable.combineLatest(payableSummary, isPointsDeductionShown, vipEntity, (Function3<OrderAmountEntity<Double>, Boolean, VipEntity, Double>) (actualReceivedAmount, isPointsDeductionShown, vipEntity) -> {
            Logger2.INSTANCE.debug(TAG, "积分抵扣开启后计算可以抵扣的金额 vip.point=" + vipEntity.point);
            if (isPointsDeductionShown) {
                String valuedPrice = MemberSettings.getInstance().pointsToMoney((double) vipEntity.point);
                double moneyFloat = Double.parseDouble(NumberFormatter.instance.formatWithPrecision(valuedPrice));
                //不超过折后应收
                if (actualReceivedAmount.getTotalAmount() < moneyFloat) {
                    return actualReceivedAmount.getTotalAmount();
                }
                return moneyFloat;
            }
            return 0.0;
        }).distinctUntilChanged().subscribe(couldDeductPointsAmount));

        //抵扣后金额
        disposables.add(Observable.combineLatest(couldDeductPointsAmount, payableSummary, isBalanceSufficient, isPointsDeductionShown, (Function4<Double, OrderAmountEntity<Double>, Boolean, Boolean, Double>) (couldDeductPointsAmount, actualReceivedAmount, isBalanceSufficient, isPointsDeductionShown) -> {
            Logger2.INSTANCE.debug(TAG,"根据可抵扣的金额算出抵扣后金额 afterDiscountAmount="+String.valueOf(actualReceivedAmount.getTotalAmount())+"-couldDeductePointsAmount="+String.valueOf(couldDeductPointsAmount));
            double afterDiscountAmount = Calculator.instance.subtract2(actualReceivedAmount.getTotalAmount(), couldDeductPointsAmount);
            return afterDiscountAmount < 0 ? 0 : afterDiscountAmount;
        }).distinctUntilChanged().subscribe(pointsDeductionAmount));

        //会员余额是否不足
        disposables.add(Observable.combineLatest(pointsDeductionAmount, vipEntity, isDiscountAllowed, (Function3<Double, VipEntity, Boolean, Boolean>) (deductAmount, vip, isDiscountAllowed) -> {
            if (VipEntity.isNull(vip)) {
                return false;
            }
            // 会员余额大于0且不小于抵扣后金额
            final boolean isVipMoneyEnough = vip.balance > 0 && vip.balance >= deductAmount;
            final boolean bActive = AppConfiguration.ShopSettingsHolder().isMemberCreditEnabled();
            Logger2.INSTANCE.debug(TAG, " 会员余额不足判断  " + vip.balance + "抵扣后金额" + deductAmount);
            return isDiscountAllowed && !bActive && !isVipMoneyEnough;
        }).subscribe(isBalanceExceeded));

        // Repeated values are dropped, so pushing the same amount twice does not overwrite the
        // received amount a second time.
        disposables.add(pendingDiscountAmount.distinctUntilChanged().subscribe(actualReceivedAmount));

        //判断赊账是否超过限制
        disposables.add(Observable.combineLatest(vipEntity, pointsDeductionAmount, (BiFunction<VipEntity, Double, Boolean>) (vip, deductAmount) -> {
            Logger2.INSTANCE.debug(TAG, " 会员赊账超过限制");
            if (VipEntity.isNull(vip))
                return false;
            if (AppConfiguration.ShopSettingsHolder().isMemberCreditEnabled()) {
                // 可赊账额度
                double credit = AppConfiguration.ShopSettingsHolder().getMemberCreditLimit();
                if (credit >= 0 && deductAmount - vip.balance > credit) {
                    return true;
                }
            }
            return false;
        }).subscribe(isCreditLimitExceeded));
        //快捷金额
        disposables.add(Observable.combineLatest(this.payTypeVM.currentPayType, pointsDeductionAmount, new BiFunction<PayTypeInfo, Double, List<Integer>>() {
            @Override
            public List<Integer> apply(PayTypeInfo payTypeInfo, Double moneyToPay) throws Exception {
                Logger2.INSTANCE.debug(TAG, "设置快捷金额 517 ");
                if (payTypeInfo.payTypeID == 10001) {
                    return CommonUtil.buildQuickAmounts(moneyToPay.doubleValue());
                } else {
                    return getQuickAmounts();
                }
            }
        }).distinctUntilChanged().subscribe(quickAmountSubject));

        //未编辑实收时实收等于折后应收
        Observable.combineLatest(
                isPayAmountEdited, pointsDeductionAmount, payableSummary,
                (isEdited,amount,moneyToPayWrapper) -> !isEdited ?  moneyToPayWrapper.getTotalAmount():amount
        ).distinctUntilChanged().subscribe(this.actualReceivedAmount);
        // 点击支付方式后生成预下单信息
        disposables.add(Observable.combineLatest(
                payTypeVM.payTypeClickSubject,
                this.payTypeVM.currentPayType,
                this.payTypeVM.selectedSecondPayType,
                actualReceivedAmount,
                pointsDeductionAmount,
                totalAmount,
                this.payTypeVM.payTypeDiscountRate,
                new Function7<PayDetails, PayTypeInfo, PaySelection, Double, Double, Double, Double, AliPayPreorderDetail>() {
                    @Override
                    public AliPayPreorderDetail apply(PayDetails payDetails, PayTypeInfo payConfig, PaySelection payTypeItem, Double actualPayment, Double pointsDeductionAmount, Double totalAmount, Double discountRate) throws Exception {
                        AliPayPreorderDetail info = AliPayPreorderDetail.NONE;
                        if (!payDetails.isEnabled() || payDetails.getImage() != null) {
                            Logger2.INSTANCE.debug(TAG, "扫码框回调 生成订单prepareAlipayPreorder ");
                            // The state stays -1 when no branch matches. Each branch accepts
                            // either the main config's nSpareField1 value or the second payment's
                            // type ID, and the first match wins.
                            int state = -1;
                            if (payConfig.nSpareField1 == 8L
                                    || (payTypeItem.getPayment() != null && payTypeItem.getPayment().payTypeID == 10009)) {
                                state = 2;
                            } else if (payConfig.nSpareField1 == 0L
                                    || (payTypeItem.getPayment() != null && payTypeItem.getPayment().payTypeID == 10007)) {
                                state = 1;
                            } else if (payConfig.nSpareField1 == 10L
                                    || (payTypeItem.getPayment() != null && payTypeItem.getPayment().payTypeID == 10023)) {
                                state = 3;
                            } else if (payConfig.nSpareField1 == 18L
                                    || (payTypeItem.getPayment() != null && payTypeItem.getPayment().payTypeID == 10031)) {
                                state = 5;
                            } else if (payConfig.nSpareField1 == 14L
                                    || (payTypeItem.getPayment() != null && payTypeItem.getPayment().payTypeID == 10029)) {
                                state = 4;
                            }
                            info = new AliPayPreorderDetail();
                            info.orderDate = new Date();
                            info.paymentAmount = NumberParser.instance.parseObjectDouble((Object) actualPayment);
                            info.amountAfterDeduction = NumberParser.instance.parseObjectDouble((Object) pointsDeductionAmount);
                            // Discount recorded as total minus the after-points amount: total 120
                            // and 80 after points give 40.
                            info.discountAmount = totalAmount - info.amountAfterDeduction;
                            info.state = state;
                            // The first pay item is the current payment type carrying the received
                            // amount, its name read from the label currently shown in its view.
                            info.payTypeItems.add(buildPayTypeItem(payConfig, NumberParser.instance.parseObjectDouble((Object) actualPayment.toString())));
                            ExtendedPayTypeItem payTypeItem2 = payTypeItem.getPayment();
                            // A second pay item is added only when a second payment is selected
                            // and the pay-type discount rate is non-zero.
                            if (payTypeItem2 != null && discountRate != 0) {
                                PosActivityPayTypeItem posActivityPayTypeItem = new PosActivityPayTypeItem(payTypeItem2, discountRate);
                                info.payTypeItems.add(posActivityPayTypeItem);
                            }
                            // The hold-order ID is attached only when it is non-zero.
                            if(pendingTableOrderId.getValue() != 0 && pendingTableOrderId.getValue().toString().length() > 0){
                                info.holdOrderID = pendingTableOrderId.getValue();
                            }
                            info.operatorID = RootApplication.getDbHelper().getOperatorID();
                            //遍历菜品
                            for (PosActivityProductEntity orderProductEntity : mainViewModel.order.products.getList()) {
                                HashMap<String, Object> map = new HashMap<>();
                                String string = orderProductEntity.name;
                                ArrayList<ProductAttributeRuleEntity> productAttributeRuleEntities = orderProductEntity.getProductAttributeRuleEntities();
                                // Products with attribute rules get the attribute names appended
                                // to the name inside square brackets.
                                if (productAttributeRuleEntities.size() != 0) {
                                    //点菜属性
                                    string += "[" + ProductAttributeRuleEntity.getNames(null, productAttributeRuleEntities) + "]";
                                }
                                map.put("sProductName", string);
                                map.put("nProductQty", NumberFormatter.instance.formatFixed(orderProductEntity.getSalesVolumes(), 3));
                                map.put("fPrice", NumberFormatter.instance.formatDouble(orderProductEntity.getSalesPriceContainAttribute()));
                                map.put("fAmount", NumberFormatter.instance.formatDouble(orderProductEntity.getAmount()));
                                map.put("fOriginalPrice", NumberFormatter.instance.formatDouble(orderProductEntity.getSalesPriceContainAttribute()));
                                info.productList.add(map);
                            }
                            info.remark = null;
                        }
                        return info;
                    }
                }
        ).distinctUntilChanged().subscribe(aliPayPreorderSubject));
        // 通知双屏显示二维码
        disposables.add(Observable.combineLatest(
                this.payTypeVM.payTypeClickSubject,
                aliPayPreorderSubject,
                this.payTypeVM.currentPayType,
                this.payTypeVM.selectedSecondPayType,
                actualReceivedAmount,
                new Function5<PayDetails, AliPayPreorderDetail, PayTypeInfo, PaySelection, Double, Object>() {
                    @Override
                    public Object apply(PayDetails payDetails, AliPayPreorderDetail info, PayTypeInfo payConfig, PaySelection payTypeItem, Double actualPayment) throws Exception {
                        Logger2.INSTANCE.debug(TAG, "扫码框的回调,通知双屏");
                        final DualScreenPresentation dualscreen = DualScreenPresentation.getInstance();
                        // No dual screen attached means nothing to update; the chain just emits
                        // and continues.
                        if (dualscreen == null) {
                            return Boolean.TRUE;
                        }
                        if (!payDetails.isEnabled()) {
                            if (payDetails.getImage() != null) {
                                Bitmap bm = payDetails.getImage().getBitmap();
                                if (payConfig.nSpareField1 == 8L
                                        || (payTypeItem.getPayment() != null && payTypeItem.getPayment().payTypeID == 10009)) {
                                    if (dualscreen != null) {
                                        dualscreen.getController().showWechatQrCode(new BitmapDrawable(context.getResources(), bm),
                                                new SpannableStringBuilder(CommonUtil.getFormattedString(context, com.ixsalia.eleme.R.string.dual_screen_alipay_qrcode_actual_pay, actualPayment.toString())));
                                    }
                                } else if (payConfig.nSpareField1 == 0L
                                        || (payTypeItem.getPayment() != null && payTypeItem.getPayment().payTypeID == 10007)) {
                                    if (dualscreen != null) {
                                        dualscreen.getController().showAlipayQrCode(new BitmapDrawable(context.getResources(), bm),
                                                new SpannableStringBuilder(CommonUtil.getFormattedString(context, com.ixsalia.eleme.R.string.dual_screen_alipay_qrcode_actual_pay, actualPayment.toString())));
                                    }
                                } else if (payConfig.nSpareField1 == 10L
                                        || (payTypeItem.getPayment() != null && payTypeItem.getPayment().payTypeID == 10023)) {
                                    if (dualscreen != null) {
                                        dualscreen.getController().showUnionQrCode(new BitmapDrawable(context.getResources(), bm),
                                                new SpannableStringBuilder(CommonUtil.getFormattedString(context, com.ixsalia.eleme.R.string.dual_screen_alipay_qrcode_actual_pay, actualPayment.toString())));
                                    }
                                } else if (payConfig.nSpareField1 == 18L
                                        || (payTypeItem.getPayment() != null && payTypeItem.getPayment().payTypeID == 10031)) {
                                    if (dualscreen != null) {
                                        dualscreen.getController().showEcnyQrCode(new BitmapDrawable(context.getResources(), bm),
                                                new SpannableStringBuilder(CommonUtil.getFormattedString(context, com.ixsalia.eleme.R.string.dual_screen_alipay_qrcode_actual_pay, actualPayment.toString())));
                                    }
                                } else if ((payConfig.nSpareField1 == 14L
                                        || (payTypeItem.getPayment() != null && payTypeItem.getPayment().payTypeID == 10029)) && dualscreen != null) {
                                    dualscreen.getController().showLetianchengQrCode(new BitmapDrawable(context.getResources(), bm),
                                            new SpannableStringBuilder(CommonUtil.getFormattedString(context, com.ixsalia.eleme.R.string.dual_screen_alipay_qrcode_actual_pay, actualPayment.toString())));
                                }
                            }
                            // The scan guide is turned on only for group 5 or 1, from either the
                            // main config or the second payment.
                            if (payDetails.getReference() != null) {
                                long group = payConfig.nSpareField1;
                                if (group == 5L || group == 1L
                                        || (payTypeItem.getPayment() != null && payTypeItem.getPayment().nSpareField1 == 5L)
                                        || (payTypeItem.getPayment() != null && payTypeItem.getPayment().nSpareField1 == 1L)) {
                                  updateDualScreenMode(true, dualscreen, payConfig, payTypeItem.getPayment());
                                }
                            }
                        } else if (payDetails.isEnabled()) {
                            updateDualScreenMode(false, dualscreen, payConfig, payTypeItem.getPayment());

                        }
                        return true;
                    }
                }
        ).subscribe());
    }

    /**
     * Returns a new list on every call, so callers may change it without touching later results.
     */
    private List<Integer> getQuickAmounts() {
        final List<Integer> result = new ArrayList<>();
        result.add(10);
        result.add(20);
        result.add(50);
        result.add(100);
        return result;
    }
    /**
     * Group 5 toggles the first scan guide and group 1 the second, matched on the main config or
     * the second payment. Any other group only reacts to hiding, by turning the second guide off;
     * nothing is shown for it.
     */
    private void updateDualScreenMode(boolean isShow, DualScreenPresentation dualscreen, PayTypeInfo payConfig, ExtendedPayTypeItem payTypeItem) {
        if (dualscreen != null) {
            if (payConfig.nSpareField1 == 5L
                    || (payTypeItem != null && payTypeItem.nSpareField1 == 5L)) {
                dualscreen.getController().showWechatScanGuide(isShow);
            } else if (payConfig.nSpareField1 == 1L
                    || (payTypeItem != null && payTypeItem.nSpareField1 == 1L)) {
                dualscreen.getController().showAlipayScanGuide(isShow);
            } else {
                if (!isShow) {
                    dualscreen.getController().showAlipayScanGuide(false);
                }
            }
        }
    }
    /**
     * Builds the first pay item from the config's type ID, the given amount, the text currently
     * shown in its name view and its nSpareField1 group.
     */
    private ExtendedPayTypeItem buildPayTypeItem(PayTypeInfo payConfig, double amount) {
        return new ExtendedPayTypeItem(payConfig.payTypeID, amount,
                payConfig.nameView.getText().toString(), payConfig.nSpareField1);
    }

    /**
     * Public, so it can be called again to refresh the three flags from shop settings; chains
     * reading these relays recompute on each call.
     */
    public void loadPaymentFlags() {
        isMultiShop.accept(AppConfiguration.ShopSettingsHolder().isMultiShop());
        isBalanceSufficient.accept(AppConfiguration.ShopSettingsHolder().isBalanceSufficient());
        isFlagF.accept(AppConfiguration.ShopSettingsHolder().isFirstFlagFOption() || AppConfiguration.ShopSettingsHolder().isSecondFlagFOption() || AppConfiguration.ShopSettingsHolder().isThirdFlagFOption());
    }
    /**
     * Inner class, so it reads the outer relays and the outer disposables; the outer constructor
     * creates it only after those fields are set.
     */
    public class PayTypeFragmentVM {
        /**
         * The payment type chosen first; it drives the merge check, the online flags, quick
         * amounts, settle status and pre-orders.
         */
        public BehaviorRelay<PayTypeInfo> currentPayType = BehaviorRelay.createDefault(PayTypeInfo.NONE);
        /**
         * Changes here may reset the received amount through the outer mainPayType subscription.
         */
        public BehaviorRelay<PayTypeInfo> mainPayType = BehaviorRelay.createDefault(PayTypeInfo.NONE);
        public RxProductsHolder<PayTypeInfo> payTypeSelectedSubject = RxProductsHolder.create();
        public BehaviorRelay<PayTypeInfo> payTypeChangedSubject = BehaviorRelay.create();
        /**
         * Second payment options, built from the normal and other lists with some account IDs left
         * out.
         */
        public RxProductsHolder<ExtendedPayTypeItem> payTypeItemsSubject = RxProductsHolder.create();
        /**
         * 第二支付方式
         */
        public BehaviorRelay<PaySelection> selectedSecondPayType = BehaviorRelay.createDefault(PaySelection.EMPTY);
        /**
         * The second payment the user picked; it is replaced in selectedSecondPayType only while
         * the first and second payments merge.
         */
        public BehaviorRelay<PaySelection> paidSecondPayType = BehaviorRelay.createDefault(PaySelection.EMPTY);
        /**
         * Pay-type discount added to the pre-order as a second pay item when it is non-zero.
         */
        public BehaviorRelay<Double> payTypeDiscountRate = BehaviorRelay.createDefault(0.0);
        public BehaviorRelay<Boolean> isMergedPayType = BehaviorRelay.createDefault(false);
        /**
         * Holds at most seven entries; the overflow is moved to the other list.
         */
        public RxProductsHolder<PayType> normalPayTypeSubject = RxProductsHolder.create();
        public Map<Integer, PayTypeInfo> payTypeMap = new HashMap<>();
        public RxProductsHolder<PayType> otherPayTypeSubject = RxProductsHolder.create();
        public BehaviorRelay<PayType> defaultPayType = BehaviorRelay.createDefault(PayType.PAY_TYPE_ENTITY_NONE);
        /**
         * 是否在线支付
         */
        public BehaviorRelay<Boolean> isOnlinePayType = BehaviorRelay.createDefault(false);
        /**
         * Unlike isOnlinePayType this uses the QR and barcode flags of the current payment type
         * rather than its ID.
         */
        public BehaviorRelay<Boolean> isFirstPayOnline = BehaviorRelay.createDefault(false);
        public BehaviorRelay<Boolean> isSecondPayOnline = BehaviorRelay.createDefault(false);
        public BehaviorRelay<AliPayPreorderDetail> aliPayPreorderState = BehaviorRelay.createDefault(AliPayPreorderDetail.NONE);
        /**
         * 用户点击的支付方式
         */
        public PublishSubject<PayDetails> payTypeClickSubject = PublishSubject.create();
        public Context context;
        public final PaySettlementChecker paySettlementChecker;

        /**
         * The loader constructor reads the stored other payment types and pushes them into
         * otherPayTypeSubject immediately; the loader object itself is not kept. The checker is
         * created next, because the outer constructor reads its isChainStore.
         */
        public PayTypeFragmentVM(Context context) {
            BehaviorRelay.create();
            this.context = context;
            new OtherPayTypeLoader(this.context);
            paySettlementChecker = new PaySettlementChecker(this.context);
            Logger2.INSTANCE.debug(TAG, "========PayTypeFragmentVM======初始化 ");

            // 初始化双屏
            disposables.add(Observable.combineLatest(isPayAmountEdited, isPointsDeductionShown,
                    couldDeductPointsAmount, actualReceivedAmount, discountRate,
                    (isEdited, isPointExpand, usePointsWorth, payAmount, discount) -> {
                DualScreenPresentation dualscreen = DualScreenPresentation.getInstance();
                Logger2.INSTANCE.debug(TAG," 初始化双屏 ");
                if (dualscreen == null) {
                    return true;
                }
                dualscreen.showDeduction((isPointExpand && isEdited) ? usePointsWorth : 0.0);
                dualscreen.showAmount(payAmount);
                dualscreen.showDiscountRate(discount);
                dualscreen.showDiscount(amountSummary.getValue().getTotalAmount() - payableSummary.getValue().getTotalAmount());
                return true;
            }).subscribe());

            // 初始化普通的支付方式
            disposables.add(otherPayTypeSubject.distinctUntilChanged(new BiPredicate<List<PayType>, List<PayType>>() {
                @Override
                public boolean test(List<PayType> payTypes, List<PayType> payTypes2) throws Exception {
                    return payTypes.size() == payTypes2.size();
                }
            }).subscribe(new Consumer<List<PayType>>() {
                @Override
                public void accept(List<PayType> payTypeOther) throws Exception {
                    Logger2.INSTANCE.debug(TAG, " 初始化正常的支付方式,并可能改变otherPayType");
                    List<PayType> normalPayTypeEntities = new ArrayList<PayType>();
                    // Built with the discount permission as it is at this moment; later changes do
                    // not rebuild the lists until other pay types emit again.
                    PayTypeLists payTypeLists = new PayTypeLists(context, isDiscountAllowed.getValue());

                    // Eight possible slots from PayTypeLists, with empty slots skipped.
                    List<PayType> normalPaytype = new ArrayList<>();
                    addIfNotNull(normalPaytype, payTypeLists.getFirstPayType());
                    addIfNotNull(normalPaytype, payTypeLists.getSecondPayType());
                    addIfNotNull(normalPaytype, payTypeLists.getThirdPayType());
                    addIfNotNull(normalPaytype, payTypeLists.getFourthPayType());
                    addIfNotNull(normalPaytype, payTypeLists.getFifthPayType());
                    addIfNotNull(normalPaytype, payTypeLists.getSixthPayType());
                    addIfNotNull(normalPaytype, payTypeLists.getSeventhPayType());
                    addIfNotNull(normalPaytype, payTypeLists.getEighthPayType());
                    // 超过7个时，多余的放到其他支付方式中
                    if (normalPaytype.size() > 7) {
                        for (int i = 0; i < normalPaytype.size(); i++) {
                            if (i < 7) {
                                normalPayTypeEntities.add(normalPaytype.get(i));
                            }else {
                                payTypeOther.add(normalPaytype.get(i));
                            }
                        }
                    }else {
                        normalPayTypeEntities.addAll(normalPaytype);
                    }
                    Logger2.INSTANCE.debug(TAG," 初始化正常的支付方式,并可能改变otherPayType normalPayTypeEntities.size="+normalPayTypeEntities.size()+"--other.size="+payTypeOther.size());
                    // Normal types are published first, so the second-payment chain sees the new
                    // normal list with the old other list before the updated other list arrives.
                    normalPayTypeSubject.accept(normalPayTypeEntities);
                    otherPayTypeSubject.accept(payTypeOther);
                }
            }));

            // 第二支付方式列表    其他支付方式+普通支付方式
            disposables.add(Observable.combineLatest(
                    normalPayTypeSubject,
                    otherPayTypeSubject,
                    new BiFunction<List<PayType>, List<PayType>, List<ExtendedPayTypeItem>>() {
                        @Override
                        public List<ExtendedPayTypeItem> apply(List<PayType> normalPayTypes, List<PayType> payTypeOther) throws Exception {
                            Logger2.INSTANCE.debug(TAG, "AAA初始化第二支付方式集合AAA normalPayTypeEntities=" + normalPayTypes.size() + "---payTypeOther="+ payTypeOther.size());
                            List<ExtendedPayTypeItem> paySecondWayList = new ArrayList<>();
                            List<PayType> allPays = new ArrayList<>();
                            allPays.addAll(normalPayTypes);
                            allPays.addAll(payTypeOther);
                            for (PayType payType : allPays) {
                                switch (payType.accountID) {
                                    case 10006:
                                    case 10013:
                                    case 10014:
                                        break;
                                    case 10007:
                                        paySecondWayList.add(buildQrPayType(payType));
                                        break;
                                    case 10009:
                                        paySecondWayList.add(buildBarcodePayType(payType));
                                        break;
                                    default:
                                        paySecondWayList.add(buildNormalPayType(payType));
                                        break;
                                }
                            }
                            Logger2.INSTANCE.debug(TAG, "初始化第二支付方式集合 size= " + paySecondWayList.size());
                            return  paySecondWayList;
                        }

                    }).subscribe(payTypeItemsSubject));


            //第一支付和第二支付是否应该合并
            disposables.add(Observable.combineLatest(currentPayType, paidSecondPayType, new BiFunction<PayTypeInfo, PaySelection, Boolean>() {
                @Override
                public Boolean apply(PayTypeInfo payTypeInfo, PaySelection payTypeItemSelectedWrapper) throws Exception {
                    Logger2.INSTANCE.debug(TAG, " 如果第一支付和第二支付一样应该合并,合并之后，第二种支付方式选中第一个");
                    boolean result = false;
                    if (payTypeInfo.payType != null && payTypeItemSelectedWrapper.getPayment() != null) {
                        if (payTypeInfo.payTypeID == payTypeItemSelectedWrapper.getPayment().payTypeID) {
                            if (payTypeInfo.payTypeID == 10013) {
                                if (payTypeInfo.nSpareField1 == payTypeItemSelectedWrapper.getPayment().nSpareField1) {
                                    result = true;
                                }
                            }else {
                                result = true;
                            }
                        }
                    }
                    return result;
                }
            }).subscribe(isMergedPayType));

            //合并之后，第二种支付方式选中第一个
            disposables.add(Observable.combineLatest(this.isMergedPayType, this.payTypeItemsSubject, new BiFunction<Boolean, List<ExtendedPayTypeItem>, PaySelection>() {
                @Override
                public PaySelection apply(Boolean isMergedPayType, List<ExtendedPayTypeItem> paySecondWay) throws Exception {
                    Logger2.INSTANCE.debug(TAG, " 合并之后，第二种支付方式选中第一个");
                    PaySelection extendedPayTypeItemWrapper = PaySelection.EMPTY;
                    if (isMergedPayType && paySecondWay.size() > 0) {
                        final ExtendedPayTypeItem firstPayType = paySecondWay.get(0);
                        extendedPayTypeItemWrapper = new PaySelection(firstPayType, false);
                    }else {
                        extendedPayTypeItemWrapper = paidSecondPayType.getValue();
                    }
                    return extendedPayTypeItemWrapper;
                }
            }).distinctUntilChanged(new BiPredicate<PaySelection, PaySelection>() {
                @Override
                public boolean test(PaySelection paySelection, PaySelection paySelection2) throws Exception {
                    return PaySelection.isSameSelection(paySelection, paySelection2);
                }
            }).subscribe(this.selectedSecondPayType));
            //是否在线支付
            disposables.add(currentPayType.map(new Function<PayTypeInfo, Boolean>() {
                @Override
                public Boolean apply(PayTypeInfo payTypeInfo) throws Exception {
                    Logger2.INSTANCE.debug(TAG, " 是否是在线支付 ");
                    return isOnlinePayTypeId(payTypeInfo.payTypeID);
                }
            }).subscribe(isOnlinePayType));
        }

        /**
         * Main scan mode 8 marks the item as QR pay and 5 as barcode pay, both with the scan-click
         * button label; any other mode marks neither and uses the plain finish label.
         */
        private ExtendedPayTypeItem buildBarcodePayType(PayType payType) {
            boolean isBarcodePay;
            boolean isQRCodePay;
            int confirmButtonStringID;
            switch (AppConfiguration.ShopSettingsHolder().getMainScanMode()) {
                case 8:
                    isBarcodePay = false;
                    isQRCodePay = true;
                    confirmButtonStringID = com.ixsalia.db.R.string.pos_main_pay_finish_scan_click;
                    break;
                case 5:
                    isBarcodePay = true;
                    isQRCodePay = false;
                    confirmButtonStringID = com.ixsalia.db.R.string.pos_main_pay_finish_scan_click;
                    break;
                default:
                    isBarcodePay = false;
                    isQRCodePay = false;
                    confirmButtonStringID = com.ixsalia.db.R.string.pos_main_pay_finish;
                    break;
            }

            ExtendedPayTypeItem extendedPayTypeItem = buildNormalPayType(payType);
            extendedPayTypeItem.isBarcodePay = isBarcodePay;
            extendedPayTypeItem.isQRCodePay = isQRCodePay;
            extendedPayTypeItem.submitButtonStringID = confirmButtonStringID;
            return extendedPayTypeItem;
        }

        /**
         * Amount starts at zero; custom pay types carry their own ID in the last argument, all
         * others 0.
         */
        private ExtendedPayTypeItem buildNormalPayType(PayType payType) {
            ExtendedPayTypeItem extendedPayTypeItem = new ExtendedPayTypeItem(payType.accountID, 0.0,
                    payType.name, payType.isCustomPayType() ? payType.ID : 0);
            return extendedPayTypeItem;
        }

        /**
         * Same shape as the barcode builder but keyed on the gather method: 0 gives QR pay, 1
         * barcode pay, anything else neither.
         */
        private ExtendedPayTypeItem buildQrPayType(PayType payType) {
            boolean isBarcodePay;
            boolean isQRCodePay;
            int confirmButtonStringID;
            switch (AppConfiguration.ShopSettingsHolder().getGatherMethod()) {
                case 0:
                    isBarcodePay = false;
                    isQRCodePay = true;
                    confirmButtonStringID = com.ixsalia.db.R.string.pos_main_pay_finish_scan_click;
                    break;
                case 1:
                    isBarcodePay = true;
                    isQRCodePay = false;
                    confirmButtonStringID = com.ixsalia.db.R.string.pos_main_pay_finish_scan_click;
                    break;
                default:
                    isBarcodePay = false;
                    isQRCodePay = false;
                    confirmButtonStringID = com.ixsalia.db.R.string.pos_main_pay_finish;
                    break;
            }

            ExtendedPayTypeItem extendedPayTypeItem = buildNormalPayType(payType);
            extendedPayTypeItem.isBarcodePay = isBarcodePay;
            extendedPayTypeItem.isQRCodePay = isQRCodePay;
            extendedPayTypeItem.submitButtonStringID = confirmButtonStringID;
            return extendedPayTypeItem;
        }

        /**
         * Skips null lists and null items, so missing slots never reach the normal list.
         */
        private <T> void addIfNotNull(List<T> list, T payType) {
            if (list != null && payType != null) {
                list.add(payType);
            }
        }

        private boolean isOnlinePayTypeId(int payTypeId) {
            return payTypeId == 10007
                    || payTypeId == 10009;
        }

        /**
         * Inner class of PayTypeFragmentVM, so it reads that object's selections and the outer
         * settlement relays, and adds its subscriptions to the outer disposables.
         */
        public class PaySettlementChecker {
            /**
             * Last input to the employee discount check, passed as a string to buildPayConfig.
             */
            public final BehaviorRelay<Double> discountValue = BehaviorRelay.createDefault(0.0);
            public BehaviorRelay<EmployeeDiscountLimit> employeeDiscountLimit = BehaviorRelay.createDefault(EmployeeDiscountLimit.DEFAULT);
            /**
             * Result of the employee discount check; settlement is refused while this config is
             * not enabled.
             */
            public BehaviorRelay<PayConfig> payTypeDecision;
            public BehaviorRelay<Boolean> isOrderSettleable;
            public BehaviorRelay<Boolean> isAllOrderSettleable;
            public BehaviorRelay<Boolean> isChainMember;
            public BehaviorRelay<Boolean> isChainStore;
            /**
             * Latest settlement verdict; it starts from the shared INSTANCE until the seven-input
             * chain emits.
             */
            public BehaviorRelay<SettlementErrorMessageWrapper> settleStatus;
            private Context context;

            /**
             * Relays are assigned before any chain runs, since the chains below subscribe into
             * them and read them.
             */
            PaySettlementChecker(Context context) {
                BehaviorRelay.createDefault(Boolean.FALSE);
                payTypeDecision = BehaviorRelay.createDefault(PayConfig.DEFAULT);
                isOrderSettleable = BehaviorRelay.createDefault(false);
                isAllOrderSettleable = BehaviorRelay.createDefault(false);
                isChainMember = BehaviorRelay.createDefault(false);
                isChainStore = BehaviorRelay.createDefault(false);
                settleStatus = BehaviorRelay.createDefault(SettlementErrorMessageWrapper.INSTANCE);
                this.context = context;
                //是否是连锁店铺
                disposables.add(
                        Observable.create(new ObservableOnSubscribe<Boolean>() {
                            @Override
                            public void subscribe(ObservableEmitter<Boolean> observer) throws Exception {
                                Logger2.INSTANCE.debug(TAG, "是否是连锁店铺");
                                RootApplication.getInstance();
                                observer.onNext(RootApplication.getDbHelper().isChainShop());
                            }
                        }).distinctUntilChanged().subscribe(isChainStore)
                );
                //连锁会员
                disposables.add(
                        Observable.combineLatest(
                                isChainStore,
                                vipEntity,
                                (BiFunction<Boolean, VipEntity, Boolean>) (isChainStore, vipVo) -> {
                                    Logger2.INSTANCE.debug(TAG, "连锁会员");
                                    return isChainStore && !VipEntity.isNull(vipVo);
                                }
                        ).distinctUntilChanged().subscribe(isChainMember)
                );
                //evako订单是否可以结算
                disposables.add(
                        Observable.combineLatest(
                                isFlagA,
                                isFlagB,
                                isFlagC,
                                customerVipEntity,
                                (Function4<Boolean, Boolean, Boolean, BirthdayFormatter, Boolean>) (firstLink, isFlagB, isFlagC, vip) -> {
                                    Logger2.INSTANCE.debug(TAG, "断evako订单是否可以结算(选中支付方式后就会判断");
                                    return EvakoConfig.getInstance().isEnabled()
                                            && firstLink
                                            && !isFlagB
                                            && !isFlagC
                                            && !VipEntity.isNull(vip);
                                }

                        ).distinctUntilChanged().subscribe(isOrderSettleable)
                );

                //订单是否可以结算
                disposables.add(
                        Observable.combineLatest(
                                isOrderSettleable,
                                isChainMember,
                                selectedSecondPayType,
                                payTypeDecision,
                                discountRate,
                                payableSummary,
                                currentPayType,
                                (Boolean isOrderSettleable,
                                 Boolean isChainMember,
                                 PaySelection payTypeItemSelectedWrapper,
                                 PayConfig layout,
                                 Double discount,
                                 OrderAmountEntity<Double> pendingPayAmount,
                                 PayTypeInfo payType)
                                        -> {
                                    Logger2.INSTANCE.debug(TAG, "订单是否可以结算 724 ");
                                    return this.computeSettleStatus(payType.payTypeID, isOrderSettleable, isChainMember, payTypeItemSelectedWrapper, layout, discount, pendingPayAmount.getTotalAmount(), payType);
                                }
                        ).distinctUntilChanged().subscribe(settleStatus));

                //全部订单是否可以结算
                disposables.add(settleStatus.map(
                        new Function<SettlementErrorMessageWrapper, Boolean>() {
                            @Override
                            public Boolean apply(SettlementErrorMessageWrapper statusInfoWrapper) throws Exception {
                                Logger2.INSTANCE.debug(TAG, "全部订单是否可以结算 736");
                                return statusInfoWrapper.isSettlementAllowed();
                            }
                        }
                        ).distinctUntilChanged().subscribe(isAllOrderSettleable)
                );

                //初始化员工优惠限额
                disposables.add(
                        Observable.create(
                                new ObservableOnSubscribe<EmployeeDiscountLimit>() {
                                    @Override
                                    public void subscribe(ObservableEmitter<EmployeeDiscountLimit> observer) throws Exception {
                                        Logger2.INSTANCE.debug(TAG, "初始化员工优惠限额");
                                        final PreferenceManager2 pref = new PreferenceManager2(RootApplication.getInstance());

                                        final String userId = pref.getUserID();
                                        final MemberRankDao memberRankDao = new MemberRankDao(RootApplication.getInstance());
                                        String json = memberRankDao.getDiscountLimit(userId);
                                        try {
                                            EmployeeDiscountLimit shopSettings =
                                                    JsonUtils2.fromJson(json, EmployeeDiscountLimit.class);
                                            if (shopSettings == null) {
                                                shopSettings = new EmployeeDiscountLimit(false, true, (short) 0, 0d);
                                                memberRankDao.saveDiscountLimit(userId, JsonUtils2.toJson3(shopSettings));
                                            }
                                            observer.onNext(shopSettings);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        } finally {
                                            memberRankDao.close();
                                        }
                                    }
                                }
                        ).distinctUntilChanged().subscribe(employeeDiscountLimit)
                );

                // 判断员工优惠是否超过权限
                disposables.add(Observable.combineLatest(
                        employeeDiscountLimit,
                        vipEntity,
                        discountRate,
                        actualReceivedAmount,
                        discountValue,
                        new Function5<EmployeeDiscountLimit, VipEntity, Double, Double, Double, PayConfig>() {
                            @Override
                            public PayConfig apply(EmployeeDiscountLimit shopSettings, VipEntity vip, Double discount, Double actualReceivedAmount, Double discountValue) throws Exception {
                                Logger2.INSTANCE.debug(TAG, "判断员工优惠是否超过权限 actualReceivedAmount=" + actualReceivedAmount + "-discount=" + discount);
                                return PosSettlementHelper.buildPayConfig(context, shopSettings, vip, discount.toString(), actualReceivedAmount.toString(), discountValue.toString());
                            }
                        }
                ).distinctUntilChanged(new BiPredicate<PayConfig, PayConfig>() {
                    @Override
                    public boolean test(PayConfig payConfig, PayConfig payConfig2) throws Exception {
                        return PayConfig.isSameConfig(payConfig, payConfig2);
                    }
                }).subscribe(payTypeDecision));

                //第一支付是否是在线支付
                disposables.add(
                currentPayType.map(
                    new Function<PayTypeInfo, Boolean>() {
                        @Override
                        public Boolean apply(PayTypeInfo payTypeInfo) throws Exception {
                            Logger2.INSTANCE.debug(TAG, "第一支付是否是在线支付payTypeItemViewSelected.map(new Function<PayTypeItemView-->isFirstPayTypeIsOnlinePayType");
                            return isQrCodePayType(payTypeInfo)
                                || isBarcodePayType(payTypeInfo);
                        }
                    }
                ).distinctUntilChanged().subscribe(isFirstPayOnline)
                );

                //第二支付是否是在线支付
                disposables.add(
                    selectedSecondPayType.map(
                        new Function<PaySelection, Boolean>() {
                            @Override
                            public Boolean apply(PaySelection payTypeItemSelectedWrapper) throws Exception {
                                Logger2.INSTANCE.debug(TAG, "第二支付是否是在线支付mPaidSecondTypeItemSelectedWrapper.map(new Fu==792");
                                return payTypeItemSelectedWrapper.getPayment() != null && (payTypeItemSelectedWrapper.getPayment().isBarcodePay ||
                                        isQrCodePayType(payTypeItemSelectedWrapper.getPayment())
                                );
                            }
                        }
                    )
                    .distinctUntilChanged()
                    .subscribe(isSecondPayOnline)
                );
            }

            private boolean isBarcodePayType(PayTypeInfo payConfig) {
                return payConfig.isBarcodePay;
            }

            /**
             * Checks run in a fixed order and only the first failing check is recorded: evako,
             * chain member offline, discount outside (0, 300], zero payable, role config disabled,
             * then scan conflicts. A rate of 0 reports the discount error even when the payable
             * total is also zero; an empty wrapper means no error.
             */
            @NonNull
            private SettlementErrorMessageWrapper computeSettleStatus(Integer payTypeId,
                                                                      Boolean isOrderSettleable,
                                                                      Boolean isMultipleShop,
                                                                      PaySelection payTypeItemSelectedWrapper,
                                                                      PayConfig orderSettlementHelper,
                                                                      Double discount,
                                                                      Double afterDiscountAmount,
                                                                      PayTypeInfo payType) {
                final SettlementErrorMessageWrapper statusInfoWrapper = new SettlementErrorMessageWrapper();
                if (isOrderSettleable) {
                    statusInfoWrapper.setEvakoCannotSettleError(true);
                } else {
                    if (isMultipleShop
                            && !NetworkUtils.isNetworkAvailable(context)) {
                        statusInfoWrapper.setUseChainMemberCannotSettleError(true);

                    } else if (discount > 300.0 || discount <= 0.0) {
                        statusInfoWrapper.setDiscountError(true);

                    } else if (afterDiscountAmount == 0.0) {
                        statusInfoWrapper.setAfterDicountPayError(true);

                    } else if (!orderSettlementHelper.isEnabled()) {
                        statusInfoWrapper.setCanSettlementWithRoleError(true);

                    } else {
                        final ExtendedPayTypeItem paySecondItem = payTypeItemSelectedWrapper.getPayment();
                        if (paySecondItem != null) {
                            // Scan conflicts are checked only when a second payment is selected:
                            // both payments scanning fails, and otherwise any scanning with first
                            // payment type 10014 fails.
                            if ((isQrCodePayType(paySecondItem) || paySecondItem.isBarcodePay)
                                    && (isBarcodePayType(payType) || isQrCodePayType(payType))) {
                                statusInfoWrapper.setPaidSecondTypeItemBothScanError(true);

                            } else if ((isQrCodePayType(paySecondItem)
                                    || paySecondItem.isBarcodePay
                                    || isBarcodePayType(payType)
                                    || isQrCodePayType(payType))
                                    && payType.payTypeID == 10014) {
                                statusInfoWrapper.setPaidSecondTypeItemScanWithGroupError(true);
                            }
                        }
                    }
                }
                return statusInfoWrapper;
            }

            /**
             * Null-tolerant because the second selection may carry no payment.
             */
            private boolean isQrCodePayType(ExtendedPayTypeItem paySecondItem) {
                return paySecondItem != null && paySecondItem.isQRCodePay;
            }

            private boolean isQrCodePayType(PayTypeInfo payConfig) {
                return payConfig.isQRCodePay;
            }
        }

        /**
         * Loads other payment types from PaymentMethodDao with getAccounts(true, false),
         * synchronously on the thread that creates it, and turns a null result into an empty list
         * before pushing it into otherPayTypeSubject.
         */
        public class OtherPayTypeLoader {
            private Context context;

            OtherPayTypeLoader(Context context) {
                this.context = context;
                Observable.create(new ObservableOnSubscribe<List<PayType>>() {
                    @Override
                    public void subscribe(ObservableEmitter<List<PayType>> observableEmitter) throws Exception {
                        Logger2.INSTANCE.debug(TAG, " 其他支付下支付方式赋初值");
                        PaymentMethodDao paymentMethodDao = new PaymentMethodDao(context);
                        ArrayList<PayType> payTypeOther = paymentMethodDao.getAccounts(true, false);
                        observableEmitter.onNext(payTypeOther == null ? new ArrayList<PayType>() : payTypeOther);
                    }
                }).subscribe(otherPayTypeSubject);
            }
        }
    }
}
