// Replacement for the unserved library net.lucode.hackware.magicindicator (MagicIndicator),
// written from this project's callers; not the library's code.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * A line at the bottom of the titles row, as wide as the current title. Between two pages its
 * left end moves by the start interpolator and its right end by the end interpolator, so the
 * line stretches and shrinks as it slides.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF linha = new RectF();
    private final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    private List<RectF> posicoes = new ArrayList<RectF>();
    private int[] cores = new int[]{0xFFFFFFFF};
    private boolean fixedColor;
    private float lineHeight;
    private float roundRadius;
    private Interpolator startInterpolator = new LinearInterpolator();
    private Interpolator endInterpolator = new LinearInterpolator();
    private int posicao;
    private float offset;

    public LinePagerIndicator(Context context) {
        super(context);
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * One color per page, repeated when there are more pages than colors.
     */
    public void setColors(Integer... colors) {
        cores = new int[colors.length];
        for (int i = 0; i < colors.length; i++) cores[i] = colors[i];
        invalidate();
    }

    /**
     * True keeps the first color on every page, without blending while scrolling.
     */
    public void setFixedColor(boolean fixedColor) {
        this.fixedColor = fixedColor;
        invalidate();
    }

    public void setAntialias(boolean antialias) {
        paint.setAntiAlias(antialias);
        invalidate();
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
        invalidate();
    }

    /**
     * A negative radius draws square ends.
     */
    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
        invalidate();
    }

    public void setStartInterpolator(Interpolator startInterpolator) {
        this.startInterpolator = startInterpolator != null ? startInterpolator : new LinearInterpolator();
    }

    public void setEndInterpolator(Interpolator endInterpolator) {
        this.endInterpolator = endInterpolator != null ? endInterpolator : new LinearInterpolator();
    }

    @Override
    public void onPositionDataProvide(List<RectF> posicoes) {
        this.posicoes = posicoes;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        posicao = position;
        offset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (posicoes.isEmpty() || cores.length == 0) return;
        int n = posicoes.size();
        RectF atual = posicoes.get(Math.max(0, Math.min(n - 1, posicao)));
        RectF prox = posicoes.get(Math.max(0, Math.min(n - 1, posicao + 1)));
        float esq = atual.left + (prox.left - atual.left) * startInterpolator.getInterpolation(offset);
        float dir = atual.right + (prox.right - atual.right) * endInterpolator.getInterpolation(offset);
        linha.set(esq, getHeight() - lineHeight, dir, getHeight());

        if (fixedColor || cores.length == 1) {
            paint.setColor(cores[0]);
        } else {
            int c1 = cores[Math.abs(posicao) % cores.length];
            int c2 = cores[Math.abs(posicao + 1) % cores.length];
            paint.setColor((Integer) argbEvaluator.evaluate(offset, c1, c2));
        }
        float r = Math.max(0, roundRadius);
        canvas.drawRoundRect(linha, r, r, paint);
    }
}
