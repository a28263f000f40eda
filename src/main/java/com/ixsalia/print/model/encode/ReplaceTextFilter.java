/*
 * Replaces a target string in text items, then hands the content to another formatter, but only in
 * texts that contain ten back-to-back copies of the target. Bitmap items are rebuilt around the
 * same bitmap and dropped when it is null, lines and dividers pass unchanged, the copy count is
 * kept, and an item that matches none of the four checks is left out.
 */
package com.ixsalia.print.model.encode;

import android.graphics.Bitmap;

import com.ixsalia.print.model.PrintContent;
import com.ixsalia.print.model.PrintFormatter;
import com.ixsalia.print.model.PrinterConfig;

public class ReplaceTextFilter implements PrintFormatter {

    private final PrintFormatter encoder;

    private final String target;
    private final String replacement;

    public ReplaceTextFilter(PrintFormatter encoder, String target, String replacement) {
        this.encoder = encoder;
        this.target = target;
        this.replacement = replacement;
    }

    @Override
    public byte[] format(PrintContent printContent, PrinterConfig config) {
        return encoder.format(rewriteContent(printContent), config);
    }

    private PrintContent rewriteContent(PrintContent content) {
        PrintContent.Builder result = new PrintContent.Builder();
        for (int i = 0, count = content.getItems().size(); i < count; i++) {
            PrintContent.Item item = content.getItems().get(i);
            final int size = item.getFlags();
            final int style = item.getKind();

            if (item.isBitmap()) {
                Bitmap bitmap = item.getBitmap();
                if (bitmap != null) {
                    result.addItem(
                            new PrintContent.Item(
                                    bitmap,
                                    size,
                                    style
                            )
                    );
                }
            } else if (item.isLine()) {
                result.addItem(item);
            } else if (item.isDivider()) {
                result.addItem(item);
            } else if (item.isText()) {
                // Example: with target "-", a text whose longest run is nine dashes is kept as it
                // is, while one holding a run of ten has its dashes replaced.
                String text = item.getText();
                // only replace when the target occurs ten times in a row
                if (text.contains(repeat(target, 10))) {
                    // Once a run of ten exists, every occurrence in the text is replaced, not just
                    // the run. Both replace and contains above match target literally.
                    text = text.replace(target, replacement);
                }
                result.addItem(
                        new PrintContent.Item(
                                text,
                                size,
                                style
                        )
                );
            }
        }
        result.setCopies(content.getCopies());
        return result.build();
    }

    /**
     * Returns str joined count times. An empty target gives an empty string, which every text
     * contains, so the replace branch then runs for every text item.
     */
    private String repeat(String str, int count) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < count; i++) {
            result.append(str);
        }
        return result.toString();
    }
}
