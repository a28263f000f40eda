package com.ixsalia.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * A picture on the label: the file named by the label's content in the template's picture folder,
 * drawn over width x height template units. Written from BarcodeItem's and LabelView's calls (not
 * in the first commit).
 */
public class ImageItem extends SelectableItemBase {
    protected Bitmap bitmap;
    protected Rect srcRect = new Rect();
    protected Rect dstRect = new Rect();

    public ImageItem(Context context, TagLabel data, LabelView view) {
        super(context, view);
        bindData(data);
        loadBitmap(data.content, data.type);
        computeBounds(getBounds());
        syncLocation();
    }

    protected void loadBitmap(String url, String barcodeType) {
        bitmap = BitmapFactory.decodeFile(TemplateDirectory.getItemPicDir(view.getTemplate().tagTemplateID + "", context) + url);
    }

    void reloadBitmap() {
        loadBitmap(getData().content, getData().type);
    }

    /** Widens the picture by diffX pixels. */
    public void scaleWidth2(float diffX) {
        getData().width = Math.max(1, getData().width + diffX / view.getScale());
        computeBounds(getBounds());
        syncLocation();
    }

    @Override
    protected void computeBounds(RectF rect) {
        float width = getData().width * view.getScale();
        float height = getData().height * view.getScale();
        if (bitmap != null) srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        dstRect.set(0, 0, (int) width, (int) height);
        rect.set(0, 0, width, height);
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (bitmap != null) canvas.drawBitmap(bitmap, srcRect, dstRect, null);
    }
}
