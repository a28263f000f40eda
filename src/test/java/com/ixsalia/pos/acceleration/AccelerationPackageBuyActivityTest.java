package com.ixsalia.pos.acceleration;

import static com.ixsalia.start.StartProgram.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsalia.diamond.R;
import com.ixsalia.start.StartProgram;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

/**
 * Acceleration package purchase: the packages on sale load from the server and show once the shop's service
 * status is confirmed, each cell with its price and the struck-out original; a package tapped opens its QR pay trade on the server, which stays unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class AccelerationPackageBuyActivityTest {

    @Rule
    public TestRule server = StartProgram.standInShop("93");

    @Test
    public void aTappedPackageOpensItsQrTradeWhichStaysUnpaid() throws Exception {
        StandInServer.STORE.put("pos.accelerationPackages",
                "[{\"id\":4,\"unit\":1,\"quantity\":3,\"amount\":30,\"origin\":45,\"is_special_price\":1}]");
        AccelerationPackageBuyActivity screen = Robolectric.buildActivity(AccelerationPackageBuyActivity.class).setup().get();
        RecyclerView grid = screen.findViewById(R.id.gv_package);
        waitFor(() -> grid.getVisibility() == View.VISIBLE);
        StartProgram.waitForRows(grid);
        assertEquals("\u00A530.00", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_now_price)).getText().toString());
        assertEquals("\u00A545.00", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_old_price)).getText().toString());

        grid.getChildAt(0).performClick();
        waitFor(() -> StandInServer.STORE.keySet().stream().anyMatch(k -> k.startsWith("pos.accelerationTrade.")));
        String trade = StandInServer.STORE.keySet().stream().filter(k -> k.startsWith("pos.accelerationTrade.")).findFirst().get();
        assertEquals(0, StandInServer.STORE.get(trade));
        assertNull(screen.getPaySuccess());
    }
}
