package com.ixsalia.print.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;

/** The monochrome BMP the built-in ESC printer gets: header fields, bottom-up rows, the dark threshold. */
@RunWith(RobolectricTestRunner.class)
public class BmpUtilTest {

    @Test
    public void darkPixelsBecomeSetBitsInBottomUpPaddedRows() {
        Bitmap bitmap = Bitmap.createBitmap(9, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        bitmap.setPixel(0, 0, Color.BLACK);      // top row, first dot
        bitmap.setPixel(8, 1, Color.DKGRAY);     // bottom row, ninth dot
        bitmap.setPixel(1, 1, Color.LTGRAY);     // lighter than the threshold: no dot

        ByteArrayInputStream in = BmpUtil.toBmpStream(bitmap, 128);
        byte[] bmp = new byte[in.available()];
        in.read(bmp, 0, bmp.length);

        assertEquals(62 + 2 * 4, bmp.length);
        assertEquals('B', bmp[0]);
        assertEquals(9, bmp[18]);
        assertEquals(2, bmp[22]);
        assertEquals(1, bmp[28]);
        // Bottom row first: the ninth dot is the top bit of its second byte.
        assertEquals(0x00, bmp[62] & 0xff);
        assertEquals(0x80, bmp[63] & 0xff);
        // Then the top row: the first dot.
        assertEquals(0x80, bmp[66] & 0xff);
        assertEquals(0x00, bmp[67] & 0xff);
    }
}
