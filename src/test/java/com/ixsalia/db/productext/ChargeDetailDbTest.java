/*
 * Checks ChargeDetailDb's recharge promotions for shop 41. savePromotion stores a promotion and it
 * runs at once. Duplicate checks cover the name and the recharge amount, and queryByAmount returns
 * the promotions an amount reaches, highest first. deletePromotion on this class pauses a
 * promotion that enablePromotion restores, while PromotionDbHelper's deletePromotion removes it
 * from the list.
 */
package com.ixsalia.db.productext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixsalia.db.promotion.entity.PromotionEntity;
import com.ixsalia.db.promotion.entity.PromotionRule;
import com.ixsalia.db.shop.PreferenceManager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The shop's recharge promotions: names and amounts stay unique, and a recharge gets the best one that is on. */
@RunWith(RobolectricTestRunner.class)
public class ChargeDetailDbTest {

    /**
     * Builds a type-11 promotion with the given name, recharge amount and gift amount.
     */
    private static PromotionEntity recharge(String name, double amount, double extra) {
        PromotionEntity promotion = new PromotionEntity();
        promotion.name = name;
        promotion.promotionType = 11;
        promotion.rechargeAmount = amount;
        promotion.giftAmount = extra;
        return promotion;
    }

    @Test
    public void aRechargeGetsTheHighestPromotionItReaches() {
        Context context = RuntimeEnvironment.getApplication();
        new PreferenceManager2(context).setShopId("41");
        ChargeDetailDb db = new ChargeDetailDb(context);

        PromotionEntity hundred = recharge("100 gets 10", 100, 10);
        PromotionEntity fifty = recharge("50 gets 3", 50, 3);
        assertTrue(db.savePromotion(hundred, null));
        assertTrue(db.savePromotion(fifty, null));
        // A new promotion (false) using an existing name is a duplicate. Checking the saved fifty
        // itself with true finds no clash, so its own row is not counted.
        assertTrue(db.isNameDuplicate(false, recharge("50 gets 3", 60, 1)));
        assertFalse(db.isNameDuplicate(true, fifty));
        // A recharge amount of 100 is taken even though the name is new.
        assertTrue(db.isRechargeDuplicate(false, recharge("another", 100, 1)));

        // Saved promotions run at once: 120 reaches both and the 100 one comes first; a paused one is not reached.
        assertTrue(db.hasPromotionEnabled());
        ArrayList<PromotionRule> rules = db.queryByAmount(120);
        assertEquals(2, rules.size());
        assertEquals("100 gets 10", rules.get(0).name);
        // 80 reaches only the 50 promotion.
        assertEquals(1, db.queryByAmount(80).size());
        // Here deletePromotion pauses the 100 promotion, since enablePromotion later brings it
        // back into the 120 query.
        assertTrue(db.deletePromotion(hundred.getID()));
        assertEquals("50 gets 3", db.queryByAmount(120).get(0).name);
        assertTrue(db.enablePromotion(hundred.getID()));
        assertEquals(2, db.queryByAmount(120).size());

        // The sync's delete takes it off the till.
        PromotionDbHelper sync = new PromotionDbHelper(context);
        assertTrue(sync.deletePromotion(hundred.getID()));
        sync.close();
        // After the sync's delete one promotion is left, and amount 100 is free again.
        assertEquals(1, db.getPromotions().size());
        assertFalse(db.isRechargeDuplicate(false, recharge("another", 100, 1)));
        db.close();
    }
}
