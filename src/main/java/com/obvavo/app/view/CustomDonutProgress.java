package com.obvavo.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Circular progress drawn as a donut: a full ring for the track and, over it, an arc that starts
 * at the top and runs clockwise in proportion to progress / max. An optional text sits in the
 * middle.
 */
public class CustomDonutProgress extends View {

    private int max = 100;
    private float progress = 0;
    private String text;
    private boolean showText = true;
    /**
     * 0..1, applied only to the progress arc; the track and the text keep their alpha.
     */
    private float alphaProgressDrawable = 1f;

    private final Paint paintTrilha = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintProgresso = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintTexto = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rectAnel = new RectF();
    private final int corProgresso = Color.rgb(253, 255, 119);

    public CustomDonutProgress(Context context) {
        this(context, null);
    }

    public CustomDonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float larguraAnel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());
        paintTrilha.setStyle(Paint.Style.STROKE);
        paintTrilha.setStrokeWidth(larguraAnel);
        paintTrilha.setColor(Color.argb(80, 255, 255, 255));
        paintProgresso.setStyle(Paint.Style.STROKE);
        paintProgresso.setStrokeWidth(larguraAnel);
        paintProgresso.setStrokeCap(Paint.Cap.ROUND);
        paintProgresso.setColor(corProgresso);
        paintTexto.setColor(Color.WHITE);
        paintTexto.setTextAlign(Paint.Align.CENTER);
        paintTexto.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22,
                getResources().getDisplayMetrics()));
    }

    public int getMax() {
        return max;
    }

    /**
     * Kept within 0..max, so a value past either end shows an empty or a full ring.
     */
    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setShowText(boolean showText) {
        this.showText = showText;
        invalidate();
    }

    public void setAlphaProgressDrawable(float alpha) {
        this.alphaProgressDrawable = Math.max(0, Math.min(1, alpha));
        invalidate();
    }

    /**
     * Sweep of the progress arc in degrees: 0 when empty, 360 when progress reaches max.
     */
    float getAnguloProgresso() {
        return progress / max * 360f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float meiaLargura = paintTrilha.getStrokeWidth() / 2f;
        float lado = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float raio = lado / 2f - meiaLargura;
        if (raio <= 0) return;
        rectAnel.set(cx - raio, cy - raio, cx + raio, cy + raio);

        canvas.drawOval(rectAnel, paintTrilha);
        paintProgresso.setAlpha(Math.round(Color.alpha(corProgresso) * alphaProgressDrawable));
        canvas.drawArc(rectAnel, -90, getAnguloProgresso(), false, paintProgresso);

        if (showText && text != null && text.length() > 0) {
            // Baseline placed so the glyphs' box is centred on the ring's centre.
            float yTexto = cy - (paintTexto.descent() + paintTexto.ascent()) / 2f;
            canvas.drawText(text, cx, yTexto, paintTexto);
        }
    }
}
