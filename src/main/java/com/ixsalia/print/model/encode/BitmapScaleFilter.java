/*
 * Shrinks over-wide bitmaps to a target width, then hands the content on to another formatter. A
 * bitmap item wider than the width is rescaled with its aspect ratio kept, a narrower bitmap keeps
 * its size, an item with a null bitmap is dropped, and every other item is reused unchanged in its
 * original order, with the copy count carried over.
 */
package com.ixsalia.print.model.encode;

import android.graphics.Bitmap;

import com.ixsalia.print.model.PrintContent;
import com.ixsalia.print.model.PrintFormatter;
import com.ixsalia.print.model.PrinterConfig;

public class BitmapScaleFilter implements PrintFormatter {

    private final PrintFormatter delegate;

    private final int width;

    public BitmapScaleFilter(PrintFormatter delegate, int width) {
        this.delegate = delegate;
        this.width = width;
    }

    @Override
    public byte[] format(PrintContent printContent, PrinterConfig config) {
        return delegate.format(scaleContent(printContent), config);
    }

    private PrintContent scaleContent(PrintContent content) {
        PrintContent.Builder result = new PrintContent.Builder();
        for (int i = 0, count = content.getItems().size(); i < count; i++) {
            PrintContent.Item item = content.getItems().get(i);
            final int size = item.getFlags();
            final int style = item.getKind();

            if (item.isBitmap()) {
                Bitmap bitmap = item.getBitmap();
                if (bitmap != null) {
                    int bitmapWidth = bitmap.getWidth();
                    int bitmapHeight = bitmap.getHeight();
                    // Example: an 800x400 bitmap with width 384 scales by 0.48 to 384x192, with
                    // the height truncated toward zero. A width of zero or less makes every bitmap
                    // qualify, and createScaledBitmap rejects it.
                    if (bitmapWidth > width) {
                        bitmap = Bitmap.createScaledBitmap(
                                bitmap,
                                width,
                                (int) (bitmapHeight * ((double) width / bitmapWidth)),
                                true
                        );
                    }

                    result.addItem(
                            new PrintContent.Item(
                                    bitmap,
                                    size,
                                    style
                            )
                    );
                }
            } else {
                result.addItem(item);
            }
        }
        result.setCopies(content.getCopies());
        return result.build();
    }
}
