/*
 * Drives the keyboard's on-screen geometry: dragging it with touch, sliding it for the lower
 * settings panel, temporarily resizing it through inset drawables, and applying layout
 * corrections. Drags run in order iniciarMoverTeclado, duranteMoverTeclado, pararMoverTeclado,
 * sharing isMovendo, pDown and ultEvent. Height adjustment runs onPreAjustarAltura, then
 * onDuranteAjustarAltura any number of times, then onPosAjustarAltura. The pre step fills the
 * caches that the during step reads, and the post step resets them. The list of movement
 * restrictions is built once and kept in a static field that all instances share.
 */
package com.obvavo.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.app.util.Util;
import com.obvavo.free.R;

import java.util.Arrays;

public class TecladoDeBotoesCommons {
    /**
     * Height for default dividers, set in the constructor from Util.getDp(24).
     */
    public int ALTURA_DIVIDER_BG_DEFAULT;
    public  int idxColunaCentralAjusteDistanciaHorizontal;
    ObvaVoActivity aa;
    public Drawable drawableBgBordasInsetCache; //Um cache pra gente nun carregar o drawable direto no view ao calcular o inset, essa variável é setada no método onPreAjustarAltura
    /**
     * Default sizing spans the full screen width at the default divider height; the constructor
     * replaces it only when given a non-null listener.
     */
    TamDividersListener tamDividersListener = new TamDividersListener() {
        public Point getTamanhoDivider(int idxDivider) {
            return new Point(Util.getTamTela().x, ALTURA_DIVIDER_BG_DEFAULT);
        }
    };
    /**
     * Stays null unless the constructor receives a listener.
     */
    PosDividersListener posDividersListener;

    /**
     * Reset to (0,0) when a drag stops, so the subtraction in iniciarMoverTeclado starts each new
     * drag from the raw touch coordinates.
     */
    PointF pDown = new PointF();
    /**
     * Last pointer position seen; duranteMoverTeclado subtracts it from each event to get
     * per-event deltas, then overwrites it.
     */
    PointF ultEvent = new PointF();

    /**
     * Static, so it is filled on the first obterTodasRestricoes call, and the Stradella and
     * dual-panel checks made then apply to every later instance.
     */
    static GerenciadorLayout.AbstractRestricaoMovimento[] todasRestricoes;
    /**
     * Set only by iniciarMoverTeclado; it gates the during and stop steps, so moves without a
     * valid start are ignored.
     */
    boolean isMovendo;

    /**
     * Null listeners keep the defaults declared on the fields.
     */
    public TecladoDeBotoesCommons(ObvaVoActivity aa, int numMaxDividersTeclado, int idxColunaCentralAjusteDistanciaHorizontal, TamDividersListener tamDividersListener, PosDividersListener posDividersListener) {
        this.aa = aa;
        this.idxColunaCentralAjusteDistanciaHorizontal = idxColunaCentralAjusteDistanciaHorizontal;
        ALTURA_DIVIDER_BG_DEFAULT = Util.getDp(24);
        if(tamDividersListener!=null)this.tamDividersListener = tamDividersListener;
        if(posDividersListener!=null)this.posDividersListener = posDividersListener;
    }



    //region dividers
    public interface TamDividersListener{
        Point getTamanhoDivider(int idxDivider);
    }

    public interface PosDividersListener{
        float getPosYDivider(int idxDivider);
    }

    /**
     * FIT_XY stretches the drawable to the given size, and X centres it horizontally: with a 1080
     * screen width and largura 1000, X is 40.
     */
    private ImageView criarDivider(int largura, int altura) {
        ImageView ivDivider = new ImageView(aa.teclado.getContext());
        ivDivider.setImageResource(R.drawable.divider_teclado_dba);
        ivDivider.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(largura, altura);
        ivDivider.setX((Util.tamTela.x-largura)/2f);
        ivDivider.setLayoutParams(lps);

        return ivDivider;
    }

    public void criarDividers() {
    }
    //endregion

    public void atualizarPosicoesDividersBg(int numLinhasBotoesAtualmente) {
    }

    /**
     * Slides the keyboard contents by the panel height h, down when opening (0 to h) and up when
     * closing (0 to -h). Each frame adds only the step since the previous frame, e.g. values 0,
     * 120, 200, 300 give deltas 120, 80, 100, which sum to h.
     */
    public void abrirPainelAjustesBaixos(final boolean abrir, final ObvaVoActivity.OnAnimacaoPainelAjustesListener onFimAnimacaoListener)  {
        final TecladoConfigurationNovo tc = aa.teclado.tecladoConfiguration;

        if(abrir) {
            // The fade overlay must exist before the animator starts so update frames can fade it
            // in; it is removed only at the end of a closing animation.
            tc.adicionarIvEsmaecer();
        }

        final int h = aa.painelAjustesBaixos.getHeight();
        final Drawable dBgInterno = aa.teclado.getBackground();

        ValueAnimator animator = ValueAnimator.ofInt(0, abrir ? h : -h).setDuration(1l * ObvaVoActivity.DURACAO_ANIMACAO_DEFAULT);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Holds the previous animated value; a fresh listener per call means every animation
            // starts from 0.
            int anterior = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int y = (int) animation.getAnimatedValue();
                int delta = y - anterior;
                anterior = y;

                // Top inset y with bottom inset -y shifts the background down by y without
                // changing its height, keeping it aligned with the moved buttons.
                aa.teclado.setBackground(new InsetDrawable(dBgInterno, 0, y, 0, -y));
                aa.teclado.setPadding(0,0,0,0);

                for (Botao b : aa.teclado.tecladoConfiguration.arrayBotoes) {
                    b.setPosY(b.getY() + delta, true);
                }
                tc.atualizarPosicoesDividersBg();
                if(tc.esmaecableComponent.ivEsmaecer!=null){
                    tc.esmaecableComponent.ivEsmaecer.setAlpha(abrir ? animation.getAnimatedFraction() : 1f-animation.getAnimatedFraction());
                    tc.esmaecableComponent.ivEsmaecer.setY(tc.esmaecableComponent.ivEsmaecer.getY() + delta);
                }
                // Shadow alpha runs from 0xFF toward 0 while opening and from 0 toward 200 while
                // closing, driven by the animated fraction.
                tc.dSombraTopo.setAlpha(Math.round(Util.lerp(abrir ? 0xFF : 0, !abrir ? 200f : 0f, animation.getAnimatedFraction())));
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // After closing, the shadow goes back to full 0xFF rather than staying at the 200
                // reached by the animation.
                if (!abrir) {
                    tc.removerIvEsmaecer();
                    tc.dSombraTopo.setAlpha(0xFF);
                }
                aa.onInnerFimAnimacaoAbrirPainelAjustes(abrir, aa.painelAjustesBaixos, onFimAnimacaoListener);
            }
        });
        animator.start();

        // Called right after start, so the wheel and slider animation runs alongside the slide.
        aa.onInnerAnimarWheelESlidersAbrirPainelAjustes(abrir, null, aa.painelAjustesBaixos, aa.baixaria.baixariaConfiguration.ativo);

    }

    /**
     * Inicia a movimentação do teclado, caso o toque intercepte o teclado e os toques estejam habilitados.
     * Esconde o slider de tamanho do painel de ajustes.
     */
    public void iniciarMoverTeclado(MotionEvent event) {
        TecladoConfigurationNovo tc = aa.teclado.tecladoConfiguration;
        // Intercepta is treated as a hit unless it returns -1; the drag also requires enabled
        // touches and no pending layout pass.
        boolean touch1ParaMover = Util.intercepta(aa.teclado, event, tc.paddingInteceptLeft, tc.paddingInteceptTop, tc.paddingInteceptRight, tc.paddingInteceptBottom, true)!=-1;
        touch1ParaMover = touch1ParaMover && aa.teclado.toquesHabilitados && !aa.teclado.isLayoutRequested();

        if (touch1ParaMover) {
            pDown.set(event.getX() - pDown.x, event.getY() - pDown.y);
            ultEvent.set(event.getX(), event.getY());

            aa.painelAjustesTeclado.animarExibirSliderTam(false);
            isMovendo = true;
            // Must precede any duranteRolarLayout call made while dragging.
            Util.preRolarLayout(-1, null);
        }
    }

    /**
     * Builds the list lazily, dropping entries that are null because the Stradella or dual-panel
     * check failed.
     */
    public GerenciadorLayout.AbstractRestricaoMovimento[] obterTodasRestricoes() {
        if (todasRestricoes == null) {
            todasRestricoes = Util.findAll(Arrays.asList(
                    new GerenciadorLayout.AbstractRestricaoMovimento[]{Util.isBaixariaStradella() ? GerenciadorLayout.restricaoGapAcimaBaixaria : null,
                    GerenciadorLayout.restricaoGapCaixaRegTocouBottomTela,
                            GerenciadorLayout.restricaoGapTopPCTocouTopTela,
                            Util.isDualPanel() ? GerenciadorLayout.restricaoGapTopPCCTocouTopTelaComDescontoDoPC : null,
                    GerenciadorLayout.restricaoGapAbaixoTeclado,
                            Util.isDualPanel() ? GerenciadorLayout.restricaoGapPCCTocouBottomTela : null}
                    ), new Util.Predicado<GerenciadorLayout.AbstractRestricaoMovimento>() {
                public boolean apply(GerenciadorLayout.AbstractRestricaoMovimento x) {
                    return x != null;
                }
            }).toArray(new GerenciadorLayout.AbstractRestricaoMovimento[0]);
        }
        return todasRestricoes;
    }


    public void duranteMoverTeclado(MotionEvent event) {
        if (isMovendo) {
            // Deltas are measured against the previous event, not the initial touch.
            float dx = event.getX() - ultEvent.x, dy = event.getY() - ultEvent.y;

            ultEvent.set(event.getX(), event.getY());

            // Only the vertical delta is clamped by the restrictions; horizontal movement is
            // applied unclamped.
            dy = GerenciadorLayout.aplicarClampDeltaYBloqueios(dy, obterTodasRestricoes());

            Util.duranteRolarLayout(aa.actExt.getViewReferencialRolarLayout().getY()+dy);

            // The cast requires arrayBotoes to actually be a Tecla array at runtime, or it throws
            // ClassCastException.
            for (Tecla t : ((Tecla[]) (aa.teclado.tecladoConfiguration.arrayBotoes))) t.setPosX(t.getPosX() + dx, true);
        }
    }

    public void pararMoverTeclado(MotionEvent event) {
        if (isMovendo) {
            isMovendo = false;
            pDown.set(0, 0);

            aa.painelAjustesTeclado.animarExibirSliderTam(true);

            Util.posRolarLayout(-1, new Runnable() {
                public void run() {
                    aa.teclado.getLayoutConfiguration().carregarBotoesVisiveis(null);

                    float alturaPC = aa.PC.getHeight();
                    float yBaixaria = aa.baixaria.getY();
                    float metadePC = alturaPC / 2f;
                    // With a PC height of 400 (half 200): y 300 saves 500, y 100 saves 200, and y
                    // -50 saves 0.
                    Util.salvarConfigPref("posYBaixaria", yBaixaria + (yBaixaria >= metadePC ? metadePC : Math.abs(yBaixaria)));

                    // Reads baixos[4][15], so the bass grid must have at least 5 rows and 16
                    // columns here.
                    Util.salvarConfigPref("posXBaixaria", aa.baixaria.baixariaConfiguration.baixos[4][15].getX());

                    // Touches are re-enabled only once the layout scroll has finished and
                    // positions are saved.
                    aa.toquesPermitidos = true;
                }
            });
        }
    }

    //region LOGICA ROLAR LAYOUT
    /**
     * Seta a posição Y do teclado durante o movimento de rolar layout
     * @param y posição Y do movimento de rolar layout
     */
    public void onDuranteRolarLayout(float y) {
        aa.teclado.setY(y);
    }

    //region AJUSTAR ALTURA
    /**
     * Preparara para ajustar a altura.
     * Seta altura do teclado, guardando a altura que ela deveria está, setando a altura máxima
     */
    public void onPreAjustarAltura(final Runnable onFimGlobalLayoutListener) {
        final TecladoConfigurationNovo tc = aa.teclado.tecladoConfiguration;
        tc.ajustandoAlturaViaInset = true;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) aa.teclado.getLayoutParams();

        tc.alturaCalculadaInset = Math.round(tc.getAlturaBg());
        tc.alturaMaximaInsetCache = ((ViewGroup) aa.teclado.getParent()).getHeight();
        tc.dBgInternoCache = aa.teclado.getBackground();
        drawableBgBordasInsetCache = tc.bgBordas.getDrawable();

        lp.height = tc.alturaMaximaInsetCache;
        tc.bgBordas.getLayoutParams().height = lp.height;
        aa.teclado.requestLayout();
        // Started before the layout pass and cleared in the end-of-layout callback.
        aa.teclado.startAnimation(LayoutConfiguration.criarAnimationCongelar());
        Util.chamarOnFimLayout(aa.teclado, new Runnable() {
            public void run() {
                aa.teclado.clearAnimation();
                // Places the keyboard's top edge directly under PC's bottom edge.
                aa.teclado.setY(aa.PC.getY() + aa.PC.getHeight());
                onDuranteAjustarAltura(tc.alturaCalculadaInset);

                if (onFimGlobalLayoutListener != null)
                    onFimGlobalLayoutListener.run();
            }
        });
    }

    /**
     * Cortar a altura do teclado e do bg das bordas via inset
     */
    public void onDuranteAjustarAltura(int altura_calculada) {
        final TecladoConfigurationNovo tc = aa.teclado.tecladoConfiguration;
        tc.alturaCalculadaInset = altura_calculada;
        int insetBorda = tc.bgBordas.getHeight() - altura_calculada;
        int insetMaximo = tc.alturaMaximaInsetCache - altura_calculada;

        InsetDrawable insetBorda_ = new InsetDrawable(drawableBgBordasInsetCache, 0, 0, 0, insetBorda);
        tc.bgBordas.setImageDrawable(insetBorda_);
        // An InsetDrawable reports its insets as padding, which setting it on a view would apply,
        // so padding is reset to zero.
        tc.bgBordas.setPadding(0,0,0,0);

        InsetDrawable insetMax = new InsetDrawable(tc.dBgInternoCache, 0, 0, 0, insetMaximo);
        aa.teclado.setBackground(insetMax);
        aa.teclado.setPadding(0, 0, 0, 0);

        atualizarPosicoesDividersBg(tc.getNumLinhasBotoneiras());
    }

    /**
     * Pós ajustar a altura
     * Faz o wrap do teclado, habilita os toques permitidos novamente
     * e remove o gap caso o teclado não chegue ao fim da tela
     */
    public void onPosAjustarAltura(int altura_calculada, final Runnable onFimGlobalLayoutListener) {
        final TecladoConfigurationNovo tc = aa.teclado.tecladoConfiguration;

        // Touches stay blocked until the wrap's global layout completes.
        ObvaVoActivity.thiz.toquesPermitidos = false;
        fazerWrapDoTeclado(new Runnable() {
            public void run() {
                tc.ajustandoAlturaViaInset = false;
                ObvaVoActivity.thiz.toquesPermitidos = true;

                float y = aa.teclado.getY() + aa.teclado.getHeight();
                // With a 2000 screen height and a keyboard bottom at 1850, a 150 gap is removed.
                if (y < Util.tamTela.y) {
                    Util.animarRemoverGap(Util.tamTela.y - y, false);
                }
                if(onFimGlobalLayoutListener!=null)onFimGlobalLayoutListener.run();
            }
        });
        // Runs immediately, before the wrap callback, which waits for the next global layout.
        tc.alturaCalculadaInset = tc.alturaMaximaInsetCache = -1;
    }
    //endregion

    protected void fazerWrapDoTeclado(final Runnable fimOnGlobalLayoutListener) {
        TecladoConfigurationNovo tc = aa.teclado.tecladoConfiguration;
        RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) aa.teclado.getLayoutParams();
        lps.height = Math.round(tc.getAlturaBg());

        tc.bgBordas.getLayoutParams().height = lps.height;
        tc.atualizarBGTecladoBotoneiras(-1);
        aa.teclado.setPadding(0,0,0,0);
        tc.bgBordas.setImageDrawable(ContextCompat.getDrawable(aa.teclado.getContext(), R.drawable.bg_bordas_teclado));
        tc.bgBordas.setPadding(0,0,0,0);

        aa.teclado.requestLayout();
        if (fimOnGlobalLayoutListener != null) {
            aa.teclado.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    Util.removerGlobalLayout(aa.teclado, this);
                    fimOnGlobalLayoutListener.run();
                }
            });
        }
    }

    /**
     * Aligns the keyboard's bottom with the screen's bottom: screen height 2000 with a background
     * height of 700 gives 1300.
     */
    public float getPosicaoYDefault(int numRows, float alturaBotao, float distanciaVertical) {
        TecladoConfigurationNovo tc = aa.teclado.tecladoConfiguration;
        float h = tc.getAlturaBg(numRows, alturaBotao, distanciaVertical);
        return Util.getTamTela().y - h;
    }

    //region SISTEMA DE RESTRIÇÃO
    public void aplicarCorrecoesAtualizarLayout(boolean animarGaps, final Runnable onPosAplicarCorrecoes) {
        final TecladoConfigurationNovo tc = Util.aa().teclado.tecladoConfiguration;
        tc.removerPossiveisGaps(new Runnable() {
            public void run() {
                float calculoGap = GerenciadorLayout.restricaoGapTopPCTocouTopTela.getCalculoGap();
                float limiarGap = GerenciadorLayout.restricaoGapTopPCTocouTopTela.getLimiarGap();
                float remocoes = tc.getGap();
                if (remocoes < 0) {
                    remocoes = Math.max(remocoes, GerenciadorLayout.restricaoGapTopPCTocouTopTela.isCalculoGapIsMaiorLimiar() ? (calculoGap - limiarGap) : (limiarGap - calculoGap));
                    tc.animarRolarLayoutVerticalmente(remocoes, false, new Runnable() {
                        public void run() {
                            if (onPosAplicarCorrecoes != null) onPosAplicarCorrecoes.run();
                        }
                    });
                } else {
                    aa.carregarBotoesViziveisAmbosComponents();
                    if (onPosAplicarCorrecoes != null) onPosAplicarCorrecoes.run();
                }
            }
        }, animarGaps);
    }
    //endregion
}
