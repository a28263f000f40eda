/*
 * Keeps the till screen's shared state as Rx relays that PosActivity's fragments read and write;
 * many fields are further names for one relay or object, so a write through any name is seen
 * through all. The selected-product list is the source. Cart maps it to one row per product, an
 * initializer combines rows, member, the discount-changed flag and status into a new
 * CartPromotionCalculator pricing, and OrderVM joins that with the discount rate into the amount
 * summary, payable amount and PayData. Most edits publish a new list copy so every subscriber sees
 * them, and resetStatus returns all of it to an empty sale.
 */
package com.ixsalia.main;

import android.app.Activity;
import android.view.KeyEvent;

import android.content.Context;
import android.text.TextUtils;

import com.ixsalia.db.entity.BirthdayFormatter;
import com.ixsalia.db.calc.ItemPriceCalculator;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.discount.OrderAmountCalculator;
import com.ixsalia.db.pricing.promotion.PromotionAmount;
import com.ixsalia.db.entity.AttributePriceRuleSetting;
import com.ixsalia.db.entity.CertificateV2;
import com.ixsalia.db.entity.FoodProductEntity;
import com.ixsalia.db.promotion.entity.ProductPromotionEntity;
import com.ixsalia.product.SaleDateLimitEntity;
import com.ixsalia.db.entity.PosActivityProductEntity;
import com.ixsalia.db.entity.ProductAttributeRuleEntity;
import com.ixsalia.db.entity.ProductEntity;
import com.ixsalia.db.entity.VipEntity;
import com.ixsalia.db.productext.ChargeRecordDb;
import com.ixsalia.db.promotion.entity.PromotionEntity;
import com.ixsalia.basic.LQKVersion;
import com.ixsalia.basic.RootApplication;
import com.ixsalia.main.scale.ScaleConnectionModel;
import com.ixsalia.main.scale.WeightConverter;
import com.ixsalia.entity.FormState;
import com.ixsalia.entity.StaffPermissions;
import com.ixsalia.util.helpers.ToastUtils;
import app.pay.config.AppConfig;
import com.ixsalia.entity.OrderAmountEntity;
import com.ixsalia.main.module.productcart.ProductCartBinder;
import com.ixsalia.main.ordersettle.OrderInfoEntity;
import com.ixsalia.opentable.common.entity.TableEntity;
import com.ixsalia.pos.hold.PendingFullOrderDetail;
import com.ixsalia.pos.model.TableModel;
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
    /**
     * Same object as EMPTY_PENDING_ORDER_HEADER, so reference checks against either name match.
     */
    public static final PendingFullOrderDetail.Header emptyHeader = EMPTY_PENDING_ORDER_HEADER;
    /**
     * Also the same sentinel; addDishOrder starts from it and resetStatus puts it back.
     */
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
    /**
     * Both names point at settlementShowing, as does Cart.paying.
     */
    public final BehaviorRelay<Boolean> settlementDialogShowing = settlementShowing;
    public final BehaviorRelay<Boolean> isSettlementShowing = settlementShowing;

    /** 结算按钮是否可用（结算界面打开期间为 false） */
    public final BehaviorRelay<Boolean> settleEnabled = BehaviorRelay.createDefault(true);
    /**
     * Alias of settleEnabled.
     */
    public final BehaviorRelay<Boolean> settlementEnabled = settleEnabled;
    /** 一单结算完成 */
    public final BehaviorRelay<Boolean> settleFinished = BehaviorRelay.createDefault(false);

    /** 当前会员；无会员时为 VipEntity.VIP_ENTITY_NONE */
    public final BehaviorRelay<VipEntity> vip = BehaviorRelay.createDefault(VipEntity.VIP_ENTITY_NONE);
    /**
     * vip, vipSelected, vipEntity and member are one relay; a change reprices the order.
     */
    public final BehaviorRelay<VipEntity> vipSelected = vip;
    public final BehaviorRelay<VipEntity> vipEntity = vip;
    /** 会员价开关 */
    public final BehaviorRelay<Boolean> useMemberPrice = BehaviorRelay.createDefault(false);
    /**
     * Alias of useMemberPrice.
     */
    public final BehaviorRelay<Boolean> memberPriceEnabled = useMemberPrice;
    /** 会员价计价方式：0 不用会员价，1 本地会员价，2 在线会员价 */
    public final BehaviorRelay<Integer> vipPriceMode = BehaviorRelay.createDefault(0);
    /**
     * Alias of vipPriceMode.
     */
    public final BehaviorRelay<Integer> memberPriceAction = vipPriceMode;

    /** 店铺的业务类型（偏好里的 shopType）；购物车行按它决定金额的显示格式 */
    public final BehaviorRelay<Integer> businessType = BehaviorRelay.createDefault(0);
    /** 购物车行只显示数量（“x数量”），不显示金额 */
    public final BehaviorRelay<Boolean> showQuantityOnly = BehaviorRelay.createDefault(false);

    /** 结算来源标记（0 普通，7/14 开台，17 挂单） */
    public final BehaviorRelay<Integer> payMark = BehaviorRelay.createDefault(0);
    /**
     * tableMode, orderMode and cartMode are all payMark.
     */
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
    /**
     * Alias of scanBarcode.
     */
    public final BehaviorRelay<String> scannedPayCode = scanBarcode;
    /** 扫码付开关：开启时扫码枪输入按付款码处理 */
    public final BehaviorRelay<Boolean> scanPayEnabled = BehaviorRelay.createDefault(false);
    /** 商品编码输入暂停（如弹框打开时） */
    public final BehaviorRelay<Boolean> productCodeInputDisabled = BehaviorRelay.createDefault(false);

    /** 实体键盘（扫码枪）的按键，由 PosActivity 转来 */
    public final Keyboard keyboard = new Keyboard();
    /**
     * Alias of keyboard.
     */
    public final Keyboard keyboardHelper = keyboard;
    /** 已选商品 */
    public final SelectedProductsVM selectedProductsVM = new SelectedProductsVM();
    /** 编辑购物车的商品后重新计算该行；本单按它计价 */
    public final BehaviorRelay<CartPromotionCalculator> promotionCalculator = BehaviorRelay.createDefault(new CartPromotionCalculator());
    /** 本单金额：已选商品的合计与折后应收 */
    public final OrderVM order = new OrderVM(selectedProductsVM.products, promotionCalculator.getValue());
    /** 结算用的本单金额，随本单金额更新 */
    public final BehaviorRelay<PayData> payData = order.payData;
    /** 购物车：已选商品的行、选中行与金额 */
    public final Cart cart = new Cart();
    /**
     * Alias of cart.
     */
    public final Cart productCart = cart;
    /** 购物车的状态：1 开单，2 加菜（单品营销），3 改单，4 退货，8 沽清 */
    public final BehaviorRelay<Integer> status = BehaviorRelay.createDefault(1);
    /** 单据类型：结算读它，状态 4（退货）结出退货单，其余为销售单；与 status 是同一个值 */
    public final BehaviorRelay<Integer> mode = status;
    /**
     * mode and orderType are the status relay itself, so setting status also changes the document
     * type that settlement reads.
     */
    public final BehaviorRelay<Integer> orderType = status;
    /** 进入当前状态前的状态，restorePreviousStatus 回到它 */
    private int previousStatus = 1;
    /** 离开退货/沽清时回到之前的状态，而不是整单重置 */
    public final BehaviorRelay<Boolean> shouldRestorePrevious = BehaviorRelay.createDefault(false);
    /** 单品营销时显示取消单品营销的底部按钮 */
    public final BehaviorRelay<Boolean> marketingFooterEnabled = BehaviorRelay.createDefault(false);
    /** 购物车里有商品 */
    public final Observable<Boolean> hasCartProducts = selectedProductsVM.products.map(list -> !list.isEmpty());
    /** 收银员的权限：特征的增删改与改价 */
    public final BehaviorRelay<OrderSettleCallback> permission = BehaviorRelay.createDefault(new OrderSettleCallback(true, true, true, true));
    /** 编辑选中的商品（true 打开编辑框） */
    public final PublishRelay<Boolean> editProductEvent = PublishRelay.create();
    /** 加菜完成时按原价（price）下单 */
    public final BehaviorRelay<Boolean> useOriginalPrice = BehaviorRelay.createDefault(false);
    /** 当前会员（与 vip 同一份） */
    public final BehaviorRelay<VipEntity> member = vip;
    /** 商品区需要重新读取商品 */
    public final PublishRelay<Object> productListRefresh = PublishRelay.create();
    {
        // buffer(2, 1) emits each status paired with the one before it, and the relay's default 1
        // makes the first pair appear on the first change. Example: 1 then 4 gives [1, 4] and
        // previousStatus 1; going back to 1 gives [4, 1], so previousStatus becomes 4. Every
        // accept counts, even of an unchanged value.
        status.buffer(2, 1).subscribe(pair -> previousStatus = pair.get(0));
    }

    /** 回到进入退货/沽清之前的状态 */
    public void restorePreviousStatus() {
        // Accepting emits a new pair, so previousStatus then holds the status just left.
        status.accept(previousStatus);
    }

    /** 商品区重新读取商品（如沽清清空之后） */
    public void refreshProductList() {
        // Only the event matters, so a new Object is sent.
        productListRefresh.accept(new Object());
    }

    /** 重新发布购物车，行按商品的最新数据显示 */
    public void refreshCart() {
        cart.reload();
    }

    /** 加菜完成：加的菜记入目标挂单（T_ORDER，同一单号），回到开单 */
    public void submitAddDishOrder(PendingFullOrderDetail order) {
        new TableModel(RootApplication.getAppContext()).saveHeldOrder(order);
        cart.clear();
        // clear already empties the cart; resetStatus repeats that and also clears selection,
        // member and pending-order state.
        resetStatus();
    }

    /**
     * 挂单：购物车的商品生成一张挂单（台号、给厨师的备注），存入挂单表 T_ORDER 并排队上传，清空购物车。
     */
    public void holdOrder(String holdName, boolean permitShareTable, String holdRemark) {
        // The held order gets its own list, but the product objects in it are still the cart's.
        PendingFullOrderDetail order = PendingFullOrderDetail.createPendingOrder(
                new ArrayList<>(selectedProductsVM.products.getList()), -1);
        // holdName becomes the table number and holdRemark the message to the chef.
        order.header.tableNumber = holdName;
        order.header.messageToChef = holdRemark;
        new TableModel(RootApplication.getAppContext()).saveHeldOrder(order);
        cart.clear();
        resetStatus();
    }

    /** 正在结算开台的单 */
    public boolean isOpenTableSettlement() {
        int mark = payMark.getValue();
        // 7 and 14 are the open-table marks; 0 and 17 are not.
        return mark == 7 || mark == 14;
    }

    /** 当前是某个桌台的单 */
    public boolean isOpenTableOrder() {
        // Compared by reference with the NONE sentinel, so any other TableEntity counts as a table
        // order.
        return selectedTable.getValue() != TableEntity.TABLE_ENTITY_NONE;
    }

    /** 本单可以参加促销（没有改过整单折扣） */
    public boolean getDiscount() {
        // true while discountFlag is false; the pricing initializer passes it as whether the order
        // may use promotions.
        return !discountFlag.getValue();
    }

    /** 本单是销售单（不是退货单） */
    public boolean getOrderType() {
        // true for every status except 4 (return).
        return mode.getValue() != 4;
    }
    /** 界面消息与结算结果 */
    public final UiEvents uiEvents = new UiEvents();
    /**
     * settlementVM and dialogEvents are the same UiEvents object.
     */
    public final UiEvents settlementVM = uiEvents;
    public final UiEvents dialogEvents = uiEvents;
    /** 结算的请求与确认 */
    public final SettleCommands settlementCommands = new SettleCommands();
    /**
     * settleEvents, settlementEvents and events are all settlementCommands.
     */
    public final SettleCommands settleEvents = settlementCommands;
    public final SettleCommands settlementEvents = settlementCommands;
    public final SettleCommands events = settlementCommands;

    {
        // 购物车的行、会员、可否参加促销（没改过整单折扣）、销售或退货有变时，本单重新计价
        Observable.combineLatest(cart.items, vip, discountFlag, status, (rows, member, changed, type) -> promotionCalculator.getValue().calculate(
                new OrderInfoEntity(new ArrayList<>(rows), cart.isMemberExcluded() ? null : member, getDiscount(), getOrderType()))).subscribe(order.orderPrice);
    }

    public boolean isShowQuantityOnly() {
        // Current value of the relay, false by default.
        return showQuantityOnly.getValue();
    }

    /** 秤：已称入购物车的重量（零售模式按件累计），秤上这件商品的重量 = 秤上重量 - baseWeight；秤清空时归 0 */
    public final BehaviorRelay<Double> baseWeight = BehaviorRelay.createDefault(0d);
    /** 秤上最后一次清空（重量回到稳定阈值以下）的时间 */
    public final BehaviorRelay<Long> weightClearedTime = BehaviorRelay.createDefault(0L);
    /** 零售版：重量显示在顶部，并显示秤上这件商品的重量 */
    public final BehaviorRelay<Boolean> retailMode = BehaviorRelay.createDefault(LQKVersion.isRetail());

    /**
     * 称重（主界面的称重键）：秤上这件商品的重量（秤上重量减去 baseWeight，按设置的重量单位）成为选中的称重商品的数量，
     * 按新数量重算；零售模式下称过的重量记入 baseWeight，下一件从这里起称。
     * 选中的不是称重商品或秤上没有重量时购物车不变，showTip 为 true 时提示称重商品才能称重。
     */
    public void weighProduct(Activity activity, boolean showTip) {
        // Both come from the current selection; with no selection the position is -1 and the line
        // is null.
        int position = cart.selectedPosition.getValue();
        PosActivityProductEntity line = cart.getSelectedProduct();
        double scaleWeight = ScaleConnectionModel.INSTANCE.getWeight();
        // The scale reading minus what earlier items already put on the scale, converted to the
        // set weight unit. Example in raw scale units: a reading of 1.5 and baseWeight 0.5 give
        // 1.0 before conversion.
        double weight = WeightConverter.INSTANCE.convertWeight(scaleWeight - baseWeight.getValue(), 0);
        // Nothing is weighed when no line is selected, the line is not sold by weight, or the net
        // weight is zero or below.
        if (line == null || !line.isWeightFlag() || weight <= 0) {
            if (showTip && activity != null) {
                ToastUtils.INSTANCE.showResource(com.ixsalia.diamond.R.string.product_sold_by_weight);
            }
            return;
        }
        double previous = line.getSalesVolumes();
        // Set before the check because canUpdateQuantity sums quantities straight from the list's
        // line objects, and this line is one of them.
        line.setSalesVolumes(weight);
        if (!cart.canUpdateQuantity(line, position, previous)) {
            // A refused quantity is put back, so the line is unchanged.
            line.setSalesVolumes(previous);
            return;
        }
        // Reprices the line and republishes the list, which reprices the order.
        cart.updateQuantity(line, position, previous);
        if (retailMode.getValue()) {
            // Retail mode records the full reading, so the next item is weighed from it. Otherwise
            // baseWeight stays, and the same reading would weigh the next line again.
            baseWeight.accept(scaleWeight);
        }
    }

    /**
     * 回到一张空单：收起结算界面，清空已选商品与会员。
     */
    public void resetStatus() {
        // Accepting 1 also records the status being left as previousStatus, through the buffer
        // subscription.
        status.accept(1);
        settlementShowing.accept(false);
        // A new empty list clears the cart rows and reprices the order with no lines.
        selectedProductsVM.products.accept(new ArrayList<>());
        // Lines removed while editing a held order are forgotten too.
        selectedProductsVM.deletedProducts.accept(new ArrayList<>());
        vip.accept(VipEntity.VIP_ENTITY_NONE);
        payMark.accept(0);
        editingPendingOrderHeader.accept(EMPTY_PENDING_ORDER_HEADER);
        addDishOrder.accept(EMPTY_ORDER);
        pendingFullOrder.accept(PendingFullOrderDetail.NONE);
        // -1 means no row is selected.
        cart.selectedPosition.accept(-1);
        // Settlement may have disabled the button while it was open.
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

    /**
     * keyEvents receives every key PosActivity dispatches, scanner input included.
     */
    public static final class Keyboard {
        public final PublishRelay<KeyEvent> keyEvents = PublishRelay.create();
        /** 屏上键盘打开、收起（PosActivityDualscreenFragment 读） */
        public final PublishRelay<Object> opened = PublishRelay.create();
        public final PublishRelay<Object> closed = PublishRelay.create();
    }

    /**
     * 购物车的行随已选商品更新（每个商品一行）；加商品、删选中行都改已选商品。
     */
    public final class Cart {
        /**
         * The cart's rows; the constructor fills them from the selected products.
         */
        public final POSProductHolder<ProductCartBinder.CartItem> items = POSProductHolder.create();
        public final POSProductHolder<ProductCartBinder.CartItem> cartItems = items;
        /** 选中的行，-1 为没有选中 */
        public final BehaviorRelay<Integer> selectedPosition = BehaviorRelay.createDefault(-1);
        /**
         * Same relay as order.amountSummary and as amountSummary below.
         */
        public final BehaviorRelay<OrderAmountEntity<Double>> orderAmount = order.amountSummary;
        /** 折扣让掉的金额：合计减去折后应收 */
        public final Observable<OrderAmountEntity<Double>> changeAmount = Observable.combineLatest(order.amountSummary, order.payableSummary,
                (amount, payable) -> new OrderAmountEntity<>(amount.getTotalQty(), amount.getTotalAmount() - payable.getTotalAmount(), 0.0, ""));
        /**
         * Alias of order.discountRate, a percentage where 100 means no discount; writing it
         * recomputes payable and PayData.
         */
        public final BehaviorRelay<Double> discountPercent = order.discountRate;
        /** 正在结算 */
        public final BehaviorRelay<Boolean> paying = settlementShowing;

        Cart() {
            // Each products emission becomes a new row list, one ProductCartItem per product in
            // list order. A row's position therefore equals the product's index, as used by
            // selectedPosition and the update methods.
            selectedProductsVM.products.map(list -> {
                List<ProductCartBinder.CartItem> rows = new ArrayList<>();
                for (PosActivityProductEntity product : list) {
                    rows.add(new ProductCartBinder.CartItem.ProductCartItem(product));
                }
                return rows;
            }).subscribe(items);
        }

        /** 购物车的行（与 items 同一份） */
        public final POSProductHolder<ProductCartBinder.CartItem> products = items;
        /** 加菜时加进来的商品 */
        public final ProductList addedProducts = selectedProductsVM.products;
        /** 本单数量与金额合计 */
        public final BehaviorRelay<OrderAmountEntity<Double>> amountSummary = order.amountSummary;
        /** 折扣让掉的金额 */
        public final Observable<OrderAmountEntity<Double>> changeSummary = changeAmount;
        /** 列表滚到的行（新加的行） */
        public final PublishRelay<Integer> scrollEvents = PublishRelay.create();
        /** 编辑商品时带给编辑框的税的字段名 */
        public final int cartTag = 0;

        /** 加一个商品（一行，数量 1），并选中它 */
        public void addProduct(ProductEntity product) {
            // Meal set details are copied from the product before the line is added and selected.
            add(withMealSetItems(new PosActivityProductEntity(product), product));
        }

        /** 套餐：行上带着所选的套餐商品 */
        private PosActivityProductEntity withMealSetItems(PosActivityProductEntity line, ProductEntity product) {
            // Only FoodProductEntity carries meal set items; other products pass through
            // unchanged.
            if (product instanceof FoodProductEntity) {
                line.setMealsetProductItemList(((FoodProductEntity) product).endProductItemListString());
                line.setStrMealsetProductNameList(((FoodProductEntity) product).getMealsetProductNameList());
            }
            return line;
        }

        /** 加一个商品（一行，数量 1），带上选的特征与规格，并选中它 */
        public void addProduct(ProductEntity product, ArrayList<ProductAttributeRuleEntity> attributeRules, long specificationId) {
            PosActivityProductEntity line = new PosActivityProductEntity(product);
            // A null rule list keeps the line's own attributes.
            if (attributeRules != null) {
                line.setProductAttributeRuleEntities(attributeRules);
            }
            // Only a positive id is set; 0 or below keeps the line's default specification.
            if (specificationId > 0) {
                line.setSpecificationId(specificationId);
            }
            add(line);
        }

        private void add(PosActivityProductEntity line) {
            // Works on a copy and publishes it, so subscribers get a new list instead of a changed
            // one.
            List<PosActivityProductEntity> list = new ArrayList<>(selectedProductsVM.products.getList());
            list.add(line);
            selectedProductsVM.products.accept(list);
            // Selects and scrolls to the new last index; with three lines before, the new one is
            // index 3.
            selectedPosition.accept(list.size() - 1);
            scrollEvents.accept(list.size() - 1);
        }

        /** 清空购物车 */
        public void clear() {
            // Unlike resetStatus, this leaves status, member and deletedProducts alone.
            selectedProductsVM.products.accept(new ArrayList<>());
            selectedPosition.accept(-1);
        }

        /** 重新发布购物车（商品改过之后） */
        public void reload() {
            // Puts the same product objects in a new list, so rows and pricing are redone after
            // fields were changed in place.
            selectedProductsVM.products.accept(new ArrayList<>(selectedProductsVM.products.getList()));
        }

        public void refreshView() {
            // Alias of reload.
            reload();
        }

        public void select(int position) {
            selectedPosition.accept(position);
        }

        public void selectItem(int position) {
            // Alias of select. There is no range check, so getSelectedProduct returns null for an
            // out-of-range position.
            select(position);
        }

        /** 选中的行的商品；没有选中时为 null */
        public PosActivityProductEntity getSelectedProduct() {
            List<PosActivityProductEntity> list = selectedProductsVM.products.getList();
            int position = selectedPosition.getValue();
            // Any position outside the list, -1 included, gives null.
            return position >= 0 && position < list.size() ? list.get(position) : null;
        }

        // ---- 开台（PosActivityNewOpenTableFragment）读写的购物车成员 ----
        /** 特征计价的店铺设置（与根的 priceSettings 同一份） */
        public final BehaviorRelay<com.ixsalia.db.entity.AttributePriceRuleSetting> priceSettings = BehaviorRelay.createDefault(
                new com.ixsalia.db.product.ShopProvider().create(new com.ixsalia.db.product.ShopProvider.ProviderKey()).build());
        /** 开台单的账户（台位订单为 86003） */
        public final BehaviorRelay<String> accountId = BehaviorRelay.createDefault("");

        public int getProductCount() {
            // Counts products, not rows; rows set through setCartItems may differ.
            return getPendingProducts().size();
        }

        /** 购物车的行，按给出的行显示（桌台订单带时间行） */
        public void setCartItems(List<ProductCartBinder.CartItem> cartItems) {
            // Rows pushed here stand until the next products emission, which replaces them with
            // one row per product.
            items.accept(cartItems);
        }

        /** 下单前要校验（沽清）的商品：购物车里的全部商品 */
        public ArrayList<PosActivityProductEntity> getCombinationProducts() {
            // Same as getPendingProducts.
            return getPendingProducts();
        }

        public Observable<FormState> checkCombinationProducts(List<PosActivityProductEntity> products) {
            // Alias of checkFormState.
            return checkFormState(products);
        }

        public void showFormError(Context context, FormState state) {
            // Alias of showFormState.
            showFormState(context, state);
        }

        /** 挂单的商品：购物车里的全部商品 */
        public ArrayList<PosActivityProductEntity> getPendingProducts() {
            // A new list holding the same product objects.
            return new ArrayList<>(selectedProductsVM.products.getList());
        }

        /** 挂单前的沽清检查 */
        public Observable<FormState> checkFormState(List<PosActivityProductEntity> products) {
            // Only sell-off lines go to the check; other lines always pass.
            List<PosActivityProductEntity> sellOff = new ArrayList<>();
            for (PosActivityProductEntity product : products) {
                if (product.isSellOff) {
                    sellOff.add(product);
                }
            }
            // The returned Observable reads the database again each time it is subscribed.
            return selectedProductsVM.checkSellOff(sellOff);
        }

        public void showFormState(Context context, FormState state) {
            selectedProductsVM.showSellOffResult(context, state);
        }

        /** 规格列表里 ID 为 specificationId 的规格；没有时为 null */
        public ProductEntity findSpecification(List<ProductEntity> specifications, long specificationId) {
            if (specifications != null) {
                for (ProductEntity specification : specifications) {
                    // Matched on ID; the first match wins.
                    if (specification.ID == specificationId) {
                        return specification;
                    }
                }
            }
            return null;
        }

        /** 会员不参与（没有选会员） */
        public boolean isMemberExcluded() {
            // Reference comparison with the NONE sentinel, the value resetStatus sets.
            return vip.getValue() == VipEntity.VIP_ENTITY_NONE;
        }

        /**
         * 编辑框改了该行的数量（商品上已是新数量，previousQuantity 为改前的数量）：该位置须是这个商品的行；
         * 沽清商品在购物车里的数量合计不能超过它剩下的可售数量。
         */
        public boolean canUpdateQuantity(PosActivityProductEntity product, int position, double previousQuantity) {
            List<PosActivityProductEntity> list = selectedProductsVM.products.getList();
            // The position must hold this very object, not just an equal one; otherwise the update
            // is refused.
            if (position < 0 || position >= list.size() || list.get(position) != product) {
                return false;
            }
            if (!product.isSellOff) {
                return true;
            }
            // Sums the quantities of every line with the same ID, across specifications, and
            // compares the sum with the product's quantity, used here as what is left to sell.
            // Example: two lines of ID 5 with 2 and 1.5 against a quantity of 3 give 3.5, so
            // false.
            double total = 0;
            for (PosActivityProductEntity line : list) {
                if (line.ID == product.ID) {
                    total += line.getSalesVolumes();
                }
            }
            return total <= product.getQuantity();
        }

        /** 该行按商品的新数量重算金额（数量乘含特征的单价）并重新发布购物车 */
        public void updateQuantity(PosActivityProductEntity product, int position, double previousQuantity) {
            // The amount is recomputed on the product object, then the list copy is republished so
            // the order reprices.
            ItemPriceCalculator.calculateItemPriceWithAttributes(false, false, product);
            List<PosActivityProductEntity> list = new ArrayList<>(selectedProductsVM.products.getList());
            // position must be within the list, or List.set throws IndexOutOfBoundsException.
            list.set(position, product);
            selectedProductsVM.products.accept(list);
        }

        /** 沽清后：该行换成新的商品数据，数量为 quantity */
        public void updateProduct(PosActivityProductEntity product, int position, double quantity) {
            List<PosActivityProductEntity> list = new ArrayList<>(selectedProductsVM.products.getList());
            // The quantity is written on the product before it replaces the line at position.
            product.setQuantity(quantity);
            list.set(position, product);
            selectedProductsVM.products.accept(list);
        }

        /** 沽清后：该商品（该规格）的行记下剩下的可售数量 */
        public void updateProduct(ProductEntity product, long specificationId, double quantity) {
            for (PosActivityProductEntity line : selectedProductsVM.products.getList()) {
                // A line must match on both ID and specification.
                if (line.ID == product.ID && line.getSpecificationId() == specificationId) {
                    // Lines change in place and nothing is published, so refreshCart or reload is
                    // needed to show the change.
                    line.setQuantity(quantity);
                    line.setSellOff(true);
                }
            }
        }

        /** 删掉该行（位置不在购物车里时不变） */
        public void removeProduct(int position, Context context) {
            List<PosActivityProductEntity> list = new ArrayList<>(selectedProductsVM.products.getList());
            // Out-of-range positions, -1 included, change nothing.
            if (position < 0 || position >= list.size()) {
                return;
            }
            list.remove(position);
            selectedProductsVM.products.accept(list);
            int selected = selectedPosition.getValue();
            // Only a selection after the removed row moves up: with row 3 selected, removing row 1
            // selects row 2. Removing the selected row itself keeps the index, which then points
            // at the next row. If it was the last row, the index is past the end and
            // getSelectedProduct gives null.
            if (position < selected) {
                selectedPosition.accept(selected - 1);
            }
        }

        public void deleteSelected(Context context) {
            // Alias of deleteSelectedItem.
            deleteSelectedItem(context);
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
            // Selects the row that moved into the freed index, or the new last row. Example: three
            // lines with row 2 selected leave two lines with row 1 selected; removing the only
            // line selects -1.
            selectedPosition.accept(Math.min(position, list.size() - 1));
        }
    }

    public static final class UiEvents {
        /**
         * PosActivity resets to an empty sale on each event here.
         */
        public final PublishRelay<SettlementEvent> settlementResult = PublishRelay.create();
        public final PublishRelay<SettlementEvent> settled = settlementResult;
        public final PublishRelay<SettlementEvent> settledSubject = settlementResult;
        /** 一单结算完成时关闭开台的桌台列表（PosActivityNewOpenTableFragment 读它） */
        public final PublishRelay<SettlementEvent> dismissEvents = settlementResult;
        public final PublishRelay<String> showMessage = PublishRelay.create();
        /**
         * Alias of showMessage.
         */
        public final PublishRelay<String> messageSubject = showMessage;
    }

    public static final class SettleCommands {
        /** 点了结算 */
        public final PublishRelay<Object> settle = PublishRelay.create();
        /**
         * requestSettle, settleRequest and settleRequested are all settle.
         */
        public final PublishRelay<Object> requestSettle = settle;
        public final PublishRelay<Object> settleRequest = settle;
        public final PublishRelay<Object> settleRequested = settle;
        /** 关闭结算界面 */
        public final PublishRelay<Object> closeDialog = PublishRelay.create();
        /**
         * requestCancel and closeRequest are closeDialog.
         */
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
            // Keeps cart order; a product appears once per sell-off line.
            List<PosActivityProductEntity> result = new ArrayList<>();
            for (PosActivityProductEntity product : products.getList()) {
                if (product.isSellOff) {
                    result.add(product);
                }
            }
            return result;
        }

        public List<PosActivityProductEntity> getSelectedSellOffProducts() {
            // Alias of collectSellOffProducts.
            return collectSellOffProducts();
        }

        /**
         * 沽清检查：每个沽清商品在购物车里的数量合计不能超过它剩下的可售数量（店里的沽清记录）；
         * 超出的商品名写在 remark 里，enabled 为 false。
         */
        public Observable<FormState> checkSellOff(List<PosActivityProductEntity> sellOffProducts) {
            // fromCallable defers the work until subscription and runs it on the subscribing
            // thread, so the caller picks the scheduler for the database read.
            return Observable.fromCallable(() -> {
                Map<Long, Double> left = new HashMap<>();
                ChargeRecordDb db = new ChargeRecordDb(RootApplication.getAppContext());
                try {
                    // Remaining quantity per product ID from the shop's records; a repeated ID
                    // keeps its last value.
                    for (ProductEntity product : db.queryProducts(0L, AppConfig.getShopId(), 2)) {
                        left.put(product.ID, product.getQuantity());
                    }
                } finally {
                    // Closed in finally, so a failed query still closes the database.
                    db.close();
                }
                // Quantities are summed per ID across lines, and LinkedHashMap keeps first-seen
                // order, so names appear in cart order.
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
                    // Products without a record pass; only a sum above the remaining quantity
                    // fails. Example: lines of ID 7 with 2 and 3 give 5 against 4 left, so that
                    // product's name is listed.
                    if (qty != null && entry.getValue() > qty) {
                        if (over.length() > 0) {
                            // Names are joined with the Chinese enumeration comma.
                            over.append("、");
                        }
                        over.append(names.get(entry.getKey()));
                    }
                }
                // When no product is over its limit, the FormState is returned as constructed.
                if (over.length() > 0) {
                    state.setEnabled(false);
                    state.setRemark(over.toString());
                }
                return state;
            });
        }

        /** 沽清检查没通过：提示超出可售数量的商品 */
        public void showSellOffResult(Context context, FormState state) {
            // Shows the remark, the names of the products over their limit.
            ToastUtils.show(context, state.getRemark());
        }
    }

    /**
     * 本单金额，随首版的订单计价（OrderAmountCalculator，CartPromotionCalculator 算）与整单折扣率（百分比，100 为不打折）更新：
     * amountSummary 为数量与金额合计（含加价税与服务费）、促销让掉的金额与用上的促销名，payableSummary 为促销与折扣后应收
     * （订单计价里不参与折扣的商品按原金额），payData 为结算用的本单金额。
     */
    public static final class OrderVM {
        public final ProductList products;
        /**
         * A percentage; 100 means no discount.
         */
        public final BehaviorRelay<Double> discountRate = BehaviorRelay.createDefault(100.0);
        public final BehaviorRelay<OrderAmountEntity<Double>> amountSummary = BehaviorRelay.createDefault(new OrderAmountEntity<>(0.0, 0.0, 0.0, ""));
        public final BehaviorRelay<OrderAmountEntity<Double>> payableSummary = BehaviorRelay.createDefault(new OrderAmountEntity<>(0.0, 0.0, 0.0, ""));
        /**
         * No default, so the combined stream waits for the first pricing. Until then both
         * summaries hold zeros and payData has no value.
         */
        public final BehaviorRelay<OrderAmountCalculator> orderPrice = BehaviorRelay.create();
        public final BehaviorRelay<PayData> payData = BehaviorRelay.create();

        OrderVM(ProductList products, CartPromotionCalculator calculator) {
            this.products = products;
            // Reruns on each new pricing or discount rate.
            Observable.combineLatest(orderPrice, discountRate, (price, rate) -> {
                // A copy, so adding the reduced-discount entries does not touch the calculator's
                // list.
                ArrayList<PromotionAmount> amounts = new ArrayList<>(price.getOrderDiscountInfo());
                amounts.addAll(price.getOrderReducedDiscountInfo());
                double promotion = 0;
                List<PromotionEntity> applied = new ArrayList<>();
                List<String> names = new ArrayList<>();
                for (PromotionAmount amount : amounts) {
                    // Every amount adds into promotion, zero ones included.
                    promotion += amount.getPromotionAmount();
                    for (PromotionEntity entity : calculator.promotions) {
                        // A promotion is named once, only when its amount is non-zero, and only if
                        // it is in the list used by the latest calculation, matched by ID.
                        if (entity.getID() == amount.getPromotionID() && amount.getPromotionAmount() != 0 && !applied.contains(entity)) {
                            applied.add(entity);
                            names.add(entity.getName());
                        }
                    }
                }
                double qty = price.getTotalQuantity();
                // The total includes add-price tax and service charge. It is set before payData,
                // so PayData reads this summary.
                amountSummary.accept(new OrderAmountEntity<>(qty, price.getSumAmountContainTaxOfAddPriceServerChargeOfPrice(), promotion, TextUtils.join("、", names)));
                // Example: if calculationActualAmountByDiscount(rate) returns 90 and promotions
                // took 5, payable is 85.
                OrderAmountEntity<Double> payable = new OrderAmountEntity<>(qty, price.calculationActualAmountByDiscount(rate) - promotion, 0.0, "");
                // payData is emitted before payableSummary receives the same payable from the
                // return value.
                payData.accept(new PayData(amountSummary.getValue(), payable, rate, price, applied));
                return payable;
            }).subscribe(payableSummary);
        }
    }

    /**
     * 结算用的本单金额：total / grossAmount 为合计，amount 为促销与折扣后应收，discount 为整单折扣率（百分比），
     * weight 为数量合计；partAmount / (partAmount + restAmount) 为本次结算占本单的比例（整单结算为 1）。
     * tax 为加价税，deduction 为促销让掉的金额，promotions 为用上的促销，fee 为服务费，code 为服务费的税名（订单计价算的）；
     * 本单没有的金额（小费、包装费……）为 0。
     */
    public static final class PayData {
        public final double total;
        public final double grossAmount;
        public final double amount;
        public final double discount;
        public final double weight;
        public final double partAmount;
        /**
         * With restAmount 0, the settled share partAmount / (partAmount + restAmount) is 1
         * whenever amount is not 0.
         */
        public final double restAmount = 0;
        public final double tax;
        public final double baseRatio = 0;
        public final List<PromotionEntity> promotions;
        public final double deduction;
        public final double tip = 0;
        public final double fee;
        public final double cost = 0;
        public final double serviceFee = 0;
        public final double reduction = 0;
        public final double surcharge = 0;
        public final double packagingFee = 0;
        public final double extra = 0;
        public final String code;
        public final String orderOption = "";
        public final String orderExtra = "";

        PayData(OrderAmountEntity<Double> amountSummary, OrderAmountEntity<Double> payableSummary, Double discountRate,
                OrderAmountCalculator price, List<PromotionEntity> promotions) {
            total = amountSummary.getTotalAmount();
            // total and grossAmount are the same figure.
            grossAmount = total;
            amount = payableSummary.getTotalAmount();
            // partAmount equals amount: the whole order is settled.
            partAmount = amount;
            discount = discountRate;
            weight = amountSummary.getTotalQty();
            tax = price.getSumTaxOfAddPrice();
            // The summary's promotion amount, the sum computed in OrderVM.
            deduction = amountSummary.getPromotionAmount();
            this.promotions = promotions;
            // The service charge and its tax name come from the order pricing.
            fee = price.getAmountServiceCharge();
            code = price.getServiceChargeTaxName();
        }
    }

    public static final class ProductList extends RxProductsHolder<PosActivityProductEntity> {
        public List<PosActivityProductEntity> getItems() {
            List<PosActivityProductEntity> list = getList();
            // An ArrayList result is returned as is; anything else is returned as a new ArrayList
            // with the same elements.
            return list instanceof ArrayList ? list : new ArrayList<>(list);
        }

        public List<PosActivityProductEntity> getValue() {
            // Same as getList.
            return getList();
        }
    }

    // PosActivityTakeAwayFragment reads userModel: the logged-in user and their rights, which it hands to the takeaway
    // order screen. As AuthChecker says, the shop owner holds every right and an employee none (the role tables are
    // not on the device).
    public final UserModel userModel = new UserModel();

    public static final class UserModel {
        public User getUser() {
            // Read from preferences on every call, so a changed preference shows on the next call.
            boolean owner = RootApplication.getIxsaliaPreferenceManager().hasBossPermission();
            // All six rights take the owner flag, so they are either all granted or all denied.
            return new User(new StaffPermissions(owner, owner, owner, owner, owner, owner));
        }
    }

    public static final class User {
        public final StaffPermissions permission;

        User(StaffPermissions permission) {
            this.permission = permission;
        }
    }

    /** 第二块屏（PosActivityDualscreenFragment 读）：折扣面板显示/收起，客显广告开关，挂单中、就绪的状态 */
    public final PublishRelay<Boolean> discountShown = PublishRelay.create();
    /**
     * The customer display defaults to on.
     */
    public final BehaviorRelay<Boolean> dualScreenEnabled = BehaviorRelay.createDefault(true);
    public final BehaviorRelay<Boolean> pendingState = BehaviorRelay.createDefault(false);
    public final BehaviorRelay<Boolean> readyState = BehaviorRelay.createDefault(false);

    // 抖音团购券（PosActivityDyCouponFragment）读这些：券商品加入购物车、加入后称重、能否加商品、分类的销售时段、收银员的特征权限
    /** 加券商品：行上带着券（券商品价格为 0）、数量与所选特征 */
    public final ProductAdder productAdder = new ProductAdder();
    /** 有销售时段限制的商品分类（套餐选择框按它标出不在售的商品）；首版代码里没有装载它的地方，为空 */
    public final SaleDateLimits saleDateLimitProductType = new SaleDateLimits();
    /**
     * Alias of permission.
     */
    public final BehaviorRelay<OrderSettleCallback> permissionEntity = permission;

    /** 退货与沽清状态下不能加商品 */
    public boolean isAddProductForbidden() {
        // 4 is return and 8 is sell-off.
        return status.getValue() == 4 || status.getValue() == 8;
    }

    /** 刚加入的称重商品按秤上重量称重 */
    public void handleWeighing(Activity activity, boolean showTip) {
        // Alias of weighProduct.
        weighProduct(activity, showTip);
    }

    public final class ProductAdder {
        public void addProduct(ProductEntity product, CertificateV2 certificate, int quantity, ArrayList<ProductAttributeRuleEntity> attributeRules) {
            // Sets the certificate on the caller's product object itself.
            product.setCertificatesV2(certificate);
            // The line gets price rules from the current shop settings and no product promotion.
            PosActivityProductEntity line = cart.withMealSetItems(new PosActivityProductEntity(product,
                    new AttributePriceRuleSetting(AppConfiguration.getShopSettingsHolder().getSettings()), (ProductPromotionEntity) null), product);
            if (attributeRules != null) {
                line.setProductAttributeRuleEntities(attributeRules);
            }
            // The quantity is set before calculationValueAmount, so the amount uses it.
            line.setSalesVolumes(quantity);
            line.calculationValueAmount();
            // add publishes the list, then selects and scrolls to the new line.
            cart.add(line);
        }
    }

    public static final class SaleDateLimits extends RxProductsHolder<SaleDateLimitEntity> {
        public List<SaleDateLimitEntity> currentValue() {
            // Same as getList.
            return getList();
        }
    }

    // ---- 开台（PosActivityNewOpenTableFragment）读写的状态 ----
    /** 没有指定挂单 */
    public static final PendingFullOrderDetail.Header NO_TARGET_PENDING_ORDER = EMPTY_PENDING_ORDER_HEADER;
    /** 下单时指定的挂单（用一次即重置） */
    public final BehaviorRelay<PendingFullOrderDetail.Header> targetPendingOrder = BehaviorRelay.createDefault(NO_TARGET_PENDING_ORDER);
    /** 下单按原价（与 useOriginalPrice 同一份） */
    public final BehaviorRelay<Boolean> useSalesPrice = useOriginalPrice;
    /** 特征计价的店铺设置 */
    public final BehaviorRelay<com.ixsalia.db.entity.AttributePriceRuleSetting> priceSettings = cart.priceSettings;
    /** 单据来源（与 payMark 同一份：7/14 开台，17 挂单） */
    public final BehaviorRelay<Integer> orderMode = payMark;
    /**
     * Alias of payMark.
     */
    public final BehaviorRelay<Integer> cartMode = payMark;
    /** 快速结算按钮显示 */
    public final BehaviorRelay<Boolean> rapidSettlementVisible = BehaviorRelay.createDefault(false);
    /** 挂单按钮需要刷新 */
    public final PublishRelay<Object> pendingOrdersRefresh = PublishRelay.create();
    /** 扫码点餐开关（主界面自己挂着扫码点餐的新订单入口 PosActivityNewScanOrderFragment，开台这里不再挂一份） */
    public final BehaviorRelay<Boolean> scanOrderEnabled = BehaviorRelay.createDefault(false);
    /** 主界面的页面切换 */
    public final Navigation navigation = new Navigation();

    public static final class Navigation {
        /** 回到商品页 */
        public final PublishRelay<Object> showProductPage = PublishRelay.create();
    }

    /** 点开台信息时：当前不是桌台的单，直接收起 */
    public boolean shouldResetTable() {
        // true for any order without a selected table.
        return !isOpenTableOrder();
    }

    public void setOrderHeader(PendingFullOrderDetail.Header header) {
        // Sets editingPendingOrderHeader.
        editingPendingOrderHeader.accept(header);
    }

    /** 桌台的单载入购物车：编辑已点的单（改单） */
    public void startEditTableOrder() {
        // Status 3 is editing; the status being left becomes previousStatus.
        status.accept(3);
    }

    /** 桌台的单载入购物车：开台后点菜（加菜） */
    public void startOpenTableOrder() {
        // Status 2 is adding dishes.
        status.accept(2);
    }

    public void setVip(VipEntity vipEntity) {
        // Reprices the order through the member relay.
        vip.accept(vipEntity);
    }

    public void refreshPendingOrders() {
        // Sends a new Object as the refresh event.
        pendingOrdersRefresh.accept(new Object());
    }

    /** 桌台的单已提交：回到开单 */
    public void onPendingOrderSubmitted() {
        // Same as resetStatus.
        resetStatus();
    }
}
