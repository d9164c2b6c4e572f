package com.obvavo.activity;

import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;

import com.obvavo.app.media.midi.GravadorMidi;
import com.obvavo.app.media.midi.MIDIPlayer;
import com.obvavo.app.media.midi.MidiFile;
import com.obvavo.app.media.midi.event.ChannelEvent;
import com.obvavo.app.util.Util;
import com.obvavo.app.util.tutorial.TutorialTip;
import com.obvavo.app.view.AbstractDialogBalaoArrow;
import com.obvavo.free.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * A classe abstrata ObvaVoActivityExtension declara os pontos de
 * customização da ObvaVoActivity para cada app.<br>
 *
 * Métodos abstratos devem ser implementados pelas classes herdeiras; os demais
 * possuem um comportamento padrão e podem ser sobrepostos quando necessário.
 */
public abstract class ObvaVoActivityExtension {
    /* Referência da Classe Inicial ObvaVoActivity */
    ObvaVoActivity aa;

    /**
     * @param aa Referência à classe principal ObvaVoActivity
     */
    public ObvaVoActivityExtension(ObvaVoActivity aa) {
        this.aa = aa;
    }

    /**
     * Método para correção de layout pontual de cada app @see ObvaVoActivity
     * @param animarGaps Se deve animar os gaps
     * @param onPosAplicarCorrecoes Uma ação executada ao fim das correções (pode ser nula)
     */
    public void aplicarCorrecoesAtualizarLayout(final boolean animarGaps,
                                            final Runnable onPosAplicarCorrecoes) {

        // By default no correction is applied and the callback runs at once. A null callback is
        // skipped.
        if (onPosAplicarCorrecoes != null)
            onPosAplicarCorrecoes.run();
    }

    public abstract MIDIPlayer[] getAllMidiPlayers();

    public void DBAInserirPainelFole() {

    }

    public abstract void setYBaixariaCompat();

    public void DBAOnMontouLayoutTeclado() {

    }

    public void onDuranteMoverBaixaria(final float mflTotalDeslocamentoEventoMoveXPcParcial,
                                                final float mflTotalDeslocamentoEventoMoveYPcParcial) {

    }

    /**
     * Returning false means the touch was not consumed. The same holds for tocaDialogAfinacao, and
     * a null from tocouEmBtnsPainelFole means no button was hit.
     */
    public boolean processarToquesPainelFole(final MotionEvent me) {
        return false;
    }

    public abstract void onAbrirDialoBalaoPrincipal(boolean abrir, boolean alterarPermissoesToques);

    /**
     * @param tocouExpandir Se a ação veio do botão de expandir
     * @param listener Listener da animação do painel de ajustes
     */
    public abstract void abrirPainelAjustesTeclado(final boolean tocouExpandir,
                                               final ObvaVoActivity.OnAnimacaoPainelAjustesListener listener,
                                               final boolean dispatchNosBaixos);
    public abstract void abrirPainelAjustesBaixos(final boolean tocouExpandir,
                                               final ObvaVoActivity.OnAnimacaoPainelAjustesListener listener);

    public abstract void onSharedPreferenceChanged(final SharedPreferences preferences, String key);

    public abstract void dispatchKeyEvent(KeyEvent event);

    /**
     * @param arquivoGravacao A que gravação se refere
     * @param posOnEscolheuGravacao Ação despachada após a escolha da gravação
     */
    public void onEscolheuGravacao(MidiFile arquivoGravacao, final Runnable posOnEscolheuGravacao) {
        // By default no animation runs, so the follow-up action is dispatched immediately.
        Util.dispatchRunnable(posOnEscolheuGravacao);
    }

    public void onEscolheuGravacaoPosAnimacao(MidiFile arquivoGravacao, boolean comRepeticao,
                                              boolean iniciarReproducaoImediatamente) {

    }

    /**
     * @param larguraFaixaSkybox Largura da faixa do skybox
     * @return Margem esquerda do BG do PC no skybox
     */
    public int getMarginLeftBgPCSkybox(final int larguraFaixaSkybox) {
        // Example: a 100 px strip and a 20 px marginLeftRightSkyboxBgPC give -80. The negative
        // value pushes the background left by the strip width less the margin.
        return -larguraFaixaSkybox + aa.getResources().getDimensionPixelSize(R.dimen.marginLeftRightSkyboxBgPC);

    }

    /**
     * @see #getMarginLeftBgPCSkybox(int larguraFaixaSkybox)
     */
    public int getMarginRightBgPCSkybox(final int larguraFaixaSkybox) {
        // By default the right margin mirrors the left one.
        return getMarginLeftBgPCSkybox(larguraFaixaSkybox);
    }

    /**
     * Nome inicial do arquivo no diálogo de salvar, baseado na data e hora atuais
     */
    public String getTxtInicialEtArquivoDialogSalvar() {
        final Calendar c = Calendar.getInstance();
        // Locale.US keeps the digits ASCII whatever the device locale. The pattern uses hyphens
        // and spaces only, with no colons or slashes in the name.
        final String etArquivoNameByDate = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.US).format(c.getTime());

        return etArquivoNameByDate;
    }

    public void prePrimeiroSSRodo() {
    }

    public void posPrimeiroSSRodo() {
    }

    public abstract int getResDwbMarcaBtnExpandir();

    public abstract int getResDwbBtnExpandirConfig();

    public abstract View getViewReferencialRolarLayout();

    /**
     * Returning null means the app has no such tip. This applies to all the tip and dialog getters
     * below.
     */
    public TutorialTip getTipSSAtivarBaixariaDBA() {
        return null;
    }

    public TutorialTip getTipSSAfinacoesDBA() {
        return null;
    }

    public AbstractDialogBalaoArrow getDialogAfinacao() {
        return null;
    }
    public TutorialTip getTipAfinacaoDBA() {
        return null;
    }

    public TutorialTip getTipDirecaoFoleDBA() {
        return null;
    }

    public void destroyTipDirecaoFoleInner() {

    }

    public abstract int getResStrTipBtnAutobass();

    public abstract int getResDwbMarcaBtnAutobass();

    /**
     * @return Recurso da imagem da página de ritmos automáticos na loja, ou -1 se não houver
     */
    public int getResDwbAAStorePageInappRitmosAuto() {
        // The store passes this value straight to the auto-accompaniment page when not in DBA
        // mode. Apps that show that page override it.
        return -1;
    }

    public abstract float getMaximoDePixelsQueBaixariaPodeSubir();

    public abstract float getDeslocamentoIdealBaixariaAbrirPC();

    public void fazerLayoutAnimarMoverGaleraTeclado(final int pixelsDeslocamento,
                                                        final TranslateAnimation tAnimSubirPixels,
                                                        final long duracaoMillisAnim) {

    }

    public void onStop() {

    }

    public abstract void restaurarZOrder(boolean knobsNaFrenteDoTeclado);

    public abstract void adicionarHeadersConfigScreenAposGeral(ArrayList<ConfiguracoesActivityInterna.ItemHeader> listaTxtHeaders);

    public void atualizarAlturaTecladoChromaticRestaurarConfigBaixaria() {}

    public boolean checkGravandoMudarAfinacao() {
        return false;
    }
    public abstract void instanciarPaineisCentrais();

    public abstract void onFimMontouAmbosLayouts();

    public View[] addViewsDoVVG(final View[] vvgAddViews) {
        // By default the array is returned unchanged.
        return vvgAddViews;

    }

    public abstract void onBtnExpandir();

    public void onFimReproducaoMidiPlayerGravacoes() {

    }

    public void onEventSincronoFole(final ChannelEvent channelEvent, int indiceSom, final int numeroTeclasPressionadas) {

    }
    public void onIniciarGravacao(final GravadorMidi gravadorMidi) {

    }


    public void atualizarPosFoleMoverCompat(final float yFinal) {

    }
    public boolean iniciarReproducaoImediatamente(final MidiFile arquivoGravacao) {
        // By default playback of a chosen recording starts immediately.
        return true;
    }

    public boolean tocaDialogAfinacao(int actionIndex, MotionEvent me) {
        return false;
    }

    public void chamarPainelFolePressionouPainelFole(MotionEvent me) {

    }

    public View tocouEmBtnsPainelFole(MotionEvent me) {
        return null;
    }

    public void onIniciarMoverBaixaria() {

    }

    public void onPararMoverBaixaria() {

    }

}
