/*
 * Drives the table screen: it turns table actions (load, refresh, open, move, order, merge,
 * settle) into requests on a TableOperationService and sends each reply to the
 * PendingOrderListener view. Most callback-based operations first show a shared WaitingDialog and
 * arm a one-minute timeout on a main-looper Handler. The repository callback then moves to the UI
 * thread, calls the view, marks the timeout finished and dismisses the dialog. The order and
 * settlement operations built from single results go through subscribeOpenResult or
 * subscribeSettlement instead and schedule no timeout. One dialog and one TimeoutScheduler are
 * shared by every operation, so starting a new request re-arms the same timer.
 */
package com.ixsalia.opentable.pos;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixsalia.entity.PosOrderEntity;
import com.ixsalia.main.PosActivitySettementEntity;
import com.ixsalia.opentable.R;
import com.ixsalia.opentable.common.EntityListCallback;
import com.ixsalia.opentable.common.ItemCallback;
import com.ixsalia.opentable.common.OpenTableException;
import com.ixsalia.opentable.common.OrdersTableCallback;
import com.ixsalia.opentable.common.StatusCallback;
import com.ixsalia.opentable.common.TableDataManager;
import com.ixsalia.opentable.common.TableListCallback;
import com.ixsalia.opentable.common.TableLoadingHelper;
import com.ixsalia.opentable.common.TableTransferCallback;
import com.ixsalia.opentable.common.TableUtils;
import com.ixsalia.opentable.common.TimeoutScheduler;
import com.ixsalia.opentable.common.dispatch.TableDataRouter;
import com.ixsalia.opentable.common.dispatch.TableOperationService;
import com.ixsalia.opentable.common.entity.AreaEntity;
import com.ixsalia.opentable.common.entity.TableEntity;
import com.ixsalia.ordertool.event.OrderEvent;
import com.ixsalia.ordertool.printer.OrderPrinter;
import com.ixsalia.pos.hold.PendingFullOrderDetail;
import com.ixsalia.print.util.ThreadUtil;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.logging.Logger2;
import com.ixsalia.util.numeral.Quadruple;

import g.e.b.b;
import g.e.b.c;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

import kotlin.Triple;

import org.json.JSONException;

public class OrderTablePresenter implements TableActionListener {

    /**
     * Cast to Activity in showLoading and dismissLoading, so this must be an Activity; it also
     * supplies the main looper and the string resources.
     */
    private Context context;
    private TableOperationService tableRepository;
    /**
     * Created lazily by the first showLoading call and reused for every later operation.
     */
    private WaitingDialog progressDialog;
    /**
     * Held weakly; it is given true when the dialog is shown and false when it is dismissed, and
     * only if it is still reachable.
     */
    private WeakReference<b<Boolean>> loadingCallback;
    /**
     * Read through get() with no null check on the reference in checkSettlement and
     * querySettlement, so setResultCallback must be called before either of them.
     */
    private WeakReference<c<Boolean>> resultCallback;

    PendingOrderListener view;

    /**
     * Shared by all operations: each one schedules 60,000 ms (1000 * 60, one minute), the reply
     * marks it finished, and dismissLoading cancels it.
     */
    TimeoutScheduler timeoutScheduler = new TimeoutScheduler();

    /**
     * Built on the main looper so the timeout toast and the dialog dismissal run on the UI thread.
     */
    private Handler timeoutHandler;
    public OrderTablePresenter(Context context, PendingOrderListener tableView, OrderPrinter pendingPrinter) {
        tableRepository = new TableDataRouter(context, pendingPrinter);
        view = tableView;
        this.context = context;
        // message 0 means the pending request timed out
        timeoutHandler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only what == 0 is handled; a message with any other code does nothing beyond the
                // base handling.
                if (msg.what == 0) {
                    dismissLoading();
                    String errorMessage = OrderTablePresenter.this.context.getString(R.string.query_timeout_try_again);
                        ToastUtils.INSTANCE.showText(errorMessage);
                }
            }
        };
    }

    // load tables
    @Override
    public void onDismiss() {
        try {
            // Passes 1 here; onTimeRangeChanged calls TableLoadingHelper.stop() after its tables
            // arrive.
            TableLoadingHelper.start(1);
            timeoutScheduler.schedule(timeoutHandler, 1000 * 60);
            // Operations pass dialog state 0, 1 or 2; which one is chosen is decided per operation
            // and handed unchanged to the WaitingDialog.
            showLoading(2);

                tableRepository.fetchAllTables(new EntityListCallback() {
                    @Override
                    public void onEntitiesLoaded(final ArrayList<AreaEntity> areas) {
                        // A null result is replaced by an empty list, so the view never receives
                        // null areas.
                        final ArrayList<AreaEntity> entities = areas == null ? new ArrayList<AreaEntity>() : areas;
                        // The repository callback may arrive off the UI thread, so the view update
                        // and the dialog dismissal are posted to it.
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                view.onAreasUpdated(entities);
                                // Marked finished before dismissLoading cancels the timer, as in
                                // the other callback-based operations.
                                timeoutScheduler.setFinished(true);
                                dismissLoading();
                            }
                        });
                    }
                });

        } catch (OpenTableException otEx) {
            handleError(otEx);
        }
    }

    public void dismissLoading() {
        // The dismissal and the false callback are skipped when no dialog was ever created or the
        // activity is finishing.
        if (progressDialog != null && !((Activity) context).isFinishing()) {
            progressDialog.dismiss();
            if (loadingCallback != null) {
                b<Boolean> callback = loadingCallback.get();
                if (callback != null)
                    callback.accept(false);
            }
        }
        // Runs even when there is no dialog, so error paths such as handleError still stop the
        // pending timeout.
        timeoutScheduler.cancel();
    }

    public void setLoadingCallback(b<Boolean> loadingCallback) {
        // Each call replaces the earlier callback; only the latest one is notified.
        this.loadingCallback = new WeakReference<>(loadingCallback);
    }

    public void setResultCallback(c<Boolean> resultCallback) {
        this.resultCallback = new WeakReference<>(resultCallback);
    }

    @Override
    public void onRefresh() {
        refreshTables(true);
    }

    /**
     * With showLoading false the dialog is not shown, but the timeout is still armed and
     * dismissLoading is still called when the status arrives.
     */
    public void refreshTables(final boolean showLoading) {
        try {
            if (showLoading)
              showLoading(0);
            timeoutScheduler.schedule(timeoutHandler, 1000 * 60);

                TableDataManager.fetchTables(false, new StatusCallback() {
                    @Override
                    public void onStatus(final boolean status) {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The boolean status from TableDataManager is passed straight to
                                // the view.
                                view.onLoadingChanged(status);
                                timeoutScheduler.setFinished(true);
                                dismissLoading();
                            }
                        });
                    }
                });

        } catch (OpenTableException otEx) {
            handleError(otEx);
        }
    }

    /**
     * The handler chained on the refund request gets the result and a throwable: with a result it
     * reports getFirstValue() to resultCallback, otherwise false. The same stream is then handed
     * to subscribeOpenResult, which updates the view.
     */
    public void checkSettlement(PosOrderEntity orderEntity) {
        subscribeOpenResult(tableRepository.prepareRefund(orderEntity)
                .a((result, throwable) -> {
                    c<Boolean> callback = resultCallback.get();
                    if (callback != null) {
                        if (result != null) {
                            callback.accept(result.getFirstValue());
                        } else {
                            callback.accept(false);
                        }
                    }
                })
        );
    }

    @Override
    public void onTimeRangeChanged(final long startTime, final long endTime) {
        try {
            timeoutScheduler.schedule(timeoutHandler, 1000 * 60);
            showLoading(2);

            // Unlike the other loaders, this callback calls the view directly instead of posting
            // to the UI thread, and it also calls TableLoadingHelper.stop().
            tableRepository.loadTables(startTime, endTime, new TableListCallback() {
                @Override
                public void onTables(final ArrayList<TableEntity> tables) {
                    // Null tables become an empty list before they reach the view.
                    final ArrayList<TableEntity> entities = tables == null ? new ArrayList<TableEntity>() : tables;

                    view.onTablesUpdated(entities);
                    timeoutScheduler.setFinished(true);
                    dismissLoading();

                    TableLoadingHelper.stop();
                }
            });

        } catch (OpenTableException otEx) {
            handleError(otEx);
        }
    }

    /**
     * Unpacks a four-part result into onOrderItemChanged with the error flag false. No timeout is
     * armed on this path, so the dialog is dismissed only by these handlers.
     */
    private void subscribeOpenResult(h.b.y<Quadruple<Boolean, PendingFullOrderDetail, PendingFullOrderDetail.ModifyEntry, TableEntity>> single) {
        single.b(h.b.l0.b.b())
                .a(io.reactivex.android.c.a.a())
                .a(result -> {
                    // The first value is passed as the view's add-item flag and the fourth as the
                    // parent table.
                    boolean forAddItem = result.getFirstValue();
                    PendingFullOrderDetail updatedTable = result.getSecondValue();
                    PendingFullOrderDetail.ModifyEntry modifyEntry = result.getThirdValue();
                    TableEntity parentTable = result.getFourthValue();
                    view.onOrderItemChanged(forAddItem, parentTable, modifyEntry, updatedTable, false);
                    dismissLoading();
                }, throwable -> {
                    if (throwable != null) {
                        if (throwable instanceof Exception)
                            ((Exception) throwable).printStackTrace();
                        // Only RuntimeException and IOException give the view a failure call (flag
                        // true, nulls, error true) and dismiss the dialog; any other throwable
                        // only prints its stack trace.
                        if (throwable instanceof RuntimeException || throwable instanceof IOException) {
                            view.onOrderItemChanged(true, null, null, null, true);
                            dismissLoading();
                        }
                    } else {
                        // With a null throwable the view gets a failure call with the error flag
                        // false, and the dialog is left as it is.
                        view.onOrderItemChanged(false, null, null, null, false);
                    }
                });
    }

    public void openTable(final AreaEntity area, final TableEntity entity, final int mode) {
        try {
            showLoading(0);
            timeoutScheduler.schedule(timeoutHandler, 1000 * 60);

                tableRepository.connectTable(entity, mode, new StatusCallback() {
                    @Override
                    public void onStatus(final boolean status) {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The trailing false on this and the other view callbacks marks a
                                // normal reply; onSettlementFinished passes true when the timeout
                                // fires first.
                                view.onTableOpened(status, mode, area, entity, false);
                                timeoutScheduler.setFinished(true);
                                dismissLoading();
                            }
                        });
                    }
                });

        } catch (OpenTableException otEx) {
            handleError(otEx);
        }
    }

    public void submitOrder(String ipmac, final int connectMode, final boolean isRemark) {
        try {
            showLoading(1);
            timeoutScheduler.schedule(timeoutHandler, 1000 * 60);

                // ipmac and connectMode are passed through unchanged; the reason code in the reply
                // decides which toast is shown.
                tableRepository.connectToDevice(ipmac, connectMode, new ItemCallback() {
                    @Override
                    public void onItemChanged(final PendingFullOrderDetail orderEntity, final String orderTableNo, final int reason) {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Reason -2 shows the server-feedback-null toast in both modes. In
                                // remote mode the view is not called, and an OrderEvent with null
                                // is posted instead.
                                if (TableUtils.isRemoteMode()) {
                                    if (reason == -2) {
                                        ToastUtils.INSTANCE.showResource(R.string.server_feedback_null);
                                        org.greenrobot.eventbus.c.b().c(new OrderEvent(null));
                                    }
                                } else {

                                    if (reason == -2)
                                        ToastUtils.INSTANCE.showResource(R.string.server_feedback_null);
                                    // In local mode isRemark chooses which view method receives
                                    // the updated order and its table number.
                                    if (isRemark)
                                        view.onOrderRemarkChanged(orderEntity, orderTableNo);
                                    else
                                        view.onOrderNoteChanged(orderEntity, orderTableNo);

                                }
                                dismissLoading();
                                timeoutScheduler.setFinished(true);
                            }
                        });
                    }
                });

        } catch (OpenTableException otEx) {
            handleError(otEx);
        }
    }

    @Override
    public void onTableChanged(final AreaEntity area, final TableEntity oldTable, final TableEntity newTable, final int connectMode) {
        try {
            showLoading(2);
            timeoutScheduler.schedule(timeoutHandler, 1000 * 60);

                // The transfer callback supplies its own oldTable and newTable, which shadow the
                // parameters, so the view gets the tables as returned by the repository.
                tableRepository.moveTable(oldTable, newTable, connectMode, new TableTransferCallback() {
                    @Override
                    public void onTableTransfer(final boolean status, final TableEntity oldTable, final TableEntity newTable, final int reason) {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                view.onTableMoved(status, area, oldTable, newTable, reason, false);
                                timeoutScheduler.setFinished(true);
                                dismissLoading();
                            }
                        });
                    }
                });

        } catch (OpenTableException otEx) {
            handleError(otEx);
        }
    }

    /**
     * orderTime serves as both the order number and the creation time. For example, 1234567890
     * gives orderNo "1234567890" on both the number entity and the order header, and a header
     * createTime of new Date(1234567890).
     */
    public void createOrder(TableEntity table, PendingFullOrderDetail orderEntry, long orderTime) {
        showLoading(0);
        table.getNumberEntity().setOrderNo(String.valueOf(orderTime));
        table.getNumberEntity().setCreateTime(orderTime);
        // The table and its number entity are set to the same state value, 2, before the request
        // is sent.
        table.getNumberEntity().setTableState(2);
        table.setState(2);
        orderEntry.header.orderNo = orderTime + "";

        orderEntry.header.createTime = new Date(orderTime);
        // tableNumber is the table's ID as text, while tableNumberID comes from the number
        // entity's table number.
        orderEntry.header.tableNumber = table.getID() + "";
        orderEntry.header.tableNumberID = table.getNumberEntity().getTableNumber();

        orderEntry.header.orderType = 2;
        // The guest count on the order is copied from the table's number entity.
        orderEntry.header.realPeople = table.getNumberEntity().getRealPeople();

        // No timeout is scheduled here; the dialog shown at the start is dismissed only by
        // subscribeSettlement's handlers.
        subscribeSettlement(tableRepository.prepareTableOrder(table, orderEntry, orderTime));
    }

    public void querySettlement(PosOrderEntity posOrderEntity) {
        // Reports component1() of the checkout result to resultCallback, or false when the result
        // is null, before subscribeSettlement updates the view.
        subscribeSettlement(tableRepository.prepareCheckout(posOrderEntity)
                .a((result, e) -> {
                    c<Boolean> callback = resultCallback.get();
                    if (callback != null) {
                        if (result != null) {
                            callback.accept(result.component1());
                        } else {
                            callback.accept(false);
                        }
                    }
                })
        );
    }

    /**
     * Same pattern as subscribeOpenResult, but it takes a three-part result and reports through
     * onOrderAdded with the order first and the add-item flag third.
     */
    private void subscribeSettlement(h.b.y<Triple<Boolean, PendingFullOrderDetail, TableEntity>> single) {
        single.b(h.b.l0.b.b())
                .a(io.reactivex.android.c.a.a())
                .a(result -> {
                    boolean forAddItem = result.component1();
                    PendingFullOrderDetail updatedTable = result.component2();
                    TableEntity tableEntity = result.component3();
                    view.onOrderAdded(updatedTable, tableEntity, forAddItem, false);
                    dismissLoading();
                }, throwable -> {
                    if (throwable != null) {
                        if (throwable instanceof Exception) ((Exception) throwable).printStackTrace();
                        // The failure call passes true as the add-item flag and true as the error
                        // flag, with a null order and table.
                        if (throwable instanceof RuntimeException || throwable instanceof IOException) {
                            view.onOrderAdded(null, null, true, true);
                            dismissLoading();
                        }
                    } else {
                        view.onOrderAdded(null, null, false, false);
                    }
                });
    }

    // 合并订单。
    public void mergeOrders(TableEntity targetTable, PendingFullOrderDetail mergedTable, PendingFullOrderDetail orderFor1, PendingFullOrderDetail orderFor2) {
        showLoading(1);
        // The merged order takes its guest count from the target table before the merge request is
        // built.
        mergedTable.header.realPeople = targetTable.getNumberEntity().getRealPeople();
        subscribeOpenResult(tableRepository.prepareMerge(targetTable, mergedTable, orderFor1, orderFor2));
    }

    public void loadOrderDetails(final TableEntity entity, final int mode) {
        try {
            timeoutScheduler.schedule(timeoutHandler, 1000 * 60);
            showLoading(2);

            String orderNo = entity.getNumberEntity().getOrderNo();

            // String concatenation turns a null order number into the text "null" rather than
            // passing null.
            tableRepository.sendTableCommand(entity, "" + orderNo, mode, new OrdersTableCallback() {
                @Override
                public void onOrdersLoaded(final ArrayList<PendingFullOrderDetail> orderEntities, final TableEntity oldTable, final boolean failed) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The failed flag from the repository is passed on as it is; the
                            // trailing false marks that no timeout occurred.
                            view.onTableOrdersLoaded(oldTable, orderEntities, failed, false);
                            timeoutScheduler.setFinished(true);
                            dismissLoading();
                        }
                    });
                }
            });

        } catch (OpenTableException otEx) {
            handleError(otEx);
        }

    }

    public void settleTable(final TableEntity entity, PendingFullOrderDetail orderEntity, final PosActivitySettementEntity settlement, boolean isRemote) {
        try {
            // A null order shows the clearing-failed message and returns before any dialog or
            // timeout is started.
            if (orderEntity == null) {
                view.onErrorMessage(context.getString(R.string.table_number_clearing_failed));
                return;
            }
            showLoading(0);
            // The received amount, not a computed total, becomes the order's totalAmount.
            orderEntity.header.totalAmount = settlement.receivedAmount;
            orderEntity.header.tableNumberID = entity.getNumberEntity().getTableNumber();

            try {
                // Discount, service charge and service-charge tax are copied only when service
                // charge is enabled, and the tax only when the settlement carries one.
                if (settlement != null && TableUtils.isServiceChargeEnabled()) {
                    orderEntity.header.discount = settlement.discount;
                    orderEntity.header.serviceCharge = settlement.getAmountServiceCharge();
                    if (settlement.getTaxOfSettement() != null) {
                        orderEntity.header.serviceChargeTax = TableUtils.calcTax(settlement.getTaxOfSettement());
                    }
                }

                // Copied into a final local so the timeout callback and the status callback can
                // both capture it.
                final boolean ifRemote = isRemote;
                // Unlike the other operations, this timeout also has a callback: if it fires,
                // onSettlementFinished reports the settlement as done with the timeout flag true.
                timeoutScheduler.schedule(timeoutHandler, 1000 * 60, new TimeoutScheduler.TimeoutCallback() {
                    @Override
                    public void onTimeout() {
                        onSettlementFinished(settlement, ifRemote);
                    }
                });

                    tableRepository.requestSettlement(entity, orderEntity, settlement, new StatusCallback() {
                        @Override
                        public void onStatus(final boolean status) {
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    view.onSettlementDone(status, settlement, ifRemote, false);
                                    timeoutScheduler.setFinished(true);
                                    dismissLoading();
                                }
                            });
                        }
                    });

            } catch (JSONException e) {
                e.printStackTrace();
                view.onErrorMessage(context.getString(R.string.table_number_clearing_failed));
                dismissLoading();
            }

        } catch (OpenTableException otEx) {
            handleError(otEx);
        }
    }

    /**
     * Reports status true with the trailing flag true, which tells the view that this result came
     * from the timeout rather than from a reply.
     */
    private void onSettlementFinished(final PosActivitySettementEntity settlement, final boolean isRemote) {
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.onSettlementDone(true, settlement, isRemote, true);
                dismissLoading();
            }
        });
    }

    /**
     * A blank hint produces no message and no log entry; the dialog is dismissed and the stack
     * trace printed in every case.
     */
    public void handleError(OpenTableException otEx) {
        if (!StringUtils.isBlank(otEx.getExceptionHint())) {
            view.onErrorMessage(otEx.getExceptionHint());
            Logger2.INSTANCE.log(otEx.getExceptionHint(), otEx.getExceptionContent());
        }

        dismissLoading();
        otEx.printStackTrace();
    }

    /**
     * The dialog is created once and kept non-cancelable. setStateAndShow runs even when the
     * activity is finishing, but the extra show() and the true callback run only when it is not.
     */
    public void showLoading(int state) {
        if (progressDialog == null) {
            progressDialog = new WaitingDialog(context);
            progressDialog.setCancelable(false);
        }

        progressDialog.setStateAndShow(state);
        if (!((Activity) context).isFinishing()) {
            progressDialog.show();
            if (loadingCallback != null) {
                b<Boolean> callback = loadingCallback.get();
                if (callback != null)
                    callback.accept(true);
            }
        }
    }
}
