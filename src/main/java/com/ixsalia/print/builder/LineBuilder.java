package com.ixsalia.print.builder;

import com.ixsalia.print.model.PrintContent;

/** Something that takes print lines, with the content builder underneath for text and extras. */
public interface LineBuilder {
    void appendLine(String text);

    PrintContent.Builder getBuilder();
}
