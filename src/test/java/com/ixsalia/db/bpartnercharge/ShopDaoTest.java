/*
 * Checks ShopDao's round trip of the current shop's record in T_SHOP. A row for shop 21 is seeded
 * directly, the weshop config is saved without raising nUpdateFlag, and then the shop data is
 * saved and read back. The weshop url must survive that save, the flag must rise, and an id that
 * is not the current shop's is refused.
 */
package com.ixsalia.db.bpartnercharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.ixsalia.db.entity.BindingConfig;
import com.ixsalia.db.shop.PreferenceManager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shop's own record: the shop settings save its name, region and extras, and read them back. */
@RunWith(RobolectricTestRunner.class)
public class ShopDaoTest {

    @Test
    public void savedShopReadsBackWithWeshopConfigKept() {
        Context context = RuntimeEnvironment.getApplication();
        new PreferenceManager2(context).setShopId("21");
        ShopDao dao = new ShopDao(context);
        // save changes an existing row, so the row is seeded by hand with nUpdateFlag 0 to give a
        // known starting value.
        dao.getDatabase().execSQL("insert into T_SHOP (_id, sShopName, nUpdateFlag) values (21, 'Old', 0)");
        BindingConfig weshop = new BindingConfig();
        weshop.setEnabled(true);
        weshop.setUrl("shop/21");
        // Saving the weshop config with false leaves nUpdateFlag at 0, as the next assertion
        // requires.
        assertTrue(dao.saveWeshopConfig(weshop, false));
        assertEquals(0, updateFlag(dao));

        ShopDao.ShopData data = new ShopDao.ShopData();
        data.id = 21L;
        data.name = "Tea House";
        data.cuisine = "3";
        data.type = 2;
        data.email = "tea@example.org";
        data.city = "Hangzhou";
        assertTrue(dao.save(data));

        ShopDao.ShopData read = dao.findShopData();
        assertEquals("Tea House", read.name);
        assertEquals("3", read.cuisine);
        assertEquals(2, read.type);
        assertEquals("tea@example.org", read.email);
        assertEquals("Hangzhou", read.city);
        // The shop data saved afterwards did not overwrite the weshop config written before it.
        assertEquals("shop/21", dao.loadWeshopInfo().getUrl());
        assertTrue(updateFlag(dao) > 0);

        // The current shop id is still 21, so saving the same data under id 22 returns false.
        data.id = 22L;
        assertFalse(dao.save(data));
        dao.close();
    }

    /**
     * Reads nUpdateFlag of row 21. moveToFirst assumes the seeded row exists, and
     * try-with-resources closes the cursor.
     */
    private static int updateFlag(ShopDao dao) {
        try (Cursor c = dao.getDatabase().rawQuery("select nUpdateFlag from T_SHOP where _id=21", null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
