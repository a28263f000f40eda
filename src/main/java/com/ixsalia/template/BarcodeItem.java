/*
 * Draws a barcode or QR code label item: the image is built from the label content at the label's
 * size times the view scale, and non-QR items also draw the content text under the image.
 * setFontSize works out textBaseline from the paint's font metrics, and computeBounds adds that
 * baseline plus half a scale unit below the image, so the text strip is part of the item's bounds.
 * Whenever the size changes, the image is rebuilt: Code 128 for type "128", QR for any other type.
 * If encoding fails, bitmap is left null.
 */
package com.ixsalia.template;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;

import com.google.zxing.WriterException;
import com.ixsalia.infrastructure.R;
import com.ixsalia.util.QrCodeUtil;
import com.ixsalia.util.barcode.encode.BarcodeGenerator;

public class BarcodeItem extends ImageItem {

    /**
     * Paint for the human-readable text under a barcode. Its size is set in view pixels by
     * setFontSize.
     */
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Height of the text strip under the image, in view pixels. It is 0 for QR items and stays 0
     * until setFontSize runs, which is why the constructor calls it.
     */
    private float textBaseline;
    /**
     * Starts centred. drawContent reads it to choose the text's x position.
     */
    private TextContentControl.TextAlign textAlign = TextContentControl.TextAlign.ALIGN_CENTER;

    public BarcodeItem(Context context, TagLabel data, LabelView view) {
        super(context, data, view);
        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        textPaint.setSubpixelText(true);
        // Left alignment makes drawText start at the x that drawContent computes by hand.
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setColor(context.getResources().getColor(R.color.black));

        // This runs after super so that view and data are set. It fills in textBaseline and the
        // bounds that depend on it.
        setFontSize(data.fontHeight);
    }

    @Override
    protected void loadBitmap(String url, String barcodeType) {
        // The url argument is not read. The content and the scaled width and height drive the
        // image, and every other type is encoded as a QR code.
        if (barcodeType.equals("128")) {
            bitmap = BarcodeGenerator.INSTANCE.createCode128Image(context, getData().content,
                    (int) (getData().width * view.getScale()), (int) (getData().height * view.getScale()), 0, false);
        } else {
            try {
                // The QR code is square, so only the scaled width is passed.
                bitmap = QrCodeUtil.createQrCode(getData().content, (int) (getData().width * view.getScale()));
            } catch (Exception e) {
                bitmap = null;
                Log.e("BarcodeItem", "QR code encoding failed", e);
            }
        }

    }

    @Override
    protected void drawContent(Canvas canvas) {
        super.drawContent(canvas);
        // QR items have no text strip, so drawing stops after the image.
        if (getData().isQrCoding()) return;

        float textX = 0;
        String textContent = getData().content;
        RectF textBounds = getBounds();
        float textWidth = textPaint.measureText(textContent);
        // offset is the free space beside the text. With bounds 200 wide and text 120 wide, offset
        // is 80, so centred text starts at 40 and right-aligned text at 80. If the text is wider
        // than the bounds, offset is negative and the text starts left of 0.
        float offset = textBounds.width() - textWidth;

        if (textAlign == TextContentControl.TextAlign.ALIGN_CENTER) {
            textX += (offset / 2);
        } else if (textAlign == TextContentControl.TextAlign.ALIGN_RIGHT) {
            textX = textX + offset;
        }

        // The baseline sits below the image's drawn height, by textBaseline plus the same half
        // scale unit that computeBounds reserves.
        canvas.drawText(textContent, textX,
                dstRect.height() + textBaseline + 0.5f * view.getScale(), textPaint);
    }

    @Override
    public void scaleWidth2(float diffX) {
        super.scaleWidth2(diffX);

    }

    public void setFontSize(float fontSize) {
        // The value goes through TextContentControl.ptToMm and is then multiplied by the view
        // scale, so the text size is in view pixels.
        fontSize = TextContentControl.ptToMm(fontSize);

        fontSize = fontSize * view.getScale();
        textPaint.setTextSize(fontSize);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // The strip height is the font size minus the metric gaps above the ascent and below the
        // descent. For example, with size 40, top -42, ascent -37, descent 10 and bottom 11, the
        // gap is 1 + 5 = 6, so textBaseline is 34.
        textBaseline = !(getData().isQrCoding()) ? (fontSize - (fm.bottom - fm.descent + fm.ascent - fm.top)) : 0;
        // Bounds and location are recomputed because the strip height has just changed.
        computeBounds(getBounds());
        syncLocation();
    }


    @Override
    void reloadBitmap() {
        // The content is passed in the url slot, and the type decides the encoder.
        loadBitmap(getData().content, getData().type);
    }

    @Override
    public void resize(float diffX, float diffY) {
        // Barcodes pass both deltas through unchanged. QR items get one delta on both axes to stay
        // square: diffY for both when diffX is 0, otherwise diffX for both.
        super.resize(getData().isQrCoding() && diffX == 0 ? diffY : diffX, (!getData().isQrCoding()) || diffX == 0 ? diffY : diffX);

        // The image is rebuilt at the new data size, which super.resize is expected to have
        // updated, using the same rule as loadBitmap.
        if (getData().type.equals("128")) {
            bitmap = BarcodeGenerator.INSTANCE.createCode128Image(context, getData().content,
                    (int) (getData().width * view.getScale()), (int) (getData().height * view.getScale()), 0, false);
        } else {
            try {
                bitmap = QrCodeUtil.createQrCode(getData().content, (int) (getData().width * view.getScale()));
            } catch (WriterException e) {
                bitmap = null;
                Log.e("BarcodeItem", "QR code encoding failed", e);
            }
        }
    }

    @Override
    protected void computeBounds(RectF rect) {
        float labelHeight = getData().height * view.getScale();
        float labelWidth = getData().width * view.getScale();

        // srcRect covers the whole bitmap only when one exists; otherwise it keeps its earlier
        // value.
        if (bitmap != null)
            srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The destination is the label size in view pixels, cut down to whole pixels. At scale 8,
        // a 40 by 10 label gives 320 by 80.
        dstRect.set(0, 0, (int) labelWidth, (int) labelHeight);

        // For a barcode, the bounds reach below the image by textBaseline plus half a scale unit,
        // for example 80 + 34 + 4 at scale 8.
        rect.set(0, 0, labelWidth, labelHeight
                + textBaseline + (!getData().isQrCoding() ? 0.5f * view.getScale() : 0));
    }

}
