/*
 * A custom View that shows a print template: it builds one item per TagLabel in the template,
 * scales template units to pixels by an integer factor, and draws the background, guide lines and
 * items. In mode 0 the view edits: a touch-down hit-tests items from the top, scrolling moves or
 * resizes the selected item, and the listener hears about selection changes. In mode 2 it only
 * renders offscreen: refresh does nothing, the background is skipped, only printable items are
 * drawn, and createBitmap can crop off the paper gap. The template must be set before any method
 * that reads its labelList or size.
 */
package com.ixsalia.template;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import androidx.annotation.Nullable;

import com.ixsalia.infrastructure.R;
import com.ixsalia.util.helpers.CollectionUtils;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.objects.ObjectEquality;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class LabelView extends View {
    @Nullable
    OnSelectionChangeListener listener;
    private float downX, downY;
    /**
     * 0 enables gestures and guide lines, 2 renders for printing, and other values show the
     * background without gestures.
     */
    private int mode;
    private SelectableItem selectedItem;
    /**
     * Kept in drawing order, so later items are painted on top. Hit testing walks the list
     * backwards so the topmost item wins.
     */
    private List<TemplateItem> items = new ArrayList<>();
    private boolean selectionCleared;
    private PrintTemplate template;

    private Bitmap backgroundBitmap;
    private GestureController gestureHelper;
    /**
     * View pixels per template unit. Every size and position read from the template is multiplied
     * by it.
     */
    private int scale = 8;
    /**
     * Target size for choosing the sample size when the background image is decoded.
     */
    private int bitmapWidth = 128, bitmapHeight = 128;
    private static String tag = "LabelView";
    private Paint paint;

    public LabelView(Context context) {
        this(context, null);
    }

    /**
     * This constructor never creates the gesture controller, so touches do not reach the items
     * even in mode 0.
     */
    public LabelView(Context context, int mode) {
        super(context, null);
        this.mode = mode;
        initPaint();
    }

    static String getLogTag() {
        return tag;
    }

    public LabelView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LabelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGesture(context, attrs);
        initPaint();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LabelView, 0, 0);
        try {
            mode = a.getInt(R.styleable.LabelView_mode, 0);
        } finally {
            a.recycle();
        }
    }

    private void initGesture(Context context, AttributeSet attrs) {
        readAttributes(context, attrs);
        if (mode == 0) {
            gestureHelper = new GestureController(getContext(), new GestureController.SimpleGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    downX = e.getX();
                    downY = e.getY();
                    boolean hit = false;
                    // The search runs from the last item to the first so the item drawn on top is
                    // chosen. Every SelectableItem is cast to SelectableItemBase for hitTest, so
                    // each one must be that type.
                    for (int i = items.size() - 1; i >= 0; i--) {
                        TemplateItem item = items.get(i);
                        if (item instanceof SelectableItem) {
                            if (selectedItem != null) {
                                selectedItem.setSelected(false);
                            }

                            if (((SelectableItemBase) item).hitTest(downX, downY)) {
                                selectedItem = (SelectableItem) item;
                                hit = true;
                                Log.d(LabelView.getLogTag(), "onSingleTapUp:选中  " + selectedItem.getData().content);
                                selectionCleared = false;
                                break;
                            }
                        }
                    }
                    // A miss clears the selection, and the listener then gets null and false.
                    if (!hit) {
                        selectionCleared = true;
                        selectedItem = null;
                    }

                    refresh();
                    if (listener != null) listener.onSelectionChanged(selectedItem, hit);

                    return super.onDown(e);
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    super.onScroll(e1, e2, distanceX, distanceY);
                    if (selectedItem != null) {
                        Log.d(tag, "onScroll() called with: isScaleWidth = [" + selectedItem.isWidthHit() + "]");
                        if (selectedItem.isWidthHit() || selectedItem.isHeightHit()) {
                            // distanceX and distanceY are the scroll step. A hit on the width or
                            // height edge resizes the item; anywhere else moves it.
                            selectedItem.resize(distanceX, distanceY);
                        } else {
                            // Subtracting the scroll distance from the location moves the item
                            // with the finger, because moveBy expects an absolute position.
                            selectedItem.moveBy(selectedItem.getLocation().x - distanceX, selectedItem.getLocation().y - distanceY);
                        }

                        refresh();

                        // Scrolls are consumed only while an item is selected; otherwise they fall
                        // through to normal dispatch.
                        return true;
                    }

                    return false;
                }

                @Override
                public void onScrollEnd(MotionEvent event) {
                    super.onScrollEnd(event);
                    if (selectedItem != null) {
                        Log.d(tag, "onScrollEnd() called with: isScaleWidth = [" + selectedItem.isWidthHit() + "]");
                        // Ends the current drag or resize on the selected item.
                        selectedItem.release();
                    }
                }
            });
        }
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);

        paint.setAntiAlias(true);
        paint.setDither(true);
    }

    public boolean isSelectionCleared() {
        return selectionCleared;
    }

    public void refresh() {
        // Mode 2 draws into its own bitmap, so the on-screen view is not redrawn. postInvalidate
        // makes refresh safe to call off the main thread.
        if (mode != 2) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                invalidate();
            } else {
                postInvalidate();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean consumed = false;
        // The gesture controller sees the event first. Normal View dispatch runs only if it did
        // not consume it, and the result is true if either handled it.
        if (mode == 0 && gestureHelper != null) {
            consumed = gestureHelper.handleTouchEvent(ev);
        }

        Log.d(tag, "dispatchTouchEvent() called with: consumed = [" + consumed + "]");
        if (!consumed && !super.dispatchTouchEvent(ev)) {
            return false;
        }

        return true;
    }

    public void rotateSelected() {
        if (selectedItem != null) {
            selectedItem.select();
        }
        refresh();
    }

    public void syncLabelList() {
        // labelList is rebuilt in item order, so the drawing order is saved into the template.
        template.labelList.clear();
        for (TemplateItem item : items) {
            template.labelList.add(item.getData());
        }
    }

    public void zoomInSelected() {
        if (selectedItem != null) selectedItem.zoomIn();
        refresh();
    }

    public void zoomOutSelected() {
        if (selectedItem != null) selectedItem.zoomOut();
        refresh();
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        super.layout(l, t, r, b);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(getResources().getColor(android.R.color.white));
        if (template != null) {
            if (mode != 2) {
                // The background is decoded once, then cached. loadItems clears the cache so the
                // next draw decodes it again.
                if (backgroundBitmap == null && template.background != null) {

                    backgroundBitmap = decodeScaled(TemplateDirectory.getBackgroundDir(template.tagTemplateID + "", getContext()) + template.background, bitmapWidth, bitmapHeight);
                }

                if (backgroundBitmap != null) {
                    Rect dst = new Rect(0, 0, backgroundBitmap.getWidth(),
                            backgroundBitmap.getHeight());
                    // The whole background image is stretched to the template size in pixels.
                    Rect target = new Rect(0, 0, template.sizeWidth * getScale(),
                            template.sizeHigh * getScale());

                    canvas.drawBitmap(backgroundBitmap, dst, target, null);
                } else if (mode == 0) {
                    //画辅助线
                    drawGuideLines(canvas);
                }

            }

            drawItems(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ViewParent vp = getParent();
        if (vp != null && vp instanceof RulerGuideLine) {
            RulerGuideLine ruler = (RulerGuideLine) vp;

            // Inside a RulerGuideLine, the view takes the ruler's x and y range times the scale,
            // in place of the measured size.
            int measureHeight = (ruler.getMaxY() - ruler.getMinY())
                    * getScale();
            int measureWidth;

            measureWidth = ((RulerGuideLine) vp).getMaxX()
                    - ((RulerGuideLine) vp).getMinX();
            measureWidth = measureWidth * getScale();

            setMeasuredDimension(measureWidth, measureHeight);
        } else {
            if (template != null) {
                setMeasuredDimension(template.sizeWidth * scale, template.sizeHigh * scale);
            } else {
                // Without a template the view is 40 by 30 units, which is 320 by 240 pixels at the
                // default scale.
                setMeasuredDimension(40 * scale, 30 * scale);
            }

        }

    }


    private void drawGuideLines(Canvas canvas) {
        // Draws the right and bottom edges of the label with the base paint, which is black by
        // default.
        canvas.drawLine(template.sizeWidth * scale, 0, template.sizeWidth * scale, template.sizeHigh * scale, paint);
        canvas.drawLine(0, template.sizeHigh * scale, template.sizeWidth * scale, template.sizeHigh * scale, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d(tag, "onTouchEvent() called with: event = [" + event + "]");
        return super.onTouchEvent(event);
    }

    public SelectableItem getSelectedItem() {
        return selectedItem;
    }

    public PrintTemplate getTemplate() {
        return template;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public void loadBackground(@NotNull String background) {
        // This decodes the file at full size with no sampling, unlike the lazy decode in onDraw.
        backgroundBitmap = BitmapFactory.decodeFile(TemplateDirectory.getBackgroundDir(template.tagTemplateID + "", getContext()) + background);
    }

    public void removeItem(TemplateItem item) {
        // Nothing happens if the item is not in the list. Otherwise its data is taken out of the
        // template and the selection is cleared, even when another item was selected.
        if (items.remove(item)) {
            template.labelList.remove(item.getData());
            item.deselect();
            selectedItem = null;
            if (listener != null) listener.onSelectionChanged(null, true);
            refresh();
        }
    }

    public void addItem(TemplateItem item) {
        // The new item is appended, so it draws on top, and it replaces the previous selection. It
        // must implement SelectableItem.
        if (selectedItem != null) selectedItem.setSelected(false);

        template.labelList.add(item.getData());

        items.add(item);
        selectedItem = (SelectableItem) item;
        selectedItem.setSelected(true);
        if (listener != null) listener.onSelectionChanged(selectedItem, true);
        refresh();
    }

    public void loadItems() {
        // Clearing the cached background makes the next onDraw decode the new template's
        // background.
        backgroundBitmap = null;
        items.clear();
        float itemTop = 0;
        float itemHeight = 0;
        for (TagLabel data : template.labelList) {
            TemplateItem item;
            switch (data.itemsType) {
                case "TEXT":
                    prepareItem(data, itemTop, itemHeight);

                    // For these two template IDs, an orderNumber label is limited to one line.
                    // productName and productIngredientDescription use the label's own maximum
                    // line count, as they do for every other template.
                    if (template.tagTemplateID == 1606353022334L || template.tagTemplateID == 1606357329614L) {
                        if (!StringUtils.isBlank(data.labelName) && data.labelName.equals("orderNumber"))
                            item = new TextContentControl(getContext(), data, LabelView.this, 1);
                        else if (!StringUtils.isBlank(data.labelName) && data.labelName.equals("productName")) {
                            item = new TextContentControl(getContext(), data, this, data.getFontMaxLine());
                        } else if (!StringUtils.isBlank(data.labelName) && data.labelName.equals("productIngredientDescription")) {
                            item = new TextContentControl(getContext(), data, this, data.getFontMaxLine());
                        } else {
                            item = new TextContentControl(getContext(), data, LabelView.this);
                        }
                    } else {
                        if (!StringUtils.isBlank(data.labelName) && data.labelName.equals("productName")) {
                            item = new TextContentControl(getContext(), data, this, data.getFontMaxLine());
                        } else if (!StringUtils.isBlank(data.labelName) && data.labelName.equals("productIngredientDescription")) {
                            item = new TextContentControl(getContext(), data, this, data.getFontMaxLine());
                        } else {
                            item = new TextContentControl(getContext(), data, LabelView.this);
                        }
                    }
                    break;
                case "LINE":
                    prepareItem(data, itemTop, itemHeight);

                    item = new LineItem(getContext(), data, LabelView.this);
                    break;
                case "RECTANGLE":
                    prepareItem(data, itemTop, itemHeight);

                    item = new RectangleItem(getContext(), data, LabelView.this);
                    break;
                case "IMAGE":
                    prepareItem(data, itemTop, itemHeight);

                    item = new ImageItem(getContext(), data, LabelView.this);
                    break;
                case "BARCODE":
                    prepareItem(data, itemTop, itemHeight);

                    item = new BarcodeItem(getContext(), data, LabelView.this);
                    break;
                default:
                    // An unknown type throws partway through, which leaves items holding only the
                    // entries built so far.
                    throw new IllegalArgumentException("unknown ILabelItem type ");
            }

            // The top and content height of the latest productName item are kept and passed to
            // prepareItem for the labels that follow.
            if (!StringUtils.isBlank(item.getData().labelName) && item.getData().labelName.equals("productName") && item instanceof TextContentControl) {
                itemTop = item.getData().y;
                itemHeight = ((TextContentControl) item).getContentHeight();
            }
            items.add(item);
        }

        refresh();
    }


    /**
     * Does nothing here. It is called just before each item is built, with the tracked productName
     * top and height.
     */
    public void prepareItem(TagLabel data, float itemTop, float itemHeight) {
    }


    private Bitmap decodeScaled(String filename, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size, so the sample size can be chosen before any
        // pixels are loaded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, options);
        options.inSampleSize = calculateSampleSize(options, width, height);

        options.inJustDecodeBounds = false;
        // RGB_565 uses two bytes per pixel and has no alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = true;
        return BitmapFactory.decodeFile(filename, options);
    }

    private int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;

        if (width > reqWidth || height > reqHeight) {
            int halfWidth = width / 2;
            int halfHeight = height / 2;

            // The sample size doubles while half the image, divided by it, still exceeds both
            // targets. For 1000 by 800 with targets of 128, it goes 1, 2, 4 and stops because 125
            // is not above 128, so the image decodes at 250 by 200.
            while ((halfWidth / inSampleSize) > reqWidth
                    && (halfHeight / inSampleSize) > reqHeight) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    private void drawItems(Canvas canvas) {

        for (TemplateItem item : items) {
            // Outside mode 2 every item is drawn; in mode 2 only items marked isPrint are drawn.
            if (mode != 2 || item.getData().isPrint) {
                item.draw(canvas);
                item.drawRotated(canvas);
            }
        }
    }

    public void setTemplate(PrintTemplate template) {
        this.template = template;
        // The items are rebuilt straight away, so the template must not be null.
        loadItems();
    }

    @SuppressLint("WrongCall")
    public Bitmap createBitmap(int mode) {
        // The given mode stays in effect after the call, so later refresh calls and touch handling
        // follow it.
        this.mode = mode;
        long currentTimeMillis = System.currentTimeMillis();
        Bitmap bitmap = Bitmap.createBitmap(getTemplate().sizeWidth * scale, getTemplate().sizeHigh * scale, Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(bitmap);
        onDraw(canvas);
        if (mode == 2 && getTemplate().gapType.paperType == 2) {
            // The printed height drops the paper gap. gapLinePotion chooses where the crop starts:
            // 0 keeps the top, 1 skips a gap-sized band at the top, and any other value splits the
            // gap between top and bottom. For 240 pixels with a 16-pixel gap, mode 1 crops rows 16
            // to 239.
            int heightReady = bitmap.getHeight() - getTemplate().gapType.gapHeight * scale;

            int marginTop = 0;
            if (getTemplate().gapType.gapLinePotion == 0) {
                marginTop = 0;
            } else if (getTemplate().gapType.gapLinePotion == 1) {
                marginTop = getTemplate().gapType.gapHeight * scale;
            } else {
                marginTop = getTemplate().gapType.gapHeight * scale / 2;
            }
            // If the crop would go past the bitmap's bottom edge, it starts from the top instead.
            // For example, 240 px tall with a 16 px gap centred gives marginTop 8 and height 224.
            if (marginTop + heightReady > bitmap.getHeight()) {
                marginTop = 0;
            }

            try {
                Bitmap printBitmap = Bitmap.createBitmap(bitmap, 0, marginTop, bitmap.getWidth(), heightReady);
                bitmap.recycle();
                return printBitmap;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            Log.d("loadBitmapFromView", "生成Bitmap耗时  " + (System.currentTimeMillis() - currentTimeMillis));
        }
        return bitmap;
    }

    // direction 0 moves left, 1 right, 2 up, 3 down
    public void moveSelected(int direction) {
        if (selectedItem != null) {

            // One step is a fifth of the scale, rounded down, with a minimum of one pixel. Scale 8
            // gives 1 pixel and scale 20 gives 4.
            int offset = Math.max(1, scale / 5);
            int offsetX = 0, offsetY = 0;

            switch (direction) {
                case 0:
                    offsetX = offset;
                    break;
                case 1:
                    offsetX = -offset;
                    break;
                case 2:
                    offsetY = offset;
                    break;
                case 3:
                    offsetY = -offset;
                    break;
            }

            selectedItem.moveBy(selectedItem.getLocation().x - offsetX, selectedItem.getLocation().y - offsetY);
            refresh();
        }
    }

    public void setListener(OnSelectionChangeListener listener) {
        this.listener = listener;
    }

    public void removeItemsByLabelName(@NotNull String typeName) {
        // Only the view's item list is filtered. The template's labelList keeps the removed data
        // until syncLabelList rebuilds it.
        CollectionUtils.instance.removeIf(items, new CollectionUtils.Filter<TemplateItem>() {
            @Override
            public boolean accept(TemplateItem item) {
                return ObjectEquality.areEqual(item.getData().labelName, typeName);
            }
        });

        // The selection is cleared whether or not the selected item was removed.
        selectedItem = null;
        if (listener != null) listener.onSelectionChanged(null, false);
        refresh();
    }

    public interface OnSelectionChangeListener {
        void onSelectionChanged(@Nullable SelectableItem item, boolean selected);
    }
}
