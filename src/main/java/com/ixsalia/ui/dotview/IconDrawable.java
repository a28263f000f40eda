/*
 * Holds an optional Drawable from the icon attribute and reports its size by precedence: explicit
 * icon_width or icon_height, then icon_size, then the intrinsic size, then the default. The host
 * view sets max caps while measuring, and draw scales the drawable to the capped size. The default
 * is copied from IconDotTextView.defaultIconSize, so that must be loaded first.
 */
package com.ixsalia.ui.dotview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixsalia.infrastructure.R;

public class IconDrawable implements DotElement {
    private static int defaultSize;
    @Nullable
    Drawable icon;
    /**
     * Package-visible so IconDotTextView.setIconSize can write them directly; a value equal to
     * defaultSize is treated as unset.
     */
    int iconWidth;
    int iconHeight;
    private int iconSize;
    private int maxWidth = Integer.MAX_VALUE;
    private int maxHeight = Integer.MAX_VALUE;

    public IconDrawable(@NonNull Context context, TypedArray ta) {
        defaultSize = IconDotTextView.defaultIconSize;
        iconSize = defaultSize;
        if (ta != null) {
            iconWidth = ta.getDimensionPixelSize(R.styleable.IconDotTextView_icon_width, defaultSize);
            iconHeight = ta.getDimensionPixelSize(R.styleable.IconDotTextView_icon_height, defaultSize);
            // icon_size is read only when both width and height equal the default, so an explicit
            // size equal to the default cannot override icon_size.
            if (!hasCustomSize()) {
                iconSize = ta.getDimensionPixelSize(R.styleable.IconDotTextView_icon_size, defaultSize);
            }
            // getResourceId returns the -1 fallback when the attribute is absent, leaving icon
            // null.
            int resourceId = ta.getResourceId(R.styleable.IconDotTextView_icon, -1);
            if (resourceId != -1) {
                // Context.getDrawable needs API 21; older versions go through
                // Resources.getDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    icon = context.getDrawable(resourceId);
                } else {
                    icon = context.getResources().getDrawable(resourceId);
                }
            }
        }
    }

    private boolean hasCustomSize() {
        return iconWidth != defaultSize || iconHeight != defaultSize;
    }

    /**
     * icon真实高
     */
    @Override
    public int getHeight() {
        if (icon != null) {
            // Example with defaultSize 48: iconHeight 48 and iconSize 32 give 32; both at 48 with
            // an intrinsic height of 24 give 24; an intrinsic of -1 (none) gives 48.
            return iconHeight != defaultSize ? iconHeight :
                    iconSize != defaultSize ? iconSize :
                            icon.getIntrinsicHeight() != -1 ? icon.getIntrinsicHeight() : defaultSize;
        }
        // With no drawable the icon takes no space, so the layout math in the host view collapses
        // to the text alone.
        return 0;
    }

    /**
     * icon真实宽
     */
    @Override
    public int getWidth() {
        if (icon != null) {
            return iconWidth != defaultSize ? iconWidth :
                    iconSize != defaultSize ? iconSize :
                            icon.getIntrinsicWidth() != -1 ? icon.getIntrinsicWidth() : defaultSize;
        }
        return 0;
    }

    @Override
    public int getBoundedHeight() {
        return Math.min(maxHeight, getHeight());
    }

    @Override
    public int getBoundedWidth() {
        return Math.min(maxWidth, getWidth());
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    @Override
    public boolean setState(final int[] stateSet) {
        // Reports a change only when a drawable exists and its own state handling changed.
        return icon != null && icon.setState(stateSet);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (icon != null) {
            // Bounds are reset on every draw so the drawable follows the latest caps set during
            // measuring.
            icon.setBounds(0, 0, getBoundedWidth(), getBoundedHeight());
            icon.draw(canvas);
        }
    }

}
