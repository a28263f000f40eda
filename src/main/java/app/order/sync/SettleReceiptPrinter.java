/*
 * Prints the settlement receipt of one order. run sums the received amount of the order's
 * non-deleted sale rows in the current shop. When at least one row matched, it hands amount, user,
 * source, table number and, for source 7, open-table details to SettleOrderLoader.
 * ReceiptPrintModel turns the loaded detail into print contents and jobs. Each job goes to
 * PrinterManager with a status listener that forwards every status to PrintEventDispatcher. run
 * always returns null and lets query or loader exceptions propagate.
 */
package app.order.sync;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.cursor.UseCase;
import com.ixsalia.pos.model.orders.SettleOrderDetail;
import com.ixsalia.pos.settle.SettleOrderLoader;
import com.ixsalia.print.failed.PrintEventDispatcher;
import com.ixsalia.print.model.PrintContent;
import com.ixsalia.print.model.PrintJob;
import com.ixsalia.print.model.PrinterManager;
import com.ixsalia.print.usage.receipt.model.ReceiptPrintModel;
import com.ixsalia.print.util.ThreadUtil;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.vip.R;
import app.holder.Registry;

import java.util.ArrayList;

public class SettleReceiptPrinter extends UseCase<SettleReceiptPrinter.Params, Registry> {
    public static class Params implements Request {
        String orderNo;
        String orderKey;

        public Params(String orderNo, String orderKey) {
            this.orderNo = orderNo;
            this.orderKey = orderKey;
        }
    }

    /**
     * Created once per instance by the constructor and reused by every run call.
     */
    SettleOrderLoader posPrinter;

    public SettleReceiptPrinter() {
        posPrinter = new SettleOrderLoader();
    }

    @Override
    public Registry run(Params params) throws Exception {
        StringBuilder orderInfoSql = new StringBuilder();
        long mlOrderKey = StringUtils.toLong(params.orderKey);
        // SUM makes this an aggregate with one row even when nothing matches, so matchedRows tells
        // whether the order exists; with 0 nothing is printed. Source 7 takes its table number from
        // nSpareField5, every other source from nPhysicalInventoryID.
        orderInfoSql.append("SELECT ")
                .append("  SUM(fReceived) amount, ")
                .append("  nSpareField2 as orderSource, ")
                .append("  CASE nSpareField2 WHEN 7 THEN nSpareField5 ")
                .append("    ELSE nPhysicalInventoryID END as tableNumber, ")
                .append("  nUserID userId, ")
                .append("  sSpareField3 as opentableName, ")
                .append("  sSpareField2 as actualPerson, ")
                .append("  COUNT(*) as matchedRows ");
        // Only rows of transaction type 100001 count. The two placeholders take the order number
        // and then the shop id, matching the order of orderInfoArgs.
        orderInfoSql.append("FROM T_PRODUCTDOC WHERE sOrderNo = ? AND ")
                .append("    (nDeletionFlag ISNULL OR nDeletionFlag != 1) AND ")
                .append("    nProductTransacType = 100001 AND ")
                .append("    nShopID = ? ");

        String[] orderInfoArgs = new String[]{params.orderNo, RootApplication.getDbHelper().getShopId()};

        try (Cursor cursor = getDatabase(mlOrderKey).rawQuery(orderInfoSql.toString(), orderInfoArgs)) {
            // Column indexes follow the SELECT list, so index 6 is matchedRows, and 0 to 5 are
            // read below in that same order.
            if (cursor.moveToNext() && cursor.getInt(6) > 0) {
                double amount = cursor.getDouble(0);
                int orderSource = cursor.getInt(1);
                String tableNumber = cursor.getString(2);
                int userId = cursor.getInt(3);
                SettleOrderLoader.OpenTableInfo opentableInfo = null;
                // For every other source the open-table info stays null when passed to the loader.
                if (orderSource == 7) {
                    String opentableName = cursor.getString(4);
                    String actualPerson = cursor.getString(5);
                    opentableInfo = new SettleOrderLoader.OpenTableInfo(opentableName, actualPerson);
                }
                SettleOrderLoader.Params request = new SettleOrderLoader.Params(
                        params.orderNo,
                        params.orderKey,
                        amount,
                        userId,
                        orderSource,
                        tableNumber,
                        opentableInfo
                );
                SettleOrderDetail printItem = posPrinter.run(request).detail;
                ReceiptPrintModel printUseCase =
                        ReceiptPrintModel.getInstance(RootApplication.getInstance2());
                final PrintEventDispatcher dispatcher = PrintEventDispatcher.getInstance();
                final PrinterManager manager = PrinterManager.INSTANCE;
                ArrayList<PrintContent> contents = printUseCase.buildContents(printItem);
                // When buildContents returns null, no job is created or printed.
                if (contents != null) {
                    for (PrintJob job : printUseCase.createJobs(contents)) {
                        // The listener runs for each status the job reports. Status 5 also shows a
                        // toast, posted through runOnMainThread so it appears on the main thread
                        // whatever thread reports it. Every status, including 5, is then
                        // dispatched.
                        job.setStatusListener((job1, cause) -> {
                            if (job1.getStatus() == 5) {
                                ThreadUtil.runOnMainThread(() -> {
                                    ToastUtils.instance.showResource(R.string.printer_notify_receipt_print_failed);
                                });
                            }
                            dispatcher.dispatch(job1);
                        });
                        // The listener is attached before the job reaches the manager, so statuses
                        // raised once printing starts are seen.
                        manager.print(job);
                    }
                }

            }
        }
        return null;
    }
    /**
     * Returns the shared Ixsalia connection; the order key does not change which database is used.
     */
    private SQLiteDatabase getDatabase(long mlOrderKey) throws Exception {
        return ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection();

    }
}
