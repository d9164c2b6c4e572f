/*
 * Base class for an on-screen instrument layout made of Botao views. It loads display and playing
 * settings from shared preferences, shifts button grids to change spacing and tilt, loads samples
 * for each register region, and counts presses per button. It also shows note balloons and runs a
 * blink animation. Subclasses supply the view, grids, preference keys and sizes. The constructor
 * builds the PreferenceConfigurator, and init() must then run before the fields read from
 * preferences hold real values. Press and release go through adicionarToqueAoBotao and
 * removerToqueNoBotao, which keep a pointer count per button and tell the tile game when tile mode
 * is on.
 */
package com.obvavo.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import com.obvavo.app.media.CarregadorSons;
import com.obvavo.app.util.Util;
import com.obvavo.app.view.SeekBarPreferenceView;
import com.obvavo.app.view.SliderRangeView;
import com.obvavo.free.R;

import it.sephiroth.android.wheel.view.Wheel;

import java.util.ArrayList;
import java.util.List;

public abstract class LayoutConfiguration {

    static final int DURACAO_ANIM_RESTAURAR_CONFIG = 600;

    /**
     * While false, exibirBalaoNotas ignores every call, both adding and releasing balloons.
     */
    public boolean exibindoBalaoExibirNotas;
    /**
     * animarExibirNotas sets this true when a show animation starts, but sets it false only when a
     * hide animation ends, so labels stay drawn for the whole fade-out.
     */
    public boolean exibindoNotas;
    /**
     * Derived in init from the stored seek-bar progress through
     * SeekBarPreferenceView.getCalibracaoByProgress, not stored directly.
     */
    public float calibracaoPressao;
    public boolean pressaoHabilitada;
    public boolean sustainHabilitado;
    public int milissegundosSustain;
    /**
     * Stays NAO_VIBRAR until init parses the stored preference.
     */
    public Botao.TipoVibracao tipoVibracao = Botao.TipoVibracao.NAO_VIBRAR;
    public TipoNotacao tipoNotacao;
    public boolean realcarBotoesPressionados;
    public boolean realcarBotoesPressionadosReproduzirGravacao;
    /**
     * When false, carregarBotoes loads no samplers and only signals the listener, and
     * carregarBotoesVisiveis collects no keys.
     */
    public boolean ativo = true;

    /**
     * Label alpha from 0 to 255; init sets it straight to 255 or 0, and animarExibirNotas rewrites
     * it on every animation frame.
     */
    public int alphaExibirNotas;
    /**
     * invalidarBotoes and updateTextoBalaoNotas skip null entries, but atualizarBotoesNotacao,
     * clearAnimation, forcarRemoverTodosToquesBotoes and destruirLayout expect every entry to be
     * non-null.
     */
    public Botao[] arrayBotoes;

    public boolean inverterTextoExibirNotas;

    boolean isMovendo;

    /**
     * When true, getYSemInset adds calcularPaddingInset of the current height to the view's Y.
     */
    public boolean ajustandoAlturaViaInset;
    public int alturaCalculadaInset;
    public int larguraCalculadaInset;

    /**
     * Extra margins passed to Util.intercepta when iniciarMover tests whether a touch hit the
     * component.
     */
    public float paddingInteceptLeft, paddingInteceptRight, paddingInteceptTop, paddingInteceptBottom;

    /**
     * Reference size for calcularPaddingInset, which returns this value minus the height or
     * position it is given.
     */
    public int alturaMaximaInsetCache;
    public int larguraMaximaInsetCache;

    public EsmaecableComponent esmaecableComponent;

    /**
     * The blink runnable most recently posted by animarPiscarBotoes; the runnable sets this to
     * null after its last step.
     */
    private RunnableAnimPiscar runnableAnimPiscar;

    public DetectorColisaoBotoes detectorColisao;

    /**
     * The top and bottom margins enlarge the background height returned by getAlturaBg.
     */
    public int marginBgLeft;
    public int marginBgRight;
    public int marginBgTop;
    public int marginBgBottom;

    public PreferenceConfigurator preferenceConfigurator;
    /**
     * Set false on every frame of animarExibirNotas, right after the new alpha is stored.
     */
    public boolean ultAlphaConsumido;

    /**
     * For example, a static height of 200 with top margin 10 and bottom margin 6 gives 216.
     */
    public float getAlturaBg() {
        return getAlturaStatic() + marginBgTop + marginBgBottom;
    }

    public enum TipoNotacao {
        C, DO;

        /**
         * Only an exact match with the C notation resource string yields C; any other value yields
         * DO. A null argument throws, because equals is called on it.
         */
        public static TipoNotacao parse(String valorEntradaLista, Resources res) {
            return valorEntradaLista.equals(res.getString(R.string.configuracoesPrefKeyListaNotacaoC)) ?
                    C : DO;
        }
    }

    public LayoutConfiguration() {
        // Java runs this before subclass field initializers, so an override of
        // inicializarPreferenceConfigurator must not depend on subclass instance fields.
        preferenceConfigurator = inicializarPreferenceConfigurator(Util.appCtx().getResources());
    }

    protected abstract String getKeyPrefRealcarBotoesPressionados();

    protected abstract int getResBoolRealcarBotoesPressionadosDefault();

    public abstract String getKeyPrefExibirNotas();

    public abstract int getResBoolExibirNotasDefault();

    public abstract String getKeyPrefExibirBaloesBotoesPressionados();

    protected abstract int getResBoolExibirBaloesBotoesPressionadosDefault();

    public abstract String getKeyPrefAtivo();

    public abstract int getResBoolAtivoDefault();

    protected abstract void onInitDrawablesBotoes();

    public void init() {
        Context applicationContext = Util.aa().getApplicationContext();
        Resources resAa = applicationContext.getResources();

        // getView must already return the component view here, since the fade component wraps it.
        esmaecableComponent = new EsmaecableComponent(getView());
        // These four flags come from Util.configuracoesPreferences under subclass keys; a key not
        // yet stored falls back to the subclass's boolean resource.
        exibindoNotas = Util.configuracoesPreferences.getBoolean(getKeyPrefExibirNotas(), applicationContext.getResources().getBoolean(getResBoolExibirNotasDefault()));
        realcarBotoesPressionados = Util.configuracoesPreferences.getBoolean(getKeyPrefRealcarBotoesPressionados(), applicationContext.getResources().getBoolean(getResBoolRealcarBotoesPressionadosDefault()));
        exibindoBalaoExibirNotas = Util.configuracoesPreferences.getBoolean(getKeyPrefExibirBaloesBotoesPressionados(), applicationContext.getResources().getBoolean(getResBoolExibirBaloesBotoesPressionadosDefault()));
        ativo = Util.configuracoesPreferences.getBoolean(getKeyPrefAtivo(), applicationContext.getResources().getBoolean(getResBoolAtivoDefault()));
        realcarBotoesPressionadosReproduzirGravacao = Util.loadPrefDefaultSP(resAa.getString(R.string.configuracoesPrefKeyRealcarBotoesAoReproduzirGravacao), R.bool.valorDefaultRealcarBotoesAoReproduzirGravacao, Boolean.class);

        // Runs after the flags above are loaded, so drawables can depend on them.
        onInitDrawablesBotoes();

        // Sets the label alpha directly with no animation, matching the loaded exibindoNotas.
        alphaExibirNotas = exibindoNotas ? 255 : 0;

        PreferenceConfigurator pc = preferenceConfigurator;
        pressaoHabilitada = pc.prefPressaoHabilitada.load();
        // The Pref's extra must be an Integer resource id holding the calibration range, or the
        // cast throws; the stored progress is turned into a calibration factor with it.
        calibracaoPressao = SeekBarPreferenceView.getCalibracaoByProgress(pc.prefCalibracaoPressao.load(), resAa.getInteger((Integer) pc.prefCalibracaoPressao.extra));
        sustainHabilitado = pc.prefSustainHabilitado.load();
        milissegundosSustain = pc.prefDuracaoSustain.load();
        tipoVibracao = Botao.TipoVibracao.parse(pc.prefTipoVibracao.load(), resAa);
        tipoNotacao = TipoNotacao.parse(pc.prefTipoNotacao.load(), resAa);

        // Runs last, after every setting has been loaded.
        resetarEstruturasDados();
    }

    protected abstract List<Botao> getBotoesPiscarAnimacao();

    public void animarExibirNotas(final boolean exibir, boolean animar) {
        // The animation always starts from the opposite extreme, 0 when showing and 255 when
        // hiding, whatever the current alpha is.
        alphaExibirNotas = exibir ? 0 : 255;

        // Runs linearly over 100 ms, or with zero duration when animar is false; the update and
        // end listeners still fire, so the final value and flag are applied either way.
        ValueAnimator animator = ValueAnimator.ofInt(alphaExibirNotas, exibir ? 255 : 0).setDuration(animar ? 100 : 0);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Each frame stores the new alpha and redraws every button, so labels fade
                // together.
                alphaExibirNotas = (Integer) valueAnimator.getAnimatedValue();
                ultAlphaConsumido = false;
                invalidarBotoes();
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (exibir) exibindoNotas = exibir;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!exibir) exibindoNotas = exibir;
            }
        });
        animator.start();
    }

    public void preMontarLayout() {
        // Only edits the LayoutParams width in place, setting it to the screen width, without
        // requesting a layout; it takes effect on the next layout pass.
        getView().getLayoutParams().width = Util.getTamTela().x;
    }

    public void posMontarLayout() {
        // After layout, the mover arrow registered for this view is raised above its siblings;
        // nothing happens when no holder is registered.
        GerenciadorLayout.IvMoverComponenteHolderBind ivHolderComp =
                Util.aa().gl.ivMoverHolders.get(getView());
        if (ivHolderComp != null) ivHolderComp.ivArrowMoverCompoente.bringToFront();
    }

    public void bringToFront() {
    }

    public void invalidarBotoes() {
        for (Botao botao : arrayBotoes) if (botao != null) botao.invalidate();
    }

    public void restaurarConfiguracoesOriginais(boolean animar, final Runnable fimAnim) {
        // When animar is true, the size slider's alpha goes from 1 to 0 in 300 ms, then a single
        // REVERSE repeat takes it back to 1. When animar is false, nothing happens here.
        if (animar) {
            final SliderRangeView slider = getView().getPainelAjustes().sliderTam;
            ValueAnimator animator = ValueAnimator.ofFloat(1, 0).setDuration(animar ? 300 : 0);
            animator.setRepeatCount(1);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.setInterpolator(new InterpoladorDeceleratePlus());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = (float) animation.getAnimatedValue();
                    slider.setAlpha(alpha);
                }
            });
            animator.start();
        }
    }

    public void adicionarIvEsmaecer() {
        esmaecableComponent.adicionarIvEsmaecer();
    }

    public void removerIvEsmaecer() {
        esmaecableComponent.removerIvEsmaecer();
    }

    public final void setRealcarBotoesPressionados(boolean isChecked, boolean animar) {
        realcarBotoesPressionados = isChecked;
        // The blink reads realcarBotoesPressionados when it presses, so it already shows the new
        // highlight setting: 2 blinks, 200 ms pressed and 100 ms released.
        if (animar) animarPiscarBotoes(2, 200, 100);
    }

    public final void setExibindoBalaoExibirNotas(boolean isChecked, boolean animar) {
        exibindoBalaoExibirNotas = isChecked;
        // The shared balloon pool is created or destroyed before the subclass hook runs, so the
        // hook sees the pool in its new state.
        if (isChecked) Util.aa().gl.inicilizarPoolBaloesNotas();
        else Util.aa().gl.destruirPoolBaloesNotas();
        onSetExibindoBalaoExibirNotas(isChecked);
        if (animar) animarPiscarBotoes(2, 300, 80);
    }

    public float getGap() {
        // Distance to the screen edge the component is docked on. For a top component it is the Y
        // without inset; otherwise it is screen height minus (Y + background height), e.g. 1920 -
        // (1500 + 300) = 120.
        float ySemInset = getYSemInset();
        return isTop() ? ySemInset : Util.getTamTela().y - (ySemInset + getAlturaBg());
    }

    public float getYSemInset() {
        return getYSemInset(true);
    }

    public float getYSemInset(boolean checkarSeIsTop) {
        // With checkarSeIsTop true, inset padding is added only for top components; with false it
        // is always added. For example, a cache of 800 and a height of 749.6, rounded to 750,
        // gives 50 added to Y.
        float resp = getView().getY();
        if (ajustandoAlturaViaInset) resp += checkarSeIsTop ? (isTop() ? calcularPaddingInset(Math.round(getAltura())) : 0)
                : calcularPaddingInset(Math.round(getAltura()));
        return resp;
    }

    public int calcularPaddingInset(int alturaOuPosY) {
        // The result is negative when the given value exceeds alturaMaximaInsetCache.
        return alturaMaximaInsetCache - alturaOuPosY;
    }

    public int getPaddingInset() {
        return calcularPaddingInset(alturaCalculadaInset);
    }

    public abstract float getLargura();

    public abstract float getLarguraStatic();

    public abstract float getAltura();

    public abstract float getAlturaStatic();

    public abstract float getLarguraTocavelBotao();

    public abstract float getAlturaTocavelBotao();

    public int getMarginLeftRightVisivelSkyboxPainelAjustes() {
        return 0;
    }

    public abstract TextoExibirNotasInfo getTextoExibirNotasInfo(Botao botao, boolean modoNotaRedDrawable, boolean animRemocaoBalaoInFadeOut);

    public abstract boolean isTop();

    public void atualizarBotoesNotacao() {
        // Refreshes each button's notation text, negates its cached computed size and redraws it;
        // every entry must be non-null.
        for (Botao botao : arrayBotoes) {
            botao.notaExibirNotas = botao.getNotacaoAtual();
            botao.ultimoTamComputado.negate();
            botao.invalidate();
        }
    }

    protected void fireViewOnTouchEvent(MotionEvent event) {
        // The listener list is copied first, so a listener can add or remove listeners during
        // dispatch without breaking the loop. Every listener gets the event and its return value
        // is ignored.
        if (getView().listOnTouchListener != null) for (View.OnTouchListener listener : new ArrayList<>(getView().listOnTouchListener)) {
            listener.onTouch(getView(), event);
        }
    }

    public static float ajustarDistanciaHorizontalBotoes(float distAtualPaddingHorizontalBotoes,
                                                         float aumentarReduzirEm,
                                                         float maxTotalAfastamentoPaddingHorizontalBotao,
                                                         Botao[][] arrayBotoes, int rowStart,
                                                         int rowColunaCentral, boolean invertido) {
        // Rows are arrayBotoes[j] and columns are indices, and column rowColunaCentral never
        // moves. The column i steps to the left shifts by i times the delta, and the column i
        // steps to the right shifts the opposite way, so each gap between neighbouring columns
        // changes by one delta. On the last pass the left side is skipped, which would be index
        // -1, while the right side reaches column 2 * rowColunaCentral + 1, so rows from rowStart
        // need at least that many columns plus one.
        for (int i = 1; i <= rowColunaCentral + 1; i++) {
            if (i != rowColunaCentral + 1) for (int j = rowStart; j < arrayBotoes.length; j++) {
                Botao botao = arrayBotoes[j][rowColunaCentral - i];
                // Example with rowColunaCentral 2, delta 5, not inverted: column 1 moves by +5 and
                // column 0 by +10, while columns 3, 4 and 5 move by -5, -10 and -15.
                botao.setPosX(botao.getX() + (invertido ? -1 : 1) * (i * aumentarReduzirEm), true);
            }
            for (int j = rowStart; j < arrayBotoes.length; j++) {
                Botao botao = arrayBotoes[j][rowColunaCentral + i];
                botao.setPosX(botao.getX() + (invertido ? 1 : -1) * (i * aumentarReduzirEm), true);
            }
        }
        // Only the returned distance is clamped to [0, max]; the buttons above were shifted by the
        // full delta.
        return Util.clamp(distAtualPaddingHorizontalBotoes + aumentarReduzirEm, 0f, maxTotalAfastamentoPaddingHorizontalBotao);
    }

    public static float ajustarInclinacao(float anguloInclinacaoAtual, float aumentarReduzirEm,
                                          float minAnguloInclinacao, float maxAnguloInclinacao,
                                          int rowColunaCentral, Botao[][] arrayBotoes) {
        // Shears the grid around the central row: the row i above moves right by i times the delta
        // and the row i below moves left by the same amount. For example, with central row 1 and
        // delta 4, row 0 moves by +4 and row 2 by -4. Null rows above are skipped; rows below must
        // exist.
        for (int i = 1; i <= rowColunaCentral; i++) {
            // acima
            for (int j = 0; j < arrayBotoes[i].length; j++) {
                if (arrayBotoes[rowColunaCentral - i] != null) {
                    Botao botao = arrayBotoes[rowColunaCentral - i][j];
                    botao.setPosX(botao.getPosX() + i * aumentarReduzirEm, false);
                }
            }
            // abaixo
            for (int j = 0; j < arrayBotoes[i].length; j++) {
                Botao botao = arrayBotoes[rowColunaCentral + i][j];
                botao.setPosX(botao.getPosX() - i * aumentarReduzirEm, false);
            }
        }
        // Only the returned angle is clamped between the bounds; the shift was applied in full.
        return Util.clamp(anguloInclinacaoAtual + aumentarReduzirEm, minAnguloInclinacao, maxAnguloInclinacao);
    }

    public static float ajustarDistanciaVertical(float distAtualPaddingVertical, float aumentarReduzirEm,
                                                 float minDistPaddingVertical, float maxDistPaddingVertical,
                                                 Botao[][] arrayBotoes, int rowStart,
                                                 float yPrimeiraRow, float alturaBotao, boolean invertido) {
        // The new spacing is clamped first, so rows are placed with the clamped value.
        distAtualPaddingVertical = Util.clamp(distAtualPaddingVertical + aumentarReduzirEm, minDistPaddingVertical, maxDistPaddingVertical);
        // Rows before rowStart keep their positions. Each later row is placed from the Y of the
        // first button in the previous row, which may have just been set in this same loop, so the
        // changes cascade down the grid.
        for (int i = rowStart; i < arrayBotoes.length; i++) {
            float yPrimeiraColunaRowAnterior;
            if (i > 0) {
                Botao primeiroBtRowAnterior = arrayBotoes[i - 1][0];
                yPrimeiraColunaRowAnterior = primeiroBtRowAnterior.getY();
            } else {
                yPrimeiraColunaRowAnterior = 0;
            }
            for (int j = 0; j < arrayBotoes[i].length; j++) {
                Botao botao = arrayBotoes[i][j];
                // Row 0 is pinned to yPrimeiraRow; every button in a row gets the same Y.
                if (i == 0) {
                    botao.setY(yPrimeiraRow);
                } else {
                    if (invertido) {
                        // Example with the previous row at 500, spacing 10 and button height 80:
                        // inverted rows go below, to 590, and normal rows go above, to 410.
                        botao.setY(yPrimeiraColunaRowAnterior + distAtualPaddingVertical + alturaBotao);
                    } else {
                        botao.setY(yPrimeiraColunaRowAnterior - (distAtualPaddingVertical) - alturaBotao);
                    }
                }
            }
        }
        return distAtualPaddingVertical;
    }

    public void removerGapViaScale(Runnable fimRemoverGaps) {
        removerGapViaScale(true, fimRemoverGaps, true);
    }

    public void removerGapViaScale(boolean carregarBotoes, final Runnable fimRemoverGaps, boolean animar) {
        // The base class does no scaling; it runs the callback at once.
        if (fimRemoverGaps != null) fimRemoverGaps.run();
    }

    public abstract float getVolumeGlobal();

    public abstract void setVolumeGlobal(float volume);

    public abstract SliderRangeView.SliderRangeViewListener instanciarSliderTamListener();

    public abstract void salvarTodasPrefs();

    public void carregarBotoesVisiveis(CarregadorSons.TarefaProcessadaListener listenerCarregarSoundBotoes) {
        // Loads visible buttons for each region the subclass reports, one loader request per
        // region.
        for (Registro.RegiaoRegistro regiao : getTodasRegiaoRegistro()) {
            carregarBotoesVisiveis(listenerCarregarSoundBotoes, regiao);
        }
    }

    public void carregarBotoesVisiveis(CarregadorSons.TarefaProcessadaListener listenerCarregarSoundBotoes, Registro.RegiaoRegistro regiao) {
        // When inactive an empty list is built, though carregarBotoes then skips the loader
        // entirely.
        ArrayList<String> soundmapKeysBotoesVisiveis = ativo ? getSoundmapKeysBotoesVisiveis(regiao) : new ArrayList<String>();
        carregarBotoes(soundmapKeysBotoesVisiveis, regiao, listenerCarregarSoundBotoes);
    }

    public void carregarBotoes(List<String> sbBotoes, Registro.RegiaoRegistro regiao, CarregadorSons.TarefaProcessadaListener listenerCarregarSoundBotoes) {
        if (ativo) {
            // The list is cast to ArrayList, so callers must pass an ArrayList or the cast throws.
            // When inactive, the listener is called once, synchronously.
            Util.aa().soundBank.carregadorSons.carregarSamplers((ArrayList<String>) sbBotoes,
                    Util.aa().soundBank.getRegistroAtualByRegiao(regiao), regiao,
                    listenerCarregarSoundBotoes);
        } else if (listenerCarregarSoundBotoes != null) listenerCarregarSoundBotoes.onTarefaProcessada();
    }

    boolean checkAtivoCarregarBotoes(CarregadorSons.TarefaProcessadaListener listenerCarregarSoundBotoes) {
        // When inactive, the listener is notified before returning false, so a caller can stop
        // early and the waiting side still gets its completion.
        if (!ativo) {
            if (listenerCarregarSoundBotoes != null) listenerCarregarSoundBotoes.onTarefaProcessada();
        }
        return ativo;
    }

    public abstract ArrayList<String> getSoundmapKeysBotoesVisiveis(Registro.RegiaoRegistro regiao);

    public abstract Botao[][] getBotoesRegiao(Registro.RegiaoRegistro regiao);

    public abstract Registro.RegiaoRegistro[] getTodasRegiaoRegistro();

    public abstract Botao getBotaoByNumero(int numero);

    public abstract float getLarguraBg();

    public abstract float getTamDefaultBotaoRestaurarTam();

    public abstract float getLarguraBotao(Tipo tipo);

    public abstract float getAlturaBotao(Tipo tipo);

    public abstract void montarLayout();

    public abstract void resetarEstruturasDados();

    public void carregarTodosBotoesRegiao(Registro.RegiaoRegistro regiao) {
        ArrayList<String> soundmapKeysTotal = new ArrayList<>();
        // Collects each distinct sound key from every button in the region; null buttons are
        // skipped by onBotaoVisivelEncontrado, but rows themselves must be non-null. The samplers
        // load with no completion listener, and ativo is not checked.
        for (Botao[] botoes : getBotoesRegiao(regiao)) {
            for (Botao botao : botoes) {
                onBotaoVisivelEncontrado(botao, soundmapKeysTotal);
            }
        }
        Util.aa().soundBank.carregadorSons.carregarSamplers(soundmapKeysTotal,
                Util.aa().soundBank.getRegistroAtualByRegiao(regiao),
                regiao, null);
    }

    public void carregarTodosBotoes() {
        for (Registro.RegiaoRegistro regiao : getTodasRegiaoRegistro()) {
            carregarTodosBotoesRegiao(regiao);
        }
    }

    public static Animation criarAnimationCongelar() {
        // Translation of zero on both axes over 9999 ms. fillBefore and fillAfter keep that zero
        // transform applied before and after the run, so the view's position does not change.
        TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, 0);
        translate.setStartOffset(0);
        translate.setDuration(9999);
        translate.setFillBefore(true);
        translate.setFillAfter(true);
        return translate;
    }

    public void clearAnimation() {
        // Each entry must be non-null.
        for (Botao botao : arrayBotoes) {
            botao.clearAnimation();
        }
    }

    public abstract float getProgressInicialSlideRange();

    public abstract AbstractComponenteSonorizador getView();

    public abstract PreferenceConfigurator inicializarPreferenceConfigurator(Resources resAa);

    public void iniciarMover(MotionEvent ev, boolean animar, boolean checkarColisao) {
        // The code treats -1 as a touch that hit no button.
        int idxBotaoTocado = Util.intercepta(getView(), ev,
                paddingInteceptLeft, paddingInteceptTop, paddingInteceptRight, paddingInteceptBottom, true);
        // The mover icon is highlighted only when a button was hit and touches are enabled, but
        // touches in the collision detector are always cleared; detectorColisao must be set before
        // this is called.
        if (idxBotaoTocado != -1 && getView().toquesHabilitados) {
            Util.aa().gl.animarHightlightIvMoverComponente(getView(), true);
        }
        detectorColisao.removerTodosToques(false);
    }

    public abstract void duranteMover(MotionEvent ev, boolean animar, boolean checkarColisao);

    public void pararMover(final MotionEvent ev, boolean checkarColisao) {
        // Turns the highlight off whatever iniciarMover did.
        Util.aa().gl.animarHightlightIvMoverComponente(getView(), false);
    }

    public abstract void onEsmaecer(boolean animar);

    protected void onSetExibindoBalaoExibirNotas(boolean exibindo) {
    }

    /**
     * Gates wheel callbacks into sessions. A session starts only when none is active and the view
     * has no pending layout request; scroll and finish events pass through only during an active
     * session. A gesture that starts while a layout is pending is ignored until it ends. The
     * callbacks are final, so subclasses override the Inner hooks.
     */
    abstract class AbstractWheelListener implements Wheel.OnScrollListener {

        boolean isAjustando;

        @Override
        public final void onScrollStarted(Wheel view, float value, int roundVal) {
            if (!isAjustando && !getView().isLayoutRequested()) {
                isAjustando = true;
                onScrollStartedInner(view, value, roundVal);
            }
        }

        @Override
        public final void onScroll(Wheel view, float value, int roundVal) {
            if (isAjustando) onScrollInner(view, value, roundVal);
        }

        @Override
        public final void onScrollFinished(Wheel view, float value, int roundVal) {
            if (isAjustando) {
                isAjustando = false;
                onScrollFinishedInner(view, value, roundVal);
            }
        }

        public float convertTo01(float valueWheel) {
            // converte range -1=>1 para 0=>1
            return (Math.max(-1, Math.min(1, valueWheel)) + 1f) / 2f;
        }

        public void onScrollStartedInner(Wheel view, float value, int roundVal) {
        }

        public void onScrollInner(Wheel view, float value, int roundVal) {
        }

        public void onScrollFinishedInner(Wheel view, float value, int roundVal) {
        }

        public abstract void salvarPrefs();
    }

    /**
     * Bundles the six playing preferences that init reads; each subclass provides its own keys and
     * defaults through inicializarPreferenceConfigurator.
     */
    public static abstract class PreferenceConfigurator {
        public Pref<Boolean> prefPressaoHabilitada;
        public Pref<Integer> prefCalibracaoPressao;
        public Pref<Boolean> prefSustainHabilitado;
        public Pref<Integer> prefDuracaoSustain;
        public Pref<String> prefTipoVibracao;
        public Pref<String> prefTipoNotacao;

        public PreferenceConfigurator(Pref<Boolean> prefPressaoHabilitada,
                                      Pref<Integer> prefCalibracaoPressao,
                                      Pref<Boolean> prefSustainHabilitado,
                                      Pref<Integer> prefDuracaoSustain,
                                      Pref<String> prefTipoVibracao,
                                      Pref<String> prefTipoNotacao) {
            this.prefPressaoHabilitada = prefPressaoHabilitada;
            this.prefCalibracaoPressao = prefCalibracaoPressao;
            this.prefSustainHabilitado = prefSustainHabilitado;
            this.prefDuracaoSustain = prefDuracaoSustain;
            this.prefTipoVibracao = prefTipoVibracao;
            this.prefTipoNotacao = prefTipoNotacao;
        }

        /**
         * A typed preference: key, default resource id (-1 means none), value type and which store
         * to use.
         */
        public static class Pref<T> {
            public static final int PREF_CONFIG_ACTIVITY = 1;
            public static final int PREF_APP = 2;

            public String keyPref;
            public int resIdValorDefault;
            public Class<T> clazz;
            public boolean floatAsString;
            public Object extra;
            public int qualSharedPref;

            public Pref(String keyPref, int resIdValorDefault, Class<T> clazz, int qualSharedPref) {
                this(keyPref, resIdValorDefault, clazz, false, qualSharedPref);
            }

            public Pref(String keyPref, int resIdValorDefault, Class<T> clazz, boolean floatAsString, int qualSharedPref) {
                this.keyPref = keyPref;
                this.resIdValorDefault = resIdValorDefault;
                this.clazz = clazz;
                this.floatAsString = floatAsString;
                this.qualSharedPref = qualSharedPref;
            }

            /**
             * Dispatches on clazz and reads the default from resources on every call. A type other
             * than Boolean, Float, String or Integer yields null.
             */
            public T load() {
                Object resp = null;
                SharedPreferences sharedPreferences = getSharedPreferences();
                if (clazz == Boolean.class) {
                    resp = sharedPreferences.getBoolean(keyPref, (Boolean) loadDefaultValue());
                } else if (clazz == Float.class) {
                    resp = sharedPreferences.getFloat(keyPref, (Float) loadDefaultValue());
                    // A stored NaN float is replaced by the default.
                    if (Float.isNaN((Float) resp)) resp = loadDefaultValue();
                } else if (clazz == String.class) {
                    resp = sharedPreferences.getString(keyPref, (String) loadDefaultValue());
                } else if (clazz == Integer.class) {
                    resp = sharedPreferences.getInt(keyPref, (Integer) loadDefaultValue());
                }
                return (T) resp;
            }

            public void save(T valor) {
                // Writes to the same store that load and exists read, as chosen by qualSharedPref.
                Util.salvarPref(keyPref, valor, getSharedPreferences());
            }

            public boolean exists() {
                return getSharedPreferences().contains(keyPref);
            }

            public SharedPreferences getSharedPreferences() {
                // PREF_APP uses Util.configuracoesPreferences; any other value,
                // PREF_CONFIG_ACTIVITY included, uses the app's default shared preferences.
                return qualSharedPref == PREF_APP ? Util.configuracoesPreferences : PreferenceManager.getDefaultSharedPreferences(Util.appCtx());
            }

            public T loadDefaultValue() {
                Object resp = null;
                Resources resources = Util.appCtx().getResources();
                if (clazz == Boolean.class) {
                    // With no resource id the defaults are false, 0f, an empty string and 0.
                    resp = resIdValorDefault != -1 ? resources.getBoolean(resIdValorDefault) : false;
                } else if (clazz == Float.class) {
                    // Float defaults come either from a string resource parsed as a float or from
                    // Resources.getDimension, which returns the dimension scaled to pixels.
                    resp = resIdValorDefault != -1 ? (floatAsString ? Float.parseFloat(resources.getString(resIdValorDefault)) : resources
                            .getDimension(resIdValorDefault))
                            : 0;
                } else if (clazz == String.class) {
                    resp = resIdValorDefault != -1 ? resources.getString(resIdValorDefault) : "";
                } else if (clazz == Integer.class) {
                    resp = resIdValorDefault != -1 ? resources.getInteger(resIdValorDefault) : 0;
                }
                return (T) resp;
            }
        }
    }

    protected GerenciadorLayout.BalaoExibirNotasHolder getBalaoExibirNotas(Botao botao) {
        // Takes a balloon from the shared pool and ignores the button; the result may be null,
        // which exibirBalaoNotas checks.
        return Util.aa().gl.getBalaoExibirNotas();
    }

    public void exibirBalaoNotas(Botao botao, boolean add) {
        // When adding, a balloon is taken, positioned, given its text and made visible; if the
        // pool returns null, the button is left without one. When removing, the balloon goes back
        // to the pool and the reference is cleared.
        if (exibindoBalaoExibirNotas) {
            if (add) {
                botao.bhAtual = getBalaoExibirNotas(botao);
                if (botao.bhAtual != null) {
                    posicionarBalaoExibirNotas(botao, botao.bhAtual);

                    setarTextoBalaoExibirNotas(botao);

                    animarIniciandoBalaoNotas(botao.bhAtual);
                }
            } else if (botao.bhAtual != null) {
                Util.aa().gl.liberarBalaoExibirNotas(botao.bhAtual);
                botao.bhAtual = null;
            }
        }
    }

    public void updateTextoBalaoNotas() {
        for (Botao botao : arrayBotoes) {
            // Refreshes text only for buttons that currently hold a balloon.
            if (botao != null && botao.bhAtual != null) setarTextoBalaoExibirNotas(botao);
        }
    }

    protected abstract void posicionarBalaoExibirNotas(Botao botao, GerenciadorLayout.BalaoExibirNotasHolder bhAtual);

    protected void setarTextoBalaoExibirNotas(Botao botao) {
        setarTextoBalaoExibirNotas(botao.bhAtual, botao.getNotaExibir());
    }

    protected void setarTextoBalaoExibirNotas(GerenciadorLayout.BalaoExibirNotasHolder bhAtual, String nota) {
        // setText is skipped when the balloon already shows this note.
        if (!bhAtual.balao.getText().equals(nota)) {
            bhAtual.setText(nota);
        }
    }

    void animarIniciandoBalaoNotas(GerenciadorLayout.BalaoExibirNotasHolder bh) {
        bh.balao.setVisibility(View.VISIBLE);
    }

    public class TextoExibirNotasInfo {
        public Paint paint = new Paint();
        public Rect boundsText = new Rect();
        public PointF tamanhoUtilizadoFactor = new PointF();
        public PointF pivot = new PointF();

        public TextoExibirNotasInfo(float largFrameLayoutText, int corFill,
                                    boolean fakeBoldText, Typeface tf, boolean shadow,
                                    String charParaCalcularBounds, PointF tamanhoUtilizadoFactor, PointF pivot) {
            // Sets up a centered, anti-aliased fill paint. With shadow, a black shadow of 1 dp
            // blur and 1 dp offset on each axis is added. The PointF arguments replace the field
            // defaults.
            this.paint.setTextSize(largFrameLayoutText);
            this.paint.setColor(corFill);
            this.paint.setFakeBoldText(fakeBoldText);
            if (tf != null) this.paint.setTypeface(tf);
            if (shadow) {
                float d = Util.getDp(1);
                this.paint.setShadowLayer(d, d, d, Color.BLACK);
            }
            this.tamanhoUtilizadoFactor = tamanhoUtilizadoFactor;
            this.pivot = pivot;
            this.paint.setAntiAlias(true);
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setTextAlign(Paint.Align.CENTER);
            // Only the first character of charParaCalcularBounds is measured, so the string needs
            // at least one character or getTextBounds throws.
            this.paint.getTextBounds(charParaCalcularBounds, 0, 1, this.boundsText);
        }
    }

    /**
     * Alternates pressing and releasing a list of buttons. Each run flips the phase and reposts
     * itself until numPiscadas releases are counted.
     */
    private class RunnableAnimPiscar implements Runnable {

        List<Botao> botoesPiscar;
        boolean pressionandoAgora = true;
        int numVezesPiscou;
        int numPiscadas;
        long duracaoPressionada, duracaoSolta;

        public RunnableAnimPiscar(List<Botao> botoesPiscar, int numPiscadas, long duracaoPressionada, long duracaoSolta) {
            this.botoesPiscar = botoesPiscar;
            this.numPiscadas = numPiscadas;
            this.duracaoPressionada = duracaoPressionada;
            this.duracaoSolta = duracaoSolta;
        }

        @Override
        public void run() {
            // While the splash screen is active the run returns without toggling or reposting,
            // which ends the blink.
            if (Util.aa().isSplashScreenAtiva()) return;
            // Trace with numPiscadas 2: run 1 presses (count 0), run 2 releases (count 1), run 3
            // presses, and run 4 releases (count 2) and stops, so the buttons end released.
            if (!pressionandoAgora) numVezesPiscou++;
            for (Botao botao : botoesPiscar) {
                // Presses use pressure 0, no calibration, the current highlight flag and the
                // tile-mode check.
                if (pressionandoAgora) adicionarToqueAoBotao(botao, 0, false, realcarBotoesPressionados, true);
                else removerToqueNoBotao(botao);
                botao.invalidate();
            }
            if (numVezesPiscou < numPiscadas) {
                // Waits duracaoPressionada after a press and duracaoSolta after a release.
                getView().postDelayed(this, pressionandoAgora ? duracaoPressionada : duracaoSolta);
            } else runnableAnimPiscar = null;
            pressionandoAgora = !pressionandoAgora;
        }
    }

    public void animarPiscarBotoes(final int numPiscadas, final long duracaoPressionada, final long duracaoSolta) {
        // posta na view o runnable que alterna pressionar e soltar os botoes
        runnableAnimPiscar = new RunnableAnimPiscar(getBotoesPiscarAnimacao(),
                numPiscadas, duracaoPressionada, duracaoSolta);
        // Posted instead of run directly, so the first press happens on a later pass of the view's
        // message queue.
        getView().post(runnableAnimPiscar);
    }

    /**
     * Retorna true se o botao pode tocar. Seus toques podem ser controlados via tiles
     */
    public boolean adicionarToqueAoBotao(Botao botao, float pressao, boolean aplicarCalibracao, boolean realcar, boolean checarTileMode) {
        // The counter goes up on every call, but a press happens only when the button is not
        // already tocando. In tile mode the game can veto the press in onPrePressionouBotao, yet
        // onPosPressionouBotao still runs, and the method returns true even when the press was
        // vetoed.
        botao.quantPonteirosPress++;
        boolean resp = !botao.tocando;
        if (resp) {
            boolean resp2 = true;
            if (checarTileMode && Util.aa().gerenciadorTiles.isInTileMode())
                resp2 = Util.aa().gerenciadorTiles.tileScreenGame.onPrePressionouBotao(botao);
            if (resp2) {
                botao.pressionar(pressao, aplicarCalibracao, realcar);
            }
            if (checarTileMode && Util.aa().gerenciadorTiles.isInTileMode())
                Util.aa().gerenciadorTiles.tileScreenGame.onPosPressionouBotao(botao);
            Util.aa().gerenciadorTiles.isInTileMode();
        }
        return resp;
    }


    /**
     * Retorna true se o botao soltou o som
     */
    public boolean removerToqueNoBotao(Botao botao) {
        // Uses the tile-mode check by default.
        return removerToqueNoBotao(botao, true);
    }

    public boolean removerToqueNoBotao(Botao botao, boolean checarTileMode) {
        // For example, with two fingers the count is 2: the first release leaves 1 and returns
        // false, the second reaches 0 and releases. Counts below zero are reset to 0, so extra
        // releases don't push it negative.
        botao.quantPonteirosPress--;
        boolean resp = botao.quantPonteirosPress <= 0;
        if (resp) {
            botao.quantPonteirosPress = 0;
            // Sound release is skipped when the button has a tile release resource, but the tile
            // game is still notified.
            if (botao.botaoSoltarTipoResourseOnSoltouTile == null)
                botao.soltar();
            if (checarTileMode && Util.aa().gerenciadorTiles.isInTileMode())
                Util.aa().gerenciadorTiles.tileScreenGame.soltouBotao(botao);
        }
        return resp;
    }

    public boolean forcarRemoverToqueNoBotao(Botao botao) {
        // Ignores the pointer count and acts only on a button that is tocando. It zeroes the
        // count, releases, and notifies the tile game whenever tile mode is on.
        boolean resp = botao.tocando;
        if (resp) {
            botao.quantPonteirosPress = 0;
            botao.soltar();
            if (Util.aa().gerenciadorTiles.isInTileMode())
                Util.aa().gerenciadorTiles.tileScreenGame.soltouBotao(botao);
        }
        return resp;
    }

    public void forcarRemoverTodosToquesBotoes() {
        // Every entry must be non-null.
        for (Botao botao : arrayBotoes) forcarRemoverToqueNoBotao(botao);
    }

    protected void onBotaoVisivelEncontrado(Botao botao, ArrayList<String> resp) {
        // Drops null buttons and keys already present, so each sound loads once; contains scans
        // the whole list.
        if (botao != null && !resp.contains(botao.soundBankKey)) resp.add(botao.soundBankKey);
    }

    protected void destruirLayout(final Runnable proximoInstrucao) {
        // Buttons are detached from their parents before the data structures are reset, then the
        // chain continues.
        for (Botao botao : arrayBotoes) Util.removerViewFromParent(botao);
        resetarEstruturasDados();
        if (proximoInstrucao != null) proximoInstrucao.run();
    }

    protected void reconstruirLayout(final Runnable proximoInstrucao) {
        // The base class rebuilds nothing and just continues the chain.
        if (proximoInstrucao != null) proximoInstrucao.run();
    }

    public void atualizarLayout(final Runnable antesDestruirLayout, final Runnable depoisAtualizarLayout) {
        // Chain: run the before-callback, destroy, rebuild, apply layout corrections, then run the
        // after-callback. Overrides of destruirLayout or reconstruirLayout must run
        // proximoInstrucao, or the later steps never happen.
        Util.dispatchRunnable(antesDestruirLayout);
        destruirLayout(new Runnable() {
            @Override
            public void run() {
                reconstruirLayout(new Runnable() {
                    @Override
                    public void run() {
                        Util.aa().actExt.aplicarCorrecoesAtualizarLayout(false, new Runnable() {
                            @Override
                            public void run() {
                                if (depoisAtualizarLayout != null) depoisAtualizarLayout.run();
                            }
                        });
                    }
                });
            }
        });
    }

    public Typeface getTypeFaceDefaultBotoes() {
        // Loads the typeface by asset file name through Util.
        return Util.getTypeFace("opensans_regular.ttf");
    }

    public void onStop() {
        // When a collision detector exists, it is asked to release all touches when the app stops.
        if (detectorColisao != null) {
            detectorColisao.removerTodosToquesForcarSeNaoTiverMidiPlayer();
        }
    }

    public void destroyDrawingCacheView() {
        // do nothing here
    }
}
