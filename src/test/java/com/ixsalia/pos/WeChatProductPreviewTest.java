/*
 * Writes a small PNG into the app cache and opens the preview with a file URI to it in the extra.
 * The test waits until the image view holds a drawable, then taps the right-hand area and checks
 * that the screen is finishing.
 */
package com.ixsalia.pos;

import static com.ixsalia.start.StartProgram.waitFor;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.ixsalia.infrastructure.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** WeChat product picture preview: it shows the picture it is opened with; a tap on its side closes it. */
@RunWith(RobolectricTestRunner.class)
public class WeChatProductPreviewTest {

    @Test
    public void showsThePictureAndATapClosesIt() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "product.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 4 × 4 bitmap is enough to decode. Quality 100 has no effect for PNG, which is
            // lossless.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WeChatProductPreview.class)
                .putExtra("sImageExtraName", "file://" + picture.getAbsolutePath());
        WeChatProductPreview preview = Robolectric.buildActivity(WeChatProductPreview.class, open).setup().get();
        ImageView image = preview.findViewById(R.id.preImgView);
        // Polled rather than checked once, because the drawable may arrive after setup returns.
        waitFor(() -> image.getDrawable() != null);

        preview.findViewById(R.id.preRight).performClick();
        assertTrue(preview.isFinishing());
    }
}
