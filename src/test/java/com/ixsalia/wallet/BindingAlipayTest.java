/*
 * Exercises the wallet binding screen's two steps inside one activity, as the validate_password
 * and binding_l views. First a password is checked against the wallet password StandInServer keeps
 * for the signed-in shop. Then an account form is submitted, which StandInServer stores under the
 * same shop's key. The second step is reached only through a correct password.
 */
package com.ixsalia.wallet;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsalia.diamond.R;
import com.ixsalia.start.StartProgram;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

/**
 * Binding an Alipay account to the wallet; nothing in the first commit opens the screen: a wrong wallet
 * password is refused with the server's reason; the right one opens the binding step, whose account reaches the server
 * and closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BindingAlipayTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void theVerifiedPasswordLetsTheAccountBeBound() throws Exception {
        StartProgram.useStandInServer();
        // Shop id "105" links the sign-in to both STORE keys used below,
        // member.wallet.password.105 and member.wallet.alipay.105.
        StartProgram.signInShop("105");
        // Putting "2468" in STORE sets the password the server accepts, so "1111" is wrong and
        // "2468" is right.
        StandInServer.STORE.put("member.wallet.password.105", "2468");
        BindingAlipay screen = Robolectric.buildActivity(BindingAlipay.class).setup().get();
        View validate = screen.findViewById(R.id.validate_password);
        View binding = screen.findViewById(R.id.binding_l);

        ((TextView) validate.findViewById(R.id.password)).setText("1111");
        validate.findViewById(R.id.validate).performClick();
        TextView failed = validate.findViewById(R.id.validate_fail);
        // The failure text is filled once the server refuses, so the test waits for a non-empty
        // text before reading it.
        StartProgram.waitFor(() -> failed.length() > 0);
        // The expected text is the server's reason as sent back, not a local resource string.
        assertEquals("wrong password", failed.getText().toString());

        ((TextView) validate.findViewById(R.id.password)).setText("2468");
        validate.findViewById(R.id.validate).performClick();
        // The binding form becomes visible only after the server accepts the password.
        StartProgram.waitFor(() -> binding.getVisibility() == View.VISIBLE);
        ((EditText) binding.findViewById(R.id.name)).setText("Li Lei");
        ((EditText) binding.findViewById(R.id.account)).setText("lilei@example.com");
        binding.findViewById(R.id.bind).performClick();
        StartProgram.waitFor(screen::isFinishing);
        // The stored value is a JSON string of the bound account; toString lets it be parsed
        // whatever type STORE holds.
        JSONObject bound = new JSONObject(StandInServer.STORE.get("member.wallet.alipay.105").toString());
        assertEquals("lilei@example.com", bound.getString("account"));
        assertEquals("Li Lei", bound.getString("name"));
    }
}
