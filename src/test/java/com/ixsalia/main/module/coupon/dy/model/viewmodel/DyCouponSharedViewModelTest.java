/*
 * Adds three Douyin certificates to a DyCouponSharedViewModel over two addCertificates calls. It
 * checks that pay and market totals are summed and turned from cents into yuan, that the
 * certificates JSON lists each id with its order number in the order added, and that reset returns
 * the model to its empty state.
 */
package com.ixsalia.main.module.coupon.dy.model.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixsalia.db.entity.CertificateAmount;
import com.ixsalia.db.entity.CertificateSku;
import com.ixsalia.db.entity.CertificateV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

/** The Douyin coupons verified for a sale: what they pay (cents to yuan), summed over every added coupon, and what reset clears. */
@RunWith(RobolectricTestRunner.class)
public class DyCouponSharedViewModelTest {

    /**
     * The amount fields are pay, market, market, pay; every coupon gets order number NO1.
     */
    private static CertificateV2 coupon(String id, int payCents, int marketCents) {
        CertificateSku sku = new CertificateSku("a", 1, marketCents, "s", 0L, "t", "set meal");
        return new CertificateV2(new CertificateAmount(payCents, marketCents, marketCents, payCents), id, "code-" + id, 0L, sku, 0L, "NO1");
    }

    @Test
    public void couponAmountsAreSummedInYuanAndResetClearsThem() {
        DyCouponSharedViewModel model = new DyCouponSharedViewModel(RuntimeEnvironment.getApplication());
        // A fresh model reports a total of 0 and null JSON rather than an empty array.
        assertEquals(0.0, model.getTotalCouponPayAmount(), 0);
        assertNull(model.getCertificatesJson());

        model.addCertificates(Arrays.asList(coupon("c1", 1250, 1990), coupon("c2", 800, 1000)));
        // A second call adds to the coupons already held rather than replacing them.
        model.addCertificates(Collections.singletonList(coupon("c3", 1, 5)));
        // 1250 + 800 + 1 = 2051 cents, which is 20.51 yuan.
        assertEquals(20.51, model.getTotalCouponPayAmount(), 1e-9);
        // 1990 + 1000 + 5 = 2995 cents, which is 29.95; the live value getListMarketAmount carries
        // the same total.
        assertEquals(29.95, model.getTotalListMarketAmount(), 1e-9);
        assertEquals(29.95, model.getListMarketAmount().getValue(), 1e-9);
        // Each entry holds only certificate_id and orderNo, in the order the coupons were added.
        assertEquals("[{\"certificate_id\":\"c1\",\"orderNo\":\"NO1\"},{\"certificate_id\":\"c2\",\"orderNo\":\"NO1\"},{\"certificate_id\":\"c3\",\"orderNo\":\"NO1\"}]",
                model.getCertificatesJson());

        // After reset the model is back to the fresh state: a total of 0 and null JSON.
        model.reset();
        assertEquals(0.0, model.getTotalCouponPayAmount(), 0);
        assertNull(model.getCertificatesJson());
    }
}
