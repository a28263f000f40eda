/*
 * Checks the TSPL text that LabelCommandBuilder makes for a 40 x 30 mm template on gap paper, on
 * black-mark paper, and when no picture is given. It also checks that LabelView crops the
 * black-mark rows off the top of a rendered label. Command bytes are turned into text one byte per
 * character, so the bitmap data inside them can be searched with the commands.
 */
package com.ixsalia.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

/** A label template and its rendered picture become TSPL commands for the paper it is on. */
@RunWith(RobolectricTestRunner.class)
public class LabelCommandBuilderTest {

    private static PrintTemplate template(PaperLayout paper) {
        return new PrintTemplate.PrintTemplateBuilder().templateId(1L).templateName("Price").width(40).height(30)
                .gapType(paper).build();
    }

    /**
     * ISO-8859-1 maps every byte to one char, so binary bitmap bytes never fail to decode or shift
     * the text.
     */
    private static String ascii(byte[] bytes) {
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }

    @Test
    public void gapLabelGetsSizeGapPictureAndPrint() {
        // At one bit per pixel a 16-pixel row is 2 bytes, which gives the width 2 and height 8 in
        // the expected BITMAP header.
        Bitmap picture = Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLACK);
        LabelCommandBuilder builder = new LabelCommandBuilder(null);
        // copies 2 becomes the second number of the final PRINT 1,2.
        builder.copies = 2;
        builder.rotate = 0;
        // Paper type 0 with a 2 mm gap yields GAP 2 mm and the full 30 mm height.
        String tspl = ascii(builder.buildTsplBytes(template(new PaperLayout.Builder().setPaperType(0).setGapHeight(2).build()), picture));
        assertTrue(tspl.startsWith("CLS\r\nCLS\r\nSIZE 40 mm,30 mm\r\nGAP 2 mm,0 mm\r\nDIRECTION 0\r\nBITMAP 0,0,2,8,0,"));
        assertTrue(tspl.endsWith("PRINT 1,2\r\n"));
    }

    @Test
    public void blackMarkPaperTakesTheMarkOffTheHeight() {
        LabelCommandBuilder builder = new LabelCommandBuilder(null);
        builder.rotate = 0;
        // Paper type 2 takes the 3 mm mark off the height, 30 - 3 = 27 mm, and emits BLINE instead
        // of GAP.
        String tspl = ascii(builder.buildCommandBytes(template(new PaperLayout.Builder().setPaperType(2).setGapHeight(3).build()),
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        assertTrue(tspl.contains("SIZE 40 mm,27 mm\r\nBLINE 3 mm,0 mm\r\n"));
    }

    @Test
    public void blackMarkPaperOnTheTsplPathSensesTheMark() {
        LabelCommandBuilder builder = new LabelCommandBuilder(null);
        builder.rotate = 0;
        // The same black-mark paper on buildTsplBytes must give the same SIZE and BLINE lines as
        // buildCommandBytes.
        String tspl = ascii(builder.buildTsplBytes(template(new PaperLayout.Builder().setPaperType(2).setGapHeight(3).build()),
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        assertTrue(tspl.contains("SIZE 40 mm,27 mm\r\nBLINE 3 mm,0 mm\r\n"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void markAboveTheLabelCropsTheMarkRowsOffTheTop() {
        // A rectangle 2 mm high at y 28 on the 30 mm label, so its bottom edge sits on the label's
        // last rows.
        TagLabel frame = new TagLabel.TagLabelBuilder().setX(0).setY(28).setWidth(40).setHeight(2).setFontHeight(4).buildRectangle();
        PrintTemplate template = new PrintTemplate.PrintTemplateBuilder().templateId(1L).templateName("Price").width(40).height(30)
                .gapType(new PaperLayout.Builder().setPaperType(2).setGapHeight(2).setGapLinePotion(1).build())
                .labelList(Collections.singletonList(frame)).build();
        LabelView view = new LabelView(RuntimeEnvironment.getApplication(), 2);
        // At 8 dots per mm the 30 mm label is 240 rows; the 2 mm mark is 16 rows, so the cropped
        // picture is 240 - 16 = 224 high.
        view.setScale(8);
        view.setTemplate(template);
        Bitmap printed = view.createBitmap(2);
        assertEquals(224, printed.getHeight());
        // The frame's bottom edge (rows 236 to 239 of the label) lands on rows 220 to 223 once the 16 mark rows are off the top.
        assertEquals(Color.BLACK, printed.getPixel(160, 222));
    }

    @Test
    public void missingPictureStopsBeforeThePrintCommand() {
        // Paper type 1 with no gap height gives GAP 0 mm; the null picture is what stops output
        // before PRINT.
        String tspl = ascii(new LabelCommandBuilder(null).buildTsplBytes(
                template(new PaperLayout.Builder().setPaperType(1).build()), null));
        assertTrue(tspl.contains("GAP 0 mm,0 mm\r\n"));
        assertFalse(tspl.contains("PRINT"));
    }
}
