/*
 * Runs the open-table flow of the point-of-sale screen. It looks up its views in the host
 * activity's root layout and reacts to the table list dialog's callbacks: open, transfer, merge,
 * close and open-with-member. It loads a table's pending order into the cart of the shared view
 * model, then submits the cart back as a pending order and prints a ticket. The view model comes
 * in through the constructor, while tableListDialog and the views are created in onAttach, so
 * every listener and display method depends on attach having run first. Two disposable groups
 * split subscription lifetimes: createDisposable ends in onDestroy and scanOrderDisposable ends in
 * onDetach.
 */
package com.ixsalia.main.module.newopentable;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.entity.PosActivityProductEntity;
import com.ixsalia.db.entity.ProductAttribute;
import com.ixsalia.db.entity.ProductAttributeRuleEntity;
import com.ixsalia.db.entity.ProductEntity;
import com.ixsalia.db.entity.VipEntity;
import com.ixsalia.db.entity.FoodProductEntity;
import com.ixsalia.db.entity.ProductSelection;
import com.ixsalia.db.product.ShopProvider;
import com.ixsalia.db.productext.ChargeRecordDb;
import com.ixsalia.db.schema.ProductAttributeRuleDao;
import com.ixsalia.diamond.R;
import com.ixsalia.entity.FormState;
import com.ixsalia.entity.TableOrderEntity;
import com.ixsalia.main.PosActivity;
import com.ixsalia.main.PosActivitySettementEntity;
import com.ixsalia.main.PosActivityRootViewModel;
import com.ixsalia.main.PosControl;
import com.ixsalia.main.SettlementSyncTask;
import com.ixsalia.main.TableChargeCalculator;
import com.ixsalia.main.module.productcart.ProductCartBinder;
import com.ixsalia.newopentable.StatusCallback;
import com.ixsalia.newopentable.TableOperationCallback;
import com.ixsalia.newopentable.dialog.TableListDialog;
import com.ixsalia.newopentable.order.PendingOrderConverter;
import com.ixsalia.opentable.OrderPrint;
import com.ixsalia.opentable.common.TableUtils;
import com.ixsalia.pos.hold.PendingFullOrderDetail;
import com.ixsalia.product.ProductMealSetDialog;
import com.ixsalia.sync.view.Sync;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.FragmentRoot;
import com.ixsalia.ui.dialog.ConfirmDialog;
import com.ixsalia.ui.dialog.LoadingDialog;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.LazyHolder;
import com.ixsalia.util.helpers.NumberFormatter;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.network.model.LqkDataResponse;
import com.ixsalia.util.network.model.LqkResponse;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class PosActivityNewOpenTableFragment extends FragmentRoot {

    /**
     * Tag under which the table list dialog is shown through the activity's support fragment
     * manager.
     */
    private static final String TAG2 = "tableListDialog";

    /**
     * Holds the table info bar. Only the root and the four text views below are kept as fields,
     * and showTableInfo fills them.
     */
    static final class TableInfoViews {
        RelativeLayout root;
        TextView areaTableInfo;
        TextView drawerInfo;
        TextView personInfo;
        TextView timeInfo;

        TableInfoViews(View root) {
            // The cast requires the view with id rl_opentable_info to be a RelativeLayout,
            // otherwise a ClassCastException is thrown here.
            this.root = ((RelativeLayout) root);
            root.findViewById(R.id.v_opentake_return);
            root.findViewById(R.id.v_opentake_hint);
            areaTableInfo = root.findViewById(R.id.area_table_info);
            drawerInfo = root.findViewById(R.id.drawer_info);
            personInfo = root.findViewById(R.id.person_info);
            TextView personUnit = root.findViewById(R.id.person_unit);
            timeInfo = root.findViewById(R.id.time_info);
            root.findViewById(com.ixsalia.wallet.R.id.view);
        }
    }

    /**
     * Views are looked up in the view passed in, which onAttach takes from the activity's
     * pos_activity_root layout.
     */
    static class OpenTableViews {
        private View topSetting;
        private View cancelButton;
        TextView settlementButton;
        TextView takeOrderButton;

        TableInfoViews infoViews;

        View openTableInfo;

        // 快速结算
        View rapidSettlement;

        /**
         * <p>
         *     扫码收款提示
         * </p>
         */
        TextView scanCodePaymentTip;

        OpenTableViews(View rootView) {
            View rlOpentableInfo = rootView;

            infoViews = new TableInfoViews(rootView.findViewById(R.id.rl_opentable_info));

            settlementButton = (TextView) rootView.findViewById(R.id.settlement_button);
            topSetting = rootView.findViewById(R.id.top_setting);
            rootView.findViewById(R.id.rl_open_table);
            openTableInfo = rootView.findViewById(R.id.tv_open_table_info);
            TextView tvOpenTable = (TextView) rootView.findViewById(R.id.tv_open_table);
            cancelButton = rootView.findViewById(com.ixsalia.db.R.id.tv_cancel);
            rapidSettlement = rootView.findViewById(R.id.ll_rapid_settlement);
            // setOpenTableVisible keeps this tip and settlementButton in opposite visibility
            // states.
            scanCodePaymentTip = (TextView) rootView.findViewById(R.id.tv_experience_a_scan_code_payment);
            takeOrderButton = (TextView) rootView.findViewById(R.id.takeorder_button);
        }
    }

    /**
     * Built in onAttach. Any code that touches it before attach fails with a NullPointerException.
     */
    private OpenTableViews views;

    /**
     * Shared state: product cart, order mode, target pending order and the rapid-settlement flag,
     * all read and written through this object.
     */
    private PosActivityRootViewModel posViewModel;
    /**
     * Holds the dismiss-event subscription from onCreate and each combination check from
     * completeOrder. It is cleared in onDestroy.
     */
    private CompositeDisposable createDisposable = new CompositeDisposable();
    /**
     * Cleared in onDetach. Clearing disposes the scan-order stream, and its doOnDispose hook then
     * removes the scan-order child fragment.
     */
    private CompositeDisposable scanOrderDisposable = new CompositeDisposable();

    public PosActivityNewOpenTableFragment(PosActivityRootViewModel posViewModel) {
        this.posViewModel = posViewModel;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dismisses the table list dialog on each dismiss event, but only when the dialog exists
        // and is currently showing, so an event while it is null or hidden does nothing.
        createDisposable.add(posViewModel
                .dialogEvents
                .dismissEvents
                .subscribe(settlementEvent -> {
                    if (tableListDialog != null) {
                        if (tableListDialog.getDialog() != null && tableListDialog.getDialog().isShowing()) {
                            tableListDialog.dismiss();
                        }
                    }
                })
        );
    }

    /**
     * Set to isTransfer by showCompleteOrderButton. When true, tapping the info bar may ask
     * whether to save before leaving; when false, the tap resets the table state directly.
     */
    private boolean isCompleteOrder;
    /**
     * Created on first use by showLoading and reused afterwards.
     */
    private LoadingDialog loadingDialog = null;

    private TableListDialog tableListDialog;
    /**
     * create() supplies the meal-set selection dialog. Its confirm callback adds the chosen meal
     * set to the cart.
     */
    private LazyHolder<ProductMealSetDialog> mealSetDialogs = new LazyHolder<ProductMealSetDialog>() {
        @Override
        protected ProductMealSetDialog create() {
            return new ProductMealSetDialog(getActivity(), new ProductMealSetDialog.Callback() {
                @Override
                public void onConfirm(FoodProductEntity mealSet) {
                    posViewModel.productCart.addProduct(mealSet);
                }
            });
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Views come from activity.findViewById and the dialog uses getSupportFragmentManager, so
        // any host that is not an AppCompatActivity is rejected with a RuntimeException.
        if (!(context instanceof AppCompatActivity)) {
            throw new RuntimeException("no idea how to continue");
        }
        AppCompatActivity activity = (AppCompatActivity) context;
        View rootView = activity.findViewById(R.id.pos_activity_root);
        // Views must exist before setupListeners, because it attaches click listeners to them.
        views = new OpenTableViews(rootView);
        setupListeners(activity);
        setupScanOrderFragment();
    }

    /**
     * Folds the taste surcharge into the product in place. Example: price 20.0, memberPrice 18.0
     * and a calculationValue result of 3.0 give price 23.0 and memberPrice 21.0, and the taste
     * names are appended to the name in brackets. With null or empty tastes the surcharge is 0 and
     * the name is unchanged.
     */
    private static void applyTastePrice(PendingFullOrderDetail.Product product) {
        ArrayList<ProductAttributeRuleEntity> tastes = product.tastesEntities;
        ShopProvider shopProvider = new ShopProvider();
        final double tastePrice;
        String name = product.name;
        double price = product.price;
        if (tastes != null && !tastes.isEmpty()) {
            tastePrice = ProductAttribute.calculationValue(price, tastes, shopProvider.create(new ShopProvider.ProviderKey()).build());
            ProductAttributeRuleEntity.getNames(null, tastes).toString();
            name = name + "[" + ProductAttributeRuleEntity.getNames(null, tastes).toString() + "]";
        } else {
            tastePrice = Double.valueOf(0);
        }
        product.price = price + tastePrice;
        product.name = name;
        product.memberPrice += tastePrice;
    }

    /**
     * Wires the info bar, table info and cancel clicks, then creates tableListDialog and handles
     * its table callbacks.
     */
    private void setupListeners(AppCompatActivity activity) {

        views.infoViews.root.setOnClickListener(view -> {
            TrackViewHelper.trackViewOnClick(view);
            // Decision order: a view-model reset request wins; next, a completed-order state
            // either closes or asks to save; any other state resets directly.
            if (posViewModel.shouldResetTable()) {
                resetOpenTableState();
            } else {
                if (isCompleteOrder) {
                    int count = posViewModel.productCart.getProductCount();
                    // Closes without asking only when the cart has products, the last pending
                    // product came from the pending order, and nothing was newly added. Example:
                    // count 3, last item from the pending order, addedProducts empty gives
                    // checkOrderThenClose. Count 0 or any added product shows the save prompt.
                    if (count != 0 && (count < 0 || posViewModel.productCart.getPendingProducts().get(count - 1).isFromPendingOrder()) && posViewModel.productCart.addedProducts.getValue().isEmpty()) {
                        checkOrderThenClose();
                    } else {
                        showQuitSaveDialog();
                    }
                } else {
                    resetOpenTableState();
                }
            }
        });

        views.openTableInfo.setOnClickListener(view -> {
            TrackViewHelper.trackViewOnClick(view);
            // The lambda reads tableListDialog when clicked, so assigning the field further down
            // in this method is enough.
            tableListDialog.showSafely("", activity.getSupportFragmentManager(), TAG2);
        });

        views.cancelButton.setOnClickListener(view -> {
            TrackViewHelper.trackViewOnClick(view);
            checkOrderThenClose();
        });

        // Each callback below receives a TableOrderEntity chosen in the dialog and turns it into
        // cart state, a printed ticket or a settlement sync.
        tableListDialog = new TableListDialog();
        tableListDialog.setCallback(new TableOperationCallback() {

            // Current settlement job, kept so onRetry can schedule the same task again. It is
            // cleared when the settlement is ready.
            SettlementSyncTask syncTask = null;

            @Override
            public void onTableOpen(@NonNull TableOrderEntity table) {
                // Copies the table into a new order and folds taste prices into every product,
                // then prints an empty-table ticket when any products exist. The cart is not
                // touched here.
                PendingFullOrderDetail order = new PendingFullOrderDetail();
                // 设置就餐人数
                order.header = table.header;
                // The party size arrives as a string and is parsed by StringUtils.toInt.
                order.header.realPeople = StringUtils.toInt(table.getPerson());
                // 基础商品
                for (PendingFullOrderDetail.Product product : table.baseProducts) {
                    applyTastePrice(product);
                    order.baseProducts.add(product);
                }
                // Starts true if there are base products. Otherwise it becomes true at the first
                // modify entry that has products, and once true it stays true.
                boolean isPrint = !table.baseProducts.isEmpty();//下单是否有打印
                // 点菜商品
                for (PendingFullOrderDetail.ModifyEntry modifyEntry : table.modifyEntries) {
                    PendingFullOrderDetail.ModifyEntry newM = new PendingFullOrderDetail.ModifyEntry();
                    for (PendingFullOrderDetail.Product product : modifyEntry.products) {
                        applyTastePrice(product);
                        newM.products.add(product);
                    }
                    newM.modifyTime = modifyEntry.modifyTime;
                    if (!isPrint) {
                        isPrint = !modifyEntry.products.isEmpty();
                    }
                    order.modifyEntries.add(newM);
                }
                //是否有商品是需要打印
                if (isPrint) {
                    OrderPrint.emptyTablePrint(order);//打印空单
                }
            }

            @Override
            public void onTableTransfer(@NonNull TableOrderEntity table) {
                // 设置就餐人数
                table.header.realPeople = StringUtils.toInt(table.getPerson());
                // In either case the table is loaded as a transfer: isCompleteOrder becomes true,
                // and table.baseProducts is emptied after the cart is built.
                if (!table.baseProducts.isEmpty()) {
                    showCompleteOrderButton(table, false, true);
                } else {
                    showCompleteOrderButton(table, false, true);
                }

            }


            @Override
            public void onTableMerge(@NonNull TableOrderEntity table) {
                // 设置就餐人数
                table.header.realPeople = StringUtils.toInt(table.getPerson());
                // Merge loads the full timeline, with isTransfer false, so isCompleteOrder becomes
                // false and an info-bar tap resets directly.
                showCompleteOrderButton(table, false, false);

            }

            @Override
            public void onTableClose(@NotNull TableOrderEntity table) {
                // 设置就餐人数
                table.header.realPeople = StringUtils.toInt(table.getPerson());
                // Must run before the fee item below: for a timed table, showTableInfo computes
                // and stores tableTimeCostCalculationAmount, which the fee item reads.
                showTableInfo(table);
                // 设置流水单号
                table.header.settlementID = RootApplication.getDbHelper().getUserId();
                // Built after settlementID is assigned, so the JSON carries it.
                String tableInfo = buildTableInfoJson(table);
                table.header.tableInfo = tableInfo;
                // Passes isUpdateTable true, so the order is loaded through startEditTableOrder,
                // and the product page opens unless the cart is empty.
                applyOrderToPos(table, true, false);
                //关闭对话框
                tableListDialog.dismiss();
                // 刷新按钮
                refreshOpenTableButtons();
                views.takeOrderButton.setVisibility(View.GONE);
                if (table.isOpenTimer()) {
                    // Adds the computed table time fee as a cart item. The amount is the value
                    // stored by showTableInfo above, and one argument switches between 0 and 1 on
                    // the table-cost flag setting.
                    ProductEntity feeEntity = new ProductEntity(
                            6L,
                            getString(R.string.tv_table_cost),
                            "",
                            table.getTableTimeCostCalculationAmount(),
                            1000.0,
                            600001,
                            AppConfiguration.getInstance().isTableCostFlagEnabled() ? 0L : 1L,
                            "",
                            table.getTableTimeCostCalculationAmount(),
                            "",
                            table.getTableTimeCostCalculationAmount()
                    );
                    feeEntity.setDateTime(System.currentTimeMillis());
                    PosActivityProductEntity product =
                            new PosActivityProductEntity(feeEntity, posViewModel.productCart.priceSettings.getValue());
                    // Marked as coming from the pending order, so the info-bar check treats it as
                    // an existing item rather than a new addition.
                    product.setOid(1L);
                    product.setFromPendingOrder(true);
                    addProductToCart(product);
                }

            }

            @Override
            public void onTableOpenWithMember(@NotNull TableOrderEntity table, VipEntity member, @NotNull StatusCallback status) {
                // Shows the loading dialog, builds a settlement entity for the table and member,
                // and runs the sync on RxJava's io scheduler. Outcomes go back through status.
                showLoading(true);
                // 设置打印台位信息
                String tableInfo = buildTableInfoJson(table);
                table.header.tableInfo = tableInfo;
                PendingOrderConverter.INSTANCE.clearZeroQtyPrices(table);
                syncTask = null;
                // Callback mapping: ready sends a success response; finished sends failure with an
                // empty message; order failed sends failure with the server message; complete
                // hides the loading dialog.
                syncTask = new SettlementSyncTask(getActivity(), TableOrderSettlement.INSTANCE.buildSettlementEntity(table, member), false,
                        new SettlementSyncTask.SettlementCallback() {
                            @Override
                            public void onSettlementReady(PosActivitySettementEntity settlementEntity, boolean isSyncSuccess) {
                                syncTask = null;
                                status.onStatusReceived(new LqkResponse(true, 0, ""));
                            }

                            @Override
                            public void onRetry() {
                                // Reschedules the same task instance held in syncTask.
                                Schedulers.io().scheduleDirect(syncTask);
                            }

                            @Override
                            public void onProductSync() {
                                // Opens the Sync activity when the task asks for a product sync.
                                Intent intent = new Intent(activity, Sync.class);
                                activity.startActivity(intent);
                            }

                            @Override
                            public void onComplete() {
                                showLoading(false);
                            }

                            @Override
                            public void onFinished() {
                                status.onStatusReceived(new LqkResponse(false, 0, ""));
                            }

                            @Override
                            public void onOrderFailed(String orderNo, String msg) {
                                status.onStatusReceived(new LqkResponse(false, 0, msg));
                            }
                        });
                Schedulers.io().scheduleDirect(syncTask);
            }
        });
    }

    /**
     * Adds a product unless it is sold out. Meal sets take one of three routes, decided by the
     * item list built from the database.
     */
    private void addProductToCart(ProductEntity product) {
        if (product.isNormal) { // 没沽清
            if (product instanceof FoodProductEntity) {
                FoodProductEntity mealSet = (FoodProductEntity) product;
                // Both database helpers are closed as soon as the item list is built.
                ChargeRecordDb chargeRecordDb = new ChargeRecordDb(getActivity());
                ProductAttributeRuleDao productAttributeRuleDao = new ProductAttributeRuleDao(getActivity());
                ArrayList<ProductSelection> productItemList = mealSet.obtProductItemOfMealSet(chargeRecordDb, productAttributeRuleDao);
                productAttributeRuleDao.close();
                chargeRecordDb.close();

                // A null list adds the meal set directly, provided it passes the sell-off check.
                // An empty list only shows a toast. A non-empty list opens the selection dialog,
                // but only while the fragment is at least RESUMED; in any other state nothing is
                // added.
                if (productItemList == null) {
                    if (!PosControl.checkSellOffMealSet(getActivity(), mealSet)) {
                        // 没通过沽清校验，不能继续将套餐加入购物车
                        return;
                    }
                    posViewModel.productCart.addProduct(product);
                } else if (productItemList.isEmpty()) {
                    ToastUtils.instance.showResource(R.string.pos_product_mealset_noproduct);
                } else if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    mealSetDialogs.get()
                            .bindMealSet(mealSet, productItemList, posViewModel.saleDateLimitProductType.currentValue(), posViewModel.permission.getValue());
                }
            } else {
                posViewModel.productCart.addProduct(product);
            }
        } else {
            ToastUtils.instance.showText(getString(R.string.pos_sell_out_tip));
        }
    }

    // region 提交挂单

    private void submitPendingOrder(TableOrderEntity currentTableInfo, boolean isUpdateTable, FormState formState) {
        // Hides any spinner left by completeOrder, so the form-error return below leaves no
        // loading dialog on screen.
        showLoading(false);
        // An invalid form shows its error and stops, and nothing is submitted.
        if (!formState.getEnabled()) {//表单校验
            posViewModel.productCart.showFormError(getActivity(), formState);
            return;
        }
        // When useSalesPrice is set, each pending product's salesPrice is overwritten with its
        // price. The order type is -1 when no target pending order is set, otherwise the target's
        // orderType.
        PendingFullOrderDetail order = PendingFullOrderDetail.
                createPendingOrder(toPosProducts(posViewModel.productCart.getPendingProducts(), posViewModel.useSalesPrice.getValue()), posViewModel.targetPendingOrder.getValue() == PosActivityRootViewModel.NO_TARGET_PENDING_ORDER ? -1 : posViewModel.targetPendingOrder.getValue().orderType);
        // For an already opened table, type, title, area and party size are copied from the table
        // so the submitted header matches it.
        if (currentTableInfo != null) {
            //如果是已开台的订单需要修正一下运营数据
            order.header.orderType = currentTableInfo.header.orderType;//修正订单类型
            order.header.tableTitle = currentTableInfo.header.tableTitle;//修正桌号名称
            order.header.areaID = currentTableInfo.header.areaID;//修正台区ID
            order.header.realPeople = StringUtils.toInt(currentTableInfo.getPerson());//修正开台信息-就餐人数
        }
        // The target is cleared before submitting, so the next order starts with no target whether
        // or not this one succeeds.
        posViewModel.targetPendingOrder.accept(PosActivityRootViewModel.NO_TARGET_PENDING_ORDER);//重置指定挂单
        // 提交挂单信息
        showLoading(true);
        // Newly added products are passed on as they are, without the salesPrice rewrite.
        tableListDialog.submitOrder(order, toPosProducts(posViewModel.productCart.addedProducts.getValue(), false), new Function1<LqkDataResponse<PendingFullOrderDetail.ModifyEntry>, Unit>() {
            @Override
            public Unit invoke(LqkDataResponse<PendingFullOrderDetail.ModifyEntry> bLqkResponse) {
                // On failure, shows the server message, or a fallback chosen by isUpdateTable,
                // then re-enables the take-order button.
                if (!bLqkResponse.getLqkResponse().isResult()) {
                    ToastUtils.instance.showText(StringUtils.isBlank(bLqkResponse.getLqkResponse().getMessage())
                            ? getActivity().getString(isUpdateTable ? R.string.pos_user_fail : R.string.pos_edit_fail)
                            : bLqkResponse.getLqkResponse().getMessage());
                    showLoading(false);
                    views.takeOrderButton.setEnabled(true);
                    return null;
                }
                // On success: notify the view model, empty the cart, hide the info bar and refresh
                // the pending orders, then print.
                posViewModel.onPendingOrderSubmitted();
                posViewModel.productCart.clear();// 清空收银台
                showTableInfo(null);// 关闭开台信息
                posViewModel.refreshPendingOrders();// 刷新挂单按钮
                // completeOrder passes isTransfer here. A transfer prints a new-order ticket from
                // the returned products and the order note; any other case prints an edit ticket
                // with the operator's name.
                if (isUpdateTable) {
                    PendingFullOrderDetail detail = new PendingFullOrderDetail();
                    detail.header = order.header;
                    if (!StringUtils.isBlank(currentTableInfo.getOrderNote())) {
                        detail.header.notes = new ArrayList<String>(Collections.singleton(currentTableInfo.getOrderNote()));
                    }
                    detail.baseProducts = bLqkResponse.getPayload().products;
                    OrderPrint.createOrderToPrint(getActivity(), detail, false, 2);
                } else {
                    currentTableInfo.header.operator = TableUtils.getUserName(RootApplication.getDbHelper().getUserId());
                    OrderPrint.editOrderToPrint(RootApplication.getInstance(), currentTableInfo, bLqkResponse.getPayload(), false, false, 2);
                }

                ToastUtils.instance.showText(getActivity().getString(isUpdateTable ? R.string.pos_main_create_success : R.string.pos_edit_success));
                refreshOpenTableButtons();// 刷新按钮
                views.takeOrderButton.setVisibility(View.GONE);
                // 隐藏开台信息
                showTableInfo(null);
                showLoading(false);
                views.takeOrderButton.setEnabled(true);
                return null;
            }
        });
    }

    /**
     * Returns a new list that refers to the same product objects. With needSalesPrice set, each
     * original product's salesPrice is changed in place.
     */
    private ArrayList<PosActivityProductEntity> toPosProducts(Collection<PosActivityProductEntity> collection, boolean needSalesPrice) {
        ArrayList<PosActivityProductEntity> list = new ArrayList<>();
        if (needSalesPrice) {
            for (PosActivityProductEntity product : collection) {
                product.setSalesPrice(product.getPrice());
                list.add(product);
            }
        } else {
            list.addAll(collection);
        }
        return list;
    }

    // endregion

    // region 开台信息

    private void showTableInfo(TableOrderEntity table) {
        // Null hides the info bar and brings back the top settings and the open-table entry.
        if (table == null) {
            views.infoViews.root.setVisibility(View.GONE);
            views.topSetting.setVisibility(View.VISIBLE);
            views.openTableInfo.setVisibility(View.VISIBLE);
        } else {
            if (table.isOpenTimer()) {
                // 计时开启时售价显示计算的台位费
                TableChargeCalculator openTableChargeManager = new TableChargeCalculator();
                // A start time of 0 or less falls back to the order time. An end time of 0 or less
                // falls back to now, but never earlier than orderTime + 1 ms, so the billing
                // window always has positive length.
                long billingStartTime = table.getBillingStartTime() > 0 ? table.getBillingStartTime() : table.getOrderTime();
                long billingEndTime = table.getBillingEndTime() > 0 ? table.getBillingEndTime() : Math.max(System.currentTimeMillis(), table.getOrderTime() + 1);
                double timeUnit = openTableChargeManager.getBillingUnits(new Date(billingStartTime), new Date(billingEndTime), table.getFeeType());
                // Fee is billing units times the hourly fee, rounded by formatting and parsing
                // back. Example: 2.5 units at 30 gives 75.0. Start, end and amount are written
                // back to the table for later readers.
                double tableTimeBill = timeUnit * table.getHourFee();
                tableTimeBill = StringUtils.instance.toDouble(NumberFormatter.instance.formatDouble(tableTimeBill));
                table.setBillingStartTime(billingStartTime);
                table.setBillingEndTime(billingEndTime);
                table.setTableTimeCostCalculationAmount(tableTimeBill);
                views.infoViews.drawerInfo.setText(getString(R.string.tv_table_cost) + " " + table.getTableTimeCostCalculationAmount());
            } else {
                views.infoViews.drawerInfo.setText("");
            }
            views.openTableInfo.setVisibility(View.GONE);
            views.infoViews.areaTableInfo.setText(table.getTableEntity().getAreaName()
                    + table.getTableEntity().getTableName()
                    + table.getCustomizeName());
            views.infoViews.personInfo.setText("" + table.getTableEntity().getPerson());
            SimpleDateFormat outputFormatter = new SimpleDateFormat(getString(com.ixsalia.db.R.string.pos_pos_SimpleDateFormatPoint));
            // Shows the current time, not the order time.
            views.infoViews.timeInfo.setText(outputFormatter.format(new Date()));
            views.infoViews.root.setVisibility(View.VISIBLE);
            views.topSetting.setVisibility(View.INVISIBLE);
            // Empties the added-products list, so the info-bar check and the later submission
            // start with no newly added items.
            if (posViewModel.productCart.addedProducts.getValue().size() > 0) {
                posViewModel.productCart.addedProducts.accept(new ArrayList<>());
            }
        }
    }

    // endregion

    // region 生命周期

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes the dismiss-event subscription and any pending combination checks.
        createDisposable.clear();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Disposing here triggers doOnDispose in setupScanOrderFragment, which removes the
        // scan-order child fragment.
        scanOrderDisposable.clear();

        clearTableListDialog();
    }

    // 清空dialog
    private void clearTableListDialog() {
        // After detach the field is null. The onCreate subscription and checkOrderThenClose check
        // for null, but the click listeners do not.
        tableListDialog = null;
    }

    /**
     * Subscribes to scanOrderEnabled mapped through BooleanResultFunction. True adds a scan-order
     * child fragment, false removes the current one, and disposal removes whatever is registered
     * under the tag.
     */
    private void setupScanOrderFragment() {
        // 展示 or 关闭扫码点单服务
        scanOrderDisposable.add(posViewModel.scanOrderEnabled
                .map(BooleanResultFunction.INSTANCE)
                .doOnDispose(() -> {
                    // Removes the child registered under PosActivityNewScanOrderFragment.TAG at once,
                    // with commitNow.
                    Fragment scanOrderFragment = getChildFragmentManager().findFragmentByTag(PosActivityNewScanOrderFragment.TAG);
                    if (scanOrderFragment != null && !getChildFragmentManager().isDestroyed()) {
                        // The disposal path finds the child by tag rather than through the field.
                        // Removal only runs while the child manager is not destroyed.
                        getChildFragmentManager().beginTransaction().remove(scanOrderFragment).commitNowAllowingStateLoss();
                    }
                })
                .subscribe(aBoolean -> {
                    if ((Boolean) aBoolean) {
                        // The child is added by tag without a container view, and the field keeps
                        // it so a later false value can remove it.
                        scanOrderFragment = new PosActivityNewScanOrderFragment(posViewModel);
                        getChildFragmentManager().beginTransaction().add(scanOrderFragment, PosActivityNewScanOrderFragment.TAG).commitAllowingStateLoss();
                    } else {
                        if (scanOrderFragment != null) {
                            getChildFragmentManager().beginTransaction().remove(scanOrderFragment).commitAllowingStateLoss();
                            scanOrderFragment = null;
                        }
                    }
                }));
    }

    /**
     * Set and cleared by the scan-order subscription.
     */
    PosActivityNewScanOrderFragment scanOrderFragment;

    /**
     * The scan-order switch's value on its way to the scan-order child (BooleanResultFunction passes it on
     * unchanged); nothing in the first commit says more is done with it here.
     */
    static void applyOpenTableResult(Boolean enabled) {
    }

    /**
     * Asks whether to save before leaving. The cancel callback clicks the take-order button, which
     * completes the order through the listener set in showCompleteOrderButton; confirm closes
     * without saving.
     */
    private void showQuitSaveDialog() {

        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), new ConfirmDialog.ConfirmListener() {

            @Override
            public void onCancel() {
                views.takeOrderButton.performClick();
            }

            @Override
            public void onDismiss() {

            }

            @Override
            public void onConfirm() {
                checkOrderThenClose();
            }
        });

        confirmDialog.setTitle(getString(com.ixsalia.db.R.string.pos_quit_save_hint_dialog_title));
        confirmDialog.setLinkedMessage(getString(com.ixsalia.db.R.string.pos_quit_save_hint_dialog_msg));
        confirmDialog.setRightButtonText(getString(com.ixsalia.db.R.string.pos_quit_save_hint_dialog_sure));
        confirmDialog.setButtonLabel(getString(com.ixsalia.db.R.string.pos_quit_save_hint_dialog_cancel));
        confirmDialog.show();
    }

    //  region 状态重置

    private void resetOpenTableState() {
        showTableInfo(null);
        // Only in order modes 6 and 7 are the cart, the pending orders and the buttons reset as
        // well; in any other mode only the info bar is hidden.
        if (posViewModel.orderMode.getValue() == 6 || posViewModel.orderMode.getValue() == 7) {
            posViewModel.productCart.clear();// 清空收银台
            posViewModel.refreshPendingOrders();
            refreshOpenTableButtons();
            views.takeOrderButton.setVisibility(View.GONE);
        }
    }

    /**
     * When the dialog reports an empty order and holds a pending table, the table is released
     * first and the state resets only on success; a failure shows the message or a fallback. A
     * null dialog or a non-empty order resets at once.
     */
    private void checkOrderThenClose() {
        TableOrderEntity table;
        // 如果开台的商品为空
        if (tableListDialog != null && tableListDialog.isOrderEmpty()) {
            if ((table = tableListDialog.getViewModel2().getPendingOrder().getValue()) != null) {
                tableListDialog.getViewModel2().releaseTable(table.getTableEntity().getTableId(), table.getId(), rs -> {
                    if (rs.isSuccess()) {
                        resetOpenTableState();
                    } else {
                        ToastUtils.instance.showText(StringUtils.isBlank(rs.getMessage())
                                ? getString(R.string.pos_activity_settlement_dialog_load_fail_message)
                                : rs.getMessage());
                    }
                    return null;
                });
            }
        } else {
            resetOpenTableState();
        }

    }
    // endregion

    // region 修饰

    // 刷新收银台开台结算按钮的显示
    private void refreshOpenTableButtons() {
        // When the scan-payment tip applies, the tip replaces the settlement button and rapid
        // settlement is hidden and reported as false; otherwise the settlement button shows and
        // rapid settlement follows the settings.
        if (CommonUtil.shouldShowScanPaymentTip()) {
            setOpenTableVisible(true);
            views.rapidSettlement.setVisibility(View.GONE);
            posViewModel.rapidSettlementVisible.accept(false);
        } else {

            setOpenTableVisible(false);
            showRapidSettlementButton();
        }
    }

    private void openProductPage() {
        ((PosActivity) getActivity()).resetOrderPanel();
        posViewModel.navigation.showProductPage.accept(new Object());
    }

    private void setOpenTableVisible(boolean isVisible) {
        views.scanCodePaymentTip.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        views.settlementButton.setVisibility(isVisible ? View.GONE : View.VISIBLE);
    }

    /**
     * The button becomes visible if either setting allows it. The view-model flag is set to true
     * even when the button stays hidden.
     */
    public void showRapidSettlementButton() {//展示点单台位结算按键
        boolean isShowPosMainRapid = RootApplication.getDbHelper().isRapidSettlementEnabled();
        boolean isPosRapid = PosControl.isShowPosMainRapid();
        if (isShowPosMainRapid || isPosRapid) {
            views.rapidSettlement.setVisibility(View.VISIBLE);
        }
        posViewModel.rapidSettlementVisible.accept(true);
    }

    // endregion

    // region 辅助方法

    // 完成点单
    private void completeOrder(TableOrderEntity table, boolean isUpdateTable) {
        // Combination products are validated asynchronously before submitting. With none,
        // submission goes ahead with a new FormState.
        showLoading(true);
        ArrayList<PosActivityProductEntity> combinationProductList = posViewModel.productCart.getCombinationProducts();
        if (!combinationProductList.isEmpty()) {//购物车搭配商品拆分校验
            // Kept in createDisposable, so a check still pending is disposed in onDestroy.
            createDisposable.add(posViewModel.productCart.checkCombinationProducts(combinationProductList).subscribe(formState -> {
                submitPendingOrder(table, isUpdateTable, formState);
            }));
        } else {
            submitPendingOrder(table, isUpdateTable, new FormState());
        }
    }

    // 展示完成点单按钮
    private void showCompleteOrderButton(TableOrderEntity table, boolean isUpdateTable, boolean isTransfer) {
        isCompleteOrder = isTransfer;
        // 设置台位信息
        showTableInfo(table);
        // 加载订单到收银台
        applyOrderToPos(table, isUpdateTable, isTransfer);
        if (isTransfer) {
            // Runs after the cart items are built, so the cart keeps the products while the
            // table's own list is emptied.
            table.baseProducts.clear();
        }
        // 点单时关闭选桌dialog
        tableListDialog.dismiss();
        // 仅显示完成点单按钮
        views.rapidSettlement.setVisibility(View.GONE);
        posViewModel.rapidSettlementVisible.accept(false);
        views.settlementButton.setVisibility(View.GONE);
        views.scanCodePaymentTip.setVisibility(View.GONE);
        views.takeOrderButton.setSelected(true);
        views.takeOrderButton.setActivated(true);
        views.takeOrderButton.setText(com.ixsalia.db.R.string.pos_opentable_complete_order);
        views.takeOrderButton.setVisibility(View.VISIBLE);
        views.takeOrderButton.setEnabled(true);
        // Captures this table, and isTransfer becomes completeOrder's isUpdateTable, which chooses
        // between the new-order and edit tickets.
        views.takeOrderButton.setOnClickListener(view -> {
            TrackViewHelper.trackViewOnClick(view);
            completeOrder(table, isTransfer);
        });
    }

    // 加载订单到收银台
    private void applyOrderToPos(PendingFullOrderDetail order, boolean isUpdateTable, boolean isTransfer) {
        String accountValue = String.valueOf(86003L);
        // The account id is written only when it differs, so an unchanged value is not emitted
        // again.
        if (!accountValue.equals(posViewModel.productCart.accountId.getValue())) {
            posViewModel.productCart.accountId.accept(accountValue);
        }
        // 加载订单
        loadOrderIntoCart(order, isUpdateTable, isTransfer);
        // For an edit load, an empty cart shows the select-dishes toast; otherwise the product
        // page opens.
        if (isUpdateTable) {
            if (posViewModel.productCart.getPendingProducts().isEmpty()) {
                // 提示选择商品
                ToastUtils.instance.showResource(R.string.pos_select_dishes);
            } else {
                // 跳转到商品页面
                openProductPage();
            }
        }
        // Keeps the top settings hidden while the info bar is visible.
        if (views.infoViews.root.getVisibility() == View.VISIBLE) {
            // 隐藏设置选项
            views.topSetting.setVisibility(View.INVISIBLE);
        }
    }

    // 加载订单数据
    private void loadOrderIntoCart(PendingFullOrderDetail order, boolean isUpdateTable, boolean isTransfer) {
        // Only order type 7 is loaded. Null or any other type leaves the cart untouched.
        if (order == null || order.header.orderType != 7) {
            return;
        }
        PendingOrderConverter.INSTANCE.clearZeroQtyPrices(order);
        posViewModel.productCart.clear();
        posViewModel.cartMode.accept(17);
        posViewModel.setOrderHeader(order.header);
        if (isUpdateTable) {//编辑
            posViewModel.startEditTableOrder();
        } else {//开台
            posViewModel.startOpenTableOrder();
        }
        // Clears any member carried over from a previous order.
        posViewModel.setVip(VipEntity.VIP_ENTITY_NONE);
        List<ProductCartBinder.CartItem> items = new ArrayList<>();
        // A transfer lists base products with the flag set and no time headers. Otherwise a header
        // dated by the first base product comes first, then each modify entry with products gets a
        // header with its modifyTime. Example: 2 base products and entries of 3 and 0 products
        // give header, p, p, header, p, p, p.
        if (isTransfer) {
            for (PendingFullOrderDetail.Product product : order.baseProducts) {
                items.add(new ProductCartBinder.CartItem.ProductCartItem(product, true));
            }
        } else {
            int position = 0;
            for (PendingFullOrderDetail.Product product : order.baseProducts) {
                if (position == 0) {
                    items.add(new ProductCartBinder.CartItem.TimeCartItem(new Date(product.dateTime)));
                }
                items.add(new ProductCartBinder.CartItem.ProductCartItem(product));
                position++;
            }
            for (PendingFullOrderDetail.ModifyEntry modifyEntry : order.modifyEntries) {
                position = 0;
                for (PendingFullOrderDetail.Product product : modifyEntry.products) {
                    if (position == 0) {
                        items.add(new ProductCartBinder.CartItem.TimeCartItem(modifyEntry.modifyTime));
                        position = 1;
                    }
                    items.add(new ProductCartBinder.CartItem.ProductCartItem(product));
                }
            }
        }
        posViewModel.productCart.setCartItems(items);
    }

    // 构建台位信息的json字符串
    private String buildTableInfoJson(TableOrderEntity table) {
        // Returns an empty string for a null table, and also after logging a JSONException.
        if (table == null) {
            return "";
        }
        try {
            // createTime is written in epoch milliseconds, and party size, drawerID and
            // settlementID are parsed to numbers through StringUtils.
            JSONObject jsonObject = new JSONObject()
                    // 台结订单类型
                    .put("settlementOrderType", table.getTableOrderSettlementState())
                    .put("orderId", table.getId())
                    .put("createTime", table.header.createTime.getTime())
                    .put("tableTitle", table.header.tableTitle)
                    .put("actual_person", StringUtils.toInt(table.getPerson()))
                    .put("drawerID", StringUtils.toLong(table.header.drawerID))
                    .put("drawerName", table.header.drawerName)
                    .put("settlementID", StringUtils.toLong(table.header.settlementID));
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }


    public void showLoading(boolean show) {
        // Does nothing while the activity is finishing. requireActivity throws an
        // IllegalStateException if the fragment is not attached.
        if (CommonUtil.isActivityFinishing(requireActivity())) return;
        if (show) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(requireActivity());
                loadingDialog.setCancelable(false);
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } else if (loadingDialog != null) {
            // Cancels the dialog but keeps the instance, so the next show reuses it.
            loadingDialog.cancel();
        }
    }

    // endregion

}
