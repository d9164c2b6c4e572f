/*
 * Builds, caches and chains the app's tutorial tips, and records in a private preferences file
 * which tips the user has finished so they are not built again. Each tip has a preference key.
 * getTipInstance returns the TutorialTip already held in tipsInstanciadas for that key, or builds
 * a new one only while the key is not saved as true; the per-tip getters supply the target view,
 * offsets, alignments and message. Ordered key lists form sequences: iniciarSequenciaTips builds
 * the first available tip, and onTipExibida saves a finished key and builds the next key of its
 * list through getTipByKeyPref. Splash-screen tips form a separate rotation whose position is
 * stored in the same preferences and moves ahead on each display.
 */
package com.obvavo.app.util.tutorial;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.app.AbstractPainelAjustes;
import com.obvavo.app.GerenciadorRitmos;
import com.obvavo.app.util.Util;
import com.obvavo.app.util.tutorial.TutorialTip.AligmentTip;
import com.obvavo.app.util.tutorial.TutorialTip.DirectionTip;
import com.obvavo.app.util.tutorial.TutorialTip.GraduationTip;
import com.obvavo.app.view.RegistroView;
import com.obvavo.app.view.SliderRangeView;
import com.obvavo.free.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GerenciadorTutorialTips {
    /**
     * Name of the preferences file that holds every tip flag and the splash rotation index;
     * restaurarPrefsExibirTipsNovamente opens it by this same name to wipe it.
     */
    public static final String TUTORIAL_TIPS_PREFERENCES_NAME       = "tutorial";

    //Tutoriais iniciais "obrigatórios" do aplicativo
    public static final String KEY_PREF_TIP_DIRECAO_FOLE_DBA        = "KEY_PREF_TIP_DIRECAO_FOLE_DBA";
    public static final String KEY_PREF_TIP_AFINACAO_DBA            = "KEY_PREF_TIP_AFINACAO_DBA";
    public static final String KEY_PREF_TIP_MTV_PC                  = "KEY_PREF_TIP_MTV_PC";//Slider Multiplicador de Teclado Visível do PC
    public static final String KEY_PREF_TIP_MBV_PC                  = "KEY_PREF_TIP_MBV_PC";//Slider Multiplicador de Baixos Visível do PC
    public static final String KEY_PREF_TIP_PRIMEIRO_BTNEXPANDIR    = "KEY_PREF_TIP_PRIMEIRO_BTNEXPANDIR";//Primeiro botão de Expandir/Compactar (primeiro visualizado para cada tipo de tela)
    public static final String KEY_PREF_TIP_SEGUNDO_BTNEXPANDIR     = "KEY_PREF_TIP_SEGUNDO_BTNEXPANDIR";//Segundo botão de Expandir/Compactar

    //Demais tutoriais do aplicativo
    public static final String KEY_PREF_TIP_BTN_EXPANDIR_CAIXA                 = "KEY_PREF_TIP_BTN_EXPANDIR_CAIXA";
    public static final String KEY_PREF_TIP_BTN_ALTERNAR_CAIXA_REGS_BAIXOS_ORQ = "KEY_PREF_TIP_BTN_ALTERNAR_CAIXA_REGS_BAIXOS_ORQ";
    public static final String KEY_PREF_TIP_BTN_ALTERNAR_CAIXA_REGS_TECLADO_ORQ = "KEY_PREF_TIP_BTN_ALTERNAR_CAIXA_REGS_TECLADO_ORQ";
    public static final String KEY_PREF_TIP_LIBERAR_RITMO_TEMPORARIO_LVMEUSRITMOS = "KEY_PREF_TIP_LIBERAR_RITMO_TEMPORARIO_LVMEUSRITMOS";
    public static final String KEY_PREF_TIP_SWITCH_RUN_AUTOBASS                    = "KEY_PREF_TIP_SWITCH_RUN_AUTOBASS";
    public static final String KEY_PREF_TIP_JAPODE_SMARTBASS       = "KEY_PREF_TIP_JAPODE_SMARTBASS";
    public static final String KEY_PREF_TIP_ADD_ACORDES_LISTA_SEQ_AUTOBASS = "KEY_PREF_TIP_ADD_ACORDES_LISTA_SEQ_AUTOBASS";
    public static final String KEY_PREF_TIP_SLIDER_TAM_PAINEL_T           = "KEY_PREF_TIP_SLIDER_TAM_PAINEL_T";
    public static final String KEY_PREF_TIP_SLIDER_TAM_PAINEL_B           = "KEY_PREF_TIP_SLIDER_TAM_PAINEL_B";
    public static final String KEY_PREF_TIP_MOVER_ALTURA_PAINEL_T         = "KEY_PREF_TIP_MOVER_ALTURA_PAINEL_T";
    public static final String KEY_PREF_TIP_MOVER_BAIXARIA_PAINEL_B       = "KEY_PREF_TIP_MOVER_BAIXARIA_PAINEL_B";
    public static final String KEY_PREF_TIP_EXIBIR_BAIXARIA_DBA           = "KEY_PREF_TIP_EXIBIR_BAIXARIA_DBA";
    public static final String KEY_PREF_TIP_FECHAR_ADS                    = "KEY_PREF_TIP_FECHAR_ADS";

    /**
     * Integer kept next to the boolean tip flags: the position in sequenciaTipsSplashScreen of the
     * splash tip to show on the next call to exibirTipSplashScreen(true, ...).
     */
    public static final String KEY_PREF_INDICE_TIP_SPLASHSCREEN_ATUAL = "KEY_PREF_INDICE_TIP_SPLASHSCREEN_ATUAL";
    public static final String KEY_TIP_SPLASHSCREEN_LIBERAR_REGISTROS       = "KEY_TIP_SPLASHSCREEN_LIBERAR_REGISTROS";
    public static final String KEY_TIP_SPLASHSCREEN_LIBERAR_RITMOS          = "KEY_TIP_SPLASHSCREEN_LIBERAR_RITMOS";
    public static final String KEY_TIP_SPLASHSCREEN_REGISTROS_ORQUESTRAIS   = "KEY_TIP_SPLASHSCREEN_REGISTROS_ORQUESTRAIS";
    public static final String KEY_TIP_SPLASHSCREEN_RITMOS_AUTOMATICOS      = "KEY_TIP_SPLASHSCREEN_RITMOS_AUTOMATICOS";
    public static final String KEY_TIP_SPLASHSCREEN_ATIVAR_BAIXARIA_DBA     = "KEY_TIP_SPLASHSCREEN_ATIVAR_BAIXARIA_DBA";
    public static final String KEY_TIP_SPLASHSCREEN_AFINACOES_DBA           = "KEY_TIP_SPLASHSCREEN_AFINACOES_DBA";
    public static final String KEY_TIP_SPLASHSCREEN_AJUSTES_BAIXOS          = "KEY_TIP_SPLASHSCREEN_AJUSTES_BAIXOS";
    public static final String KEY_TIP_SPLASHSCREEN_AJUSTES_TECLADO         = "KEY_TIP_SPLASHSCREEN_AJUSTES_TECLADO";

    /**
     * Source of truth for finished tips: a key stored as true here makes getTipInstance refuse to
     * build that tip.
     */
    public SharedPreferences sp;
    /**
     * Tips built and not yet finished, keyed by preference key. getTipInstance returns an entry
     * found here without checking the preferences. onTipExibida removes the entry, so a tip
     * finishes at most once. Splash tips are stored under a null key, which HashMap allows.
     */
    public HashMap<String, TutorialTip> tipsInstanciadas = new HashMap<>();

    /**
     * Opens the tutorial preferences in private mode; the sequence lists declared below as fields
     * are already built when this body runs, because field initializers execute first.
     */
    public GerenciadorTutorialTips(Context ctx) {
        sp = ctx.getSharedPreferences(TUTORIAL_TIPS_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Walks the keys in order and builds the first tip it can. Keys already saved as true, and
     * keys whose builder returns null (for example a missing dialog), yield null and are skipped.
     * With a non-DBA small-screen list and MTV_PC already saved, the loop passes it and builds
     * PRIMEIRO_BTNEXPANDIR.
     */
    public void iniciarSequenciaTips(List<String> sequenciaTips) {
        for(String keyPref : sequenciaTips) {
            TutorialTip tip = getTipByKeyPref(keyPref);
            if(tip != null) {
                // Stops at the first built tip; the remaining keys are reached later, one at a
                // time, through onTipExibida and getInstanceNextTip.
                break;
            }
        }
    }

    /**
     * Slider Múltiplicador de Teclado Visível do PC
     */
    private TutorialTip getTipMTVPC() {
        // Vertical balloon offset in dp: 15 on large DBA screens, 45 on large non-DBA screens, 6
        // on small screens. The target is the compact panel's slider only on small non-DBA
        // screens; every other case uses the full panel's slider.
        int margin = Util.ehTela7Mais() ? (Util.isDBA() ? 15 : 45) : 6;
        final float offsetBalaoY = Util.getDp(margin);
        return getTipInstance(
            !Util.ehTela7Mais() && !Util.isDBA() ? Util.aa().PCC.mtvSlider : Util.aa().PC.mtvSlider,
            new PointF(0, offsetBalaoY), new PointF(),
            KEY_PREF_TIP_MTV_PC,
            sequenciaTipsPCInicial,
            R.string.tutorialTipMtvPC
        );
    }
    /**
     * Slider Múltiplicador de Baixos Visível do PC
     */
    private TutorialTip getTipMBVPC() {
        // The balloon is pushed down only in the DBA flavor, by 45dp on large screens or 6dp on
        // small ones; otherwise the Y offset is 0.
        int margin = Util.ehTela7Mais() ? 45 : 6;
        final float offsetBalaoY = Util.isDBA() ? Util.getDp(margin) : 0;
        TutorialTip tip = getTipInstance(
            Util.aa().PC.mbvSlider,
            new PointF(0, offsetBalaoY), new PointF(),
            KEY_PREF_TIP_MBV_PC,
            sequenciaTipsPCInicial,
            R.string.tutorialTipMbvPC
        );
        // Runs only when a tip came back and the screen is large, and only while the auto-bass
        // dialog or the tuning dialog is created and showing; it then triggers the full panel's
        // auto-bass button by a programmatic click.
        if(tip != null && Util.ehTela7Mais() && (Util.checkDialogInstanciadoEExibindo(Util.aa().dialogAutoBass) || Util.checkDialogInstanciadoEExibindo(Util.aa().actExt.getDialogAfinacao()))) {
            Util.aa().PC.btnAutobass.performClick();
        }
        return tip;
    }

    /**
     * Picks the full panel's expand button and its message on large screens and the compact
     * panel's button and message on small screens; getTipSegundoBtnExpandir picks the opposite
     * panel for the follow-up tip.
     */
    private TutorialTip getTipPrimeiroBtnExpandir() {
        return getTipInstance(
            Util.ehTela7Mais() ? Util.aa().PC.btnExpandir : Util.aa().PCC.btnExpandir,
            new PointF(),
            new PointF(),
            KEY_PREF_TIP_PRIMEIRO_BTNEXPANDIR,
            sequenciaTipsPCInicial,
            (Util.ehTela7Mais() ? R.string.tutorialTipBtnExpandirPCParaCompactar : R.string.tutorialTipBtnExpandirPCCParaExpandir)
        );
    }
    private TutorialTip getTipSegundoBtnExpandir(){
        return getTipInstance(
            Util.ehTela7Mais() ? Util.aa().PCC.btnExpandir : Util.aa().PC.btnExpandir,
            new PointF(),
            new PointF(),
            KEY_PREF_TIP_SEGUNDO_BTNEXPANDIR,
            sequenciaTipsPCInicial,
            (Util.ehTela7Mais() ? R.string.tutorialTipBtnExpandirPCCParaExpandirVindoPC : R.string.tutorialTipBtnExpandirPCParaCompactarVindoPCC)
        );
    }

    /**
     * Startup sequence, fixed once when the manager is built. DBA gives [DIRECAO_FOLE, AFINACAO,
     * MTV_PC, MBV_PC]. Non-DBA on a large screen gives [MTV_PC, MBV_PC, PRIMEIRO_BTNEXPANDIR,
     * SEGUNDO_BTNEXPANDIR]. On a small screen the middle two swap: [MTV_PC, PRIMEIRO_BTNEXPANDIR,
     * MBV_PC, SEGUNDO_BTNEXPANDIR].
     */
    public List<String> sequenciaTipsPCInicial = Util.isDBA() ?
        Arrays.asList(new String[]{KEY_PREF_TIP_DIRECAO_FOLE_DBA, KEY_PREF_TIP_AFINACAO_DBA, KEY_PREF_TIP_MTV_PC, KEY_PREF_TIP_MBV_PC})
        :
        Arrays.asList(new String[]{KEY_PREF_TIP_MTV_PC, Util.ehTela7Mais() ? KEY_PREF_TIP_MBV_PC : KEY_PREF_TIP_PRIMEIRO_BTNEXPANDIR, Util.ehTela7Mais() ? KEY_PREF_TIP_PRIMEIRO_BTNEXPANDIR : KEY_PREF_TIP_MBV_PC, KEY_PREF_TIP_SEGUNDO_BTNEXPANDIR});

    private TutorialTip getTipSwExibirBaixariaDBA() {
        final PointF offset = new PointF();
        return getTipInstance(
            Util.aa().painelAjustesBaixos.getSwitchAtivar(),
            offset,
            new PointF(),
            KEY_PREF_TIP_EXIBIR_BAIXARIA_DBA,
            sequenciaTipsPainelAjustesBaixos,
            R.string.tutorialTipSwExibirBaixaria
        );
    }

    /**
     * The two DBA startup tips are built by actExt rather than by getTipInstance here, so they are
     * cached only in the map if actExt's code puts them there.
     */
    private TutorialTip getTipDirecaoFoleDBA() {
        return Util.aa().actExt.getTipDirecaoFoleDBA();
    }
    private TutorialTip getTipAfinacaoDBA() {
        return Util.aa().actExt.getTipAfinacaoDBA();
    }

    /**
     * Anchors the tip to the keyboard adjustments panel, with the keyboard as its interaction
     * view. The balloon drops below the anchor by the full panel's height plus 40dp, and it
     * carries the up/down gesture image aligned to the right of the balloon.
     */
    private TutorialTip getTipMoverAlturaTecladoPainelAjustesTeclado() {
        ObvaVoActivity act = Util.aa();
        return getTipInstance(
            act.painelAjustesTeclado,
            act.painelAjustesTeclado,
            Arrays.asList(new Pair<View, View.OnTouchListener>(act.teclado, null)),
            null,
            new PointF(0, act.PC.getHeight() + Util.getDp(40)),
            new PointF(),
            KEY_PREF_TIP_MOVER_ALTURA_PAINEL_T,
            sequenciaTipsPainelAjustesTeclado,
            R.string.tutorialTipMoverAlturaTecladoPainelAjustesTeclado,
            R.drawable.gesto_mao_cima_baixo_tiny,
            new TutorialTip.AligmentTip(TutorialTip.DirectionTip.BOTTOM, TutorialTip.GraduationTip.CENTER),
            new TutorialTip.AligmentTip(TutorialTip.DirectionTip.RIGHT, TutorialTip.GraduationTip.IGNORE_VIEW_FOCADA_USE_CENTER_TIP),
            new TutorialTip.AligmentTip(TutorialTip.DirectionTip.RIGHT, TutorialTip.GraduationTip.CENTER)
        );
    }
    /**
     * Public entry to the shared slider-size tip builder for the keyboard panel, using the
     * keyboard sequence so this tip follows MOVER_ALTURA_PAINEL_T.
     */
    public TutorialTip getTipSliderTamPainelAjustesTeclado() {
        return getTipSliderTamInner(Util.aa().painelAjustesTeclado, KEY_PREF_TIP_SLIDER_TAM_PAINEL_T, sequenciaTipsPainelAjustesTeclado, R.string.tutorialTipSliderTamPainelAjustesTeclado);
    }
    public TutorialTip getTipMoverBaixariaPainelAjustesBaixos() {
        ObvaVoActivity act = Util.aa();
        // The same pattern as the keyboard tip, mirrored: the negative Y lifts the balloon above
        // the anchor by the full panel's height, plus 40dp only on large screens, and the image is
        // the four-way gesture.
        return getTipInstance(
            act.painelAjustesBaixos,
            act.painelAjustesBaixos,
            Arrays.asList(new Pair<View, View.OnTouchListener>(act.baixaria, null)),
            null,
            new PointF(0, -(act.PC.getHeight() + Util.getDp(Util.ehTela7Mais() ? 40 : 0))),
            new PointF(),
            KEY_PREF_TIP_MOVER_BAIXARIA_PAINEL_B,
            sequenciaTipsPainelAjustesBaixos,
            R.string.tutorialTipMoverBaixariaPainelAjustesBaixos,
            R.drawable.gesto_mao_quatro_lados_tiny,
            new TutorialTip.AligmentTip(TutorialTip.DirectionTip.TOP, TutorialTip.GraduationTip.CENTER),
            new TutorialTip.AligmentTip(TutorialTip.DirectionTip.RIGHT, TutorialTip.GraduationTip.IGNORE_VIEW_FOCADA_USE_CENTER_TIP),
            new TutorialTip.AligmentTip(TutorialTip.DirectionTip.RIGHT, TutorialTip.GraduationTip.CENTER)
        );
    }
    private TutorialTip getTipSliderTamPainelAjustesBaixos(){
        return getTipSliderTamInner(Util.aa().painelAjustesBaixos, KEY_PREF_TIP_SLIDER_TAM_PAINEL_B, sequenciaTipsPainelAjustesBaixos, R.string.tutorialTipSliderTamPainelAjustesBaixos);
    }
    /**
     * Builds a tip on a panel's size slider whose balloon and arrow follow the slider thumb's
     * current position. The sizes read here must already be measured, so the values depend on
     * layout having run.
     */
    private TutorialTip getTipSliderTamInner(AbstractPainelAjustes painel, String keyPref, List<String> listaPref, int resStrMsg) {
        final SliderRangeView sliderTamInAjustes = painel.sliderTam;

        // Balloon drop = slider height + slider bottom margin − background height + 10dp; for
        // example 80 + 20 − 60 + 10dp gives 40px plus 10dp.
        final float offsetBalaoY = ((sliderTamInAjustes.getHeight() + sliderTamInAjustes.getMarginBottomSlider()) - painel.bgSliderTam.getHeight()) + Util.getDp(10);
        // The slider is centered in its background, so deslocX is the gap on each side. The X
        // offset is the thumb's position inside the background measured from the background's
        // middle: with background 400, slider 360 and thumb at 120, deslocX is 20 and the offset
        // is −200 + 120 + 20 = −60.
        final float deslocX = (painel.bgSliderTam.getWidth() - sliderTamInAjustes.getWidth())/2f;
        final float offsetBalaoX = -(painel.bgSliderTam.getWidth()/2f) + sliderTamInAjustes.getPosXThumb() + deslocX;

        // The arrow takes the same X offset as the balloon and no Y offset, so both line up above
        // the thumb.
        TutorialTip tip = getTipInstance(sliderTamInAjustes, new PointF(offsetBalaoX, offsetBalaoY), new PointF(offsetBalaoX, 0), keyPref, listaPref, resStrMsg);
        if(tip != null) {
            // Raised in z-order only when a tip exists, so the slider is drawn above its sibling
            // views while the tip points at it.
            painel.sliderTam.bringToFront();
        }
        return tip;
    }

    /**
     * The target is the orchestral-registers button in the register box, with the balloon 10dp
     * lower; it is a single-key sequence, so finishing it chains to nothing.
     */
    private TutorialTip getTipBtnAlternarCaixaRegistrosTecladoOrq(){
        return getTipInstance(
            Util.aa().PC.caixaRegistros.btnExibirRegistrosOrquestrais,
            new PointF(0, Util.getDp(10)),
            new PointF(),
            KEY_PREF_TIP_BTN_ALTERNAR_CAIXA_REGS_TECLADO_ORQ,
            sequenciaTipsBtnAlternarCaixaRegsTecladoOrq,
            R.string.tutorialTipBtnAlternarCaixaRegistrosTecladoOrq
        );
    }
    /**
     * Same button as the keyboard variant, but balloon and arrow both move 13dp right; the
     * separate key lets the two tips be finished independently.
     */
    private TutorialTip getTipBtnAlternarCaixaRegistrosBaixosOrq(){
        float offsetX = Util.getDp(13);
        final float offsetBalaoY = Util.getDp(10);
        return getTipInstance(
            Util.aa().PC.caixaRegistros.btnExibirRegistrosOrquestrais,
            new PointF(offsetX, offsetBalaoY),
            new PointF(offsetX, 0),
            KEY_PREF_TIP_BTN_ALTERNAR_CAIXA_REGS_BAIXOS_ORQ,
            sequenciaTipsBtnAlternarCaixaRegsBaixosOrq,
            R.string.tutorialTipBtnAlternarCaixaRegistrosBaixosOrq
        );
    }
    /**
     * Returns null when the current register list has no register that passes the filter below, so
     * no tip is built or cached in that case.
     */
    private TutorialTip getTipBtnExpandirCaixaRegistros(){
        //Acha o quarto reg não liberado (ou o último encontrado) na lista de regs atual para apontar a seta nele
        final ViewGroup gltContainer = Util.aa().PC.caixaRegistros.getListaRegAtual().view;
        int i = 0;
        int idxReg = 0;
        RegistroView regJustifySeta = null;
        for(; i<gltContainer.getChildCount(); i++){
            final RegistroView rv = (RegistroView) gltContainer.getChildAt(i);
            // Skips registers flagged as store items and registers already unlocked; only the rest
            // count toward the target index.
            if(rv.reg.isAAStore() || rv.reg.subInApp.liberado().apenasLiberado()) continue;

            regJustifySeta = rv;
            // The arrow target is the fourth counted register. If fewer than four qualify,
            // regJustifySeta keeps the last one that qualified, so two qualifying registers mean
            // the second one is used.
            if((++idxReg) == 4) {
                break;
            }
        }
        TutorialTip tip = null;
        if(regJustifySeta != null) {
            regJustifySeta.getLocationOnScreen(Util.loc);
            // Horizontal distance from the screen's center to the register's center: on a 1080px
            // screen, a register at x=700 that is 100px wide gives 700 − 540 + 50 = 210.
            float offsetX = Util.loc[0] - (Util.getTamTela().x/2f) + (regJustifySeta.getWidth()/2f);//Conta também metade da largura do próprio reg
            List<Pair<View, OnTouchListener>> listViews = new ArrayList<>();
            // The interaction views are the expand button plus every child of the accordion
            // keyboard list and of both orchestral lists; none of them gets a listener.
            listViews.add(new Pair<View, OnTouchListener>(Util.aa().PC.caixaRegistros.btnExpandirCaixaRegs, null));

            final ViewGroup gltAcordeonTeclado = Util.aa().PC.caixaRegistros.getListaRegAcordeonTec().view;
            for(int idx = 0; idx < gltAcordeonTeclado.getChildCount(); idx++) {
                listViews.add(new Pair<View, OnTouchListener>(gltAcordeonTeclado.getChildAt(idx), null));
            }
            final ViewGroup gltOrqTeclado = Util.aa().PC.caixaRegistros.getListaRegOrqTec().view;
            for(int idx = 0; idx < gltOrqTeclado.getChildCount(); idx++) {
                listViews.add(new Pair<View, OnTouchListener>(gltOrqTeclado.getChildAt(idx), null));
            }
            final ViewGroup gltOrqBaixos = Util.aa().PC.caixaRegistros.getListaRegOrqBai().view;
            for(int idx = 0; idx < gltOrqBaixos.getChildCount(); idx++) {
                listViews.add(new Pair<View, OnTouchListener>(gltOrqBaixos.getChildAt(idx), null));
            }
            // The register box is both anchor and visibility view. The balloon is placed with the
            // computed horizontal offset and 15dp down. The arrow is aligned at the bottom, and no
            // extra image is used (−1).
            tip = getTipInstance(
                Util.aa().PC.caixaRegistros,
                Util.aa().PC.caixaRegistros,
                listViews,
                null,
                new PointF(offsetX, Util.getDp(15)),
                new PointF(),
                KEY_PREF_TIP_BTN_EXPANDIR_CAIXA,
                sequenciaTipsBtnExpandirCaixaRegs,
                R.string.tutorialTipBtnExpandirCaixaRegistros,
                -1,
                new TutorialTip.AligmentTip(TutorialTip.DirectionTip.TOP, TutorialTip.GraduationTip.CENTER),
                new TutorialTip.AligmentTip(TutorialTip.DirectionTip.BOTTOM, TutorialTip.GraduationTip.IGNORE_VIEW_FOCADA_USE_CENTER_TIP),
                new TutorialTip.AligmentTip()
            );
        }
        return tip;
    }
    /**
     * Bass panel sequence: the baixaria switch tip in DBA or the move-baixaria tip otherwise, then
     * the bass slider-size tip.
     */
    public List<String> sequenciaTipsPainelAjustesBaixos = Arrays.asList(new String[]{Util.isDBA() ? KEY_PREF_TIP_EXIBIR_BAIXARIA_DBA : KEY_PREF_TIP_MOVER_BAIXARIA_PAINEL_B, KEY_PREF_TIP_SLIDER_TAM_PAINEL_B});
    public List<String> sequenciaTipsPainelAjustesTeclado = Arrays.asList(new String[]{KEY_PREF_TIP_MOVER_ALTURA_PAINEL_T, KEY_PREF_TIP_SLIDER_TAM_PAINEL_T});
    public List<String> sequenciaTipsBtnAlternarCaixaRegsTecladoOrq = Arrays.asList(new String[]{KEY_PREF_TIP_BTN_ALTERNAR_CAIXA_REGS_TECLADO_ORQ});
    public List<String> sequenciaTipsBtnAlternarCaixaRegsBaixosOrq = Arrays.asList(new String[]{KEY_PREF_TIP_BTN_ALTERNAR_CAIXA_REGS_BAIXOS_ORQ});
    public List<String> sequenciaTipsBtnExpandirCaixaRegs = Arrays.asList(new String[]{KEY_PREF_TIP_BTN_EXPANDIR_CAIXA});
    /**
     * Splash rotation. The array holds null in the slots for the other flavor and goes through
     * Util.asListSemNull. Non-DBA lists five keys (registers, rhythms, orchestral, keyboard,
     * bass). DBA lists six (registers, orchestral, activate baixaria, tunings, keyboard, bass).
     */
    public List<String> sequenciaTipsSplashScreen = Util.asListSemNull(new String[]{KEY_TIP_SPLASHSCREEN_LIBERAR_REGISTROS, Util.isDBA() ? null : KEY_TIP_SPLASHSCREEN_LIBERAR_RITMOS, KEY_TIP_SPLASHSCREEN_REGISTROS_ORQUESTRAIS, Util.isDBA() ? KEY_TIP_SPLASHSCREEN_ATIVAR_BAIXARIA_DBA : null, Util.isDBA() ? KEY_TIP_SPLASHSCREEN_AFINACOES_DBA : null, KEY_TIP_SPLASHSCREEN_AJUSTES_TECLADO, KEY_TIP_SPLASHSCREEN_AJUSTES_BAIXOS});

    /**
     * @param itemLv    item do ListView para o qual a Tip aponta
     */
    public TutorialTip getTipLiberarRitmoTemporarioLVMeusRitmos(View itemLv){
        // The list item is both anchor and visibility view, and the dialog's ListView is the
        // interaction view. On large screens the balloon sits to the right with the arrow on its
        // left edge; on small screens the balloon sits above and the arrow below. There is no
        // sequence.
        return getTipInstance(
            itemLv,
            itemLv,
            Arrays.asList(new Pair<View, View.OnTouchListener>(Util.aa().dialogAutoBass.lvMeusRitmos, null)),
            null,
            new PointF(0, 0),
            new PointF(),
            KEY_PREF_TIP_LIBERAR_RITMO_TEMPORARIO_LVMEUSRITMOS,
            null,
            R.string.tutorialTipLiberarRitmoTemporarioLVMeusRitmos,
            -1,
            new TutorialTip.AligmentTip(Util.ehTela7Mais() ? DirectionTip.RIGHT : DirectionTip.TOP, GraduationTip.CENTER),
            new TutorialTip.AligmentTip(Util.ehTela7Mais() ? DirectionTip.LEFT : DirectionTip.BOTTOM,
                Util.ehTela7Mais() ? GraduationTip.IGNORE_VIEW_FOCADA_USE_CENTER_TIP : GraduationTip.CENTER
            ),
            new TutorialTip.AligmentTip()
        );
    }

    /**
     * Returns null while the auto-bass dialog is not created; otherwise it builds the tip on the
     * dialog's run switch.
     */
    public TutorialTip getTipSwitchRunAutoBass(){
        ObvaVoActivity act = Util.aa();
        TutorialTip tip = null;
        if(act.dialogAutoBass != null) {
            // Touching either panel's auto-bass button or the full panel's adjustment buttons
            // calls removerTipAprendeu(false, false) on the cached tip. The listener returns
            // false, leaving the touch unconsumed for the button's own handling.
            OnTouchListener listenerApenasOcultar = new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    TutorialTip tipInner = tipsInstanciadas.get(KEY_PREF_TIP_SWITCH_RUN_AUTOBASS);
                    if(tipInner != null) {
                        tipInner.removerTipAprendeu(false, false);
                    }
                    return false;
                }
            };
            // The switch and its row come first in the interaction list. asListIgnoreFirstNull
            // drops any pair whose view is null, so a panel that has no such button contributes
            // nothing. The visibility view is null.
            tip = getTipInstance(
                act.dialogAutoBass.swExecutarAutoBass,
                null,
                asListIgnoreFirstNull(
                    new Pair<View, View.OnTouchListener>(act.dialogAutoBass.swExecutarAutoBass, null),
                    new Pair<View, View.OnTouchListener>(act.dialogAutoBass.rlItemExecutarTb, null),
                    new Pair<View, View.OnTouchListener>(act.PCC.btnAutobass, listenerApenasOcultar),
                    new Pair<View, View.OnTouchListener>(act.PC.btnAutobass, listenerApenasOcultar),
                    new Pair<View, View.OnTouchListener>(act.PC.btnAjustesBaixos, listenerApenasOcultar),
                    new Pair<View, View.OnTouchListener>(act.PC.btnAjustesTeclado, listenerApenasOcultar)
                ),
                null,
                new PointF(0, 0),
                new PointF(),
                KEY_PREF_TIP_SWITCH_RUN_AUTOBASS,
                null,
                R.string.tutorialTipSwitchRunAutoBass,
                -1,
                new TutorialTip.AligmentTip(Util.ehTela7Mais() ? DirectionTip.RIGHT : DirectionTip.LEFT, GraduationTip.CENTER),
                new TutorialTip.AligmentTip(Util.ehTela7Mais() ? DirectionTip.LEFT : DirectionTip.RIGHT,
                    GraduationTip.IGNORE_VIEW_FOCADA_USE_CENTER_TIP
                ),
                new TutorialTip.AligmentTip()
            );
        }
        return tip;
    }

    /**
     * Package-level factory of a listener bound to one key; it looks the tip up at touch time, so
     * it acts on whatever tip is cached for that key when the touch happens.
     */
    OnTouchListener getTouchListenerApenasOcultar(final String keyPref) {
        return new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                TutorialTip tip = tipsInstanciadas.get(keyPref);
                if(tip != null) {
                    tip.exibir(false, null);//Apenas oculta, sem marcar como aprendida
                }
                return false;
            }
        };
    }
    /**
     * Tip que aponta para o baixo Dó da baixaria
     */
    public TutorialTip getTipJaPodeSmartBass(){
        // Returns null without building anything while the auto-bass dialog does not exist.
        if(Util.aa().dialogAutoBass == null) {
            return null;
        }
        ObvaVoActivity act = Util.aa();
        // Touching an auto-bass button removes the tip only if the rhythm manager's mode is
        // DESLIGADO at that moment; in any other mode the tip stays. The listener returns false so
        // the button still gets the touch.
        OnTouchListener listenerRemoverSeDesligado = new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                TutorialTip tipInner = tipsInstanciadas.get(KEY_PREF_TIP_JAPODE_SMARTBASS);
                if(tipInner != null && Util.aa().gerenciadorRitmos.modo.equals(GerenciadorRitmos.Modo.DESLIGADO)) {
                    tipInner.removerTipAprendeu(false, false);
                }
                return false;
            }
        };
        // Points at the C bass key of the baixaria, with the arrow nudged 5dp left. It uses the
        // Pair overload with isSplashScreenTip false and keeps only the tip.
        TutorialTip tip = getTipInstance(
            act.baixaria.baixariaConfiguration.getBaixoDo(),
            null,
            asListIgnoreFirstNull(
                new Pair<View, View.OnTouchListener>(act.baixaria, null),
                new Pair<View, View.OnTouchListener>(act.PCC.btnAutobass, listenerRemoverSeDesligado),
                new Pair<View, View.OnTouchListener>(act.PC.btnAutobass, listenerRemoverSeDesligado)
            ),
            null,
            new PointF(),
            new PointF(-(Util.getDp(5)), 0),
            KEY_PREF_TIP_JAPODE_SMARTBASS,
            null,
            R.string.tutorialTipJaPodeSmartBass,
            -1,
            new TutorialTip.AligmentTip(TutorialTip.DirectionTip.TOP, TutorialTip.GraduationTip.CENTER),
            new AligmentTip(),
            new AligmentTip(),
            false
        ).first;
        return tip;
    }
    @SuppressWarnings("unchecked")
    static List<Pair<View, OnTouchListener>> asListIgnoreFirstNull(Pair<View, OnTouchListener> ...p) {
        List<Pair<View, OnTouchListener>> l = new ArrayList<>();
        for(Pair<View, OnTouchListener> p0 : p) {
            if(p0.first != null) {
                l.add(p0);
            }
        }
        return l;
    }

    /**
     * Returns null while the auto-bass dialog does not exist.
     */
    public TutorialTip getTipAdicionarAcordesListaSeqAutoBass(){
        ObvaVoActivity act = Util.aa();
        TutorialTip tip = null;
        if(act.dialogAutoBass != null) {
            List<Pair<View, OnTouchListener>> listViews = new ArrayList<>();
            // Loops up to the adapter's item count, but getChildAt covers only rows that currently
            // exist as child views, so the null check skips positions beyond them.
            for(int i=0;i < act.dialogAutoBass.lvAcordesCriarSeq.getCount();i++){
                View child = act.dialogAutoBass.lvAcordesCriarSeq.getChildAt(i);
                // Every Button inside each row's chord-type bar becomes an interaction view; the
                // list itself and the start button are appended after the rows.
                if(child != null && child instanceof ViewGroup) {
                    ViewGroup llBtns = child.findViewById(R.id.llGlobalBotoesEscolherTipoAcorde);
                    for (int idxChild = 0; idxChild < llBtns.getChildCount(); idxChild++) {
                        if (llBtns.getChildAt(idxChild) instanceof Button) {
                            listViews.add(new Pair<View, OnTouchListener>(llBtns.getChildAt(idxChild), null));
                        }
                    }
                }
            }
            listViews.add(new Pair<View, OnTouchListener>(act.dialogAutoBass.lvAcordesCriarSeq, null));
            listViews.add(new Pair<View, OnTouchListener>(act.dialogAutoBass.btnIniciarSeqAuto, null));

            final View viewAlvoSlideToRevel = act.dialogAutoBass.rlPageCriarSequencia.findViewById(R.id.btnVoltarCriarSeq);
            // The target is the minor-chord button of the third row on large screens or the
            // major-chord button of the second row on small screens. When Util.dev is set, the
            // third row is used on both.
            final View viewAlvoTip = act.dialogAutoBass.lvAcordesCriarSeq.getChildAt(Util.ehTela7Mais() ? 2 : 1).findViewById(Util.ehTela7Mais() ? R.id.btnAcordeMenor : R.id.btnAcordeMaior);

            // The back button of the create-sequence page is passed as the visibility view,
            // separate from the target chord button.
            tip = getTipInstance(
                (Util.dev ? act.dialogAutoBass.lvAcordesCriarSeq.getChildAt(2).findViewById(Util.ehTela7Mais() ? R.id.btnAcordeMenor : R.id.btnAcordeMaior) : viewAlvoTip), //View focada
                viewAlvoSlideToRevel, //View de visibilidade
                listViews,
                null,
                new PointF(0, 0),
                new PointF(),
                KEY_PREF_TIP_ADD_ACORDES_LISTA_SEQ_AUTOBASS,
                null,
                R.string.tutorialTiAdicionarAcordesListaSeqAutoBass,
                -1,
                new TutorialTip.AligmentTip(DirectionTip.TOP, GraduationTip.CENTER),
                new TutorialTip.AligmentTip(),
                new TutorialTip.AligmentTip()
            );
        }
        return tip;
    }

    public TutorialTip getTipFecharAds() {
        // Returns null when the main-screen banner container is absent or has no close button.
        View ivFechar = Util.aa().gerenciadorAds.lContainerBannerTelaPrincipal != null ? Util.aa().gerenciadorAds.lContainerBannerTelaPrincipal.findViewById(R.id.btnFecharContainerBannerTelaPrincipal) : null;
        TutorialTip tip = null;
        if(ivFechar != null) {
            View ivRemoverAds = Util.aa().gerenciadorAds.lContainerBannerTelaPrincipal.findViewById(R.id.btnRemoverAdsContainerBannerTelaPrincipal);
            // Space in the container below the close button: for a container 300px high and a 40px
            // button at y=20, this is 300 − 40 − 20 = 240.
            float dyIvRemoverAds = Util.aa().gerenciadorAds.lContainerBannerTelaPrincipal.getHeight() - ivFechar.getHeight() - ivFechar.getY();
            // The balloon drops by that space minus 10dp, and both the close and remove-ads
            // buttons are interaction views. The balloon's alignment ignores the focused view, and
            // the arrow is centered above.
            tip = getTipInstance(
                ivFechar,
                ivFechar,
                Arrays.asList(new Pair<View, OnTouchListener>(ivFechar, null), new Pair<View, OnTouchListener>(ivRemoverAds, null)),
                null,
                new PointF(0, dyIvRemoverAds - Util.getDp(10)),
                new PointF(),
                KEY_PREF_TIP_FECHAR_ADS,
                null,
                R.string.tutorialTipFecharAds,
                -1,
                new TutorialTip.AligmentTip(DirectionTip.BOTTOM, GraduationTip.IGNORE_VIEW_FOCADA_USE_CENTER_TIP),
                new TutorialTip.AligmentTip(DirectionTip.TOP, GraduationTip.CENTER),
                new TutorialTip.AligmentTip()
            );
        }
        return tip;
    }

    /**
     * Obtém uma instância pelo parâmetro keyPref. Caso já tenha sido criada uma instância, mas nã tenha sido ocultada (ainda nã foi aprendida/lida), retorna ela apenas
     */
    public TutorialTip getTipInstance(View viewPosicionamento, PointF offsetBalao, PointF offsetArrow, String keyPref, List<String> sequenciaAQualTipPertence, int resStrMsg) {
        // Shorthand: the view serves as anchor, visibility view and sole interaction view, with no
        // attachment view, no extra image (−1), the balloon aligned at the top center and default
        // arrow and image alignments.
        return getTipInstance(
            viewPosicionamento,
            viewPosicionamento,
            Arrays.asList(new Pair<View, OnTouchListener>(viewPosicionamento, null)),
            null,
            offsetBalao,
            offsetArrow,
            keyPref,
            sequenciaAQualTipPertence,
            resStrMsg,
            -1,
            new TutorialTip.AligmentTip(TutorialTip.DirectionTip.TOP, TutorialTip.GraduationTip.CENTER),
            new TutorialTip.AligmentTip(),
            new TutorialTip.AligmentTip()
        );
    }

    public TutorialTip getTipInstance(View viewPosicionamento, View viewVisibilidade, List<Pair<View, OnTouchListener>> viewsInteracao, View viewAttachment, PointF offsetBalao, PointF offsetArrow, String keyPref, List<String> sequenciaAQualTipPertence, int resStrMsg, int resDwbIvExtra, TutorialTip.AligmentTip alignmentTipBalao, TutorialTip.AligmentTip alignmentTipArrow, TutorialTip.AligmentTip alignmentTipIvExtra) {
        // Same as the Pair overload with isSplashScreenTip false, returning only the tip; null
        // means the key is already saved as finished.
        return getTipInstance(viewPosicionamento, viewVisibilidade, viewsInteracao, viewAttachment, offsetBalao, offsetArrow, keyPref, sequenciaAQualTipPertence, resStrMsg, resDwbIvExtra, alignmentTipBalao, alignmentTipArrow, alignmentTipIvExtra, false).first;
    }
    /**
     * Obtém uma instância pelo parâmetro keyPref. Caso já tenha sido criada uma instância, mas nã tenha sido ocultada (ainda nã foi aprendida/lida), retorna ela apenas
     * @return a tip (ou null) e se ela foi instanciada agora
     */
    public Pair<TutorialTip, Boolean> getTipInstance(View viewPosicionamento, View viewVisibilidade, List<Pair<View, OnTouchListener>> viewsInteracao, View viewAttachment, PointF offsetBalao, PointF offsetArrow, String keyPref, List<String> sequenciaAQualTipPertence, int resStrMsg, int resDwbIvExtra, TutorialTip.AligmentTip alignmentTipBalao, TutorialTip.AligmentTip alignmentTipArrow, TutorialTip.AligmentTip alignmentTipIvExtra, boolean isSplashScreenTip) {
        // A cached tip is returned as is, even if its key has since been saved as true, so wiping
        // or setting prefs does not affect tips already in the map.
        TutorialTip tip = tipsInstanciadas.get(keyPref);
        boolean isNewInstance = false;
        // A new tip is built only when none is cached and the key is not saved as finished. If the
        // key is finished and nothing is cached, the result is (null, false).
        if(tip == null && !jaExibiuTip(keyPref)) {
            tip = new TutorialTip(viewPosicionamento, viewVisibilidade, viewsInteracao, viewAttachment, resStrMsg, resDwbIvExtra, offsetBalao, offsetArrow, keyPref, sequenciaAQualTipPertence, alignmentTipBalao, alignmentTipArrow, alignmentTipIvExtra, isSplashScreenTip);
            tipsInstanciadas.put(keyPref, tip);
            isNewInstance = true;
        }
        // The flag is true only when this call created and cached the tip, letting callers tell a
        // fresh tip from one already on screen.
        return Pair.create(tip, isNewInstance);
    }

    /**
     * A key that was never written reads as false, so every tip starts as not yet shown.
     */
    public boolean jaExibiuTip(String keyPref) {
        return sp.getBoolean(keyPref, false);
    }

    /**
     * Called when a tip ends. Saving the key and building the next tip happen only if the tip was
     * still cached, so a repeated call for the same tip does nothing.
     */
    public void onTipExibida(TutorialTip tip, boolean marcarComoAprendeu, boolean exibirProximaTip) {
        if(tipsInstanciadas.remove(tip.keyPref) == null) {
            return;
        }
        if(marcarComoAprendeu) {
            // Saved under the tip's own key, which getTipInstance and jaExibiuTip check before
            // building it again.
            Util.salvarPref(tip.keyPref, true, sp);
        }
        if(exibirProximaTip) {
            // The result is not kept here; the call builds and caches the next tip of the
            // sequence, if any.
            getInstanceNextTip(tip);
        }

        tip.isLastOfSequence();
    }

    TutorialTip getInstanceNextTip(TutorialTip tipAtual) {
        if(tipAtual.sequenciaAQualTipPertence != null) {
            // indexOf gives −1 for a key not in the list, which makes the next index 0, so such a
            // tip chains to the first key. For the last key, the index equals the size and nothing
            // is built.
            int idxProximoTip = tipAtual.sequenciaAQualTipPertence.indexOf(tipAtual.keyPref)+1;
            if(idxProximoTip < tipAtual.sequenciaAQualTipPertence.size()) {
                String keyPrefNextTip = tipAtual.sequenciaAQualTipPertence.get(idxProximoTip);
                TutorialTip tip = getTipByKeyPref(keyPrefNextTip);
                return tip;
            }
        }
        return null;
    }
    /**
     * Maps a key to its builder, and each builder applies the saved-flag check itself. Keys that
     * have public getters and no sequence (switch run, smart bass, chord list, rhythm item, close
     * ads) fall into default and give null.
     */
    TutorialTip getTipByKeyPref(String keyPref) {
        TutorialTip tip = null;
        switch (keyPref) {
            case KEY_PREF_TIP_PRIMEIRO_BTNEXPANDIR:{
                tip = getTipPrimeiroBtnExpandir();
                break;
            }
            case KEY_PREF_TIP_MBV_PC:{
                tip = getTipMBVPC();
                break;
            }
            case KEY_PREF_TIP_MTV_PC:{
                tip = getTipMTVPC();
                break;
            }
            case KEY_PREF_TIP_SEGUNDO_BTNEXPANDIR:{
                tip = getTipSegundoBtnExpandir();
                break;
            }

            case KEY_PREF_TIP_EXIBIR_BAIXARIA_DBA:{
                tip = getTipSwExibirBaixariaDBA();
                break;
            }
            case KEY_PREF_TIP_DIRECAO_FOLE_DBA:{
                tip = getTipDirecaoFoleDBA();
                break;
            }
            case KEY_PREF_TIP_AFINACAO_DBA:{
                tip = getTipAfinacaoDBA();
                break;
            }
            case KEY_PREF_TIP_MOVER_ALTURA_PAINEL_T: {
                tip = getTipMoverAlturaTecladoPainelAjustesTeclado();
                break;
            }case KEY_PREF_TIP_SLIDER_TAM_PAINEL_T:{
                tip = getTipSliderTamPainelAjustesTeclado();
                break;
            }
            case KEY_PREF_TIP_MOVER_BAIXARIA_PAINEL_B:{
                tip = getTipMoverBaixariaPainelAjustesBaixos();
                break;
            }
            case KEY_PREF_TIP_SLIDER_TAM_PAINEL_B:{
                tip = getTipSliderTamPainelAjustesBaixos();
                break;
            }
            case KEY_PREF_TIP_BTN_EXPANDIR_CAIXA: {
                tip = getTipBtnExpandirCaixaRegistros();
                break;
            }
            case KEY_PREF_TIP_BTN_ALTERNAR_CAIXA_REGS_BAIXOS_ORQ:{
                tip = getTipBtnAlternarCaixaRegistrosBaixosOrq();
                break;
            }
            case KEY_PREF_TIP_BTN_ALTERNAR_CAIXA_REGS_TECLADO_ORQ:{
                tip = getTipBtnAlternarCaixaRegistrosTecladoOrq();
                break;
            }

            case KEY_TIP_SPLASHSCREEN_LIBERAR_REGISTROS: {
                tip = getTipSSLiberarRegistros();
                break;
            }case KEY_TIP_SPLASHSCREEN_LIBERAR_RITMOS: {
                tip = getTipSSLiberarRitmos();
                break;
            }case KEY_TIP_SPLASHSCREEN_AJUSTES_TECLADO: {
                tip = getTipSSAjustesTeclado();
                break;
            }case KEY_TIP_SPLASHSCREEN_AJUSTES_BAIXOS: {
                tip = getTipSSAjustesBaixos();
                break;
            }case KEY_TIP_SPLASHSCREEN_REGISTROS_ORQUESTRAIS: {
                tip = getTipSSRegistrosOrquestrais();
                break;
            }case KEY_TIP_SPLASHSCREEN_RITMOS_AUTOMATICOS: {
                // This key resolves through the same builder as
                // KEY_TIP_SPLASHSCREEN_LIBERAR_RITMOS.
                tip = getTipSSLiberarRitmos();
                break;
            }case KEY_TIP_SPLASHSCREEN_ATIVAR_BAIXARIA_DBA: {
                tip = getTipSSAtivarBaixariaDBA();
                break;
            }case KEY_TIP_SPLASHSCREEN_AFINACOES_DBA: {
                tip = getTipSSAfinacoesDBA();
                break;
            }
            default:{
                tip = null;
                break;
            }
        }
        return tip;
    }

    public void destruirTodasTips() {
        // Iterates a copy of the map because removing a tip may change tipsInstanciadas while the
        // loop runs.
        for(Map.Entry<String, TutorialTip> e : new HashMap<String, TutorialTip>(tipsInstanciadas).entrySet()) {
            if(e.getValue() != null) {
                e.getValue().removerTipAprendeu(false, false);//Destruirá todas as instâncias atuais
            }
            // The fole-direction tip also needs actExt's own teardown, called after the tip itself
            // is removed.
            if(e.getKey() != null && e.getKey().equals(KEY_PREF_TIP_DIRECAO_FOLE_DBA)) {
                Util.aa().actExt.destroyTipDirecaoFoleInner();
            }
        }
        // Clears whatever entries are still left, so the map is empty when this returns.
        tipsInstanciadas.clear();
    }

    /**
     * Tips must be destroyed before the preferences are wiped. Cached tips are returned regardless
     * of prefs, so any survivor would be reused instead of rebuilt.
     */
    public void restaurarPrefsExibirTipsNovamente() {
        //Destruir todas as tips antes de restaurar as preferences
        destruirTodasTips();

        //Reiniciar tutoriais
        Util.apagarSp(Util.aa().getSharedPreferences(TUTORIAL_TIPS_PREFERENCES_NAME, Context.MODE_PRIVATE));

        //Retomar TIP inicial
        if(Util.isDBA() || Util.ehTela7Mais() || Util.aa().PCC.isAberto) {
            //Se for telas < 7, só inicia a sequencia de tips se o PcCompacto estiver aberto
            iniciarSequenciaTips(sequenciaTipsPCInicial);
        }
    }

    /**
     * The splash tip currently built. It is replaced on each display call and used by later hide
     * calls.
     */
    TutorialTip tipSplashScreenExibindo = null;
    /**
     * Exibe e controla a sequencia de TIPs do SplashScreen
     */
    public void exibirTipSplashScreen(boolean exibir, boolean destruirSeOcultar){
        if(exibir){
            // Shows the entry at the stored index (0 on first run) and stores
            // Util.getIdxCircular(index + 1, size) for next time. For example, a stored 2 shows
            // the third key and leaves the following position saved.
            int indiceTipAtual = sp.getInt(KEY_PREF_INDICE_TIP_SPLASHSCREEN_ATUAL, 0);
            int indiceNextTip = Util.getIdxCircular(indiceTipAtual+1, sequenciaTipsSplashScreen.size());
            // commit writes synchronously, so the new index is on disk before the tip is built.
            sp.edit().putInt(KEY_PREF_INDICE_TIP_SPLASHSCREEN_ATUAL, indiceNextTip).commit();

            // The previous splash tip is removed before building the next one; otherwise the
            // cached tip under the shared null key would be returned again.
            if(tipSplashScreenExibindo != null) {
                tipSplashScreenExibindo.removerTipAprendeu(false, false);
            }
            tipSplashScreenExibindo = getTipByKeyPref(sequenciaTipsSplashScreen.get(indiceTipAtual));
        }

        if(tipSplashScreenExibindo != null) {
            // Hiding with destruirSeOcultar removes the tip; any other call passes exibir straight
            // to the tip, showing it or only hiding it.
            if(!exibir && destruirSeOcultar) {
                tipSplashScreenExibindo.removerTipAprendeu(false, false);
            }else {
                tipSplashScreenExibindo.exibir(exibir, null);
            }
        }
    }

    private TutorialTip getTipSSLiberarRegistros(){
        return getTipInstanceSS(R.string.tutorialTipSSLiberarRegistros, R.drawable.icn_tip_ss_liberar_reg_cinco_tiny);
    }
    private TutorialTip getTipSSLiberarRitmos(){
        return getTipInstanceSS(R.string.tutorialTipSSLiberarRitmos, R.drawable.icn_tip_ss_liberar_ritmos_dois_tiny);
    }
    private TutorialTip getTipSSAjustesTeclado(){
        return getTipInstanceSS(R.string.tutorialTipSSConfigurarTeclado, R.drawable.icn_tip_ss_ajustes_teclado_tres_tiny);
    }
    private TutorialTip getTipSSAjustesBaixos(){
        return getTipInstanceSS(R.string.tutorialTipSSConfigurarBaixos, R.drawable.icn_tip_ss_ajustes_baixos_dois_tiny);
    }
    private TutorialTip getTipSSRegistrosOrquestrais(){
        return getTipInstanceSS(R.string.tutorialTipSSRegistrosOrquestrais, R.drawable.icn_tip_ss_registros_orquestrais_tiny);
    }
    /**
     * The two DBA splash tips are built by actExt, not by getTipInstanceSS.
     */
    private TutorialTip getTipSSAtivarBaixariaDBA(){
        return Util.aa().actExt.getTipSSAtivarBaixariaDBA();
    }
    private TutorialTip getTipSSAfinacoesDBA() {
        return Util.aa().actExt.getTipSSAfinacoesDBA();
    }

    /**
     * Builds a splash tip with a null key and null sequence and with isSplashScreenTip true. Under
     * the null key, a later call returns the cached tip while it is still in the map, instead of
     * building a new one.
     */
    public TutorialTip getTipInstanceSS(int resStrMsg, int resDwbIcnRight) {
        final PointF offsetArrow = new PointF();
        // Anchored to the root view with no visibility or interaction views. The balloon is pushed
        // down by the screen height, so it rests on the bottom edge.
        TutorialTip tip = getTipInstance(
            Util.aa().rlRootGlobal,
            null,
            null,
            null,
            new PointF(0f, Util.getTamTela().y),
            offsetArrow,
            null,
            null,
            resStrMsg,
            -1,
            new TutorialTip.AligmentTip(TutorialTip.DirectionTip.TOP, TutorialTip.GraduationTip.CENTER),
            new AligmentTip(DirectionTip.RIGHT, GraduationTip.IGNORE_VIEW_FOCADA_USE_CENTER_TIP),
            new TutorialTip.AligmentTip(TutorialTip.DirectionTip.RIGHT, TutorialTip.GraduationTip.CENTER),
            true
        ).first;
        // −1 means no icon; otherwise the scaled drawable goes to the right of the message text.
        if(resDwbIcnRight != -1) {
            tip.tvMsg.setCompoundDrawables(null, null, getDwbBoundsTipSS(resDwbIcnRight), null);
        }
        return tip;
    }
    private Drawable getDwbBoundsTipSS(int resDwb) {
        // Icons stay at full size on large screens and shrink to 65% on small ones.
        return getDwbBoundsTipSS(resDwb, (Util.ehTela7Mais() ? 1 : 0.65f));
    }
    private Drawable getDwbBoundsTipSS(int resDwb, float fatorSize) {
        Drawable dwb = ContextCompat.getDrawable(Util.appCtx(), resDwb);
        // Bounds must be set explicitly because setCompoundDrawables draws using the drawable's
        // bounds; for example a 48×48 icon at 0.65 becomes 31×31 after rounding 31.2.
        dwb.setBounds(0, 0, Math.round(dwb.getIntrinsicWidth()*fatorSize), Math.round(dwb.getIntrinsicHeight()*fatorSize));
        return dwb;
    }

    /**
     * Tears down every cached tip; the saved flags are kept.
     */
    public void onDestroy() {
        destruirTodasTips();
    }
}
