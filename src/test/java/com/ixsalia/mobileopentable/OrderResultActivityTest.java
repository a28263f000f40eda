package com.ixsalia.mobileopentable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixsalia.dcb.api.client.PosConnection;
import com.ixsalia.opentable.R;
import com.ixsalia.start.StartProgram;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The phone ordering device's order result: a failed order's screen (started with the result its opener puts),
 * its retry connects the LAN link to the till again; once the link is up the screen says so and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderResultActivityTest {

    @After
    public void linkDown() {
        PosConnection.reset();
    }

    @Test
    public void aFailedOrdersRetryReconnectsAndClosesOnceTheLinkIsUp() throws Exception {
        Intent started = new Intent(RuntimeEnvironment.getApplication(), OrderResultActivity.class).putExtra("sProductResult", 2);
        OrderResultActivity screen = Robolectric.buildActivity(OrderResultActivity.class, started).setup().get();
        TextView state = screen.findViewById(R.id.btn_click_order_text);
        assertEquals(screen.getString(R.string.edit_menu_failure), ((TextView) screen.findViewById(R.id.ui_titlebar_txt)).getText().toString());
        assertEquals(screen.getString(R.string.connection_failure), state.getText().toString());

        PosConnection.connectState = 1;
        screen.findViewById(R.id.rl_order_submit).performClick();
        StartProgram.waitFor(screen::isFinishing);
        assertEquals(screen.getString(R.string.pos_connected), state.getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.ivProgress).getVisibility());
    }
}
