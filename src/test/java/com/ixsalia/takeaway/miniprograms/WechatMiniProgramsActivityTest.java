package com.ixsalia.takeaway.miniprograms;

import static com.ixsalia.start.StartProgram.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.start.StartProgram;
import com.ixsalia.takeaway.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StandInServer;

/**
 * WeChat mini-programs: switching them on is kept and asks the server for the shop's takeaway and scan-order codes.
 * The takeaway and WeChat pages hide the row that opens this screen, so the test starts it directly.
 */
@RunWith(RobolectricTestRunner.class)
public class WechatMiniProgramsActivityTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void switchingOnIsKeptAndFetchesTheShopsCodes() throws Exception {
        StartProgram.useStandInServer();
        RootApplication.getIxsaliaPreferenceManager().setShopId("21");

        WechatMiniProgramsActivity screen = Robolectric.buildActivity(WechatMiniProgramsActivity.class).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.layout_mini_programs_setting).getVisibility());
        screen.findViewById(R.id.layout_open_mini_programs_switch).performClick();
        assertTrue(AppConfiguration.getInstance().isMiniProgramsOpen());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_mini_programs_setting).getVisibility());

        waitFor(() -> {
            Dialog loading = ShadowDialog.getLatestDialog();
            return loading != null && !loading.isShowing();
        });
        assertEquals(View.GONE, screen.findViewById(R.id.llRefresh).getVisibility());
    }
}
