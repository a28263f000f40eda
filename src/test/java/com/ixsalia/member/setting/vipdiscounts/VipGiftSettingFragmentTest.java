/*
 * Checks the first-order purchase bonus for shop 53. The public helper opens the member settings,
 * switches to the gift tab and starts the promotion form from the bonus row. It then types the
 * name, spend and gift and saves through PromotionCreateActivityTest's helpers. The test reads
 * t_promotion_with_condition directly for type 11, spend 50, gift 5 and result type 0. It then
 * taps the saved row in the promotion list, which must open a consumption gift form that reloads
 * 50 and 5.
 */
package com.ixsalia.member.setting.vipdiscounts;

import static com.ixsalia.promotion.ui.PromotionCreateActivityTest.type;
import static com.ixsalia.start.StartProgram.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.member.setting.VipSettingsActivity;
import com.ixsalia.promotion.ui.PromotionCreateActivity;
import com.ixsalia.promotion.ui.PromotionCreateActivityTest;
import com.ixsalia.promotion.ui.PromotionListActivity;
import com.ixsalia.start.StartProgram;
import com.ixsalia.vip.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Member settings' gift tab: the first-order purchase bonus (a consumption gift, type 11) saved with
 * its spend and gift is stored for the gift reader, listed on the marketing page and opens from there.
 */
@RunWith(RobolectricTestRunner.class)
public class VipGiftSettingFragmentTest {

    /** Saves first-order bonus [name] (gift [gift] on a spend of [spend]) from the member settings' gift tab; returns the form once stored. */
    public static PromotionCreateActivity saveFirstOrderBonus(String name, String spend, String gift) throws Exception {
        VipSettingsActivity settings = StartProgram.openFromSettingsPage(R.string.pos_setting_page_member, R.id.setting_member_setting, VipSettingsActivity.class);
        settings.findViewById(R.id.vip_settings_gift).performClick();
        // Idling lets the tab switch complete so the bonus row exists before it is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        settings.findViewById(R.id.ll_first_order_purchase_bonus_activity).performClick();
        // The form is built from the intent the bonus row started, so it receives whatever extras
        // the row set.
        PromotionCreateActivity form = Robolectric.buildActivity(PromotionCreateActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        // The spend row must be visible, because the next lines type into it.
        assertEquals(View.VISIBLE, form.findViewById(R.id.layoutReChargeAmount).getVisibility());
        type(form, R.id.layoutPromotionName, name);
        type(form, R.id.layoutReChargeAmount, spend);
        type(form, R.id.layoutGiftAmount, gift);
        // Hands back whatever PromotionCreateActivityTest.save returns; the test below finishes it
        // before opening the list.
        return PromotionCreateActivityTest.save(form);
    }

    @Test
    public void aFirstOrderBonusIsStoredForTheGiftAndOpensFromTheMarketingPage() throws Exception {
        new PreferenceManager2(RuntimeEnvironment.getApplication()).setShopId("53");
        saveFirstOrderBonus("First order bonus", "50", "5").finish();
        try (Cursor c = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection().rawQuery("select nPromotionType,"
                + "fRechargeAmount,fGiftAmount,nPromotionResultType from t_promotion_with_condition where sPromotionName=?",
                new String[]{"First order bonus"})) {
            c.moveToFirst();
            // The four values are joined into one string, so a single assertion shows every
            // mismatch at once; the doubles print as 50.0 and 5.0.
            assertEquals("11 50.0 5.0 0", c.getInt(0) + " " + c.getDouble(1) + " " + c.getDouble(2) + " " + c.getInt(3));
        }

        PromotionListActivity list = PromotionCreateActivityTest.openPromotionList().get();
        RecyclerView listed = list.findViewById(R.id.rcv_promotion_list);
        waitForRows(listed);
        listed.findViewHolderForAdapterPosition(1).itemView.performClick(); // 0 is the title row
        Intent opened = shadowOf(list).getNextStartedActivity();
        // The typeName extra must be the consumption gift label, the same kind as the type 11
        // stored above.
        assertEquals(list.getString(R.string.pos_consumption_gifts), opened.getStringExtra("typeName"));
        PromotionCreateActivity form = Robolectric.buildActivity(PromotionCreateActivity.class, opened).setup().get();
        // Each row uses a shared item layout, so the field is found inside the row by
        // item_layout_et_right.
        assertEquals("50", form.<View>findViewById(R.id.layoutReChargeAmount).<EditText>findViewById(R.id.item_layout_et_right).getText().toString());
        assertEquals("5", form.<View>findViewById(R.id.layoutGiftAmount).<EditText>findViewById(R.id.item_layout_et_right).getText().toString());
    }
}
