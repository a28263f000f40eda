package com.ixsalia.template;

import com.chad.library.adapter.base.b.a;

/**
 * Pairs a loaded template with its list index; a() returns itemType.
 */
public class TemplateListItem implements a {
    public int position;
    public int itemType;
    public PrintTemplate template;

    @Override
    public int a() {
        return itemType;
    }

    public TemplateListItem(int itemType, PrintTemplate template) {
        this.itemType = itemType;
        this.template = template;
    }
}
