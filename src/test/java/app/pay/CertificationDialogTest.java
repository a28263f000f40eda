/*
 * Checks that AlipayWechatCertificationDialog, for a shop whose WeChat certification the server
 * reports as "applying", calls its callback with true, stays showing, and saves that stage in the
 * preference manager. The server is switched on and given the certification before the dialog
 * exists. The test then polls the callback while draining the main looper, and the server is
 * stopped after each test.
 */
package app.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.preference.IxsaliaPreferenceManager;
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

/** A shop whose WeChat merchant certification is still being applied for sees the code to scan. */
@RunWith(RobolectricTestRunner.class)
public class CertificationDialogTest {

    @After
    public void stopServer() {
        // Runs after every test, whether it passed or failed, so a server left running cannot
        // answer the next test's requests.
        StandInServer.stop();
    }

    @Test
    public void aShopStillApplyingIsShownTheCertificationAndItsStageIsKept() throws Exception {
        StartProgram.useStandInServer();
        IxsaliaPreferenceManager prefs = RootApplication.getIxsaliaPreferenceManager();
        // The certification is filed under the shop id held in preferences, the same manager whose
        // stored stage the last assertion reads.
        PayEndpoints.setCertification("wechat", prefs.getShopId(), "applying");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The one-element array lets the lambda write a result; null means the callback has not
        // run yet, which is what the wait loop tests.
        Boolean[] shown = {null};
        AlipayWechatCertificationDialog dialog = new AlipayWechatCertificationDialog(activity, s -> {
            shown[0] = s;
            return Unit.INSTANCE;
        });

        dialog.refreshCertification(0);
        // Waits at most 200 rounds of 25 ms, about 5 s, and stops as soon as the callback has run;
        // each round idles the main looper so work posted to it can run.
        for (int i = 0; i < 200 && shown[0] == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(Boolean.TRUE, shown[0]);
        assertTrue(dialog.isShowing());
        assertEquals("applying", prefs.getWechatCheckCertification());
    }
}
