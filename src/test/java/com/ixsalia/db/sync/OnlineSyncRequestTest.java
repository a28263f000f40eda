/*
 * Checks that OnlineSyncRequest.Builder collects changed rows, each tagged with its table name and
 * a type code, and that Moshi writes them under user_name, shop_id and data. Each item holds
 * table, type and record. The item's own adapter leaves out columns with no value, and reading
 * ignores unknown keys.
 */
package com.ixsalia.db.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixsalia.db.schema.TableSchema;
import com.ixsalia.db.schema.TableSchema.Column;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/** The real-time upload: each changed row goes with its table and type code; empty columns are left out. */
@RunWith(RobolectricTestRunner.class)
public class OnlineSyncRequestTest {
    /**
     * Typed column handles shared by every row built in this class.
     */
    private static final Column<Long> ID = Column.ofLong("_id");
    private static final Column<String> NAME = Column.ofString("sName");
    private static final Column<String> PHONE = Column.ofString("sPhone");

    /**
     * The item adapter is registered on Moshi so requests and items are written through it.
     */
    private final Moshi moshi = new Moshi.Builder()
            .add(new OnlineSyncRequest.OnlineSyncItem.OnlineSyncItemJsonAdapter()).build();

    /**
     * Builds a T_BPARTNER row with id and name set and sPhone left unset.
     */
    private static TableSchema.TableDef member(long id, String name) {
        TableSchema.TableDef row = new TableSchema.TableDef("T_BPARTNER", Arrays.asList(ID, NAME, PHONE));
        row.field(ID).setValue(id);
        row.field(NAME).setValue(name);
        return row;
    }

    @Test
    public void rowsKeepTheirTableAndTypeAndSkipEmptyColumns() throws Exception {
        OnlineSyncRequest.Builder builder = new OnlineSyncRequest.Builder()
                .setUserName("boss").setPassword("pw").setShopId(8L);
        // Two rows with type 2, then one with type 3 through addModifies. The null list adds
        // nothing, so three items remain.
        builder.addTableData(Arrays.asList(member(1, "Ann"), member(2, "Bo")), 2);
        builder.addModifies(Collections.singletonList(member(3, "Cy")), 3);
        builder.addTableData(null, 1);
        assertEquals(3, builder.getTableData().size());

        JSONObject json = new JSONObject(moshi.adapter(OnlineSyncRequest.class).toJson(builder.build()));
        assertEquals("boss", json.getString("user_name"));
        assertEquals(8L, json.getLong("shop_id"));
        JSONArray data = json.getJSONArray("data");
        assertEquals(3, data.length());
        JSONObject first = data.getJSONObject(0);
        assertEquals("T_BPARTNER", first.getString("table"));
        assertEquals(2, first.getInt("type"));
        assertEquals("Ann", first.getJSONObject("record").getString("sName"));
        // The unset sPhone is absent from the record rather than written as null.
        assertFalse(first.getJSONObject("record").has("sPhone"));
        // Items keep the order they were added, so Cy is third with type 3.
        assertEquals(3, data.getJSONObject(2).getInt("type"));
    }

    @Test
    public void itemReadsBackWhatItWrites() throws Exception {
        JsonAdapter<OnlineSyncRequest.OnlineSyncItem> adapter = moshi.adapter(OnlineSyncRequest.OnlineSyncItem.class);
        OnlineSyncRequest.OnlineSyncItem item = new OnlineSyncRequest.OnlineSyncItem("T_STRING", 1,
                Collections.singletonMap("_id", "77"));
        OnlineSyncRequest.OnlineSyncItem back = adapter.fromJson(adapter.toJson(item));
        assertEquals("T_STRING", back.table);
        assertEquals(1, back.type);
        assertEquals("77", back.record.get("_id"));
        // The unknown key "other" and its array are skipped, and a missing record reads as an
        // empty map.
        assertTrue(adapter.fromJson("{\"other\":[1,2],\"table\":\"T\"}").record.isEmpty());
    }
}
