package com.ixsalia.print.usage.tag.settings;

import android.content.Context;

import com.ixsalia.main.PosActivitySettementEntity;
import com.ixsalia.pos.ReprintActivity;
import com.ixsalia.print.model.PrintContent;
import com.ixsalia.print.usage.templatetag.TemplateTagPreviewActivity;

import java.util.ArrayList;

/**
 * The label usage's store as the printer help dialog calls it (not in the first commit): only its test
 * page, the labels of the shop's newest settled sale as the label preview prints them.
 */
public class TagSettingsStore {
    private static TagSettingsStore instance;

    private TagSettingsStore() {
    }

    public static synchronized TagSettingsStore getInstance(Context context) {
        if (instance == null) {
            instance = new TagSettingsStore();
        }
        return instance;
    }

    /** null when there is no sale yet. */
    public ArrayList<PrintContent> getPrintContents() {
        PosActivitySettementEntity order = ReprintActivity.newestSettlement();
        return order == null ? null : TemplateTagPreviewActivity.labels(order);
    }
}
