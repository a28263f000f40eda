/*
 * Hosts the mini-program fragment in a bare FragmentActivity and reads back the QR code it draws.
 * The image view's bitmap is copied to a pixel array and decoded with ZXing's QRCodeReader, and
 * the decoded text is compared with the mini program address from ServerUrls. The test then clicks
 * the page's row and checks that the next started activity is the video web screen.
 */
package com.ixsalia.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixsalia.diamond.R;
import com.ixsalia.pos.core.ServerUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The mini-program page: it shows the mini program's address as a QR code, and its row opens the mini program's video page. */
@RunWith(RobolectricTestRunner.class)
public class WechatMiniProgramFragmentTest {

    @Test
    public void thePageShowsTheMiniProgramCodeAndOpensItsVideo() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new WechatMiniProgramFragment()).commitNow();

        // The cast expects the fragment to have set a BitmapDrawable on the view; any other
        // drawable fails the test with a ClassCastException.
        Bitmap code = ((BitmapDrawable) ((ImageView) host.findViewById(R.id.iv_scan_order)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        // Copies every pixel row by row, with the stride equal to the width, into the flat array
        // that RGBLuminanceSource expects.
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // HybridBinarizer turns the luminance into black and white before the reader looks for a
        // code. decode throws if it finds none, which fails the test.
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        assertEquals(ServerUrls.instance.miniProgramUrl(), read);

        // The row only records the started Intent, so the target class is read from it without
        // building that screen.
        host.findViewById(R.id.micro_store_mini_program_l).performClick();
        assertEquals(ScanOrderVideoWebActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
