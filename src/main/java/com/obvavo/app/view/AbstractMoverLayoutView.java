/*
 * Moves a thumb drawable over the image by touch drags, for subclasses that supply its rest
 * position through getCentroX and getCentroY. processarToques sends down, move and up events of
 * one tracked pointer into startDrag, dragTo and stopDrag. These share pDown, scrolled, thumbPos
 * and the isScrolling flag, so dragTo acts only between startDrag and stopDrag. The listener hears
 * of the start, each change and the stop with the offset from the touch origin, and on release the
 * thumb animates back to the centre. tipoMovimento picks which axes may move.
 */
package com.obvavo.app.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.obvavo.app.util.Util;
import com.obvavo.free.R;

public abstract class AbstractMoverLayoutView extends ImageView {

    public AbstractMoverLayoutView(Context context) {
        super(context);
        init();
    }

    public AbstractMoverLayoutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractMoverLayoutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Origin of the current drag: dragTo measures offsets from it, and on a locked axis it
     * supplies the coordinate that stays unchanged.
     */
    protected Point pDown = new Point();
    /**
     * Stays true until the first move that differs from pDown; that move resets pDown so the
     * offset starts at zero instead of jumping by the slop distance.
     */
    private boolean esperandoTouchSlop = true;
    public boolean isScrolling = false;
    /**
     * Id of the pointer that started the drag, or -1 when no drag is running.
     */
    private int pointerIdDown = -1;
    protected Drawable thumb;
    /**
     * Top-left corner of the thumb in view pixels, used as the canvas translation in onDraw.
     */
    private Point thumbPos = new Point();
    protected abstract int getCentroX();
    protected abstract int getCentroY();
    /**
     * Default bound keeps the whole thumb inside the view; subclasses may override it and use the
     * current touch point.
     */
    protected int getMaxValueX(int xAtual, int yAtual) {
        return getWidth() - thumb.getIntrinsicWidth();
    }
    protected int getMaxValueY(int xAtual, int yAtual) {
        return getHeight() - thumb.getIntrinsicHeight();
    }
    /**
     * Offset of the finger from pDown at the last change; every listener call gets this same Point
     * instance.
     */
    private Point scrolled = new Point();
//=// TIPO DE MOVIMENTOS
    public enum TipoMovimento {
        HORIZONTAL,
        VERTICAL,
        AMBOS;

        public boolean isHorizontal() {
            return this.equals(HORIZONTAL);
        }
        public boolean isVertical() {
            return this.equals(VERTICAL);
        }
        public boolean isAmbos() {
            return this.equals(AMBOS);
        }
        public boolean isHorOuAmbos() {
            return isHorizontal() || isAmbos();
        }
        public boolean isVertOuAmbos() {
            return isVertical() || isAmbos();
        }
    }
    public TipoMovimento tipoMovimento = TipoMovimento.AMBOS;
    public void setTipoMovimento(TipoMovimento tipoMovimento) {
        this.tipoMovimento = tipoMovimento;
    }
//=// THUMB
    public void centralizarThumb() {
        // Jumps to the centre at once, unlike animrVoltarCentro.
        thumbPos.set(getCentroX(), getCentroY());
        invalidate();
    }
    public int getLarguraOffSetThumb() {
        return getWidth() - thumb.getIntrinsicWidth();
    }
//=// INICIALIZAÇÃO
    void init() {
        // Later reads of thumb's intrinsic size rely on this, and both constructor paths run init.
        thumb = ContextCompat.getDrawable(getContext(), R.drawable.thumbmoverview);
        Util.chamarOnFimLayout(this , new Runnable() {
            @Override
            public void run() {
                centralizarThumb();
            }
        });
    }

//=// DRAGGING
    public void startDrag(int posXEvent, int posYEvent) {
        // The listener's onStartScroll always sees an offset of (0, 0).
        pDown.set(posXEvent, posYEvent);
        scrolled.set(0, 0);
        onStartScroll(scrolled);
        isScrolling = true;
        esperandoTouchSlop = true;
    }
    public void dragTo(int xAtual, int yAtual) {
        if (!isScrolling) return;
        // Example, HORIZONTAL: down at (100, 50), first move to (104, 50) sets pDown to (104, 50),
        // so the offset stays (0, 0) and the thumb does not move on this event.
        if (esperandoTouchSlop) {
            if (tipoMovimento.isHorizontal() && xAtual!=pDown.x) {
                pDown.set(xAtual, pDown.y);
                esperandoTouchSlop = false;
            } else if (tipoMovimento.isVertical() && yAtual!=pDown.y) {
                pDown.set(pDown.x, yAtual);
                esperandoTouchSlop = false;
            } else if (xAtual!=pDown.x || yAtual!=pDown.y) {
                pDown.set(xAtual, yAtual);
                esperandoTouchSlop = false;
            }
        }
        int x = xAtual - pDown.x;
        int y = yAtual - pDown.y;
        // thumbPos moves by the change in offset, not by the total, so clamping stores no excess:
        // thumb x at maxX 200, offset 10 to 30 gives movedx -20 and 220 clamps to 200; then offset
        // 25 gives movedx 5 and x 195.
        if (x!=scrolled.x || y!=scrolled.y) {
            int movedx = scrolled.x - x;
            int movedy = scrolled.y - y;
            scrolled.set(x, y);
            int maxX = getMaxValueX(xAtual, yAtual);
            int maxY = getMaxValueY(xAtual, yAtual);
            thumbPos.set(
                    Math.max(0, Math.min(maxX, thumbPos.x-movedx)),
                    Math.max(0, Math.min(maxY, thumbPos.y-movedy))
            );
            invalidate();
            onScrollChanged(scrolled);
        }
    }
    public void stopDrag() {
        // The listener gets the last offset while isScrolling is still true; the return animation
        // then starts from the current thumbPos.
        invalidate();
        onStopScroll(scrolled);
        esperandoTouchSlop = true;
        isScrolling = false;
        pointerIdDown = -1;
        animrVoltarCentro();
    }
    public View.OnTouchListener onTouchListener;
    /**
     * Returns false when disabled, for a second down during a drag, and for a move with no drag;
     * every other case counts as handled, even when no drag starts.
     */
    public boolean processarToques(MotionEvent event) {
        if (!isEnabled())
            return false;
        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                if (isScrolling)
                    return false;
                // -1 means no pointer was taken, so no drag starts and onTouchListener is not
                // called.
                int idDown = Util.intercepta(this, event, true);
                if (idDown != -1) {
                    pointerIdDown = idDown;
                    // On a locked axis the old pDown coordinate is passed, so that axis never
                    // gains an offset.
                    startDrag(
                            tipoMovimento.isHorOuAmbos() ?
                                    Math.round(event.getX(event.findPointerIndex(pointerIdDown))) :
                                    pDown.x,
                            tipoMovimento.isVertOuAmbos() ?
                                    Math.round(event.getY(event.findPointerIndex(pointerIdDown))) :
                                    pDown.y
                    );
                    if (onTouchListener != null)
                        onTouchListener.onTouch(this, event);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                if (isScrolling) {
                    int idUp = event.getPointerId(event.getActionIndex());
                    // Only a cancel or the release of the tracked pointer ends the drag; other
                    // releases only reach onTouchListener.
                    if (idUp == pointerIdDown
                            || (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_CANCEL)
                        stopDrag();
                    if (onTouchListener != null)
                        onTouchListener.onTouch(this, event);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (isScrolling) {
                    // Coordinates are looked up by the tracked pointer id, because its index can
                    // change as other pointers go down or up.
                    dragTo(tipoMovimento.isHorOuAmbos() ?
                                    Math.round(event.getX(event.findPointerIndex(pointerIdDown))) :
                                    pDown.x,
                            tipoMovimento.isVertOuAmbos() ?
                                    Math.round(event.getY(event.findPointerIndex(pointerIdDown))) :
                                    pDown.y);
                    if (onTouchListener != null)
                        onTouchListener.onTouch(this, event);
                    return true;
                }
                return false;
        }
        return true;
    }
    @Override
    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
    }
//=// DESENHANDO
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getVisibility()==View.INVISIBLE || getVisibility()==View.GONE) return;
        canvas.save();
        // Bounds start at the origin and the canvas is translated, which makes thumbPos the
        // thumb's top-left corner.
        thumb.setBounds(0, 0, thumb.getIntrinsicWidth(), thumb.getIntrinsicHeight());
        canvas.translate(thumbPos.x, thumbPos.y);
        // The layout editor shows no thumb.
        if (isInEditMode()) {
            canvas.restore();
            return;
        }
        thumb.draw(canvas);
        canvas.restore();
    }
//=// LISTENER
    public interface AbstractMoverLayoutViewListener {
        void onStartScroll(Point scrolled);
        void onScrollChanged(Point scrolled);
        void onStopScroll(Point scrolled);
    }
    private AbstractMoverLayoutViewListener listener;
    /**
     * These three dispatchers do nothing while no listener is set.
     */
    private void onStartScroll(Point scrolled) {
        if (listener !=null)
            listener.onStartScroll(scrolled);
    }
    private void onScrollChanged(Point scrolled) {
        if (listener !=null)
            listener.onScrollChanged(scrolled);
    }
    private void onStopScroll(Point scrolled) {
        if (listener !=null)
            listener.onStopScroll(scrolled);
    }
    public void setMoverTecladoViewListener(AbstractMoverLayoutViewListener listener) {
        this.listener = listener;
    }
    public AbstractMoverLayoutViewListener getMoverTecladoViewListener() {
        return listener;
    }
//=// DEFINIR POSIÇÃO DO THUMB PELO LISTENER
    public void setThumbProgressUI(float progress) {
        // Progress is mapped linearly onto 0 to view size minus thumb size, without clamping: 0.5
        // in a 300-wide view with a 40-wide thumb gives x = 130.
        thumbPos.set(
                tipoMovimento.isHorOuAmbos() ? Math.round(progress*(getWidth()-thumb.getIntrinsicWidth())) : thumbPos.x,
                tipoMovimento.isVertOuAmbos() ? Math.round(progress*(getHeight()-thumb.getIntrinsicHeight())) : thumbPos.y
        );
        invalidate();
    }
//=// ANIMAR VOLTAR PARA O CENTRO
    public void animrVoltarCentro() {
        // Start and end are captured once, so the 400 ms animation does not retarget if the centre
        // changes meanwhile.
        final Point posIni = new Point(thumbPos.x, thumbPos.y);
        final Point posFin = new Point(getCentroX(), getCentroY());
        ValueAnimator anim = ValueAnimator.ofFloat(0, 1).setDuration(400);
        // The overshoot curve pushes the animated fraction past 1 near the end, so the thumb
        // passes the centre before settling.
        anim.setInterpolator(new OvershootInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator animation) {
                // A new drag cancels the animation on its next frame, so it does not fight the
                // finger.
                if (isScrolling) {
                    animation.cancel();
                    return;
                }
                float progress = animation.getAnimatedFraction();
                thumbPos.set(
                        (int) Util.lerp(posIni.x, posFin.x, progress),
                        (int) Util.lerp(posIni.y, posFin.y, progress));
                invalidate();
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also runs after a cancel, and this check leaves the thumb where
                // the new drag put it.
                if (!isScrolling) {
                    thumbPos = posFin;
                    invalidate();
                }
            }
        });
        anim.start();
    }
}
