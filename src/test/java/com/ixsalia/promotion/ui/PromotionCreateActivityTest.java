/*
 * Drives the promotion screens of shop 51 through Robolectric, passing each started intent and
 * result between activities by hand, and checks what ChargeDetailDb holds afterwards. The helpers
 * form one path that these tests and other test classes share. openPromotionList reaches the list
 * from the settings hub, and openForm taps a promotion type by its shown name and fills in the
 * promotion name. type sets a form row's text, choose runs the product chooser and returns its
 * result to the form, and save taps the title action and polls the db until one promotion is
 * stored. promotions opens and closes its own ChargeDetailDb on each call, so polling holds no
 * connection between checks.
 */
package com.ixsalia.promotion.ui;

import static com.ixsalia.start.StartProgram.waitFor;
import static com.ixsalia.start.StartProgram.waitForRows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.productext.ChargeDetailDb;
import com.ixsalia.db.promotion.entity.PromotionEntity;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.entity.OrderItem;
import com.ixsalia.pos.industry.setting.MainSetting;
import com.ixsalia.promotion.R;
import com.ixsalia.promotion.adapter.CreatePromotionListAdapter;
import com.ixsalia.promotion.adapter.PromotionIngListAdapter;
import com.ixsalia.promotion.adapter.PromotionTypeListAdapter;
import com.ixsalia.promotion.utils.PromotionTimeFormatter;
import com.ixsalia.start.StartProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Promotions: settings, marketing page, promotion list, a new order reduction (10 off
 * orders of 100) saved on its form is kept in the shop db and listed; the product promotions take
 * their products from the form's product chooser.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionCreateActivityTest {

    @Test
    public void aPromotionCreatedFromTheMarketingPageIsSavedAndListed() throws Exception {
        new PreferenceManager2(RuntimeEnvironment.getApplication()).setShopId("51");
        ActivityController<PromotionListActivity> list = openPromotionList();
        PromotionCreateActivity form = saveReduction(list.get(), "Order reduction", "Spend 100 save 10", "100", "10");
        PromotionEntity saved = promotions(form).get(0);
        assertEquals("Spend 100 save 10", saved.getName());
        // Type 2 is the order reduction chosen by name. The minimum and the deduction are stored
        // as numbers parsed from the typed text.
        assertEquals(2, saved.getPromotionType());
        assertEquals(100.0, saved.getMinBuyAmount(), 0.001);
        assertEquals(10.0, saved.getDeductAmount(), 0.001);

        // Finishing the form and then pausing and resuming the list makes the list load again. The
        // new promotion appears once that load lands, hence the wait.
        form.finish();
        list.pause().resume();
        RecyclerView listed = list.get().findViewById(R.id.rcv_promotion_list);
        waitFor(() -> ((PromotionIngListAdapter) listed.getAdapter()).getData().size() == 1);
        assertEquals("Spend 100 save 10", ((PromotionIngListAdapter) listed.getAdapter()).getData().get(0).getName());
    }

    @Test
    public void aRunningPromotionSwitchedOffOnItsFormIsStoredPaused() throws Exception {
        new PreferenceManager2(RuntimeEnvironment.getApplication()).setShopId("51");
        // buildPromotion with type 2 gives a running promotion to store. State 1 shows as Running
        // and state 2 as Paused, as the checks here and in the next test pair them.
        PromotionEntity stored = PromotionTimeFormatter.buildPromotion("Spend 50 save 5", RuntimeEnvironment.getApplication(), 2);
        ChargeDetailDb db = new ChargeDetailDb(RuntimeEnvironment.getApplication());
        db.savePromotion(stored, null);
        db.close();

        PromotionCreateActivity form = openFirstListedPromotion();
        RecyclerView rows = form.findViewById(R.id.rv_promotion_list);
        TextView state = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_promotion_state);
        assertEquals("Running", state.getText().toString());

        // Tapping the state cell switches the promotion off. The test waits for the db write
        // first, then idles the looper so the row rebinds before its text is read.
        state.performClick();
        waitFor(() -> promotions(form).get(0).getState() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        // The view holder is looked up again after the rebind, rather than reusing the earlier
        // view.
        TextView shown = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_promotion_state);
        assertEquals("Paused", shown.getText().toString());
    }

    /**
     * Of two running promotions, the second's state is tapped and the first row picked before the switch lands: the
     * second is the one paused, listed and stored, and the first stays running.
     */
    @Test
    public void aPromotionSwitchedOffIsTheOnePausedWhenAnotherRowIsPickedMeanwhile() throws Exception {
        new PreferenceManager2(RuntimeEnvironment.getApplication()).setShopId("51");
        ChargeDetailDb db = new ChargeDetailDb(RuntimeEnvironment.getApplication());
        String[] names = {"Spend 50 save 5", "Spend 80 save 8"};
        for (int i = 0; i < names.length; i++) {
            PromotionEntity stored = PromotionTimeFormatter.buildPromotion(names[i], RuntimeEnvironment.getApplication(), 2);
            // Ids 1 and 2 keep the two promotions apart in the db and let the final loop tell them
            // apart.
            stored.setID(i + 1);
            db.savePromotion(stored, null);
        }
        db.close();

        PromotionCreateActivity form = openFirstListedPromotion();
        RecyclerView rows = form.findViewById(R.id.rv_promotion_list);
        List<PromotionEntity> shown = ((CreatePromotionListAdapter) rows.getAdapter()).getData();
        assertEquals(2, shown.size());

        // Row 1's state tap is followed at once by a tap on row 0, before the looper runs. The
        // switch must still apply to row 1's promotion, not to whichever row is picked when it
        // lands.
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_promotion_state).performClick();
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The wait ends when either shown promotion leaves state 1. A switch landing on the wrong
        // row therefore also ends it, and the checks below fail instead of the test hanging.
        waitFor(() -> shown.get(0).getState() != 1 || shown.get(1).getState() != 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, shown.get(0).getState());
        assertEquals(2, shown.get(1).getState());
        TextView state = rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_promotion_state);
        assertEquals("Paused", state.getText().toString());
        // Each stored promotion is checked by id: only the one shown second is paused.
        for (PromotionEntity stored : promotions(form)) {
            assertEquals(stored.getID() == shown.get(1).getID() ? 2 : 1, stored.getState());
        }
    }

    /** A product special price of 90 % on Plate, chosen on the form's product chooser, is kept with Plate's id. */
    @Test
    public void aSpecialPriceIsKeptWithTheProductChosen() throws Exception {
        PromotionCreateActivity form = openForm(plateAndColaShop(), "Product special price", "Plate 90");
        choose(form, R.id.layoutFitProduct, "Plate");
        ((EditText) form.findViewById(R.id.item_layout_et_discount)).setText("90");
        PromotionEntity saved = promotions(save(form)).get(0);
        // Type 4 is the special price. The chosen product is kept as an id array, and the rate is
        // kept on the fit product.
        assertEquals(4, saved.getPromotionType());
        assertArrayEquals(new long[]{8101}, saved.getFitProduct().getProductIds());
        assertEquals(90.0, saved.getFitProduct().getDiscount(), 0.001);
    }

    /**
     * "Buy and get" (buy 2, get 1, 10 in all) saved before its products are chosen asks for one and keeps nothing;
     * with Plate bought and Cola given, chosen on the product chooser, it is kept with both.
     */
    @Test
    public void aBuyAndGetIsKeptOnlyWithItsProducts() throws Exception {
        PromotionCreateActivity form = openForm(plateAndColaShop(), "Buy and get", "Plate gets Cola");
        type(form, R.id.layoutProductBuyNum, "2");
        type(form, R.id.layoutEveryTimeGiftProductNum, "1");
        type(form, R.id.layoutGiftProductTotalNum, "10");
        // Saving before any product is chosen should be refused. The looper is idled so the toast
        // is shown before it is read, and the db must still hold nothing.
        form.findViewById(R.id.title_right_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please select product", ShadowToast.getTextOfLatestToast());
        assertEquals(0, promotions(form).size());

        // Plate goes into the bought products and Cola into the gift products, each through the
        // chooser opened by its own row.
        choose(form, R.id.layoutFitProduct, "Plate");
        choose(form, R.id.layoutGiftProduct, "Cola");
        PromotionEntity saved = promotions(save(form)).get(0);
        assertEquals(6, saved.getPromotionType());
        assertArrayEquals(new long[]{8101}, saved.getFitProduct().getProductIds());
        assertArrayEquals(new long[]{8102}, saved.getGiftProduct().getProductIds());
        // The buy and gift counts are kept on the gift product, while the total of 10 is kept on
        // the promotion itself.
        assertEquals(2.0, saved.getGiftProduct().getBuyQuantity(), 0.001);
        assertEquals(1.0, saved.getGiftProduct().getGiftQuantity(), 0.001);
        assertEquals(10.0, saved.getGiftProductTotalNum(), 0.001);
    }

    /** Shop 51 with Plate (8101) and Cola (8102); its promotion list (openPromotionList). */
    /** Opens the promotion list and, from its first row, the form, once the form's rows are shown. */
    private static PromotionCreateActivity openFirstListedPromotion() throws Exception {
        PromotionListActivity list = Robolectric.buildActivity(PromotionListActivity.class).setup().get();
        RecyclerView listed = list.findViewById(R.id.rcv_promotion_list);
        waitForRows(listed);
        listed.findViewHolderForAdapterPosition(1).itemView.performClick(); // 0 is the title row
        // The row click starts the form for that promotion. The form is built from that recorded
        // intent and returned only after its list has rows, so callers can look up view holders at
        // once.
        PromotionCreateActivity form = Robolectric.buildActivity(PromotionCreateActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        waitForRows(form.findViewById(R.id.rv_promotion_list));
        return form;
    }

    /**
     * Seeds two products for shop 51 and opens the promotion list. Tests find the products by name
     * in the chooser and by id in the stored promotion.
     */
    private static PromotionListActivity plateAndColaShop() {
        new PreferenceManager2(RuntimeEnvironment.getApplication()).setShopId("51");
        SQLiteDatabase db = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection();
        StartProgram.insertProduct(db, 8101, 51, "Plate", 0, 0, 50, 50, 10, null);
        StartProgram.insertProduct(db, 8102, 51, "Cola", 0, 0, 3, 3, 10, null);
        return openPromotionList().get();
    }

    /** Marks [name] on the product chooser that the [form]'s [row] opens, and saves it back to the form. */
    private static void choose(PromotionCreateActivity form, int row, String name) {
        form.findViewById(row).performClick();
        Intent toChooser = shadowOf(form).getNextStartedActivity();
        ProductPromotionActivity chooser = Robolectric.buildActivity(ProductPromotionActivity.class, toChooser).setup().get();
        ListView products = chooser.findViewById(R.id.product_list);
        int position = 0;
        while (!name.equals(products.getItemAtPosition(position))) position++;
        // performItemClick with a null view marks the row as a tap would, before the chooser's
        // save is pressed.
        products.performItemClick(null, position, position);
        chooser.findViewById(R.id.title_right_text).performClick();
        // Delivers the chooser's result to the form under the intent that started it, as the
        // system would on a device.
        shadowOf(form).receiveResult(toChooser, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
    }

    /** The promotion list, opened from the settings' marketing page. */
    public static ActivityController<PromotionListActivity> openPromotionList() {
        // Opens the settings hub on its marketing page. The hub's promotion row starts the list.
        MainSetting hub = StartProgram.openSettingsPage(R.string.pos_setting_page_marketing);
        hub.findViewById(R.id.promotion).performClick();
        // setup() takes the list through create, start and resume. The controller is returned
        // rather than the activity so callers can pause and resume the list later.
        return Robolectric.buildActivity(PromotionListActivity.class, shadowOf(hub).getNextStartedActivity()).setup();
    }

    /**
     * Saves reduction [name] (off [off] on [min] or more, no category picked) on the form of the [list]'s promotion type
     * named [typeName]; returns the form once it is stored.
     */
    public static PromotionCreateActivity saveReduction(PromotionListActivity list, String typeName, String name, String min, String off) throws Exception {
        PromotionCreateActivity form = openForm(list, typeName, name);
        type(form, R.id.layoutMinBuyAmount, min);
        type(form, R.id.layoutReduceAmount, off);
        return save(form);
    }

    /** Saves discount [name] of [rate] % on the form of the [list]'s promotion type named [typeName], as saveReduction. */
    public static PromotionCreateActivity saveDiscount(PromotionListActivity list, String typeName, String name, String rate) throws Exception {
        PromotionCreateActivity form = openForm(list, typeName, name);
        // Discount forms must show the discount row, so this fails early if the named type opens a
        // form without it.
        assertEquals(View.VISIBLE, form.findViewById(R.id.layoutProductDiscount).getVisibility());
        ((EditText) form.findViewById(R.id.item_layout_et_discount)).setText(rate);
        return save(form);
    }

    private static PromotionCreateActivity openForm(PromotionListActivity list, String typeName, String name) {
        RecyclerView types = list.findViewById(R.id.rcv_promotion_type);
        List<OrderItem> entries = ((PromotionTypeListAdapter) types.getAdapter()).getData();
        int row = 0;
        while (!entries.get(row).getName().equals(typeName)) row++;
        types.findViewHolderForAdapterPosition(row).itemView.performClick();
        PromotionCreateActivity form = Robolectric.buildActivity(PromotionCreateActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        type(form, R.id.layoutPromotionName, name);
        return form;
    }

    public static PromotionCreateActivity save(PromotionCreateActivity form) throws Exception {
        form.findViewById(R.id.title_right_text).performClick();
        // Waits for exactly one stored promotion, so save only suits a shop that had none stored
        // before.
        waitFor(() -> promotions(form).size() == 1);
        return form;
    }

    /**
     * Each form row is a layout that holds its EditText as item_layout_et_right. The row argument
     * picks the layout, and this finds the field inside it.
     */
    public static void type(PromotionCreateActivity form, int row, String text) {
        ((EditText) form.findViewById(row).findViewById(R.id.item_layout_et_right)).setText(text);
    }

    static List<PromotionEntity> promotions(PromotionCreateActivity form) {
        // Each call opens its own ChargeDetailDb and closes it in finally, even if the read
        // throws, so waitFor can call it over and over.
        ChargeDetailDb db = new ChargeDetailDb(form);
        try {
            return db.getPromotions();
        } finally {
            db.close();
        }
    }
}
