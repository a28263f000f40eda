package com.ixsalia.pos.industry.weiorder.advertisement;

import static com.ixsalia.start.StartProgram.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ixsalia.diamond.R;
import com.ixsalia.print.usage.receipt.model.ReceiptSettingsStore;
import com.ixsalia.start.StartProgram;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

/**
 * Receipt advert registration: the shop's phone number is checked and bound on the server, the receipt's QR code
 * becomes the advert's, and the screen goes on to the scan step.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvertisementRegisteredShopFragmentTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void registeringBindsThePhoneAndShowsTheScanStep() throws Exception {
        StartProgram.useStandInServer();
        // Shop 80 decides the server key where the phone is stored.
        StartProgram.signInShop("80");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AdvertisementRegisteredShopFragment page = new AdvertisementRegisteredShopFragment();
        // commitNow adds the fragment at once, so getView() below returns its views.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        View root = page.getView();

        ((TextView) root.findViewById(R.id.et_processing_mobile)).setText("13900000002");
        // The register click sends the phone number; step one is hidden only after that completes.
        root.findViewById(R.id.l_Registered).performClick();
        // Polls because registration finishes some time after the click.
        waitFor(() -> root.findViewById(R.id.stepOne).getVisibility() == View.GONE);

        // The phone is stored under pos.advertPhone.80 exactly as typed.
        assertEquals("13900000002", StandInServer.STORE.get("pos.advertPhone.80"));
        // The stored receipt settings must now report QR code type 3.
        assertEquals(3, ReceiptSettingsStore.getInstance(host).load().getQrCodeType());
        // Step two becomes visible as step one hides.
        assertEquals(View.VISIBLE, root.findViewById(R.id.stepSecond).getVisibility());
    }
}
