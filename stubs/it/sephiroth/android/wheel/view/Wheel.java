// Replacement for the unserved library it.sephiroth.android.wheel, written from this project's
// callers; not the library's code.
package it.sephiroth.android.wheel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal wheel turned by dragging. Its value runs from -1 to 1 (0 in the middle); a drag
 * across the whole width of the wheel covers the whole range. The listener hears the start of a
 * drag, every change of value during it and its end.
 */
public class Wheel extends View {

    public interface OnScrollListener {
        void onScrollStarted(Wheel view, float value, int roundValue);

        void onScroll(Wheel view, float value, int roundValue);

        void onScrollFinished(Wheel view, float value, int roundValue);
    }

    /**
     * Tick marks drawn across the range; roundValue is the value in ticks from the middle.
     */
    static final int NUM_TICKS = 20;

    private float value;
    private OnScrollListener onScrollListener;
    private float xUltimo;
    private boolean arrastando;

    private final Paint paintTick = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintCentro = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Wheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float d = getResources().getDisplayMetrics().density;
        paintTick.setColor(Color.argb(160, 255, 255, 255));
        paintTick.setStrokeWidth(1.5f * d);
        paintCentro.setColor(Color.WHITE);
        paintCentro.setStrokeWidth(3 * d);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.onScrollListener = listener;
    }

    /**
     * Sets the value (kept within -1..1) without a drag; the listener hears it as onScroll only
     * when avisarListener is true.
     */
    public void setValue(float value, boolean avisarListener) {
        this.value = limitar(value);
        invalidate();
        if (avisarListener && onScrollListener != null) {
            onScrollListener.onScroll(this, this.value, getRoundValue());
        }
    }

    int getRoundValue() {
        return Math.round(value * NUM_TICKS / 2f);
    }

    private static float limitar(float v) {
        return Math.max(-1f, Math.min(1f, v));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                xUltimo = ev.getX();
                arrastando = true;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                if (onScrollListener != null) onScrollListener.onScrollStarted(this, value, getRoundValue());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!arrastando || getWidth() == 0) return true;
                float dx = ev.getX() - xUltimo;
                xUltimo = ev.getX();
                float novo = limitar(value + dx / getWidth() * 2f);
                if (novo != value) {
                    value = novo;
                    invalidate();
                    if (onScrollListener != null) onScrollListener.onScroll(this, value, getRoundValue());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (arrastando) {
                    arrastando = false;
                    if (onScrollListener != null) onScrollListener.onScrollFinished(this, value, getRoundValue());
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) return;
        // The ticks turn with the value, like marks on the rim of a wheel seen from the front:
        // dense and faint near the edges, spread out in the middle.
        float espaco = w / (float) NUM_TICKS;
        float deslocamento = (value * w / 2f) % espaco;
        for (float x = -espaco + deslocamento; x < w + espaco; x += espaco) {
            float ang = (float) ((x / w - 0.5f) * Math.PI);
            if (Math.abs(ang) >= Math.PI / 2) continue;
            float xRoda = (float) (w / 2f + Math.sin(ang) * w / 2f);
            paintTick.setAlpha(Math.round(160 * (float) Math.cos(ang)));
            canvas.drawLine(xRoda, h * 0.25f, xRoda, h * 0.75f, paintTick);
        }
        canvas.drawLine(w / 2f, 0, w / 2f, h, paintCentro);
    }
}
