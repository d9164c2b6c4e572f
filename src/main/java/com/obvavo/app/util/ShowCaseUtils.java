/*
 * Runs a chained on-screen tutorial: a welcome card, then a demo where a hand image drags the
 * keyboard slider back and forth, then a step that moves the highlight ring onto the record
 * button. Every step reuses one ShowCaseView held in scv, which is created lazily and attached to
 * the parent once. A step moves to the next from the OK button's hide-animation callback. Clearing
 * scv in the last step is what makes exibindoShowCase report false and lets a later tour build a
 * fresh overlay. The static getRlp helpers build wrap-content RelativeLayout params from margin,
 * anchor and alignment rules.
 */
package com.obvavo.app.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.app.view.MoverTecladoView;
import com.obvavo.app.view.ShowCaseView;
import com.obvavo.free.R;

public class ShowCaseUtils {

    static final String TAG = "ShowCaseUtils";

    public ShowCaseView scv;

    /**
     * Shared between the OK handler and the hand animation loop; setting it to false stops the
     * loop before its next pass.
     */
    private boolean aindaMoverIvHand = true;


    /**
     * Only the first call creates and attaches the overlay; later calls return it unchanged and
     * ignore parent.
     */
    private ShowCaseView getShowCaseView(ViewGroup parent){
        if(scv==null){
            scv = new ShowCaseView(parent);
            parent.addView(scv);
        }
        return scv;
    }

    public void exibirShowCaseInicial(final ViewGroup parent){
        scv = getShowCaseView(parent);

        ViewGroup llShowcase = scv.carregarLayout(R.layout.showcase_apresentacaoapp, parent.getContext());

        scv.btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scv.animarExibir(false, new ShowCaseView.AnimacaoListener() {
                    @Override
                    public void onAnimacaoFinalizada() {
                        // The background is switched to the light colour before the next step
                        // loads its layout into the same overlay.
                        scv.atualizarColorFundo(ShowCaseView.BG_COLOR_CLARO);
                        exibirShowCaseMoverTeclado(parent);
                    }
                });
            }
        });

        scv.animarExibir(true, null);
    }

    public void exibirShowCaseMoverTeclado(final ViewGroup parent){
        scv = getShowCaseView(parent);
        // Reset so the loop runs again if this step is re-entered after an earlier run cleared the
        // flag.
        aindaMoverIvHand = true;
        ViewGroup llShowCase = scv.carregarLayout(R.layout.showcase_pcc_moverteclado, parent.getContext());

        final ImageView ivHand = (ImageView) llShowCase.findViewById(R.id.ivHand);
        // The hand is taken out of the inflated layout and attached straight to scv, so it can be
        // placed at the slider's on-screen centre instead of following layout rules.
        llShowCase.removeView(ivHand);

        MoverTecladoView mtvSlider = ObvaVoActivity.thiz.PCC.mtvSlider;

        // Util.loc is a shared array that getLocationOnScreen overwrites, so the centre is
        // computed from it right away.
        mtvSlider.getLocationOnScreen(Util.loc);
        final int centerX = Util.loc[0] + mtvSlider.getWidth()/2;
        final int centerY = Util.loc[1] + mtvSlider.getHeight()/2;

        float scaleRing = 1f;
        scv.addRing(centerX, centerY, 0.8f, scaleRing, true);

        Util.setPosXY(ivHand, centerX, centerY, false);
        scv.addView(ivHand);

        scv.btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aindaMoverIvHand = false;
                // The flag is cleared first, so a loop pass that is already playing ends and does
                // not start another.
                scv.animarExibir(false, false, true, new ShowCaseView.AnimacaoListener() {
                    @Override
                    public void onAnimacaoFinalizada() {
                        ObvaVoActivity.thiz.PCC.mtvSlider.stopDrag();
                        exibirShowPlayRecord(parent);
                    }
                });

                AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                alphaAnimation.setDuration(300);
                // fillAfter keeps the hand invisible after the fade, until the posted removal
                // runs.
                alphaAnimation.setFillAfter(true);
                alphaAnimation.setAnimationListener(new Util.AnimationListenerAdapterUtil(){
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The removal is posted to run after the animation callback returns,
                        // rather than inside it.
                        scv.post(new Runnable() {
                            @Override
                            public void run() {
                                scv.removeView(ivHand);
                            }
                        });
                    }
                });
                ivHand.startAnimation(alphaAnimation);

            }
        });

        // Waits for the overlay's first layout pass before animating; the listener removes itself,
        // so the animation starts only once.
        scv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Util.removerGlobalLayout(scv, this);

                scv.animarExibir(true, new ShowCaseView.AnimacaoListener() {
                    @Override
                    public void onAnimacaoFinalizada() {
                        int larguraSeekavel = ObvaVoActivity.thiz.PCC.mtvSlider.getLarguraOffSetThumb();

                        // First sweep goes from the centre to the right end over 800 ms, e.g.
                        // centerX 500 and offset width 300 (halved by integer division to 150)
                        // gives 500 to 650.
                        ObjectAnimator xiAnim = ObjectAnimator.ofFloat(ivHand, "x", centerX, centerX + larguraSeekavel/2);
                        xiAnim.setDuration(800);
                        xiAnim.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                // A drag starts on the slider, and each animation frame then feeds
                                // the hand's x to dragTo, so the slider thumb follows the hand.
                                ObvaVoActivity.thiz.PCC.mtvSlider.startDrag(0, 0);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if(aindaMoverIvHand){
                                    scv.post(new Runnable() {
                                        // paraEsqerda starts true, so the first loop pass goes
                                        // right to left, from centerX + half to centerX - half
                                        // (650 to 350 in the example), then the direction flips.
                                        boolean paraEsqerda = true;

                                        @Override
                                        public void run() {
                                            if (aindaMoverIvHand) {
                                                float xFinalLoop = (centerX - larguraSeekavel / 2);
                                                float xFinalLoop2 = (centerX + larguraSeekavel / 2);


                                                ObjectAnimator xiAnim = ObjectAnimator.ofFloat(ivHand, "x", paraEsqerda ? xFinalLoop2 : xFinalLoop, paraEsqerda ? xFinalLoop : xFinalLoop2);
                                                // The duration is twice the first sweep's 800 ms
                                                // because each pass covers the full width instead of
                                                // half of it.
                                                xiAnim.setDuration(1600);
                                                xiAnim.addListener(new AnimatorListenerAdapter() {
                                                    public void onAnimationEnd(Animator animation) {
                                                        paraEsqerda = !paraEsqerda;
                                                        // getRnLoop returns this Runnable, because inside
                                                        // the listener this would mean the listener. The
                                                        // Runnable posts itself again, and the flag check at
                                                        // the top of run ends the loop.
                                                        scv.post(getRnLoop());
                                                    }
                                                });
                                                xiAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                                    @Override
                                                    public void onAnimationUpdate(ValueAnimator animation) {
                                                        float valorX = (float) animation.getAnimatedValue();
                                                        ObvaVoActivity.thiz.PCC.mtvSlider.dragTo(Math.round(valorX), 0);
                                                    }
                                                });


                                                xiAnim.start();
                                            }
                                        }

                                        public Runnable getRnLoop() {
                                            return this;
                                        }
                                    });
                                }
                            }
                        });
                        xiAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float valorX = (float) animation.getAnimatedValue();
                                ObvaVoActivity.thiz.PCC.mtvSlider.dragTo(Math.round(valorX), 0);
                            }
                        });
                        xiAnim.start();
                    }
                });

            }
        });
    }

    public void exibirShowPlayRecord(ViewGroup parent){
        scv = getShowCaseView(parent);
        ViewGroup llShowCase = scv.carregarLayout(R.layout.showcase_pcc_playrecord, parent.getContext());
        // Title, explanation and OK button are hidden, so this step shows only the moving ring.
        scv.tvTitulo.setVisibility(View.INVISIBLE);
        scv.tvExplicacao.setVisibility(View.INVISIBLE);
        scv.btnOk.setVisibility(View.INVISIBLE);
        scv.btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scv.animarExibir(false, null);
                // Clearing scv ends the tour: exibindoShowCase returns false and getShowCaseView
                // will build a new overlay.
                scv = null;
            }
        });

        scv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Util.removerGlobalLayout(scv, this);

                // Expects at least one ring already in scv.rings and uses the first one.
                ShowCaseView.Ring r1 = scv.rings.get(0);
                ObvaVoActivity.thiz.PCC.btnRec.getLocationOnScreen(Util.loc);
                // The offset runs from the ring centre to the record button's left screen edge,
                // not its centre. For example, a button at x 120 and a ring at 500 gives a shift
                // of -380 px.
                float despXpara1 = Util.loc[0] - r1.centerX;
                Animator moverParaAnim = r1.getTranslationXAnimator((int) despXpara1, 600, scv);
                // Shrinks by a fixed 0.1 over the same 600 ms as the move, so both finish
                // together.
                Animator shrinkAnim = r1.getScaleAnimator(r1.scale, r1.scale-0.1f, 600, scv);
                r1.iniciarAnimators(moverParaAnim, shrinkAnim);

                moverParaAnim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The overlay is shown again only after the ring has arrived, with an
                        // empty completion callback.
                        scv.animarExibir(true, false, true, new ShowCaseView.AnimacaoListener() {
                            @Override
                            public void onAnimacaoFinalizada() {

                            }
                        });
                    }
                });
            }
        });
    }

    public boolean exibindoShowCase(){
        return scv!=null;
    }

    /**
     * Keys for the margin values that the third getRlp turns from dp into pixels.
     */
    enum  RlParams{
        LEFT_MARGIN, TOP_MARGIN, BOTTOM_MARGIN
    }

    /**
     * Each value is added with addRule(verb), which needs no anchor view, e.g.
     * RelativeLayout.CENTER_IN_PARENT.
     */
    public static RelativeLayout.LayoutParams getRlp(int... alignRules){
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        for(int a : alignRules) rlp.addRule(a);
        return rlp;
    }
    public static RelativeLayout.LayoutParams getRlp(int[][] atributosPraca, int... alignRules){
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Each inner array is read as {verb, anchor view id} and must hold at least two elements.
        for(int [] i : atributosPraca) rlp.addRule(i[0], i[1]);
        for(int a : alignRules) rlp.addRule(a);
        return rlp;
    }

    /**
     * Null arrays are skipped. Anchor rules go in before the plain alignment rules, so a verb that
     * appears in both ends up with the value from alignRules.
     */
    public static RelativeLayout.LayoutParams getRlp(Pair<RlParams, Integer>[] atributosXml, int[][] atributosPraca, int... alignRules){
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if(atributosXml != null)
            for(Pair<RlParams, Integer> p : atributosXml){
                switch (p.first){
                    case LEFT_MARGIN:
                        rlp.leftMargin = Util.getDp(p.second);
                        break;
                    case TOP_MARGIN:
                        rlp.topMargin = Util.getDp(p.second);
                        break;
                    case BOTTOM_MARGIN:
                        rlp.bottomMargin = Util.getDp(p.second);
                        break;
                }
            }

        if(atributosPraca != null)
            for(int [] i : atributosPraca) rlp.addRule(i[0], i[1]);

        if(alignRules != null) for(int a : alignRules) rlp.addRule(a);
        return rlp;
    }
}
