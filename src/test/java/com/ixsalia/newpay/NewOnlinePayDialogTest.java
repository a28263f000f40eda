/*
 * Shows NewOnlinePayDialog inside a plain FragmentActivity with pay modes given as a PayConstant
 * bit mask, then checks which page its nested navigation host shows. With BARCODE|QRCODE the
 * dialog has two tabs, opens on the barcode page, and moves to the QR page when the second tab is
 * selected. Without BARCODE, QRCODE|ACCOUNT opens straight on the QR page. show idles the main
 * looper so the dialog's transactions have run before any check.
 */
package com.ixsalia.newpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.ixsalia.entity.OnlinePayEntity;
import com.ixsalia.fragment.BarcodeFragment;
import com.ixsalia.fragment.QrcodeFragment;
import com.ixsalia.payment.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The new online pay dialog: it opens on the scanner page, and its QR code tab moves to the QR code page. */
@RunWith(RobolectricTestRunner.class)
public class NewOnlinePayDialogTest {

    @Test
    public void opensOnTheScannerPageAndItsQrTabShowsTheQrPage() {
        // The modes are OR-ed bits of PayConstant.
        NewOnlinePayDialog dialog = show(PayConstant.BARCODE | PayConstant.QRCODE);

        TabLayout tabs = dialog.requireView().findViewById(R.id.tabLayout);
        // This mask gives two tabs, with the scanner page shown first.
        assertEquals(2, tabs.getTabCount());
        assertTrue(page(dialog) instanceof BarcodeFragment);

        tabs.getTabAt(1).select();
        // The tab switch runs on the main looper, so it is idled before the page is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page(dialog) instanceof QrcodeFragment);
    }

    @Test
    public void withoutTheScannerItOpensOnTheQrPage() {
        NewOnlinePayDialog dialog = show(PayConstant.QRCODE | PayConstant.ACCOUNT);

        // No BARCODE bit is set, so the dialog opens on the QR page.
        assertTrue(page(dialog) instanceof QrcodeFragment);
    }

    /** Shows the dialog with the given pay modes for a 12.50 order, as the till does. */
    private static NewOnlinePayDialog show(int modes) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The activity and mode mask go to the constructor. The order, the mode name "BARCODE" and
        // an empty second text go to showPayDialog.
        NewOnlinePayDialog dialog = new NewOnlinePayDialog(activity, modes);
        OnlinePayEntity<Object> entity = new OnlinePayEntity.Builder<Object>()
                .withOrderNo("T20261216001").withTotalAmount("12.50").withPayment(9L).build();
        // The callback ignores every result, since only the pages are checked.
        dialog.showPayDialog("BARCODE", "", entity, new PayCallback() {
            @Override public void onPayResult(String result) { }
            @Override public void onPayError(String code, String message) { }
            @Override public void onCancel() { }
            @Override public void onPayStatus(boolean isFinish, boolean isSuccess, int isNeedRefresh, String message) { }
        }, activity.getSupportFragmentManager(), "pay");
        // Runs the pending show transaction so the dialog's view and pages exist.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static Fragment page(NewOnlinePayDialog dialog) {
        // The navigation host is a child of the dialog, and the page in view is the primary
        // navigation fragment of the host's own child manager.
        Fragment host = dialog.getChildFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }
}
