package com.elberia.magictextviewgm;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * TextView that draws its text over its outer shadows and inside a stroke. Each shadow and the
 * stroke is one more pass of TextView's own drawing, so the text keeps its layout, gravity and
 * padding in every pass.
 */
public class MagicTextView extends TextView {

    /**
     * Read on every draw, so a new color shows on the next invalidate (setTextColor, for example).
     */
    public int strokeColor;
    public float strokeWidth;
    /**
     * When true the radii and offsets given to addOuterShadow are dp and are turned into pixels
     * with the screen density; otherwise they are pixels.
     */
    public boolean usarNovoDp;

    ArrayList<Sombra> sombrasExternas = new ArrayList<Sombra>();

    /**
     * Set while onDraw changes the text color, shadow and compound drawables for one pass, so
     * those changes do not schedule another layout or draw.
     */
    private boolean congelado;

    public MagicTextView(Context context) {
        super(context);
    }

    public MagicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStroke(float width, int color) {
        strokeWidth = width;
        strokeColor = color;
        invalidate();
    }

    /**
     * Shadows are drawn in the order they were added, all under the stroke and the text.
     */
    public void addOuterShadow(float r, float dx, float dy, int color) {
        sombrasExternas.add(new Sombra(r, dx, dy, color));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (sombrasExternas.isEmpty() && strokeWidth <= 0) {
            super.onDraw(canvas);
            return;
        }
        congelado = true;
        ColorStateList coresTexto = getTextColors();
        Paint paint = getPaint();
        Drawable[] drawables = getCompoundDrawables();
        int[] alphas = esconderDrawables(drawables);

        float raioSombra = getShadowRadius(), dxSombra = getShadowDx(), dySombra = getShadowDy();
        int corSombra = getShadowColor();
        float escala = usarNovoDp ? getResources().getDisplayMetrics().density : 1f;
        for (Sombra s : sombrasExternas) {
            // A zero radius would clear the shadow layer, so it is drawn as the smallest blur.
            setShadowLayer(Math.max(s.r * escala, 0.01f), s.dx * escala, s.dy * escala, s.color);
            super.onDraw(canvas);
        }
        setShadowLayer(0, 0, 0, 0);

        if (strokeWidth > 0) {
            Paint.Join join = paint.getStrokeJoin();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(strokeWidth);
            setTextColor(strokeColor);
            super.onDraw(canvas);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeJoin(join);
            setTextColor(coresTexto);
        }

        // Compound drawables are drawn once, with the text on top of everything and with the
        // view's own shadow, if it has one.
        mostrarDrawables(drawables, alphas);
        setShadowLayer(raioSombra, dxSombra, dySombra, corSombra);
        super.onDraw(canvas);
        congelado = false;
    }

    private static int[] esconderDrawables(Drawable[] drawables) {
        int[] alphas = new int[drawables.length];
        for (int i = 0; i < drawables.length; i++) {
            if (drawables[i] != null) {
                alphas[i] = drawables[i].getAlpha();
                drawables[i].setAlpha(0);
            }
        }
        return alphas;
    }

    private static void mostrarDrawables(Drawable[] drawables, int[] alphas) {
        for (int i = 0; i < drawables.length; i++) {
            if (drawables[i] != null) drawables[i].setAlpha(alphas[i]);
        }
    }

    @Override
    public void invalidate() {
        if (!congelado) super.invalidate();
    }

    @Override
    public void requestLayout() {
        if (!congelado) super.requestLayout();
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        if (!congelado) super.invalidateDrawable(drawable);
    }

    static class Sombra {
        final float r, dx, dy;
        final int color;

        Sombra(float r, float dx, float dy, int color) {
            this.r = r;
            this.dx = dx;
            this.dy = dy;
            this.color = color;
        }
    }
}
