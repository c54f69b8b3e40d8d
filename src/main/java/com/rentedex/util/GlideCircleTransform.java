/*
 * Crops the centre square of the source and paints it through a clamped bitmap shader as a circle
 * on a square bitmap taken from Glide's pool, leaving the corners transparent. The output side is
 * the source's shorter side; outWidth and outHeight are not used. equals, hashCode and the
 * disk-cache key depend only on the class, so all instances share cached results.
 */
package com.rentedex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/** Glide transformation that crops a picture to the largest centred circle. */
public class GlideCircleTransform extends BitmapTransformation {
    private static final byte[] ID = "com.rentedex.util.GlideCircleTransform".getBytes();

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // E.g. a 400×300 picture gives size 300, x 50 and y 0, then a circle of radius 150 centred
        // at (150, 150).
        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
        int x = (toTransform.getWidth() - size) / 2;
        int y = (toTransform.getHeight() - size) / 2;
        Bitmap squared = Bitmap.createBitmap(toTransform, x, y, size, size);
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader maps squared onto result pixel for pixel, since both are size×size and drawn
        // from the origin.
        paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        float r = size / 2f;
        new Canvas(result).drawCircle(r, r, r, paint);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideCircleTransform;
    }

    @Override
    public int hashCode() {
        return GlideCircleTransform.class.getName().hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Must stay in step with equals: a key that differed between equal instances would split
        // the disk cache.
        messageDigest.update(ID);
    }
}
