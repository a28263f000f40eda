/*
 * Checks MandatoryAttributeDialog with one mandatory attribute group holding one rule, written
 * into T_STRING for shop 21. The RxJava io and main-thread schedulers are swapped for trampoline
 * so the dialog's loading runs on the calling thread; the after hook resets them for later tests.
 * The dialog is shown for a product with the group's id. Confirm is pressed first with nothing
 * chosen and again after ticking the rule, and the rules passed to the callback are collected in a
 * list.
 */
package com.ixsalia.product;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.ixsalia.db.entity.ProductAttributeRuleEntity;
import com.ixsalia.db.schema.ProductAttributeRuleDao;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.main.OrderSettleCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/** Needs the Application (the mandatory group label reads RootApplication): a mandatory group must be chosen before confirm. */
@RunWith(RobolectricTestRunner.class)
public class MandatoryAttributeGroupTest {

    @After
    public void resetSchedulers() {
        // Runs even when the test fails; otherwise the trampoline handlers would stay in place for
        // other tests in the same JVM.
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    @Test
    public void mandatoryGroupMustBeChosenBeforeConfirm() {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new PreferenceManager2(activity).setShopId("21");
        ProductAttributeRuleDao dao = new ProductAttributeRuleDao(activity);
        // The group row's id is the value passed to showForProductName below, and the rule row
        // points at it through nSpareField1.
        dao.getDatabase().execSQL("insert into T_STRING (_id, nFieldType, sFieldName, nSpareField1, nSpareField2, nSpareField3, sIsActive, nShopID)"
                + " values (1700000000000, 185, 'Taste', 1, 0, 1, 'Y', 21)");
        dao.getDatabase().execSQL("insert into T_STRING (_id, nFieldType, sFieldName, sFieldValue, nSpareField1, nSpareField4, nSpareField5, sIsActive, nShopID)"
                + " values (1700000000001, 44, 'Spicy', '2', 1700000000000, 0, 0, 'Y', 21)");
        dao.close();

        List<ProductAttributeRuleEntity> chosen = new ArrayList<>();
        MandatoryAttributeDialog dialog = new MandatoryAttributeDialog(activity,
                (product, rules, productId, tag) -> chosen.addAll(rules));
        dialog.showForProductName("Noodles", 5L, 0L, null, "1700000000000",
                Collections.emptyList(), new OrderSettleCallback(false, false, false));
        // Runs posted main-looper work so the rules list is built before the test looks for the
        // button and checkbox.
        shadowOf(Looper.getMainLooper()).idle();

        View sure = dialog.findViewById(com.ixsalia.db.R.id.sure);
        sure.performClick();
        // No rule in the mandatory group is ticked yet, so confirm must not call back.
        assertEquals(0, chosen.size());

        // The rule's checkbox has no id of its own here, so it is found by walking the list.
        CompoundButton spicy = findCheckBox(dialog.findViewById(com.ixsalia.diamond.R.id.attribute_list));
        spicy.performClick();
        sure.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, chosen.size());
        assertEquals("Spicy", chosen.get(0).name);
        // A single click on the rule gives a quantity of 1.
        assertEquals(1, chosen.get(0).qty);
    }

    /**
     * Depth-first search that returns the first CompoundButton in child order, or null if the tree
     * holds none.
     */
    private static CompoundButton findCheckBox(View view) {
        if (view instanceof CompoundButton) {
            return (CompoundButton) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CompoundButton found = findCheckBox(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
