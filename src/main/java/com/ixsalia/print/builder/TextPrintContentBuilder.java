package com.ixsalia.print.builder;

/**
 * A content builder whose lines always go to the printer as text (never rendered as images).
 */
public class TextPrintContentBuilder extends PrintContentBuilder {
    @Override
    public void appendText(String text, int fontSize, int align) {
        builder.appendRawText(text, false, false, align, fontSize == 2 || fontSize == 3, fontSize == 1 || fontSize == 3);
    }
}
