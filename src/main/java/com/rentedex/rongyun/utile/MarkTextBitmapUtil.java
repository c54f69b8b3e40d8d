/*
 * Builds a watermark bitmap by drawing a text string faintly into a small bitmap, rotating that
 * bitmap, and tiling the rotated copy across a large transparent bitmap; it can also wrap the
 * result as a repeating drawable. When no text is passed, the text comes from
 * ZhixinConfigUtile.getMarkString(), and empty text yields null. The intermediate bitmaps are
 * recycled once tiling ends, and an OutOfMemoryError yields null instead of a bitmap.
 */
package com.rentedex.rongyun.utile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;

import com.rentedex.cmp.common.utils.DisplayUtil;
import com.rentedex.rongyun.zx.ZhixinConfigUtile;

public class MarkTextBitmapUtil {

    /**
     * Returns null when there is no mark text or the bitmap could not be allocated; otherwise the
     * drawable repeats in both directions, so it also covers views larger than the bitmap.
     */
    public static Drawable getMarkTextBitmapDrawable(Context context) {
        Bitmap markTextBitmap = getMarkTextBitmap(context);
        if (markTextBitmap != null) {
            // 背景图更新
            BitmapDrawable mDrawable = new BitmapDrawable(context.getResources(), markTextBitmap);
            mDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            mDrawable.setDither(true);
            return mDrawable;
        }
        return null;
    }

    public static Bitmap getMarkTextBitmap(Context context) {
        String infoStr = ZhixinConfigUtile.getMarkString();
        if (TextUtils.isEmpty(infoStr)) {
            return null;
        } else {
            // Passing 0 for both sizes makes the overload use the screen's pixel width and height.
            return getMarkTextBitmap(context, infoStr, 0, 0);
        }
    }

    /**
     * A width or height of 0 is replaced by the screen dimension; infosStr must be non-null, and
     * the no-text overload only calls this with non-empty text.
     */
    public static Bitmap getMarkTextBitmap(Context context, String infosStr, int width, int height) {
        Bitmap result = null;
        Bitmap textBitmap = null;
        Bitmap matrixBitmap = null;
        if (width == 0) {
            // 屏幕的宽度
            width = context.getResources().getDisplayMetrics().widthPixels;
        }
        if (height == 0) {
            // 屏幕的高度
            height = context.getResources().getDisplayMetrics().heightPixels;
        }
        // 字体大小
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14.0f, context.getResources().getDisplayMetrics());
        // 右边界
        int rightPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40.0f, context.getResources().getDisplayMetrics());
        // 左边界
        int leftPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, context.getResources().getDisplayMetrics());
        // 行间距
        int lineSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40.0f, context.getResources().getDisplayMetrics());
        // 画笔
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 文字的边界
        Rect textBounds = new Rect();
        // 设置字体大小
        textPaint.setTextSize(textSize);
        // 获取字体的尺寸
        textPaint.getTextBounds(infosStr, 0, infosStr.length(), textBounds);
        // 获取字体的高度和宽度
        int textWidth = textBounds.width();
        int textHeight = textBounds.height();
        // 获取小框的高度
        int boxHeight = textHeight + 10;
        try {
            // 获取一个像素框
            textBitmap = Bitmap.createBitmap(textWidth, boxHeight, Bitmap.Config.ARGB_4444);
            // 得到画布
            Canvas canvasText = new Canvas(textBitmap);
            // 设置字体属性
            textPaint.setColor(Color.parseColor("#666666"));
            // 设置字体透明度
            textPaint.setAlpha((int) (0.15 * 255));
            textPaint.setDither(true);
            textPaint.setFilterBitmap(true);
            // 画上标题
            canvasText.drawText(infosStr, 0, textHeight, textPaint);
            // 将画布中的内容保存就可以，这是一个0度的水印倾斜。
            canvasText.save();
            // 获取图片，因为水印是是图片。在上面已经保存好了画布中的水印。
            Matrix matrix = new Matrix();
            // 将图纸旋转成水印倾斜角度
            matrix.postRotate(-20);
            // 得到旋转后的图纸
            matrixBitmap = Bitmap.createBitmap(textBitmap, 0, 0, textBitmap.getWidth(), textBitmap.getHeight(), matrix, true);
            // 一个大的背景水印
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            // 获得画布
            Canvas canvasBack = new Canvas(result);
            // 透明背景
            canvasBack.drawColor(Color.TRANSPARENT);
            // 获取将从文字旋转保存的图纸的宽度和高度
            int markWidth = matrixBitmap.getWidth();
            int markHeight = matrixBitmap.getHeight();
            int cl = markWidth;
            // cl is the horizontal step between tiles, kept at no less than 100 dp; for example, a
            // 150 px mark where 100 dp is 300 px steps by 300.
            if (cl <= DisplayUtil.dip2px(100.0f)) {
                // 低于100的水印间宽度没有处理，首先距离大，还包含一个字体大小。
                cl = DisplayUtil.dip2px(100.0f);
            }
            // 计算水印绘制期间的重合度。
            for (int positionY = 0; positionY <= height; positionY += (markHeight + lineSpacing)) {
                // 第一列从左边界开始，之后每列位于列号乘以水印宽度处
                int column = 0;
                // With width 1080, cl 300, leftPadding 30 and rightPadding 120, tiles land at x =
                // 30, 300, 600 and 900, and 1200 exceeds 960, which ends the row.
                for (int positionX = leftPadding; positionX <= width - rightPadding; positionX = column * cl) {
                    canvasBack.drawBitmap(matrixBitmap, positionX, positionY, null);
                    column++;
                }
            }
            canvasBack.save();
        } catch (OutOfMemoryError e) {
            // On allocation failure, any partly drawn result is released and null is returned.
            if (result != null && !result.isRecycled()) {
                result.recycle();
            }
            result = null;
        } finally {
            // The tiles are already drawn into result, so both intermediate bitmaps can be freed
            // on every path.
            if (textBitmap != null && !textBitmap.isRecycled()) {
                textBitmap.recycle();
            }
            if (matrixBitmap != null && !matrixBitmap.isRecycled()) {
                matrixBitmap.recycle();
            }
        }
        // 返回参数中填充的大图纸。
        return result;
    }
}
