package com.ixsalia.pos.industry.weiorder;

import static com.ixsalia.start.StartProgram.waitFor;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.CompoundButton;

import com.ixsalia.db.bpartnercharge.ShopDao;
import com.ixsalia.db.entity.BindingConfig;
import com.ixsalia.start.StartProgram;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServer;

/** Takeaway payment settings: WeChat pay turned on and saved reaches the server, and the screen opened again reads it back; a shop not bound to WeChat can turn it on too. */
@RunWith(RobolectricTestRunner.class)
public class TakeOutPaymentSettingsActivityTest {

    /**
     * JUnit rule built by StartProgram for shop 91, whose settings key is read after the save.
     */
    @Rule
    public TestRule server = StartProgram.standInShop("91");

    @Test
    public void wechatPaySavedReachesTheServerAndIsReadBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShopDao dao = new ShopDao(context);
        // Inserts the local shop row for id 91 with nUpdateFlag 0; the screen works against this
        // row.
        dao.getDatabase().execSQL("insert into T_SHOP (_id, sShopName, nUpdateFlag) values (91, 'Tea House', 0)");
        // Saves an empty BindingConfig with the false flag; the second test leaves this out to
        // cover a shop with no binding.
        dao.saveWeshopConfig(new BindingConfig(), false);
        dao.close();

        TakeOutPaymentSettingsActivity screen = Robolectric.buildActivity(TakeOutPaymentSettingsActivity.class).setup().get();
        // Clicks only after the presenter's settings are loaded; an earlier click could act before
        // there are settings to change.
        waitFor(() -> screen.presenter.settings != null);
        // Clicking the whole row toggles the WeChat pay switch.
        screen.paymentViews.wechatPaymentRow.getView().performClick();
        // The title bar's help button acts as save on this screen.
        screen.titleBar.helpButton.performClick();
        String saved = context.getString(com.ixsalia.diamond.R.string.weshop_save_payment_settings_success);
        // Polls for the success toast, which only appears once the save has finished.
        waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(StandInServer.STORE.get("pos.shopSettings.91").toString().contains("\"wechatPay\":true"));

        // A second screen built from scratch has to load the saved value rather than keep the
        // first screen's state.
        TakeOutPaymentSettingsActivity again = Robolectric.buildActivity(TakeOutPaymentSettingsActivity.class).setup().get();
        CompoundButton wechatPay = again.paymentViews.wechatPaymentRow.toggleButton.getView();
        // The switch is checked only after loading, so the test polls.
        waitFor(wechatPay::isChecked);
    }

    @Test
    public void wechatPayTurnsOnForAShopWithNoWechatBinding() throws Exception {
        ShopDao dao = new ShopDao(RuntimeEnvironment.getApplication());
        dao.getDatabase().execSQL("insert into T_SHOP (_id, sShopName, nUpdateFlag) values (91, 'Tea House', 0)");
        // Only the shop row is inserted here; no WeChat binding is stored.
        dao.close();

        TakeOutPaymentSettingsActivity screen = Robolectric.buildActivity(TakeOutPaymentSettingsActivity.class).setup().get();
        waitFor(() -> screen.presenter.settings != null);
        screen.paymentViews.wechatPaymentRow.getView().performClick();
        // The click must turn the switch on even though no binding exists.
        assertTrue(screen.paymentViews.wechatPaymentRow.toggleButton.getView().isChecked());
    }
}
