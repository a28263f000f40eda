/*
 * Checks the Moshi adapter of UpgradeBusinessEntity. A full record reads into the same value as
 * the eight-argument constructor and survives being written and read back. An extra field is
 * skipped, and a missing or null required field throws JsonDataException.
 */
package com.ixsalia.businessstatistics.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.Moshi;

import org.junit.Test;

/** The business statistics record of an upgrade: read and written with all eight fields required. */
public class UpgradeBusinessEntityJsonTest {
    private final JsonAdapter<UpgradeBusinessEntity> adapter = new Moshi.Builder().build().adapter(UpgradeBusinessEntity.class);

    @Test
    public void aRecordIsReadWrittenAndReadBack() throws Exception {
        // extra is not one of the eight constructor fields, so equality with the constructed
        // record shows that it is skipped on read.
        UpgradeBusinessEntity e = adapter.fromJson("{\"account\":\"shop9\",\"industryVersion\":2,\"appVersion\":\"5.1\","
                + "\"upgradeVersion\":\"5.2\",\"clientUniqueNumber\":\"D-1\",\"clientType\":\"pos\",\"extra\":[1,{\"a\":2}],"
                + "\"screenType\":1,\"actionType\":3}");
        assertEquals(new UpgradeBusinessEntity("shop9", 2, "5.1", "5.2", "D-1", "pos", 1, 3), e);
        assertEquals(e, adapter.fromJson(adapter.toJson(e)));
    }

    @Test
    public void aMissingOrNullFieldIsRefused() {
        // This input has every field except actionType, so the throw shows that a missing field is
        // refused.
        assertThrows(JsonDataException.class, () -> adapter.fromJson("{\"account\":\"shop9\",\"industryVersion\":2,"
                + "\"appVersion\":\"5.1\",\"upgradeVersion\":\"5.2\",\"clientUniqueNumber\":\"D-1\",\"clientType\":\"pos\","
                + "\"screenType\":1}"));
        // Here account is given as an explicit null, which is refused as well.
        assertThrows(JsonDataException.class, () -> adapter.fromJson("{\"account\":null}"));
    }
}
