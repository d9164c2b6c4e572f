/*
 * Abstract base for a grid of Botao views laid out in rows and columns, holding the shared button
 * width, height, horizontal and vertical spacing and row slant that subclasses turn into positions
 * through obterLocalPosisionBotoes and reconfigurarLayout. init loads those values from a
 * PreferenceConfiguratorBotoes, and the wheel listeners and the animated restore change them
 * through ajustarPropriedade, which ends in reconfigurarLayout before the values are saved back.
 * Height changes follow a fixed order: onPreAjustarAltura enlarges the view to its maximum height
 * and snapshots the backgrounds, onDuranteAjustarAltura fakes each intermediate height with
 * InsetDrawables, and onPosAjustarAltura shrinks the view again through fazerWrapLayout. Dragging
 * runs iniciarMover, duranteMover, pararMover, moving buttons in X and scrolling the layout in Y,
 * while the gap-removal methods close empty space either by scrolling or by scaling the buttons.
 */
package com.obvavo.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.app.util.DevUtils;
import com.obvavo.app.util.Util;
import com.obvavo.app.view.SliderRangeView;
import com.obvavo.app.view.viewgroupsoverlap.ImageViewHasOverlap;
import com.obvavo.free.R;

import it.sephiroth.android.wheel.view.Wheel;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractLayoutDeBotoesConfiguration extends LayoutConfiguration
{
    /**
     * Adds seven Float preferences for button size, spacing, slant and start position to the base
     * configurator. Many methods here cast preferenceConfigurator to this type, so a subclass must
     * be built with an instance of it or those casts throw ClassCastException.
     */
    public static class PreferenceConfiguratorBotoes extends PreferenceConfigurator
    {
        /**
         * init loads width, height, both spacings and slant into the matching fields;
         * prefPosXInicial and prefPosYInicial are only written in this class, by the wheel
         * listeners, pararMover and salvarTodasPrefs.
         */
        public Pref<Float> prefLarguraBotao;
        public Pref<Float> prefAlturaBotao;
        public Pref<Float> prefDistanciaHorizontal;
        public Pref<Float> prefDistanciaVertical;
        public Pref<Float> prefInclinacao;
        public Pref<Float> prefPosXInicial;
        public Pref<Float> prefPosYInicial;

        public PreferenceConfiguratorBotoes(
                Pref<Boolean> prefPressaoHabilitada,
                Pref<Integer> prefCalibracaoPressao,
                Pref<Boolean> prefSustainHabilitado,
                Pref<Integer> prefDuracaoSustain,
                Pref<String> prefTipoVibracao,
                Pref<String> prefTipoNotacao,
                Pref<Float> prefLarguraBotao,
                Pref<Float> prefAlturaBotao,
                Pref<Float> prefDistanciaHorizontal,
                Pref<Float> prefDistanciaVertical,
                Pref<Float> prefInclinacao,
                Pref<Float> prefPosXInicial,
                Pref<Float> prefPosYInicial)
        {
            // The six shared settings go to the base configurator; only the button-specific ones
            // are kept in this subclass.
            super(prefPressaoHabilitada,
                    prefCalibracaoPressao,
                    prefSustainHabilitado,
                    prefDuracaoSustain,
                    prefTipoVibracao,
                    prefTipoNotacao);

            this.prefLarguraBotao = prefLarguraBotao;
            this.prefAlturaBotao = prefAlturaBotao;
            this.prefDistanciaHorizontal = prefDistanciaHorizontal;
            this.prefDistanciaVertical = prefDistanciaVertical;
            this.prefInclinacao = prefInclinacao;
            this.prefPosXInicial = prefPosXInicial;
            this.prefPosYInicial = prefPosYInicial;
        }
    }

    /**
     * Layout de botões: background interno do layout (incluindo todos os botões)
     */
    public Drawable dBgInterno;

    /**
     * Snapshot of the view's background taken in onPreAjustarAltura; onDuranteAjustarAltura wraps
     * this snapshot, not dBgInterno, in an InsetDrawable, and removerGapViaScale puts it back as
     * the background when the lower adjustment panel is open.
     */
    public Drawable dBgInternoCache;

    /**
     * Necessário inicializar somente se getResIdDrawableBgBordas() != 0
     */
    public Drawable dBgBordas;

    /**
     * Snapshot of the bgBordas image taken in onPreAjustarAltura and wrapped in an InsetDrawable
     * on every onDuranteAjustarAltura call; it stays unset when bgBordas is null.
     */
    public Drawable dBgBordasCache;

    /**
     * Layout de botões: background das bordas do layout (sem incluir os botões)
     */
    public ImageView bgBordas;

    public Drawable dBgBordasNonNinePatch;

    /**
     * True from an accepted iniciarMover until the deferred callback in pararMover finishes;
     * duranteMover moves nothing while it is false.
     */
    public boolean isMovendo;
    public PointF pDown = new PointF(); //Posição do mouse/touch quando pressionado
    public PointF ultEvent = new PointF(); //Última posição calculada durante um Move após primeiro acionamento do DOWN

    /**
     * Size in pixels shared by every button; getLarguraBotao and getAlturaBotao return these
     * regardless of button type, and all width and height formulas below are built from them.
     */
    public float larguraBotao;
    public float alturaBotao;

    /**
     * Gaps between neighbouring buttons. The wheels set them as a fraction of the button size, so
     * for a 0.25 fraction and an 80 px button distanciaHorizontal becomes 20 px.
     */
    public float distanciaHorizontal;
    public float distanciaVertical;

    /**
     * Horizontal offset added per row. The wheel keeps it within plus or minus one button width
     * (clamp to -1..1 times larguraBotao), and its sign decides which corner buttons
     * getBotaoMaisAEsquerda and getBotaoMaisADireita return.
     */
    public float inclinacao;

    /**
     * Black strip, one pixel high and screen wide, stretched through scaleY to cover the current
     * gap; created in instanciarIvPreenchedorGap and resized by atualizarTamIvPreenchedorGap on
     * every inset step.
     */
    public ImageView ivPreenchedorGap;

    /**
     * Horizontal spacing wheel. Each scroll step sets the spacing to a fraction of the button
     * width inside ajustarPropriedade, which shifts the start X so the grid stays centred while it
     * widens or narrows.
     */
    public AbstractWheelListenerBotoes wheelListenerDistanciaHorizontal = new AbstractWheelListenerBotoes()
    {
        @Override
        public void onScrollInner(Wheel view, final float value, int roundValue)
        {
            ajustarPropriedade(new Runnable() {
                @Override
                public void run() {
                    distanciaHorizontal = convertTo01(value) * larguraBotao;
                }
            }, null);
        }

        @Override
        public void onScrollFinishedInner(Wheel view, float value, int roundValue)
        {
            // Saving happens only when the scroll ends, so intermediate wheel values never reach
            // the preferences; visible buttons of both components are then reloaded because the
            // horizontal extent changed.
            salvarPrefs();
            Util.aa().carregarBotoesViziveisAmbosComponents();
        }

        @Override
        public void salvarPrefs()
        {
            PreferenceConfiguratorBotoes p = (PreferenceConfiguratorBotoes) preferenceConfigurator;

            p.prefPosXInicial.save(getPosXInicial());
            p.prefDistanciaHorizontal.save(distanciaHorizontal);
        }
    };

    /**
     * Slant wheel. The wheel value is clamped to -1..1 and multiplied by the button width, so with
     * an 80 px button a value of 0.5 gives a 40 px offset per row, and a value of 3 is capped at
     * 80.
     */
    public AbstractWheelListenerBotoes wheelListenerInclinacao = new AbstractWheelListenerBotoes()
    {
        @Override
        public void onScrollInner(Wheel view, final float value, int roundValue)
        {
            ajustarPropriedade(new Runnable() {
                @Override
                public void run() {
                    inclinacao = Util.clamp(value, -1, 1) * larguraBotao;
                }
            }, null);
        }

        @Override
        public void onScrollFinishedInner(Wheel view, float value, int roundValue)
        {
            // Unlike the other two wheels, the end of a slant scroll saves all seven preferences
            // through salvarTodasPrefs rather than only this listener's salvarPrefs.
            AbstractLayoutDeBotoesConfiguration.this.salvarTodasPrefs();
            ObvaVoActivity.thiz.carregarBotoesViziveisAmbosComponents();
        }

        @Override
        public void salvarPrefs()
        {
            PreferenceConfiguratorBotoes p = (PreferenceConfiguratorBotoes) preferenceConfigurator;

            p.prefPosXInicial.save(getPosXInicial());
            p.prefInclinacao.save(inclinacao);
        }
    };

    /**
     * Vertical spacing wheel. Because vertical spacing changes the layout height, it wraps the
     * scroll in the inset sequence: started enlarges the view, each scroll step repaints a smaller
     * visible background, and finished shrinks the view to the final height.
     */
    public AbstractWheelListenerBotoes wheelListenerDistanciaVertical = new AbstractWheelListenerBotoes()
    {
        @Override
        public void onScrollStartedInner(Wheel view, final float value, int roundValue)
        {
            // The view is grown to the height of the largest possible grid so no intermediate
            // spacing needs a relayout; once that layout pass ends the buttons are repositioned
            // with the current values.
            onPreAjustarAltura(Math.round(getAlturaMaxima()), -1, new Runnable() {
                @Override
                public void run() {
                    ajustarPropriedade(null, null);
                }
            });
        }

        @Override
        public void onScrollInner(Wheel view, final float value, int roundValue)
        {
            // Scroll steps are skipped while a layout pass is still pending, so the first steps
            // after onPreAjustarAltura do not run against the view's old size.
            if(!getView().isLayoutRequested())
            {
                ajustarPropriedade(new Runnable() {
                    @Override
                    public void run() {
                        distanciaVertical = convertTo01(value) * alturaBotao;
                    }
                }, null);

                // The inset follows the new background height immediately after the buttons move,
                // keeping the painted area in step with the grid.
                onDuranteAjustarAltura(Math.round(getAlturaBg()));
            }
        }

        @Override
        public void onScrollFinishedInner(Wheel view, float value, int roundValue)
        {
            // Prefs, visible buttons and gap removal run only after fazerWrapLayout's layout pass
            // has finished, so they see the final height and position.
            onPosAjustarAltura(-1, new Runnable() {
                @Override
                public void run() {
                    salvarPrefs();
                    carregarBotoesVisiveis(null);
                    removerPossiveisGaps(null);
                }
            });
        }

        @Override
        public void salvarPrefs()
        {
            PreferenceConfiguratorBotoes p = (PreferenceConfiguratorBotoes) preferenceConfigurator;

            // Y is saved through getPosYParaSalvarPrefs, leaving each subclass to decide which Y
            // value is persisted.
            p.prefPosYInicial.save(getPosYParaSalvarPrefs());
            p.prefDistanciaVertical.save(distanciaVertical);
        }
    };

    @Override
    public void init()
    {
        // The base init runs first; the fields below then overwrite any defaults with the stored
        // values.
        super.init();

        PreferenceConfiguratorBotoes p = (PreferenceConfiguratorBotoes) preferenceConfigurator;

        larguraBotao = p.prefLarguraBotao.load();
        alturaBotao = p.prefAlturaBotao.load();
        distanciaHorizontal = p.prefDistanciaHorizontal.load();
        distanciaVertical = p.prefDistanciaVertical.load();
        inclinacao = p.prefInclinacao.load();

        dBgInterno = ContextCompat.getDrawable(Util.appCtx(), getResIdDrawableBgInterno());

        // A resource id of 0 means no border drawable: dBgBordas stays null, and montarLayout then
        // creates no bgBordas view, which every border branch below checks for.
        if(getResIdDrawableBgBordas() != 0)
            dBgBordas = ContextCompat.getDrawable(Util.appCtx(), getResIdDrawableBgBordas());
    }

    /**
     * Width of the border strip that extends past the layout's sides; 0 here, so the skybox
     * margins below are 0 unless a subclass overrides it.
     */
    public int getLarguraExternaFaixaSkyboxBgBordas() {
        return 0;
    }

    public int getLarguraExternaFaixaSkyboxBgBordasVisivel()
    {
        // Visible strip width: 25 dp when Util.ehTela7Mais() is true, otherwise 0; used as part of
        // the horizontal inset in aplicarDBGInterno.
        return Util.getDp(Util.ehTela7Mais() ? 25 : 0);
    }

    public int getMarginLeftRightBgInterno()
    {
        return 0;
    }

    protected int getMarginRightBgBordasSkybox()
    {
        // Negative margins let the border image spill outward by the strip width on each side;
        // with a 30 px strip both margins become -30.
        return -getLarguraExternaFaixaSkyboxBgBordas();
    }

    protected int getMarginLeftBgBordasSkybox()
    {
        return -getLarguraExternaFaixaSkyboxBgBordas();
    }

    public int getPaddingLeftRightInternoBgBordas()
    {
        return 0;
    }

    public int getPaddingBottomInternoBgBordas()
    {
        return 0;
    }

    /**
     * Sets the inner background and, when a subclass reports a nonzero left/right margin, replaces
     * it with an InsetDrawable. The horizontal inset is the visible strip width plus the border
     * padding, for example 50 + 10 gives 60 px on each side, and the bottom inset is the border's
     * bottom padding.
     */
    public void aplicarDBGInterno()
    {
        getView().setBackground(dBgInterno);

        if(getMarginLeftRightBgInterno() != 0)
        {
            int marginLeftRightInternoBgBordas = getLarguraExternaFaixaSkyboxBgBordasVisivel() + getPaddingLeftRightInternoBgBordas();

            InsetDrawable insetDBorda = new InsetDrawable(dBgInterno, marginLeftRightInternoBgBordas, 0, marginLeftRightInternoBgBordas, getPaddingBottomInternoBgBordas());

            getView().setBackground(insetDBorda);
            // View.setBackground takes the drawable's padding, and an InsetDrawable reports its
            // insets as padding; resetting to 0 stops the insets from also pushing the buttons
            // inward.
            getView().setPadding(0, 0, 0, 0);
        }
    }

    public void aplicarDBGBordas(boolean criarLayoutParams)
    {
        // Both the drawable and the view must exist; with no border resource, or before
        // montarLayout, the call does nothing, including the panel width refresh.
        if(dBgBordas != null && bgBordas != null)
        {
            bgBordas.setImageDrawable(dBgBordas);

            // Only the first build creates fresh layout params; fazerWrapLayout passes false and
            // sets the border height on the existing params itself.
            if(criarLayoutParams)
            {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        Math.round(getAlturaBgBordasDrawable()));

                lp.leftMargin = getMarginLeftBgBordasSkybox();
                lp.rightMargin = getMarginRightBgBordasSkybox();

                bgBordas.setLayoutParams(lp);
            }

            // The two adjustment panels size their backgrounds from these borders, so they are
            // refreshed each time the border drawable is reapplied.
            Util.aa().painelAjustesBaixos.atualizarLarguraBg();
            Util.aa().painelAjustesTeclado.atualizarLarguraBg();
        }
    }

    public abstract float getLarguraBgBordasDrawable();

    public abstract float getAlturaBgBordasDrawable();

    public abstract float getMarginLeftRightBgBordasDrawable();

    /**
     * Applies the inner background, then builds the border image over the whole width with its
     * drawable height, adds it to the view, and finally creates the gap filler, which calls
     * instanciarIvPreenchedorGap and therefore needs getView() already set.
     */
    @Override
    public void montarLayout()
    {
        aplicarDBGInterno();

        if(dBgBordas != null)
        {
            bgBordas = new ImageViewHasOverlap(getView().getContext());
            bgBordas.setScaleType(ImageView.ScaleType.FIT_XY);

            aplicarDBGBordas(true);

            getView().addView(bgBordas);
        }

        instanciarIvPreenchedorGap();
    }

    protected abstract void montarLayout(boolean primeiraMontagem);

    @Override
    public void posMontarLayout()
    {
        super.posMontarLayout();

        // Buttons are added after montarLayout, so the border image is brought forward again here
        // to stay drawn above them.
        if(bgBordas != null)
            bgBordas.bringToFront();
    }

    @Override
    public void onEsmaecer(boolean esmaecer)
    {
        // The view is dimmed at once by Util.aplicarEsmaecimentoView, and the buttons get the
        // animated white tint on top.
        Util.aplicarEsmaecimentoView(getView(), esmaecer);

        animarEsmaecer(esmaecer);
    }

    /**
     * Animates a white SRC_ATOP tint over the buttons for twenty times the default animation
     * duration. When dimming, alpha climbs from 0 to 200; when undimming, t is reversed so alpha
     * falls from 200 to 0; at a fraction of 0.5 either way the alpha is 100.
     */
    public void animarEsmaecer(boolean esmaecer) {
        ValueAnimator animCtrl = ValueAnimator.ofFloat(0, 1).setDuration(ObvaVoActivity.DURACAO_ANIMACAO_DEFAULT * 20L);

        animCtrl.setInterpolator(new DecelerateInterpolator());

        final boolean fEsmaecer = esmaecer;

        animCtrl.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = animation.getAnimatedFraction();

                t = !fEsmaecer ? 1-t : t;

                int alpha = Math.round(t * 200);

                PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(Color.argb(alpha, 255, 255, 255), PorterDuff.Mode.SRC_ATOP );

                // The filter is set on the drawable of arrayBotoes[0], then every button is
                // invalidated so each redraws with the current tint.
                arrayBotoes[0].getDrawable().setColorFilter(colorFilter);

                for(Botao d : arrayBotoes)
                    d.invalidate();
            }
        });

        animCtrl.start();
    }

    public abstract Botao getBotaoTopLeft();
    public abstract Botao getBotaoTopRight();
    public abstract Botao getBotaoBottomLeft();
    public abstract Botao getBotaoBottomRight();

    /**
     * With a positive slant the top-left button is taken as the leftmost and the bottom-right as
     * the rightmost; with zero or negative slant the bottom-left and top-right are used instead.
     */
    public Botao getBotaoMaisAEsquerda()
    {
        return inclinacao > 0 ? getBotaoTopLeft() : getBotaoBottomLeft();
    }

    public Botao getBotaoMaisADireita()
    {
        return inclinacao > 0 ? getBotaoBottomRight() : getBotaoTopRight();
    }

    /**
     * Top and bottom are always read from the left column, since slant only shifts rows
     * horizontally.
     */
    public Botao getBotaoMaisTop()
    {
        return getBotaoTopLeft();
    }

    public Botao getBotaoMaisBottom()
    {
        return getBotaoBottomLeft();
    }

    public abstract Botao[][] getMatrixEstrutura();

    public void onDraw(Canvas canvas) {}

    public abstract int getNumRows();

    public abstract int getNumCols();

    public boolean temGap()
    {
        return getGap() > 0;
    }

    /**
     * Height uses the shared formula with slant and its row count set to 0, so only rows, button
     * height and spacing count: 4 rows of 100 px with 10 px spacing give 4 * 110 - 10 = 430.
     */
    public static float getAlturaStatic(int numRows, float tamanhoBotoneira, float distanciaButtons)
    {
        return calcularTamanhoFragment(numRows, tamanhoBotoneira, distanciaButtons, 0, 0);
    }

    /**
     * Width counts columns and then adds the slant once for every row after the first.
     */
    public static float getLarguraStatic(int numRows, int numCols, float tamanhoBotao, float distanciaHorizontal, float inclinacao)
    {
        return calcularTamanhoFragment(numCols, tamanhoBotao, distanciaHorizontal, inclinacao, numRows);
    }

    /**
     * n buttons with n - 1 gaps plus (rows - 1) slant offsets. Example: 3 columns of 80 px, 10 px
     * spacing, 4 rows and slant 20 give 3 * 90 - 10 + 3 * 20 = 320.
     */
    public static float calcularTamanhoFragment(float numFileirasCalcular, float tamanhoBotoes, float distancia, float inclinacao, float numRowsParaInclinacao)
    {
        return numFileirasCalcular * (tamanhoBotoes + distancia) - distancia + (numRowsParaInclinacao-1) * inclinacao;
    }

    public abstract Botao criarBotao(int unidBotao, int linha, int coluna);

    /**
     * Handed through ajustarPropriedade to reconfigurarLayout; transicionarConfiguracoesLayout
     * uses it to set each button's scale while its animation runs.
     */
    interface ReconfigurarBotaoListener
    {
        void onBotaoReconfigurado(Botao botao, int linha, int coluna);
    }

    /**
     * Inner, not static, so the anonymous wheel listeners can read and write this configuration's
     * fields and call its methods.
     */
    abstract class AbstractWheelListenerBotoes extends LayoutConfiguration.AbstractWheelListener
    {
        AbstractWheelListenerBotoes()
        {
            super();
        }
    }

    public abstract float getPosicaoXDefault(int numRows, int numCols, float larguraBotao, float distanciaHorizontal, float inclinacao);

    public abstract float getPosicaoYDefault(int numRows, float alturaBotao, float distanciaVertical);

    public abstract float getPosXInicial();

    public abstract float getPosYParaSalvarPrefs();

    public abstract int getResIdDrawableBgBordas();

    public abstract int getResIdDrawableBgInterno();

    public abstract PointF[][] obterLocalPosisionBotoes(float larguraBotoes, float alturaBotoes, float distanciaHorizontal, float distanciaVertical, float inclinacao, int numRows, int numCols, float posicaoXIncial, float posicaoYInicial);

    public abstract GerenciadorLayout.AbstractRestricaoMovimento[] obterTodasRestricoes();

    /**
     * Repositions every button from the current fields; all ajustarPropriedade paths end here with
     * homePosition false.
     */
    public abstract void reconfigurarLayout(boolean homePosition, float posicaoXInicial, float posicaoYInicial, int numRows, int numCols, ReconfigurarBotaoListener onReconfigurarBotaoListener);

    /**
     * Measured from the buttons' live positions, unlike getAlturaStatic, which uses the formula; a
     * top button at y 10 and a bottom one at y 340 with 100 px height give 430.
     */
    @Override
    public float getAltura()
    {
        return (getBotaoMaisBottom().getY() + alturaBotao) - getBotaoMaisTop().getY();
    }

    @Override
    public float getLargura()
    {
        // Right edge of the rightmost button minus the left edge of the leftmost, so the slant is
        // included through which corner buttons are chosen.
        return (getBotaoMaisADireita().getX() + larguraBotao) - getBotaoMaisAEsquerda().getX();
    }

    @Override
    public float getLarguraStatic() {
        return getLarguraStatic(getNumRows(), getNumCols(), larguraBotao, distanciaHorizontal, inclinacao);
    }

    @Override
    public float getAlturaStatic() {
        return getAlturaStatic(getNumRows(), alturaBotao, distanciaVertical);
    }

    /**
     * Static grid height plus the top and bottom background margins: 430 with 20 px margins each
     * gives 470.
     */
    public float getAlturaBg(int numLinhas, float tamanhoBotoneira, float distanciaVertical)
    {
        return getAlturaStatic(numLinhas, tamanhoBotoneira, distanciaVertical) + marginBgTop + marginBgBottom;
    }

    public float getLarguraBg(int numRows, int numColunas, float tamanhoBotao, float distanciaHorizontal, float inclinacao)
    {
        return marginBgLeft + getLarguraStatic(numRows, numColunas, tamanhoBotao, distanciaHorizontal, inclinacao) + marginBgRight;
    }

    /**
     * Uses the top background margin as the Y start, so the grid is placed just below the
     * background's top margin.
     */
    public void ajustarPropriedade(Runnable ajustarPropriedadeListener, ReconfigurarBotaoListener onReconfigurarBotaoListener)
    {
        ajustarPropriedade(marginBgTop, ajustarPropriedadeListener, onReconfigurarBotaoListener);
    }

    /***
     * Mantém o layout centralizado compensando em X a variação de largura causada pelo listener.
     * @param posicaoYInicial
     * @param ajustarPropriedadeListener
     * @param onReconfigurarBotaoListener
     */
    public void ajustarPropriedade(float posicaoYInicial, Runnable ajustarPropriedadeListener, ReconfigurarBotaoListener onReconfigurarBotaoListener)
    {
        // Width is sampled before and after the listener runs, and X moves left by half the
        // growth. Example: width 300 becomes 340 and start X 100 becomes 80, so both edges grow by
        // 20 and the centre stays put.
        float larguraAntes = getLarguraStatic();

        if(ajustarPropriedadeListener != null)
            ajustarPropriedadeListener.run();

        float larguraDepois = getLarguraStatic();

        float posicaoXInicial = getPosXInicial() - ((larguraDepois - larguraAntes) / 2);

        // null is passed as the listener because it has already run above; running it twice would
        // apply the change twice.
        ajustarPropriedade(posicaoXInicial, posicaoYInicial, null, onReconfigurarBotaoListener);
    }

    public void ajustarPropriedade(float posicaoXInicial, float posicaoYInicial, Runnable ajustarPropriedadesListener, ReconfigurarBotaoListener onReconfigurarBotaoListener)
    {
        // The listener runs before the Y check and reconfigurarLayout, so both see the new values.
        if(ajustarPropriedadesListener != null)
            ajustarPropriedadesListener.run();

        float posicaoYLocal = posicaoYInicial;
        // For the top layout in Stradella mode the grid is aligned to the view's bottom edge: a
        // 500 px grid in a 400 px view starts at y -100, so its bottom ends at 400.
        if(Util.isBaixariaStradella() && isTop())
        {
            posicaoYLocal = - (getAlturaStatic() - getView().getHeight());
        }

        reconfigurarLayout(false, posicaoXInicial, posicaoYLocal, getNumRows(), getNumCols(), onReconfigurarBotaoListener);
    }

    /**
     * Opens a height adjustment. It records the current background size, stores the maximum sizes,
     * snapshots both backgrounds and grows the view, the border and the dim overlay to
     * alturaMaxima. A larguraMaxima of -1, as the vertical wheel passes, leaves the dim overlay's
     * width untouched in onPosAjustarAltura. Must precede onDuranteAjustarAltura, which relies on
     * the snapshots.
     */
    public void onPreAjustarAltura(int alturaMaxima, int larguraMaxima, final Runnable onFimGlobalLayoutListener)
    {
        ajustandoAlturaViaInset = true;

        alturaCalculadaInset = Math.round(getAlturaBg());
        larguraCalculadaInset = Math.round(getLarguraBg());

        alturaMaximaInsetCache = alturaMaxima;
        larguraMaximaInsetCache = larguraMaxima;

        dBgInternoCache = getView().getBackground();

        if(bgBordas != null)
            dBgBordasCache = bgBordas.getDrawable();

        getView().getLayoutParams().height = alturaMaximaInsetCache;

        if(bgBordas != null)
            bgBordas.getLayoutParams().height = alturaMaximaInsetCache;

        if(esmaecableComponent.ivEsmaecer != null)
        {
            esmaecableComponent.ivEsmaecer.getLayoutParams().height = alturaMaximaInsetCache;

            esmaecableComponent.ivEsmaecer.requestLayout();
        }

        getView().requestLayout();

        // The animation from criarAnimationCongelar stays on the view until the enlarged layout
        // pass ends and is cleared in the callback below.
        getView().startAnimation(criarAnimationCongelar());

        Util.chamarOnFimLayout(getView(), new Runnable() {
            @Override
            public void run() {
                getView().clearAnimation();

                // The top layout grows upward: its Y is set so its bottom touches the anchor, for
                // example anchor at 1200 and height 700 give Y 500.
                if(isTop())
                    getView().setY(getViewAncora().getY() - getView().getHeight());

                // Applies the inset for the height recorded above, so the enlarged view still
                // paints only the current background size before the listener runs.
                onDuranteAjustarAltura(alturaCalculadaInset);

                if(onFimGlobalLayoutListener != null)
                    onFimGlobalLayoutListener.run();
            }
        });
    }

    /**
     * Repaints the background for an intermediate height without touching layout params, so it can
     * run on every animation frame while the view keeps the maximum height. The inset from
     * calcularPaddingInset goes on the top side for a top layout and on the bottom side otherwise,
     * leaving the painted area against the edge nearest the anchor. The snapshots from
     * onPreAjustarAltura are wrapped, so that call must come first.
     */
    public void onDuranteAjustarAltura(int alturaOuPosY)
    {
        alturaCalculadaInset = alturaOuPosY;

        int inset = calcularPaddingInset(alturaOuPosY);

        InsetDrawable insetDrawableInterno = new InsetDrawable(dBgInternoCache, 0,
                isTop() ? inset : 0, 0,
                isTop() ? 0 : inset);

        getView().setBackground(insetDrawableInterno);
        getView().setPadding(0, 0, 0, 0);

        if(bgBordas != null)
        {
            InsetDrawable insetDrawableBordas = new InsetDrawable(dBgBordasCache, 0,
                    isTop() ? inset : 0, 0,
                    isTop() ? 0 : inset);

            bgBordas.setImageDrawable(insetDrawableBordas);
        }

        // The gap filler is resized on every step because the visible height, and with it the gap,
        // changes each time.
        atualizarTamIvPreenchedorGap();
    }

    /**
     * View a layout sits against: for a top layout the first open of painelAjustesTeclado or PC,
     * otherwise teclado; for a bottom layout painelAjustesBaixos when open, otherwise PC.
     */
    public View getViewAncora()
    {
        ObvaVoActivity aa = ObvaVoActivity.thiz;

        return isTop() ? (aa.painelAjustesTeclado.isAberto ? aa.painelAjustesTeclado : (aa.PC.isAberto ? aa.PC : aa.teclado)) : (aa.painelAjustesBaixos.isAberto ? aa.painelAjustesBaixos : aa.PC);
    }

    /**
     * Closes a height adjustment. Touches are blocked, the dim overlay is resized to the real
     * background height (and width too when a maximum width was cached), and fazerWrapLayout
     * shrinks the view; after that layout pass a top layout is re-anchored and its buttons
     * re-laid, then the adjusting flag is cleared and touches are allowed again.
     */
    public void onPosAjustarAltura(int altura, final Runnable onFimGlobalLayoutListener)
    {
        Util.aa().toquesPermitidos = false;

        if(esmaecableComponent.ivEsmaecer != null)
        {
            esmaecableComponent.ivEsmaecer.getLayoutParams().height = Math.round(getAlturaBg());

            // The width check must run before the cache fields are reset to -1 at the end of this
            // method.
            if(larguraMaximaInsetCache != -1)
                esmaecableComponent.ivEsmaecer.getLayoutParams().width = Math.round(getLarguraBg());

            esmaecableComponent.ivEsmaecer.requestLayout();
            esmaecableComponent.ivEsmaecer.setY(0);
        }

        fazerWrapLayout(new Runnable()
        {
            @Override
            public void run()
            {
                if(isTop())
                {
                    getView().setY(getViewAncora().getY() - getView().getHeight());

                    // With the view back at its final height, the buttons restart from the top
                    // background margin while ajustarPropriedade keeps the X centring.
                    float posYLocal = marginBgTop;

                    ajustarPropriedade(posYLocal, null, null);
                }

                ajustandoAlturaViaInset = false;

                Util.aa().toquesPermitidos = true;

                if(onFimGlobalLayoutListener != null)
                    onFimGlobalLayoutListener.run();
            }
        });

        // -1 marks that no inset adjustment is in progress; the reset happens right after
        // fazerWrapLayout is called, not in its deferred callback.
        alturaCalculadaInset = -1;
        alturaMaximaInsetCache = -1;
        larguraCalculadaInset = -1;
        larguraMaximaInsetCache = -1;
    }

    /**
     * Altera as dimensões do layout para a altura calculada e reaplica os backgrounds.
     *
     * @param fimOnGlobalLayoutListener
     */
    protected void fazerWrapLayout(final Runnable fimOnGlobalLayoutListener)
    {
        // The view gets the rounded background height and the border its own drawable height, then
        // both backgrounds are reapplied because the adjustment left InsetDrawables in their
        // place. The callback runs only after the requested layout pass ends, so it sees the new
        // size.
        int alturaTotalCalculada = Math.round(getAlturaBg());

        getView().getLayoutParams().height = alturaTotalCalculada;

        if(bgBordas != null)
        {
            bgBordas.getLayoutParams().height = Math.round(getAlturaBgBordasDrawable());
        }

        aplicarDBGInterno();
        aplicarDBGBordas(false);

        getView().requestLayout();

        if (fimOnGlobalLayoutListener != null)
        {
            Util.chamarOnFimLayout(getView(), new Runnable() {
                @Override
                public void run() {
                    fimOnGlobalLayoutListener.run();
                }
            });
        }
    }

    @Override
    public float getLarguraTocavelBotao()
    {
        // The touch area of a button includes one spacing: an 80 px button with 10 px spacing
        // covers 90 px.
        return getLarguraBotao(null) + distanciaHorizontal;
    }

    @Override
    public float getAlturaTocavelBotao()
    {
        return getAlturaBotao(null) + distanciaVertical;
    }

    @Override
    public float getLarguraBotao(Tipo tipoBotao)
    {
        return larguraBotao;
    }

    @Override
    public float getAlturaBotao(Tipo tipoBotao)
    {
        return alturaBotao;
    }

    @Override
    public float getProgressInicialSlideRange() {
        // The size slider starts at the current button width.
        return getLarguraBotao(null);
    }

    @Override
    public void iniciarMover(MotionEvent ev, boolean ignorarRestricoes, boolean fireEvent)
    {
        // The base class runs first; the code below returns early when the touch is refused,
        // leaving isMovendo false so duranteMover ignores the gesture.
        super.iniciarMover(ev, ignorarRestricoes, fireEvent);

        if(!ignorarRestricoes)
        {
            // A touch counts only when Util.intercepta returns something other than -1 for the
            // view with its intercept paddings, touches are enabled on the view, and no layout is
            // pending.
            boolean isDentroBg = Util.intercepta(
                        getView(),
                        ev,
                        paddingInteceptLeft,
                        paddingInteceptTop,
                        paddingInteceptRight,
                        paddingInteceptBottom,
                        true) != -1 && getView().toquesHabilitados && !getView().isLayoutRequested(); //isLayoutRequested() -> o layout ja vai começar a mover


            if(!isDentroBg)
                return;
        }

        // pararMover resets pDown to (0, 0), so on the first down this stores the raw touch
        // position; ultEvent becomes the reference for the deltas in duranteMover.
        pDown.set(ev.getX() - pDown.x, ev.getY() - pDown.y);
        ultEvent.set(ev.getX(), ev.getY());

        isMovendo = true;

        // Opens a vertical scroll session that pararMover closes through Util.posRolarLayout.
        if(rolarLayoutVerticalmenteAoMover())
            Util.preRolarLayout(-1, null);

        if(fireEvent)
            fireViewOnTouchEvent(ev);
    }

    /**
     * Each move is measured against the previous event, not the down point, so moves stay
     * incremental: from (100, 200) to (130, 190) gives dx 30 and dy -10. Nothing moves while the
     * keyboard configuration reports a pre-adjustment of its height.
     */
    @Override
    public void duranteMover(MotionEvent ev, boolean ignorarMovimentoEmX, boolean fireEvent)
    {
        ObvaVoActivity aa = ObvaVoActivity.thiz;

        if(isMovendo && !aa.teclado.tecladoConfiguration.isPreAjustandoAlturaTeclado())
        {
            float deltaEventX = ev.getX() - ultEvent.x;
            float deltaY = ev.getY() - ultEvent.y;

            // Updated before clamping, so a blocked vertical move is dropped rather than carried
            // into the next event.
            ultEvent.set(ev.getX(), ev.getY());

            //Aplica as restrições de movimento ao deslocamento vertical
            deltaY = GerenciadorLayout.aplicarClampDeltaYBloqueios(deltaY, obterTodasRestricoes());

            if(rolarLayoutVerticalmenteAoMover())
                Util.duranteRolarLayout(aa.actExt.getViewReferencialRolarLayout().getY() + deltaY);

            if(!ignorarMovimentoEmX)
                moverBotoesEmX(deltaEventX);

            if (fireEvent)
                fireViewOnTouchEvent(ev);
        }

        // For BaixariaConfigurationNovo the visible buttons are reloaded on every move event,
        // including events that arrive while isMovendo is false.
        if(this instanceof BaixariaConfigurationNovo)
            carregarBotoesVisiveis(null);
    }

    protected boolean rolarLayoutVerticalmenteAoMover()
    {
        return true;
    }

    /**
     * Shifts every button by the same X delta; the true flag is passed straight to Botao.setPosX.
     */
    protected void moverBotoesEmX(float deltaEventX)
    {
        for(Botao d : arrayBotoes)
            d.setPosX(d.getPosX()+deltaEventX, true);
    }

    /**
     * Ends a drag by closing the vertical scroll and then, in the callback, reloading visible
     * buttons, saving X and Y and re-enabling touches; isMovendo is cleared last, so further move
     * events are ignored until the scroll settles.
     */
    @Override
    public void pararMover(MotionEvent ev, final boolean fireEvent)
    {
        super.pararMover(ev, fireEvent);

        if(isMovendo)
        {
            pDown.set(0, 0);

            // The callback may run after this method returns, so it works on a copy made with
            // MotionEvent.obtain instead of the event the system dispatched.
            final MotionEvent evClone = MotionEvent.obtain(ev);

            Runnable onFimRolarLayoutVerticalmenteListener = new Runnable()
            {
                @Override
                public void run()
                {
                    carregarBotoesVisiveis(null);

                    PreferenceConfiguratorBotoes p = (PreferenceConfiguratorBotoes) preferenceConfigurator;

                    p.prefPosXInicial.save(getPosXInicial());
                    p.prefPosYInicial.save(getPosYParaSalvarPrefs());

                    // In chromatic mode the keyboard's Y preference is saved as well as this
                    // layout's.
                    if(Util.isChromaticAc())
                    {
                        TecladoConfigurationNovo tc = Util.aa().teclado.tecladoConfiguration;
                        ((PreferenceConfiguratorBotoes)tc.preferenceConfigurator).prefPosYInicial.save(tc.getPosYParaSalvarPrefs());
                    }

                    Util.aa().toquesPermitidos = true;

                    if (fireEvent)
                    {
                        fireViewOnTouchEvent(evClone);
                        evClone.recycle();
                    }

                    isMovendo = false;
                }
            };

            // Layouts that do not scroll vertically run the callback right away instead of waiting
            // for the scroll to finish.
            if(rolarLayoutVerticalmenteAoMover())
                Util.posRolarLayout(Util.getAlturaFinalRolarLayoutTeclado(), onFimRolarLayoutVerticalmenteListener);
            else
                onFimRolarLayoutVerticalmenteListener.run();
        }
    }

    /**
     * Restores the default size, spacing, slant and X position, collects their current values as
     * the animation's start point, picks the final scroll Y for the current instrument mode, and
     * hands all of it to transicionarConfiguracoesLayout, which also receives onFimAnim; the base
     * class gets null instead.
     */
    @Override
    public void restaurarConfiguracoesOriginais(boolean animar, final Runnable onFimAnim)
    {
        super.restaurarConfiguracoesOriginais(animar, null);

        final ObvaVoActivity aa = Util.aa();

        aa.toquesPermitidos = false;

        PreferenceConfiguratorBotoes p = (PreferenceConfiguratorBotoes) preferenceConfigurator;

        final float larguraBotaoInicial = larguraBotao;
        float larguraBotaoFinal = p.prefLarguraBotao.loadDefaultValue();
        float alturaBotaoInicial = alturaBotao;
        float alturaBotaoFinal = p.prefAlturaBotao.loadDefaultValue();

        float distanciaHorizontalInicial = distanciaHorizontal;
        float distanciaHorizontalFinal = p.prefDistanciaHorizontal.loadDefaultValue();
        float distanciaVerticalInicial = distanciaVertical;
        float distanciaVerticalFinal = p.prefDistanciaVertical.loadDefaultValue();

        float inclinacaoInicial = inclinacao;
        float inclinacaoFinal = p.prefInclinacao.loadDefaultValue();

        float posicaoXBotoesInicial = getPosXInicial();
        // The final X is the subclass default computed from the default size, spacing and slant,
        // not from the current ones.
        float posicaoXBBotoesFinal = getPosicaoXDefault(getNumRows(), getNumCols(), larguraBotaoFinal, distanciaHorizontalFinal, inclinacaoFinal);

        float posYRolarLayoutInicial = aa.actExt.getViewReferencialRolarLayout().getY();
        float posYRolarLayoutFinal;
        TecladoConfigurationNovo tc = aa.teclado.tecladoConfiguration;
        BaixariaConfigurationNovo bc = aa.baixaria.baixariaConfiguration;

        // The final scroll Y depends on the mode: piano, chromatic top or bottom, and DBA each
        // compute their own value, and any other mode uses -1.
        if(Util.isPianoAc())
            posYRolarLayoutFinal = bc.getPosicaoYDefault(bc.getNumRows(), alturaBotaoFinal, distanciaVerticalFinal) - (aa.PC.isAberto ? aa.actExt.getDeslocamentoIdealBaixariaAbrirPC() : 0);
        else if(Util.isChromaticAc())
        {
            if(isTop())
                posYRolarLayoutFinal = Math.min(bc.getPosicaoYDefault(tc.getNumRows(), tc.getAlturaBotao(null), tc.distanciaVertical) + Util.aa().painelAjustesBaixos.getHeight() + (getAlturaBg() - getAlturaStatic(bc.getNumRows(), alturaBotaoFinal, distanciaVerticalFinal)), 0);
            else
                posYRolarLayoutFinal = bc.getPosicaoYDefault(tc.getNumRows(), alturaBotaoFinal, distanciaVerticalFinal);
        }
        else if(Util.isDBA())
            posYRolarLayoutFinal = isTop() ? aa.PC.getY() : tc.getPosicaoYDefault(tc.getNumRows(), alturaBotaoFinal, distanciaVerticalFinal) - aa.PC.getHeight();
        else
            posYRolarLayoutFinal = -1;

        transicionarConfiguracoesLayout(
            larguraBotaoInicial,
            larguraBotaoFinal,

            alturaBotaoInicial,
            alturaBotaoFinal,

            distanciaHorizontalInicial,
            distanciaHorizontalFinal,
            distanciaVerticalInicial,
            distanciaVerticalFinal,

            inclinacaoInicial,
            inclinacaoFinal,

            posicaoXBotoesInicial,
            posicaoXBBotoesFinal,

            posYRolarLayoutInicial,
            posYRolarLayoutFinal,
            animar,
            onFimAnim
        );
    }

    /**
     * Performs the same restore as restaurarConfiguracoesOriginais plus
     * transicionarConfiguracoesLayout in a single body, with the animation always on at 600 ms and
     * no completion callback.
     */
    public void restaurarConfiguracoesOriginais_ANTES_NOVO_METODO_GENERICO()
    {
        super.restaurarConfiguracoesOriginais(true, null);

        final ObvaVoActivity aa = Util.aa();

        aa.toquesPermitidos = false;

        PreferenceConfiguratorBotoes p = (PreferenceConfiguratorBotoes) preferenceConfigurator;

        final float larguraBotaoInicial = larguraBotao;
        final float larguraBotaoFinal = p.prefLarguraBotao.loadDefaultValue();
        final float scaleBotaoFinal = larguraBotaoFinal/larguraBotaoInicial;
        final float alturaBotaoInicial = alturaBotao;
        final float alturaBotaoFinal = p.prefAlturaBotao.loadDefaultValue();

        final float distanciaHorizontalInicial = distanciaHorizontal;
        final float distanciaHorizontalFinal = p.prefDistanciaHorizontal.loadDefaultValue();
        final float distanciaVerticalInicial = distanciaVertical;
        final float distanciaVerticalFinal = p.prefDistanciaVertical.loadDefaultValue();

        final float inclinacaoInicial = inclinacao;
        final float inclinacaoFinal = p.prefInclinacao.loadDefaultValue();

        final float posicaoXBotoesInicial = getPosXInicial();
        final float posicaoXBBotoesFinal = getPosicaoXDefault(getNumRows(), getNumCols(), larguraBotaoFinal, distanciaHorizontalFinal, inclinacaoFinal);

        final float posYRolarLayoutInicial = aa.actExt.getViewReferencialRolarLayout().getY();
        final float posYRolarLayoutFinal;
        final TecladoConfigurationNovo tc = aa.teclado.tecladoConfiguration;
        final BaixariaConfigurationNovo bc = aa.baixaria.baixariaConfiguration;

        if(Util.isPianoAc())
            posYRolarLayoutFinal = bc.getPosicaoYDefault(bc.getNumRows(), alturaBotaoFinal, distanciaVerticalFinal) - (aa.PC.isAberto ? aa.actExt.getDeslocamentoIdealBaixariaAbrirPC() : 0);
        else if(Util.isChromaticAc())
        {
            if(isTop())
                posYRolarLayoutFinal = Math.min(bc.getPosicaoYDefault(tc.getNumRows(), tc.getAlturaBotao(null), tc.distanciaVertical) + Util.aa().painelAjustesBaixos.getHeight() + (getAlturaBg() - getAlturaStatic(bc.getNumRows(), alturaBotaoFinal, distanciaVerticalFinal)), 0);
            else
                posYRolarLayoutFinal = bc.getPosicaoYDefault(tc.getNumRows(), alturaBotaoFinal, distanciaVerticalFinal);
        }
        else if(!Util.isDBA())
            posYRolarLayoutFinal = -1;
        else if(isTop())
            posYRolarLayoutFinal = aa.PC.getY();
        else
            posYRolarLayoutFinal = tc.getPosicaoYDefault(tc.getNumRows(), alturaBotaoFinal, distanciaVerticalFinal) - aa.PC.getHeight();

        Util.preRolarLayout(Math.round(getAlturaMaxima()), new Runnable() {
            @Override
            public void run() {
                onPreAjustarAltura(Math.round(getAlturaMaxima()), Math.round(getLarguraMaxima()), new Runnable() {
                    @Override
                    public void run()
                    {
                        aa.baixaria.getY();
                        bc.getYSemInset();
                        aa.baixaria.getHeight();
                        bc.getAltura();

                        final ValueAnimator animCtrl = ValueAnimator.ofFloat(0, 1).setDuration(600);

                        animCtrl.setInterpolator(new OvershootInterpolator());

                        animCtrl.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            float scaleBaixos;

                            @Override
                            public void onAnimationUpdate(final ValueAnimator animation) {
                                final float t = animation.getAnimatedFraction();

                                float posicaoXBotoesAtual = Util.lerp(posicaoXBotoesInicial, posicaoXBBotoesFinal, t);

                                ajustarPropriedade(posicaoXBotoesAtual, marginBgTop, new Runnable() {
                                    @Override
                                    public void run() {
                                        larguraBotao = Util.lerp(larguraBotaoInicial, larguraBotaoFinal, t);

                                        alturaBotao = Util.lerp(alturaBotaoInicial, alturaBotaoFinal, t);

                                        distanciaHorizontal = Util.lerp(distanciaHorizontalInicial, distanciaHorizontalFinal, t);
                                        distanciaVertical = Util.lerp(distanciaVerticalInicial, distanciaVerticalFinal, t);

                                        inclinacao = Util.lerp(inclinacaoInicial, inclinacaoFinal, t);

                                        scaleBaixos = Util.lerp(1, scaleBotaoFinal, t);
                                    }
                                }, new ReconfigurarBotaoListener() {
                                    @Override
                                    public void onBotaoReconfigurado(Botao botao, int linha, int coluna) {
                                        if(animCtrl.isRunning())
                                        {
                                            botao.setScaleX(scaleBaixos);
                                            botao.setScaleY(scaleBaixos);
                                        }
                                    }
                                });

                                onDuranteAjustarAltura(Math.round(getAlturaBg()));

                                Util.duranteRolarLayout(Util.lerp(posYRolarLayoutInicial, posYRolarLayoutFinal, t));

                                getView().getPainelAjustes().atualizarWheels();
                                getView().getPainelAjustes().sliderTam.setProgress(getLarguraBotao(null), false);
                            }
                        });

                        animCtrl.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation)
                            {
                                getView().getPainelAjustes().sliderTam.setProgress(larguraBotaoFinal, false);

                                aa.toquesPermitidos = true;

                                for(Botao[] botoesArr : getMatrixEstrutura())
                                    for(Botao b : botoesArr)
                                        if (b != null)
                                        {
                                            b.getLayoutParams().width = Math.round(larguraBotaoFinal);
                                            b.getLayoutParams().height = Math.round(alturaBotaoFinal);

                                            b.setScaleX(1);
                                            b.setScaleY(1);
                                        }

                                onPosAjustarAltura(0, new Runnable() {
                                    @Override
                                    public void run() {
                                        aa.salvarTodasPrefsCompoentes();
                                        aa.carregarBotoesViziveisAmbosComponents();

                                        if(Util.isChromaticAc() && isTop())
                                            tc.removerGapViaScale(null);
                                        else
                                            removerPossiveisGaps(null);
                                    }
                                });

                                Util.posRolarLayout(Util.getAlturaFinalRolarLayoutTeclado(), new Runnable() {
                                    @Override
                                    public void run() {
                                        aa.salvarTodasPrefsCompoentes();
                                    }
                                });
                            }
                        });

                        animCtrl.start();
                    }
                });
            }
        });
    }

    /**
     * The size slider's maximum serves as the largest button height and, through
     * getDistanciaVerticalMaxima, also as the largest vertical spacing.
     */
    private float getAlturaBotaoMaxima()
    {
        return getView().getPainelAjustes().sliderTam.getProgressMaximo();
    }

    /**
     * Background height for the largest size and spacing, used as the enlarged height in
     * onPreAjustarAltura: 4 rows at a 150 px maximum give 4 * 300 - 150 = 1050 plus the top and
     * bottom margins.
     */
    public float getAlturaMaxima()
    {
        return getAlturaBg(getNumRows(), getAlturaBotaoMaxima(), getDistanciaVerticalMaxima());
    }

    /**
     * The largest width is the screen width from Util.getTamTela().
     */
    public float getLarguraMaxima()
    {
        return Util.getTamTela().x;
    }

    private float getDistanciaVerticalMaxima()
    {
        return getAlturaBotaoMaxima();
    }

    @Override
    public void adicionarIvEsmaecer()
    {
        super.adicionarIvEsmaecer();

        // The base class adds the dim overlay on top, so the border is raised again to stay above
        // it.
        if(bgBordas != null)
            bgBordas.bringToFront();
    }

    /**
     * Scrolls the layout by the gap toward its anchor: a 40 px gap moves a top layout by -40 and a
     * bottom layout by +40. With no gap the callback runs at once.
     */
    public void removerGapViaRolarLayout(final Runnable onFimRemoverGap, final boolean animar)
    {
        float gap = getGap();

        if(gap > 0)
            animarRolarLayoutVerticalmente((isTop() ? -1 : 1)*gap, animar, onFimRemoverGap);
        else if(onFimRemoverGap != null)
            onFimRemoverGap.run();
    }

    /**
     * Same scroll as removerGapViaRolarLayout, but it blocks touches whether or not it animates
     * and keeps its own copy of the animation code.
     */
    public void removerGapViaRolarLayoutOLD(final Runnable onFimRemoverGap, final boolean animar)
    {
        final float gap = getGap();

        if(gap > 0)
        {
            final ObvaVoActivity aa = ObvaVoActivity.thiz;

            aa.toquesPermitidos = false;

            Util.preRolarLayout(-1, new Runnable() {
                @Override
                public void run()
                {
                    float posYAtual = aa.actExt.getViewReferencialRolarLayout().getY();
                    float posYFinal = posYAtual + (isTop() ? -1 : 1)*gap;

                    ValueAnimator animator = ValueAnimator.ofFloat(posYAtual, posYFinal).setDuration(animar ? 600 : 0);
                    animator.setInterpolator(new InterpoladorDeceleratePlus());
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float posY = (float) animation.getAnimatedValue();
                            Util.duranteRolarLayout(posY);
                        }
                    });

                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation)
                        {
                            float posY = (float) ((ValueAnimator) animation).getAnimatedValue();
                            Util.duranteRolarLayout(posY);

                            aa.toquesPermitidos = true;

                            Util.posRolarLayout(Util.getAlturaFinalRolarLayoutTeclado(), new Runnable() {
                                @Override
                                public void run() {
                                    aa.salvarPosicoesYPrefsCompoentes();
                                    aa.carregarBotoesViziveisAmbosComponents();

                                    if (onFimRemoverGap != null)
                                        onFimRemoverGap.run();
                                }
                            });
                        }
                    });

                    animator.start();
                }
            });
        }
        else if(onFimRemoverGap != null)
            onFimRemoverGap.run();
    }

    /**
     * Scrolls the layout by diffY between Util.preRolarLayout and Util.posRolarLayout, calling
     * Util.duranteRolarLayout each frame. Without animation the duration is 0 but the same
     * listeners run, so the end steps (Y prefs saved, visible buttons reloaded, callback) still
     * happen. Touches are blocked only while animating.
     */
    public void animarRolarLayoutVerticalmente(final float diffY, final boolean animar, final Runnable onFimAnimacao)
    {
        final ObvaVoActivity aa = ObvaVoActivity.thiz;

        if(animar)
            aa.toquesPermitidos = false;

        Util.preRolarLayout(-1, new Runnable() {
            @Override
            public void run()
            {
                float posYAtual = aa.actExt.getViewReferencialRolarLayout().getY();
                float posYFinal = posYAtual + diffY;

                ValueAnimator animator = ValueAnimator.ofFloat(posYAtual, posYFinal).setDuration(animar ? 600 : 0);
                animator.setInterpolator(new InterpoladorDeceleratePlus());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float posY = (float) animation.getAnimatedValue();
                        Util.duranteRolarLayout(posY);
                    }
                });

                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        // The end value is applied once more so the layout lands on the final Y
                        // even when the duration is 0.
                        float posY = (float) ((ValueAnimator) animation).getAnimatedValue();
                        Util.duranteRolarLayout(posY);

                        if(animar)
                            aa.toquesPermitidos = true;

                        Util.posRolarLayout(Util.getAlturaFinalRolarLayoutTeclado(), new Runnable() {
                            @Override
                            public void run() {
                                aa.salvarPosicoesYPrefsCompoentes();
                                aa.carregarBotoesViziveisAmbosComponents();

                                if (onFimAnimacao != null)
                                    onFimAnimacao.run();
                            }
                        });
                    }
                });

                animator.start();
            }
        });
    }

    /**
     * Grows the buttons until the layout also fills the gap, animating the width through the size
     * slider's SlideScaleBotoesListener in the order iniciarScala, onDuranteEscala per frame,
     * terminarEscala. The width and height both grow by the factor computed below, and the end
     * saves every pref, syncs the slider and optionally reloads visible buttons.
     */
    @Override
    public void removerGapViaScale(final boolean carregarBotoesVisiveisApos, final Runnable onFimRemoverGap, final boolean animar)
    {
        float gap = getGap();

        if(gap > 0)
        {
            final ObvaVoActivity aa = ObvaVoActivity.thiz;

            if(animar)
                aa.toquesPermitidos = false;

            //Escala os botões para que o layout passe a ocupar também a altura do gap
            float alturaBg = getAlturaBg();
            // Factor that adds the gap to the background height: a 400 px background with a 40 px
            // gap gives 1.1, so an 80 px button grows to 88.
            float fatorEscala = (getAlturaBg() + gap) / alturaBg;
            float alturaBotaoFinal = alturaBotao * fatorEscala;
            final float larguraBotaoInicial = larguraBotao;
            final float larguraBotaoFinal = larguraBotaoInicial * fatorEscala;

            final SlideScaleBotoesListener scaleListener = (SlideScaleBotoesListener) getView().getPainelAjustes().sliderTam.getSliderTamListener();

            scaleListener.iniciarScala(alturaBotaoFinal, new Runnable() {
                @Override
                public void run()
                {
                    ValueAnimator animator = ValueAnimator.ofFloat(larguraBotaoInicial, larguraBotaoFinal).setDuration(animar ? 600 : 0);
                    animator.setInterpolator(new InterpoladorDeceleratePlus());
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float larguraAtual = (float) animation.getAnimatedValue();
                            scaleListener.onDuranteEscala(larguraAtual);

                            // A bottom layout's buttons are shifted down below the open lower
                            // adjustment panel on every frame.
                            if(!isTop())
                                posAjustarTecladoBotoes();
                        }
                    });

                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation)
                        {
                            scaleListener.terminarEscala(new Runnable() {
                                @Override
                                public void run() {
                                    if(animar)
                                        aa.toquesPermitidos = true;

                                    // With the lower panel open, a bottom layout gets back the
                                    // background snapshot and the dim overlay is placed just under
                                    // the panel.
                                    if(!isTop() && aa.painelAjustesBaixos.isAberto)
                                    {
                                        getView().setBackground(dBgInternoCache);
                                        getView().setPadding(0, 0, 0, 0);

                                        if(esmaecableComponent.ivEsmaecer != null)
                                            esmaecableComponent.ivEsmaecer.setY(aa.painelAjustesBaixos.getHeight());
                                    }

                                    getView().getPainelAjustes().sliderTam.setProgress(getLarguraBotao(null), false);

                                    salvarTodasPrefs();

                                    if(carregarBotoesVisiveisApos)
                                        carregarBotoesVisiveis(null);

                                    if(onFimRemoverGap != null)
                                        onFimRemoverGap.run();
                                }
                            });
                        }
                    });

                    animator.start();
                }

                // Does nothing unless painelAjustesBaixos is open; otherwise moves every button
                // down by the panel's height, calls atualizarPosicoesDividersBg on the keyboard
                // configuration and moves the dim overlay to the same offset.
                void posAjustarTecladoBotoes()
                {
                    if(aa.painelAjustesBaixos.isAberto)
                    {
                        float alturaPainel = aa.painelAjustesBaixos.getHeight();

                        for(Botao[] botoesArr : getMatrixEstrutura())
                            for(Botao b : botoesArr)
                                if(b != null)
                                    b.setY(b.getY() + alturaPainel);

                        aa.teclado.tecladoConfiguration.atualizarPosicoesDividersBg();

                        if(esmaecableComponent.ivEsmaecer != null)
                            esmaecableComponent.ivEsmaecer.setY(alturaPainel);
                    }
                }
            });
        }
        else if(onFimRemoverGap != null)
            onFimRemoverGap.run();
    }

    /**
     * Builds the gap filler as a black image one pixel high and screen wide, with its pivot at the
     * top so scaleY grows it downward, hidden until a gap appears. It is inserted at the index one
     * less than sliderTamTeclas, so it is drawn beneath that slider; without the slider it is
     * added at the default place.
     */
    public void instanciarIvPreenchedorGap()
    {
        Context context = getView().getContext();

        ivPreenchedorGap = new ImageView(context);
        ivPreenchedorGap.setImageDrawable(new ColorDrawable(Color.BLACK));
        ivPreenchedorGap.setBackground(null);

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(Util.getTamTela().x, 1);
        ivPreenchedorGap.setLayoutParams(lp);
        ivPreenchedorGap.setScaleType(ImageView.ScaleType.FIT_XY);
        ivPreenchedorGap.setPivotY(0);
        ivPreenchedorGap.setVisibility(View.GONE);

        View sliderTamTeclas = Util.aa().rlRootGlobal.findViewById(R.id.sliderTamTeclas);

        if(sliderTamTeclas != null)
            Util.aa().addViewAoRootGlobal(ivPreenchedorGap, Util.aa().rlRootGlobal.indexOfChild(sliderTamTeclas) - 1);
        else
            Util.aa().addViewAoRootGlobal(ivPreenchedorGap);
    }

    /**
     * Shows the filler while there is a gap and hides it otherwise. Util.calcularScale derives a
     * new scaleY from the current scaled height and the gap, never below 0.1; for a bottom layout
     * the filler is placed so its scaled bottom meets the screen's bottom, for example a 1 px
     * strip scaled to 40 sits at screen height minus 40.
     */
    public void atualizarTamIvPreenchedorGap()
    {
        float gap = getGap();

        if(gap > 0)
        {
            ivPreenchedorGap.setVisibility(View.VISIBLE);

            float scaleY = Math.max(Util.calcularScale(ivPreenchedorGap.getHeight() * ivPreenchedorGap.getScaleY(), ivPreenchedorGap.getScaleY(), gap), 0.1f);

            ivPreenchedorGap.setScaleY(scaleY);

            if(!isTop())
                ivPreenchedorGap.setY(Util.getTamTela().y - ivPreenchedorGap.getHeight() * scaleY);
        }
        else if(ivPreenchedorGap != null)
            ivPreenchedorGap.setVisibility(View.GONE);
    }

    @Override
    public void salvarTodasPrefs()
    {
        // Writes all seven button preferences, including X and Y read from the subclass getters.
        PreferenceConfiguratorBotoes p = (PreferenceConfiguratorBotoes) preferenceConfigurator;

        p.prefDistanciaHorizontal.save(distanciaHorizontal);
        p.prefDistanciaVertical.save(distanciaVertical);
        p.prefInclinacao.save(inclinacao);
        p.prefLarguraBotao.save(larguraBotao);
        p.prefAlturaBotao.save(alturaBotao);
        p.prefPosXInicial.save(getPosXInicial());
        p.prefPosYInicial.save(getPosYParaSalvarPrefs());
    }

    /**
     * Returns the component on the other side: the keyboard configuration for a top layout, the
     * baixaria configuration otherwise.
     */
    LayoutConfiguration getBcOposto()
    {
        ObvaVoActivity aa = ObvaVoActivity.thiz;

        return isTop() ? aa.teclado.tecladoConfiguration : aa.baixaria.baixariaConfiguration;
    }

    /**
     * Animated by default.
     */
    public void removerPossiveisGaps(final Runnable onFimRemoverGaps)
    {
        removerPossiveisGaps(onFimRemoverGaps, true);
    }

    /**
     * Closes this layout's gap by scrolling first, then, if the opposite component still has a gap
     * after that, scales its buttons to fill it; onFimRemoverGaps runs once, after whichever step
     * comes last, or at once when there is no gap.
     */
    public void removerPossiveisGaps(final Runnable onFimRemoverGaps, final boolean animar)
    {
        if(getGap() > 0)
        {
            removerGapViaRolarLayout(new Runnable() {
                @Override
                public void run() {
                    LayoutConfiguration bcOposto = getBcOposto();
                    float gapOposto = bcOposto.getGap();

                    if(gapOposto > 0)
                        bcOposto.removerGapViaScale(true, onFimRemoverGaps, animar);
                    else if(onFimRemoverGaps != null)
                        onFimRemoverGaps.run();
                }
            }, animar);
        }
        else if(onFimRemoverGaps != null)
            onFimRemoverGaps.run();
    }

    @Override
    public SliderRangeView.SliderRangeViewListener instanciarSliderTamListener()
    {
        // Provides the SlideScaleBotoesListener that removerGapViaScale later reads back from the
        // slider and casts.
        return new SlideScaleBotoesListener(this);
    }

    /**
     * Collects sound keys for buttons in a register region that are on screen. A button counts as
     * visible when its horizontal extent, widened by half a spacing on each side, overlaps the
     * view's span from its X to X plus the background width, and its vertical extent overlaps 0 to
     * the screen height. With the view at 0, a 1000 px background and 10 px spacing, a button at x
     * 1004 passes because 1004 - 5 is at most 1000.
     */
    @Override
    public ArrayList<String> getSoundmapKeysBotoesVisiveis(Registro.RegiaoRegistro regiaoRegistro)
    {
        ArrayList<String> keys = new ArrayList<>();

        int alturaTela = Util.getTamTela().y;
        float posXView = getView().getX();
        float posYInicialContainer = ((AbstractInterceptadorBotoesSemOverlap) detectorColisao.interceptadorBotoes).getPosYInicialContainer();

        // Local copies shadow the fields with the same names and are read through the getters.
        float larguraBotao = getLarguraBotao(null);
        float alturaBotao = getAlturaBotao(null);

        Botao[][] botoesRegiao = getBotoesRegiao(regiaoRegistro);

        float metadeDistanciaHorizontal = distanciaHorizontal / 2;
        float limiteEsquerdo = getView().getX();
        float limiteDireito = getView().getX() + getLarguraBg();

        List<Botao> botoesVisiveisDbg = new ArrayList<>();

        for(Botao[] botoesArr : botoesRegiao)
            for(Botao b : botoesArr)
                if(b != null)
                {
                    float posXBotao = posXView + b.getX();
                    // Button Y is relative to its container, so the interceptor's container start
                    // is added to compare it with screen coordinates.
                    float posYBotao = b.getY() + posYInicialContainer;

                    if(posXBotao + larguraBotao + metadeDistanciaHorizontal >= limiteEsquerdo
                            && posXBotao - metadeDistanciaHorizontal <= limiteDireito
                            && posYBotao + alturaBotao >= 0
                            && posYBotao <= alturaTela)
                    {
                        // Key extraction is left to onBotaoVisivelEncontrado; the debug list is
                        // filled only when DevUtils.DBG_NOTAS_VISIVEIS is on.
                        onBotaoVisivelEncontrado(b, keys);

                        if(DevUtils.DBG_NOTAS_VISIVEIS)
                            botoesVisiveisDbg.add(b);
                    }
                }

        return keys;
    }

    /**
     * Animates size, spacing, slant, X and scroll Y from their start to their end values. Touches
     * are blocked, the scroll and the view are first prepared for the largest height and width,
     * then a 600 ms overshooting animation (0 ms without animar) interpolates every value each
     * frame; at the end the real layout sizes are set, the inset adjustment is closed with gap
     * removal, and after the scroll session ends everything is saved and onFimTransicao is
     * dispatched.
     */
    public void transicionarConfiguracoesLayout(final float larguraBotaoInicial, final float larguraBotaoFinal,
            final float alturaBotaoInicial, final float alturaBotaoFinal, final float distanciaHorizontalInicial,
            final float distanciaHorizontalFinal, final float distanciaVerticalInicial,
            final float distanciaVerticalFinal, final float inclinacaoInicial, final float inclinacaoFinal,
            final float posicaoXBotoesInicial, final float posicaoXBBotoesFinal, final float posYRolarLayoutInicial,
            final float posYRolarLayoutFinal, final boolean animar, final Runnable onFimTransicao)
    {
        final ObvaVoActivity aa = Util.aa();

        aa.toquesPermitidos = false;

        // End-to-start width ratio used as the buttons' final scale: a width of 80 going to 100
        // gives 1.25, and halfway the scale is 1.125 while the width field reads 90.
        final float scaleBotaoFinal = larguraBotaoFinal / larguraBotaoInicial;
        final TecladoConfigurationNovo tc = aa.teclado.tecladoConfiguration;

        Util.preRolarLayout(Math.round(getAlturaMaxima()), new Runnable() {
            @Override
            public void run() {
                onPreAjustarAltura(Math.round(getAlturaMaxima()), Math.round(getLarguraMaxima()), new Runnable() {
                    @Override
                    public void run()
                    {
                        final ValueAnimator animCtrl = ValueAnimator.ofFloat(0, 1).setDuration(animar ? 600 : 0);

                        // With an OvershootInterpolator the animated fraction passes 1 before
                        // settling, so every interpolated value briefly goes past its target.
                        animCtrl.setInterpolator(new OvershootInterpolator());

                        animCtrl.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            float scaleBaixos;

                            @Override
                            public void onAnimationUpdate(final ValueAnimator animation) {
                                final float t = animation.getAnimatedFraction();

                                float posicaoXBotoesAtual = Util.lerp(posicaoXBotoesInicial, posicaoXBBotoesFinal, t);

                                ajustarPropriedade(posicaoXBotoesAtual, marginBgTop, new Runnable() {
                                    @Override
                                    public void run() {
                                        larguraBotao = Util.lerp(larguraBotaoInicial, larguraBotaoFinal, t);

                                        alturaBotao = Util.lerp(alturaBotaoInicial, alturaBotaoFinal, t);

                                        distanciaHorizontal = Util.lerp(distanciaHorizontalInicial, distanciaHorizontalFinal, t);
                                        distanciaVertical = Util.lerp(distanciaVerticalInicial, distanciaVerticalFinal, t);

                                        inclinacao = Util.lerp(inclinacaoInicial, inclinacaoFinal, t);

                                        scaleBaixos = Util.lerp(1, scaleBotaoFinal, t);
                                    }
                                }, new ReconfigurarBotaoListener() {
                                    @Override
                                    public void onBotaoReconfigurado(Botao botao, int linha, int coluna) {
                                        // Scale is applied only while this animator runs, so
                                        // reconfigurations made outside it leave the button scale
                                        // alone.
                                        if(animCtrl.isRunning())
                                        {
                                            botao.setScaleX(scaleBaixos);
                                            botao.setScaleY(scaleBaixos);
                                        }
                                    }
                                });

                                // Each frame the background inset follows the new height, the
                                // scroll moves by the same fraction, and the wheels and size
                                // slider show the current values.
                                onDuranteAjustarAltura(Math.round(getAlturaBg()));

                                Util.duranteRolarLayout(Util.lerp(posYRolarLayoutInicial, posYRolarLayoutFinal, t));

                                getView().getPainelAjustes().atualizarWheels();
                                getView().getPainelAjustes().sliderTam.setProgress(getLarguraBotao(null), false);
                            }
                        });

                        animCtrl.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation)
                            {
                                getView().getPainelAjustes().sliderTam.setProgress(larguraBotaoFinal, false);

                                aa.toquesPermitidos = true;

                                // During the animation the size change is shown through scale;
                                // here each button's layout params take the rounded final size and
                                // the scale returns to 1.
                                for(Botao[] botoesArr : getMatrixEstrutura())
                                    for(Botao b : botoesArr)
                                        if (b != null)
                                        {
                                            b.getLayoutParams().width = Math.round(larguraBotaoFinal);
                                            b.getLayoutParams().height = Math.round(alturaBotaoFinal);

                                            b.setScaleX(1);
                                            b.setScaleY(1);
                                        }

                                // Gap removal waits until the view has been shrunk to its final
                                // height; in chromatic mode the top layout lets the keyboard scale
                                // away the gap instead of scrolling.
                                onPosAjustarAltura(0, new Runnable() {
                                    @Override
                                    public void run() {
                                        aa.salvarTodasPrefsCompoentes();
                                        aa.carregarBotoesViziveisAmbosComponents();

                                        if(Util.isChromaticAc() && isTop())
                                            tc.removerGapViaScale(null);
                                        else
                                            removerPossiveisGaps(null);
                                    }
                                });

                                Util.posRolarLayout(Util.getAlturaFinalRolarLayoutTeclado(), new Runnable() {
                                    @Override
                                    public void run() {
                                        aa.salvarTodasPrefsCompoentes();
                                        Util.dispatchRunnable(onFimTransicao);
                                    }
                                });
                            }
                        });

                        animCtrl.start();
                    }
                });
            }
        });
    }

    /**
     * Default hooks for the vertical scroll session: before scrolling the callback runs at once,
     * each scroll step moves the view to the given Y, and afterwards the callback goes to
     * Util.dispatchRunnable.
     */
    public void onPreRolarLayout(float posY, Runnable onFimGlobalLayoutListener)
    {
        if(onFimGlobalLayoutListener != null)
            onFimGlobalLayoutListener.run();
    }

    public void onDuranteRolarLayout(float posY)
    {
        getView().setY(posY);
    }

    public void onPosRolarLayout(float posY, Runnable onFimGlobalLayoutListener)
    {
        Util.dispatchRunnable(onFimGlobalLayoutListener);
    }

    /**
     * duranteMover checks this on the keyboard configuration; false here lets drags proceed.
     */
    public boolean isPreAjustandoAlturaTeclado()
    {
        return false;
    }

    /**
     * Empty hooks for layouts that scroll horizontally.
     */
    public void rolarLayoutHorizontalmente() {}

    public void rolarTecladoPara(float posicaoXInicial, boolean isDelta, boolean carregarBotoesVisiveis, boolean salvarPos) {}
}
