package com.obvavo.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Touch listener that lets a view be swiped up or down to dismiss it. The view follows the finger
 * and fades; released past half its height (or flung that way) it slides out and the callback is
 * told, otherwise it slides back. Taps still reach the view, so it stays clickable.
 */
public class SwipeVerticalDismissTouchListener implements View.OnTouchListener {

    public interface OnDismissCallback {
        void onDismiss(View view, Object token);
    }

    static final long DURACAO_ANIM_MS = 200;

    private final View view;
    private final Object token;
    private final OnDismissCallback callback;
    /**
     * When true, after sliding out the view's width shrinks to zero before the callback, so its
     * neighbours in a row close the gap smoothly.
     */
    private final boolean colapsarLargura;

    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    private float xDown, yDown;
    private boolean swipando;
    private VelocityTracker velocityTracker;

    public SwipeVerticalDismissTouchListener(View view, Object token, OnDismissCallback callback,
                                             boolean colapsarLargura) {
        this.view = view;
        this.token = token;
        this.callback = callback;
        this.colapsarLargura = colapsarLargura;
        ViewConfiguration vc = ViewConfiguration.get(view.getContext());
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Raw coordinates: the view moves under the finger while it is dragged.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                xDown = ev.getRawX();
                yDown = ev.getRawY();
                swipando = false;
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(ev);
                // Not consumed here, so the view can still see a click.
                return false;

            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null) break;
                velocityTracker.addMovement(ev);
                float dx = ev.getRawX() - xDown;
                float dy = ev.getRawY() - yDown;
                if (!swipando && Math.abs(dy) > touchSlop && Math.abs(dx) < Math.abs(dy) / 2) {
                    swipando = true;
                    if (view.getParent() != null) {
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    // The view stops tracking the press, so no click follows the swipe.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    view.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swipando) {
                    view.setTranslationY(dy);
                    view.setAlpha(Math.max(0f, 1f - Math.abs(dy) / Math.max(1, view.getHeight())));
                    return true;
                }
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (velocityTracker == null) break;
                boolean eraSwipe = swipando;
                if (swipando) {
                    velocityTracker.addMovement(ev);
                    velocityTracker.computeCurrentVelocity(1000);
                    float dy = ev.getRawY() - yDown;
                    float vy = velocityTracker.getYVelocity();
                    boolean dispensar = ev.getActionMasked() == MotionEvent.ACTION_UP
                            && (Math.abs(dy) > view.getHeight() / 2f
                            || (Math.abs(vy) >= minFlingVelocity && Math.abs(vy) <= maxFlingVelocity
                            && Math.signum(vy) == Math.signum(dy)));
                    if (dispensar) {
                        sairEDispensar(Math.signum(dy));
                    } else {
                        view.animate().translationY(0).alpha(1).setDuration(DURACAO_ANIM_MS).setListener(null);
                    }
                }
                velocityTracker.recycle();
                velocityTracker = null;
                swipando = false;
                return eraSwipe;
            }
        }
        return false;
    }

    private void sairEDispensar(float sentido) {
        view.animate().translationY(sentido * view.getHeight()).alpha(0).setDuration(DURACAO_ANIM_MS)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.animate().setListener(null);
                        if (colapsarLargura) {
                            colapsarEDispensar();
                        } else {
                            dispensar();
                        }
                    }
                });
    }

    private void colapsarEDispensar() {
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        final int larguraLp = lp.width;
        ValueAnimator anim = ValueAnimator.ofInt(view.getWidth(), 0).setDuration(DURACAO_ANIM_MS);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                lp.width = (Integer) animation.getAnimatedValue();
                view.setLayoutParams(lp);
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                dispensar();
                lp.width = larguraLp;
                view.setLayoutParams(lp);
            }
        });
        anim.start();
    }

    /**
     * The view is put back in place after the callback, so one the callback keeps is shown again.
     */
    private void dispensar() {
        callback.onDismiss(view, token);
        view.setTranslationY(0);
        view.setAlpha(1);
    }
}
