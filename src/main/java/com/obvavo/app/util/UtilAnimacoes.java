/*
 * Helpers that animate a view's alpha and scale with ValueAnimator and can run a callback at the
 * end. animarScaleOutIn and animarAlpha each drive one animator. animarEfeitoPulsarOverflow chains
 * two animators: the view first grows slightly, then a bitmap copy of it expands and fades away
 * from the same spot. The copy is added to the view's own parent and removed when the effect ends.
 * Callers must give a view that is already attached to a ViewGroup.
 */
package com.obvavo.app.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

public class UtilAnimacoes {
    
    public static void animarScaleOutIn(final View view, long duracaoTotal, final Runnable onFim){

        //pre validacoes
        view.setVisibility(View.VISIBLE);
        // The view is made visible but fully transparent first, so it appears only as the animator
        // fades it in.
        view.setAlpha(0);
        Util.centralizarPivot(view);

        // The animator runs from 0 to 1 linearly; its fraction drives both the alpha and a
        // decelerating scale.
        ValueAnimator animRodarScale = ValueAnimator.ofFloat(0, 1).setDuration(duracaoTotal);
        animRodarScale.setInterpolator(Util.linearInterpolator);
        animRodarScale.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentFraction = animation.getAnimatedFraction();
                view.setAlpha(currentFraction);

                float currentInterpolationDecPlus = Util.decelerateInterpolatorPlus.getInterpolation(currentFraction);
                // The scale starts at 2.5x and settles to 1x, slowing down near the end as the
                // decelerating interpolation approaches 1.
                float sf = Util.lerp(2.5f, 1, currentInterpolationDecPlus);
                view.setScaleX(sf);
                view.setScaleY(sf);
            }
        });

        if(onFim != null)
            animRodarScale.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Called only when onFim is non-null, and only after the last frame.
                    Util.dispatchRunnable(onFim);
                }
            });

        animRodarScale.start();
    }


    public static void animarAlpha(final View view, long duracaoTotal, float alphaIn, float alphaFin, final Runnable onFim){

        // Any alpha range works, including fading out with alphaIn 1 and alphaFin 0.
        ValueAnimator animProgAlpha = ValueAnimator.ofFloat(alphaIn, alphaFin).setDuration(duracaoTotal);
        animProgAlpha.setInterpolator(Util.linearInterpolator);

        animProgAlpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                view.setAlpha(alpha);
            }
        });

        if(onFim != null)
            animProgAlpha.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    Util.dispatchRunnable(onFim);
                }
            });

        animProgAlpha.start();
    }

    public static void animarEfeitoPulsarOverflow(final View view, final boolean fadeIn, boolean bitmap16Bits){
        //pre validacoes
        Util.centralizarPivot(view);

        //sera adicionado uma view fake p fazer a simulaçao de infinito
        final View vClone = new View(view.getContext());
        // The copy takes the view's position, pivot and rotation, so its scaling grows from the
        // same centre.
        vClone.setX(view.getX());
        vClone.setY(view.getY());
        vClone.setPivotX(view.getPivotX());
        vClone.setPivotY(view.getPivotY());
        vClone.setRotation(view.getRotation());

        //desenhar bitmap
        view.setVisibility(View.VISIBLE);

        Util.iniciarBenchmark();
        // The view is drawn into a bitmap while visible. The bitmap becomes the copy's background,
        // so the copy looks like the view without duplicating its children.
        BitmapDrawable bd = Util.flatViewDrawToBitmapDrawable(view, view.getResources(), Util.getSmartScaleFactor(), bitmap16Bits);
        Util.finalizarBenchmark(null);

        vClone.setBackground(bd);
        ((ViewGroup)view.getParent()).addView(vClone, new ViewGroup.LayoutParams(view.getWidth(), view.getHeight()));

        if(fadeIn){
            //stage 1 pode ocultar tudo
            view.setAlpha(0);
            // Inside this branch fadeIn is always true, so the copy also starts hidden.
            vClone.setAlpha(fadeIn ? 0 : 1);
        }

        final float sfCloneIni = 1.1f;

        //start animation
        ValueAnimator animTransicao = ValueAnimator.ofFloat(fadeIn ? 0.8f : 1, sfCloneIni).setDuration(1 * (fadeIn ? 180 : 100));
        animTransicao.setInterpolator(Util.linearInterpolator);
        animTransicao.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                view.setScaleX(f);
                view.setScaleY(f);
                if(fadeIn)
                    view.setAlpha(Util.lerp(0, 1, animation.getAnimatedFraction()));
            }
        });
        animTransicao.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                // Stage 2 reveals the copy at the same 1.1x scale the view just reached, so the
                // two overlap exactly when it appears.
                vClone.setAlpha(1);
                vClone.setScaleX(sfCloneIni);
                vClone.setScaleY(sfCloneIni);
                ValueAnimator animTransicaoFut = ValueAnimator.ofFloat(1, 0).setDuration(750);
                animTransicaoFut.setInterpolator(Util.decelerateInterpolator);
                animTransicaoFut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {

                        float progresso = animation.getAnimatedFraction();
                        // Multiplying progress by 4 and clamping it makes the view return to 1x in
                        // the first quarter of stage 2 and then hold there.
                        float p1 = Util.lerp(sfCloneIni, 1f, Util.clamp(progresso * 4f, 0, 1));
                        view.setScaleX(p1);
                        view.setScaleY(p1);

                        // Across all of stage 2 the copy grows from 1.1x to 2.5x while its alpha
                        // falls from 1 to 0. At progress 0.25, for example, the copy is at 1.45x
                        // with alpha 0.75.
                        float cloneScaleProgress = Util.lerp(sfCloneIni, 2.5f, progresso);
                        vClone.setScaleX(cloneScaleProgress);
                        vClone.setScaleY(cloneScaleProgress);

                        float alpha = (float) animation.getAnimatedValue();
                        vClone.setAlpha(alpha);
                    }
                });
                animTransicaoFut.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The temporary copy is removed from the parent when stage 2 ends, so
                        // repeated calls do not pile up extra views.
                        Util.removerViewFromParent(vClone);
                    }
                });
                animTransicaoFut.start();
            }
        });

        animTransicao.start();
    }
}
