/*
 * Resizes an ImageView to a maximum width and/or height, where -1 leaves that side alone.
 * Meanwhile a zero-offset animation keeps it drawn in place until the next global layout of the
 * view, or of a view returned by the callback, and then the animation is cleared. With a bottom
 * pivot for height, the view moves up by the height it gained and its original drawable gets a top
 * inset of that size. The image then stays in its old rectangle while the view grows upward. The
 * caller's Runnable runs last.
 */
package com.obvavo.app.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

@Deprecated
public class NinePatchInsetScaler {

    private ImageView v;
    private int larguraMaxima;
    private int alturaMaxima;
    private PivotXPosition pivotPositionLargura;
    private PivotYPosition pivotPositionAltura;
    private Drawable drawableCache;

    public NinePatchInsetScaler(ImageView v, int larguraMaxima, int alturaMaxima, PivotXPosition pivotPositionLargura, PivotYPosition pivotPositionAltura) {
        this.v = v;
        this.larguraMaxima = larguraMaxima;
        this.alturaMaxima = alturaMaxima;
        this.pivotPositionLargura = pivotPositionLargura;
        this.pivotPositionAltura = pivotPositionAltura;
    }

    public void onPreScale(FazerLayoutAlternativo fazerLayoutAlternativoListener, final Runnable onFimPreScale) {

        // Saved before any change, so the inset later wraps the original drawable.
        drawableCache = v.getDrawable();
        final View ultimaViewAFazerLayout;
        final int alturaAntesLayout;

        if (larguraMaxima != -1) {
            v.getWidth();
            v.getLayoutParams().width = larguraMaxima;
        }

        if (alturaMaxima != -1) {
            // Height before resizing, used to work out how much the view grew; it is -1 when
            // height is not constrained.
            alturaAntesLayout = v.getHeight();
            v.getLayoutParams().height = alturaMaxima;
        } else {
            alturaAntesLayout = -1;
        }

        v.requestLayout();
        v.startAnimation(NinePatchInsetScaler.criarAnimationCongelar());

        if (fazerLayoutAlternativoListener != null) {
            // The listener may lay out other views and return the one whose layout completes last;
            // the wait then attaches to that view.
            ultimaViewAFazerLayout = fazerLayoutAlternativoListener.onFazerLayoutAlternativo(larguraMaxima, alturaMaxima);
        } else {
            ultimaViewAFazerLayout = this.v;
        }

        ultimaViewAFazerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // Removing the listener first makes this body run only once per onPreScale call.
                Util.removerGlobalLayout(ultimaViewAFazerLayout, this);
                v.clearAnimation();

                if (alturaMaxima != -1) {
                    if (pivotPositionAltura.equals(PivotYPosition.BOTTOM)) {
                        // Example: 100 px before and 160 px after gives 60. The view moves up 60
                        // px and the drawable gets a 60 px top inset, so its bottom edge stays
                        // put.
                        int deslocamento = v.getHeight() - alturaAntesLayout;
                        v.setY(v.getY() - deslocamento);
                        final InsetDrawable drawable = new InsetDrawable(drawableCache, 0, deslocamento, 0, 0);
                        v.setImageDrawable(drawable);
                    }
                }

                if (onFimPreScale != null) {
                    onFimPreScale.run();
                }


            }
        });

    }

    /**
     * Animação que mantém a view parada no lugar enquanto o novo layout é feito.
     */
    static Animation criarAnimationCongelar() {
        // Zero translation on both axes, filled before and after. The long duration is not meant
        // to elapse, because onGlobalLayout clears the animation.
        Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, 0);
        a.setStartOffset(0);
        a.setDuration(9999);
        a.setFillBefore(true);
        a.setFillAfter(true);
        return a;
    }

    /**
     * Receives the maximum sizes, where -1 means unconstrained, and returns the view whose next
     * layout onPreScale should wait for.
     */
    public static interface FazerLayoutAlternativo {
        public View onFazerLayoutAlternativo(int larguraMax, int alturaMax);
    }

    public enum PivotXPosition {
        LEFT, RIGHT
    }

    public enum PivotYPosition {
        TOP, BOTTOM
    }

    public static interface PreScaleListener {
        public View onPreScaleFazerLayout(int larguraMaxima2, int alturaMaxima2);

    }
}
