package com.obvavo.app.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * ImageSpan drawn centred on the text of its line instead of sitting on the baseline. A drawable
 * taller than the text grows the line evenly above and below.
 */
public class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Rect bounds = getDrawable().getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int alturaTexto = fmPaint.descent - fmPaint.ascent;
            int centro = fmPaint.ascent + alturaTexto / 2;
            int metade = Math.max(alturaTexto, bounds.height()) / 2;
            fm.ascent = fm.top = centro - metade;
            fm.descent = fm.bottom = centro + metade;
        }
        return bounds.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable d = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Centre of the glyphs, measured from the baseline y.
        int centroTexto = y + (fm.descent + fm.ascent) / 2;
        int transY = centroTexto - d.getBounds().height() / 2 - d.getBounds().top;
        canvas.save();
        canvas.translate(x, transY);
        d.draw(canvas);
        canvas.restore();
    }
}
