package com.ixsalia.main;

import android.view.KeyEvent;

import android.content.Context;

import com.ixsalia.db.entity.BirthdayFormatter;
import com.ixsalia.db.entity.PosActivityProductEntity;
import com.ixsalia.db.entity.ProductEntity;
import com.ixsalia.db.entity.VipEntity;
import com.ixsalia.db.productext.ChargeRecordDb;
import com.ixsalia.db.promotion.entity.PromotionEntity;
import com.ixsalia.basic.RootApplication;
import com.ixsalia.entity.FormState;
import com.ixsalia.util.helpers.ToastUtils;
import app.pay.config.AppConfig;
import com.ixsalia.entity.OrderAmountEntity;
import com.ixsalia.main.module.productcart.ProductCartBinder;
import com.ixsalia.opentable.common.entity.TableEntity;
import com.ixsalia.pos.hold.PendingFullOrderDetail;
import com.ixsalia.rx.util.POSProductHolder;
import com.ixsalia.rx.util.RxProductsHolder;
import com.jakewharton.rxrelay2.BehaviorRelay;
import com.jakewharton.rxrelay2.PublishRelay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;

/**
 * 收银主界面的共享状态：主界面的各个模块（商品、购物车、结算、设置……）读写这里的状态，
 * 由 PosActivity 创建并交给各模块。
 * 各模块按各自的叫法读同一份状态（如 settleEnabled / settlementEnabled，vip / vipSelected / vipEntity），
 * 这些名字指向同一个 Relay。
 */
public class PosActivityRootViewModel {

    /** 没有正在编辑的挂单（按引用比较） */
    public static final PendingFullOrderDetail.Header EMPTY_PENDING_ORDER_HEADER = new PendingFullOrderDetail.Header();
    public static final PendingFullOrderDetail.Header emptyHeader = EMPTY_PENDING_ORDER_HEADER;
    public static final PendingFullOrderDetail.Header EMPTY_ORDER = EMPTY_PENDING_ORDER_HEADER;

    /** 正在编辑的挂单的单头 */
    public final BehaviorRelay<PendingFullOrderDetail.Header> editingPendingOrderHeader = BehaviorRelay.createDefault(EMPTY_PENDING_ORDER_HEADER);
    /** 加菜的目标单 */
    public final BehaviorRelay<PendingFullOrderDetail.Header> addDishOrder = BehaviorRelay.createDefault(EMPTY_ORDER);
    /** 正在结算的挂单 */
    public final BehaviorRelay<PendingFullOrderDetail> pendingFullOrder = BehaviorRelay.createDefault(PendingFullOrderDetail.NONE);

    /** 设置按钮上的红点 */
    public final BehaviorRelay<Boolean> settingsDotRelay = BehaviorRelay.createDefault(false);
    /** 结算界面是否显示 */
    public final BehaviorRelay<Boolean> settlementShowing = BehaviorRelay.createDefault(false);
    public final BehaviorRelay<Boolean> settlementDialogShowing = settlementShowing;
    public final BehaviorRelay<Boolean> isSettlementShowing = settlementShowing;

    /** 结算按钮是否可用（结算界面打开期间为 false） */
    public final BehaviorRelay<Boolean> settleEnabled = BehaviorRelay.createDefault(true);
    public final BehaviorRelay<Boolean> settlementEnabled = settleEnabled;
    /** 一单结算完成 */
    public final BehaviorRelay<Boolean> settleFinished = BehaviorRelay.createDefault(false);

    /** 当前会员；无会员时为 VipEntity.VIP_ENTITY_NONE */
    public final BehaviorRelay<VipEntity> vip = BehaviorRelay.createDefault(VipEntity.VIP_ENTITY_NONE);
    public final BehaviorRelay<VipEntity> vipSelected = vip;
    public final BehaviorRelay<VipEntity> vipEntity = vip;
    /** 会员价开关 */
    public final BehaviorRelay<Boolean> useMemberPrice = BehaviorRelay.createDefault(false);
    public final BehaviorRelay<Boolean> memberPriceEnabled = useMemberPrice;
    /** 会员价计价方式：0 不用会员价，1 本地会员价，2 在线会员价 */
    public final BehaviorRelay<Integer> vipPriceMode = BehaviorRelay.createDefault(0);
    public final BehaviorRelay<Integer> memberPriceAction = vipPriceMode;

    /** 店铺的业务类型（偏好里的 shopType）；购物车行按它决定金额的显示格式 */
    public final BehaviorRelay<Integer> businessType = BehaviorRelay.createDefault(0);
    /** 购物车行只显示数量（“x数量”），不显示金额 */
    public final BehaviorRelay<Boolean> showQuantityOnly = BehaviorRelay.createDefault(false);

    /** 单据类型：4 为退货单，其余为销售单 */
    public final BehaviorRelay<Integer> mode = BehaviorRelay.createDefault(0);
    public final BehaviorRelay<Integer> orderType = mode;
    /** 结算来源标记（0 普通，7/14 开台，17 挂单） */
    public final BehaviorRelay<Integer> payMark = BehaviorRelay.createDefault(0);
    public final BehaviorRelay<Integer> tableMode = payMark;
    /** 当前选择的桌位 */
    public final BehaviorRelay<TableEntity> selectedTable = BehaviorRelay.createDefault(TableEntity.TABLE_ENTITY_NONE);
    /** 挂单的台号 */
    public final BehaviorRelay<String> pendingOrderNo = BehaviorRelay.createDefault("");
    /** 整单折扣已改过 */
    public final BehaviorRelay<Boolean> discountFlag = BehaviorRelay.createDefault(false);
    /** 顾客的会员信息（生日等） */
    public final BehaviorRelay<BirthdayFormatter> customerVipEntity = BehaviorRelay.createDefault(BirthdayFormatter.CUSTOMER_VIP_ENTITY_NONE);
    /** 正在结算的开台桌台；没有时无值 */
    public final BehaviorRelay<TableEntity> posTableEntity = BehaviorRelay.create();

    /** 扫码点餐的单直接进入微信结算（用一次即清除） */
    public final BehaviorRelay<Boolean> jumpWeChatSettlement = BehaviorRelay.createDefault(false);
    /** 从“体验扫码付款”进入的结算（用一次即清除） */
    public final BehaviorRelay<Boolean> isClickExperienceAScanCodePayment = BehaviorRelay.createDefault(false);
    /** 快速结算 */
    public final BehaviorRelay<Boolean> isQuickSettlement = BehaviorRelay.createDefault(false);
    /** 扫到的付款码，结算时用来直接付款后清空 */
    public final BehaviorRelay<String> scanBarcode = BehaviorRelay.createDefault("");
    public final BehaviorRelay<String> scannedPayCode = scanBarcode;
    /** 扫码付开关：开启时扫码枪输入按付款码处理 */
    public final BehaviorRelay<Boolean> scanPayEnabled = BehaviorRelay.createDefault(false);
    /** 商品编码输入暂停（如弹框打开时） */
    public final BehaviorRelay<Boolean> productCodeInputDisabled = BehaviorRelay.createDefault(false);

    /** 实体键盘（扫码枪）的按键，由 PosActivity 转来 */
    public final Keyboard keyboard = new Keyboard();
    public final Keyboard keyboardHelper = keyboard;
    /** 已选商品 */
    public final SelectedProductsVM selectedProductsVM = new SelectedProductsVM();
    /** 本单金额：已选商品的合计与折后应收 */
    public final OrderVM order = new OrderVM(selectedProductsVM.products);
    /** 结算用的本单金额，随本单金额更新 */
    public final BehaviorRelay<PayData> payData = BehaviorRelay.create();
    /** 购物车：已选商品的行、选中行与金额 */
    public final Cart cart = new Cart();
    /** 界面消息与结算结果 */
    public final UiEvents uiEvents = new UiEvents();
    public final UiEvents settlementVM = uiEvents;
    public final UiEvents dialogEvents = uiEvents;
    /** 结算的请求与确认 */
    public final SettleCommands settlementCommands = new SettleCommands();
    public final SettleCommands settleEvents = settlementCommands;
    public final SettleCommands settlementEvents = settlementCommands;
    public final SettleCommands events = settlementCommands;

    {
        Observable.combineLatest(order.amountSummary, order.payableSummary, order.discountRate, PayData::new).subscribe(payData);
    }

    public boolean isShowQuantityOnly() {
        return showQuantityOnly.getValue();
    }

    /**
     * 回到一张空单：收起结算界面，清空已选商品与会员。
     */
    public void resetStatus() {
        settlementShowing.accept(false);
        selectedProductsVM.products.accept(new ArrayList<>());
        selectedProductsVM.deletedProducts.accept(new ArrayList<>());
        vip.accept(VipEntity.VIP_ENTITY_NONE);
        payMark.accept(0);
        editingPendingOrderHeader.accept(EMPTY_PENDING_ORDER_HEADER);
        addDishOrder.accept(EMPTY_ORDER);
        pendingFullOrder.accept(PendingFullOrderDetail.NONE);
        cart.selectedPosition.accept(-1);
        settleEnabled.accept(true);
    }

    /** 一次结算的结果：结算实体，以及是否已同步 */
    public static final class SettlementEvent {
        public final PosActivitySettementEntity settlementEntity;
        public final boolean isSync;

        public SettlementEvent(PosActivitySettementEntity settlementEntity, boolean isSync) {
            this.settlementEntity = settlementEntity;
            this.isSync = isSync;
        }
    }

    public static final class Keyboard {
        public final PublishRelay<KeyEvent> keyEvents = PublishRelay.create();
    }

    /**
     * 购物车的行随已选商品更新（每个商品一行）；加商品、删选中行都改已选商品。
     */
    public final class Cart {
        public final POSProductHolder<ProductCartBinder.CartItem> items = POSProductHolder.create();
        public final POSProductHolder<ProductCartBinder.CartItem> cartItems = items;
        /** 选中的行，-1 为没有选中 */
        public final BehaviorRelay<Integer> selectedPosition = BehaviorRelay.createDefault(-1);
        public final BehaviorRelay<OrderAmountEntity<Double>> orderAmount = order.amountSummary;
        /** 折扣让掉的金额：合计减去折后应收 */
        public final Observable<OrderAmountEntity<Double>> changeAmount = Observable.combineLatest(order.amountSummary, order.payableSummary,
                (amount, payable) -> new OrderAmountEntity<>(amount.getTotalQty(), amount.getTotalAmount() - payable.getTotalAmount(), 0.0, ""));
        public final BehaviorRelay<Double> discountPercent = order.discountRate;
        /** 正在结算 */
        public final BehaviorRelay<Boolean> paying = settlementShowing;

        Cart() {
            selectedProductsVM.products.map(list -> {
                List<ProductCartBinder.CartItem> rows = new ArrayList<>();
                for (PosActivityProductEntity product : list) {
                    rows.add(new ProductCartBinder.CartItem.ProductCartItem(product));
                }
                return rows;
            }).subscribe(items);
        }

        /** 加一个商品（一行，数量 1），并选中它 */
        public void addProduct(ProductEntity product) {
            List<PosActivityProductEntity> list = new ArrayList<>(selectedProductsVM.products.getList());
            list.add(new PosActivityProductEntity(product));
            selectedProductsVM.products.accept(list);
            selectedPosition.accept(list.size() - 1);
        }

        /** 删掉选中的行，选中它后面的一行（删的是最后一行时选前一行） */
        public void deleteSelectedItem(Context context) {
            List<PosActivityProductEntity> list = new ArrayList<>(selectedProductsVM.products.getList());
            int position = selectedPosition.getValue();
            if (position < 0 || position >= list.size()) {
                return;
            }
            list.remove(position);
            selectedProductsVM.products.accept(list);
            selectedPosition.accept(Math.min(position, list.size() - 1));
        }
    }

    public static final class UiEvents {
        public final PublishRelay<SettlementEvent> settlementResult = PublishRelay.create();
        public final PublishRelay<SettlementEvent> settled = settlementResult;
        public final PublishRelay<SettlementEvent> settledSubject = settlementResult;
        public final PublishRelay<String> showMessage = PublishRelay.create();
        public final PublishRelay<String> messageSubject = showMessage;
    }

    public static final class SettleCommands {
        /** 点了结算 */
        public final PublishRelay<Object> settle = PublishRelay.create();
        public final PublishRelay<Object> requestSettle = settle;
        public final PublishRelay<Object> settleRequest = settle;
        public final PublishRelay<Object> settleRequested = settle;
        /** 关闭结算界面 */
        public final PublishRelay<Object> closeDialog = PublishRelay.create();
        public final PublishRelay<Object> requestCancel = closeDialog;
        public final PublishRelay<Object> closeRequest = closeDialog;
        /** 结算完成后确认 */
        public final PublishRelay<Object> confirmed = PublishRelay.create();
        /** 扫到付款码，直接快速付款 */
        public final PublishRelay<Object> quickPayRequested = PublishRelay.create();
    }

    public static final class SelectedProductsVM {
        /** 购物车里的商品 */
        public final ProductList products = new ProductList();
        /** 编辑挂单时删掉的商品 */
        public final ProductList deletedProducts = new ProductList();
        /** 所选的单据类型 id */
        public final BehaviorRelay<String> orderTypeId = BehaviorRelay.createDefault("");

        /** 设了沽清数量的已选商品 */
        public List<PosActivityProductEntity> collectSellOffProducts() {
            List<PosActivityProductEntity> result = new ArrayList<>();
            for (PosActivityProductEntity product : products.getList()) {
                if (product.isSellOff) {
                    result.add(product);
                }
            }
            return result;
        }

        public List<PosActivityProductEntity> getSelectedSellOffProducts() {
            return collectSellOffProducts();
        }

        /**
         * 沽清检查：每个沽清商品在购物车里的数量合计不能超过它剩下的可售数量（店里的沽清记录）；
         * 超出的商品名写在 remark 里，enabled 为 false。
         */
        public Observable<FormState> checkSellOff(List<PosActivityProductEntity> sellOffProducts) {
            return Observable.fromCallable(() -> {
                Map<Long, Double> left = new HashMap<>();
                ChargeRecordDb db = new ChargeRecordDb(RootApplication.getAppContext());
                try {
                    for (ProductEntity product : db.queryProducts(0L, AppConfig.getShopId(), 2)) {
                        left.put(product.ID, product.getQuantity());
                    }
                } finally {
                    db.close();
                }
                Map<Long, Double> wanted = new LinkedHashMap<>();
                Map<Long, String> names = new HashMap<>();
                for (PosActivityProductEntity product : sellOffProducts) {
                    Double qty = wanted.get(product.ID);
                    wanted.put(product.ID, (qty == null ? 0 : qty) + product.getSalesVolumes());
                    names.put(product.ID, product.getName());
                }
                FormState state = new FormState();
                StringBuilder over = new StringBuilder();
                for (Map.Entry<Long, Double> entry : wanted.entrySet()) {
                    Double qty = left.get(entry.getKey());
                    if (qty != null && entry.getValue() > qty) {
                        if (over.length() > 0) {
                            over.append("、");
                        }
                        over.append(names.get(entry.getKey()));
                    }
                }
                if (over.length() > 0) {
                    state.setEnabled(false);
                    state.setRemark(over.toString());
                }
                return state;
            });
        }

        /** 沽清检查没通过：提示超出可售数量的商品 */
        public void showSellOffResult(Context context, FormState state) {
            ToastUtils.show(context, state.getRemark());
        }
    }

    /**
     * 本单金额，随已选商品与整单折扣率（百分比，100 为不打折）更新：
     * amountSummary 为数量与金额合计，payableSummary 为折后应收（不参与折扣的商品按原金额）。
     */
    public static final class OrderVM {
        public final ProductList products;
        public final BehaviorRelay<Double> discountRate = BehaviorRelay.createDefault(100.0);
        public final BehaviorRelay<OrderAmountEntity<Double>> amountSummary = BehaviorRelay.createDefault(new OrderAmountEntity<>(0.0, 0.0, 0.0, ""));
        public final BehaviorRelay<OrderAmountEntity<Double>> payableSummary = BehaviorRelay.createDefault(new OrderAmountEntity<>(0.0, 0.0, 0.0, ""));

        OrderVM(ProductList products) {
            this.products = products;
            Observable.combineLatest(products, discountRate, (list, rate) -> {
                double qty = 0;
                double amount = 0;
                double payable = 0;
                for (PosActivityProductEntity product : list) {
                    qty += product.getSalesVolumes();
                    amount += product.getAmount();
                    payable += product.isNotDiscount() ? product.getAmount() : product.getAmount() * rate / 100;
                }
                amountSummary.accept(new OrderAmountEntity<>(qty, amount, 0.0, ""));
                return new OrderAmountEntity<>(qty, payable, 0.0, "");
            }).subscribe(payableSummary);
        }
    }

    /**
     * 结算用的本单金额：total / grossAmount 为合计，amount 为折后应收，discount 为整单折扣率（百分比），
     * weight 为数量合计；partAmount / (partAmount + restAmount) 为本次结算占本单的比例（整单结算为 1）。
     * 本单没有的金额（税、服务费、小费、包装费……）为 0。
     */
    public static final class PayData {
        public final double total;
        public final double grossAmount;
        public final double amount;
        public final double discount;
        public final double weight;
        public final double partAmount;
        public final double restAmount = 0;
        public final double tax = 0;
        public final double baseRatio = 0;
        public final List<PromotionEntity> promotions = new ArrayList<>();
        public final double deduction = 0;
        public final double tip = 0;
        public final double fee = 0;
        public final double cost = 0;
        public final double serviceFee = 0;
        public final double reduction = 0;
        public final double surcharge = 0;
        public final double packagingFee = 0;
        public final double extra = 0;
        public final String code = "";
        public final String orderOption = "";
        public final String orderExtra = "";

        PayData(OrderAmountEntity<Double> amountSummary, OrderAmountEntity<Double> payableSummary, Double discountRate) {
            total = amountSummary.getTotalAmount();
            grossAmount = total;
            amount = payableSummary.getTotalAmount();
            partAmount = amount;
            discount = discountRate;
            weight = amountSummary.getTotalQty();
        }
    }

    public static final class ProductList extends RxProductsHolder<PosActivityProductEntity> {
        public List<PosActivityProductEntity> getItems() {
            List<PosActivityProductEntity> list = getList();
            return list instanceof ArrayList ? list : new ArrayList<>(list);
        }

        public List<PosActivityProductEntity> getValue() {
            return getList();
        }
    }
}
