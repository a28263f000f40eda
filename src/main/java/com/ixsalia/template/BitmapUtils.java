/*
 * Two bitmap helpers. One rotates a point about a centre with the standard rotation matrix,
 * writing the answer into a PointF the caller passes in. The other makes a desaturated copy of a
 * bitmap.
 */
package com.ixsalia.template;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PointF;

public class BitmapUtils {

    public static PointF rotatePoint(PointF result, float rotationDegree,
            float x, float y, float centerX, float centerY) {
        // Any multiple of 360, including 0, copies the point through unchanged and skips the
        // trigonometry.
        if (rotationDegree % 360 == 0) {
            result.x = x;
            result.y = y;
            return result;
        }

        float rx = x - centerX, ry = y - centerY,
                xx, yy;

        // the angle is rounded to float precision before the trigonometry
        double rotRadian = (float) (rotationDegree * Math.PI / 180.0);
        double cosx = Math.cos(rotRadian);
        double siny = Math.sin(rotRadian);
        // Rotating (10, 0) about (0, 0) by 90 degrees gives roughly (0, 10). With y pointing down
        // on screen, a positive angle turns clockwise, the same way Canvas.rotate does.
        xx = (float)(cosx * rx - siny * ry + centerX);
        yy = (float)(cosx * ry + siny * rx + centerY);

        result.x = xx;
        result.y = yy;
        return result;
    }

    public static Bitmap toGrayscale(Bitmap bmpOriginal) {
        int height = bmpOriginal.getHeight();
        // The copy is RGB_565, so any alpha in the source is lost. Saturation 0 then maps each
        // colour to grey.
        Bitmap bmpGrayscale = Bitmap.createBitmap(bmpOriginal.getWidth(), height, Bitmap.Config.RGB_565);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        c.drawBitmap(bmpOriginal, 0, 0, paint);

        return bmpGrayscale;
    }

}
