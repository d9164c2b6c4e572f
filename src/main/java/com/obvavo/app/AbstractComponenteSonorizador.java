/*
 * RelativeLayout base for sound-producing components, which builds a LayoutConfiguration from the
 * subclass and assembles it across two layout passes. The configuration is initialized in the
 * constructor and pre-assembled after the first pass ends. montarLayout and posMontarLayout run
 * after the next pass, and only then does chamarOnMontouLayoutActivity run. The class also
 * forwards move gestures, fading and drawing-cache teardown to the layout configuration. It keeps
 * its own list of touch listeners and fades an overlay after a register load while the activity
 * blocks touches.
 */
package com.obvavo.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.app.util.Util;
import com.obvavo.free.R;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractComponenteSonorizador extends RelativeLayout implements Esmaecable {

    public abstract LayoutConfiguration getLayoutConfiguration();

    public abstract LayoutConfiguration instanciarLayoutConfiguration();

    /**
     * Retorna o drawable do iv_arrow_mover usado ao mover o componente sonorizador.
     */
    public int getResDwbIvArrowMoverComponente() {
        return R.drawable.arrow_mover_componente_sonorizador_quatro_tiny;
    }

    public abstract void chamarOnMontouLayoutActivity();

    public abstract AbstractPainelAjustes getPainelAjustes();

    public AbstractComponenteSonorizador(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This is called from the base constructor, so a subclass's instanciarLayoutConfiguration
        // runs before that subclass's own field initializers and constructor body.
        final LayoutConfiguration layoutConfiguration = instanciarLayoutConfiguration();
        layoutConfiguration.init();

        //pré montar layout ao fim do primeiro layout
        Util.chamarOnFimLayout(this, new Runnable() {
            @Override
            public void run() {
                layoutConfiguration.preMontarLayout();

                //montar e pós montar layout ao fim do layout seguinte
                Util.chamarOnFimLayout(AbstractComponenteSonorizador.this, new Runnable() {
                    @Override
                    public void run() {
                        layoutConfiguration.montarLayout();

                        layoutConfiguration.posMontarLayout();

                        //informa a ObvaVoActivity que montou o layout do componente sonorizador
                        chamarOnMontouLayoutActivity();
                    }
                });
            }
        });
    }

    @Override
    public boolean hasOverlappingRendering() {
        // Returning false lets the framework apply alpha to this view without an offscreen layer.
        return false;
    }

    public List<View.OnTouchListener> listOnTouchListener;

    public void processarAjustandoMover(MotionEvent event, boolean ignorarMovimentoEmX) {
        // Masking keeps only the action code and drops the pointer index of multi-touch events.
        int acao = event.getAction() & MotionEvent.ACTION_MASK;

        // Gestures with more than one pointer are ignored entirely, so none of the move steps runs
        // for them, pararMover included.
        if (event.getPointerCount() == 1) {
            switch (acao) {
                case MotionEvent.ACTION_DOWN:
                    getLayoutConfiguration().iniciarMover(event, false, true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    getLayoutConfiguration().duranteMover(event, ignorarMovimentoEmX, true);
                    break;
                // Any other single-pointer action, such as ACTION_UP or ACTION_CANCEL, ends the
                // move.
                default:
                    getLayoutConfiguration().pararMover(event, true);
            }
        }
    }

    /**
     * Anima o esmaecimento da região após carregar um registro, bloqueando os toques durante a animação.
     */
    public void animarAposCarregarRegistro(final Registro.RegiaoRegistro regiaoRegistro) {
        ObvaVoActivity activ = ObvaVoActivity.thiz;
        // Touches stay blocked until onAnimationEnd enables them again.
        activ.toquesPermitidos = false;

        final LayoutConfiguration layoutConfiguration = getLayoutConfiguration();

        // The overlay is created, animated and removed here only if none existed before. An
        // overlay that was already present is left untouched.
        final boolean criarIvEsmaecer = layoutConfiguration.esmaecableComponent.ivEsmaecer == null;
        if (criarIvEsmaecer) {
            layoutConfiguration.adicionarIvEsmaecer();
            // Outside DBA mode the overlay is resized. For BAIXOS_NOTAS it covers two button
            // heights anchored to the bottom, for example 80 px at y = height - 80 with 40 px
            // buttons. For BAIXOS_ACORDES it covers three heights at its current position.
            if (!Util.isDBA()) {
                if (regiaoRegistro.equals(Registro.RegiaoRegistro.BAIXOS_NOTAS)) {
                    int altura = Math.round(layoutConfiguration.getAlturaBotao(null) * 2);
                    layoutConfiguration.esmaecableComponent.ivEsmaecer.getLayoutParams().height = altura;
                    layoutConfiguration.esmaecableComponent.ivEsmaecer.setY(layoutConfiguration.getView().getHeight() - altura);
                } else if (regiaoRegistro.equals(Registro.RegiaoRegistro.BAIXOS_ACORDES)) {
                    int altura = Math.round(layoutConfiguration.getAlturaBotao(null) * 3);
                    layoutConfiguration.esmaecableComponent.ivEsmaecer.getLayoutParams().height = altura;
                }

                if (regiaoRegistro.equals(Registro.RegiaoRegistro.BAIXOS_NOTAS) || regiaoRegistro.equals(Registro.RegiaoRegistro.BAIXOS_ACORDES)) {
                    layoutConfiguration.esmaecableComponent.ivEsmaecer.getLayoutParams().height = Math.round(layoutConfiguration.getAlturaBotao(null) * (regiaoRegistro.equals(Registro.RegiaoRegistro.BAIXOS_NOTAS) ? 2 : 3));
                }
            }
        }

        ValueAnimator animacao = ValueAnimator.ofFloat(0, 1).setDuration(ObvaVoActivity.DURACAO_ANIMACAO_DEFAULT * 3L);
        animacao.setInterpolator(new DecelerateInterpolator());
        animacao.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float intepolado = animation.getAnimatedFraction();

                float f;
                // Alpha rises and then falls in a triangle over the eased fraction: 0.25 gives
                // 0.5, 0.5 gives 1 and 0.75 gives 0.5.
                if (intepolado < 0.5f) {
                    f = Util.lerp(0.0f, 1.0f, intepolado * 2f);
                } else {
                    f = Util.lerp(1.0f, 0.0f, intepolado * 2f - 1.0f);
                }

                if (criarIvEsmaecer) {
                    if (layoutConfiguration.esmaecableComponent.ivEsmaecer != null) {
                        layoutConfiguration.esmaecableComponent.ivEsmaecer.setAlpha(f);
                    }
                }
            }
        });
        animacao.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (criarIvEsmaecer) {
                    layoutConfiguration.removerIvEsmaecer();
                }
                ObvaVoActivity.thiz.toquesPermitidos = true;
            }
        });
        animacao.start();
    }

    public boolean toquesHabilitados = true;


    @Override
    public void onEsmaecer(boolean onEsmaecer) {
        getLayoutConfiguration().onEsmaecer(onEsmaecer);
    }

    public void addOnTouchListener(OnTouchListener onTouchListener) {
        // The list is created on the first add and may hold the same listener more than once.
        if (listOnTouchListener == null) {
            listOnTouchListener = new ArrayList<>();
        }
        listOnTouchListener.add(onTouchListener);
    }

    public void removeOnTouchListener(OnTouchListener onTouchListener) {
        if (listOnTouchListener != null) {
            listOnTouchListener.remove(onTouchListener);
            // An emptied list is set back to null, so null means there are no listeners and
            // readers must check for it.
            if (listOnTouchListener.isEmpty()) {
                listOnTouchListener = null;
            }
        }
    }

    /**
     * The listener passed in is discarded, so this method never sets the framework's touch
     * listener; listeners are registered through addOnTouchListener.
     */
    @Override
    public void setOnTouchListener(OnTouchListener l) {

    }

    @Override
    public void destroyDrawingCache() {
        // After the view's own cache is cleared, the configuration's cached views are cleared too.
        super.destroyDrawingCache();
        getLayoutConfiguration().destroyDrawingCacheView();
    }

}
