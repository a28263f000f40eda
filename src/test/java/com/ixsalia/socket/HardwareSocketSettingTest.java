/*
 * Opens a local server socket to play the device, reaches the socket device screen from the
 * printer settings page and switches the device on. A save with a three-part address shows the
 * format error and leaves the stored device disabled. A save with the loopback address and the
 * server's port is stored once the test connect succeeds, which the loop waits for.
 * try-with-resources closes the server socket when the test ends.
 */
package com.ixsalia.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.ixsalia.diamond.R;
import com.ixsalia.socket.entity.SocketInfoEntity;
import com.ixsalia.start.StartProgram;
import com.ixsalia.ui.view.RowLayoutView;
import com.ixsalia.util.SocketInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.net.ServerSocket;

/** The printer page's socket device row opens the socket device screen, which saves an enabled device only after a test connect to its address succeeds. */
@RunWith(RobolectricTestRunner.class)
public class HardwareSocketSettingTest {

    @Test
    public void enabledDeviceIsSavedAfterItsAddressAnswers() throws Exception {
        // Port 0 lets the system pick a free port. The loopback address keeps the listener on this
        // machine, and it accepts a backlog of 4.
        try (ServerSocket device = new ServerSocket(0, 4, InetAddress.getLoopbackAddress())) {
            HardwareSockerSettingActivity screen = StartProgram.openFromSettingsPage(R.string.pos_setting_page_printer, R.id.socket_device_l,
                    HardwareSockerSettingActivity.class);
            RowLayoutView enable = screen.findViewById(R.id.cbl_socket_setting);
            RowLayoutView ip = screen.findViewById(R.id.et_cctv_ip);
            RowLayoutView port = screen.findViewById(R.id.et_cctv_port);
            TextView save = screen.findViewById(R.id.title_right_text);

            enable.performClick();
            ip.setEditTextValue("127.0.0");
            save.performClick();
            assertEquals(screen.getString(R.string.abnormal_ip_address_format),
                    ((TextView) screen.findViewById(R.id.tv_error_info)).getText().toString());
            // The failed format check stores nothing, so the device still reads as disabled.
            assertFalse(SocketInfoUtil.getSocketInfo().isEnable());

            ip.setEditTextValue("127.0.0.1");
            port.setEditTextValue(String.valueOf(device.getLocalPort()));
            save.performClick();
            // The test connect runs in the background. Polling up to 50 times at 100 ms gives it
            // about 5 seconds, and each pass idles the main looper so a posted result can run.
            for (int i = 0; i < 50 && !SocketInfoUtil.getSocketInfo().isEnable(); i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
            SocketInfoEntity saved = SocketInfoUtil.getSocketInfo();
            assertTrue(saved.isEnable());
            assertEquals("127.0.0.1", saved.getIp());
            // The stored port must be the one the system assigned to the socket above.
            assertEquals(device.getLocalPort(), saved.getPort());
        }
    }
}
