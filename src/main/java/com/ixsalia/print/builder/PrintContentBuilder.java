package com.ixsalia.print.builder;

import com.ixsalia.print.model.PrintContent;
import com.ixsalia.print.util.ThreadUtil;

/**
 * Builds a print content line by line, and in table rows: setColumns gives the right edge of each
 * column in characters ({12, 32}: 12 and 20 wide), setAlignments each column's alignment
 * (0 left, 1 centre, 2 right).
 */
public class PrintContentBuilder {
    protected final PrintContent.Builder builder;
    private int[] widths = new int[0];
    private int[] alignments = new int[0];

    public PrintContentBuilder() {
        this(new PrintContent.Builder());
    }

    /** Appends to the given content. */
    public PrintContentBuilder(PrintContent.Builder builder) {
        this.builder = builder;
    }

    public void setColumns(int[] rightEdges) {
        widths = new int[rightEdges.length];
        for (int i = 0; i < rightEdges.length; i++) {
            widths[i] = rightEdges[i] - (i == 0 ? 0 : rightEdges[i - 1]);
        }
    }

    public void setAlignments(int[] alignments) {
        this.alignments = alignments;
    }

    public void addRow(String... cells) {
        ThreadUtil.addRow(builder, widths, alignments, cells, PrintContent.IntFontSize.FONT_SIZE_SMALL);
    }

    /** A line in this font size (0 small .. 3 wide) and alignment. */
    public void appendText(String text, int fontSize, int align) {
        builder.appendAlignedText(text, fontSize, align);
    }

    public void appendLine(String text) {
        builder.appendLine(text);
    }

    public PrintContent build() {
        return builder.build();
    }
}
