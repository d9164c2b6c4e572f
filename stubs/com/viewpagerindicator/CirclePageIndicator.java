// Replacement for the unserved library com.viewpagerindicator (ViewPagerIndicator), written from
// this project's callers for the androidx ViewPager; not the library's code.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * One circle per page, centred in the view; a filled circle slides over them with the pager.
 * It listens to the pager itself and passes every event on to the listener set on it.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int posicao;
    private float offset;
    private int estadoRolagem = ViewPager.SCROLL_STATE_IDLE;

    private final Paint paintContorno = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintPreenchido = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float raio;

    /**
     * Unlike the library's CirclePageIndicator, which takes its radius, colours, stroke width and
     * centring from XML attributes, this stub reads none of them from attrs; the radius and stroke
     * come from the display density and the colours are fixed.
     */
    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float d = context.getResources().getDisplayMetrics().density;
        raio = 3 * d;
        paintContorno.setStyle(Paint.Style.STROKE);
        paintContorno.setStrokeWidth(d);
        paintContorno.setColor(Color.argb(160, 255, 255, 255));
        paintPreenchido.setStyle(Paint.Style.FILL);
        paintPreenchido.setColor(Color.WHITE);
    }

    /**
     * Unlike the library, which throws IllegalStateException when the pager has no adapter, this
     * stub accepts such a pager and draws nothing until an adapter is set.
     */
    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager == viewPager) return;
        if (this.viewPager != null) this.viewPager.removeOnPageChangeListener(this);
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        posicao = viewPager.getCurrentItem();
        offset = 0;
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        posicao = position;
        offset = positionOffset;
        invalidate();
        if (listener != null) listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        // While the pager moves, onPageScrolled places the circle.
        if (estadoRolagem == ViewPager.SCROLL_STATE_IDLE) {
            posicao = position;
            offset = 0;
            invalidate();
        }
        if (listener != null) listener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        estadoRolagem = state;
        if (listener != null) listener.onPageScrollStateChanged(state);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null || viewPager.getAdapter() == null) return;
        int n = viewPager.getAdapter().getCount();
        if (n == 0) return;
        float passo = raio * 4;
        float xInicial = getWidth() / 2f - (n - 1) * passo / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < n; i++) {
            canvas.drawCircle(xInicial + i * passo, y, raio, paintContorno);
        }
        canvas.drawCircle(xInicial + (posicao + offset) * passo, y, raio, paintPreenchido);
    }
}
