/*
 * Tests AttributeRuleUtils on groups built in memory, using a helper that makes rules with a given
 * id and flags. The first test checks that the default-selected rules of both groups come back in
 * group order as new objects. It also checks that hasMultipleSelect is true only when a picked
 * rule allows multiple selection, and that null input gives an empty list and false. The second
 * test checks the sign of a rule's shown amount.
 */
package com.ixsalia.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.ixsalia.db.entity.ProductAttributeGroupEntity;
import com.ixsalia.db.entity.ProductAttributeRuleEntity;
import com.ixsalia.db.shop.PreferenceManager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** A product's attributes start from the rules marked "selected by default", one copy each. */
@RunWith(RobolectricTestRunner.class)
public class AttributeRuleUtilsTest {

    /**
     * Only the id and the two flags vary; every rule gets the same other constructor values.
     */
    private static ProductAttributeRuleEntity rule(long id, boolean defaultSelect, boolean multiple) {
        ProductAttributeRuleEntity rule = new ProductAttributeRuleEntity(id, "rule" + id, 1, 2L, 1.5, "");
        rule.isDefaultSelect = defaultSelect;
        rule.isAllowMultipleSelect = multiple;
        return rule;
    }

    @Test
    public void defaultRulesOfAllGroupsAreCopied() {
        ProductAttributeRuleEntity spicy = rule(1, true, false);
        ArrayList<ProductAttributeGroupEntity> groups = new ArrayList<>(Arrays.asList(
                new ProductAttributeGroupEntity(2, "taste", 2, true, false, new ArrayList<>(Arrays.asList(spicy, rule(3, false, false)))),
                new ProductAttributeGroupEntity(4, "extra", 4, false, true, new ArrayList<>(Arrays.asList(rule(5, true, true))))));

        // Rule 3 is not a default, so from the two groups only rules 1 and 5 come back, in that
        // order.
        ArrayList<ProductAttributeRuleEntity> selected = AttributeRuleUtils.getDefaultSelectedRules(groups);

        assertEquals(2, selected.size());
        assertEquals(1, selected.get(0).id);
        assertEquals(5, selected.get(1).id);
        // The returned rule has spicy's id but is a different object, so writing to its fields
        // leaves spicy itself unchanged.
        assertNotSame(spicy, selected.get(0));
        // Rule 5 allows multiple selection and rule 1 does not, which is what the next two asserts
        // tell apart.
        assertTrue(AttributeRuleUtils.hasMultipleSelect(selected));
        assertFalse(AttributeRuleUtils.hasMultipleSelect(new ArrayList<>(Arrays.asList(spicy))));
        assertTrue(AttributeRuleUtils.getDefaultSelectedRules(null).isEmpty());
        assertFalse(AttributeRuleUtils.hasMultipleSelect(null));
    }

    @Test
    public void shownValueIsTheSignedAmount() {
        // The shop id is set before the entities are built, because valueShow is read right after
        // construction.
        new PreferenceManager2(RuntimeEnvironment.getApplication()).setShopId("21");
        // The fourth argument picks the sign: 0L gives +2.00 and 1L gives -2.00, both with two
        // decimals.
        assertEquals("+2.00", new ProductAttributeRuleEntity(1, "Egg", 1, 0L, 2, "").valueShow);
        assertEquals("-2.00", new ProductAttributeRuleEntity(2, "No rice", 1, 1L, 2, "").valueShow);
    }
}
