/*
 * Feeds hand-made lines into PosActivityRootViewModel through selectedProductsVM.products and
 * reads the values derived from them. These are the quantity, sum, payable and change totals, the
 * selection after rows are deleted or removed, the quantity cap across sold-off lines, and the
 * attribute surcharges on a line. Two tests use Order directly instead. One checks that a
 * promotion discounts only the type it covers, and one checks that reading a price with attributes
 * twice gives the same amount.
 */
package com.ixsalia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ixsalia.db.discount.Order;
import com.ixsalia.db.discount.OrderItemPrice;
import com.ixsalia.db.entity.PosActivityProductEntity;
import com.ixsalia.db.entity.ProductAttribute;
import com.ixsalia.db.entity.ProductAttributeRuleEntity;
import com.ixsalia.db.pricing.promotion.ItemDiscountMap;
import com.ixsalia.db.pricing.promotion.PromotionList;
import com.ixsalia.db.pricing.promotion.PromotionSummary;
import com.ixsalia.entity.OrderAmountEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** The till's order totals: the sum of the cart, the payable after a whole-order discount, and the cart rows. */
@RunWith(RobolectricTestRunner.class)
public class PosActivityRootViewModelTest {

    /** A line of [volume] at [price]; one at the member price takes no whole-order discount (the order pricing's rule). */
    private static PosActivityProductEntity line(String name, double price, double volume, boolean memberPrice) {
        PosActivityProductEntity p = new ProductListMergerTest.Line(name);
        p.setSalesVolumes(volume);
        p.setSalesPrice(price);
        p.setUseMemberPrice(memberPrice);
        return p;
    }

    @Test
    public void aDiscountLowersThePayableExceptForLinesThatTakeNoDiscount() {
        PosActivityRootViewModel vm = new PosActivityRootViewModel();
        vm.selectedProductsVM.products.accept(new ArrayList<>(Arrays.asList(
                line("tea", 10, 2, false), line("rice", 10, 1, true))));
        // Tea at 10 × 2 = 20 drops to 16 at 80, and rice at the member price stays 10, so the
        // payable is 26 against a sum of 30.
        vm.order.discountRate.accept(80.0);

        OrderAmountEntity<Double> total = vm.order.amountSummary.getValue();
        assertEquals(3.0, total.getTotalQty(), 0);
        assertEquals(30.0, total.getTotalAmount(), 1e-9);
        assertEquals(26.0, vm.order.payableSummary.getValue().getTotalAmount(), 1e-9);
        // changeAmount is the 4 taken off: the sum of 30 minus the payable of 26.
        assertEquals(4.0, vm.cart.changeAmount.blockingFirst().getTotalAmount(), 1e-9);
        assertEquals(2, vm.cart.items.getList().size());
    }

    @Test
    public void deletingTheSelectedRowSelectsTheNextOrThePreviousOne() {
        PosActivityRootViewModel vm = new PosActivityRootViewModel();
        vm.selectedProductsVM.products.accept(new ArrayList<>(Arrays.asList(
                line("a", 1, 1, false), line("b", 2, 1, false), line("c", 3, 1, false))));
        // Index 2 is the last row, c; once it is deleted there is no next row, so the selection
        // moves back to 1.
        vm.cart.selectedPosition.accept(2);

        vm.cart.deleteSelectedItem(null);
        assertEquals(1, (int) vm.cart.selectedPosition.getValue());
        // a (1) and b (2) are left, so the sum is 3.
        assertEquals(3.0, vm.order.amountSummary.getValue().getTotalAmount(), 1e-9);

        // -1 means no row is selected, and deleting then removes nothing, so two rows remain.
        vm.cart.selectedPosition.accept(-1);
        vm.cart.deleteSelectedItem(null);
        assertEquals(2, vm.selectedProductsVM.products.getList().size());
    }

    @Test
    public void removingARowAboveTheSelectedOneKeepsItsProductSelected() {
        PosActivityRootViewModel vm = new PosActivityRootViewModel();
        PosActivityProductEntity b = line("b", 2, 1, false);
        vm.selectedProductsVM.products.accept(new ArrayList<>(Arrays.asList(
                line("a", 1, 1, false), b, line("c", 3, 1, false))));
        // Row 1 is b; removing row 0 moves b to index 0, and the selection must follow it, checked
        // by identity.
        vm.cart.selectedPosition.accept(1);

        vm.cart.removeProduct(0, null);
        assertSame(b, vm.cart.getSelectedProduct());
    }

    @Test
    public void aSoldOffProductsLinesMayNotTogetherPassWhatIsLeft() {
        PosActivityRootViewModel vm = new PosActivityRootViewModel();
        PosActivityProductEntity first = line("tea", 12, 2, false);
        PosActivityProductEntity second = line("tea", 12, 1, false);
        for (PosActivityProductEntity p : Arrays.asList(first, second)) {
            // Both lines are one sold-off product with 4 left; the first line already holds 2.
            p.setSellOff(true);
            p.setQuantity(4);
        }
        vm.selectedProductsVM.products.accept(new ArrayList<>(Arrays.asList(first, second)));

        // With 3 on the second line the two lines total 5, over the 4 left, so it is refused; at 2
        // they total 4 and it is allowed.
        second.setSalesVolumes(3);
        assertFalse(vm.cart.canUpdateQuantity(second, 1, 1));
        second.setSalesVolumes(2);
        assertTrue(vm.cart.canUpdateQuantity(second, 1, 1));
        // The same call with 0 instead of 1 as its second argument is refused, even at 2.
        assertFalse(vm.cart.canUpdateQuantity(second, 0, 1));
    }

    @Test
    public void anAttributeTakenOffTheLineDoesNotHideTheOnesAfterIt() {
        PosActivityRootViewModel vm = new PosActivityRootViewModel();
        PosActivityProductEntity noodles = line("noodles", 10, 1, false);
        // The expected 12 is 10 plus beef's 2 only; egg, whose third argument is 0, adds nothing,
        // and beef after it still counts.
        noodles.setProductAttributeRuleEntities(new ArrayList<>(Arrays.asList(
                new ProductAttributeRuleEntity(1, "egg", 0, ProductAttribute.PRODUCT_ATTRIBUTE_RULE_INCREASE, 1),
                new ProductAttributeRuleEntity(2, "beef", 1, ProductAttribute.PRODUCT_ATTRIBUTE_RULE_INCREASE, 2))));
        vm.selectedProductsVM.products.accept(new ArrayList<>(Collections.singletonList(noodles)));

        assertEquals(12.0, vm.order.amountSummary.getValue().getTotalAmount(), 1e-9);
    }

    @Test
    public void aLineIsDiscountedOnlyByThePromotionsThatCoverItsType() {
        PosActivityProductEntity tea = line("tea", 10, 2, false);
        // Type 5 matches the key in teaOff; riceOff's key 6 matches no line.
        tea.typeID = 5;
        ItemDiscountMap teaOff = new ItemDiscountMap().setId(1);
        teaOff.getDiscounts().put(5L, 90.0);
        ItemDiscountMap riceOff = new ItemDiscountMap().setId(2);
        riceOff.getDiscounts().put(6L, 80.0);
        Order order = new Order().init(new ArrayList<>(Collections.singletonList(tea)),
                new PromotionSummary().setItems(new ArrayList<>(Arrays.asList(teaOff, riceOff))), new PromotionList());
        order.calculationOrderPrice(false);

        // Tea is 10 × 2 = 20, teaOff's 90 makes it 18, and riceOff does not touch it.
        assertEquals(18.0, order.getOrderPrice().calculationActualDiscountPromotion(), 1e-9);
    }

    @Test
    public void readingALinesPriceWithAttributesAgainGivesTheSamePrice() {
        PosActivityProductEntity noodles = line("noodles", 10, 1, false);
        noodles.setProductAttributeRuleEntities(new ArrayList<>(Collections.singletonList(
                new ProductAttributeRuleEntity(2, "beef", 1, ProductAttribute.PRODUCT_ATTRIBUTE_RULE_INCREASE, 2))));
        // init wraps each product in an order item whose price object holds the amounts derived
        // for it.
        OrderItemPrice price = new Order().init(new ArrayList<>(Collections.singletonList(noodles)))
                .getOrderItems().get(0).getOrderItemPrice();

        assertEquals(12.0, price.getNetAmount(), 1e-9);
        // Read a second time to check that a repeat read still gives 12, with beef's 2 counted
        // once.
        assertEquals(12.0, price.getSalesPriceContainAttribute(), 1e-9);
        assertEquals(12.0, price.getSalesPriceContainAttribute(), 1e-9);
    }
}
