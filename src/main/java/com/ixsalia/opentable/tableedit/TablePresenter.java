package com.ixsalia.opentable.tableedit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixsalia.entity.TableEntity2;
import com.ixsalia.newopentable.dialog.OpenTableApiImpl;
import com.ixsalia.opentable.common.entity.TableEntity;
import com.ixsalia.ordertool.printer.OrderPrinter;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.network.model.LqkDataResponse;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Creates, updates and deletes a table of the table edit dialog (TableEditDialog) on the server, with the order
 * service's table calls that table management makes (OpenTableApiImpl), off the main thread. The dialog gets each
 * result, and the server's reason on a refusal, on the main thread. The table's area is the id the dialog puts second
 * in the table (TableEntity's warehouseID).
 */
public class TablePresenter {
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    private final TableEditCallback callback;
    private final OpenTableApiImpl api = new OpenTableApiImpl();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public TablePresenter(Context context, TableEditCallback callback, OrderPrinter orderPrinter) {
        this.callback = callback;
    }

    public void save(TableEntity table, boolean continueAdd) {
        WORKER.execute(() -> {
            LqkDataResponse<TableEntity2> response = api.createTable(toRow(table), table.getWarehouseID());
            TableEntity created = new TableEntity(response.getData().getTableId(), table.getWarehouseID(),
                    table.getTableName(), table.getMaxPerson());
            deliver(response, () -> callback.onCreateResult(response.getLqkResponse().isResult(), created, continueAdd));
        });
    }

    public void update(TableEntity table) {
        WORKER.execute(() -> {
            LqkDataResponse<TableEntity2> response = api.updateTable(toRow(table), table.getWarehouseID());
            deliver(response, () -> callback.onUpdateResult(response.getLqkResponse().isResult()));
        });
    }

    public void delete(long areaId, long tableId) {
        WORKER.execute(() -> {
            TableEntity2 row = new TableEntity2();
            row.setTableId(tableId);
            row.setAreaId(areaId);
            LqkDataResponse<TableEntity2> response = api.removeTable(row);
            deliver(response, () -> callback.onDeleteResult(response.getLqkResponse().isResult()));
        });
    }

    private void deliver(LqkDataResponse<TableEntity2> response, Runnable result) {
        mainHandler.post(() -> {
            if (!response.getLqkResponse().isResult() && !StringUtils.isBlank(response.getLqkResponse().getMessage())) {
                callback.showMessage(response.getLqkResponse().getMessage());
            }
            result.run();
        });
    }

    private static TableEntity2 toRow(TableEntity table) {
        TableEntity2 row = new TableEntity2();
        row.setTableId(table.getID());
        row.setAreaId(table.getWarehouseID());
        row.setTableName(table.getTableName());
        row.setMaxPerson(String.valueOf(table.getMaxPerson()));
        return row;
    }
}
