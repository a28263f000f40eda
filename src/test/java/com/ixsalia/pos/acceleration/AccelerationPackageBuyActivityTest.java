package com.ixsalia.pos.acceleration;

import static com.ixsalia.start.StartProgram.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsalia.diamond.R;
import com.ixsalia.start.StartProgram;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

/**
 * Acceleration package purchase (job U3): the packages on sale load from the server, and none can be bought while the
 * shop's service status is unconfirmed (its request goes to the order mirror domain, which the stand-in can't answer).
 */
@RunWith(RobolectricTestRunner.class)
public class AccelerationPackageBuyActivityTest {

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    @Test
    public void thePackagesLoadButStayHiddenWhileTheServiceStatusIsUnconfirmed() throws Exception {
        StartProgram.useStandInServer();
        StandInServer.STORE.put("pos.accelerationPackages",
                "[{\"id\":4,\"unit\":1,\"quantity\":3,\"amount\":30,\"origin\":45,\"is_special_price\":1}]");
        AccelerationPackageBuyActivity screen = Robolectric.buildActivity(AccelerationPackageBuyActivity.class).setup().get();
        RecyclerView grid = screen.findViewById(R.id.gv_package);
        waitFor(() -> grid.getAdapter().getItemCount() == 1);

        AccelerationPackageEntity offered = ((AccelerationPackageAdapter) grid.getAdapter()).getData().get(0);
        assertEquals(30.0, offered.getAmount(), 0.001);
        assertEquals(View.GONE, grid.getVisibility());
        assertNull(screen.getPaySuccess());
    }
}
