/*
 * Checks MemberDao and MemberModel on the Robolectric database for shop 41. Gift usage rules stay
 * one per minimum amount within a rule type, and recharge privileges stay one per recharge amount.
 * Each insert or update returns true on a clash and false once saved. Queries read the current
 * shop id, so switching it hides earlier rows.
 */
package com.ixsalia.member.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.member.setting.bonususagerules.BonusUsageRule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Member settings: gift balance usage rules and recharge privileges, one per amount, by shop. */
@RunWith(RobolectricTestRunner.class)
public class MemberRulesDaoTest {
    private Context context;

    @Before
    public void shop() {
        context = RuntimeEnvironment.getApplication();
        new PreferenceManager2(context).setShopId("41");
    }

    @Test
    public void usageRulesAreOnePerSpendAndType() {
        MemberDao dao = new MemberDao(context);
        assertFalse(dao.isDuplicateRule("100", "10", "5001", 0));
        assertFalse(dao.isDuplicateRule("50", "4", "5002", 0));
        // 100.00 equals the saved 100 by value, so it clashes and the list keeps two rules.
        assertTrue(dao.isDuplicateRule("100.00", "20", "5003", 0));
        // Type 1 keeps its own rules, so the same amount is accepted there.
        assertFalse(dao.isDuplicateRule("100", "15", "5004", 1));

        // Rules come back by minAmount ascending: 50 first, then the 100 rule with id 5001.
        List<BonusUsageRule> amounts = dao.queryLocalRules(0);
        assertEquals(2, amounts.size());
        assertEquals(50, amounts.get(0).minAmount, 0);
        assertEquals(4, amounts.get(0).useAmount, 0);
        assertEquals(5001, amounts.get(1).id);
        assertEquals(1, dao.queryLocalRules(1).size());

        // Moving the 50 rule onto 100 clashes; keeping its own amount does not.
        assertTrue(dao.isDuplicateRule("5002", "1,00", "4", "50", 0));
        assertFalse(dao.isDuplicateRule("5002", "50", "6", "50", 0));
        assertEquals(6, dao.queryLocalRules(0).get(0).giveAmount, 0);

        dao.deleteRule("5001", 0);
        assertEquals(1, dao.queryLocalRules(0).size());
        // Only one type-0 rule is left, so this page comes back empty.
        Cursor page = dao.queryRules(1, 1, 0);
        assertFalse(page.moveToFirst());
        page.close();

        new PreferenceManager2(context).setShopId("42");
        assertTrue(dao.queryLocalRules(0).isEmpty());
    }

    @Test
    public void rechargePrivilegesAreListedSmallestFirst() {
        MemberModel model = new MemberModel(context);
        assertFalse(model.createRechargePromotion("200", "30", "7001"));
        assertFalse(model.createRechargePromotion("100", "10", "7002"));
        // The 100 amount is taken, so this one is refused and the 100 row keeps its gift of 10.
        assertTrue(model.createRechargePromotion("100", "12", "7003"));
        assertTrue(model.updateRechargePromotion("200", "100", "20", "200"));
        // Unlike the move onto 100, moving 200 to 300 with a gift of 50 is saved, which leaves
        // amounts 100 and 300.
        assertFalse(model.updateRechargePromotion("200", "300", "50", "200"));

        Cursor c = new MemberDao(context).queryRechargePrivileges(0, 10);
        assertTrue(c.moveToNext());
        // Column 0 joins amount and gift with a plus sign; columns 1 to 3 hold the amount, the
        // gift and the amount as text.
        assertEquals("100+10", c.getString(0));
        assertEquals(100, c.getDouble(1), 0);
        assertTrue(c.moveToNext());
        assertEquals(300, c.getDouble(1), 0);
        assertEquals(50, c.getDouble(2), 0);
        assertEquals("300", c.getString(3));
        assertFalse(c.moveToNext());
        c.close();

        model.deleteRechargePromotion("100");
        c = new MemberDao(context).queryRechargePrivileges(0, 10);
        assertEquals(1, c.getCount());
        c.close();
    }
}
