/*
 * Custom View that draws an icon (a Drawable through IconDrawable, or an icon-font glyph through
 * IconFontLayer), a text label and an optional dot badge, all configured from one styled attribute
 * set. The constructor loads static default sizes from resources before building the layers, which
 * copy those statics. onMeasure sizes the view from the layers' natural sizes and sets max caps on
 * them. onDraw then lays them out: drawing the icon records its origin in iconLeft/iconTop or
 * textLeft/textTop, and drawDot reads those fields, so the dot must be drawn after the icon.
 * Drawable state changes are forwarded to every layer.
 */
package com.ixsalia.ui.dotview;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.ixsalia.infrastructure.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * {@link IconDotTextView} Icon + Text + Dot view
 * The icon is either a drawable or an icon font. Icon and text are laid out side by side or
 * stacked vertically, depending on the direction attribute.
 * The dot sits at one of four corners, either around the icon or inside the view's padding.
 */
public class IconDotTextView extends View {
    /** Icon on the left, text on the right */
    private static final int TO_LEFT = 1;
    /** Icon on the right, text on the left */
    private static final int TO_RIGHT = 2;
    /** Icon above the text */
    private static final int TO_BOTTOM = 4;
    /** Icon below the text */
    private static final int TO_TOP = 8;

    /**
     * Dot corner codes produced by parseAlignTo and switched on by the margin getters and drawDot.
     */
    private static final int DOT_LEFT_TOP = 0;
    private static final int DOT_LEFT_BOTTOM = 1;
    private static final int DOT_RIGHT_TOP = 2;
    private static final int DOT_RIGHT_BOTTOM = 3;

    /** 图标默认高 */
    static int defaultIconSize;
    /** 图标小圆点默认高 */
    static int defaultDotSize;
    /**
     * Loaded in the constructor and read by DotBadge and IconDrawable when they are built, so the
     * loading must come first.
     */
    static int defaultDotTextSize;
    static int defaultTextSize;

    /**
     * Overwritten in the constructor by parseAlignTo, so this initial value is only seen before
     * construction finishes.
     */
    int dotAlignTo = DOT_RIGHT_TOP;

    private boolean dotVisible;
    /**
     * True places the dot relative to the icon's box; false places it in a corner of the padded
     * content area.
     */
    private boolean dotAlignToIcon;

    /**
     * Margins default to -15 px (raw pixels, not dp). In icon mode a negative margin pulls the dot
     * over the icon's edge; in padding mode negatives are clamped to 0.
     */
    private int dotMarginTop;
    private int dotMarginRight;
    private int dotMarginBottom;
    private int dotMarginLeft;
    /** Icon与Text填充 */
    private int spacing;

    /**
     * Origin of the Drawable icon from the last drawIcon call; drawDot adds it to
     * textLeft/textTop.
     */
    private int iconLeft;
    private int iconTop;
    /** Position where the icon font was last drawn */
    private int textLeft;
    private int textTop;

    @Direction
    private int direction;

    private DotBadge dot;
    private IconDrawable icon;
    private TextLayer text;
    private IconFontLayer iconFontLayer;
    private boolean iconFont;

    public IconDotTextView(Context context) {
        this(context, null);
    }

    public IconDotTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The static defaults are reloaded on every construction and shared by all instances and by
     * the layer classes.
     */
    public IconDotTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Resources resources = context.getResources();
        defaultIconSize = resources.getDimensionPixelSize(R.dimen.default_icon_size);
        defaultDotSize = resources.getDimensionPixelSize(R.dimen.default_dot_size);
        defaultDotTextSize = resources.getDimensionPixelSize(R.dimen.default_dot_text_size);
        defaultTextSize = resources.getDimensionPixelSize(R.dimen.default_text_size);

        // All attribute reads, including those done inside the layer constructors, must happen
        // before the recycle at the end.
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.IconDotTextView);
        spacing = ta.getDimensionPixelSize(R.styleable.IconDotTextView_spacing, 0);
        // Defaults to TO_BOTTOM (icon above text); a value other than the four direction flags
        // makes every layout switch fall to its default branch, placing elements at (0, 0) and
        // leaving measured sizes as the spec sizes.
        direction = ta.getInt(R.styleable.IconDotTextView_direction, TO_BOTTOM);
        dotAlignTo = parseAlignTo(ta);
        dotAlignToIcon = ta.getBoolean(R.styleable.IconDotTextView_dot_alignToIcon, true);
        dotMarginTop = ta.getDimensionPixelSize(R.styleable.IconDotTextView_dot_marginTop, -15);
        dotMarginRight = ta.getDimensionPixelSize(R.styleable.IconDotTextView_dot_marginRight, -15);
        dotMarginBottom = ta.getDimensionPixelSize(R.styleable.IconDotTextView_dot_marginBottom, -15);
        dotMarginLeft = ta.getDimensionPixelSize(R.styleable.IconDotTextView_dot_marginLeft, -15);
        dotVisible = ta.getBoolean(R.styleable.IconDotTextView_dot_visible, false);
        // Defaults to true, so the icon-font layer is drawn instead of the Drawable unless
        // is_iconfont is false.
        iconFont = ta.getBoolean(R.styleable.IconDotTextView_is_iconfont, true);

        // Each layer reads its own attributes from the same array; the DotBadge and IconDrawable
        // constructors depend on the statics loaded above.
        dot = new DotBadge(ta);
        icon = new IconDrawable(context, ta);
        text = new TextLayer(ta);
        iconFontLayer = new IconFontLayer(ta);

        ta.recycle();
    }

    /**
     * Maps the dot_alignTo flags to a dot position
     *
     * @param ta ta
     */
    private int parseAlignTo(TypedArray ta) {
        // flag 1: top, flag 2: right
        final int alignTo = ta.getInt(R.styleable.IconDotTextView_dot_alignTo, 3);
        // With a default of 3 both flags are set, giving DOT_RIGHT_TOP; 2 gives DOT_RIGHT_BOTTOM,
        // 1 gives DOT_LEFT_TOP and 0 gives DOT_LEFT_BOTTOM.
        if ((alignTo & 1) != 0) {
            return (alignTo & 2) != 0 ? DOT_RIGHT_TOP : DOT_LEFT_TOP;
        } else {
            return (alignTo & 2) != 0 ? DOT_RIGHT_BOTTOM : DOT_LEFT_BOTTOM;
        }
    }

    /**
     * Returns the margin on the side the dot hugs vertically; only measureHeight uses it, to
     * decide whether extra height is needed.
     */
    private int getDotVerticalMargin() {
        switch (dotAlignTo) {
            case DOT_LEFT_TOP:
            case DOT_RIGHT_TOP: {
                return dotMarginTop;
            }
            case DOT_LEFT_BOTTOM:
            case DOT_RIGHT_BOTTOM: {
                return dotMarginBottom;
            }
            default:
                return 0;
        }
    }

    /**
     * Returns the same horizontal margin drawDot uses: in icon mode the one between dot and icon
     * (right margin for left corners, left margin for right corners), in padding mode the one
     * toward the view's edge. Only measureWidth uses it.
     */
    private int getDotHorizontalMargin() {
        switch (dotAlignTo) {
            case DOT_LEFT_TOP:
            case DOT_LEFT_BOTTOM: {
                return dotAlignToIcon ? dotMarginRight : dotMarginLeft;
            }
            case DOT_RIGHT_TOP:
            case DOT_RIGHT_BOTTOM: {
                return !dotAlignToIcon ? dotMarginRight : dotMarginLeft;
            }
            default:
                return 0;
        }
    }

    /**
     * The icon is drawn first so its origin fields are current when drawDot runs; the dot comes
     * last so it sits on top of both icon and text.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // 渲染Icon。
        if (iconFont) {
            drawIconFont(canvas);
        } else {
            drawIcon(canvas);
        }
        // 渲染Text。
        drawText(canvas);
        if (dotVisible) {
            // 渲染Dot。
            drawDot(canvas);
        }
    }

    /**
     * Width is measured before height; both set max caps on the layers, and the bounded sizes read
     * later in drawing depend on those caps.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 测量预设的宽度信息。
        final int width = measureWidth(widthMeasureSpec);
        // 测量预设的高度信息。
        final int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private void drawDot(Canvas canvas) {
        final int translateX;
        final int translateY;
        // Icon mode sums the Drawable and icon-font origins and both layers' sizes; only the layer
        // drawn in this pass refreshes its origin. Example for DOT_RIGHT_TOP: icon at (100, 40),
        // 48 wide, margins -15 gives x = 100 + 48 - 15 = 133 and y = 40 - 15 = 25.
        if (dotAlignToIcon) {
            switch (dotAlignTo) {
                case DOT_LEFT_BOTTOM: {
                    // Left corners put the dot's right edge dotMarginRight to the left of the
                    // icon's left edge.
                    translateX = iconLeft + textLeft - dotMarginRight - dot.getBoundedWidth();
                    // Bottom corners align the dot's bottom edge with the icon's bottom, raised by
                    // dotMarginBottom.
                    translateY = iconTop + textTop + icon.getBoundedHeight() + iconFontLayer.getBoundedHeight() - dot.getBoundedHeight() - dotMarginBottom;
                    break;
                }
                case DOT_LEFT_TOP: {
                    translateX = iconLeft + textLeft - dotMarginRight - dot.getBoundedWidth();
                    translateY = iconTop + textTop + dotMarginTop;
                    break;
                }
                case DOT_RIGHT_BOTTOM: {
                    translateX = iconLeft + textLeft + icon.getBoundedWidth() + iconFontLayer.getBoundedWidth() + dotMarginLeft;
                    translateY = iconTop + textTop + icon.getBoundedHeight() + iconFontLayer.getBoundedHeight() - dot.getBoundedHeight() - dotMarginBottom;
                    break;
                }
                case DOT_RIGHT_TOP: {
                    translateX = iconLeft + textLeft + icon.getBoundedWidth() + iconFontLayer.getBoundedWidth() + dotMarginLeft;
                    translateY = iconTop + textTop + dotMarginTop;
                    break;
                }
                default: {
                    translateX = 0;
                    translateY = 0;
                    break;
                }
            }
        } else {
            // Padding mode clamps negative margins to 0, so the dot stays inside the padded area;
            // width 200, paddingRight 10, margin -15 and dot 16 give x = 200 - 10 - 0 - 16 = 174.
            switch (dotAlignTo) {
                case DOT_RIGHT_BOTTOM: {
                    translateX = getWidth() - getPaddingRight() - Math.max(0, dotMarginRight) - dot.getBoundedWidth();
                    translateY = getHeight() - getPaddingBottom() - Math.max(0, dotMarginBottom) - dot.getBoundedHeight();
                    break;
                }
                case DOT_LEFT_TOP: {
                    translateX = getPaddingLeft() + Math.max(0, dotMarginLeft);
                    translateY = getPaddingTop() + Math.max(0, dotMarginTop);
                    break;
                }
                case DOT_LEFT_BOTTOM: {
                    translateX = getPaddingLeft() + Math.max(0, dotMarginLeft);
                    translateY = getHeight() - getPaddingBottom() - Math.max(0, dotMarginBottom) - dot.getBoundedHeight();
                    break;
                }
                case DOT_RIGHT_TOP: {
                    translateX = getWidth() - getPaddingRight() - Math.max(0, dotMarginRight) - dot.getBoundedWidth();
                    translateY = getPaddingTop() + Math.max(0, dotMarginTop);
                    break;
                }
                default: {
                    translateX = 0;
                    translateY = 0;
                    break;
                }
            }
        }
        // The dot draws itself at the origin, so the translation alone positions it.
        canvas.save();
        canvas.translate(translateX, translateY);
        dot.draw(canvas);
        canvas.restore();
    }

    /**
     * Each branch centers the icon-plus-text group in the padded content box and picks the icon's
     * place within it. Example for TO_BOTTOM: measured height 100, no padding, icon 48, spacing 4,
     * text 20 gives heightUsed 72 and top = (100 - 72) / 2 = 14.
     */
    private void drawIcon(Canvas canvas) {
        final int elementWidth;
        final int left, top;
        int heightUsed;
        switch (direction) {
            case TO_LEFT: {
                heightUsed = icon.getBoundedHeight();
                elementWidth = icon.getBoundedWidth() + spacing + text.getBoundedWidth();
                left = getPaddingLeft() + (getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - elementWidth) / 2;
                top = getPaddingTop() + (getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - heightUsed) / 2;
                break;
            }
            case TO_BOTTOM: {
                heightUsed = icon.getBoundedHeight() + spacing + text.getBoundedHeight();
                elementWidth = icon.getBoundedWidth();
                left = getPaddingLeft() + (getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - elementWidth) / 2;
                top = getPaddingTop() + (getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - heightUsed) / 2;
                break;
            }
            case TO_RIGHT: {
                heightUsed = icon.getBoundedHeight();
                elementWidth = icon.getBoundedWidth() + spacing + text.getBoundedWidth();
                // TO_RIGHT measures from the right edge: the icon's left is the group's right end
                // minus the icon width, so the icon ends the group.
                left = getMeasuredWidth() - (getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - elementWidth) / 2 - icon.getBoundedWidth() - getPaddingRight();
                top = getPaddingTop() + (getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - heightUsed) / 2;
                break;
            }
            case TO_TOP: {
                heightUsed = icon.getBoundedHeight() + spacing + text.getBoundedHeight();
                elementWidth = icon.getBoundedWidth();
                left = getPaddingLeft() + (getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - elementWidth) / 2;
                // TO_TOP adds the text height and spacing so the icon sits below the text inside
                // the centered group.
                top = getPaddingTop() + (getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - heightUsed) / 2 + text.getBoundedHeight() + spacing;
                break;
            }
            default: {
                left = 0;
                top = 0;
            }
            break;
        }
        // Recorded for drawDot, which runs later in the same onDraw.
        iconLeft = left;
        iconTop = top;
        canvas.save();
        canvas.translate(left, top);
        icon.draw(canvas);
        canvas.restore();
    }

    /**
     * Mirrors drawIcon for the icon-font layer; the drawable state is pushed on every draw so
     * state-dependent colors follow the current view state.
     */
    private void drawIconFont(Canvas canvas) {
        iconFontLayer.setState(getDrawableState());
        final int elementWidth;
        final int left, top;
        int heightUsed;
        switch (direction) {
            case TO_LEFT: {
                heightUsed = iconFontLayer.getBoundedHeight();
                elementWidth = iconFontLayer.getBoundedWidth() + spacing + text.getBoundedWidth();
                left = getPaddingLeft() + (getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - elementWidth) / 2;
                top = getPaddingTop() + (getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - heightUsed) / 2;
                break;
            }
            case TO_BOTTOM: {
                heightUsed = iconFontLayer.getBoundedHeight() + spacing + text.getBoundedHeight();
                elementWidth = iconFontLayer.getBoundedWidth();
                left = getPaddingLeft() + (getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - elementWidth) / 2;
                top = getPaddingTop() + (getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - heightUsed) / 2;
                break;
            }
            case TO_RIGHT: {
                heightUsed = iconFontLayer.getBoundedHeight();
                elementWidth = iconFontLayer.getBoundedWidth() + spacing + text.getBoundedWidth();
                left = getMeasuredWidth() - (getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - elementWidth) / 2 - iconFontLayer.getBoundedWidth() - getPaddingRight();
                top = getPaddingTop() + (getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - heightUsed) / 2;
                break;
            }
            case TO_TOP: {
                heightUsed = iconFontLayer.getBoundedHeight() + spacing + text.getBoundedHeight();
                elementWidth = iconFontLayer.getBoundedWidth();
                left = getPaddingLeft() + (getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - elementWidth) / 2;
                top = getPaddingTop() + (getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - heightUsed) / 2 + text.getBoundedHeight() + spacing;
                break;
            }
            default: {
                left = 0;
                top = 0;
            }
            break;
        }
        // These fields hold the icon-font origin despite the name; drawDot adds them to
        // iconLeft/iconTop.
        textLeft = left;
        textTop = top;
        canvas.save();
        canvas.translate(left, top);
        iconFontLayer.draw(canvas);
        canvas.restore();
    }

    /**
     * Places the text as the counterpart of the icon, counting both icon layers' sizes in the
     * group.
     */
    private void drawText(Canvas canvas) {
        text.setState(getDrawableState());
        final int elementWidth;
        final int left, top;
        int heightUsed;
        switch (direction) {
            case TO_LEFT: {
                heightUsed = text.getBoundedHeight();
                elementWidth = icon.getBoundedWidth() + spacing + iconFontLayer.getBoundedWidth() + text.getBoundedWidth();
                // TO_LEFT puts the text at the group's right end, measured from the right edge the
                // same way drawIcon does for TO_RIGHT.
                left = getMeasuredWidth() - (getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - elementWidth) / 2 - text.getBoundedWidth() - getPaddingRight();
                top = getPaddingTop() + (getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - heightUsed) / 2;
                break;
            }
            case TO_BOTTOM: {
                heightUsed = icon.getBoundedHeight() + spacing + iconFontLayer.getBoundedHeight() + text.getBoundedHeight();
                elementWidth = text.getBoundedWidth();
                left = getPaddingLeft() + (getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - elementWidth) / 2;
                // TO_BOTTOM puts the text below both icon layers and the spacing.
                top = getPaddingTop() + (getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - heightUsed) / 2 + icon.getBoundedHeight() + iconFontLayer.getBoundedHeight() + spacing;
                break;
            }
            case TO_RIGHT: {
                heightUsed = text.getBoundedHeight();
                elementWidth = icon.getBoundedWidth() + spacing + iconFontLayer.getBoundedWidth() + text.getBoundedWidth();
                // TO_RIGHT puts the text at the group's left end, so the icon follows it.
                left = getPaddingLeft() + (getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - elementWidth) / 2;
                top = getPaddingTop() + (getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - heightUsed) / 2;
                break;
            }
            case TO_TOP: {
                heightUsed = icon.getBoundedHeight() + iconFontLayer.getBoundedHeight() + spacing + text.getBoundedHeight();
                elementWidth = text.getBoundedWidth();
                left = getPaddingLeft() + (getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - elementWidth) / 2;
                top = getPaddingTop() + (getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - heightUsed) / 2;
                break;
            }
            default: {
                left = 0;
                top = 0;
            }
            break;
        }
        canvas.save();
        canvas.translate(left, top);
        text.draw(canvas);
        canvas.restore();
    }

    /**
     * Both icon layers' widths count in the natural size. AT_MOST and EXACTLY cap the layers to
     * the available width, and AT_MOST also shrinks the view to the natural size. Example for a
     * horizontal direction: AT_MOST 300, padding 10 each side, icon 48, text 100, spacing 8, empty
     * icon font gives 280 available and a natural 156, so width = 176.
     */
    private int measureWidth(int widthMeasureSpec) {
        final int mode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int sizeAfterPadding = widthSize - getPaddingLeft() - getPaddingRight();
        final int iconWidth = icon.getWidth(), textWidth = text.getWidth();
        final int iconFontWidth = iconFontLayer.getWidth();
        switch (direction) {
            case TO_LEFT:
            case TO_RIGHT: {
                final int elementStackedWidth = spacing + iconWidth + iconFontWidth + textWidth;
                if (mode == MeasureSpec.AT_MOST) {
                    // In a row the icons get only what the text leaves, so a long text squeezes
                    // the icon rather than itself.
                    icon.setMaxWidth(sizeAfterPadding - textWidth);
                    iconFontLayer.setMaxWidth(sizeAfterPadding - textWidth);
                    sizeAfterPadding = Math.min(sizeAfterPadding, elementStackedWidth);
                } else if (mode == MeasureSpec.UNSPECIFIED) {
                    sizeAfterPadding = elementStackedWidth;
                } else if (mode == MeasureSpec.EXACTLY) {
                    icon.setMaxWidth(sizeAfterPadding - textWidth);
                    iconFontLayer.setMaxWidth(sizeAfterPadding - textWidth);
                }
                widthSize = sizeAfterPadding + getPaddingLeft() + getPaddingRight();
                break;
            }
            case TO_TOP:
            case TO_BOTTOM: {
                // Stacked layouts need only the widest element's width.
                final int elementMaxWidth = Math.max(iconWidth, Math.max(iconFontWidth, textWidth));
                if (mode == MeasureSpec.AT_MOST) {
                    text.setMaxWidth(sizeAfterPadding);
                    icon.setMaxWidth(sizeAfterPadding);
                    iconFontLayer.setMaxWidth(sizeAfterPadding);
                    sizeAfterPadding = Math.min(elementMaxWidth, sizeAfterPadding);
                } else if (mode == MeasureSpec.UNSPECIFIED) {
                    sizeAfterPadding = elementMaxWidth;
                } else if (mode == MeasureSpec.EXACTLY) {
                    text.setMaxWidth(sizeAfterPadding);
                    icon.setMaxWidth(sizeAfterPadding);
                    iconFontLayer.setMaxWidth(sizeAfterPadding);
                }
                widthSize = sizeAfterPadding + getPaddingLeft() + getPaddingRight();
                if (dotAlignToIcon) {
                    // Checks that the half-width covers the dot, its margin and half the icon.
                    // Width 60, dot 16, margin -15, icon 48 gives 30 - 25 = 5, so no change; width
                    // 40 gives 20 - 25 = -5, so the width grows by 10 to stay symmetric.
                    int overflowRight = widthSize / 2 - (dot.getBoundedWidth() + getDotHorizontalMargin() + icon.getBoundedWidth() / 2 + iconFontLayer.getBoundedWidth() / 2);
                    if (overflowRight < 0) {
                        // Dot may strike at borderline, extra width needed
                        widthSize -= overflowRight * 2;
                    }
                }
                break;
            }
        }
        // Never returns less than the minimum width from the background or minWidth.
        return Math.max(getSuggestedMinimumWidth(), widthSize);
    }

    /**
     * Mirror of measureWidth with the axes swapped: rows need the tallest element, stacks need the
     * sum, and the icons get what the text height leaves.
     */
    private int measureHeight(int heightMeasureSpec) {
        final int mode = MeasureSpec.getMode(heightMeasureSpec);
        int size = MeasureSpec.getSize(heightMeasureSpec);
        int sizeAfterPadding = size - getPaddingTop() - getPaddingBottom();
        final int iconHeight = icon.getHeight(), textHeight = text.getHeight();
        final int iconFontHeight = iconFontLayer.getHeight();
        switch (direction) {
            case TO_LEFT:
            case TO_RIGHT: {
                final int elementMaxHeight = Math.max(iconHeight, Math.max(iconFontHeight, textHeight));
                if (mode == MeasureSpec.AT_MOST) {
                    text.setMaxHeight(sizeAfterPadding);
                    icon.setMaxHeight(sizeAfterPadding);
                    iconFontLayer.setMaxHeight(sizeAfterPadding);
                    sizeAfterPadding = Math.min(elementMaxHeight, sizeAfterPadding);
                } else if (mode == MeasureSpec.UNSPECIFIED) {
                    sizeAfterPadding = elementMaxHeight;
                } else if (mode == MeasureSpec.EXACTLY) {
                    text.setMaxHeight(sizeAfterPadding);
                    icon.setMaxHeight(sizeAfterPadding);
                    iconFontLayer.setMaxHeight(sizeAfterPadding);
                }
                size = sizeAfterPadding + getPaddingTop() + getPaddingBottom();
                break;
            }
            case TO_TOP:
            case TO_BOTTOM: {
                final int elementStackedHeight = spacing + iconHeight + iconFontHeight + textHeight;
                if (mode == MeasureSpec.AT_MOST) {
                    icon.setMaxHeight(sizeAfterPadding - textHeight);
                    iconFontLayer.setMaxHeight(sizeAfterPadding - textHeight);
                    sizeAfterPadding = Math.min(sizeAfterPadding, elementStackedHeight);
                } else if (mode == MeasureSpec.UNSPECIFIED) {
                    sizeAfterPadding = elementStackedHeight;
                } else if (mode == MeasureSpec.EXACTLY) {
                    icon.setMaxHeight(sizeAfterPadding - textHeight);
                    iconFontLayer.setMaxHeight(sizeAfterPadding - textHeight);
                }
                size = sizeAfterPadding + getPaddingTop() + getPaddingBottom();
                // Only a negative vertical margin in icon mode can push the dot above the icon.
                // paddingTop 5 with margin -15 gives -10, so the height grows by 20; paddingTop is
                // checked even for bottom corners.
                if (dotAlignToIcon && getDotVerticalMargin() < 0) {
                    int overflowTop = getPaddingTop() + getDotVerticalMargin();
                    if (overflowTop < 0) {
                        // Dot may strike at borderline, extra height needed
                        size -= overflowTop * 2;
                    }
                }
                break;
            }
        }
        return Math.max(getSuggestedMinimumHeight(), size);
    }

    /**
     * Using |= instead of || makes every layer receive setState; the view redraws only if some
     * layer reports a change.
     */
    @Override
    protected void drawableStateChanged() {
        final int[] state = getDrawableState();
        boolean changed = icon.setState(state);
        changed |= iconFontLayer.setState(state);
        changed |= text.setState(state);
        changed |= dot.setState(state);
        super.drawableStateChanged();
        if (changed) {
            invalidate();
        }
    }

    /**
     * Set the Dot color
     *
     * @param color Dot color
     */
    public void setDotColor(@ColorInt int color) {
        // Color changes don't affect size, so a redraw is enough.
        dot.setDotColor(color);
        invalidate();
    }

    /**
     * Set the text of dot, dot should be not null
     */
    public void setDotText(CharSequence text) {
        // When the badge has no text layer the call does nothing; a null argument clears the
        // label.
        if (dot.text != null) {
            dot.text.setText(text == null ? null : text.toString());
            invalidate();
        }
    }

    /**
     * Set icon size, unit px
     *
     * @param width  width of icon size
     * @param height height of icon size
     */
    public void setIconSize(int width, int height) {
        // Writes straight into IconDrawable's fields. A value equal to the default size counts as
        // unset there, so setIconSize(default, default) falls back to icon_size or the intrinsic
        // size.
        boolean bUpdate = false;
        if (this.icon.iconWidth != width) {
            icon.iconWidth = width;
            bUpdate = true;
        }
        if (this.icon.iconHeight != height) {
            icon.iconHeight = height;
            bUpdate = true;
        }
        if (bUpdate) {
            // Icon size feeds measurement, so a new layout pass is needed, not just a redraw.
            requestLayout();
        }
    }

    /**
     * Set the text color
     *
     * @param color text color
     */
    public void setTextColor(@ColorInt int color) {
        text.setColor(color);
        invalidate();
    }

    /**
     * Set the icon font color
     *
     * @param color icon font color
     */
    public void setIconFontColor(@ColorInt int color) {
        iconFontLayer.setColor(color);
        invalidate();
    }

    /**
     * Set text, an empty text clears it
     */
    public void setText(@Nullable CharSequence text) {
        // Updates only when the value really changes: cleared from non-empty, or set to a
        // different non-empty value. An empty argument is stored as null.
        String old = this.text.getText();
        if ((TextUtils.isEmpty(text) && !TextUtils.isEmpty(old)) || (!TextUtils.isEmpty(text) && !text.equals(this.text.getText()))) {
            int previousWidth = this.text.getWidth();
            this.text.setText(TextUtils.isEmpty(text) ? null : text.toString());
            // Only a width change forces a new layout; otherwise a redraw is enough, and a height
            // change alone is not checked.
            if (previousWidth != this.text.getWidth()) {
                requestLayout();
            } else {
                invalidate();
            }
        }
    }

    /**
     * Set iconfont content
     */
    public void setIconFontText(@Nullable CharSequence text) {
        // Same change detection and layout choice as setText, applied to the icon-font layer.
        String old = iconFontLayer.getText();
        if ((TextUtils.isEmpty(text) && !TextUtils.isEmpty(old)) || (!TextUtils.isEmpty(text) && !text.equals(iconFontLayer.getText()))) {
            int previousWidth = iconFontLayer.getWidth();
            iconFontLayer.setText(TextUtils.isEmpty(text) ? null : text.toString());
            if (previousWidth != iconFontLayer.getWidth()) {
                requestLayout();
            } else {
                invalidate();
            }
        }
    }

    /**
     * Set the text
     *
     * @param resId the original text`s id
     * @throws Resources.NotFoundException if the resource can"t be found
     */
    public void setText(@StringRes int resId) throws Resources.NotFoundException {
        // Resolves the string now, so a missing resource throws before any state changes.
        setText(getContext().getResources().getString(resId));
    }

    /**
     * set iconfont content
     *
     * @param resId id of the iconfont content
     * @throws Resources.NotFoundException if the resource can"t be found
     */
    public void setIconFontText(@StringRes int resId) throws Resources.NotFoundException {
        setIconFontText(getContext().getResources().getString(resId));
    }

    /**
     * Set the int num to dot, need dot text already
     *
     * @param v the number of the dot's text
     */
    public void setDotNumber(int v) {
        // No capping is applied: 1000 becomes "1000", limited only by the dot-sized text cap and
        // the clip in DotBadge.draw.
        setDotText(String.valueOf(v));
    }

    /**
     * Show or hide the dot
     *
     * @param dotVisible true to show the dot
     */
    public void setDotVisible(boolean dotVisible) {
        // A redraw is enough because measurement reserves room for the dot whether it is visible
        // or not.
        if (this.dotVisible != dotVisible) {
            this.dotVisible = dotVisible;
            invalidate();
        }
    }

    /**
     * Source-only marker on the direction field; it adds no value check at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Direction {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface DotPosition {
    }

}
