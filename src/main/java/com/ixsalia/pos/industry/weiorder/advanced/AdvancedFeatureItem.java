package com.ixsalia.pos.industry.weiorder.advanced;

/**
 * One feature tile of the advanced takeaway page: an icon-font glyph, a title and a description,
 * each text with its colour resource and size in sp.
 */
public class AdvancedFeatureItem {
    private final int titleColor;
    private final int titleSize;
    private final int descriptionColor;
    private final int descriptionSize;
    private final String description;
    private final int iconRes;
    private final String title;

    public AdvancedFeatureItem(int titleColor, int titleSize, int descriptionColor, int descriptionSize,
                               String description, int iconRes, String title) {
        this.titleColor = titleColor;
        this.titleSize = titleSize;
        this.descriptionColor = descriptionColor;
        this.descriptionSize = descriptionSize;
        this.description = description;
        this.iconRes = iconRes;
        this.title = title;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public int getDescriptionColor() {
        return descriptionColor;
    }

    public int getDescriptionSize() {
        return descriptionSize;
    }

    public String getDescription() {
        return description;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }
}
