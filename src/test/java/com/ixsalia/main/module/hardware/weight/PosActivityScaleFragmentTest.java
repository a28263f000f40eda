/*
 * Drives the main screen against a weighing scale in two ways: a loopback server socket sends a
 * scale's text frame to PosActivity over the network, and a Robolectric shadow of
 * UsbDeviceConnection returns the same frame from bulk transfers. Both paths end in the
 * ScaleConnectionModel singleton, which outlives each test, so the @After method resets it and
 * clears its listener. The network test reads PosActivity's private rootViewModel by reflection to
 * reach the cart. The USB test reads the model's private reader thread the same way, to check that
 * the thread ends once the device is gone.
 */
package com.ixsalia.main.module.hardware.weight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.entity.ProductEntity;
import com.ixsalia.db.entity.ScaleEntity;
import com.ixsalia.diamond.R;
import com.ixsalia.main.PosActivity;
import com.ixsalia.main.PosActivityRootViewModel;
import com.ixsalia.main.scale.ScaleConnectionModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/** The till's scale: the main screen shows the weight a network scale sends; the weigh button makes it the weighed product's quantity. */
@RunWith(RobolectricTestRunner.class)
public class PosActivityScaleFragmentTest {

    @After
    public void closeScale() {
        // Runs after every test, so a connection opened by one test is closed before the next
        // starts on the same singleton.
        ScaleConnectionModel.resetAll(0, "test");
        ScaleConnectionModel.INSTANCE.setListener(null);
    }

    @Test
    public void scaleWeightIsShownAndWeighsTheSelectedProduct() throws Exception {
        // Port 0 lets the system pick a free port, read back below with getLocalPort. The backlog
        // is 1 and the socket is bound to loopback only, which is why the till is pointed at
        // 127.0.0.1.
        try (ServerSocket scale = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread sender = new Thread(() -> {
                try (Socket s = scale.accept()) {
                    // Five frames go out in one write. The sleep keeps the socket open for three
                    // seconds, so the till does not see the stream end while the test polls.
                    s.getOutputStream().write("S-  1.250kg\r\n".repeat(5).getBytes(StandardCharsets.US_ASCII));
                    Thread.sleep(3000);
                } catch (Exception ignored) {
                }
            });
            // Started before the activity is built, so accept() is already waiting when the till
            // connects.
            sender.start();
            String address = "127.0.0.1:" + scale.getLocalPort();
            AppConfiguration.getInstance().setOpenPosScale(true);
            AppConfiguration.getInstance().setScaleCompanyAddress(address);
            // The same address goes into the stored scale settings as well as the configuration.
            RootApplication.getPreferences().setScaleEntity(new ScaleEntity(false, true, true, 0, address, "", ""));
            PosActivity pos = Robolectric.buildActivity(PosActivity.class).setup().get();
            // rootViewModel is private. Reading it by reflection gives the very view model the
            // screen uses, so the cart checked below is the one the weigh button fills.
            Field shared = PosActivity.class.getDeclaredField("rootViewModel");
            shared.setAccessible(true);
            PosActivityRootViewModel till = (PosActivityRootViewModel) shared.get(pos);
            // Retail mode is switched off before the weight and the weigh button are checked.
            till.retailMode.accept(false);
            TextView weight = pos.findViewById(R.id.tv_weight);
            // The socket is read off the main thread and the UI update is posted to the main
            // looper, so each round sleeps 20 ms and then idles the looper for 100 ms. That gives
            // 100 rounds, roughly 12 s at most. The loop also waits for canReconnect() before it
            // stops.
            for (int i = 0; i < 100 && !(weight.getText().toString().startsWith("1.250") && ScaleConnectionModel.INSTANCE.canReconnect()); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            }
            assertEquals("1.250 kg", weight.getText().toString());
            assertEquals(View.VISIBLE, pos.findViewById(R.id.weigh_button).getVisibility());

            // Price 8 with the weight flag set. Weighing 1.25 kg should then give 1.25 × 8 = 10.0,
            // as asserted below.
            ProductEntity apples = new ProductEntity(5, "Apples", 0);
            apples.setPrice(8);
            apples.setWeightFlag(true);
            till.cart.addProduct(apples);
            // The product just added is the selected line, so the click writes the shown weight
            // into its sales volume.
            pos.findViewById(R.id.weigh_button).performClick();
            assertEquals(1.25, till.cart.getSelectedProduct().getSalesVolumes(), 1e-9);
            assertEquals(10.0, till.cart.getSelectedProduct().getAmount(), 1e-9);
        }
    }

    /** A USB scale that sends its weight frame until it is unplugged; then each transfer fails at once, as on a device. */
    @Implements(UsbDeviceConnection.class)
    public static class UsbScaleConnection extends ShadowUsbDeviceConnection {
        /**
         * Volatile because the test thread writes it while the scale's reader thread reads it
         * inside bulkTransfer.
         */
        static volatile boolean plugged;

        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            // Once unplugged, every call fails at once with -1 and no delay, so a reader that kept
            // retrying would spin rather than wait.
            if (!plugged) {
                return -1;
            }
            try {
                // The 20 ms pause paces the frames. On interrupt, the flag is restored and the
                // transfer reports failure.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return -1;
            }
            // The frame is 13 bytes, well within the endpoint's 64-byte packet size given below.
            byte[] frame = "S-  1.250kg\r\n".getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(frame, 0, buffer, 0, frame.length);
            return frame.length;
        }
    }

    @Test
    @Config(shadows = UsbScaleConnection.class)
    public void theUsbScalesReaderEndsWhenTheScaleIsUnplugged() throws Exception {
        // One interface with a single bulk endpoint. Address 0x81 has the USB IN direction bit
        // set, so the till reads the frames from it.
        UsbInterface usbInterface = new UsbInterface(0, 0, "scale", 0xff, 0, 0);
        usbInterface.setEndpoints(new Parcelable[]{new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "scale", 0x80, 50);
        configuration.setInterfaces(new Parcelable[]{usbInterface});
        // The device is built with a serial reader that returns the same serial number as the one
        // given to the builder.
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/008", 0x1a86, 0x7523, 0, 0, 0, "Scale Co", "USB Scale", "1.0",
                new UsbConfiguration[]{configuration}, "SN8", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "SN8";
                    }
                });
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        // The second argument registers the device with permission already granted.
        shadowOf(usb).addOrUpdateUsbDevice(device, true);
        // Set before startScale, so the first transfer already returns a frame.
        UsbScaleConnection.plugged = true;
        assertTrue(ScaleConnectionModel.INSTANCE.startScale("test", device));
        // Up to 100 rounds of 20 ms, until the reader has parsed 1.250 from the frame.
        for (int i = 0; i < 100 && ScaleConnectionModel.INSTANCE.getWeight() != 1.25; i++) {
            Thread.sleep(20);
        }
        assertEquals(1.25, ScaleConnectionModel.INSTANCE.getWeight(), 1e-9);
        // Read after startScale, when the reader thread exists.
        Field readerField = ScaleConnectionModel.class.getDeclaredField("reader");
        readerField.setAccessible(true);
        Thread reader = (Thread) readerField.get(ScaleConnectionModel.INSTANCE);

        // unplugged with no dispose call: the reader ends instead of retrying the failed transfer for ever
        UsbScaleConnection.plugged = false;
        shadowOf(usb).removeUsbDevice(device);
        // The join is bounded at three seconds; isAlive() false then shows that the thread
        // finished by itself.
        reader.join(3000);
        assertFalse(reader.isAlive());
    }
}
