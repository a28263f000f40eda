package com.ixsalia.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.ixsalia.db.shop.PreferenceManager2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/**
 * Job F2: the product dialog opened on a product shows its values, and only a real edit (here the
 * stock alone) counts as a change to write.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductEditDialogTest {

    @After
    public void resetSchedulers() {
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    @Test
    public void loadedProductIsShownAndAStockEditCounts() {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        SettingTaxActivity activity = Robolectric.buildActivity(SettingTaxActivity.class).setup().get();
        new PreferenceManager2(activity).setShopId("21");

        ProductEditDialog dialog = new ProductEditDialog(activity, () -> { }, true, true, true, true);
        dialog.populate("501", "Tea", "", "7", "Drinks", "3", true, "12.50", "6901", "10", 0L,
                new ArrayList<>(), 0, false, false, "", new ArrayList<>());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Tea", ((TextView) dialog.findViewById(com.ixsalia.infrastructure.R.id.name)).getText().toString());
        assertEquals("12.50", ((TextView) dialog.findViewById(com.ixsalia.infrastructure.R.id.price)).getText().toString());

        // name, price, qty, code, member price, name2, weighed, platform verification, unit
        assertTrue(dialog.isUnchanged(new String[]{"Tea", "12.5", "3", "6901", "10", "", "false", "false", "0"}));
        assertFalse(dialog.isUnchanged(new String[]{"Tea", "12.5", "5", "6901", "10", "", "false", "false", "0"}));
        assertFalse(dialog.isUnchanged(new String[]{"Green tea", "12.5", "3", "6901", "10", "", "false", "false", "0"}));
    }
}
