/*
 * Builds one sync upload and turns it into JSON through Moshi. Callers set the user, shop and
 * device on a Builder and add rows, where each table row is copied into an OnlineSyncItem with the
 * table it names and a caller's type code. build() then freezes a copy of the rows so the request
 * cannot change afterwards. Moshi writes the request's fields under their @Json names, while the
 * nested adapter writes and reads each item's shape.
 */
package com.ixsalia.db.sync;

import com.ixsalia.db.schema.TableSchema;
import com.squareup.moshi.FromJson;
import com.squareup.moshi.Json;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.ToJson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One real-time sync upload: the signed-in user and shop, and the changed rows, each with the
 * table it belongs to and the type code its caller gives (OnlineSyncClient posts it as JSON).
 */
public class OnlineSyncRequest {
    /**
     * auth_type is always written as 0: the field is final with its own value, and the Builder has
     * no setter for it.
     */
    @Json(name = "auth_type") public final int authType = 0;
    @Json(name = "user_name") public final String userName;
    public final String password;
    @Json(name = "user_id") public final String userId;
    @Json(name = "device_id") public final String deviceId;
    /**
     * Stays 0 when the Builder's setShopId was never called.
     */
    @Json(name = "shop_id") public final long shopId;
    public final List<OnlineSyncItem> data;

    private OnlineSyncRequest(Builder b) {
        userName = b.userName;
        password = b.password;
        userId = b.userId;
        deviceId = b.deviceId;
        shopId = b.shopId;
        // Copying the Builder's list means rows added after build() do not reach this request, and
        // the unmodifiable wrapper blocks changes through data.
        data = Collections.unmodifiableList(new ArrayList<>(b.items));
    }

    /** One row: its table, the caller's type code and its column values. */
    public static class OnlineSyncItem {
        public final String table;
        public final int type;
        public final Map<String, String> record;

        public OnlineSyncItem(String table, int type, Map<String, String> record) {
            this.table = table;
            this.type = type;
            this.record = record;
        }

        /** Writes an item as {"table", "type", "record": {column: value}}; null values are left out. */
        public static class OnlineSyncItemJsonAdapter {
            @ToJson
            public void toJson(JsonWriter writer, OnlineSyncItem item) throws IOException {
                writer.beginObject();
                writer.name("table").value(item.table);
                writer.name("type").value(item.type);
                writer.name("record").beginObject();
                // Entries go out in the map's order, which for rows from addTableData is the order
                // toMap() gave, kept by the LinkedHashMap copy.
                for (Map.Entry<String, String> e : item.record.entrySet()) {
                    if (e.getValue() != null) writer.name(e.getKey()).value(e.getValue());
                }
                writer.endObject();
                writer.endObject();
            }

            @FromJson
            public OnlineSyncItem fromJson(JsonReader reader) throws IOException {
                // A missing "table" key leaves table null, and a missing "type" key leaves type 0.
                String table = null;
                int type = 0;
                Map<String, String> record = new LinkedHashMap<>();
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    if (name.equals("table")) {
                        table = reader.nextString();
                    } else if (name.equals("type")) {
                        type = reader.nextInt();
                    } else if (name.equals("record")) {
                        // Moshi's nextString also accepts a number and returns its text, so a
                        // record of {"n":5} reads back as "5".
                        reader.beginObject();
                        while (reader.hasNext()) record.put(reader.nextName(), reader.nextString());
                        reader.endObject();
                    } else {
                        // Unknown keys are skipped, so extra fields in the JSON do not stop the
                        // item from being read.
                        reader.skipValue();
                    }
                }
                reader.endObject();
                return new OnlineSyncItem(table, type, record);
            }
        }
    }

    public static class Builder {
        private String userName;
        private String password;
        private String userId;
        private String deviceId;
        private long shopId;
        /**
         * getTableData hands out this live list itself, so a caller can change the rows before
         * build() copies them.
         */
        private final List<OnlineSyncItem> items = new ArrayList<>();

        public Builder setUserName(String userName) { this.userName = userName; return this; }
        public Builder setPassword(String password) { this.password = password; return this; }
        public Builder setUserId(String userId) { this.userId = userId; return this; }
        public Builder setDeviceId(String deviceId) { this.deviceId = deviceId; return this; }
        public Builder setShopId(long shopId) { this.shopId = shopId; return this; }

        /** Adds each row of the list (none when it is null) with the type code. */
        public Builder addTableData(Collection<? extends TableSchema.TableDef> rows, int type) {
            if (rows != null) {
                for (TableSchema.TableDef row : rows) {
                    // The row's map is copied, so later changes to whatever toMap() returned leave
                    // the queued item as it was.
                    items.add(new OnlineSyncItem(row.getTable(), type, new LinkedHashMap<>(row.toMap())));
                }
            }
            return this;
        }

        /**
         * Like the three methods below, setData appends through addTableData, so rows added
         * earlier are kept.
         */
        public Builder setData(Collection<? extends TableSchema.TableDef> rows, int type) { return addTableData(rows, type); }
        public Builder addModifies(Collection<? extends TableSchema.TableDef> rows, int type) { return addTableData(rows, type); }
        public Builder addVipEntries(Collection<? extends TableSchema.TableDef> rows, int type) { return addTableData(rows, type); }
        public Builder addChargeEntries(Collection<? extends TableSchema.TableDef> rows, int type) { return addTableData(rows, type); }

        public List<OnlineSyncItem> getTableData() { return items; }

        public OnlineSyncRequest build() { return new OnlineSyncRequest(this); }
    }
}
