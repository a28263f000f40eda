package com.ixsalia.print.builder;

import com.ixsalia.print.model.PrintContent;

/** A receipt's lines: titles, dividers, lines in the current style (a font size) and the finished content. */
public interface ContentBuilder extends LineBuilder {
    void setStyle(int style);

    void appendTitle(String text);

    void appendDivider(char c);

    void appendStyledLine(String text, int fontSize, int align);

    PrintContent build();
}
