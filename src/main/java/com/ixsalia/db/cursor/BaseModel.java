/*
 * Base for models that stage column values in JSON and build SQL text before it runs against the
 * bundled ixsalia.db. The constructor copies the packaged database into the app data directory
 * when it is absent, takes the DatabaseHelper singleton, stores the shared connection in the
 * static sharedDatabase, and seeds jsonValues with empty original and new value maps plus an empty
 * field-name entry. Subclasses then stage values with putNewValue or putCurrentTime and build SQL
 * with setStatement and appendStatement. close comes last, since it sets jsonValues to null.
 */
package com.ixsalia.db.cursor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixsalia.db.R;
import com.ixsalia.db.util.LogUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pending values live in jsonValues under IXSALIA_ORIGINAL_VALUES and IXSALIA_NEW_VALUES. SQL text
 * builds up in statementText.
 */
abstract public class BaseModel implements Closeable {
    /**
     * Static, so every model shares one connection; each constructor and each connectDatabase call
     * overwrites it.
     */
    protected static SQLiteDatabase sharedDatabase;
    protected final String fieldNamesKey = "IXSALIA_FIELD_NAMES";
    protected Context context = null;
    protected String statementText = "";
    protected DatabaseHelper databaseHelper;
    protected JSONObject jsonValues;
    private long rowId;
    private long startTime;
    private String databaseName = "";

    public BaseModel(Context context) {
        jsonValues = new JSONObject();

        this.context = context;
        String sDatabasePath = context.getApplicationInfo().dataDir + "/";
        // databaseName starts as "", so the path always ends in ixsalia.db.
        if (!databaseName.equals("")) {
            databaseName = databaseName;
        } else {
            databaseName = "ixsalia.db";
        }
        sDatabasePath += databaseName;
        // The copy runs before the helper and connection are requested, so the file is in place by
        // then.
        copyDatabaseIfMissing(sDatabasePath);

        databaseHelper = DatabaseHelper.getInstance(context);
        try {
            // A failure here is only logged, and sharedDatabase keeps its previous value, which is
            // null if no earlier call succeeded.
            sharedDatabase = connectDatabase();
        } catch (Exception ex) {
            LogUtil.INSTANCE.logError("RootModel 获取数据库设备", ex);
            ex.printStackTrace();
        }
        try {
            JSONObject originalValues = new JSONObject();
            jsonValues.put("IXSALIA_ORIGINAL_VALUES", originalValues);
            JSONObject newValues = new JSONObject();
            jsonValues.put("IXSALIA_NEW_VALUES", newValues);
            jsonValues.put(fieldNamesKey, "");
        } catch (Exception ex) {
            LogUtil.INSTANCE.logError("RootModel 复制失败", ex);
            ex.printStackTrace();

        }

    }

    public String getIdKey() {
        return "_id";
    }

    /**
     * Stores the current milliseconds as a string under the id key, so the clock serves as the row
     * id; a time of 1234 is stored as "1234" and 1234 is returned. Returns -1 when the new-value
     * map cannot be reached.
     */
    protected long putCurrentTime() {
        long time = System.currentTimeMillis();

        if (putNewValue(getIdKey(), "" + time)) {
            return time;
        }

        return -1;
    }

    /**
     * With append true the text goes on the end, so "SELECT *" followed by " FROM t" gives "SELECT
     * * FROM t"; otherwise it replaces the whole statement.
     */
    protected void setStatement(String statement, boolean append) {
        if (append) {
            appendStatement(statement);
        } else {
            this.statementText = statement;
        }
    }

    /**
     * Only the new-value map is replaced; original values and field names stay as they were.
     */
    public void clearNewValues() {
        try {
            JSONObject newValues = new JSONObject();
            jsonValues.put("IXSALIA_NEW_VALUES", newValues);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void close() {
        // DatabaseHelper.close has an empty body, so the shared connection stays open for other
        // models.
        if (databaseHelper != null)
            databaseHelper.close();
        SQLiteDatabase.releaseMemory();
        jsonValues.remove("IXSALIA_ORIGINAL_VALUES");
        jsonValues.remove("IXSALIA_NEW_VALUES");
        jsonValues.remove(fieldNamesKey);
        jsonValues.remove("_id");
        // putNewValue, getNewValue and clearNewValues all read jsonValues, so none of them may be
        // called after this.
        jsonValues = null;
    }

    public String getStatementText() {
        return statementText;
    }

    protected long getStartTime() {
        return startTime;
    }

    protected void appendStatement(String statementText) {
        this.statementText += statementText;
    }

    public SQLiteDatabase connectDatabase() {
        try {
            // On an exception the static field keeps its earlier value, and that value is
            // returned.
            sharedDatabase = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sharedDatabase;
    }

    public SQLiteDatabase connect(long attachDatabaseId, long databaseId) throws Exception {
        return connectDatabase();
    }

    protected void setRowId(long rowId) {
        this.rowId = rowId;
    }

    protected long getRowId() {
        return rowId;
    }

    protected long now() {
        return System.currentTimeMillis();
    }

    protected void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    protected void copyDatabaseIfMissing(String s) //copy database if missing
    {
        File dbFile = new File(s);

        // Copies only when no file exists; an existing file is kept as it is.
        if (!dbFile.exists())   //procedure to copy database if not exists
        {

            try {
                dbFile.createNewFile();
                InputStream is;
                // The debug flag selects the assets copy; otherwise the raw resource is read.
                if (DebugAssetLoader.useAssets) {
                    is = context.getAssets().open("ixsalia.db");
                } else {
                    is = context.getResources().openRawResource(R.raw.ixsalia);
                }
                FileOutputStream os = new FileOutputStream(s);
                byte[] buffer = new byte[8192];
                int length;
                // read returns -1 at end of stream, which ends the loop; each chunk is at most
                // 8192 bytes.
                while ((length = is.read(buffer)) > 0)
                    os.write(buffer, 0, length);
                os.close();
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
                // Removing the partial file lets the next construction attempt the copy again.
                dbFile.delete();
            }

        }

    }

    /**
     * Returns false on a JSONException, such as when IXSALIA_NEW_VALUES is missing.
     */
    public boolean putNewValue(String key, String value) {
        boolean b = false;
        try {
            // Throws JSONException, caught below, when the key is absent, and the method then
            // returns false.
            JSONObject newValues = (JSONObject) jsonValues.get("IXSALIA_NEW_VALUES");
            newValues.put(key, value);
            b = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return b;
    }

    public String getNewValue(String key) {
        String ret = null;
        try {
            JSONObject newValues = (JSONObject) jsonValues.get("IXSALIA_NEW_VALUES");
            // A missing key yields null instead of an exception; getString turns a non-string
            // value into its text form.
            if (newValues.has(key))
                ret = newValues.getString(key);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
