/*
 * Exercises CashFlowDao and CashflowSaver for shop 77, which is set before each test. The first
 * test checks the two top types and the uniqueness of sub type names, both trimmed and against
 * other ids, then listing, renaming and deleting. The second test saves, reads, overwrites and
 * deletes entries, and shows that switching to another shop id hides them. A failed check leaves a
 * message in getErrorMessage.
 */
package com.ixsalia.cashflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixsalia.cashflow.dao.CashFlowDao;
import com.ixsalia.cashflow.db.CashflowSaver;
import com.ixsalia.cashflow.entity.CashFlowEntity;
import com.ixsalia.cashflow.entity.CashFlowSubType;
import com.ixsalia.cashflow.entity.CashFlowType;
import com.ixsalia.db.shop.PreferenceManager2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Cash flow: sub types under expense and income with unique names, and entries kept by shop. */
@RunWith(RobolectricTestRunner.class)
public class CashFlowStoreTest {
    private Context context;

    /**
     * Runs before each test, so every save and query happens under shop 77.
     */
    @Before
    public void shop() {
        context = RuntimeEnvironment.getApplication();
        new PreferenceManager2(context).setShopId("77");
    }

    @Test
    public void subTypesHaveUniqueNamesUnderTheirType() {
        // getTypeList is static and lists expense first, then income.
        List<CashFlowType> types = CashFlowDao.getTypeList();
        assertEquals(CashFlowType.EXPENSE, types.get(0).getID());
        assertEquals(CashFlowType.INCOME, types.get(1).getID());

        CashFlowDao dao = new CashFlowDao(context);
        assertTrue(dao.addSubType(11, "Rent", CashFlowType.EXPENSE));
        assertTrue(dao.addSubType(12, "Tips", CashFlowType.INCOME));
        // A padded name still matches Rent, so the padding is ignored when names are compared; a
        // match also sets the error message.
        assertTrue(dao.isSubTypeNameExists(" Rent "));
        assertFalse(dao.getErrorMessage().isEmpty());
        // A name counts as taken by another only when a different id holds it: Rent belongs to 11
        // itself, while Tips belongs to 12.
        assertFalse(dao.isSubTypeNameTakenByOther("Rent", 11));
        assertTrue(dao.isSubTypeNameTakenByOther("Tips", 11));

        List<CashFlowSubType> expense = dao.getSubTypes(String.valueOf(CashFlowType.EXPENSE));
        assertEquals(1, expense.size());
        assertEquals("Rent", expense.get(0).getName());

        assertTrue(dao.updateSubType(11, "Office rent", CashFlowType.EXPENSE));
        assertEquals("Office rent", dao.querySubTypes(CashFlowType.EXPENSE).get(0).getName());
        assertTrue(dao.deleteSubType(12));
        // Deleting 12 a second time fails and leaves a message, because the row is already gone.
        assertFalse(dao.deleteSubType(12));
        assertFalse(dao.getErrorMessage().isEmpty());
        assertTrue(dao.getSubTypeList(String.valueOf(CashFlowType.INCOME)).isEmpty());
    }

    @Test
    public void entriesAreSavedChangedAndDeletedInTheirShop() {
        CashflowSaver saver = new CashflowSaver(context);
        // The amount may be given as text with a thousands separator: "1,250.50" is stored as
        // 1250.5, and getCashflowId then returns the id just saved.
        assertTrue(saver.save(1000L, "1,250.50", CashFlowType.EXPENSE, 11, "Rent", 1000L, "December"));
        assertEquals("1000", saver.getCashflowId());
        // Text that is not a number makes save return false and stores nothing, so 1001 is not
        // found later.
        assertFalse(saver.save(1001L, "a lot", CashFlowType.EXPENSE, 11, "Rent", 1001L, ""));

        CashFlowEntity e = saver.queryById(1000L);
        assertEquals(1250.5, e.getAmount(), 1e-9);
        assertEquals(11, e.getSubTypeId());
        assertEquals("December", e.getRemark());
        assertNull(saver.queryById(1001L));

        // Saving under an existing id replaces that entry, here changing its type to income.
        assertTrue(saver.save(1000L, 900.0, CashFlowType.INCOME, 12, "Tips", 2000L, ""));
        assertEquals(CashFlowType.INCOME, saver.queryById(1000L).getTypeId());

        // Under shop 78 the entry can be neither found nor deleted; back under shop 77 the delete
        // succeeds.
        new PreferenceManager2(context).setShopId("78");
        assertNull(saver.queryById(1000L));
        assertFalse(saver.delete("1000"));
        new PreferenceManager2(context).setShopId("77");
        assertTrue(saver.delete("1000"));
        assertNull(saver.queryById(1000L));
    }
}
