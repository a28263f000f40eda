/*
 * Hosts WalletSettingFragment in a bare FragmentActivity and reads the views it fills. The
 * fragment draws on StandInServer's wallet record for the shop id held in preferences. One test
 * gives a full record and checks that amounts show while the failure text stays hidden. The other
 * gives an empty record and checks the error path. Each test uses its own shop id, 51 or 52, so
 * their STORE entries differ.
 */
package com.ixsalia.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.start.StartProgram;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

/** Wallet: the wallet page shows the shop's balance, withdrawable and unbilled amounts from the server. */
@RunWith(RobolectricTestRunner.class)
public class WalletSettingFragmentTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void theWalletPageShowsTheShopsBalance() throws Exception {
        StartProgram.useStandInServer();
        // The wallet is looked up by this shop id, matching the STORE key member.wallet.51 set
        // next.
        RootApplication.getIxsaliaPreferenceManager().setShopId("51");
        // The record is a JSON string with amounts as strings, such as balance "120.5"; the bank
        // fields are present but not asserted.
        StandInServer.STORE.put("member.wallet.51", new JSONObject().put("balance", "120.5").put("withdraw_amount", "20")
                .put("unbilled_amount", "3").put("open_bank", "Bank").put("user_name", "Ann").put("bank_card", "6222").toString());
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WalletSettingFragment page = new WalletSettingFragment();
        // commitNow attaches the fragment at once, so its views exist when findViewById runs on
        // the host.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        TextView balance = host.findViewById(R.id.balance);
        // The balance text starts empty and is filled only when the record arrives.
        StartProgram.waitFor(() -> balance.getText().length() > 0);

        // startsWith instead of equals allows anything the fragment appends after the amount.
        assertTrue(balance.getText().toString().startsWith("120.5"));
        // The interest_rate view carries the withdraw_amount value, "20".
        assertTrue(((TextView) host.findViewById(R.id.interest_rate)).getText().toString().startsWith("20"));
        assertEquals(View.VISIBLE, host.findViewById(R.id.interest_amount_l).getVisibility());
        assertEquals(View.GONE, host.findViewById(R.id.fail_text).getVisibility());
    }

    /** A reply whose message is empty ends the load: the loading view goes and the unknown-error text shows. */
    @Test
    public void anEmptyWalletReplyShowsTheUnknownError() throws Exception {
        StartProgram.useStandInServer();
        RootApplication.getIxsaliaPreferenceManager().setShopId("52");
        // An empty string, not a missing key, gives the reply with an empty message.
        StandInServer.STORE.put("member.wallet.52", "");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WalletSettingFragment page = new WalletSettingFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        TextView failText = host.findViewById(R.id.fail_text);
        StartProgram.waitFor(() -> failText.getVisibility() == View.VISIBLE);

        // Compared with the resource text, so the check follows the app's own string.
        assertEquals(host.getString(R.string.pos_wallet_show_error_unknown), failText.getText().toString());
        assertEquals(View.GONE, host.findViewById(R.id.loading).getVisibility());
    }
}
