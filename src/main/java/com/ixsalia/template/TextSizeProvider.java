package com.ixsalia.template;

import com.ixsalia.basic.RootApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The font sizes a label text steps through when zoomed: the text edit dialog's sizes
 * (array text_size). Written from TextContentControl's calls (not in the first commit).
 */
public class TextSizeProvider {
    private static TextSizeProvider instance;
    private final List<Float> textSizes = new ArrayList<>();

    private TextSizeProvider() {
        for (String size : RootApplication.getInstance2().getResources().getStringArray(com.ixsalia.vip.R.array.text_size)) {
            textSizes.add(Float.parseFloat(size));
        }
    }

    public static synchronized TextSizeProvider getInstance() {
        if (instance == null) instance = new TextSizeProvider();
        return instance;
    }

    public List<Float> getTextSizes() {
        return textSizes;
    }
}
