/*
 * Converts the size of each text item with FontUtil.convert, then passes the content to another
 * formatter. Bitmap, line and divider items are reused as they are, the copy count is kept, and an
 * item for which none of the four checks holds is left out of the result.
 */
package com.ixsalia.print.model.encode;

import com.ixsalia.print.model.PrintContent;
import com.ixsalia.print.model.PrintFormatter;
import com.ixsalia.print.model.PrinterConfig;
import com.ixsalia.print.util.FontUtil;

public class FontSizeFilter implements PrintFormatter {

    private final PrintFormatter delegate;

    public FontSizeFilter(PrintFormatter delegate) {
        this.delegate = delegate;
    }

    @Override
    public byte[] format(PrintContent printContent, PrinterConfig config) {
        return delegate.format(rewriteContent(printContent), config);
    }

    private PrintContent rewriteContent(PrintContent content) {
        PrintContent.Builder result = new PrintContent.Builder();
        for (int i = 0, count = content.getItems().size(); i < count; i++) {
            PrintContent.Item item = content.getItems().get(i);
            final int size = item.getFlags();
            final int style = item.getKind();

            if (item.isBitmap()) {
                result.addItem(item);
            } else if (item.isLine()) {
                result.addItem(item);
            } else if (item.isDivider()) {
                result.addItem(item);
            } else if (item.isText()) {
                // The new item keeps the text and the kind; only the flags value, used here as the
                // size, is converted.
                final int newSize = mapFontSize(size);
                result.addItem(
                        new PrintContent.Item(
                                item.getText(),
                                newSize,
                                style
                        )
                );
            }
        }
        result.setCopies(content.getCopies());
        return result.build();
    }

    private int mapFontSize(int size) {
        return FontUtil.convert(size, 4, 5);
    }
}
