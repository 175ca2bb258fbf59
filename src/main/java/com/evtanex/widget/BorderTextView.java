/*
 * Draws a text view with a rectangular outline stroked in whatever text color is current.
 */
package com.evtanex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 带边框的文字控件，边框颜色与文字颜色相同。
 */
public class BorderTextView extends TextView {
    private final Paint paint = new Paint();

    public BorderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The color is read on every draw, so the border follows state-dependent text colors.
        paint.setColor(getCurrentTextColor());
        // The one-pixel inset keeps the two-pixel stroke, centred on the edge, inside the view
        // instead of half clipped.
        canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, paint);
    }
}
