/*
 * Builds the splash overlay, fades in its titles and progress bar, and advances a simulated
 * loading bar until the exit sequence starts. The overlay is inflated and added to the activity's
 * global root by inicializar, and exibir then starts the entrance. A self-rescheduling runnable
 * pushes the bar forward through setProgressComAnim. animarSaida sets the shared fechando flag,
 * which stops that loop and freezes the bar's visuals. It then fades the texts, zooms and fades
 * the overlay out while scaling ssVVGInicioSplashscreen up, and finally removes everything and
 * runs the caller's callback plus startup tasks.
 */
package com.obvavo.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.app.util.Util;
import com.obvavo.app.view.ClippableImageView;
import com.obvavo.app.view.KnobView;
import com.obvavo.free.R;

import org.codechimp.apprater.AppRater;

public class SplashScreen {
    /**
     * Set once the exit begins; the progress loop and setProgress check it so the bar no longer
     * changes during the exit animation.
     */
    boolean fechando;
    /**
     * True from exibir until the exit animation has finished and the overlay has been removed.
     */
    public boolean isAtiva;

    public TextView tvCarregandoSons;

    /**
     * Current animation of the progress bar; setProgressComAnim replaces it on each call.
     */
    private ValueAnimator animCtrlProgress;

    ValueAnimator animCtrlRlSS;
    public TextView[] tvsTits;
    public View vProgress;
    public View vProgressBg;

    /**
     * View that grows from 1/6 to full scale during the exit; it is set elsewhere and must be
     * non-null before animarSaida runs.
     */
    public ClippableImageView ssVVGInicioSplashscreen;

    public ViewGroup root;

    /**
     * Last clamped progress in 0..1; new animations start from it and only move forward past it.
     */
    private float progressAtual;

    /**
     * Inflates the layout without attaching it, hides every title and progress view so exibir can
     * fade them in, and adds the root to the activity's global root.
     */
    public void inicializar(ViewGroup pai) {
        LayoutInflater inflater = LayoutInflater.from(pai.getContext());
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.splashscreen_layout, pai, false);
        this.root = root;

        tvCarregandoSons = this.root.findViewById(R.id.tvCarregandoSons);
        vProgress = this.root.findViewById(R.id.vProgress);
        vProgressBg = this.root.findViewById(R.id.vProgressBackground);

        this.tvsTits = new TextView[]{

                this.root.findViewById(R.id.tvTitA)
                , this.root.findViewById(R.id.tvTitCcordion)
                , this.root.findViewById(R.id.tvTitD)
                , this.root.findViewById(R.id.tvTitIatonic)

        };

        for (TextView tvTit : tvsTits) {
            tvTit.setAlpha(0F);
        }

        tvCarregandoSons.setAlpha(0F);

        vProgressBg.setAlpha(0F);
        vProgress.setAlpha(0F);

        ajustarTit();

        Util.aa().addViewAoRootGlobal(root);

        final long tInicio = System.currentTimeMillis();
        // Copies the window's decor background into a screen-sized bitmap and uses it as root's
        // own background; the zoom and fade at exit act on this copy.
        converterBgLayerEmBitmap();

        long dtLog = System.currentTimeMillis() - tInicio;

        // After root has been laid out, the window background is cleared because root already
        // paints a bitmap copy of it.
        Util.chamarOnFimLayout(root, new Runnable() {
            @Override
            public void run() {
                Util.aa().getWindow().setBackgroundDrawable(null);
            }
        });
    }

    public void exibir() {
        isAtiva = true;
        // A single Animation instance is started on every title and progress view so that they
        // enter in step.
        Animation anim = AnimationUtils.loadAnimation(Util.aa(), R.anim.anim_pbcar_tvcar_entrada_splashscreen);
        for (TextView tvTit : tvsTits) {

            tvTit.setAlpha(1F);
            tvTit.startAnimation(anim);
        }

        vProgressBg.setAlpha(1F);
        vProgress.setAlpha(1F);

        tvCarregandoSons.setAlpha(1F);

        vProgressBg.startAnimation(anim);

        vProgress.startAnimation(anim);

        tvCarregandoSons.startAnimation(anim);

        animarFakeProgressConstanteCresence();

        Util.delay(2400L, new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Flattens the decor view's background drawable into an ARGB_8888 bitmap sized to the screen
     * (Util.getTamTela) and sets it as root's background.
     */
    private void converterBgLayerEmBitmap() {
        Drawable bd = Util.aa().getWindow().getDecorView().getBackground();
        BitmapDrawable bdFlattFinal = Util.flatLayerDrawableToBitmapDrawable(bd, Util.getTamTela().x, Util.getTamTela().y, root.getResources(), Bitmap.Config.ARGB_8888);
        root.setBackground(bdFlattFinal);
    }

    /**
     * The stored value is clamped to 0..1, but the bar's X scale uses the raw value times root's
     * width. For example, with a width of 1080 and a progress of 0.5, the scale is 540. While
     * fechando is set, only the stored value changes.
     */
    public void setProgress(float progress) {
        this.progressAtual = Util.clamp(progress, 0F, 1F);
        if (!fechando) {
            vProgress.setScaleX(progress * root.getWidth());
        }
    }

    /**
     * Animates from the current progress to toProgress over 1000 ms. Targets at or below the
     * current value are ignored, so the bar never moves backwards.
     */
    public void setProgressComAnim(final float toProgress) {
        if (toProgress <= progressAtual) {
            return;
        }
        Util.checkCancelAnim(animCtrlProgress);

        animCtrlProgress = ValueAnimator.ofFloat(progressAtual, toProgress)
                .setDuration(1000L);
        animCtrlProgress.setInterpolator(new InterpoladorDeceleratePlus());
        animCtrlProgress.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float aniAtual = (float) animation.getAnimatedValue();
                setProgress(aniAtual);
            }
        });
        animCtrlProgress.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
        animCtrlProgress.start();

    }

    /**
     * Simulated loading. Starts at once, then every 300 ms adds 0.015 to the current animated
     * value and animates toward it. The steps overlap because each animation lasts 1000 ms. The
     * loop stops when fechando is set or when the next target would reach 1. For example, at a
     * progress of 0.99 the target would be 1.005, so it returns.
     */
    private void animarFakeProgressConstanteCresence() {
        Util.delay(0L, new Runnable() {
            @Override
            public void run() {
                if (fechando) {
                    return;
                }
                float percentForaCalcProgress = 0.0125F + 0.0025F;
                float newTo = progressAtual + percentForaCalcProgress;
                if (newTo >= 1F) {
                    return;
                }
                long duracao = 300L;
                setProgressComAnim(newTo);
                Util.delay(duracao, this);
            }
        });
    }

    private void ajustarTit() {
        TextView tvTitA = root.findViewById(R.id.tvTitA);
        TextView tvTitCcordion = root.findViewById(R.id.tvTitCcordion);

    }

    /**
     * Changes the opacity of root's background bitmap only, with dAlpha in 0..255; the child views
     * are not affected.
     */
    private void aplicarAlpha(int dAlpha) {
        if (root != null && root.getBackground() != null) {
            root.getBackground().setAlpha(dAlpha);
        }

    }

    /**
     * Exit sequence. The texts fade out first. When that fade ends, root zooms from 1 to 7 while
     * its background fades out. A quarter of the duration later, ssVVGInicioSplashscreen scales
     * up. When the zoom ends, the overlay is torn down and onFimAnimacao runs.
     */
    public void animarSaida(final Runnable onFimAnimacao) {
        fechando = true;
        Util.checkCancelAnim(animCtrlProgress);
        setProgressComAnim(1F);

        final ObvaVoActivity aa = Util.aa();

        final GerenciadorLayout gl = aa.gl;
        // With a scaleAnimSS of 1 this gives 1300 ms. The text fade below lasts 1300 × 0.1538 ≈
        // 199 ms, and the accordion delay is 325 ms.
        final long duracao = gl.scaleAnimSS * 1300L;

        long delayAnimTit = (long) (duracao * 0.1538F);
        Animation animTit = getAnimacaoTextos(true, delayAnimTit);
        Animation animTit2 = getAnimacaoTextos(false, delayAnimTit);

        int idxViewBeradeira = aa.rlRootGlobal.indexOfChild(ssVVGInicioSplashscreen);
        gl.adicionarViewBeradeira(idxViewBeradeira);

        // The listener is attached before startAnimation is called below, so the next phase starts
        // when the text fade finishes.
        animTit.setAnimationListener(new Util.AnimationListenerAdapterUtil() {
            @Override
            public void onAnimationEnd(Animation animation) {
                for (TextView tvTit : tvsTits) {
                    tvTit.setVisibility(View.INVISIBLE);
                }
                tvCarregandoSons.setVisibility(View.INVISIBLE);
                vProgress.setVisibility(View.INVISIBLE);
                vProgressBg.setVisibility(View.INVISIBLE);

                // Only the animated fraction is read, so the 1 → 0 values are not used. The linear
                // interpolator keeps the scale change linear in time.
                animCtrlRlSS = ValueAnimator.ofFloat(1F, 0F).setDuration(duracao);

                animCtrlRlSS.setInterpolator(new LinearInterpolator());
                final AccelerateInterpolator ai = new AccelerateInterpolator();
                animCtrlRlSS.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float aniAtual = animation.getAnimatedFraction();
                        float f = Util.lerp(1F, 7F, aniAtual);
                        root.setScaleX(f);
                        root.setScaleY(f);

                        // The accelerate curve keeps the background mostly opaque early on. For
                        // example, at a fraction of 0.5 it gives 0.25, so the alpha is about 191.
                        float aniAtualAlpha = ai.getInterpolation(aniAtual);
                        aplicarAlpha((int) Util.lerp(255F, 0F, aniAtualAlpha));

                    }
                });
                animCtrlRlSS.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        aa.rlGlobalAccordion.restaurarVirtualViewGroup();

                        isAtiva = false;
                        // Restores full opacity on the background drawable before root is detached
                        // and its drawables are unbound.
                        aplicarAlpha(0xFF);
                        Util.removerViewFromParent(root);
                        aa.unbindDrawables(root);

                        // Clears the activity's reference so the finished splash can be
                        // garbage-collected.
                        aa.splashScreen = null;
                        System.gc();

                        Util.dispatchRunnable(onFimAnimacao);

                        aa.gerenciadorTutorialTips.iniciarSequenciaTips(aa.gerenciadorTutorialTips.sequenciaTipsPCInicial);

                        AlertDialog.Builder dialogBuilder = AppRater.app_launched(Util.aa());
                        if (dialogBuilder != null) {
                            AlertDialog dialog = dialogBuilder.create();
                            Util.estilizarEExibirAlertDialog(dialog);
                        }

                        // On dual-panel layouts with a 7-inch or larger screen, the first launch
                        // records the preference and expands the panel. Otherwise the panel is
                        // expanded only when manterPCAberto is set.
                        if (Util.isDualPanel()) {
                            String nomePrefs = "primeiraVezAbriuAppAbrirPC";
                            if (Util.ehTela7Mais() && !Util.configuracoesPreferences.contains(nomePrefs)) {
                                Util.salvarConfigPref(nomePrefs, true);
                                aa.PCC.btnExpandir.performClick();
                            } else {
                                if (((PainelCentralPrincipal)aa.PC).manterPCAberto){
                                    aa.PCC.btnExpandir.performClick();
                                }
                            }
                        }

                        // The volume knobs are animated only when Util.isDBA() returns true.
                        if (Util.isDBA()) {
                            aa.knobVolumeBaixos.animar(true, aa.tempoAnimacaoAbrindoKnobs, false, new KnobView.AnimationManualListener() {
                                @Override
                                public void onAnimacaoManualEnd() {
                                }
                            });
                            aa.knobVolumeTeclado.animar(true, aa.tempoAnimacaoAbrindoKnobs, false, null);
                        }
                    }
                });
                animCtrlRlSS.start();

                // For example, with 1300 ms this gives 325 ms, so the accordion animation lasts
                // the remaining 975 ms and ends together with the root zoom.
                long delayComecarAccordion = duracao / 4L;
                Util.delay(delayComecarAccordion, new Runnable() {
                    // Maps a fraction in 0..1 to a scale between 1/6 and 1, applies it around the
                    // center, and tells the layout manager to move the edge views to match.
                    void aplicarEscalaEAlphassVVG(float aniAtual) {
                        float minScale = 1F / 6F;
                        float f = Util.lerp(minScale, 1F, aniAtual);

                        ssVVGInicioSplashscreen.setScaleX(f);
                        ssVVGInicioSplashscreen.setScaleY(f);

                        gl.atualizarViewsBeradeiras(ssVVGInicioSplashscreen, f, 0.5F, 0.5F);
                    }

                    @Override
                    public void run() {
                        ssVVGInicioSplashscreen.setVisibility(View.VISIBLE);

                        aplicarEscalaEAlphassVVG(0F);

                        // getAnimatedFraction returns the decelerated fraction from 0 to 1, so the
                        // view grows quickly at first. The 1 → 0 values are ignored.
                        ValueAnimator animCtrlSS = ValueAnimator.ofFloat(1F, 0F).setDuration(duracao - delayComecarAccordion);
                        animCtrlSS.setInterpolator(new DecelerateInterpolator());
                        animCtrlSS.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float aniAtual = animation.getAnimatedFraction();
                                aplicarEscalaEAlphassVVG(aniAtual);
                            }
                        });
                        animCtrlSS.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // After the scale-up, the edge views and the splash view are
                                // removed and its bitmaps are released; the field is then null.
                                gl.removerViewsBeradeira();
                                Util.removerViewFromParent(ssVVGInicioSplashscreen);
                                Util.disposeBitmaps(ssVVGInicioSplashscreen);
                                ssVVGInicioSplashscreen = null;
                            }
                        });
                        ssVVGInicioSplashscreen.clearAnimation();
                        animCtrlSS.start();
                    }
                });
            }
        });
        for (TextView tvTit : tvsTits) {
            tvTit.startAnimation(animTit);
        }
        tvCarregandoSons.startAnimation(animTit);
        vProgress.startAnimation(animTit);
        vProgressBg.startAnimation(animTit);
    }

    /**
     * Returns a set holding only an accelerating 1 → 0 alpha fade lasting tempoTransicao.
     * fillAfter keeps the views invisible until their visibility is set.
     */
    private Animation getAnimacaoTextos(boolean ehSubir, long tempoTransicao) {
        Animation animAlpha = new AlphaAnimation(1.0F, 0);
        final long delayDoTranslate = tempoTransicao;
        animAlpha.setDuration(delayDoTranslate);
        animAlpha.setInterpolator(new AccelerateInterpolator());
        animAlpha.setFillAfter(true);

        // Slide out up or down; built but not added to the returned set
        TranslateAnimation slideOutUp = new TranslateAnimation(
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                (ehSubir) ? -1.0f : 1f);
        slideOutUp.setDuration(delayDoTranslate);
        slideOutUp.setInterpolator(new DecelerateInterpolator());
        slideOutUp.setFillAfter(true);

        AnimationSet set = new AnimationSet(false);
        set.setDuration(delayDoTranslate);
        set.setFillAfter(true);

        set.addAnimation(animAlpha);
        return set;
    }

}
