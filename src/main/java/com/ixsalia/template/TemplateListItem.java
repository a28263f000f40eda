package com.ixsalia.template;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Pairs a loaded template with its list index; getItemType() returns itemType.
 */
public class TemplateListItem implements MultiItemEntity {
    public int position;
    public int itemType;
    public PrintTemplate template;

    @Override
    public int getItemType() {
        return itemType;
    }

    public TemplateListItem(int itemType, PrintTemplate template) {
        this.itemType = itemType;
        this.template = template;
    }
}
