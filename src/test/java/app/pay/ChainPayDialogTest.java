/*
 * Checks that ChainPayDialog, for a chain shop whose Alipay certification the server reports as
 * "applying", calls its callback with true, stays showing, and titles itself with the chain-store
 * Alipay tip. It uses the same setup and polling as the WeChat certification test: server first,
 * then the dialog, then a bounded wait that drains the main looper.
 */
package app.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.payment.R;
import com.ixsalia.start.StartProgram;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import kotlin.Unit;
import stubs.server.PayEndpoints;
import stubs.server.StandInServer;

/** A chain shop whose Alipay certification is still being applied for is told so. */
@RunWith(RobolectricTestRunner.class)
public class ChainPayDialogTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void aChainShopStillApplyingSeesTheCertificationTip() throws Exception {
        StartProgram.useStandInServer();
        // The state is registered under the shop id from the preference manager before any dialog
        // is built.
        PayEndpoints.setCertification("alipay", RootApplication.getIxsaliaPreferenceManager().getShopId(), "applying");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Boolean[] shown = {null};
        ChainPayDialog dialog = new ChainPayDialog(activity, s -> {
            shown[0] = s;
            return Unit.INSTANCE;
        });

        // The callback fills shown[0]; until then it stays null and the loop below keeps waiting.
        dialog.showIfNetworkAvailable(1);
        // At most 200 rounds of 25 ms; idling the main looper each round lets results posted back
        // to it run.
        for (int i = 0; i < 200 && shown[0] == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(Boolean.TRUE, shown[0]);
        assertTrue(dialog.isShowing());
        // Only the start of the title is compared.
        assertTrue(((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString().startsWith("The chain store Alipay"));
    }
}
