/*
 * Checks that AccountDao, built on Robolectric's application context, scopes pay accounts by the
 * shop id held in PreferenceManager2. Three accounts are inserted, one is deleted and one renamed,
 * then the list is saved with one account deselected and read back. Changing the shop id on the
 * same dao then hides every row.
 */
package com.ixsalia.db.bpartnercharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixsalia.db.entity.PayType;
import com.ixsalia.db.shop.PreferenceManager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Pay accounts: the till lists the shop's offered accounts; a deleted one is gone, a renamed one shows its new name. */
@RunWith(RobolectricTestRunner.class)
public class AccountDaoTest {

    @Test
    public void offeredAccountsOfTheShop() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager2 prefs = new PreferenceManager2(context);
        prefs.setShopId("8");
        AccountDao dao = new AccountDao(context);
        assertTrue(dao.insertAccount(1, 10013, "Cash"));
        assertTrue(dao.insertAccount(2, 10014, "Card"));
        assertTrue(dao.insertAccount(3, 10015, "Voucher"));

        assertTrue(dao.deleteById(2));
        assertTrue(dao.updateName(3, "Gift voucher"));
        // With both flags false, both remaining accounts come back: Cash at index 0 and the
        // renamed voucher at index 1.
        ArrayList<PayType> all = dao.getAccounts(false, false);
        assertEquals(2, all.size());
        assertEquals("Gift voucher", all.get(1).name);

        // Cash is deselected and saved. Asking with the first flag true then returns only the
        // voucher, and it carries pickColor(0).
        all.get(0).selectedNow = false;
        assertTrue(dao.saveAll(all));
        ArrayList<PayType> offered = dao.getAccounts(true, false);
        assertEquals(1, offered.size());
        assertEquals(AccountDao.pickColor(0), offered.get(0).textColorOrBackgroundID);

        // The dao was built while shop 8 was set, yet it returns nothing for shop 9, so the shop
        // id is read at query time.
        prefs.setShopId("9");
        assertEquals(0, dao.getAccounts(false, false).size());
        dao.close();
    }
}
