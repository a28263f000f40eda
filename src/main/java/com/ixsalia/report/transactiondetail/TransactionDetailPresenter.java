/*
 * Drives the transaction detail screen. Each load method runs one model or database query on the
 * RxJava io scheduler, delivers the result to the TransactionDetailView2 on the main thread, and
 * adds the subscription to one shared CompositeDisposable that dispose clears. refresh and
 * loadIfSynced first sync the order from the server and only on success load the details. Most
 * loads end with view.onComplete(3, ++retryCount), so the view gets one counter step per finished
 * request. loadRelatedReturnOrder and checkReturnOrder hold the return-order rules: which items
 * stay visible, how amounts are reduced, and when returning is allowed.
 */
package com.ixsalia.report.transactiondetail;

import android.content.Context;
import android.util.Pair;
import android.view.View;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.product.models.TaxInSettementEntity;
import com.ixsalia.db.entity.SplitPayRecord;
import com.ixsalia.db.bpartnercharge.AccountDocDao;
import com.ixsalia.db.bpartnercharge.BPartnerChargeDao;
import com.ixsalia.db.bpartnercharge.ProductDocDb;
import com.ixsalia.diamond.R;
import com.ixsalia.entity.PromotionResultEntity;
import com.ixsalia.entity.ReturnOrderInfoEntity;
import com.ixsalia.models.AccountDocModel;
import com.ixsalia.report.models.OrderSettlementReport;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.helpers.CollectionUtils;
import com.ixsalia.util.helpers.ToastUtils;

import app.jaldevia.TrackLogger;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class TransactionDetailPresenter {

    /**
     * Every subscription is added here; dispose clears it, which cancels pending work while
     * leaving the composite usable for later loads.
     */
    private CompositeDisposable disposables;
    private TransactionDetailView2 view;
    /**
     * A TransactionDetailModelProxy, so each model call gets a fresh data model.
     */
    private TransactionDetailModel model;
    /**
     * Incremented on the main thread in completion and some error callbacks and never reset, so it
     * counts finished requests over the presenter's lifetime.
     */
    private int retryCount;

    public TransactionDetailPresenter(Context context, TransactionDetailView2 view) {
        this.view = view;
        this.model = new TransactionDetailModelProxy(context);
        this.disposables = new CompositeDisposable();
    }

    /**
     * A first load shows the loading view, asks the view to fetch the product doc and pay types
     * itself, and loads the header here; the return state is reloaded on every call.
     */
    private void loadAllDetails(String orderId, String shopId, boolean isFirstLoad) {
        if (isFirstLoad) {
            view.setFirstLoadViewVisibility(View.VISIBLE);
            view.getProductDoc(orderId, shopId);
            loadOrderHead(orderId, shopId);
            view.getPayTypes(orderId, shopId);
        }
        loadReturnState(orderId, shopId);
    }

    private void loadOrderHead(String orderId, String shopId) {
        // A null header emits nothing, so only completion fires. Error and completion both call
        // onComplete, so the view hears exactly once per request.
        disposables.add(Observable.create((ObservableOnSubscribe<PromotionResultEntity>) e -> {
            PromotionResultEntity orderHead = model.getOrderHead(orderId, shopId);
            if (orderHead != null) {
                e.onNext(orderHead);
            }
            e.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<PromotionResultEntity>) (head) -> view.setOrderHeadDoc(head),
                        (Consumer<Throwable>) error -> {
                            error.printStackTrace();
                            view.onComplete(3, ++retryCount);
                        },
                    () -> view.onComplete(3, ++retryCount)));
    }

    /**
     * Hides the refresh control, then syncs and does a full first-style load.
     */
    public void refresh(String orderId, String shopId){
        view.setRefreshVisibility(View.GONE);
        loadIfSynced(orderId, shopId, true);
    }

    /**
     * isSyncing becomes loadAllDetails' isFirstLoad; refresh passes true, and false reloads only
     * the return state after a successful sync.
     */
    public void loadIfSynced(String orderId, String shopId, boolean isSyncing) {
        disposables.add(Observable.create((ObservableOnSubscribe<Boolean>) e -> {
            // The sync is a blocking network call, which is why it runs on the io scheduler.
            boolean synced = model.syncOrder(orderId);
            e.onNext(synced);
            e.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<Boolean>) synced -> {
                    if(synced){
                        loadAllDetails(orderId, shopId, isSyncing);
                    }else{
                        // A failed sync shows a message and loads nothing; a thrown error is also
                        // logged and shows the same message.
                        ToastUtils.INSTANCE.showResource(R.string.pos_stock_inventory_load_data_fail);
                    }
                },
                (Consumer<Throwable>) error -> {
                    TrackLogger.INSTANCE.logThrowable(error);
                    ToastUtils.INSTANCE.showResource(R.string.pos_stock_inventory_load_data_fail);
                }, ()->{}));
    }

    /**
     * Reads through getReturnOrderDoc, which the data model answers with its deleted-order query.
     * On error only the trace is printed and onComplete is not called; onComplete follows normal
     * completion only.
     */
    public void loadOrderDoc(String orderId, String shopId) {
        disposables.add(Observable.create((ObservableOnSubscribe<OrderSettlementReport>) e -> {
            OrderSettlementReport doc = model.getReturnOrderDoc(orderId, shopId);
            if (doc != null) {
                e.onNext(doc);
            }
            e.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<OrderSettlementReport>) doc -> view.setOrderDoc(doc),
                        (Consumer<Throwable>) Throwable::printStackTrace,
                        () -> view.onComplete(3, ++retryCount)));
    }


    /**
     * The member flag is passed through, so one order id can give different documents for member
     * and non-member reads.
     */
    public void loadOrderDocWithMode(String orderId, String shopId, boolean isMemberMode) {
        disposables.add(Observable.create((ObservableOnSubscribe<OrderSettlementReport>) e -> {
            OrderSettlementReport doc = model.getOrderDoc(orderId, shopId, isMemberMode);
            if (doc != null) {
                e.onNext(doc);
            }
            e.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<OrderSettlementReport>) doc -> view.setOrderDoc(doc),
                        (Consumer<Throwable>) Throwable::printStackTrace,
                        () -> view.onComplete(3, ++retryCount)));
    }

    /**
     * Reads the order in member mode and, if it exists, marks it as a return order that has an
     * associated order before handing it to the view.
     */
    public void loadReturnOrderDoc(String orderId, String shopId) {
        disposables.add(Observable.create((ObservableOnSubscribe<OrderSettlementReport>) e -> {
            OrderSettlementReport doc = model.getOrderDoc(orderId, shopId, true);
            if (doc != null) {
                doc.isReturnOrder = true;
                doc.isHasAssociatedOrder=true;
                e.onNext(doc);
            }
            e.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<OrderSettlementReport>) doc -> view.setOrderDoc(doc),
                        (Consumer<Throwable>) Throwable::printStackTrace,
                        () -> view.onComplete(3, ++retryCount))
        );
    }

    /**
     * Builds the combined view of a sales order and its return. The same order number is read
     * twice, with member mode false and true, and the non-member document is the one adjusted and
     * shown; if it is null nothing is emitted.
     */
    public void loadRelatedReturnOrder(String orderNo, String shopId) {
        disposables.add(Observable.create((ObservableOnSubscribe<OrderSettlementReport>) e -> {
            OrderSettlementReport orderDoc = model.getOrderDoc(orderNo, shopId, false);
            OrderSettlementReport returnOrderDoc = model.getOrderDoc(orderNo, shopId, true);
            if (orderDoc != null) {
                int productTransacType = orderDoc.productTransacType;
                // Type 100015 always marks the document as a return order; type 100066 does so
                // only when no item is a sales item.
                if (productTransacType == 100015) {
                    orderDoc.isReturnOrder = true;
                } else if (productTransacType == 100066 && isAllReturnItems(orderDoc)) {
                    orderDoc.isReturnOrder = true;
                }

                // Set from a separate model call, so it is independent of the return-order marking
                // above.
                orderDoc.isHasAssociatedOrder = model.hasAssociatedOrder(orderNo, shopId);

                // Filtering and amount reduction apply only when the member-mode document exists
                // and at least one item is a sales item.
                if (returnOrderDoc != null && !isAllReturnItems(orderDoc)) {
                    // keep visible negative-price rows with ID 7, 8 or 9 and returnable sales items
                    ArrayList<OrderSettlementReport.OrderItem> itemList = CollectionUtils.filter(orderDoc.itemList, item -> {
                        boolean show = false;
                        // An item is kept if its ID is 7, 8 or 9, its price is negative and its ID
                        // is not in hideProductID, or if it is a sales item whose type passes
                        // isReturnableType. Because isSales is true in that call, a sales item is
                        // kept unless its type is 100015.
                        if ((item.getID() == 7
                                || item.getID() == 8
                                || item.getID() == 9) && item.getPrice() < 0
                                && !orderDoc.hideProductID.contains(item.getID())) {
                            show = true;
                        } else if(item.isSalesOrder && isReturnableType(item.productTransacType, item.isSalesOrder)){
                            show = true;
                        }
                        return show;
                    });
                    // Only tax rows with a positive amount are kept; zero and negative rows are
                    // dropped.
                    ArrayList<TaxInSettementEntity> taxList = CollectionUtils.filter(orderDoc.taxList, entity -> entity.getAmountOfTax() > 0);
                    orderDoc.relationOrderNo = returnOrderDoc.orderNo;
                    // The existing lists are cleared and refilled in place, so the document keeps
                    // the same list objects.
                    orderDoc.itemList.clear();
                    orderDoc.itemList.addAll(itemList);
                    orderDoc.taxList.clear();
                    orderDoc.taxList.addAll(taxList);

                    // The member-mode amounts are subtracted: a receivable of 100 with 30 in the
                    // member-mode document leaves 70, and received is reduced the same way.
                    orderDoc.amountReceivable = orderDoc.amountReceivable - returnOrderDoc.amountReceivable;
                    orderDoc.setAmountReceived(orderDoc.getAmountReceived() - returnOrderDoc.getAmountReceived());
                }

                e.onNext(orderDoc);
            }
            e.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<OrderSettlementReport>) doc -> view.setOrderDoc(doc),
                        (Consumer<Throwable>) Throwable::printStackTrace,
                        () -> view.onComplete(3, ++retryCount))
        );
    }

    /**
     * isReturned returns a primitive boolean, so the boxed value is never null and is always
     * emitted.
     */
    public void loadReturnNos(String orderId, String shopId) {
        disposables.add(Observable.create((ObservableOnSubscribe<Boolean>) e -> {
            Boolean returnNos = model.isReturned(orderId, shopId);
            if (returnNos != null) {
                e.onNext(returnNos);
            }
            e.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<Boolean>) returnNos -> view.getReturnNos(returnNos),
                        (Consumer<Throwable>) Throwable::printStackTrace,
                        () -> view.onComplete(3, ++retryCount)));
    }

    /**
     * Decides whether the view may start a return for this order; the answer always reaches
     * toReturnOrder, with any error giving false.
     */
    public void checkReturnOrder(String orderNo, String shopId) {
        disposables.add(Observable.create((ObservableOnSubscribe<Boolean>) e -> {
                    ProductDocDb productDocDb = new ProductDocDb(RootApplication.getAppContext());
                    // removeOrderData is called with the parsed shop id before the items are read.
                    productDocDb.removeOrderData(CommonUtil.parseLong(shopId));
                    ArrayList<ProductDocDb.ProductDocRow> productDocRows = productDocDb.getOrderItems(orderNo);
                    productDocDb.close();
                    // No product rows gives false without touching the account data.
                    if (productDocRows == null || productDocRows.isEmpty()) {
                        e.onNext(false);
                    } else {
                        AccountDocModel orderDb = new AccountDocModel(RootApplication.getAppContext());
                        orderDb.setShopId(CommonUtil.parseLong(shopId));
                        orderDb.setIncludeDeleted(false);

                        ArrayList<AccountDocDao.AccountDocRow> accountDocRows = orderDb.getAccountRows(orderNo);
                        orderDb.close();
                        // No account rows for the order also gives false.
                        if (accountDocRows == null || accountDocRows.isEmpty()) {
                            e.onNext(false);
                        } else {

                            boolean hasOweAccount = false;
                            // Scans every row without stopping early; one row with account id
                            // 10006 is enough.
                            for (AccountDocDao.AccountDocRow accountDocRow : accountDocRows) {
                                if(accountDocRow.get(AccountDocDao.accountId).longValue() == 10006L) {
                                    hasOweAccount = true;
                                }
                            }

                            // The partner id is taken from the first product row only.
                            ProductDocDb.ProductDocRow product = productDocRows.get(0);
                            Long partnerId = product.get(ProductDocDb.columnPartnerId);
                            // Without a positive partner id or a 10006 account row the answer is
                            // true. Otherwise the order must have charge records: partner id 5
                            // with a 10006 row and no charge records found gives false.
                            if (partnerId == null || partnerId <= 0
                                   || !hasOweAccount) {
                                e.onNext(true);
                            } else {

                                BPartnerChargeDao chargeDao = new BPartnerChargeDao(RootApplication.getAppContext());
                                chargeDao.setPageRange(CommonUtil.parseLong(shopId));
                                chargeDao.setIncludeDeleted(false);
                                ArrayList<BPartnerChargeDao.ChargeRecord> records =
                                        chargeDao.findByText(orderNo);
                                chargeDao.close();
                                if (records == null || records.isEmpty()) {
                                    e.onNext(false);
                                } else {
                                    e.onNext(true);
                                }
                            }
                        }
                    }
                    e.onComplete();
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<Boolean>) result -> view.toReturnOrder(result),
                        (Consumer<Throwable>) e -> {
                            e.printStackTrace();
                            view.toReturnOrder(false);
                        }, ()->{}));
    }

    /**
     * Shares setOrderPayTypes with loadPayTypes; a null list emits nothing and only completion
     * fires.
     */
    public void loadOrderPayTypes(String orderId, String shopId) {
        disposables.add(Observable.create((ObservableOnSubscribe<ArrayList<SplitPayRecord>>) e -> {
            ArrayList<SplitPayRecord> payTypes = model.getOrderPayTypes(orderId, shopId);
            if (payTypes != null) {
                e.onNext(payTypes);
            }
            e.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<ArrayList<SplitPayRecord>>) payTypes -> view.setOrderPayTypes(payTypes),
                        (Consumer<Throwable>) Throwable::printStackTrace,
                        () -> view.onComplete(3, ++retryCount)));
    }

    /**
     * A null pair emits nothing, so the view gets only the completion call.
     */
    public void loadOrderNoByReturnNo(String returnOrderId, String shopId) {
        disposables.add(Observable.create((ObservableOnSubscribe<Pair<String, String>>) e -> {
            Pair<String, String> orderNoPair = model.getOrderNoPair(returnOrderId, shopId);
            if (orderNoPair != null) {
                e.onNext(orderNoPair);
            }
            e.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<Pair<String, String>>) orderNoPair -> view.getOrderNoByReturnNo(orderNoPair),
                        (Consumer<Throwable>) Throwable::printStackTrace,
                        () -> view.onComplete(3, ++retryCount)));
    }

    /**
     * Same flow as loadOrderPayTypes but reads through getPayTypes with the member flag.
     */
    public void loadPayTypes(String orderId, String shopId, boolean isMemberMode) {
        disposables.add(Observable.create((ObservableOnSubscribe<ArrayList<SplitPayRecord>>) e -> {
            ArrayList<SplitPayRecord> payTypes = model.getPayTypes(orderId, shopId, isMemberMode);
            if (payTypes != null) {
                e.onNext(payTypes);
            }
            e.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<ArrayList<SplitPayRecord>>) payTypes -> view.setOrderPayTypes(payTypes),
                        (Consumer<Throwable>) Throwable::printStackTrace,
                        () -> view.onComplete(3, ++retryCount)));
    }

    public void loadReturnState(String orderNo, String shopId) {
        disposables.add(Observable.create((ObservableOnSubscribe<ReturnOrderInfoEntity>) e -> {
            // There is no null check here; in RxJava 2 a null passed to onNext becomes an error,
            // which here is only printed, and no onComplete reaches the view for this request.
            e.onNext(model.getReturnState(orderNo, CommonUtil.parseLong(shopId)));
            e.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<ReturnOrderInfoEntity>) returnState -> view.setReturnState(returnState),(Consumer<Throwable>) e->e.printStackTrace(),()->{}));
    }

    /**
     * True when no item has isSalesOrder set, including an empty item list. For example, items
     * non-sales, sales give false at the second item, where the loop stops.
     */
    public boolean isAllReturnItems(OrderSettlementReport orderDoc) {
        boolean allReturnItems = true;
        for (OrderSettlementReport.OrderItem orderItem : orderDoc.itemList) {
            if (orderItem.isSalesOrder) {
                allReturnItems = false;
                break;
            }
        }
        return allReturnItems;
    }

    public void dispose() {
        disposables.clear();
    }

    /**
     * False for type 100015; false for 100066 unless isSales is true; true for any other type. So
     * (100066, true) gives true and (100066, false) gives false.
     */
    public boolean isReturnableType(int productTransType,boolean isSales) {
        return productTransType != 100015 && (isSales || productTransType != 100066);
    }
}
