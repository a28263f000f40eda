package com.ixsalia.print.builder;

import com.ixsalia.print.model.PrintContent;

/**
 * A receipt on paper of a width in mm (80 mm holds 48 characters a line, narrower paper 32). The
 * style is the font size (PrintContent.IntFontSize) of the lines and titles appended after it is
 * set; titles are centred, dividers fill the line with one character in the small font.
 */
public class ReceiptBuilder extends PrintContentBuilder implements ContentBuilder {
    private int width = 58;
    private int style = PrintContent.IntFontSize.FONT_SIZE_SMALL;

    public ReceiptBuilder() {
    }

    /** Appends to the given content. */
    public ReceiptBuilder(PrintContent.Builder builder) {
        super(builder);
    }

    public int getWidth() {
        return width;
    }

    /** The columns of the rows that follow, by their widths in characters. */
    public void setColumnWidths(int[] widths) {
        int[] rightEdges = new int[widths.length];
        for (int i = 0; i < widths.length; i++) {
            rightEdges[i] = widths[i] + (i == 0 ? 0 : rightEdges[i - 1]);
        }
        setColumns(rightEdges);
    }

    public void appendRow(String[] cells) {
        addRow(cells);
    }

    /** A label and its value, in the first two columns. */
    public void appendPair(String label, String value) {
        addRow(label, value);
    }

    public void feedLines(int lines) {
        for (int i = 0; i < lines; i++) {
            appendLine("");
        }
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public void setStyle(int style) {
        this.style = style;
    }

    @Override
    public void appendLine(String text) {
        builder.appendAlignedText(text, style, PrintContent.IntAlign.TEXT_ALIGN_LEFT);
    }

    @Override
    public void appendTitle(String text) {
        builder.appendAlignedText(text, style, PrintContent.IntAlign.TEXT_ALIGN_CENTER);
    }

    @Override
    public void appendDivider(char c) {
        char[] line = new char[width == 80 ? 48 : 32];
        java.util.Arrays.fill(line, c);
        builder.appendAlignedText(new String(line), PrintContent.IntFontSize.FONT_SIZE_SMALL, PrintContent.IntAlign.TEXT_ALIGN_LEFT);
    }

    @Override
    public void appendStyledLine(String text, int fontSize, int align) {
        builder.appendAlignedText(text, fontSize, align);
    }

    @Override
    public PrintContent.Builder getBuilder() {
        return builder;
    }
}
