package com.ixsalia.ui.dotview;

import android.content.res.TypedArray;

import com.ixsalia.ui.textView.IconFontTextView;

/**
 * An icon-font glyph: a text layer drawn with the icon font, at the default icon size.
 */
class IconFontLayer extends TextLayer {

    IconFontLayer(TypedArray ta) {
        super(null, IconDotTextView.defaultIconSize, 0xFF333333);
        setTypeface(IconFontTextView.getIconTypeface(ta.getResources().getAssets()));
    }
}
