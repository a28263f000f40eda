package app.pay.cloud.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixsalia.db.DbApplication;
import com.ixsalia.db.constants.DbConstants;
import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.sync.SyncManager;
import com.ixsalia.db.sync.SyncProgessMessage;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.network.model.LqkResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Moves the shop's tables between this till and the server, for the data download and clear-cache
 * dialogs and the download after login. upload sends the tables' rows through the sync manager;
 * download asks the server for the tables' rows of a time range and writes them into the local
 * tables. getProgress() tells the stage: when a transfer ends the state is state100 and the total
 * is 1 when it went through, 0 when not; the success listener runs after one that went through.
 */
public class PaySettingView {

    private final SyncManager syncManager;
    private Runnable onSyncSuccessListener;

    public PaySettingView(Context context) {
        syncManager = new SyncManager(context);
    }

    public SyncProgessMessage getProgress() {
        return syncManager.getSyncProgessMessage();
    }

    public void setOnSyncSuccessListener(Runnable listener) {
        onSyncSuccessListener = listener;
    }

    /** tables: comma-separated names; wholeTable sends every row of the shop, else the rows not sent yet. */
    public boolean upload(boolean wholeTable, String tables, long startTime, long endTime) {
        for (String table : tables.split(",")) {
            if (!table.trim().isEmpty()) {
                syncManager.startTableSync(wholeTable, table.trim(), DbConstants.syncFlag, endTime);
            }
        }
        return finish(syncManager.execute());
    }

    /** tables: comma-separated names; the server's rows of [startTime, endTime] replace the local rows with their ids. */
    public boolean download(String tables, long startTime, long endTime) {
        JSONArray request = new JSONArray();
        try {
            for (String table : tables.split(",")) {
                if (!table.trim().isEmpty()) {
                    request.put(new JSONObject().put("table", table.trim()).put("start_time", startTime).put("end_time", endTime));
                }
            }
            getProgress().setTotal(request.length());
            LqkResponse response = DbApplication.Companion.getInstance().parseSyncResult(request);
            // the message is the server's whole reply: its result, and the rows by table as its message
            JSONObject reply = response.isResult() ? new JSONObject(response.getMessage()) : null;
            if (reply == null || !reply.optBoolean("result")) {
                return finish(false);
            }
            if (!StringUtils.isBlank(reply.optString("message"))) {
                save(new JSONObject(reply.optString("message")));
            }
            return finish(true);
        } catch (JSONException e) {
            e.printStackTrace();
            return finish(false);
        }
    }

    private void save(JSONObject rowsByTable) throws JSONException {
        SQLiteDatabase db = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection();
        db.beginTransaction();
        try {
            for (Iterator<String> tables = rowsByTable.keys(); tables.hasNext(); ) {
                String table = tables.next();
                JSONArray rows = rowsByTable.optJSONArray(table);
                for (int i = 0; rows != null && i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    ContentValues values = new ContentValues();
                    for (Iterator<String> columns = row.keys(); columns.hasNext(); ) {
                        String column = columns.next();
                        values.put(column, row.isNull(column) ? null : row.getString(column));
                    }
                    db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
                getProgress().setDone(getProgress().getDone() + 1);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private boolean finish(boolean done) {
        SyncProgessMessage progress = getProgress();
        progress.setState(SyncProgessMessage.state100);
        progress.setTotal(done ? 1 : 0);
        if (done && onSyncSuccessListener != null) {
            onSyncSuccessListener.run();
        }
        return done;
    }

    public void close() {
        onSyncSuccessListener = null;
    }
}
