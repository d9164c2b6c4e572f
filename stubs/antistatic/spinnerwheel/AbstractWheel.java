// Replacement for the unserved library antistatic.spinnerwheel (android-spinnerwheel), written
// from this project's callers; not the library's code.
package antistatic.spinnerwheel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of items (not cyclic) moved by dragging along one axis. The current item is the one in
 * the middle; a drag moves through the items and, on release, the wheel settles on the nearest
 * one. A tap without a drag reports the tapped item.
 *
 * <p>Position: item i is drawn at (i - currentItem) * item size + deslocamento from the middle.
 */
public abstract class AbstractWheel extends View {

    static final long DURACAO_ASSENTAR_MS = 300;

    protected ArrayWheelAdapter<?> adapter;
    protected int currentItem;
    /**
     * Pixels the items are moved from their resting place, along the wheel's axis.
     */
    protected float deslocamento;
    protected boolean allItemsVisible;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    private final int touchSlop;
    private float posDown, posUltima;
    private boolean moveu;
    /**
     * True from the start of a move (a drag or an animated set) until the wheel has settled.
     */
    private boolean rolando;
    private ValueAnimator animacao;

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Size of one item along the wheel's axis, 0 before the wheel is laid out.
     */
    protected abstract int getTamanhoItem();

    /**
     * The touch's coordinate along the wheel's axis.
     */
    protected abstract float getPosicao(MotionEvent ev);

    /**
     * The wheel's own size along its axis.
     */
    protected abstract int getTamanhoEixo();

    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        pararAnimacao();
        // A move over the old items is dropped without an end: those items are gone.
        rolando = false;
        this.adapter = adapter;
        int n = getItemsCount();
        currentItem = n == 0 ? 0 : Math.max(0, Math.min(n - 1, currentItem));
        deslocamento = 0;
        onAdapterTrocado();
        invalidate();
    }

    protected void onAdapterTrocado() {
    }

    protected int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    /**
     * True shows every item at full strength; false fades the items away from the middle.
     */
    public void setAllItemsVisible(boolean allItemsVisible) {
        this.allItemsVisible = allItemsVisible;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * An out-of-range index is brought to the nearest item. Animated, the wheel turns to the item
     * and the scroll listeners hear it like a drag.
     */
    public void setCurrentItem(int index, boolean animated) {
        int n = getItemsCount();
        if (n == 0) return;
        index = Math.max(0, Math.min(n - 1, index));
        if (index == currentItem && deslocamento == 0) return;
        int antigo = currentItem;
        pararAnimacao();
        if (animated && getTamanhoItem() > 0) {
            // The items stay where they are and then slide to the new current one.
            deslocamento += (index - antigo) * getTamanhoItem();
            currentItem = index;
            avisarMudanca(antigo, index);
            avisarInicio();
            assentar();
        } else {
            currentItem = index;
            deslocamento = 0;
            avisarMudanca(antigo, index);
            if (rolando) avisarFim();
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || getItemsCount() == 0) return false;
        float pos = getPosicao(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pararAnimacao();
                posDown = posUltima = pos;
                moveu = false;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!moveu && Math.abs(pos - posDown) > touchSlop) {
                    moveu = true;
                    posUltima = pos;
                    avisarInicio();
                }
                if (moveu) {
                    deslocar(pos - posUltima);
                    posUltima = pos;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!moveu && !rolando) {
                    int idx = getItemEm(pos);
                    if (idx >= 0) {
                        for (OnWheelClickedListener l : new ArrayList<OnWheelClickedListener>(clickingListeners)) {
                            l.onItemClicked(this, idx);
                        }
                    }
                } else {
                    assentar();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (moveu || rolando) assentar();
                return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * @return the item under the coordinate pos along the axis, or -1 when there is none.
     */
    int getItemEm(float pos) {
        int tam = getTamanhoItem();
        if (tam == 0) return -1;
        int idx = currentItem + Math.round((pos - getTamanhoEixo() / 2f - deslocamento) / tam);
        return idx >= 0 && idx < getItemsCount() ? idx : -1;
    }

    /**
     * Moves the items by d pixels, changing the current item whenever another one gets nearer to
     * the middle. Past the first or last item, the wheel moves at most half an item.
     */
    void deslocar(float d) {
        int tam = getTamanhoItem();
        if (tam == 0) return;
        int antigo = currentItem;
        deslocamento += d;
        while (deslocamento > tam / 2f && currentItem > 0) {
            currentItem--;
            deslocamento -= tam;
        }
        while (deslocamento < -tam / 2f && currentItem < getItemsCount() - 1) {
            currentItem++;
            deslocamento += tam;
        }
        deslocamento = Math.max(-tam / 2f, Math.min(tam / 2f, deslocamento));
        if (currentItem != antigo) avisarMudanca(antigo, currentItem);
        invalidate();
    }

    private void assentar() {
        if (deslocamento == 0) {
            avisarFim();
            invalidate();
            return;
        }
        final ValueAnimator anim = ValueAnimator.ofFloat(deslocamento, 0).setDuration(DURACAO_ASSENTAR_MS);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                deslocamento = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            boolean cancelada;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelada = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (animacao == anim) animacao = null;
                // A stopped animation is taken over by a drag or a set, which end the scroll.
                if (!cancelada) avisarFim();
            }
        });
        animacao = anim;
        anim.start();
    }

    private void pararAnimacao() {
        if (animacao != null) {
            ValueAnimator a = animacao;
            animacao = null;
            a.cancel();
        }
    }

    private void avisarMudanca(int antigo, int novo) {
        for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            l.onChanged(this, antigo, novo);
        }
    }

    private void avisarInicio() {
        if (rolando) return;
        rolando = true;
        for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
            l.onScrollingStarted(this);
        }
    }

    private void avisarFim() {
        if (!rolando) return;
        rolando = false;
        for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
            l.onScrollingFinished(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        pararAnimacao();
        deslocamento = 0;
        avisarFim();
        super.onDetachedFromWindow();
    }
}
