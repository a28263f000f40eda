/*
 * Sends table-related text to OrderPrinter. Each callback either builds a string through
 * TableUtils or receives one, then hands it to printText, which prints it under the device name
 * read at construction and ignores blank text.
 */
package com.ixsalia.opentable.common.dispatch;

import android.content.Context;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.opentable.common.TableUtils;
import com.ixsalia.opentable.common.entity.TableEntity;
import com.ixsalia.ordertool.printing.OrderPrinter;
import com.ixsalia.util.helpers.StringUtils;

public class TablePrinter implements TableResultCallback {
    private Context context;
    OrderPrinter printer;
    String deviceName;

    public TablePrinter(Context c, OrderPrinter printer) {
        this.context = c;
        this.printer = printer;
        // The device name is read once and the helper is closed right away, so this instance keeps
        // the name it saw at construction.
        PreferenceManager2 tempHelper = RootApplication.getDbHelper();
        deviceName = tempHelper.getDeviceName();
        tempHelper.close();
    }

    private void printText(String text) {
        // Blank text is dropped, so a builder that produces nothing for a change results in no
        // print job.
        if (!StringUtils.isBlank(text)) {
            printer.print(context, text, deviceName, new g.f.a1.a.a.c(), null);
        }
    }

    @Override
    public void printTransfer(TableEntity tableEntity, TableEntity number, int miniChangeType) {
        printText(TableUtils.buildTransferText(tableEntity, number, miniChangeType));
    }

    @Override
    public void printKitchen(String text) {
        printText(text);
    }

    @Override
    public void printReceipt(String table) {
        printText(table);
    }

    @Override
    public void printReport(String text) {
        printText(text);
    }

    public void printTable(TableEntity tableEntity, int count) {
        printText(TableUtils.buildTableText(tableEntity, count));
    }

    @Override
    public void printSeats(long total, int oldNumberOfPeople, int delta, int numberOfPeople, int customerCount) {
        printText(TableUtils.buildSeatsText(total, oldNumberOfPeople,delta, numberOfPeople,customerCount));
    }
}
