// Stand-in for the maker's span of the IM UI kit (io.rong.imkit.widget.provider.RoundBackgroundColorSpan):
// draws its text on a rounded background of one colour in another colour.
package io.rong.imkit.widget.provider;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

public class RoundBackgroundColorSpan extends ReplacementSpan {
    private final int bgColor;
    private final int textColor;

    public RoundBackgroundColorSpan(int bgColor, int textColor) {
        this.bgColor = bgColor;
        this.textColor = textColor;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        return (int) paint.measureText(text, start, end) + 16;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        int color = paint.getColor();
        paint.setColor(bgColor);
        canvas.drawRoundRect(new RectF(x, top, x + paint.measureText(text, start, end) + 16, bottom), 8, 8, paint);
        paint.setColor(textColor);
        canvas.drawText(text, start, end, x + 8, y, paint);
        paint.setColor(color);
    }
}
