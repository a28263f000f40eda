/*
 * Connects the pending-order screen to the network and to settlement. It loads orders into a
 * PendingOrderView, sends order operations and reloads the list after a successful one. It also
 * turns one pending order into a settlement entity for printing. Settlement building gathers the
 * order's products, expanding set meals into child lines, then adds table details, payment items
 * from the order header and a received amount summed from the product lines. Request callbacks
 * drive the view's loading, refresh and action states after each request returns.
 */
package com.ixsalia.news;

import android.content.Context;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.entity.AttributePriceRuleSetting;
import com.ixsalia.db.entity.FoodProductEntity;
import com.ixsalia.db.entity.PosActivityPayTypeItem;
import com.ixsalia.db.entity.PosActivityProductEntity;
import com.ixsalia.db.entity.ProductEntity;
import com.ixsalia.main.PosActivitySettementEntity;
import com.ixsalia.main.SettlementSyncTask;
import com.ixsalia.pos.hold.PendingFullOrderDetail;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.log.Logger2;
import com.ixsalia.util.network.model.LqkResponse;
import com.ixsalia.opentable.common.TableUtils;
import com.ixsalia.opentable.common.OpenTableException;
import com.ixsalia.db.AppConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class PendingOrderManager {
    private PendingOrderView view;
    private Context context;
    /**
     * Passed to SettlementSyncTask as its host activity.
     */
    private ActivityRoot activity;
    private RequestHelper requestHelper;

    public PendingOrderManager(Context context, PendingOrderView view, ActivityRoot activity) {
        this.view = view;
        this.context = context;
        this.activity = activity;
        requestHelper = new RequestHelper();
    }

    /**
     * Holds the task from the latest settleOrder call; each call replaces it.
     */
    SettlementSyncTask settlementDialog;

    /**
     * Builds the settlement entity from the order header and its product lines; a failure while
     * reading table details does not stop the payment and amount steps.
     */
    private PosActivitySettementEntity buildSettlementEntity(PendingFullOrderDetail fullOrderDetail) {
        ArrayList<PosActivityPayTypeItem> payTypeList = new ArrayList<>();
        // 获取 productionList
        ArrayList<PosActivityProductEntity> productionList = collectProducts(fullOrderDetail);

        // 准备结算的数据
        PosActivitySettementEntity settementEntity = new PosActivitySettementEntity(
                true,
                productionList,
                fullOrderDetail.header.payType,
                100.0
        );

        // Order number and partner id are copied straight from the header, and the entity is
        // tagged with source 7.
        settementEntity.orderNo = fullOrderDetail.header.orderNo;
        settementEntity.memberID = fullOrderDetail.header.partnerID;
        settementEntity.orderSource = 7;

        // A createTime of zero or less leaves the entity's date time as the constructor set it.
        if (fullOrderDetail.header.createTime.getTime() > 0) {
            settementEntity.setDateTime(fullOrderDetail.header.createTime.getTime());
        }
        //获取真实就餐人数
        try {
            // Any exception in this block, such as a table number that Long.valueOf cannot parse,
            // is printed and swallowed. Fields set before the failure keep their values, the rest
            // stay at their defaults, and payment building still runs.
            settementEntity.tableNumbers = "" + fullOrderDetail.header.tableNumber;
            settementEntity.openTableNumbers = CommonUtil.formatTableNumber(fullOrderDetail.header.tableNumber);
            settementEntity.actualPerson = TableUtils.getActualPerson(fullOrderDetail.header.realPeople,
                    RootApplication.getDbHelper().getUserId(),
                    RootApplication.getDbHelper().getUserId(),
                    fullOrderDetail.header.createTime.getTime());
            // Looks up the table by its formatted number to build the area-table name.
            TableUtils.TableInfo tableEntity = TableUtils.getTableInfo(
                    context,
                    null,
                    Long.valueOf(CommonUtil.formatTableNumber(fullOrderDetail.header.tableNumber)),
                    true
            );
            settementEntity.openTableName = tableEntity.areaName + "-" + tableEntity.tableName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 组合付款方式列表
        // 第二支付金额不为 0 时，为合并支付（第一支付方式 + 会员支付）
        if (fullOrderDetail.header.secondPayValue != 0) {
            // In the combined case the first item is added only when firstPayValue is non-zero.
            // Types 10007, 10009 and 10029 each get their own item and label, and any other type
            // falls back to the 10007 item. Example: firstPayType 10009, firstPayValue 70 and
            // secondPayValue 30 give a 10009 item of 70 followed by a member item of 30.
            if (fullOrderDetail.header.firstPayValue != 0) {
                PosActivityPayTypeItem payTypeItem;
                if (fullOrderDetail.header.firstPayType == 10007){
                    payTypeItem = new PosActivityPayTypeItem(10007,fullOrderDetail.header.firstPayValue, "支付宝在线支付", 4);
                }else if (fullOrderDetail.header.firstPayType == 10009){
                    payTypeItem = new PosActivityPayTypeItem(10009,fullOrderDetail.header.firstPayValue, "微信在线支付", 6);
                }else if (fullOrderDetail.header.firstPayType == 10029){
                    payTypeItem = new PosActivityPayTypeItem(10029,fullOrderDetail.header.firstPayValue, context.getString(com.ixsalia.db.R.string.pos_paytype_online_letiancheng), 16);

                }else {
                    payTypeItem = new PosActivityPayTypeItem( 10007,  fullOrderDetail.header.firstPayValue, "支付宝在线支付", 4);

                }
                payTypeList.add(payTypeItem);
            }
            // The second payment always becomes a member item, its type converted through its
            // string form to int; a value that is not a valid int throws NumberFormatException
            // here, outside the try block.
            PosActivityPayTypeItem payTypeItem1 =  new PosActivityPayTypeItem( Integer.parseInt(String.valueOf(fullOrderDetail.header.secondPayType)), fullOrderDetail.header.secondPayValue, "会员支付", 9);
            payTypeList.add(payTypeItem1);

        }else{
            // Single payment: the whole totalAmount goes to one item picked by payType, with 10006
            // as member payment and any unlisted type falling back to the 10007 item.
            PosActivityPayTypeItem payTypeItem ;
            if (fullOrderDetail.header.payType == 10007){
                payTypeItem =  new PosActivityPayTypeItem( 10007,  fullOrderDetail.header.totalAmount.doubleValue(), "支付宝在线支付", 4);
            }else if (fullOrderDetail.header.payType == 10009){
                payTypeItem =  new PosActivityPayTypeItem( 10009,  fullOrderDetail.header.totalAmount.doubleValue(), "微信在线支付", 6);
            }else if (fullOrderDetail.header.payType == 10029){
                payTypeItem =  new PosActivityPayTypeItem( 10029,  fullOrderDetail.header.totalAmount.doubleValue(), context.getString(com.ixsalia.db.R.string.pos_paytype_online_letiancheng), 16);
            }else if (fullOrderDetail.header.payType == 10006){
                payTypeItem =  new PosActivityPayTypeItem( 10006,  fullOrderDetail.header.totalAmount.doubleValue(), "会员支付", 9);
            }else {
                payTypeItem =  new PosActivityPayTypeItem( 10007, fullOrderDetail.header.totalAmount.doubleValue(), "支付宝在线支付", 4);
            }
            payTypeList.add(payTypeItem);
        }



        // Items are appended after whatever the constructor already put in payTypeList.
        for (PosActivityPayTypeItem p: payTypeList) {
            settementEntity.payTypeList.add(p);
        }

        // Sums quantity times sales price over every line, set-meal child lines included; lines of
        // 2 × 15.0 and 1 × 8.0 give 38.0, whatever the payment items hold.
        double receivedAmount= 0;
        for (PosActivityProductEntity p: productionList) {
            receivedAmount += p.getSalesVolumes() * p.getSalesPrice();
        }
        settementEntity.receivedAmount = receivedAmount;

        return settementEntity;
    }

    // 设置商品列表信息，并计算结算金额
    public void settleOrder(PendingFullOrderDetail fullOrderDetail) {
        // All callback methods are empty, so nothing reaches this manager or the view when the
        // task finishes or fails.
        settlementDialog = new SettlementSyncTask(activity, buildSettlementEntity(fullOrderDetail), false, new SettlementSyncTask.SettlementCallback() {
            @Override
            public void onSettlementReady(PosActivitySettementEntity settementEntity, boolean printerAttached) {

            }

            @Override
            public void onRetry() {

            }

            @Override
            public void onProductSync() {

            }

            @Override
            public void onOrderFailed(String fileName, String lineNumber) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onComplete() {

            }
        });
        // buildSettlementEntity runs again here, so the entity handed to startPrinting is a
        // second, separately built object from the one given to the constructor.
        settlementDialog.startPrinting(buildSettlementEntity(fullOrderDetail));

    }

    /**
     * Shows the loading indicator, requests orders for the given mode, then passes the result to
     * the view.
     */
    public void loadPendingOrder(final int mode) {
        view.showLoading();
        RequestHelper.loadOrders(mode, new ListCallback() {
            @Override
            public void onListLoaded(boolean isSuccess, ArrayList<PendingFullOrderDetail> orderList) throws OpenTableException {
                // isSuccess is not checked, so a failed load still reaches the view; null becomes
                // an empty list so showOrders never receives null.
                if (orderList == null) {
                    orderList = new ArrayList<>();
                }
                view.showOrders(orderList);
                view.hideLoading();
            }
        });

    }

    /**
     * A LinkedHashMap keeps entries in the order the caller inserted them when handing them to
     * encodeParams.
     */
    public String buildRequestParam(LinkedHashMap<Integer, Long> tableStatus) {
        return requestHelper.encodeParams(tableStatus);
    }

    /**
     * isSettleOrder becomes the task's refresh flag and is passed back to the view on success.
     */
    public void operatePendingOrder(final HashMap<String, Object> map, final boolean isSettleOrder) {
        RequestHelper.OperateTask operateTask = new RequestHelper.OperateTask();
        operateTask.refresh = isSettleOrder;
        operateTask.setCallback(new RequestHelper.OperateTask.Callback() {
            @Override
            public void onFailure() {
                // On failure only the loading indicator is hidden; refresh and actions are not
                // re-enabled here.
                view.hideLoading();
            }

            @Override
            public void onResponse(LqkResponse lqkResponse) {
                view.hideLoading();
                view.setRefreshEnabled(true);
                view.setActionsEnabled(true);
                Logger2.logger.log("operatePendingOrder", lqkResponse.getMessage(), new Object[0]);
                // map must hold "action", and equals(1) compares against an Integer, so only an
                // Integer 1 matches, not a Long or String. Any successful response then reloads
                // the list with mode 0, whatever mode was loaded before.
                if (lqkResponse.isSuccess()) {
                    if (map.get("action").equals(1)) {
                        view.operateOrder(1, isSettleOrder);
                    }
                    //重新加载订单
                    loadPendingOrder(0);
                }
            }
        });
        operateTask.execute(map);
    }

    /**
     * Base products come first, then each modify entry's products in entry order. Every product is
     * converted and expanded, so a set meal contributes its own line followed by its child lines.
     */
    public ArrayList<PosActivityProductEntity> collectProducts(PendingFullOrderDetail fullOrderDetail) {
        ArrayList<PosActivityProductEntity> prodList = new ArrayList<>();

        for (PendingFullOrderDetail.Product product : fullOrderDetail.baseProducts) {
            final ProductEntity productEntity = toProductEntity(product);
            prodList.addAll(expandMealSet(productEntity));
        }

        for (PendingFullOrderDetail.ModifyEntry entry : fullOrderDetail.modifyEntries) {
            for (PendingFullOrderDetail.Product product : entry.products) {
                final ProductEntity productEntity = toProductEntity(product);
                prodList.addAll(expandMealSet(productEntity));
            }
        }

        return prodList;
    }

    /**
     * Fills a ProductEntity with the pending product's values plus fixed values for the fields it
     * lacks, then wraps it with price rules from the current shop settings.
     */
    private PosActivityProductEntity toProductEntity(PendingFullOrderDetail.Product product) {
        ProductEntity productEntity = new ProductEntity(
                product.id,
                product.name,
                product.name2,
                product.price,
                0.0,
                600001,
                product.typeId,
                "",
                product.memberPrice,
                "",
                (int) product.category,
                0.0
        );

        PosActivityProductEntity productionEntity = new PosActivityProductEntity(
                productEntity,
                new AttributePriceRuleSetting(AppConfiguration.ShopSettingsHolder().getSettings())
        );

        // itemNo is copied only when present, so a null keeps the entity's default.
        if (product.itemNo != null) productionEntity.setsItemNo(product.itemNo);
        productionEntity.setDateTime(product.dateTime);
        productionEntity.setOid(product.oid);
        productionEntity.setSpecificationId(product.specificationId);
        productionEntity.setDeleteAll(product.isDeleteAll);
        productionEntity.setSalesVolumes(product.qty);
        productionEntity.setFromPendingOrder(true);  // 商品来自 pendingOrder
        productionEntity.setOpenTable(false);

        // Runs after every setter above, including the quantity.
        productionEntity.calculationValueAmount();
        productionEntity.setScanorderItemId(product.itemId);

        return productionEntity;
    }

    /**
     * Returns the product first, reused when it already is a PosActivityProductEntity and wrapped
     * with current price rules otherwise, followed by one wrapped entry per set-meal child. A set
     * meal with two children yields three entries; a plain product or a null child list yields
     * one.
     */
    public ArrayList<PosActivityProductEntity> expandMealSet(ProductEntity productEntity) {
        ArrayList<PosActivityProductEntity> prod_list = new ArrayList<>();


        PosActivityProductEntity productionEntity;
        if (productEntity instanceof PosActivityProductEntity) {
            // 可以强制类型转换，
            productionEntity = (PosActivityProductEntity) productEntity;
        } else {
            productionEntity = new PosActivityProductEntity(productEntity, new AttributePriceRuleSetting(AppConfiguration.ShopSettingsHolder().getSettings()));
        }
        prod_list.add(productionEntity);

        productionEntity.getAmountContainTaxOfAddPrice();
        productionEntity.getTaxValueOfAddPrice();

        if (productEntity instanceof FoodProductEntity) {
            // 套餐商品
            ArrayList<ProductEntity> setMealProductEntities = ((FoodProductEntity) productEntity).getProductListOfMealSet();

            if (setMealProductEntities != null) {
                for (ProductEntity product : setMealProductEntities) {
                    PosActivityProductEntity mealItemEntity = new PosActivityProductEntity(
                            product,
                            new AttributePriceRuleSetting(AppConfiguration.ShopSettingsHolder().getSettings())
                    );

                    prod_list.add(mealItemEntity);
                }
            }
        }

        return prod_list;
    }

}
