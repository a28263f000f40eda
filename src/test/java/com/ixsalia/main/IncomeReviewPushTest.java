package com.ixsalia.main;

import static org.junit.Assert.assertEquals;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.start.StartProgram;
import com.ixsalia.util.message.request.RequestMessageManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

/**
 * What the server's pushes make the till ask for: the "income review passed" push, through the handler the
 * Application registers, makes the till register its shop's wallet with the server; an empty one asks nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomeReviewPushTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void theIncomeReviewPushRegistersTheShopsWallet() throws Exception {
        StartProgram.useStandInServer();
        StartProgram.signInShop("106");
        push("");
        assertEquals(null, StandInServer.STORE.get("member.wallet.statusAsked.106"));
        push("{\"review\":\"passed\"}");
        assertEquals(1, StandInServer.STORE.get("member.wallet.statusAsked.106"));
    }

    private static void push(String message) {
        for (RequestMessageManager.MessageCallback callback : RootApplication.getInstance2().getMessageClient().callbacks()) {
            if (callback.matches("INCOME_REVIEW_SUCCESS")) {
                callback.onMessage(message, "m106");
            }
        }
    }
}
