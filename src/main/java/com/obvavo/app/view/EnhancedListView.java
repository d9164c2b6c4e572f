package com.obvavo.app.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * ListView whose rows can be swiped sideways to dismiss them. The callback removes the row and
 * may hand back an Undoable; that one stays pending, with an undo popup at the bottom of the
 * list, until it is undone, or discarded by a timeout, by the next dismiss or by discardUndo.
 */
public class EnhancedListView extends ListView {

    public interface OnDismissCallback {
        /**
         * @return how to undo the removal, or null when there is nothing to undo.
         */
        Undoable onDismiss(EnhancedListView listView, int position);
    }

    public static abstract class Undoable {
        public abstract void undo();

        /**
         * Called once the removal can no longer be undone; the place to make it permanent.
         */
        public void discard() {
        }

        /**
         * Text of the undo popup; null shows no text.
         */
        public String getTitle() {
            return null;
        }
    }

    static final long DURACAO_POPUP_UNDO_MS = 5000;
    static final long DURACAO_ANIM_SWIPE_MS = 200;
    static final String TXT_DESFAZER = "UNDO";

    private OnDismissCallback dismissCallback;
    private boolean swipeHabilitado;
    private boolean requireTouchBeforeDismiss = true;

    Undoable undoPendente;
    private PopupWindow popupUndo;
    private TextView tvTituloUndo;
    private boolean contagemIniciada;

    private final int touchSlop;
    private final int minFlingVelocity;
    private float xDown, yDown;
    private int posicaoSwipe = INVALID_POSITION;
    private View viewSwipe;
    private boolean swipando;
    private VelocityTracker velocityTracker;

    private final Runnable esconderPopupUndo = new Runnable() {
        @Override
        public void run() {
            discardUndo();
        }
    };

    public EnhancedListView(Context context) {
        this(context, null);
    }

    public EnhancedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 8;
    }

    public void setDismissCallback(OnDismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    public void enableSwipeToDismiss() {
        swipeHabilitado = true;
    }

    /**
     * When true, the undo popup's timeout only starts at the next touch on the list, so a user
     * who looks away does not lose the chance to undo.
     */
    public void setRequireTouchBeforeDismiss(boolean requireTouchBeforeDismiss) {
        this.requireTouchBeforeDismiss = requireTouchBeforeDismiss;
    }

    /**
     * Makes the pending removal permanent and closes the undo popup.
     */
    public void discardUndo() {
        Undoable u = fecharUndo();
        if (u != null) {
            u.discard();
        }
    }

    void undo() {
        Undoable u = fecharUndo();
        if (u != null) {
            u.undo();
        }
    }

    /**
     * Stops the timeout, closes the undo popup and hands back the pending removal, now cleared.
     */
    private Undoable fecharUndo() {
        removeCallbacks(esconderPopupUndo);
        if (popupUndo != null && popupUndo.isShowing()) {
            popupUndo.dismiss();
        }
        Undoable u = undoPendente;
        undoPendente = null;
        return u;
    }

    /**
     * Removes the row through the callback. A previous pending removal becomes permanent first.
     */
    void dismiss(int position) {
        if (dismissCallback == null) return;
        discardUndo();
        Undoable u = dismissCallback.onDismiss(this, position);
        if (u != null) {
            undoPendente = u;
            mostrarPopupUndo(u.getTitle());
        }
    }

    private void mostrarPopupUndo(String titulo) {
        if (popupUndo == null) {
            criarPopupUndo();
        }
        tvTituloUndo.setText(titulo);
        if (getWindowToken() != null) {
            popupUndo.showAtLocation(this, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                    Math.round(16 * getResources().getDisplayMetrics().density));
        }
        contagemIniciada = false;
        if (!requireTouchBeforeDismiss) {
            iniciarContagemPopup();
        }
    }

    private void iniciarContagemPopup() {
        contagemIniciada = true;
        removeCallbacks(esconderPopupUndo);
        postDelayed(esconderPopupUndo, DURACAO_POPUP_UNDO_MS);
    }

    private void criarPopupUndo() {
        Context c = getContext();
        int pad = Math.round(12 * getResources().getDisplayMetrics().density);
        LinearLayout ll = new LinearLayout(c);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setGravity(Gravity.CENTER_VERTICAL);
        ll.setBackgroundColor(Color.argb(230, 40, 40, 40));
        ll.setPadding(pad, pad / 2, pad, pad / 2);

        tvTituloUndo = new TextView(c);
        tvTituloUndo.setTextColor(Color.WHITE);
        ll.addView(tvTituloUndo);

        TextView btnDesfazer = new TextView(c);
        btnDesfazer.setText(TXT_DESFAZER);
        btnDesfazer.setTextColor(Color.rgb(128, 203, 196));
        btnDesfazer.setPadding(pad, 0, 0, 0);
        btnDesfazer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                undo();
            }
        });
        ll.addView(btnDesfazer);

        popupUndo = new PopupWindow(ll, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        popupUndo.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    protected void onDetachedFromWindow() {
        // The pending removal is made permanent with the list gone; the popup cannot outlive it.
        discardUndo();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (swipeHabilitado) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                iniciarToque(ev);
            } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && viewSwipe != null
                    && ehSwipeHorizontal(ev)) {
                // Taken from a row that handles touches itself; onTouchEvent starts the swipe.
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeHabilitado) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                iniciarToque(ev);
                break;
            case MotionEvent.ACTION_MOVE: {
                if (viewSwipe == null || velocityTracker == null) break;
                velocityTracker.addMovement(ev);
                float dx = ev.getX() - xDown;
                if (!swipando && ehSwipeHorizontal(ev)) {
                    swipando = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // The list stops treating the gesture as a scroll or a click.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swipando) {
                    viewSwipe.setTranslationX(dx);
                    viewSwipe.setAlpha(Math.max(0f, 1f - Math.abs(dx) / getWidth()));
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (swipando) {
                    velocityTracker.addMovement(ev);
                    velocityTracker.computeCurrentVelocity(1000);
                    float dx = ev.getX() - xDown;
                    float vx = velocityTracker.getXVelocity();
                    boolean dispensar = ev.getActionMasked() == MotionEvent.ACTION_UP
                            && (Math.abs(dx) > getWidth() / 2f
                            || (Math.abs(vx) > minFlingVelocity && Math.signum(vx) == Math.signum(dx)));
                    terminarSwipe(dispensar, dx);
                    limparToque();
                    return true;
                }
                limparToque();
                break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private boolean ehSwipeHorizontal(MotionEvent ev) {
        float dx = ev.getX() - xDown;
        float dy = ev.getY() - yDown;
        return Math.abs(dx) > touchSlop && Math.abs(dy) < Math.abs(dx) / 2;
    }

    /**
     * Runs for the down event in onInterceptTouchEvent and again in onTouchEvent when no child
     * takes it; both runs give the same state.
     */
    private void iniciarToque(MotionEvent ev) {
        if (undoPendente != null && !contagemIniciada) {
            iniciarContagemPopup();
        }
        limparToque();
        xDown = ev.getX();
        yDown = ev.getY();
        swipando = false;
        posicaoSwipe = pointToPosition((int) xDown, (int) yDown);
        viewSwipe = posicaoSwipe == INVALID_POSITION ? null : getChildAt(posicaoSwipe - getFirstVisiblePosition());
        if (viewSwipe != null) {
            velocityTracker = VelocityTracker.obtain();
            velocityTracker.addMovement(ev);
        }
    }

    private void limparToque() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        viewSwipe = null;
        swipando = false;
    }

    /**
     * Slides the row out to the side it was pushed to and then dismisses it, or slides it back.
     */
    private void terminarSwipe(boolean dispensar, float dx) {
        final View v = viewSwipe;
        final int posicao = posicaoSwipe;
        if (!dispensar) {
            v.animate().translationX(0).alpha(1).setDuration(DURACAO_ANIM_SWIPE_MS).setListener(null);
            return;
        }
        v.animate().translationX(Math.signum(dx) * getWidth()).alpha(0)
                .setDuration(DURACAO_ANIM_SWIPE_MS)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // The row view is recycled for other items, so it is put back in place
                        // before the adapter changes.
                        v.setTranslationX(0);
                        v.setAlpha(1);
                        dismiss(posicao);
                    }
                });
    }
}
