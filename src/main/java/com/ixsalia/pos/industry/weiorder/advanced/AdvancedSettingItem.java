/*
 * Describes one row of the advanced-settings list. getItemType picks the row layout in
 * WeshopSettingsAdvancedAdapter, and each other field is read only by the branch for the types
 * that use it.
 */
package com.ixsalia.pos.industry.weiorder.advanced;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;

public class AdvancedSettingItem implements MultiItemEntity {
    private int type;
    private String title;
    private boolean bold;
    private boolean clickable;
    /**
     * Drawable id shown only by type 5 rows; the other rows pass 0.
     */
    private int imageRes;
    private String text;
    /**
     * Color resource id that the adapter passes to ThemeHelper.
     */
    private int textColor;
    private int textSize;
    /**
     * Only type 4 rows read this list. The constructor replaces this empty list with whatever it
     * receives, null included.
     */
    private ArrayList<AdvancedFeatureItem> subItems = new ArrayList<>();

    // titleColor is accepted but not stored
    public AdvancedSettingItem(int type, String title, boolean bold, boolean clickable, ArrayList<AdvancedFeatureItem> subLitle, int titleColor, int imagRes, String text, int textColor, int textSize) {
        this.type = type;
        this.title = title;
        this.bold = bold;
        this.clickable = clickable;
        this.subItems = subLitle;
        this.imageRes = imagRes;
        this.text = text;
        this.textColor = textColor;
        this.textSize = textSize;
    }

    @Override
    public int getItemType() {
        return type;
    }

    public int getImageRes() {
        return imageRes;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public ArrayList<AdvancedFeatureItem> getSubItems() {
        return subItems;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isClickable() {
        return clickable;
    }
}
