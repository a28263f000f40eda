/*
 * Binds the point-of-sale cart list, its list footers, the amount summary and the side panels to
 * streams on the view model passed to the constructor. onAttach looks up the activity's views,
 * wires the click handlers and builds the list adapter. onStart reloads the cart, subscribes the
 * views to the model and registers a broadcast receiver. onStop clears those subscriptions, so
 * each start builds them again. The model's status value chooses which footer and panels show and
 * how taps on cart rows behave. Row edits go through an edit dialog back into the cart and the
 * promotion calculator.
 */
package com.ixsalia.main.module.productcart;
import io.reactivex.functions.Consumer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.R;
import app.pay.config.AppConfig;
import com.ixsalia.db.entity.PosActivityProductEntity;
import com.ixsalia.db.entity.ProductEntity;
import com.ixsalia.db.productext.ChargeRecordDb;
import com.ixsalia.db.productext.ProductExtDb;
import com.ixsalia.db.promotion.entity.ProductPromotionEntity;
import com.ixsalia.entity.OrderAmountEntity;
import com.ixsalia.entity.FormState;
import com.ixsalia.main.PosActivityRootViewModel;
import com.ixsalia.main.ordersettle.OrderInfoEntity;
import com.ixsalia.main.module.productpool.ProductPoolHelper;
import com.ixsalia.pos.hold.HoldTableDialog;
import com.ixsalia.pos.hold.PendingFullOrderDetail;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.FragmentRoot;
import com.ixsalia.ui.dialog.LoadingDialog;
import com.ixsalia.ui.dotview.IconDotTextView;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.helpers.NumberFormatter;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.helpers.ToastUtils;

import app.rx.bind.ListFooterBinder;
import app.rx.bind.adapter.BindAdapter;
import app.rx.functions.RxFunctions;
import app.theme.ThemeHelper;
import app.jaldevia.TrackLogger;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

public class PosActivityProductCartFragment extends FragmentRoot {
    /**
     * Filled in by onAttach from the activity's layout; every other method here reads its views,
     * so none of them may run before attach.
     */
    CartViews views;
    /**
     * The fragment keeps no cart data of its own; it reads state from this model's streams and
     * pushes user actions into its relays.
     */
    final PosActivityRootViewModel posPresenter;

    /**
     * The four footers are inflated once in initClickListeners, and the visibility bindings in
     * subscribeToViewModel show or hide them on the cart list.
     */
    SelectedFooter selectedFooter;
    CancelFooter cancelFooter;
    AddDishFooter addDishFooter;
    EditOrderFooter editOrderFooter;

    /**
     * Replaced each time initListView runs, so any rebuild must also subscribe the new adapter to
     * the product list, as the receiver below does.
     */
    BindAdapter<ProductCartBinder.CartItem> adapter;

    /**
     * Collects every subscription made in onStart and by the receiver, so that onStop can release
     * them together.
     */
    CompositeDisposable disposables = new CompositeDisposable();

    /** 名称大小监听 */
    BroadcastReceiver cartNameSizeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter registered in onStart matches only this action, so through that
            // registration the default branch is not reached.
            switch (action) {
                case "CHANGE_CART_PRODUCT_NAME_SIZE":
                    // Rebuilding the adapter makes the rows inflate again with the new name size;
                    // the new adapter starts with no data.
                    initListView();
                    // Without this resubscription the fresh adapter would stay empty until the
                    // next onStart; the subscription joins the others so onStop clears it too.
                    disposables.add(posPresenter.productCart.products.subscribe(adapter));
                    break;
                default:
                    break;
            }
        }
    };

    public PosActivityProductCartFragment(PosActivityRootViewModel posPresenter) {
        this.posPresenter = posPresenter;
    }

    /**
     * 清除订阅
     */
    private void clearDisposables() {
        // clear() disposes the current subscriptions but leaves the container usable, so the next
        // onStart can add to it again; dispose() would make every later add be disposed at once.
        disposables.clear();
    }

    private void initListView() {
        ListView listView = views.cartListView;
        // The ListView shows the empty view in place of the rows whenever the adapter reports no
        // items.
        listView.setEmptyView(views.emptyView); // 如果购物车为空的时候
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // initListView runs again from the receiver; this guard keeps a single header, so the
        // header offset subtracted from click positions stays at the same count.
        if (listView.getHeaderViewsCount() == 0) {
            // The header is added as not selectable, so it cannot be checked or chosen like a cart
            // row.
            listView.addHeaderView(View.inflate(getActivity(), R.layout.listview_headview_10500, null), null, false);  // 列表头文件
        }
        adapter = ProductCartBinder.createAdapter(getActivity(), posPresenter, true, false);
        listView.setAdapter(adapter);
    }

    private void initClickListeners() {
        // Empties the cart and then, depending on the current shouldRestorePrevious value, either
        // returns the model to its previous status or resets it.
        views.saleReturnViews.button.setOnClickListener(view -> {
            TrackViewHelper.trackViewOnClick(view);
            // The cart is cleared before the status changes, so the restored or reset status
            // starts with an empty cart.
            posPresenter.productCart.clear();
            if (posPresenter.shouldRestorePrevious.getValue()) {
                posPresenter.restorePreviousStatus();
            } else {
                posPresenter.resetStatus();
            }
        });
        // The status subscription's default branch does not hide the three sell-off panels, so
        // this handler hides them itself before leaving that mode.
        views.sellOffViews.backButton.setOnClickListener(view -> {
            TrackViewHelper.trackViewOnClick(view);
            posPresenter.productCart.clear();
            views.sellOffViews.root.setVisibility(View.GONE);
            views.cleanViews.root.setVisibility(View.GONE);
            views.sellOffHeaderViews.root.setVisibility(View.GONE);
            if (posPresenter.shouldRestorePrevious.getValue()) {
                posPresenter.restorePreviousStatus();
            } else {
                posPresenter.resetStatus();
            }
        });

        // Writes the flag value 0 through a short-lived ProductExtDb that is closed right away,
        // then empties the cart and asks the model to reload its product list.
        views.cleanViews.cleanButton.setOnClickListener(view -> {
            TrackViewHelper.trackViewOnClick(view);
            ProductExtDb productExtDb = new ProductExtDb(getContext());
            productExtDb.saveFlag(0);
            productExtDb.close();
            posPresenter.productCart.clear();
            posPresenter.refreshProductList();
        });

        /* 初始化购物车列表*/
        {
            // The adapter is created here, but it receives data only once subscribeToViewModel
            // subscribes it to the product list in onStart.
            initListView();

            // 开单情况下的列表底部控件
            selectedFooter = SelectedFooter.inflate(getLayoutInflater());
            // Shows the loading dialog before the asynchronous form check; submitOrder, which
            // receives the result, hides it again first.
            selectedFooter.root.setOnClickListener(view -> {
                TrackViewHelper.trackViewOnClick(view);
                showLoading(true);
                ArrayList<PosActivityProductEntity> products = posPresenter.productCart.getPendingProducts();
                // With no pending products the check is skipped and a default FormState goes
                // straight to submitOrder, whose getEnabled value then decides between showing the
                // form state and opening the hold dialog.
                if (!products.isEmpty()) {
                    disposables.add(posPresenter.productCart.checkFormState(products).subscribe(this::submitOrder));
                } else {
                    submitOrder(new FormState());
                }
            });

            // 单品营销 - 取消底部的控件，取消单品营销
            cancelFooter = CancelFooter.inflate(getLayoutInflater());
            // Leaves the mode this footer belongs to by emptying the cart and resetting the
            // model's status.
            cancelFooter.root.setOnClickListener(view -> {
                TrackViewHelper.trackViewOnClick(view);
                posPresenter.productCart.clear();
                posPresenter.resetStatus();
            });

            // 添加菜品的底部控件
            addDishFooter = AddDishFooter.inflate(getLayoutInflater());
            // Cancelling leaves the add-dish mode without submitting: the cart is emptied and the
            // status reset.
            addDishFooter.cancelButton.setOnClickListener(view -> {
                TrackViewHelper.trackViewOnClick(view);
                posPresenter.productCart.clear();
                posPresenter.resetStatus();
            });
            // Builds a pending order from the cart's added products, using their list prices when
            // useOriginalPrice is set; the order type is -1 when no add-dish order is present,
            // otherwise that order's type.
            addDishFooter.completeButton.setOnClickListener(view -> {
                TrackViewHelper.trackViewOnClick(view);
                PendingFullOrderDetail fullOrder = PendingFullOrderDetail.createPendingOrder(
                        applySalesPrice(posPresenter.productCart.addedProducts.getList()),
                        posPresenter.addDishOrder.getValue() == PosActivityRootViewModel.EMPTY_ORDER ? -1 : posPresenter.addDishOrder.getValue().orderType);
                // The number, table and delivery fields are copied from the current add-dish order
                // before it is replaced with EMPTY_ORDER below; doing that replacement first would
                // copy the empty order's fields instead.
                fullOrder.header.orderNo = posPresenter.addDishOrder.getValue().orderNo;
                fullOrder.header.tableNumber = posPresenter.addDishOrder.getValue().tableNumber;
                fullOrder.header.delivery = posPresenter.addDishOrder.getValue().delivery;
                posPresenter.addDishOrder.accept(PosActivityRootViewModel.EMPTY_ORDER);
                // The order is submitted only after the relay has been reset to EMPTY_ORDER.
                posPresenter.submitAddDishOrder(fullOrder);
            });

            // 修改订单的底部控件
            editOrderFooter = EditOrderFooter.inflate(getLayoutInflater());
            // Tapping the edit-order footer discards the cart and resets the status, in the same
            // way as the cancel footers.
            editOrderFooter.root.setOnClickListener(view -> {
                TrackViewHelper.trackViewOnClick(view);
                posPresenter.productCart.clear();
                posPresenter.resetStatus();
            });

            // 删除按钮的单击事件
            com.jakewharton.rxbinding2.view.RxView.clicks(views.deleteButton).subscribe(o -> posPresenter.productCart.deleteSelected(getActivity()));
        }
    }

    /**
     * 添加默认商品到购物车
     */
    private void addDefaultProductsToCart() {
        // Loads products from the charge record table with the arguments 0L, the configured shop
        // id and 2, and closes the database before the cart is touched.
        ChargeRecordDb chargeRecordDb = new ChargeRecordDb(getActivity());
        ArrayList<ProductEntity> products = chargeRecordDb.queryProducts(0L, AppConfig.getShopId(), 2);
        chargeRecordDb.close();
        for (ProductEntity product : products) {
            // Each product goes in with a null second argument and its own specification id, one
            // addProduct call per row.
            posPresenter.productCart.addProduct(product, null, product.getSpecificationId());
        }
    }

    private void subscribeToViewModel() {
        // 购物车列表等控件的可见性
        {
            // combineLatest emits only after both the status and the has-products stream have
            // emitted once, and then on every change to either. For example, status 1 with an
            // empty cart gives false and hides the footer.
            Observable<Boolean> shouldShowSelectedFooter = Observable.combineLatest(
                    posPresenter.status.map(status -> status == 1),
                    posPresenter.hasCartProducts,
                    (isBilling, cartHasItem) -> isBilling && cartHasItem
            );
            // Ties the footer's presence on the cart list to the boolean; each new value shows or
            // hides it again.
            disposables.add(shouldShowSelectedFooter.subscribe(ListFooterBinder.footerVisibility(views.cartListView, selectedFooter.root)));

            // Outside debug mode, status 2 shows the add-dish footer. In debug mode the cancel
            // footer is bound instead and shows only if marketingFooterEnabled is true at the
            // moment the status emits; later changes of that flag alone do not re-evaluate it.
            disposables.add(posPresenter.status
                    .map(status -> status == 2 && (!RootApplication.getInstance2().debugMode || posPresenter.marketingFooterEnabled.getValue()))
                    .subscribe(ListFooterBinder.footerVisibility(views.cartListView, RootApplication.getInstance2().debugMode ? cancelFooter.root : addDishFooter.root)));

            // Status 3 shows the edit-order footer, and any other status hides it.
            disposables.add(posPresenter.status
                    .map(status -> status == 3)
                    .subscribe(ListFooterBinder.footerVisibility(views.cartListView, editOrderFooter.root)));
        }

        /* 购物车列表*/
        {
            // Each list the cart emits replaces the adapter's contents, so rows always mirror the
            // cart relay.
            disposables.add(posPresenter.productCart.products.subscribe(adapter));

            // Scroll requests from the cart are forwarded to the list with an animated scroll.
            disposables.add(posPresenter.productCart.scrollEvents.subscribe(index -> views.cartListView.smoothScrollToPosition(index)));

            // 选择了单品后，高亮列表中的商品
            disposables.add(posPresenter.productCart.selectedPosition.subscribe(position -> views.cartListView.setItemChecked(position + views.cartListView.getHeaderViewsCount(), true)));

            /* 点击listview上的每个cell的事件监听器*/
            {
                // publish().refCount() lets the two subscribers below share one underlying click
                // source. Subscribing twice directly would install two item-click listeners, and a
                // ListView keeps only the last one set, so one stream would get no events.
                Observable<com.jakewharton.rxbinding2.widget.AdapterViewItemClickEvent> itemClickStream = com.jakewharton.rxbinding2.widget.RxAdapterView.itemClickEvents(views.cartListView)
                        .publish()
                        .refCount();

                // Turns a list position into a cart index by subtracting the header count; with
                // one header, a tap on list position 3 selects cart index 2. Every tap reaches the
                // selection relay, without throttling.
                disposables.add(itemClickStream.map(
                        // 去除headview的position
                        event -> event.position() - views.cartListView.getHeaderViewsCount()
                ).subscribe(posPresenter.productCart.selectedPosition));

                // Only the first tap in each 800 ms window goes on to open a dialog, which stops a
                // fast double tap from opening two.
                disposables.add(itemClickStream
                                .throttleFirst(800, TimeUnit.MILLISECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(event -> {
                                    // Drops events whose list position lies outside the list's
                                    // item range before any cart lookup.
                                    if (event.position() < 0 || event.position() >= event.view().getCount()) {
                                        return;
                                    }

                                    // 去除headview的position,单品信息的position
                                    int cartPosition = event.position() - views.cartListView.getHeaderViewsCount();

                                    // Selection is updated before the checks below, so even a tap
                                    // that is then refused with a toast leaves that row selected.
                                    posPresenter.productCart.select(cartPosition);

                                    // 查询选择的商品对象
                                    Object itemAtPosition = event.view().getItemAtPosition(event.position());
                                    com.ixsalia.db.entity.PosActivityProductEntity product;
                                    // Only product rows continue; any other kind of cart item ends
                                    // the handler here.
                                    if (itemAtPosition instanceof ProductCartBinder.CartItem.ProductCartItem) {
                                        product = ((ProductCartBinder.CartItem.ProductCartItem) itemAtPosition).product;
                                    } else return;

                                    // Status 8 opens the sell-off dialog instead of the edit
                                    // dialog. For a multi-specification product, the specification
                                    // entity matching its current specification id is looked up
                                    // and passed along; otherwise null is passed.
                                    if (posPresenter.status.getValue() == 8) {
                                        if (product.isMultipleProduct()) {
                                            ProductEntity productEntity = posPresenter.productCart.findSpecification(product.getSpecificationEntities(), product.getSpecificationId());
                                            ProductPoolHelper.showSellOffDialog(getActivity(), posPresenter, product, productEntity);
                                        } else {
                                            ProductPoolHelper.showSellOffDialog(getActivity(), posPresenter, product, null);
                                        }
                                    } else {
                                        //判断是否是编辑和新增开台下单
                                        if (posPresenter.isOpenTableSettlement()) {
                                            ToastUtils.INSTANCE.showResource(R.string.pos_settlement_open_table_edit_tip);
                                            return;
                                        }
                                        // Products that belong to a meal set cannot be edited one
                                        // by one, so the handler stops with a toast.
                                        if (product.isProductOfMealSet()) {
                                            ToastUtils.INSTANCE.showResource(com.ixsalia.diamond.R.string.pos_product_mealset_product_no_operable);
                                            return;
                                        }

                                        // Becomes true only for a product from a pending order
                                        // that is an open-table item and not a table cost, and
                                        // only while the model is in an open-table order and the
                                        // permission allows price edits. Every other pending-order
                                        // case ends with a toast.
                                        boolean hasPermission = false;
                                        if (product.isFromPendingOrder()) {
                                            if (!product.isOpenTable()) {
                                                ToastUtils.INSTANCE.showResource(com.ixsalia.diamond.R.string.pos_hold_edit_tip);
                                                return;
                                            } else {
                                                if (product.isTableCost()) {
                                                    ToastUtils.INSTANCE.showResource(R.string.pos_open_table_time_edit_tip);
                                                    return;
                                                } else {
                                                    if (posPresenter.isOpenTableOrder() && posPresenter.permission.getValue().canEditPrice) {
                                                        hasPermission = true;
                                                    } else {
                                                        ToastUtils.INSTANCE.showResource(R.string.pos_open_table_edit_tip);
                                                        return;
                                                    }
                                                }
                                            }
                                        } else {
                                            // Among products not from a pending order, table-cost
                                            // items are refused; the rest open the edit dialog
                                            // with hasPermission still false.
                                            if (product.isTableCost()) {
                                                ToastUtils.INSTANCE.showResource(R.string.pos_open_table_time_edit_tip);
                                                return;
                                            }
                                        }

                                        // 直接编辑单品的操作
                                        showProductEditDialogWithEdit(product, cartPosition, 1, hasPermission);
                                    }
                                }));
            }

            // 监听编辑商品事件
            disposables.add(posPresenter.editProductEvent.subscribe(isEdit -> {
                // Only true values open the dialog; the dialog's dismiss listener pushes false
                // back into this relay.
                if (isEdit) {
                    PosActivityProductEntity productEntity = posPresenter.productCart.getSelectedProduct();
                    if (productEntity != null) {
                        // The position passed on is the selection relay's current value, the same
                        // index used to fetch the product just above.
                        showProductEditDialog(productEntity, posPresenter.productCart.selectedPosition.getValue(), 1);
                    }
                }
            }));
        }

        // 显示的金额等数据
        {
            // Merges the cart amount summary and the change summary into one display entity,
            // recomputed whenever either stream emits after both have emitted once.
            disposables.add(Observable.combineLatest(
                    posPresenter.productCart.amountSummary
                            .map(data -> {
                                // Status 4 with a positive total shows the amount negated, so a
                                // total of 25 is displayed as -25; in every other case it is shown
                                // unchanged.
                                if (data.getTotalAmount() > 0 && posPresenter.status.getValue() == 4) {
                                    return new OrderAmountEntity<>(data.getTotalQty(), -data.getTotalAmount(), data.getPromotionAmount(), data.getPromotionName());
                                } else {
                                    return new OrderAmountEntity<>(data.getTotalQty(), data.getTotalAmount(), data.getPromotionAmount(), data.getPromotionName());
                                }
                            })
                            .map(RxFunctions.moneyEntityFormatter(getActivity(), true)),
                    posPresenter.productCart.changeSummary
                            .map(data -> {
                                SpannableString changeText;
                                // The change line is built only for a positive change amount. It
                                // starts with a newline, so it is appended below the amount as a
                                // second line.
                                if (data.getTotalAmount() > 0) {
                                    String changeTitle = getActivity().getString(com.ixsalia.diamond.R.string.pos_pay_odd_change_title) + " " + NumberFormatter.INSTANCE.formatDouble(data.getTotalAmount());
                                    changeText = StringUtils.highlight("\n" + changeTitle, changeTitle, 19, ThemeHelper.getThemedColor(getContext(), R.color.fourth_text_color));
                                } else {
                                    changeText = new SpannableString("");
                                }

                                // The quantity from changeSummary is appended only with a positive
                                // change amount, and the price sum only when it is positive.
                                // Otherwise empty spans are added, so the combined text carries
                                // just the amountSummary values.
                                SpannableString productSum = data.getTotalAmount() > 0
                                        ? new SpannableString(data.getTotalQty() + "")
                                        : new SpannableString("");
                                SpannableString priceSum = data.getPromotionAmount() > 0
                                        ? new SpannableString(data.getPromotionAmount() + "")
                                        : new SpannableString("");
                                // The OrderAmountEntity fields are reused as text slots: the
                                // quantity slot holds productSum, and the amount slot holds the
                                // change text.
                                return new OrderAmountEntity<>(productSum, changeText, priceSum, data.getPromotionName());
                            })
                    , (quantity, change) -> {
                        // 购物车列表商品的显示总数等
                        SpannableStringBuilder quantityText = new SpannableStringBuilder();
                        // The amount text is the money symbol and the already formatted amount,
                        // followed by the change line when there is one.
                        quantityText.append(RootApplication.getMoneySymbol() + " " + quantity.getTotalAmount());
                        quantityText.append(change.getTotalAmount());

                        SpannableStringBuilder quantitySumBuilder = new SpannableStringBuilder();
                        // The two quantity texts are joined as text, not added; with no change,
                        // the change part is empty and only the summary quantity remains.
                        quantitySumBuilder.append(quantity.getTotalQty());
                        quantitySumBuilder.append(change.getTotalQty());

                        SpannableStringBuilder priceSumBuilder = new SpannableStringBuilder();
                        priceSumBuilder.append(quantity.getPromotionAmount());
                        priceSumBuilder.append(change.getPromotionAmount());

                        SpannableStringBuilder remarkBuilder = new SpannableStringBuilder();
                        remarkBuilder.append(quantity.getPromotionName());
                        remarkBuilder.append(change.getPromotionName());
                        // The constructor order is quantity, amount, promotion amount, then name,
                        // matching how the builders above fill each slot.
                        return new OrderAmountEntity<>(quantitySumBuilder, quantityText, priceSumBuilder, remarkBuilder.toString());
                    })
                    .subscribe(entity -> {
                        // The change line is recognised by searching for its title in the amount
                        // text. When it is present, the smaller sizes of 16 and 10 dip leave room
                        // for two lines; otherwise 20 and 14 dip are used.
                        if (entity.getTotalAmount().toString().contains(getActivity().getString(com.ixsalia.diamond.R.string.pos_pay_odd_change_title))) {
                            views.summaryViews.sumAmountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                            views.summaryViews.qtyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                        } else {
                            views.summaryViews.sumAmountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                            views.summaryViews.qtyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                        }

                        // The quantity text is parsed to a double and formatted again, then
                        // followed by the piece label and the amount text.
                        views.summaryViews.sumAmountText.setText(CommonUtil.formatQuantity(StringUtils.INSTANCE.toDouble(entity.getTotalQty() + "")) + " " + RootApplication.getInstance2().getString(com.ixsalia.diamond.R.string.piece) + "，" + entity.getTotalAmount());

                        String remark = entity.getPromotionName();
                        // The text view named qtyText shows the joined promotion names here and is
                        // hidden whenever that remark is blank.
                        if (StringUtils.isBlank(remark)) {
                            views.summaryViews.qtyText.setVisibility(View.GONE);
                        } else {
                            views.summaryViews.qtyText.setVisibility(View.VISIBLE);
                            views.summaryViews.qtyText.setText(remark);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // Errors are logged; under RxJava an error ends this subscription, so
                            // the summary stops updating until the next onStart subscribes again.
                            TrackLogger.logThrowable(throwable);
                        }
                    }));
        }

        /* 初始化底部侧边的按钮*/
        {
            // Sets the side panels and the summary for each status value.
            disposables.add(posPresenter.status.subscribe(status -> {
                switch (status) {
                    // Status 8 shows the sell-off panels, hides the order panel and the summary,
                    // and replaces the cart contents with the default products.
                    case 8:
                        views.sellOffViews.root.setVisibility(View.VISIBLE);
                        views.sellOffHeaderViews.root.setVisibility(View.VISIBLE);
                        views.cleanViews.root.setVisibility(View.VISIBLE);
                        views.orderSimpleViews.root.setVisibility(View.GONE);
                        views.summaryViews.root.setVisibility(View.GONE);
                        // Clearing first stops the default products from being mixed with whatever
                        // the cart held before.
                        posPresenter.productCart.clear();
                        addDefaultProductsToCart();
                        break;
                    // Status 4 only shows the sale-return panel and marks it unselected, leaving
                    // the other panels as they were.
                    case 4:
                        views.saleReturnViews.root.setVisibility(View.VISIBLE);
                        views.saleReturnViews.root.setSelected(false);
                        break;
                    // Any other status restores the order and summary panels and hides the
                    // sale-return panel. The sell-off panels stay as they are; the back button
                    // hides them.
                    default:
                        views.orderSimpleViews.root.setVisibility(View.VISIBLE);
                        views.summaryViews.root.setVisibility(View.VISIBLE);
                        views.saleReturnViews.root.setVisibility(View.GONE);
                        break;
                }
            }));
        }

        /*键盘快捷键*/
        {
            // F1 and F2 open the edit dialog for the selected product, with input focus mode 1 or
            // 2; nothing happens when no product is selected.
            disposables.add(posPresenter.keyboardHelper.keyEvents.subscribe(new Consumer<KeyEvent>() {
                @Override
                public void accept(KeyEvent event) throws Exception {
                    // Key-up events are ignored, so one key press opens one dialog.
                    if (event.getAction() != KeyEvent.ACTION_DOWN) {//防止抬起时再次触发事件
                        return;
                    }
                    PosActivityProductEntity productEntity = posPresenter.productCart.getSelectedProduct();
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_F1:
                            if (productEntity != null) {
                                showProductEditDialog(productEntity, posPresenter.productCart.selectedPosition.getValue(), 1);
                            }
                            break;
                        case KeyEvent.KEYCODE_F2:
                            if (productEntity != null) {
                                showProductEditDialog(productEntity, posPresenter.productCart.selectedPosition.getValue(), 2);
                            }
                            break;
                    }
                }
            }));
        }
    }


    /**
     * Views are looked up from the activity, so its layout must already hold these ids when the
     * fragment attaches; listeners and footers are set up once per attach.
     */
    @Override
    public void onAttach(android.app.Activity activity) {
        super.onAttach(activity);
        views = new CartViews(activity);
        initClickListeners();
    }


    /**
     * unregisterReceiver throws when the receiver is not registered, so the call is wrapped and
     * any exception is printed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() != null) {
            try {
                getActivity().unregisterReceiver(cartNameSizeReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Reloads the cart before subscribing, so the first values the views receive reflect the
     * reloaded data.
     */
    @Override
    public void onStart() {
        super.onStart();
        // The reload happens on every start, not only the first one.
        posPresenter.productCart.reload();
        subscribeToViewModel();
        // Unregistering first means repeated starts do not register the receiver twice on the
        // activity; the exception from a receiver that was not registered is caught.
        try {
            if (getActivity() != null) {
                getActivity().unregisterReceiver(cartNameSizeReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        IntentFilter cartNameSizeFilter = new IntentFilter();
        cartNameSizeFilter.addAction("CHANGE_CART_PRODUCT_NAME_SIZE");
        if (getActivity() != null) {
            // The receiver stays registered after onStop, so a name-size broadcast while stopped
            // still rebuilds the list and adds a subscription.
            getActivity().registerReceiver(cartNameSizeReceiver, cartNameSizeFilter);
        }
    }

    /**
     * Clearing here pairs with subscribeToViewModel in onStart, so subscriptions never pile up
     * across start and stop cycles.
     */
    @Override
    public void onStop() {
        super.onStop();
        clearDisposables();
    }


    /**
     * Created on first use and kept for reuse by later calls.
     */
    private LoadingDialog loadingDialog = null;

    /**
     * Does nothing while the activity is finishing, so no dialog is shown or cancelled on a
     * closing activity.
     */
    public void showLoading(boolean show) {
        if (com.ixsalia.util.CommonUtil.isActivityFinishing(getActivity())) return;
        if (show) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(getActivity());
                // Not cancelable, so the user cannot dismiss it while the form check is running.
                loadingDialog.setCancelable(false);
            }
            // Skips show when the dialog is already visible, so repeated calls do not stack
            // dialogs.
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } else {
            if (loadingDialog != null) {
                // Cancelling dismisses the dialog; when none has been created yet, hiding has
                // nothing to do.
                loadingDialog.cancel();
            }
        }
    }

    /**
     * Hides the loading dialog first in both branches; a disabled form state is shown to the user,
     * and an enabled one leads to the hold prompt.
     */
    private void submitOrder(FormState formState) {
        showLoading(false);
        if (!formState.getEnabled()) {
            posPresenter.productCart.showFormState(getActivity(), formState);
        } else {
            // The hold prompt allows table sharing. Confirming passes the hold name, the share
            // choice and the remark to holdOrder, and cancelling does nothing.
            HoldTableDialog prompt = new HoldTableDialog(getActivity());
            prompt.setAllowShare(true);
            prompt.setListener(new HoldTableDialog.OnHoldTableListener() {

                @Override
                public void onConfirm(String holdName, boolean permitShareTable, String holdRemark) {
                    posPresenter.holdOrder(holdName, permitShareTable, holdRemark);
                }

                @Override
                public void onCancel() {
                }
            });
            prompt.show();
        }
    }

    /**
     * When useOriginalPrice is set, each entity's sales price is overwritten in place with its
     * list price, so price 12 with sales price 10 ends as 12 and 12. The returned list holds the
     * same objects, not copies.
     */
    private ArrayList<PosActivityProductEntity> applySalesPrice(Collection<PosActivityProductEntity> products) {
        ArrayList<PosActivityProductEntity> productsWithSalesPrice = new ArrayList<>();
        if (posPresenter.useOriginalPrice.getValue()) {
            for (PosActivityProductEntity entity : products) {
                entity.setSalesPrice(entity.getPrice());
                productsWithSalesPrice.add(entity);
            }
        } else {
            productsWithSalesPrice.addAll(products);
        }
        return productsWithSalesPrice;
    }

    /**
     * 编辑单品菜品
     */
    private void showProductEditDialog(PosActivityProductEntity product, int position, int inputFocusMode) {
        // Opens the same dialog as showProductEditDialogWithEdit, with hasPermission false.
        showProductEditDialogWithEdit(product, position, inputFocusMode, false);
    }

    /**
     * 编辑单品菜品
     *
     * @param hasPermission 是否有修改金额的权限
     */
    private void showProductEditDialogWithEdit(PosActivityProductEntity product, int position, int inputFocusMode, boolean hasPermission) {
        // The callbacks below change the cart: dismissing through the callback deletes the
        // selected row, and confirming updates the quantity and reruns promotions.
        SelectedProductEditDialog dialog = new SelectedProductEditDialog((ActivityRoot) getActivity(), new ProductAttributeDialog.Callback() {
            @Override
            public void onDismiss() {
                // The callback's onDismiss removes the selected cart row, unlike the dialog's own
                // dismiss listener set further down.
                posPresenter.productCart.deleteSelected(getActivity());
            }

            @Override
            public void onConfirm(View v, PosActivityProductEntity product, double priceNew, double memberPrice, double productNumber, double productCount,
                                  ProductPromotionEntity productPromotionEntity) {

                // When the cart refuses the new count, only the product's sales volume is set and
                // the method returns; promotions are not recalculated and no new list is pushed.
                if (posPresenter.productCart.canUpdateQuantity(product, position, productCount)) {
                    posPresenter.productCart.updateQuantity(product, position, productCount);
                } else {
                    product.setSalesVolumes(productCount);
                    return;
                }

                // Works on a mutable copy of the current list, so the calculator can change it
                // before the result replaces the relay's value.
                ArrayList<ProductCartBinder.CartItem> productsInCart = new ArrayList<>(posPresenter.productCart.products.getList());

                // The member is left out (null) when the cart excludes members; otherwise the
                // current member goes into the order info with the discount and order type.
                posPresenter.promotionCalculator.getValue()
                        .calculate(new OrderInfoEntity(
                                productsInCart,
                                posPresenter.productCart.isMemberExcluded() ? null : posPresenter.member.getValue(),
                                posPresenter.getDiscount(),
                                posPresenter.getOrderType()
                        ), product, productNumber, productCount, productPromotionEntity);
                // Pushing the recalculated list as an unmodifiable wrapper refreshes the adapter
                // through its subscription.
                posPresenter.productCart.products.accept(Collections.unmodifiableList(productsInCart));
            }
        }, new ArrayList<>());

        // Price editing follows the general permission, while hasPermission is handed separately
        // to showProduct.
        dialog.setPriceEditable(posPresenter.permission.getValue().canEditPrice);
        dialog.setInputFocusMode(inputFocusMode);
        // Resets the edit-event relay to false when the dialog closes.
        dialog.setOnDismissListener(dialogInterface -> posPresenter.editProductEvent.accept(false));
        // Input focus is requested once the dialog is on screen, using the focus mode set above.
        dialog.setOnShowListener(dialogInterface -> dialog.focusInput());

        // The dialog is anchored to the list's selected view and receives the cart tag as a
        // string.
        dialog.showProduct(views.cartListView.getSelectedView(), product, String.valueOf(posPresenter.productCart.cartTag), posPresenter.permission.getValue(), hasPermission);
    }

    /**
     * Looks up every cart view from the activity once, grouping related views into small holder
     * classes.
     */
    static class CartViews {
        ListView cartListView;
        IconDotTextView emptyView;
        IconDotTextView deleteButton;
        SaleReturnViews saleReturnViews;
        SummaryViews summaryViews;
        OrderSimpleViews orderSimpleViews;
        SellOffViews sellOffViews;
        SellOffHeaderViews sellOffHeaderViews;
        CleanViews cleanViews;

        public CartViews(Activity activity) {
            saleReturnViews = new SaleReturnViews(activity.findViewById(com.ixsalia.diamond.R.id.sale_return_button_l));
            new TableNumberViews(activity.findViewById(com.ixsalia.diamond.R.id.llTableNumber));

            cartListView = activity.findViewById(com.ixsalia.diamond.R.id.product_body_selected);
            emptyView = activity.findViewById(com.ixsalia.diamond.R.id.body_selected_nodata);
            deleteButton = activity.findViewById(com.ixsalia.diamond.R.id.product_delete_button);
            summaryViews = new SummaryViews(activity.findViewById(com.ixsalia.diamond.R.id.tvSum_l));
            sellOffViews = new SellOffViews(activity.findViewById(com.ixsalia.diamond.R.id.sell_off_rl));
            sellOffHeaderViews = new SellOffHeaderViews(activity.findViewById(com.ixsalia.diamond.R.id.sell_off_list_header_rl));
            cleanViews = new CleanViews(activity.findViewById(com.ixsalia.diamond.R.id.sell_off_clean_ll));
            orderSimpleViews = new OrderSimpleViews(activity.findViewById(com.ixsalia.diamond.R.id.order_simple));
        }

        /**
         * Each holder casts its root to a fixed layout class, so changing a root's type in the
         * layout causes a ClassCastException here.
         */
        final static class OrderSimpleViews {
            LinearLayout root;

            OrderSimpleViews(View root) {
                this.root = (LinearLayout) root;
            }
        }

        final static class SaleReturnViews {
            RelativeLayout root;
            TextView button;

            SaleReturnViews(View root) {
                this.root = (RelativeLayout) root;
                root.findViewById(com.ixsalia.diamond.R.id.phone_takeout_icon);
                TextView label = (TextView) root.findViewById(com.ixsalia.diamond.R.id.sale_return_lab);
                this.button = (TextView) root.findViewById(com.ixsalia.diamond.R.id.sale_return_button);
            }
        }

        final static class SummaryViews {
            LinearLayout root;
            TextView sumAmountText;
            TextView qtyText;

            SummaryViews(View root) {
                this.root = (LinearLayout) root;
                TextView sumTaxText = (TextView) root.findViewById(com.ixsalia.diamond.R.id.tvSumTax);
                this.sumAmountText = (TextView) root.findViewById(com.ixsalia.diamond.R.id.tvSumAmount);
                this.qtyText = (TextView) root.findViewById(com.ixsalia.diamond.R.id.tvQty);
            }
        }

        final static class SellOffViews {
            RelativeLayout root;
            LinearLayout backButton;

            SellOffViews(View root) {
                this.root = (RelativeLayout) root;
                this.backButton = (LinearLayout) root.findViewById(com.ixsalia.diamond.R.id.back_to_main_page);
            }
        }

        final static class SellOffHeaderViews {
            RelativeLayout root;

            SellOffHeaderViews(View root) {
                this.root = (RelativeLayout) root;
            }
        }

        final static class CleanViews {
            LinearLayout root;
            IconDotTextView cleanButton;

            CleanViews(View root) {
                this.root = (LinearLayout) root;
                this.cleanButton = (IconDotTextView) root.findViewById(com.ixsalia.diamond.R.id.clean_button);
            }
        }

        private final static class TableNumberViews {
            TableNumberViews(View root) {
                LinearLayout layout = (LinearLayout) root;
                RecyclerView tableNumberList = (RecyclerView) root.findViewById(com.ixsalia.diamond.R.id.rvTableNumber);
            }
        }
    }

    /**
     * The footers are inflated with a null parent, so the root layout params in their XML are not
     * applied when the list adds them.
     */
    private static final class SelectedFooter {
        LinearLayout root;

        static SelectedFooter inflate(LayoutInflater inflater) {
            return new SelectedFooter(inflater.inflate(com.ixsalia.diamond.R.layout.pos_activity_selected_footer, null));
        }

        SelectedFooter(View root) {
            this.root = (LinearLayout) root;
            new PendingOrderButtonHolder(root.findViewById(com.ixsalia.diamond.R.id.pending_order_button));
        }

        final static class PendingOrderButtonHolder {
            PendingOrderButtonHolder(View root) {
                LinearLayout layout = (LinearLayout) root;
                root.findViewById(com.ixsalia.diamond.R.id.pending_order_icon);
                TextView pendingOrderText = (TextView) root.findViewById(com.ixsalia.diamond.R.id.pending_order_text);
            }
        }
    }

    private static final class CancelFooter {
        LinearLayout root;

        /**
         * Inflates the cancel footer layout, which the status 2 binding shows in debug mode.
         */
        static CancelFooter inflate(LayoutInflater inflater) {
            return new CancelFooter(inflater.inflate(com.ixsalia.diamond.R.layout.pos_activity_cancel_footer, null));
        }

        CancelFooter(View root) {
            this.root = (LinearLayout) root;
            new CancelOrderButtonHolder(root.findViewById(com.ixsalia.diamond.R.id.cancel_order_button));
        }

        final static class CancelOrderButtonHolder {
            CancelOrderButtonHolder(View root) {
                LinearLayout layout = (LinearLayout) root;
            }
        }
    }

    private static final class AddDishFooter {
        LinearLayout root;
        LinearLayout cancelButton;
        LinearLayout completeButton;

        /**
         * The cancel and complete buttons are looked up here so initClickListeners can attach
         * their handlers.
         */
        static AddDishFooter inflate(LayoutInflater inflater) {
            return new AddDishFooter(inflater.inflate(com.ixsalia.diamond.R.layout.pos_activity_add_dish_footer, null));
        }

        AddDishFooter(View root) {
            this.root = (LinearLayout) root;
            this.cancelButton = (LinearLayout) root.findViewById(com.ixsalia.diamond.R.id.ll_add_dish_cancel);
            this.completeButton = (LinearLayout) root.findViewById(com.ixsalia.diamond.R.id.ll_add_dish_complete);
        }
    }

    private static final class EditOrderFooter {
        LinearLayout root;

        /**
         * The footer has no child views of its own to look up; its root handles the click.
         */
        static EditOrderFooter inflate(LayoutInflater inflater) {
            return new EditOrderFooter(inflater.inflate(com.ixsalia.diamond.R.layout.pos_activity_edit_order_footer, null));
        }

        EditOrderFooter(View root) {
            this.root = (LinearLayout) root;
        }
    }
}
