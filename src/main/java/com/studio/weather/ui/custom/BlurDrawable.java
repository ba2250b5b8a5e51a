/*
 * toBitmap renders any drawable into a new bitmap to feed the constructor. draw then rebuilds the
 * blur on every call by shrinking that bitmap by a factor taken from radius and stretching it
 * back. The SRC transfer mode makes the drawn pixels replace the canvas contents instead of
 * blending with them.
 */
package com.studio.weather.ui.custom;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;

// Draws a blurred copy of a bitmap (shrunk, then scaled back with filtering) in place of what is under it.
public class BlurDrawable extends Drawable {

    private final Bitmap bitmap;
    private final Paint paint = new Paint();
    private float radius;

    public BlurDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    public static Bitmap toBitmap(Drawable drawable) {
        // Drawables with no intrinsic size, such as plain colors, are drawn at 200 by 100.
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 200;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 100;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    @Override
    public void draw(Canvas canvas) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // A radius from 0 up to 7 gives scale 1, so there is no shrinking. A radius of 20 gives 4,
        // so a 400 by 200 bitmap shrinks to 100 by 50.
        int scale = Math.max(1, Math.round(radius / 5));
        // Math.max keeps each side at least 1 pixel when the scale exceeds the bitmap's size.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, width / scale), Math.max(1, height / scale), true);
        // The result is drawn at the canvas origin at the bitmap's own size; the drawable's bounds
        // are not used.
        canvas.drawBitmap(Bitmap.createScaledBitmap(small, width, height, true), 0, 0, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
