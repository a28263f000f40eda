package com.ixsalia.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixsalia.basic.RootApplication;
import com.ixsalia.infrastructure.R;
import com.ixsalia.start.StartProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/** The barcode scanner screen: a camera frame holding a code ends the screen with the code stored for the till. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class BarcodeScannerActivityTest {

    @Test
    public void aScannedCodeIsStoredAndTheScreenCloses() throws Exception {
        BarcodeScannerActivity screen = Robolectric.buildActivity(BarcodeScannerActivity.class).setup().get();
        ZXingScannerView scanner = screen.findViewById(R.id.scannerView);
        Camera camera = Camera.open();
        Camera.Size size = camera.getParameters().getPreviewSize();

        // The camera opens on the scanner's own thread, which then lays out the viewfinder: wait for it.
        StartProgram.waitFor(() -> {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            return scanner.getFramingRectInPreview(size.width, size.height) != null;
        });
        // A white frame with the code where the scanner's viewfinder looks (a landscape screen turns no frame).
        Rect finder = scanner.getFramingRectInPreview(size.width, size.height);
        int side = Math.min(finder.width(), finder.height());
        BitMatrix code = new QRCodeWriter().encode("6901234567892", BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                frame[(finder.top + y) * size.width + finder.left + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        scanner.onPreviewFrame(frame, camera);
        StartProgram.waitFor(() -> {
            ShadowLooper.idleMainLooper();
            return screen.isFinishing();
        });
        assertTrue(screen.isFinishing());
        assertEquals("6901234567892", RootApplication.getIxsaliaPreferenceManager().getScannedBarcode());
    }
}
