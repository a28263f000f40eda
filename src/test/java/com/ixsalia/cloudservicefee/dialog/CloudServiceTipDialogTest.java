package com.ixsalia.cloudservicefee.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixsalia.diamond.R;
import com.ixsalia.pos.model.entity.AccountEntity;
import com.ixsalia.start.StartProgram;
import com.ixsalia.ui.ActivityRoot;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;
import stubs.server.StandInServer;

/**
 * The cloud service's renewal tip; nothing in the first commit opens it: closing asks the server; while the
 * service's check time has passed the tip stays with its limit message, and once the service is paid up it closes and
 * hands on.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudServiceTipDialogTest {

    public static class Host extends ActivityRoot {
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void closingIsRefusedUntilTheServiceIsPaidUp() throws Exception {
        StartProgram.useStandInServer();
        StartProgram.signInShop("104");
        Host screen = Robolectric.buildActivity(Host.class).setup().get();
        long now = System.currentTimeMillis();
        AtomicInteger handedOn = new AtomicInteger();
        CloudServiceTipDialog tip = new CloudServiceTipDialog(screen, new AccountEntity(null, null, 0, now, now, now),
                () -> {
                    handedOn.incrementAndGet();
                    return Unit.INSTANCE;
                });
        tip.show();

        StandInServer.STORE.put("member.cloudService.checkTime", now - 60_000L);
        tip.findViewById(R.id.tvClose).performClick();
        String limit = screen.getString(R.string.pos_toast_cloud_service_limit_login);
        StartProgram.waitFor(() -> limit.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(tip.isShowing());

        StandInServer.STORE.put("member.cloudService.checkTime", now + 86_400_000L);
        tip.findViewById(R.id.tvClose).performClick();
        StartProgram.waitFor(() -> !tip.isShowing());
        assertEquals(1, handedOn.get());
    }
}
