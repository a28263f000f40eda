/*
 * A temporary file's path is given as the serial port. The display settings are enabled with type
 * 1 and that path, then applied and saved before the settings screen is built. The screen's test
 * button writes the display commands to that path. The test polls the file until ten bytes have
 * arrived and compares them byte for byte. After the test the shared config is switched off again.
 */
package com.ixsalia.pos.hardware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.ixsalia.diamond.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** Customer display: the settings screen's test button shows 123 on the serial display set up earlier. */
@RunWith(RobolectricTestRunner.class)
public class CustomerDisplaySettingActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Runs after each test, pass or fail, so the shared CustomerDisplayConfig instance is left
     * disabled for later tests.
     */
    @After
    public void switchTheDisplayOff() {
        CustomerDisplaySettings off = CustomerDisplayConfig.instance.getSettings();
        off.setEnabled(false);
        CustomerDisplayConfig.instance.applySettings(off);
    }

    @Test
    public void theTestButtonSendsTheNumberToTheSerialDisplay() throws Exception {
        // An ordinary file serves as the port device, so whatever the display writes can be read
        // back as bytes.
        File port = folder.newFile("ttyS3");
        CustomerDisplaySettings saved = CustomerDisplayConfig.instance.getSettings();
        saved.setEnabled(true);
        // Type 1 with a serial port is the case the next assertion checks as showing the serial
        // port section.
        saved.setType(1);
        saved.setSerialPort(port.getPath());
        CustomerDisplayConfig.instance.applySettings(saved);
        // Both applied and saved before the screen is built, so the screen reads these values on
        // setup.
        CustomerDisplayConfig.instance.saveSettings(saved);

        CustomerDisplaySettingActivity screen = Robolectric.buildActivity(CustomerDisplaySettingActivity.class).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_serialport).getVisibility());
        screen.findViewById(R.id.btn_test_customer_display).performClick();

        // At most 200 waits of 25 ms, about five seconds, until the file holds the ten expected
        // bytes; the write may land after the click returns.
        for (int i = 0; i < 200 && port.length() < 10; i++) {
            Thread.sleep(25);
        }
        // ESC s '0' (no label), then ESC Q A "123" CR
        assertArrayEquals(new byte[]{0x1B, 0x73, '0', 0x1B, 0x51, 0x41, '1', '2', '3', 0x0D}, Files.readAllBytes(port.toPath()));
    }
}
