/*
 * Runs the main screen that holds a keyboard button layout (teclado) and a bass button layout
 * (baixaria) inside a virtual view group, and routes every touch itself. onCreate creates the
 * managers, moves the inflated views into rlGlobalAccordion and waits for both layouts to report
 * through onMontouLayoutTeclado and onMontouLayoutBaixos. When both have reported,
 * onFimMontouAmbosLayouts starts loading the samples of the visible buttons, and that progress
 * drives the splash screen until it is closed. dispatchTouchEvent sends each down either to an
 * overlay view found by interceptaEmAlgumaViewOverlap or to the keyboard and bass collision
 * detectors, while moves and ups reach every interested receiver. A stack, componentesNoTopo,
 * shrinks and dims the accordion while it is non-empty. The activity also runs the adjustment
 * panel animations, temporary unlocks of paid items through rewarded video or interstitial, their
 * downloads, and runtime permission requests.
 */
package com.obvavo.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.obvavo.app.AbstractLayoutDeBotoesConfiguration;
import com.obvavo.app.AbstractPainelAjustes;
import com.obvavo.app.AbstractPainelCentral;
import com.obvavo.app.AbstractPainelCentralPrincipal;
import com.obvavo.app.Baixaria;
import com.obvavo.app.BaixariaConfigurationNovo;
import com.obvavo.app.Botao;
import com.obvavo.app.GerenciadorAnalytics;
import com.obvavo.app.GerenciadorLayout;
import com.obvavo.app.GerenciadorRede;
import com.obvavo.app.GerenciadorRitmos;
import com.obvavo.app.GerenciadorTiles;
import com.obvavo.app.InterpoladorDeceleratePlus;
import com.obvavo.app.PainelAjusteBaixos;
import com.obvavo.app.PainelAjusteTeclado;
import com.obvavo.app.PainelCentralCompactoPCC;
import com.obvavo.app.PainelCentralPrincipal;
import com.obvavo.app.Registro;
import com.obvavo.app.SplashScreen;
import com.obvavo.app.Teclado;
import com.obvavo.app.TecladoConfigurationNovo;
import com.obvavo.app.VirtualViewGroup;
import com.obvavo.app.ads.GerenciadorAds;
import com.obvavo.app.inappbilling.InAppManager;
import com.obvavo.app.inappbilling.SubInApp;
import com.obvavo.app.inappbilling.util.GerenciadorDownload;
import com.obvavo.app.media.CarregadorSons;
import com.obvavo.app.media.SoundBank;
import com.obvavo.app.media.midi.GerenciadorMidiUSB;
import com.obvavo.app.media.midi.MIDIPlayer;
import com.obvavo.app.notificacao.GerenciadorNotificao;
import com.obvavo.app.tiles.MetaInfoMusica;
import com.obvavo.app.util.DevUtils;
import com.obvavo.app.util.PromocionalScreenshotAutomator;
import com.obvavo.app.util.Util;
import com.obvavo.app.util.tutorial.GerenciadorTutorialTips;
import com.obvavo.app.view.AbstractActivityInternaView;
import com.obvavo.app.view.AbstractDialog;
import com.obvavo.app.view.CaixaRegistros;
import com.obvavo.app.view.CountdownLiberarSubinappView;
import com.obvavo.app.view.DialogAbrirGravacao;
import com.obvavo.app.view.DialogAbrirSequenciaAcordes;
import com.obvavo.app.view.DialogAutoBass;
import com.obvavo.app.view.DialogDownload;
import com.obvavo.app.view.DialogSalvarGravacao;
import com.obvavo.app.view.DialogSalvarSequenciaAcordes;
import com.obvavo.app.view.DialogSequenciaRitmoAutomatico;
import com.obvavo.app.view.KnobView;
import com.obvavo.app.view.RegistroView;
import com.obvavo.app.view.viewgroupsoverlap.FrameLayoutHasOverlap;
import com.obvavo.free.R;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import it.sephiroth.android.wheel.view.Wheel;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

import org.codechimp.apprater.AppRater;

/**
 * The instance is published in the static thiz near the start of onCreate, and most fields are
 * public so that helper managers and views can reach shared state through it. Many fields stay
 * null until onCreate or instanciarPaineisCentrais has run, so any code reached before those
 * points must not rely on them.
 */
public class ObvaVoActivity extends FragmentActivity {
    private static final String TAG = "ObvaVoActivity";

    /**
     * Delegate created in onCreate with this activity. Panel open and close animations,
     * abrirCentro, z-order restoring, extra key handling, fole panel touches and part of onStop
     * are forwarded to it, so layout-specific behaviour lives there rather than here.
     */
    public ObvaVoActivityExtensionImpl actExt;
    public GerenciadorAds gerenciadorAds;
    public GerenciadorAnalytics gerenciadorAnalytics;
    public GerenciadorDownload gerenciadorDownload;
    /**
     * Holds registers, rhythms and the sample loader. carregarSamplesIniciaisDaSplashscreen queues
     * the first samples through soundBank.carregadorSons, and onDestroy releases the whole bank.
     */
    public SoundBank soundBank;

    /**
     * Category ids that are stored with a download and mapped back to listener objects by
     * instanciarGerenciadorDownloadListenerByCategoria. The three bundle ids select destination
     * indexes 1, 2 and 3 of Util.getDestinoArquivoUnico.
     */
    public static final int DOWNLOAD_LISTENER_LIBERAR_SUBINAPP_TEMPORARIO = 1;
    public static final int DOWNLOAD_LISTENER_BAIXAR_BUNDLE_ARQUIVO_UNICO_ACORDEON = 2;
    public static final int DOWNLOAD_LISTENER_BAIXAR_BUNDLE_ARQUIVO_UNICO_ORQUESTRAIS = 3;
    public static final int DOWNLOAD_LISTENER_BAIXAR_BUNDLE_ARQUIVO_UNICO_TODOS = 4;

    /**
     * Request codes for started activities. In this class onActivityResult acts only on
     * REQUEST_CODE_ABRIR_MUSICA_FUNDO, plus GerenciadorLayout.REQUEST_CODE_EMAIL, which it hands
     * to gl.
     */
    public static final int REQUEST_CODE_FLOW_GOOGLEPLAY_COMPRAR_INAPP = 2;
    public static final int REQUEST_CODE_ABRIR_MUSICA_FUNDO = 3;
    public static final int REQUEST_CODE_AASTORE = 1;
    /**
     * Animator for the loading dim overlay. exibirRlEscurecer cancels a running one before it
     * starts the next, so two fades never write the overlay alpha at the same time.
     */
    public ValueAnimator animCtrlRlEscurecerTela = null;

    public static final int CODIGO_SOLICITAR_PERMISSAO_WRITE_EXTERNAL_STORAGE = 1;

    /**
     * Set in onCreate before any manager exists. exibirDialogAtualizarRegistros uses it as the
     * context of its AlertDialog.
     */
    public static ObvaVoActivity thiz;

    /**
     * Default duration, in ms, used to shrink or restore the accordion when
     * removerComponenteDoTopo pops the overlay stack without an explicit duration.
     */
    public static final long DURACAO_DEFAULT_ANIMAR_ROOT = 700l;
    /**
     * Duration passed to painelAjustes.animarSlider when the size slider animates together with
     * the wheels of an adjustment panel.
     */
    public static long DURACAO_ANIMACAO_DEFAULT = 300L;
    /**
     * When true, the dimming of layoutBloqueadorEsmaecerRoot animates the alpha of the background
     * drawable on a 0..255 scale instead of the view alpha on a 0..1 scale. animarRootGlobalInner
     * chooses its start and end values by this flag, and the blocker is created transparent in the
     * matching way.
     */
    public static boolean usarMetodoAlphaPerformance = true;

    public boolean expandirCaixaRegsVindoAAStore;
    /**
     * Touch gate. While false, dispatchTouchEvent swallows every event except up and cancel, and
     * onBackPressed does nothing. Panel and move animations clear it and set it back when they
     * end, and onStart sets it back on every start.
     */
    public boolean toquesPermitidos = true;
    public boolean modoTesteAds = false;

    public DialogSalvarGravacao dialogSalvarGravacao;
    public DialogAbrirGravacao dialogAbrirGravacao;
    public DialogAbrirSequenciaAcordes dialogAbrirSequenciaAcordes;
    public DialogSalvarSequenciaAcordes dialogSalvarSequenciaAcordes;
    public DialogAutoBass dialogAutoBass;

    public InAppManager inAppManager;
    public DevUtils devUtils;
    public GerenciadorNotificao gerenciadorNotificacoes;
    public GerenciadorTutorialTips gerenciadorTutorialTips;
    public DialogDownload dialogDownload;
    /**
     * Built on the first call to getPaintsHoldersCacheRitmos and then reused, so the paints are
     * allocated only once.
     */
    CountdownLiberarSubinappView.CountdownHolder.PaintsHolders paintsHoldersCacheRitmos;

    /**
     * removerIntestitial drops the interstitialAd reference when ads are removed after a purchase.
     */
    public InterstitialAd interstitialAd;
    public InterstitialAd interstitialDuranteApp;

    private String novoAdmobBannerId = "ca-app-pub-0000000000000000/0000000000";
    private String interstitialId = "ca-app-pub-0000000000000000/0000000000";
    private String interstitialIdDuranteAppAccordion = "ca-app-pub-0000000000000000/0000000000";

    private String novoAdmobBannerIdBotoneiras = "ca-app-pub-0000000000000000/0000000000";
    private String interstitialIdBotoneiras = "ca-app-pub-0000000000000000/0000000000";
    private String interstitialIdDuranteAppBotoneiras = "ca-app-pub-0000000000000000/0000000000";

    public FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Fraction of the visible-button samples that must finish loading before the splash may close.
     * onCreate sets 0.5, or 0.3 when Util.isPianoAc() is true.
     */
    private float porcentagemCarregarAntes;

    public boolean jaExibirDialogCarregamentoLento = false;
    boolean jaExibiuInterstitialDuranteApp = false;

    public DialogSequenciaRitmoAutomatico dialogSeqRitmoAuto;
    /**
     * Main and compact central panels, created by instanciarPaineisCentrais through actExt in
     * onCreate. PC is null until then, which is why the touch path checks it before use.
     */
    public AbstractPainelCentralPrincipal PC;
    public PainelCentralCompactoPCC PCC;
    /**
     * Layout manager that provides the hierarchy listener, the snackbar manager, internal screens,
     * the view-as-dialog mechanism and collider cleanup.
     */
    public GerenciadorLayout gl;
    public Teclado teclado;
    public Baixaria baixaria;

    /**
     * Volume knobs. They receive touches directly from dispatchTouchEvent rather than through the
     * view tree.
     */
    public KnobView knobVolumeTeclado, knobVolumeBaixos;

    /**
     * Virtual group over rlRootGlobal that receives the accordion views in onCreate.
     * gerarViewGroupReal returns a Pair whose first element is a real FrameLayout, which can be
     * scaled and animated as one view. restaurarVirtualViewGroup dissolves that FrameLayout again
     * after a grow ends.
     */
    public VirtualViewGroup rlGlobalAccordion;
    public FrameLayout rlRootGlobal;
    public RelativeLayout rlKnobVolumeTeclado, rlKnobVolumeBaixos;
    /**
     * Stays null when Util.isDBA() is true, because onCreate creates it only for the other
     * layouts, so every caller must check it.
     */
    public GerenciadorRitmos gerenciadorRitmos;

    /**
     * Dim overlay with a spinner, shown and hidden by exibirRlEscurecer. Its alpha moves between 0
     * and 0.4.
     */
    public RelativeLayout bgEscurecerTelaLoading;
    public ProgressBar pbCarregandoRlEscurecer;

    /**
     * Adjustment panels for the two layouts. abrirPainelAjustes keeps at most one of them open at
     * a time.
     */
    public PainelAjusteTeclado painelAjustesTeclado;
    public PainelAjusteBaixos painelAjustesBaixos;

    public int tempoAnimacaoAbrindoKnobs = 200;

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return super.onGenericMotionEvent(event);
    }

    /**
     * True from the start of onCreate, which sets isAtiva before anything else, until the splash
     * clears it. While it is true dispatchTouchEvent swallows touches outside the main banner, and
     * the loading listeners keep updating the progress.
     */
    public boolean isSplashScreenAtiva() {
        return splashScreen != null && splashScreen.isAtiva;
    }

    /**
     * Appends the 22 knob frames in descending file order, 22 down to 1, so index 0 is knob_22_um
     * and index 21 is knob_1_um. Code that maps a volume to a frame index must follow that order.
     */
    public void adicionarSprites(ArrayList<Drawable> spritesKnobVolume) {
        spritesKnobVolume.add(getResources().getDrawable(R.drawable.knob_22_um));
        spritesKnobVolume.add(getResources().getDrawable(R.drawable.knob_21_um));
        spritesKnobVolume.add(getResources().getDrawable(R.drawable.knob_20_um));

        spritesKnobVolume.add(getResources().getDrawable(R.drawable.knob_19_um));
        spritesKnobVolume.add(getResources().getDrawable(R.drawable.knob_18_um));
        spritesKnobVolume.add(getResources().getDrawable(R.drawable.knob_17_um));

        spritesKnobVolume.add(getResources().getDrawable(R.drawable.knob_16_um));
        spritesKnobVolume.add(getResources().getDrawable(R.drawable.knob_15_um));
        spritesKnobVolume.add(getResources().getDrawable(R.drawable.knob_14_um));
        spritesKnobVolume.add(getResources().getDrawable(R.drawable.knob_13_um));
        spritesKnobVolume.add(getResources().getDrawable(R.drawable.knob_12_um));
        spritesKnobVolume.add(getResources().getDrawable(R.drawable.knob_11_um));
        spritesKnobVolume.add(getResources().getDrawable(R.drawable.knob_10_um));
        spritesKnobVolume.add(getResources().getDrawable(R.drawable.knob_9_um));
        spritesKnobVolume.add(getResources().getDrawable(R.drawable.knob_8_um));
        spritesKnobVolume.add(getResources().getDrawable(R.drawable.knob_7_um));
        spritesKnobVolume.add(getResources().getDrawable(R.drawable.knob_6_um));
        spritesKnobVolume.add(getResources().getDrawable(R.drawable.knob_5_um));
        spritesKnobVolume.add(getResources().getDrawable(R.drawable.knob_4_um));
        spritesKnobVolume.add(getResources().getDrawable(R.drawable.knob_3_um));
        spritesKnobVolume.add(getResources().getDrawable(R.drawable.knob_2_um));
        spritesKnobVolume.add(getResources().getDrawable(R.drawable.knob_1_um));
    }

    /**
     * Persists the current Y of each layout, without inset, as its initial-position preference.
     * The bass configurator is cast without a check. The keyboard configurator is checked with
     * instanceof first and skipped when it is of another type.
     */
    public void salvarPosicoesYPrefsCompoentes() {
        ((AbstractLayoutDeBotoesConfiguration.PreferenceConfiguratorBotoes) baixaria.baixariaConfiguration.preferenceConfigurator)
                .prefPosYInicial.save(baixaria.baixariaConfiguration.getYSemInset());

        if (teclado.tecladoConfiguration.preferenceConfigurator instanceof AbstractLayoutDeBotoesConfiguration.PreferenceConfiguratorBotoes) {
            ((AbstractLayoutDeBotoesConfiguration.PreferenceConfiguratorBotoes) teclado.tecladoConfiguration.preferenceConfigurator)
                    .prefPosYInicial.save(teclado.tecladoConfiguration.getYSemInset());
        }
    }

    /**
     * Saves every preference of both layout configurations, bass first and then keyboard.
     */
    public void salvarTodasPrefsCompoentes() {
        baixaria.baixariaConfiguration.salvarTodasPrefs();
        teclado.tecladoConfiguration.salvarTodasPrefs();
    }

    public boolean habilitarTecladoFisico = false;
    /**
     * Set by animarRootGlobalEscalaDiminuir to whether the accordion is currently shrunk behind a
     * black background.
     */
    public boolean globalAcordeonAnimado = false;
    public GerenciadorTiles gerenciadorTiles;
    public GerenciadorRede gerenciadorRede;
    public GerenciadorMidiUSB gerenciadorMidiUSB;

    public View viewDevOverlap;

    /**
     * Wheel animation with a built-in delay. Opening fades from 0.5 to 1 and scales from 0.8 to 1
     * around the centre over 300 ms, after a 200 ms offset. Closing runs the reverse over 100 ms
     * with no offset. On close, fillAfter keeps the wheel at 0.8 scale and half alpha until its
     * animation is cleared.
     */
    public static Animation getAnimationWhellFUNCIONANDO_SEM_FRAMWORK(boolean abrirOuFechar) {
        long duracao = abrirOuFechar ? 300L : 100L;
        AlphaAnimation animAlpha = new AlphaAnimation(abrirOuFechar ? 0.5f : 1.0f, abrirOuFechar ? 1.0f : 0.5f);
        animAlpha.setDuration(duracao);

        ScaleAnimation animScale = new ScaleAnimation(
                abrirOuFechar ? 0.8f : 1.0f, abrirOuFechar ? 1.0f : 0.8f, abrirOuFechar ? 0.8f : 1.0f, abrirOuFechar ? 1.0f : 0.8f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animScale.setDuration(duracao);

        AnimationSet animSet = new AnimationSet(true);
        animSet.setInterpolator(new DecelerateInterpolator());
        animSet.setStartOffset(abrirOuFechar ? 200 : 0);
        animSet.setDuration(duracao);
        animSet.addAnimation(animAlpha);
        animSet.addAnimation(animScale);

        if (!abrirOuFechar) {
            animAlpha.setFillAfter(true);
            animScale.setFillAfter(true);
            animSet.setFillAfter(true);
        }
        return animSet;
    }

    /**
     * Same values as getAnimationWhellFUNCIONANDO_SEM_FRAMWORK, but every start offset is 0 and
     * fillBefore is on, so the start state shows at once.
     * onInnerAnimarWheelESlidersAbrirPainelAjustes applies the 200 ms opening offset itself on the
     * next frame, so that all wheels start together.
     */
    public static AnimationSet getAnimationWhell(boolean abrirOuFechar) {
        long duracao = abrirOuFechar ? 300L : 100L;

        AlphaAnimation animAlpha = new AlphaAnimation(abrirOuFechar ? 0.5f : 1.0f, abrirOuFechar ? 1.0f : 0.5f);
        animAlpha.setDuration(duracao);
        animAlpha.setFillBefore(true);
        animAlpha.setStartOffset(0);

        ScaleAnimation animScale = new ScaleAnimation(
                abrirOuFechar ? 0.8f : 1.0f, abrirOuFechar ? 1.0f : 0.8f, abrirOuFechar ? 0.8f : 1.0f, abrirOuFechar ? 1.0f : 0.8f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animScale.setDuration(duracao);
        animScale.setFillBefore(true);
        animScale.setStartOffset(0);

        // With shareInterpolator true, the set's DecelerateInterpolator replaces the interpolators
        // of both child animations.
        AnimationSet animSet = new AnimationSet(true);
        animSet.setInterpolator(new DecelerateInterpolator());
        animSet.setFillBefore(true);
        animSet.setDuration(duracao);
        animSet.setStartOffset(0);
        animSet.addAnimation(animAlpha);
        animSet.addAnimation(animScale);

        // Closing keeps the final shrunk, half-transparent state.
        // onInnerFimAnimacaoAbrirPainelAjustes clears these animations after it hides the panel.
        if (!abrirOuFechar) {
            animAlpha.setFillAfter(true);
            animScale.setFillAfter(true);
            animSet.setFillAfter(true);
        }
        return animSet;
    }

    /**
     * Fades in or out over 300 ms. When opening it also slides the view into place from 10 dp
     * away: from below when vindoDeBaixo is true, so Y starts at +10 dp, and from above otherwise.
     * Closing only fades and holds alpha 0 afterwards.
     */
    public static AnimationSet getAnimationSlide(boolean abrirOuFechar, boolean vindoDeBaixo) {
        long duracao = 300;

        AlphaAnimation animAlpha = new AlphaAnimation(abrirOuFechar ? 0.0f : 1.0f, abrirOuFechar ? 1.0f : 0.0f);
        animAlpha.setDuration(duracao);

        TranslateAnimation animTranslate = null;
        // The sign sets the side: a positive offset starts the view under its final position, a
        // negative one above it.
        float menosDezOuMais = Util.getDp(10) * (vindoDeBaixo ? 1 : -1);
        if (abrirOuFechar) {
            animTranslate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.ABSOLUTE, menosDezOuMais, Animation.ABSOLUTE, 0f);

            animTranslate.setDuration(duracao);
            animAlpha.setFillBefore(true);
            animTranslate.setStartOffset(0);
            animTranslate.setInterpolator(new LinearInterpolator());
        }

        AnimationSet animSet = new AnimationSet(true);
        animSet.setInterpolator(new DecelerateInterpolator());
        animSet.setFillBefore(true);
        animSet.setDuration(duracao);
        animSet.setStartOffset(0);
        animSet.addAnimation(animAlpha);

        if (animTranslate != null) animSet.addAnimation(animTranslate);

        if (!abrirOuFechar) {
            animAlpha.setFillAfter(true);
            animSet.setFillAfter(true);
        }
        return animSet;
    }

    /**
     * Opens or closes one of the two adjustment panels. Only one may be open: opening one while
     * the other is open first unchecks the other's button and closes it, and this call is repeated
     * from that close's end callback. During the animation touches are blocked, and the opposite
     * layout stops taking touches while this panel is open. actExt runs the animation, which ends
     * in onInnerFimAnimacaoAbrirPainelAjustes.
     */
    public void abrirPainelAjustes(final AbstractPainelAjustes painelAjustes, final boolean abrir,
                                   final OnAnimacaoPainelAjustesListener userListener, final boolean checarGapAoFechar) {
        boolean ehPainelBaixos = painelAjustes == painelAjustesBaixos;

        // Drops touches still held by the colliders before the layout under them starts to move.
        Util.aa().gl.removerTodosToquesColidersForcarSeNaoTiverMidiPlayer();

        // o outro painel de ajustes esta aberto: fecha ele primeiro e depois abre este
        if (abrir && (ehPainelBaixos && painelAjustesTeclado.isAberto || !ehPainelBaixos && painelAjustesBaixos.isAberto)) {
            (ehPainelBaixos ? PC.btnAjustesTeclado : PC.btnAjustesBaixos).setChecked(false);
            // The close of the other panel passes checarGapAoFechar true. The repeated open passes
            // false, whatever value the caller gave.
            abrirPainelAjustes(painelAjustesTeclado.isAberto ? painelAjustesTeclado : painelAjustesBaixos, false,
                    new OnAnimacaoPainelAjustesListener() {
                        @Override
                        public void onTerminouAnimar(boolean abrirInner) {
                            abrirPainelAjustes(painelAjustes, abrir, userListener, false);
                        }
                    }, true);
            return;
        }

        // Set back to true by onInnerFimAnimacaoAbrirPainelAjustes when the animation finishes.
        toquesPermitidos = false;
        // Set before the animation so that dispatchTouchEvent at once routes moves to
        // processarAjustandoMover for the adjusted layout instead of the note detectors.
        painelAjustes.isAberto = abrir;

        if (ehPainelBaixos) {
            teclado.toquesHabilitados = !abrir;
        } else {
            baixaria.toquesHabilitados = !abrir;
        }

        // Opening a panel closes a visible auto-bass dialog by clicking the autobass button of the
        // active central panel.
        if (abrir && dialogAutoBass != null && dialogAutoBass.rlGlobalDialog.getVisibility() == View.VISIBLE) {
            getPainelAtivo().btnAutobass.performClick();
        }

        // The panel is made visible here only when opening. Hiding on close waits for the end
        // callback, so the close animation can be seen.
        if (abrir) {
            painelAjustes.setVisibility(View.VISIBLE);
        }

        // The bass panel sits just under PC's bottom edge, for example PC at y 300 with height 200
        // puts it at 500. The keyboard panel ends just above PC's top, at PC.y minus the panel
        // height.
        if (ehPainelBaixos) {
            painelAjustes.setY(PC.getY() + PC.getHeight());
        } else {
            painelAjustes.setY(PC.getY() - painelAjustes.getHeight());
        }

        if (ehPainelBaixos) {
            actExt.abrirPainelAjustesBaixos(abrir, userListener);
        } else {
            actExt.abrirPainelAjustesTeclado(abrir, userListener, checarGapAoFechar);
        }

        // Shows or hides the move handle for the component this panel adjusts.
        Util.aa().gl.exibirIvMoverComponente(abrir, painelAjustes.getComponentSonorizador());
    }

    /**
     * Final step of a panel animation. It re-enables touches, and on close it hides the panel and
     * its size slider and clears the close animations the wheels hold.
     */
    public void onInnerFimAnimacaoAbrirPainelAjustes(final boolean abrir, final AbstractPainelAjustes painelAjustes,
                                                     final OnAnimacaoPainelAjustesListener userListener) {
        toquesPermitidos = true;

        if (!abrir) {
            painelAjustes.setVisibility(View.GONE);
            painelAjustes.sliderTam.setVisibility(View.INVISIBLE);
            painelAjustes.bgSliderTam.setVisibility(View.INVISIBLE);

            for (Wheel wheel : painelAjustes.getAllWheels()) {
                wheel.clearAnimation();
            }
        }

        // The user listener is posted rather than called inline, so a chained abrirPainelAjustes
        // (the reopen path above) starts only after this callback has returned.
        if (userListener != null) {
            rlRootGlobal.post(new Runnable() {
                @Override
                public void run() {
                    userListener.onTerminouAnimar(abrir);
                }
            });
        }
    }

    /**
     * Starts a fresh getAnimationWhell set on each wheel and can animate the size slider. The sets
     * are started without an offset and re-timed on the next frame.
     */
    public void onInnerAnimarWheelESlidersAbrirPainelAjustes(final boolean abrir, final Animation animTeclado,
                                                             final AbstractPainelAjustes painelAjustes, boolean animarSlider) {
        final Wheel[] wheels = painelAjustes.getAllWheels();
        final AnimationSet[] animacoesWheels = new AnimationSet[wheels.length];

        for (int i = 0; i < wheels.length; i++) {
            animacoesWheels[i] = getAnimationWhell(abrir);
            wheels[i].startAnimation(animacoesWheels[i]);
        }

        if (animarSlider) {
            painelAjustes.animarSlider(abrir, DURACAO_ANIMACAO_DEFAULT);
        }

        // reinicia o tempo das animacoes no proximo frame para que todas comecem juntas
        rlRootGlobal.post(new Runnable() {
            @Override
            public void run() {
                // Start time -1 makes each animation begin at its next draw. Opening waits 200 ms
                // and closing starts at once. animTeclado restarts on the same frame without an
                // offset, so the panel and the wheels begin together.
                long startOffset = abrir ? 200L : 0L;

                for (Wheel wheel : wheels) {
                    for (AnimationSet animSet : animacoesWheels) {
                        for (Animation anim : animSet.getAnimations()) {
                            anim.setStartTime(-1L);
                            anim.setStartOffset(startOffset);
                        }
                        animSet.setStartTime(-1L);
                        animSet.setStartOffset(startOffset);
                    }
                }

                if (animTeclado != null) {
                    animTeclado.setStartTime(-1L);
                    animTeclado.setStartOffset(0L);
                }
            }
        });
    }

    public void abrirCentro(final boolean abrir) {
        actExt.abrirCentro(abrir);
    }

    /**
     * Shrinks the accordion to 95%, with the pivot at half width and 20% from the top, over a
     * black background, or grows it back. Any animation still on the real group is stopped first.
     * If it was still running, the virtual group is restored so a fresh real group is generated. A
     * grow restores the virtual group when it ends, and PC and the auto-bass dialog are disabled
     * while the accordion is shrunk.
     */
    public void animarRootGlobalEscalaDiminuir(boolean diminuir, long duracaoAnimation) {
        if (rlGlobalAccordion.isInRealViewGroup) {
            Pair pairAtual = rlGlobalAccordion.gerarViewGroupReal();
            Animation animAtual = ((FrameLayout) pairAtual.first).getAnimation();
            boolean animando = animAtual != null && !animAtual.hasEnded();
            // The listener is detached first because clearAnimation would otherwise fire the old
            // animation's onAnimationEnd, which could restore the group in the middle of the new
            // animation.
            if (animAtual != null) {
                ((FrameLayout) pairAtual.first).getAnimation().setAnimationListener(null);
            }
            ((FrameLayout) pairAtual.first).clearAnimation();
            if (animando) {
                rlGlobalAccordion.restaurarVirtualViewGroup();
            }
        }

        globalAcordeonAnimado = diminuir;
        rlRootGlobal.setBackground(diminuir ? new ColorDrawable(Color.rgb(0, 0, 0)) : null);

        // For example, diminuir true scales from 1.0 to 0.95, and false scales from 0.95 back to
        // 1.0.
        float escalaIni = diminuir ? 1.0f : 0.95f;
        float escalaFin = diminuir ? 0.95f : 1.0f;
        ScaleAnimation animScale = new ScaleAnimation(escalaIni, escalaFin, escalaIni, escalaFin,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.2f);
        animScale.setDuration(duracaoAnimation);
        animScale.setFillAfter(true);
        animScale.setInterpolator(new InterpoladorDeceleratePlus());

        Pair pairVvgReal = rlGlobalAccordion.gerarViewGroupReal();
        if (!diminuir) {
            animScale.setAnimationListener(new Util.AnimationListenerAdapterUtil() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    rlGlobalAccordion.restaurarVirtualViewGroup();
                }
            });
        }
        ((FrameLayout) pairVvgReal.first).startAnimation(animScale);

        Util.setEnable(PC, !diminuir);
        if (dialogAutoBass != null) {
            Util.setEnable(dialogAutoBass.rlGlobalDialog, !diminuir);
        }
    }

    /**
     * Sets the flag, background and enabled states exactly as animarRootGlobalEscalaDiminuir does,
     * and builds the same ScaleAnimation, but starts no animation.
     */
    public void animarRootGlobalEscalaDiminuirOLD_SEM_VIRTUAL(boolean diminuir, int duracaoAnimation) {
        globalAcordeonAnimado = diminuir;
        rlRootGlobal.setBackground(diminuir ? new ColorDrawable(Color.rgb(0, 0, 0)) : null);

        float escalaIni = diminuir ? 1.0f : 0.95f;
        float escalaFin = diminuir ? 0.95f : 1.0f;
        ScaleAnimation animScale = new ScaleAnimation(escalaIni, escalaFin, escalaIni, escalaFin,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.2f);
        animScale.setDuration(duracaoAnimation);
        animScale.setFillAfter(true);
        animScale.setInterpolator(new InterpoladorDeceleratePlus());

        Util.setEnable(PC, !diminuir);
        if (dialogAutoBass != null) {
            Util.setEnable(dialogAutoBass.rlGlobalDialog, !diminuir);
        }
    }

    /**
     * Top margin that places the central panel over the bottom edge of the bass. It overlaps the
     * bass by half the panel height, or by the full height when Util.isChromaticAc() is true. For
     * example, bass y 400 and height 300 with a 100 px panel gives 650, or 600 for chromatic.
     */
    public static int getTopMarginPainelCentral(float alturaPainelCentral, float yBaixaria, float alturaBaixaria) {
        return Math.round(yBaixaria + alturaBaixaria - (alturaPainelCentral / (Util.isChromaticAc() ? 1.0f : 2.0f)));
    }

    /**
     * Clicks the autobass button with the listener's alterarPermissoesToques flag cleared for the
     * duration of the click, then sets it back to true. PC must be a PainelCentralPrincipal, as
     * the cast requires.
     */
    public void executarBtnAutoBassProgramaticamente(final ToggleButton btnAutoBass) {
        PainelCentralPrincipal.AbrirDialogAutoBassListener autoBassListener
                = (PainelCentralPrincipal.AbrirDialogAutoBassListener) ((PainelCentralPrincipal) PC).abrirDialogAutoBassListener;
        autoBassListener.alterarPermissoesToques = false;
        btnAutoBass.performClick();
        autoBassListener.alterarPermissoesToques = true;
    }


    /**
     * Registers a global layout listener on v that removes itself on the first layout pass after
     * the call.
     */
    public void printTempoAteProximoLayout(final View v, final String tagNomeView) {
        System.currentTimeMillis();
        v.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        Util.removerGlobalLayout(v, this);
                    }
                });
    }

    /**
     * After finishing, the ads manager's isEntreStartEOnstop flag is cleared.
     */
    @Override
    public void finish() {
        super.finish();
        gerenciadorAds.isEntreStartEOnstop = false;
    }


    /**
     * Runs once the real group has been laid out. It starts loading the initial samples,
     * screenshots the rendered accordion and inserts that image under the splash root in
     * rlRootGlobal's child order, so the image lies behind the splash. The live group and the
     * image are both made invisible before the splash shows. Both layouts must have been built
     * before this is called.
     */
    void onFimMontouAmbosLayoutsInner() {
        final Pair pairVvg = rlGlobalAccordion.gerarViewGroupReal();

        final View viewLayoutInicialAcordeonRender = (View) pairVvg.first;

        Util.chamarOnFimLayout(viewLayoutInicialAcordeonRender, new Runnable() {
            @Override
            public void run() {
                carregarSamplesIniciaisDaSplashscreen(ObvaVoActivity.this.porcentagemCarregarAntes);

                // screenshot do acordeon inicial renderizado, exibido atras da splashscreen
                splashScreen.ssVVGInicioSplashscreen =
                        Util.tirarScreenshotAcordeon(viewLayoutInicialAcordeonRender, true, false);

                rlRootGlobal.addView(splashScreen.ssVVGInicioSplashscreen,
                        rlRootGlobal.indexOfChild(splashScreen.root) - 1);

                viewLayoutInicialAcordeonRender.setVisibility(View.INVISIBLE);
                splashScreen.ssVVGInicioSplashscreen.setVisibility(View.INVISIBLE);
                splashScreen.exibir();

                // When Util.dev is true the splash closes at once instead of waiting for the
                // sample threshold.
                if(Util.dev) {
                    animarFecharSplashScreen();
                }
            }
        });
    }

    /**
     * Runs when the second of the two layout flags is set. It first initialises both panels'
     * values from the configurations. For the chromatic layout the bass gap is first removed by
     * scaling, and the work continues from that callback.
     */
    void onFimMontouAmbosLayouts() {
        painelAjustesTeclado.inicializarValoresLayoutConfiguration();
        painelAjustesBaixos.inicializarValoresLayoutConfiguration();

        if (Util.isChromaticAc()) {
            baixaria.baixariaConfiguration.removerGapViaScale(false, new Runnable() {
                @Override
                public void run() {
                    onFimMontouAmbosLayoutsInner();
                }
            }, false);
        } else {
            onFimMontouAmbosLayoutsInner();
        }
    }

    /**
     * Set by onMontouLayoutTeclado and onMontouLayoutBaixos. Whichever of the two callbacks
     * arrives second triggers onFimMontouAmbosLayouts. onCreate resets both flags.
     */
    public boolean jaMontouLayoutTeclado;
    public boolean jaMontouLayoutBaixos;
    public SplashScreen splashScreen;

    public Typeface fonteW8;

    /**
     * Holds rlRootGlobal's id, assigned in onCreate.
     */
    public static int KEY_MULTIPLE_TOUCH_LISTENER;

    /**
     * Extra bottom hit area of 11 dp, set in onCreate, for the volume knob containers in
     * interceptaEmAlgumaViewOverlap.
     */
    int bottomOffsetAreaTocavelKnobsVolume;

    /**
     * Callback for a built keyboard layout. It marks the layout done, continues if the bass is
     * already done, and then resets the z-order with the knobs not in front of the keyboard.
     */
    public void onMontouLayoutTeclado() {
        if (Util.isDBA()) {
            actExt.DBAOnMontouLayoutTeclado();
        }
        jaMontouLayoutTeclado = true;
        if (jaMontouLayoutBaixos) {
            onFimMontouAmbosLayouts();
        }

        restaurarZOrder(false);

        FrameLayout.LayoutParams prmTeclado = (FrameLayout.LayoutParams) teclado.getLayoutParams();
    }

    /**
     * For the piano and chromatic layouts it places both central panels at their default Y and
     * brings PC to the front before it checks whether the keyboard is done.
     */
    public void onMontouLayoutBaixos() {
        jaMontouLayoutBaixos = true;

        if (Util.isPianoAc() || Util.isChromaticAc()) {
            PCC.setY(PCC.calcPosYPadrao(false));
            PC.setY(PC.calcPosYPadrao(false));
            rlGlobalAccordion.bringChildToFront(PC);
        }
        if (jaMontouLayoutTeclado) {
            onFimMontouAmbosLayouts();
        }
    }

    /**
     * Queues the samples of the buttons currently visible on the bass (notes and chords) and on
     * the keyboard, and reports load progress to the splash. The threshold is the fraction times
     * the total, truncated: 0.5 with 7 bass and 12 keyboard samples gives (int) 9.5 = 9. Bass
     * samples are queued first. Only when the bass count is reached does a second listener,
     * counting from there, get registered and the keyboard samples get queued.
     */
    private void carregarSamplesIniciaisDaSplashscreen(float porcentagemLiberarSplashscreen) {
        final ArrayList<String> soundmapKeysTecladoBtnsVisiveis = teclado.tecladoConfiguration.getSoundmapKeysBotoesVisiveis(Registro.RegiaoRegistro.TECLADO);
        final ArrayList<String> soundmapKeysBaixosNotasBtnsVisiveis = baixaria.baixariaConfiguration.getSoundmapKeysBotoesVisiveis(Registro.RegiaoRegistro.BAIXOS_NOTAS);
        final ArrayList<String> soundmapKeysBaixosAcordesBtnsVisiveis = baixaria.baixariaConfiguration.getSoundmapKeysBotoesVisiveis(Registro.RegiaoRegistro.BAIXOS_ACORDES);

        // With no visible bass button, the sample of the bottom-left bass button is loaded, when
        // that button exists, so the bass side still starts with one sample.
        if (soundmapKeysBaixosNotasBtnsVisiveis.isEmpty() && soundmapKeysBaixosAcordesBtnsVisiveis.isEmpty()) {
            final Botao botaoInicial = baixaria.baixariaConfiguration.getBotaoBottomLeft();
            if (botaoInicial != null) {
                soundmapKeysBaixosNotasBtnsVisiveis.add(botaoInicial.soundBankKey);
            }

        }
        // The keyboard likewise falls back to its first button. arrayBotoes must then hold at
        // least one element, since index 0 is read without a check.
        if (soundmapKeysTecladoBtnsVisiveis.isEmpty()) {
            if (teclado.tecladoConfiguration.arrayBotoes != null)
                soundmapKeysTecladoBtnsVisiveis.add(teclado.tecladoConfiguration.arrayBotoes[0].soundBankKey);
        }

        final int quantidadeSamplesBaixos = soundmapKeysBaixosAcordesBtnsVisiveis.size()
                + soundmapKeysBaixosNotasBtnsVisiveis.size();

        final int quantidadeSamplesTeclado = soundmapKeysTecladoBtnsVisiveis.size();

        // This count decides when the splash may close, not when loading stops: loading continues
        // up to the full total.
        final int quantidadeASerCarregadaAntes = (int) (porcentagemLiberarSplashscreen * (quantidadeSamplesBaixos + quantidadeSamplesTeclado));

        final CarregadorSons.CarregadorSonsPipelineThread carregadorThread = soundBank.carregadorSons.carregadorSonsPipelineThread;

        // primeiro carrega os baixos, depois os samples do teclado
        carregadorThread.registrarCarregadorSomPipelineListener(new CarregadorSons.CarregadorSomPipelineListener() {
            // Each listener keeps its own count. The inner listener continues from the bass count,
            // so its count covers bass and keyboard samples.
            int jaCarregados = 0;

            @Override
            public void onSampleCarregado(int soundId, int status) {
                // Load callbacks that arrive after the activity starts finishing are ignored.
                if (isFinishing()) return;

                jaCarregados++;

                // Progress is applied on the UI thread and checked again there, since the splash
                // may close between the post and its run.
                if (isSplashScreenAtiva()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isSplashScreenAtiva()) return;

                            // For example, 4 loaded with a threshold of 9 gives 0.44.
                            float progress = (float) jaCarregados / (float) quantidadeASerCarregadaAntes;
                            splashScreen.setProgressComAnim(progress);
                        }
                    });

                }
                // animarFecharSplashScreen lets only its first run through, so calls repeated for
                // every sample past the threshold close the splash once.
                if (jaCarregados >= quantidadeASerCarregadaAntes && isSplashScreenAtiva()) {
                    animarFecharSplashScreen();
                }
                // The bass count has been reached, so the keyboard stage begins.
                if (jaCarregados >= quantidadeSamplesBaixos) {
                    carregadorThread.registrarCarregadorSomPipelineListener(new CarregadorSons.CarregadorSomPipelineListener() {
                        int jaCarregados = quantidadeSamplesBaixos;

                        @Override
                        public void onSampleCarregado(int soundId, int status) {
                            if (isFinishing()) return;

                            jaCarregados++;

                            if (isSplashScreenAtiva()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isSplashScreenAtiva()) return;

                                        float progress = (float) jaCarregados / (float) quantidadeASerCarregadaAntes;
                                        splashScreen.setProgressComAnim(progress);
                                    }
                                });

                            }
                            if (jaCarregados >= quantidadeASerCarregadaAntes && isSplashScreenAtiva()) {
                                animarFecharSplashScreen();
                            }

                            // Every sample is done: stop listening, load the register-change and
                            // drumstick count-in sounds, and close the splash in case the
                            // threshold check has not already done it.
                            if (jaCarregados >= quantidadeSamplesBaixos + quantidadeSamplesTeclado) {
                                carregadorThread.removerCarregadorSomPipelineListener();

                                soundBank.carregarSomTrocaReg();
                                soundBank.carregarSomDrumstickContarIniciarSeqRit();

                                animarFecharSplashScreen();

                            }
                        }
                    });

                    // The keyboard samples are queued only after the bass samples have loaded.
                    soundBank.carregadorSons.carregarSamplers(soundmapKeysTecladoBtnsVisiveis
                            , soundBank.registroAtualTeclado
                            , Registro.RegiaoRegistro.TECLADO
                            , new CarregadorSons.TarefaProcessadaListener() {
                                @Override
                                public void onTarefaProcessada() {

                                }

                                @Override
                                public void onErro(final Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(ObvaVoActivity.this.getApplicationContext(), "ERRO Ao carregar Samples do teclado, message: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                                    carregadorThread.removerCarregadorSomPipelineListener();

                                    soundBank.carregarSomTrocaReg();

                                    rlRootGlobal.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            animarFecharSplashScreen();
                                        }
                                    }, 2000);
                                }
                            });
                }
            }
        });

        // One listener serves both bass queues. Its error path mirrors the keyboard one and closes
        // the splash 2 s later.
        final CarregadorSons.TarefaProcessadaListener tarefaListenerBaixos = new CarregadorSons.TarefaProcessadaListener() {
            @Override
            public void onTarefaProcessada() {
            }

            @Override
            public void onErro(final Exception e) {
                e.printStackTrace();
                Toast.makeText(Util.aa(), "ERRO Ao carregar Sampler dos baixos, message: " + e.getMessage(), Toast.LENGTH_SHORT).show();

                carregadorThread.removerCarregadorSomPipelineListener();

                soundBank.carregarSomTrocaReg();

                rlRootGlobal.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animarFecharSplashScreen();
                    }
                }, 2000);
            }
        };

        // Bass notes are queued first, then bass chords, with the registers currently selected for
        // each.
        soundBank.carregadorSons.carregarSamplers(soundmapKeysBaixosNotasBtnsVisiveis
                , soundBank.registroAtualBaixosNotas
                , Registro.RegiaoRegistro.BAIXOS_NOTAS
                , tarefaListenerBaixos);

        soundBank.carregadorSons.carregarSamplers(soundmapKeysBaixosAcordesBtnsVisiveis
                , soundBank.registroAtualBaixosAcordes
                , Registro.RegiaoRegistro.BAIXOS_ACORDES
                , tarefaListenerBaixos);

    }

    /**
     * Set by the first posted run of animarFecharSplashScreen, so later calls do nothing.
     */
    boolean jaChamouFecharSplashscreen;

    /**
     * Can be called from loader threads, because the work is posted to the UI thread. Only the
     * first posted run proceeds: it hides the splash tip and animates the splash out. With
     * Util.dev set, the end callback checks the screenshot loop.
     */
    public void animarFecharSplashScreen() {
        if (isSplashScreenAtiva()) {
            rlRootGlobal.post(new Runnable() {
                @Override
                public void run() {
                    if (jaChamouFecharSplashscreen) return;

                    jaChamouFecharSplashscreen = true;

                    gerenciadorTutorialTips.exibirTipSplashScreen(false, true);

                    splashScreen.animarSaida(new Runnable() {
                        @Override
                        public void run() {
                            if (Util.dev) {
                                devUtils.checkEstaEmLoopScreenshot();
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The splash is marked active before anything else, so touches that arrive early are
        // swallowed and loaders see it as active.
        splashScreen = new SplashScreen();
        splashScreen.isAtiva = true;

        ObvaVoActivity.thiz = this;

        // Replaces the platform MONOSPACE typeface through reflection, so views that use monospace
        // draw with the app font.
        setDefaultFont(this, "MONOSPACE", "fonte_nova.ttf");

        fonteW8 = Util.getTypeFace("fonte_nova.ttf");

        // Util gets the application context before any of the managers below is created.
        Util.inicializar(getApplicationContext());

        if (Util.dev) devUtils = new DevUtils();

        actExt = new ObvaVoActivityExtensionImpl(this);

        gl = new GerenciadorLayout();

        gerenciadorTiles = new GerenciadorTiles();

        gerenciadorRede = new GerenciadorRede();
        gerenciadorMidiUSB = new GerenciadorMidiUSB();

        gerenciadorRede.onCreate();

        // Share of the initial samples to wait for before closing the splash: 0.5 by default, 0.3
        // for the piano layout.
        float fatorCarregamento = 0.5f;
        if(Util.isPianoAc()) fatorCarregamento = 0.3f;
        porcentagemCarregarAntes = fatorCarregamento;

        gerenciadorDownload = new GerenciadorDownload(getApplicationContext(), new Handler());

        dialogDownload = new DialogDownload();

        gerenciadorAds = new GerenciadorAds();
        gerenciadorAnalytics = new GerenciadorAnalytics(FirebaseAnalytics.getInstance(this));

        inAppManager = new InAppManager(getApplicationContext(), new Handler());
        soundBank = new SoundBank(getApplicationContext());

        Util.verificarSplitArquivoUnicoEAplicarCorrecoes();

        // Starts the billing service. inicializarComprasInApps then queues a state refresh on the
        // same pipeline thread.
        inAppManager.inAppPipelineThread.iniciarServicoInBilling(new InAppManager.IniciarServicoListener() {
            @Override
            public void onIniciouServico(boolean sucesso) {
            }
        });
        inicializarComprasInApps();

        jaMontouLayoutTeclado = false;
        jaMontouLayoutBaixos = false;

        // The rhythm manager is not created for DBA, so gerenciadorRitmos may be null afterwards;
        // temMidiPlayerReproduzindo checks it.
        if (!Util.isDBA())
            gerenciadorRitmos = new GerenciadorRitmos();
        gerenciadorTutorialTips = new GerenciadorTutorialTips(getApplicationContext());
        gerenciadorNotificacoes = new GerenciadorNotificao(getApplicationContext());

        // super.onCreate runs only after all the managers above exist.
        super.onCreate(savedInstanceState);

        if (Util.dev) gerenciadorMidiUSB.inicializarWatchUSBMidi();

        if (Util.dev) {
            // During a screenshot run, the stored locale index selects the locale applied before
            // the content view is inflated.
            if (PreferenceManager.getDefaultSharedPreferences(Util.aa()).getBoolean("KEY_ESTA_EM_SCREENSHOT", false)) {
                int idxLocaleAtual = PreferenceManager.getDefaultSharedPreferences(Util.aa()).getInt("KEY_IDX_LOCALE_ATUAL", 0);
                Util.updateLocale(this, PromocionalScreenshotAutomator.LOCALES_SS.get(idxLocaleAtual));
            }
        }

        // The orientation from resources is requested only when the current request differs from
        // it.
        int customUserOrientationTags = getResources().getInteger(R.integer.customUserOrientation);
        if (getRequestedOrientation() != customUserOrientationTags)
            setRequestedOrientation(customUserOrientationTags);
        setContentView(R.layout.activity_android_accordion_new);

        // MobileAds is initialised only when an app id is available.
        if (GerenciadorAds.getAdmobAppId() != null)
            MobileAds.initialize(this, GerenciadorAds.getAdmobAppId());

        if (gerenciadorTiles.temTilesNoApp())
            gerenciadorTiles.onCreate();

        Util.configurarFullScreenListener(this);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        gerenciadorAds.onCreate();

        gerenciadorNotificacoes.onCreate();

        if(Util.dev) initDevPrefs();

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        painelAjustesTeclado = (PainelAjusteTeclado) findViewById(R.id.painelAjustesTeclado);
        painelAjustesBaixos = (PainelAjusteBaixos) findViewById(R.id.painelAjustesBaixos);
        baixaria = (Baixaria) findViewById(R.id.baixaria);

        teclado = (Teclado) findViewById(R.id.teclado);

        // The activity's content frame is used as the global root, and gl's listener watches its
        // children.
        rlRootGlobal = (FrameLayout) findViewById(android.R.id.content);
        rlRootGlobal.setOnHierarchyChangeListener(gl.hierarchyListener);
        KEY_MULTIPLE_TOUCH_LISTENER = rlRootGlobal.getId();
        rlGlobalAccordion = new VirtualViewGroup(rlRootGlobal, 0, "rlRootAccordion");

        bgEscurecerTelaLoading = (RelativeLayout) findViewById(R.id.rlEscurecerTela);
        pbCarregandoRlEscurecer = (ProgressBar) bgEscurecerTelaLoading.findViewById(R.id.pbEscureceTela);

        rlKnobVolumeTeclado = (RelativeLayout) findViewById(R.id.rlKnobTecladoIndependente);
        knobVolumeTeclado = (KnobView) rlKnobVolumeTeclado.findViewById(R.id.knobVolumeTeclado);

        rlKnobVolumeBaixos = (RelativeLayout) findViewById(R.id.rlKnobBaixosIndependente);
        knobVolumeBaixos = (KnobView) rlKnobVolumeBaixos.findViewById(R.id.knobVolumeBaixos);

        splashScreen.inicializar(rlRootGlobal);

        if (Util.isDBA()) {
            rlKnobVolumeBaixos.setVisibility(View.VISIBLE);
            rlKnobVolumeTeclado.setVisibility(View.VISIBLE);
        }

        if(Util.dev) {
            DevUtils.dumpSystem();
        }

        // These views are detached from the inflated layout and re-added to the virtual group,
        // together with any views actExt adds. The order of the returned array is the add order,
        // and so the initial drawing order.
        final View[] paineisEviews = {painelAjustesTeclado, painelAjustesBaixos, teclado, rlKnobVolumeTeclado, rlKnobVolumeBaixos, baixaria};
        View[] viewsDoVVG = actExt.addViewsDoVVG(paineisEviews);

        // move as views do layout original para o view group virtual
        for(View n:viewsDoVVG) Util.removerViewFromParent(n);
        for (View n : viewsDoVVG) rlGlobalAccordion.addView(n);

        bottomOffsetAreaTocavelKnobsVolume = Util.getDp(11);

        // Must run before gl.iniciarListenersBtnsPlayRec, which casts PC to
        // PainelCentralPrincipal.
        actExt.instanciarPaineisCentrais();
        gl.iniciarListenersBtnsPlayRec((PainelCentralPrincipal) PC);

        if(Util.isDBA()) actExt.DBAInserirPainelFole();

        Util.setDesabilitarSplitMotionVidaLoka(rlRootGlobal, false);

        painelAjustesTeclado.inicializarSliderTam();
        painelAjustesBaixos.inicializarSliderTam();

        // Must run after both panels' size sliders are initialised, since it configures those
        // sliders.
        ajustarSliderTamViews();

        // After the root's first layout, the delayed interstitial is scheduled, the splash tip
        // shown, and the in-app state refreshed. Only a successful refresh with an inventory
        // updates the registers, the rhythm list and the ads UI.
        Util.chamarOnFimLayout(rlRootGlobal, new Runnable() {
            @Override
            public void run() {
                gerenciadorAds.requisicaoDelayedInterstitialDurante.postar();

                gerenciadorTutorialTips.exibirTipSplashScreen(true, false);

                inAppManager.inAppPipelineThread.atualizarSituacaoInApps(true, new InAppManager.AtualizarSituacaoListener() {
                    @Override
                    public void onSituacaoAtualizada(boolean sucesso, InAppManager.Inventory inventory) {
                        Util.logd(TAG, "onSituacaoAtualizada(), sucesso: " + sucesso);
                        InAppManager.logInventory(inventory);

                        if (sucesso && inventory != null) {
                            atualizarUIRegistros(inventory, false, false);
                            atualizarUIListaRitmos(inventory);
                            atualizarUIRemoverAds(inventory);
                        }
                    }
                });
            }
        });
    }

    /**
     * Refreshes the in-app state. Unless a register bundle download is already running, a
     * successful result goes to Util.baixarAuComprados to fetch purchased content.
     */
    private void inicializarComprasInApps() {
        inAppManager.inAppPipelineThread.atualizarSituacaoInApps(true, new InAppManager.AtualizarSituacaoListener() {
            @Override
            public void onSituacaoAtualizada(boolean sucesso, InAppManager.Inventory inventory) {
                InAppManager.logInventory(inventory);

                if (!gerenciadorDownload.estaBaixandoBundleRegistros()) {
                    if (sucesso && inventory != null) {
                        // Each getter returns a pair of title and message resource ids for one
                        // content kind. The custom texts are supplied whenever
                        // usarTextosPersonalizadosNovaVersaoDialogBaixarAu returns true.
                        Util.GetTxtsDialogBaixarAuListener frasesDialogBaixarAu = (!usarTextosPersonalizadosNovaVersaoDialogBaixarAu())
                                ? null : new Util.GetTxtsDialogBaixarAuListener() {
                            @Override
                            public int[] getStrIdsBaixarPRO() {
                                return new int[]{
                                        R.string.titDialogVersaoPossuiRegistrosPRO,
                                        R.string.msgDialogVersaoPossuiRegistrosPRO
                                };
                            }

                            @Override
                            public int[] getStrIdsBaixarAcordeon() {
                                return new int[]{
                                        R.string.titDialogVersaoPossuiRegistrosAcordeon,
                                        R.string.msgDialogVersaoPossuiRegistrosAcordeon
                                };
                            }

                            @Override
                            public int[] getStrIdsBaixarOrquestral() {
                                return new int[]{
                                        R.string.titDialogVersaoPossuiRegistrosOrquestrais,
                                        R.string.msgDialogVersaoPossuiRegistrosOrquestrais
                                };
                            }
                        };

                        Util.baixarAuComprados(true, inventory, frasesDialogBaixarAu);
                    }
                }
            }
        });
    }

    /**
     * Dialog that back and outside touches cannot dismiss. Only OK runs onClickListener, and
     * Cancel just closes it. The context is thiz, so onCreate must have run first.
     */
    public void exibirDialogAtualizarRegistros(final int resStrTit, final int resStrMsg, final Runnable onClickListener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(thiz);

        builder.setMessage(resStrMsg)
                .setTitle(resStrTit);

        builder.setCancelable(false);
        builder.setNegativeButton(R.string.cancelar, null);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (onClickListener != null) onClickListener.run();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        Util.estilizarEExibirAlertDialog(dialog);
    }


    /**
     * Sets the spacing between size slider marks in physical units: five ranges converted from cm,
     * such as 0.8, 0.2, 0.2, 0.45 and 0.65 cm for piano. The bass uses 0.2 cm for all five. Each
     * slider gets four label texts. If none of the three layout kinds matches, the keyboard ranges
     * stay null.
     */
    private void ajustarSliderTamViews() {
        float[] rangesEntreMarcosTeclado = null;
        String[] textosTeclado = null;

        if (Util.isPianoAc()) {
            rangesEntreMarcosTeclado = new float[]{
                    Util.getPixelsFromCm(0.8f), Util.getPixelsFromCm(0.2f),
                    Util.getPixelsFromCm(0.2f), Util.getPixelsFromCm(0.45f), Util.getPixelsFromCm(0.65f)};
        } else if (Util.isChromaticAc()) {
            rangesEntreMarcosTeclado = new float[]{
                    Util.getPixelsFromCm(0.4f), Util.getPixelsFromCm(0.2f),
                    Util.getPixelsFromCm(0.1f), Util.getPixelsFromCm(0.2f), Util.getPixelsFromCm(1f)};
        } else if (Util.isDBA()) {
            rangesEntreMarcosTeclado = new float[]{
                    Util.getPixelsFromCm(0.3f), Util.getPixelsFromCm(0.3f),
                    Util.getPixelsFromCm(0.2f), Util.getPixelsFromCm(0.1f), Util.getPixelsFromCm(0.7f)};
        }

        final float[] rangesEntreMarcosBaixos = new float[]{
                Util.getPixelsFromCm(0.2f), Util.getPixelsFromCm(0.2f),
                Util.getPixelsFromCm(0.2f), Util.getPixelsFromCm(0.2f), Util.getPixelsFromCm(0.2f)};

        textosTeclado = new String[]{
                getResources().getString(R.string.tvDescricaoTamanhoBotaoTecladoMarco1),
                getResources().getString(R.string.tvDescricaoTamanhoBotaoTecladoMarco2),
                getResources().getString(R.string.tvDescricaoTamanhoBotaoTecladoMarco3),
                getResources().getString(R.string.tvDescricaoTamanhoBotaoTecladoMarco4)};

        final String[] textosBaixos = new String[]{
                getResources().getString(R.string.tvDescricaoTamanhoBaixoMarco1),
                getResources().getString(R.string.tvDescricaoTamanhoBaixoMarco2),
                getResources().getString(R.string.tvDescricaoTamanhoBaixoMarco3),
                getResources().getString(R.string.tvDescricaoTamanhoBaixoMarco4)};

        painelAjustesTeclado.sliderTam.setRangesEntreMarcos(rangesEntreMarcosTeclado);
        painelAjustesTeclado.sliderTam.setTextosBaloesFixados(textosTeclado);

        painelAjustesBaixos.sliderTam.setRangesEntreMarcos(rangesEntreMarcosBaixos);
        painelAjustesBaixos.sliderTam.setTextosBaloesFixados(textosBaixos);

    }


    /**
     * Sets width and height in pixels on a view whose params are RelativeLayout.LayoutParams. Any
     * other params type throws ClassCastException at the cast.
     */
    public void set(View iv, int w, int h) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv.getLayoutParams();

        params.width = w;
        params.height = h;

        iv.setLayoutParams(params);
    }

    public static void setDefaultFont(Context context, String staticTypefaceFieldName, final String fontAssetName) {
        Typeface regular = Util.getTypeFace(fontAssetName);
        replaceFont(staticTypefaceFieldName, regular);
    }

    /**
     * Overwrites the static Typeface field named staticTypefaceFieldName through reflection. A
     * missing or inaccessible field is only logged, and the platform typeface is left in place.
     */
    protected static void replaceFont(String staticTypefaceFieldName, final Typeface newTypeface) {
        try {
            final Field StaticField = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            StaticField.setAccessible(true);
            StaticField.set(null, newTypeface);

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Recursively sets a {@link Typeface} to all
     * {@link TextView}s in a {@link ViewGroup}.
     */
    public static final void setAppFont(ViewGroup mContainer, Typeface mFont) {
        // A null container or font does nothing. TextView subclasses such as Button also get the
        // font, and other ViewGroups are walked recursively.
        if (mContainer == null || mFont == null) return;

        final int mCount = mContainer.getChildCount();

        // Loop through all of the children.
        for (int i = 0; i < mCount; ++i) {
            final View mChild = mContainer.getChildAt(i);

            if (mChild instanceof TextView) {
                // Set the font if it is a TextView.
                ((TextView) mChild).setTypeface(mFont);
            } else if (mChild instanceof ViewGroup) {
                // Recursively attempt another ViewGroup.
                setAppFont((ViewGroup) mChild, mFont);
            }
        }
    }


    private void salvarPNGsViews() {
        rlRootGlobal.postDelayed(new Runnable() {
            float v = -1;
            int num = 0;

            @Override
            public void run() {
            }
        }, 4000);
    }

    /**
     * Stack of overlay components, with the last element on top. Going from empty to one entry
     * shrinks and dims the accordion, and going back to empty grows it again.
     */
    public List<ComponenteSobreposicao> componentesNoTopo = new ArrayList<>();

    public ComponenteSobreposicao getComponenteTopo() {
        return componentesNoTopo.isEmpty() ? null : componentesNoTopo.get(componentesNoTopo.size() - 1);
    }

    public boolean checarRemoverComponenteTopoOnBackPressed() {
        ComponenteSobreposicao componentePraRemoverTopo = getComponenteTopo();
        // With no entry this returns false. A plain entry is popped. A view-as-dialog entry is
        // closed through gl.fecharCancelarViewComoDialog instead, and that call's result is
        // returned.
        return componentePraRemoverTopo != null ? (!componentePraRemoverTopo.isViewComoDialog) ? removerComponenteDoTopo() : Util.aa().gl.fecharCancelarViewComoDialog(componentePraRemoverTopo.animarViewComoDialogHolder)
                : false;
    }


    @Override
    public void onBackPressed() {
        // Back is ignored while touches are blocked by an animation.
        if (!toquesPermitidos) return;

        if (!checarRemoverComponenteTopoOnBackPressed()) {
            // When no overlay consumes back, the close-app dialog appears only if the splash is
            // gone, ads were not removed by purchase and there are apps to advertise. Otherwise
            // the activity finishes normally.
            if (!isSplashScreenAtiva() && !Util.liberouInApp("outros.ads")
                    && !gl.dialogFecharApp.getAppsElegiveisParaAnuncioInterno().isEmpty()) {
                gl.exibirDialogFecharApp();
            } else {
                super.onBackPressed();
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        gerenciadorAds.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        gerenciadorAds.onResume();
        // Full screen is applied again on each resume, as the system may have shown the bars
        // meanwhile.
        Util.setFullScreen(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        gerenciadorDownload.onStart();
        gerenciadorNotificacoes.onStart();

        Util.tentarSplitTodosAu(false);

        // Touches are re-enabled on every start.
        toquesPermitidos = true;
        gerenciadorAds.onStart();
        inAppManager.onStart();
        gerenciadorAnalytics.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_ABRIR_MUSICA_FUNDO) {
            // The chosen background music is used only on RESULT_OK with the dialog present. The
            // ads manager is told that the blocking screen closed whatever the result.
            if (resultCode == RESULT_OK && dialogAbrirGravacao != null) {
                dialogAbrirGravacao.executarMusicaFundo(data);
            }
            gerenciadorAds.onFechouAlgoQueBloqueiaBannerTelaPrincipal("Veio de abrir activity musica de fundo");
        } else if (requestCode == GerenciadorLayout.REQUEST_CODE_EMAIL) {
            gl.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // atalhos de teclado apenas em modo dev
        if (!Util.dev) return super.dispatchKeyEvent(event);

        // The shortcuts fire only on the first key down, with repeat count 0: C opens the
        // settings, P starts the screenshot run at locale 0, A refreshes the dashboard music
        // pager, S loads and logs the tiles music list, R shows the rate dialog, and V toggles the
        // accordion's visibility. The event then also reaches actExt and the normal dispatch.
        int action = event.getAction();
        int keyCode = event.getKeyCode();

        if (action == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            if (keyCode == KeyEvent.KEYCODE_C) {
                if (Util.isDualPanel()) gl.onBtnConfiguracoesGeraisClick("key_event_debug");
                else {
                    Util.aa().gl.iniciarActivityInterna(AbstractActivityInternaView.TipoActivityInterna.CONFIGURACOES_GERAIS
                            , GerenciadorLayout.getBundleParamsConfiguracoesHelper("btn_config_pcc"));
                }
            } else if (keyCode == KeyEvent.KEYCODE_P) {
                devUtils.promocionalScreenshotAutomator.iniciarCapturasScreenshotLocale(0);
            } else if (keyCode == KeyEvent.KEYCODE_A) {
                if (Util.aa().gl.getActivity(AbstractActivityInternaView.TipoActivityInterna.DASHBOARD) != null)
                    ((DashboardActivityInterna) Util.aa().gl
                            .getActivity(AbstractActivityInternaView.TipoActivityInterna.DASHBOARD)).lPainelDir.atualizarVpMusicas();
            } else if (keyCode == KeyEvent.KEYCODE_S) {
                Util.aa().gerenciadorTiles.carregarListaMusicas(new GerenciadorTiles.CarregamentoMusicasTilesListener() {
                    @Override
                    public void onFimCarregamento(boolean sucesso, String msg) {
                        Util.log("onFimCarregamento() sucesso: " + sucesso + ", msg: " + msg);
                        Util.log("listaLivroMusicas: " + Util.aa().gerenciadorTiles.listaLivroMusicas);

                        Iterator iterator = Util.aa().gerenciadorTiles.listaLivroMusicas.iterator();
                        while (iterator.hasNext()) {
                            Util.log("m: " + (MetaInfoMusica) iterator.next());
                        }
                    }
                });
            } else if (keyCode == KeyEvent.KEYCODE_R) {
                Util.estilizarEExibirAlertDialog(AppRater.showRateAlertDialog(this, null).create());
            } else if (keyCode == KeyEvent.KEYCODE_V) {
                DevUtils.toggleVisibilityVVGAcordeon();
            }
        }

        actExt.dispatchKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }

    /**
     * Returns the dialog root when the dialog exists, is attached to a parent, and the touch hits
     * its root widened by the dialog's pIntercept paddings; otherwise null.
     */
    private View checkDialog(AbstractDialog d, int actionIndex, MotionEvent event) {
        return d != null && d.root != null && d.root.getParent() != null &&
                Util.intercepta(d.root, actionIndex, event, d.pIntercept.left, d.pIntercept.top, d.pIntercept.right, d.pIntercept.bottom, true) != -1 ? d.root : null;
    }

    /**
     * Finds the overlay view under the pointer of the current action, testing views in priority
     * order. The first hit wins, so earlier views shadow later ones where they overlap:
     * notifications and the download dialog come before the file dialogs, the dim blocker before
     * the panels, and tiles last.
     */
    private View interceptaEmAlgumaViewOverlap(MotionEvent event) {
        int actionIndex = event.getActionIndex();
        Util.getXY(event, actionIndex);
        // Events that Util rejects after reading the coordinates yield no overlay.
        if (!Util.checkEventValido()) return null;

        if (Util.dev && viewDevOverlap != null && Util.intercepta(viewDevOverlap, actionIndex, event, true) != -1) {
            return viewDevOverlap;
        }

        if (gerenciadorNotificacoes.layoutContainer != null && Util.intercepta(gerenciadorNotificacoes.layoutContainer, actionIndex, event, true) != -1) {
            return gerenciadorNotificacoes.layoutContainer;
        }

        if (dialogDownload.rootView != null && Util.intercepta(dialogDownload.rootView, actionIndex, event, true) != -1) {
            return dialogDownload.rootView;
        }

        if (gerenciadorNotificacoes.dialogNotificacaoDetalhada != null && Util.intercepta(gerenciadorNotificacoes.dialogNotificacaoDetalhada, actionIndex, event, true) != -1) {
            return gerenciadorNotificacoes.dialogNotificacaoDetalhada;
        }

        if (gl.snackbarManager.getSnackbar() != null && Util.intercepta(gl.snackbarManager.getSnackbar().rlRoot, actionIndex, event, true) != -1) {
            return gl.snackbarManager.getSnackbar().rlRoot;
        }

        View viewOverlap;

        if ((viewOverlap = checkDialog(dialogAbrirGravacao, actionIndex, event)) != null) return viewOverlap;
        if ((viewOverlap = checkDialog(dialogSalvarGravacao, actionIndex, event)) != null) return viewOverlap;
        if ((viewOverlap = checkDialog(dialogAbrirSequenciaAcordes, actionIndex, event)) != null) return viewOverlap;
        if ((viewOverlap = checkDialog(dialogSalvarSequenciaAcordes, actionIndex, event)) != null) return viewOverlap;

        // The dim blocker covers the accordion while components are stacked, so downs that miss
        // the stacked views land on it rather than on the button layouts.
        if (layoutBloqueadorEsmaecerRoot != null && Util.intercepta(layoutBloqueadorEsmaecerRoot, actionIndex, event, true) != -1) {
            return layoutBloqueadorEsmaecerRoot;
        }

        if (dialogAutoBass != null && dialogAutoBass.rlGlobalDialog.getVisibility() == View.VISIBLE
                && Util.intercepta(dialogAutoBass.rlGlobalDialog, actionIndex, event, true) != -1) {
            return dialogAutoBass.rlGlobalDialog;
        }

        if (actExt.tocaDialogAfinacao(actionIndex, event)) {
            return actExt.getDialogAfinacao().rlGlobalDialog;
        }

        if (dialogSeqRitmoAuto != null && Util.intercepta(dialogSeqRitmoAuto.rlGlobalDialog, actionIndex, event, true) != -1) {
            return dialogSeqRitmoAuto.rlGlobalDialog;
        }

        // Buttons of the fole panel, asked through actExt, come before the region dialog and the
        // sliders.
        if ((viewOverlap = actExt.tocouEmBtnsPainelFole(event)) != null) return viewOverlap;

        if (PC != null && PC.caixaRegistros.pairViewDialogEscolherRegiao != null
                && Util.intercepta(PC.caixaRegistros.pairViewDialogEscolherRegiao.first, actionIndex, event, true) != -1) {
            return PC.caixaRegistros.pairViewDialogEscolherRegiao.first;
        }

        if (Util.intercepta(painelAjustesTeclado.bgSliderTam, actionIndex, event, true) != -1) {
            return painelAjustesTeclado.bgSliderTam;
        }

        if (Util.intercepta(painelAjustesBaixos.bgSliderTam, actionIndex, event, true) != -1) {
            return painelAjustesBaixos.bgSliderTam;
        }

        // The knob containers take touches up to bottomOffsetAreaTocavelKnobsVolume below their
        // bottom edge.
        if (Util.intercepta(rlKnobVolumeBaixos, actionIndex, event, 0f, 0f, 0f, bottomOffsetAreaTocavelKnobsVolume, true) != -1) {
            return rlKnobVolumeBaixos;
        }

        if (Util.intercepta(rlKnobVolumeTeclado, actionIndex, event, 0f, 0f, 0f, bottomOffsetAreaTocavelKnobsVolume, true) != -1) {
            return rlKnobVolumeTeclado;
        }

        if (PCC != null && Util.intercepta(PCC, actionIndex, event, true) != -1) return PCC;

        if (PC != null && Util.intercepta(PC, actionIndex, event, true) != -1) return PC;

        // The register box counts only while PC is open.
        if (PC != null && PC.isAberto && Util.intercepta(PC.caixaRegistros.flGlobalRegistros, actionIndex, event, true) != -1) {
            return PC.caixaRegistros.flGlobalRegistros;
        }

        // Last resort: the tiles manager returns its own overlay or null.
        return gerenciadorTiles.interceptaViewOverlap(event, actionIndex);
    }

    /**
     * Central touch router. Touches on a visible main banner go straight to the framework. An up
     * inside the banner also reaches both collision detectors, so pointers that slid onto it are
     * still released there. After that, the splash and the touch gate may swallow the event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        boolean ehDown = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN;
        boolean ehUp = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_CANCEL;

        // With Util.dev set, any masked action other than down, pointer-down, up, pointer-up,
        // cancel or move throws with a dump of the event.
        if (Util.dev && !ehDown && !ehUp && action != MotionEvent.ACTION_MOVE) {
            throw new RuntimeException("actionResolved nao esperado, dump event: " + Util.dumpTouchEvent(event));
        }

        if (gerenciadorAds.isBannerTelaPrincipalAdicionadoEExibindo()) {
            if (!ehDown) {
                if (ehUp && Util.intercepta(gerenciadorAds.lContainerBannerTelaPrincipal, event, false) != -1) {
                    teclado.getLayoutConfiguration().detectorColisao.onTouchEvent(event, teclado.toquesHabilitados);
                    baixaria.getLayoutConfiguration().detectorColisao.onTouchEvent(event, baixaria.toquesHabilitados);
                    return super.dispatchTouchEvent(event);
                }
            } else if (Util.intercepta(gerenciadorAds.lContainerBannerTelaPrincipal, event, false) != -1) {
                return super.dispatchTouchEvent(event);
            }
        }

        if (isSplashScreenAtiva()) return true;

        // While touches are blocked only up and cancel pass, so pointers already down can still be
        // released.
        if (!toquesPermitidos && !ehUp) return true;

        // Moves and ups go to every interested receiver, since a pointer that went down on one
        // view may now be over another.
        if (!ehDown) {
            if (PC.getVisibility() == View.VISIBLE) {
                knobVolumeTeclado.processarToques(event);
                knobVolumeBaixos.processarToques(event);
                if (PC.mtvSlider != null) PC.mtvSlider.processarToques(event);
                if (PC.mbvSlider != null) PC.mbvSlider.processarToques(event);
            }

            // In dual-panel mode PCC's keyboard slider also follows moves and ups while PCC is
            // visible.
            if (Util.isDualPanel() && PCC.getVisibility() == View.VISIBLE) {
                PCC.mtvSlider.processarToques(event);
            }

            // An open adjustment panel turns moves into moving the adjusted layout, and the note
            // detectors are skipped.
            if (painelAjustesTeclado.isAberto) {
                teclado.processarAjustandoMover(event, Util.isPianoAc());
                return super.dispatchTouchEvent(event);
            }

            if (painelAjustesBaixos.isAberto) {
                baixaria.processarAjustandoMover(event, false);
                return super.dispatchTouchEvent(event);
            }

            if (Util.isDBA()) actExt.processarToquesPainelFole(event);

            // Each active detector receives every move and up, together with its layout's
            // toquesHabilitados flag.
            if (teclado.tecladoConfiguration.ativo) {
                teclado.tecladoConfiguration.detectorColisao.onTouchEvent(event, teclado.toquesHabilitados);
            }
            if (baixaria.baixariaConfiguration.ativo) {
                baixaria.baixariaConfiguration.detectorColisao.onTouchEvent(event, baixaria.toquesHabilitados);
            }

            boolean consumido;
            // A NullPointerException from the view tree's dispatch is logged and the event is
            // counted as consumed.
            try {
                consumido = super.dispatchTouchEvent(event);
            } catch (NullPointerException e) {
                e.printStackTrace();
                consumido = true;
            }

            // When the last pointer lifts, any colliders still holding touches are cleared.
            if (event.getPointerCount() == 1 && ehUp) {
                gl.removerTodosToquesColidersForcarSeNaoTiverMidiPlayer();
            }
            return consumido;
        }

        System.nanoTime();
        View viewOverlap = interceptaEmAlgumaViewOverlap(event);
        System.nanoTime();

        // No overlay was hit. The down goes to the layout being adjusted, or else to the keyboard
        // and then the bass when it falls in their area widened by the configuration's intercept
        // paddings. A down claimed by a layout is consumed without reaching the view tree.
        if (viewOverlap == null) {
            int pointerId = event.getPointerId(event.getActionIndex());

            if (painelAjustesTeclado.isAberto) {
                teclado.processarAjustandoMover(event, Util.isPianoAc());
                return super.dispatchTouchEvent(event);
            }

            if (painelAjustesBaixos.isAberto) {
                baixaria.processarAjustandoMover(event, false);
                return super.dispatchTouchEvent(event);
            }

            TecladoConfigurationNovo tecladoConfiguration = teclado.tecladoConfiguration;
            BaixariaConfigurationNovo baixariaConfiguration = baixaria.baixariaConfiguration;

            if (tecladoConfiguration.ativo && Util.intercepta(teclado, event, pointerId,
                    tecladoConfiguration.paddingInteceptLeft, tecladoConfiguration.paddingInteceptTop,
                    tecladoConfiguration.paddingInteceptRight, tecladoConfiguration.paddingInteceptBottom, false)) {
                teclado.tecladoConfiguration.detectorColisao.onTouchEvent(event, teclado.toquesHabilitados);
                return true;
            }

            if (baixariaConfiguration.ativo && Util.intercepta(baixaria, event, pointerId,
                    baixariaConfiguration.paddingInteceptLeft, baixariaConfiguration.paddingInteceptTop,
                    baixariaConfiguration.paddingInteceptRight, baixariaConfiguration.paddingInteceptBottom, false)) {
                baixaria.baixariaConfiguration.detectorColisao.onTouchEvent(event, baixaria.toquesHabilitados);
                return true;
            }

            // Downs outside both layouts may still belong to the fole panel.
            if (actExt.processarToquesPainelFole(event)) return true;

            return super.dispatchTouchEvent(event);
        }

        // The slider or knob that owns the hit overlay gets the down directly, and the view tree
        // then dispatches it as well.
        if (viewOverlap == PCC) {
            PCC.mtvSlider.processarToques(event);
        } else if (viewOverlap == PC) {
            if (PC.mtvSlider != null) PC.mtvSlider.processarToques(event);
            if (PC.mbvSlider != null) PC.mbvSlider.processarToques(event);
        } else if (viewOverlap == rlKnobVolumeBaixos) {
            knobVolumeBaixos.processarToques(event);
        } else if (viewOverlap == rlKnobVolumeTeclado) {
            knobVolumeTeclado.processarToques(event);
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Applies a fixed drawing order through Util.ajustarZOrder. The two orders differ in where the
     * knob containers sit relative to teclado, and in whether PCC or baixaria comes last.
     */
    public void ajustarZOrderKnobEsconder(boolean esconder) {
        if (esconder) {
            Util.ajustarZOrder(new View[]{painelAjustesBaixos, PC, rlKnobVolumeTeclado, rlKnobVolumeBaixos, teclado,
                    painelAjustesTeclado, PC.caixaRegistros, PC.caixaRegistros.btnExpandirCaixaRegs,
                    PC.caixaRegistros.btnExibirRegistrosOrquestrais, PCC, baixaria});
        } else {
            Util.ajustarZOrder(new View[]{painelAjustesBaixos, PC, teclado, painelAjustesTeclado, rlKnobVolumeTeclado,
                    rlKnobVolumeBaixos, PC.caixaRegistros, PC.caixaRegistros.btnExpandirCaixaRegs,
                    PC.caixaRegistros.btnExibirRegistrosOrquestrais, baixaria, PCC});
        }
    }

    /**
     * Uses the same two orders as ajustarZOrderKnobEsconder.
     */
    public void ajustarZOrderKnobEsconderNOVOSEMCOMPENT(boolean esconder) {
        if (esconder) {
            Util.ajustarZOrder(new View[]{painelAjustesBaixos, PC, rlKnobVolumeTeclado, rlKnobVolumeBaixos, teclado,
                    painelAjustesTeclado, PC.caixaRegistros, PC.caixaRegistros.btnExpandirCaixaRegs,
                    PC.caixaRegistros.btnExibirRegistrosOrquestrais, PCC, baixaria});
        } else {
            Util.ajustarZOrder(new View[]{painelAjustesBaixos, PC, teclado, painelAjustesTeclado, rlKnobVolumeTeclado,
                    rlKnobVolumeBaixos, PC.caixaRegistros, PC.caixaRegistros.btnExpandirCaixaRegs,
                    PC.caixaRegistros.btnExibirRegistrosOrquestrais, baixaria, PCC});
        }
    }

    /**
     * Calls bringToFront in sequence, so baixaria, called last, ends on top. esconder decides
     * whether the knobs are raised before teclado, and end up under it, or after it, and end up
     * over it.
     */
    public void ajustarZOrderKnobEsconderOLD(boolean esconder) {
        if (esconder) {
            painelAjustesTeclado.bringToFront();
            painelAjustesBaixos.bringToFront();
            PC.bringToFront();
            rlKnobVolumeTeclado.bringToFront();
            rlKnobVolumeBaixos.bringToFront();
            teclado.bringToFront();
            PCC.bringToFront();
            baixaria.bringToFront();
        } else {
            painelAjustesTeclado.bringToFront();
            painelAjustesBaixos.bringToFront();
            PC.bringToFront();
            teclado.bringToFront();
            rlKnobVolumeTeclado.bringToFront();
            rlKnobVolumeBaixos.bringToFront();
            PCC.bringToFront();
            baixaria.bringToFront();
        }
    }

    public void restaurarZOrder(boolean knobsNaFrenteDoTeclado) {
        actExt.restaurarZOrder(knobsNaFrenteDoTeclado);
    }

    /**
     * Acts only when the full keyboard sounds pack or the full orchestral registers pack is
     * unlocked. It then refreshes each register list's locked state and expands the box again,
     * either on request or because it is already expanded. The inventory is only logged.
     */
    public void atualizarUIRegistros(InAppManager.Inventory inventory, final boolean expandirCaixaCasoComprou,
                                     final boolean animarCaixaExpandindoSeHouverModificacoes) {
        InAppManager.logInventory(inventory);

        if (Util.liberouInApp("pacote.todossonsteclado.1") || Util.liberouInApp("pacote.todosregistrosorquestrais.1")) {
            for (CaixaRegistros.ListaRegistro listaRegistro : PC.caixaRegistros.listaRegistros) {
                listaRegistro.atualizarSituacaoCaixaRegistrosLiberados();
            }

            boolean expandir = expandirCaixaCasoComprou || PC.caixaRegistros.expandida;
            PC.caixaRegistros.expandirCaixaRegistros(expandir, animarCaixaExpandindoSeHouverModificacoes, true, null);
        }
    }

    /**
     * Nothing happens before the auto-bass dialog exists. Once all accompaniments are unlocked,
     * the rhythm list adapter is rebuilt with the new groups and children.
     */
    public void atualizarUIListaRitmos(InAppManager.Inventory inventory) {
        if (dialogAutoBass == null) return;

        if (Util.liberouInApp("pacote.todosacompanhamentos.1") && dialogAutoBass != null) {
            Object[] itensRitmos = DialogAutoBass.criarItensRitmosListView(false);
            List grupos = (List) itensRitmos[0];
            HashMap filhos = (HashMap) itensRitmos[1];

            DialogAutoBass.AdapterMeusRitmosLV adapter = (DialogAutoBass.AdapterMeusRitmosLV) dialogAutoBass.lvMeusRitmos.getExpandableListAdapter();
            adapter.atualizarConteudoAdapter(grupos, filhos);
            adapter.notifyDataSetChanged();
        }
    }

    public void atualizarUIRemoverAds(InAppManager.Inventory inventory) {
        if (Util.liberouInApp("outros.ads")) {
            // The rewarded video is kept here; only the banner, the interstitial and the dialog
            // flag are requested.
            removerAdsCompletamenteDaInterface(true, true, true, false);
        }
    }

    private void removerAdsCompletamenteDaInterface(boolean removerBannerTelaPrincipal, boolean removerIntestitial,
                                                    boolean removerDialogFecharApp, boolean removerRewardedVideo) {
        if (removerBannerTelaPrincipal) {
            gerenciadorAds.exibirOuOcultarContainerEBannerTelaPrincipal(false, true, true, null);
        }
        if (removerIntestitial) {
            removerIntestitial();
        }
        // The rewarded video is destroyed only when asked and when it exists, and the wrapper is
        // then cleared.
        if (removerRewardedVideo && gerenciadorAds.rewardedVideolWrapper != null) {
            gerenciadorAds.rewardedVideolWrapper.rvAd.destroy(this);
            gerenciadorAds.rewardedVideolWrapper = null;
        }
    }

    private void removerIntestitial() {
        if (interstitialAd != null) {
            interstitialAd = null;
        }
    }

    /**
     * Moves the bass, both knobs and both adjustment panels up by pixelsDeslocamento through their
     * layout margins, with the bass panel moved by its bottom margin. A shared 200 ms translate
     * from +pixelsDeslocamento to 0 makes them glide from their old place: with 50 px, topMargin
     * 400 becomes 350 and each view starts drawn 50 px lower. Touches stay blocked until the
     * animation ends.
     */
    public void animarMoverGalera(int pixelsDeslocamento, boolean fazerLayoutTeclado, boolean fazerLayoutBaixaria) {
        toquesPermitidos = false;

        TranslateAnimation animTranslate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.ABSOLUTE, pixelsDeslocamento, Animation.ABSOLUTE, 0f);
        long duracao = 200;
        animTranslate.setDuration(duracao);
        animTranslate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                toquesPermitidos = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

        // The bass margin changes only when fazerLayoutBaixaria is set, but the bass animates in
        // both cases.
        if (fazerLayoutBaixaria) {
            FrameLayout.LayoutParams prmBaixaria = (FrameLayout.LayoutParams) baixaria.getLayoutParams();
            prmBaixaria.topMargin = prmBaixaria.topMargin - pixelsDeslocamento;
            baixaria.requestLayout();
        }
        baixaria.startAnimation(animTranslate);

        FrameLayout.LayoutParams prmKnobTeclado = (FrameLayout.LayoutParams) rlKnobVolumeTeclado.getLayoutParams();
        prmKnobTeclado.topMargin = prmKnobTeclado.topMargin - pixelsDeslocamento;
        rlKnobVolumeTeclado.requestLayout();
        rlKnobVolumeTeclado.startAnimation(animTranslate);

        FrameLayout.LayoutParams prmKnobBaixos = (FrameLayout.LayoutParams) rlKnobVolumeBaixos.getLayoutParams();
        prmKnobBaixos.topMargin = prmKnobBaixos.topMargin - pixelsDeslocamento;
        rlKnobVolumeBaixos.requestLayout();
        rlKnobVolumeBaixos.startAnimation(animTranslate);

        FrameLayout.LayoutParams prmPainelBaixos = (FrameLayout.LayoutParams) painelAjustesBaixos.getLayoutParams();
        prmPainelBaixos.bottomMargin = prmPainelBaixos.bottomMargin + pixelsDeslocamento;
        painelAjustesBaixos.requestLayout();
        painelAjustesBaixos.startAnimation(animTranslate);

        FrameLayout.LayoutParams prmPainelTeclado = (FrameLayout.LayoutParams) painelAjustesTeclado.getLayoutParams();
        prmPainelTeclado.topMargin = prmPainelTeclado.topMargin - pixelsDeslocamento;
        painelAjustesTeclado.requestLayout();
        painelAjustesTeclado.startAnimation(animTranslate);

        // When fazerLayoutTeclado is set, actExt moves and animates the keyboard. Otherwise the
        // keyboard only plays the translate, without a layout change.
        if (fazerLayoutTeclado) {
            FrameLayout.LayoutParams prmTeclado = (FrameLayout.LayoutParams) teclado.getLayoutParams();
            actExt.fazerLayoutAnimarMoverGaleraTeclado(pixelsDeslocamento, animTranslate, duracao);
        } else {
            teclado.startAnimation(animTranslate);
        }
    }

    /**
     * Id of the current dim show, taken from its start time in ms, or -1 after it was hidden. A
     * hide request must present this id.
     */
    long ultimoEscurecerId;

    public long exibirRlEscurecer(boolean exibir, long idExibicaoAntes) {
        return exibirRlEscurecer(exibir, idExibicaoAntes, true, true, null);
    }

    /**
     * Shows or hides the loading dim overlay by fading the alpha between 0 and 0.4 over 400 ms, or
     * at once without animation. Showing returns a new id. Hiding proceeds only when
     * idExibicaoAntes matches the latest show, so an older caller cannot hide a newer show; a hide
     * returns -1 in every case.
     */
    public long exibirRlEscurecer(final boolean exibir, final long idExibicaoAntes, boolean exibirProgressBarIndeterminate, boolean utilizarAnimacao, final EsmaecerTelaListener onFimAnimacaoEsmaecer) {
        if (exibir) {
            ultimoEscurecerId = System.currentTimeMillis();
            if (animCtrlRlEscurecerTela != null && animCtrlRlEscurecerTela.isRunning()) {
                animCtrlRlEscurecerTela.cancel();
                animCtrlRlEscurecerTela = null;
            }
        } else if (idExibicaoAntes != ultimoEscurecerId || ultimoEscurecerId == -1) {
            // ocultar so vale para a ultima exibicao
            return -1;
        } else {
            // Clearing the id makes any second hide with the same id return early.
            ultimoEscurecerId = -1;
            if (animCtrlRlEscurecerTela != null && animCtrlRlEscurecerTela.isRunning()) {
                animCtrlRlEscurecerTela.cancel();
                animCtrlRlEscurecerTela = null;
            }
        }

        if (exibir) {
            bgEscurecerTelaLoading.setVisibility(View.VISIBLE);
            pbCarregandoRlEscurecer.setVisibility(exibirProgressBarIndeterminate ? View.VISIBLE : View.GONE);
        }

        // A zero duration still runs the animator, so the end listener and the GONE visibility on
        // hide are applied the same way.
        final long duracao = utilizarAnimacao ? 400 : 0;
        animCtrlRlEscurecerTela = ValueAnimator.ofFloat(exibir ? 0f : 0.4f, exibir ? 0.4f : 0f).setDuration(duracao);
        animCtrlRlEscurecerTela.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animation.getAnimatedFraction();
                float animatedValue = (float) animation.getAnimatedValue();
                bgEscurecerTelaLoading.setAlpha(animatedValue);
            }
        });

        // The end listener reports the id this call acted on: the new id for a show, or the
        // caller's id for a hide.
        final long idListener = exibir ? ultimoEscurecerId : idExibicaoAntes;
        animCtrlRlEscurecerTela.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The overlay becomes GONE only at the end of a hide, after the fade has finished.
                if (!exibir) {
                    bgEscurecerTelaLoading.setVisibility(View.GONE);
                }
                if (onFimAnimacaoEsmaecer != null) onFimAnimacaoEsmaecer.onFimAnimacao(exibir, idListener);
            }
        });
        animCtrlRlEscurecerTela.start();

        return ultimoEscurecerId;
    }

    public interface EsmaecerTelaListener {
        void onFimAnimacao(boolean exibir, long idExibicao);
    }

    public interface OnAnimacaoPainelAjustesListener {
        void onTerminouAnimar(boolean abrir);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            Util.setFullScreen(this);
        }
    }

    /**
     * Posts a notification that opens the store page for nomePacote through the market: scheme.
     * The notification id is 0 here, so each new notification replaces the previous one.
     */
    public void enviarNotificacaoPropagandaApp(String nomePacote, String contentTitle, String contentText, int iconResId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + nomePacote));
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        Notification notificacao = new NotificationCompat.Builder(this)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setSmallIcon(iconResId)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();

        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, notificacao);
    }

    /**
     * In dual-panel mode this returns whichever of PC and PCC is open, preferring PC. Otherwise it
     * returns PC.
     */
    public AbstractPainelCentral getPainelAtivo() {
        return Util.isDualPanel() ? (PC.isAberto ? PC : PCC) : PC;
    }

    /**
     * PC starts invisible. PCC's keyboard slider uses PC's move listener for the piano or
     * chromatic layout, and PCC's autobass button uses PC's listener, so both buttons drive the
     * same dialog.
     */
    public void instanciarPaineisCentrais() {
        PC = new PainelCentralPrincipal(getApplicationContext(), null);
        PC.setVisibility(View.INVISIBLE);
        PCC = new PainelCentralCompactoPCC(getApplicationContext());

        PainelCentralPrincipal painelPrincipal = (PainelCentralPrincipal) PC;
        if (Util.isPianoAc()) {
            PCC.mtvSlider.setMoverTecladoViewListener(painelPrincipal.moverTecladoViewListener);
        } else if (Util.isChromaticAc()) {
            PCC.mtvSlider.setMoverTecladoViewListener(painelPrincipal.moverTecladoViewListenerChromaticAc);
        }
        PCC.btnAutobass.setOnCheckedChangeListener(painelPrincipal.abrirDialogAutoBassListener);
    }

    public void carregarBotoesViziveisAmbosComponents() {
        baixaria.baixariaConfiguration.carregarBotoesVisiveis(null);
        teclado.tecladoConfiguration.carregarBotoesVisiveis(null);
    }

    /**
     * Recreates a listener from a stored category id; an unknown id returns null. Listeners are
     * created with a null item.
     */
    public GerenciadorDownload.GerenciadorDownloadListener instanciarGerenciadorDownloadListenerByCategoria(int idCategoriaDownload) {
        GerenciadorDownload.GerenciadorDownloadListener listener = null;

        if (idCategoriaDownload == DOWNLOAD_LISTENER_LIBERAR_SUBINAPP_TEMPORARIO) {
            listener = new DownloadListenerLiberarSubInAppTemporario(null);
        } else if (idCategoriaDownload == DOWNLOAD_LISTENER_BAIXAR_BUNDLE_ARQUIVO_UNICO_ACORDEON) {
            listener = new InAppManager.DownloadListenerBaixarBundleArquivoUnico(null, Util.getDestinoArquivoUnico(1).getAbsolutePath());
        } else if (idCategoriaDownload == DOWNLOAD_LISTENER_BAIXAR_BUNDLE_ARQUIVO_UNICO_ORQUESTRAIS) {
            listener = new InAppManager.DownloadListenerBaixarBundleArquivoUnico(null, Util.getDestinoArquivoUnico(2).getAbsolutePath());
        } else if (idCategoriaDownload == DOWNLOAD_LISTENER_BAIXAR_BUNDLE_ARQUIVO_UNICO_TODOS) {
            listener = new InAppManager.DownloadListenerBaixarBundleArquivoUnico(null, Util.getDestinoArquivoUnico(3).getAbsolutePath());
        }

        return listener;
    }

    /**
     * Entry on the componentesNoTopo stack. removerComTouchOutside lets a tap on the dim blocker
     * run onTouchOutsideListener and pop the entry. isViewComoDialog makes back close it through
     * gl using animarViewComoDialogHolder, which the constructor leaves null for the caller to
     * set.
     */
    public class ComponenteSobreposicao {
        public boolean removerComTouchOutside;
        public boolean esmaecerTela;

        public Runnable onTouchOutsideListener;
        public android.view.View view;
        public GerenciadorLayout.AnimarViewComoDialogHolder animarViewComoDialogHolder;
        public boolean isViewComoDialog;

        public ComponenteSobreposicao(View view, boolean removerComTouchOutside, boolean esmaecerTela, boolean isViewComoDialog, Runnable onTouchOutsideListener) {
            this.view = view;
            this.removerComTouchOutside = removerComTouchOutside;
            this.esmaecerTela = esmaecerTela;
            this.isViewComoDialog = isViewComoDialog;
            this.onTouchOutsideListener = onTouchOutsideListener;
        }

        @Override
        public String toString() {
            return "ComponenteSobreposicao{" +
                    "removerComTouchOutside=" + removerComTouchOutside +
                    ", esmaecerTela=" + esmaecerTela +
                    ", onTouchOutsideListener=" + onTouchOutsideListener +
                    ", view=" + Util.getResourceName(view) +
                    ", isViewComoDialog=" + isViewComoDialog +
                    '}';
        }
    }

    /**
     * Pushes a component. Only the first push starts the shrink and dim of the accordion, with
     * duracaoAnimacaoDiminuir; later pushes just stack. The returned entry is what
     * removerComponenteNoTopo expects.
     */
    public ComponenteSobreposicao adicionarComponentNoTopo(final View view, boolean removerComTouchOutside, boolean esmaecerTela, boolean isViewComoDialog, Runnable onTouchOutsideListener, long duracaoAnimacaoDiminuir) {
        ComponenteSobreposicao componenteSobreposicao = new ComponenteSobreposicao(view, removerComTouchOutside, esmaecerTela, isViewComoDialog, onTouchOutsideListener);
        componentesNoTopo.add(componenteSobreposicao);

        if (componentesNoTopo.size() == 1) {
            animarRootGlobalInner(true, duracaoAnimacaoDiminuir, new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        return componenteSobreposicao;
    }

    public boolean removerComponenteDoTopo() {
        return removerComponenteDoTopo(DURACAO_DEFAULT_ANIMAR_ROOT, null);
    }

    /**
     * Pops the top entry. With an empty stack the component is null, so this returns false and
     * posAnim does not run.
     */
    public boolean removerComponenteDoTopo(long duracaoAnimacaoDiminuir, Runnable posAnim) {
        ComponenteSobreposicao componente = getComponenteTopo();
        return removerComponenteNoTopo(componente, duracaoAnimacaoDiminuir, posAnim);
    }

    /**
     * Removes the given entry from anywhere in the stack. If it was the last entry, the accordion
     * grows back and posAnim runs after that animation; otherwise posAnim is dispatched at once. A
     * null entry, or one no longer on the stack, returns false and runs nothing.
     */
    public boolean removerComponenteNoTopo(ComponenteSobreposicao componente, long duracaoAnimacaoDiminuir, final Runnable posAnim) {
        boolean removeu = false;
        if (componente != null) {
            removeu = componentesNoTopo.remove(componente);
            if (removeu) {
                if (componentesNoTopo.isEmpty()) {
                    animarRootGlobalInner(false, duracaoAnimacaoDiminuir, new Runnable() {
                        @Override
                        public void run() {
                            Util.dispatchRunnable(posAnim);
                        }
                    });
                } else {
                    Util.dispatchRunnable(posAnim);
                }
            }
        }
        return removeu;
    }


    ValueAnimator animCtrlAnimarRoot;

    /**
     * Non-null only from the first shrink until the end of the following grow.
     */
    public FrameLayout layoutBloqueadorEsmaecerRoot;

    /**
     * Scales the accordion's real group from its current scale to 0.95 for a shrink or to 1 for a
     * grow, with the pivot at half the screen width and 20% of the screen height. At the same time
     * it fades the blocker's black from its current alpha to 0.4 (102 of 255) or to 0.
     */
    private void animarRootGlobalInner(final boolean diminuir, final long duracao, final Runnable onFimAnimacao) {
        // The previous run is stopped with its listeners removed first, so its end actions, such
        // as restoring the virtual group, do not run in the middle of this one.
        if(animCtrlAnimarRoot != null) {
            animCtrlAnimarRoot.removeAllListeners();
            animCtrlAnimarRoot.removeAllUpdateListeners();
            animCtrlAnimarRoot.cancel();
        }

        final Pair pairVvgReal = rlGlobalAccordion.gerarViewGroupReal();

        if (diminuir) {
            // gl.adicionarViewBeradeira adds views that atualizarViewsBeradeiras updates on each
            // frame of the shrink and that are removed when the shrink ends.
            gl.adicionarViewBeradeira();

            // While shrunk, the auto-bass dialog stops taking touches; the grow gives them back.
            if(dialogAutoBass != null && dialogAutoBass.rlGlobalDialog.getVisibility() == View.VISIBLE) {
                dialogAutoBass.permitirToques(false);
            }

            // The blocker is created once, on the first shrink, and removed at the end of a grow.
            // Because it is clickable it takes taps meant for the accordion beneath. When the top
            // component's removerComTouchOutside is set, a tap runs its onTouchOutsideListener and
            // pops it. Click sounds are turned off for it.
            if(layoutBloqueadorEsmaecerRoot == null) {
                ColorDrawable backgroundLayoutBloqueio = new ColorDrawable(Color.BLACK);
                layoutBloqueadorEsmaecerRoot = new FrameLayoutHasOverlap(getApplicationContext());

                FrameLayout.LayoutParams layoutParams  = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP);
                layoutBloqueadorEsmaecerRoot.setLayoutParams(layoutParams);
                layoutBloqueadorEsmaecerRoot.setBackground(backgroundLayoutBloqueio);
                layoutBloqueadorEsmaecerRoot.setTag("Layout bloqueador esmaecer root");
                // The blocker starts fully transparent, so the first shrink fades it in from 0.
                if(usarMetodoAlphaPerformance) layoutBloqueadorEsmaecerRoot.getBackground().setAlpha(0); else layoutBloqueadorEsmaecerRoot.setAlpha(0);

                layoutBloqueadorEsmaecerRoot.setClickable(true);

                layoutBloqueadorEsmaecerRoot.setSoundEffectsEnabled(false);

                // Added through addViewAoRootGlobal, so it stays below the main banner when the
                // banner is showing.
                addViewAoRootGlobal(layoutBloqueadorEsmaecerRoot);

                layoutBloqueadorEsmaecerRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap with nothing stacked does nothing; otherwise only the top entry is
                        // considered.
                        if(componentesNoTopo.isEmpty()) return;

                        ComponenteSobreposicao componenteSobreposicao = componentesNoTopo.get(componentesNoTopo.size() - 1);
                        if(componenteSobreposicao.removerComTouchOutside) {
                            if(componenteSobreposicao.onTouchOutsideListener != null) componenteSobreposicao.onTouchOutsideListener.run();
                            removerComponenteNoTopo(componenteSobreposicao, duracao, null);
                        }
                    }
                });
            }
        } else {
            if(dialogAutoBass != null && dialogAutoBass.rlGlobalDialog.getVisibility() == View.VISIBLE) {
                dialogAutoBass.permitirToques(true);
            }
        }

        // The start scale is read from the view, for example 0.97 in the middle of a shrink, so a
        // reversed animation continues from where the last one stopped.
        final float scaleIni = ((FrameLayout) pairVvgReal.first).getScaleX();
        final float scaleFinal = diminuir ? 0.95f : 1;

        ((FrameLayout) pairVvgReal.first).setPivotX(Util.getTamTela().x * 0.5f);
        ((FrameLayout) pairVvgReal.first).setPivotY(Util.getTamTela().y * 0.2f);

        float alphaIniEsm;
        float alphaFinEsmaecer;

        if(usarMetodoAlphaPerformance) {
            // alpha do background em 0..255
            alphaIniEsm = layoutBloqueadorEsmaecerRoot != null ? (((ColorDrawable) layoutBloqueadorEsmaecerRoot.getBackground()).getColor() >>> 24) : 0;
            // 102 of 255 is the same 0.4 opacity the view-alpha branch uses.
            alphaFinEsmaecer = layoutBloqueadorEsmaecerRoot != null ? diminuir ? 102 : 0 : 0;
        } else {
            alphaIniEsm = layoutBloqueadorEsmaecerRoot != null ? layoutBloqueadorEsmaecerRoot.getAlpha() : 0;
            alphaFinEsmaecer = layoutBloqueadorEsmaecerRoot != null ? diminuir ? 0.4f : 0 : 0;
        }

        // Linear driver from 0 to 1. The scale applies decelerateInterpolatorPlus and the dim
        // applies decelerateInterpolator to the same fraction, so the two ease differently.
        animCtrlAnimarRoot = ValueAnimator.ofFloat(0f, 1f).setDuration(duracao * 1);
        animCtrlAnimarRoot.setInterpolator(new LinearInterpolator());

        final float alphaIniEsmSt = alphaIniEsm;
        final float alphaFinEsmSt = alphaFinEsmaecer;
        animCtrlAnimarRoot.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedFraction = animation.getAnimatedFraction();

                float interpolatedDecelerateFactor = Util.decelerateInterpolatorPlus.getInterpolation(animatedFraction);

                float escalaAtual = Util.lerp(scaleIni, scaleFinal, interpolatedDecelerateFactor);

                ((FrameLayout) pairVvgReal.first).setScaleX(escalaAtual);
                ((FrameLayout) pairVvgReal.first).setScaleY(escalaAtual);
                if(diminuir) gl.atualizarViewsBeradeiras(((FrameLayout) pairVvgReal.first), escalaAtual, 0.5f, 0.2f);

                if (layoutBloqueadorEsmaecerRoot != null) {
                    float travalpha = Util.lerp(alphaIniEsmSt, alphaFinEsmSt, Util.decelerateInterpolator.getInterpolation(animatedFraction));
                    if (usarMetodoAlphaPerformance) {
                        if (layoutBloqueadorEsmaecerRoot.getBackground() != null)
                            layoutBloqueadorEsmaecerRoot.getBackground().setAlpha((int) travalpha);
                    } else layoutBloqueadorEsmaecerRoot.setAlpha(travalpha);
                }
            }
        });

        animCtrlAnimarRoot.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The shrink removes the edge views. The grow restores the virtual group, resets
                // the pivot, and removes and clears the blocker, so the next shrink builds a fresh
                // one.
                if (diminuir) {
                    gl.removerViewsBeradeira();
                }
                if (!diminuir) {
                    rlGlobalAccordion.restaurarVirtualViewGroup();

                    ((FrameLayout) pairVvgReal.first).setPivotX(1.0f);
                    ((FrameLayout) pairVvgReal.first).setPivotY(1.0f);

                    Util.removerViewFromParent(layoutBloqueadorEsmaecerRoot);
                    layoutBloqueadorEsmaecerRoot = null;
                }

                if (onFimAnimacao != null) onFimAnimacao.run();
            }
        });

        animCtrlAnimarRoot.start();
    }

    /**
     * Builds the temporary-unlock dialog. It takes the full height on screens below the 7-inch
     * class. The layout's icon is replaced by a RegistroView for registers or a rhythm image,
     * stars are added around it, and the ribbon and message name the item. The link opens the
     * store screen.
     */
    private ViewGroup inflarDialogLiberarSubInAppTemporariamente(final SubInApp subInApp) {
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_content_dialog_liberar_subinapp_temporariamente, rlRootGlobal, false);

        if(!Util.ehTela7Mais()) {
            ViewGroup.LayoutParams paramRoot = rootView.getLayoutParams();

            paramRoot.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        View imgIconSubInapp = rootView.findViewById(R.id.imgIconSubInapp);

        ViewGroup.LayoutParams paramIcone = imgIconSubInapp.getLayoutParams();
        ViewGroup progenitor = (ViewGroup) imgIconSubInapp.getParent();
        Util.removerViewFromParent(imgIconSubInapp);

        SubInApp.CategoriaSubInApp categoria = subInApp.categoriaSubInApp;

        // substitui o icone do layout pelo icone da categoria
        ImageView novoIcnCentro = null;
        if (categoria.isRegistro()) {
            novoIcnCentro = new RegistroView(getApplicationContext(), soundBank.registros.get(subInApp.subIdSku), false, false, null, PC.caixaRegistros);
            ((RegistroView) novoIcnCentro).forcarNaoMostrarIcnVideo = true;
        } else if (categoria.isRitmo()) {
            novoIcnCentro = new ImageView(getApplicationContext());
            novoIcnCentro.setBackgroundResource(R.drawable.icn_ritmo_dialog_liberar_subinapp_um_tiny);
        }

        // The replacement takes the old icon's params and id, so RelativeLayout rules that point
        // at that id, including the stars' alignment, still resolve.
        if (novoIcnCentro != null) {
            novoIcnCentro.setLayoutParams(paramIcone);
            novoIcnCentro.setId(imgIconSubInapp.getId());
            progenitor.addView(novoIcnCentro);
        }

        View link = rootView.findViewById(R.id.linkLibereTodos);
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gl.iniciarActivityInterna(AbstractActivityInternaView.TipoActivityInterna.AA_STORE
                        , GerenciadorLayout.getBundleParamsAAStoreHelper(0, "dialog_libe_subinapp_temp"));
            }
        });

        final Button btnDialogLiberarSubinAppTemp = (Button) rootView.findViewById(R.id.btnAssistirVideoDialog);
        btnDialogLiberarSubinAppTemp.setShadowLayer(Util.getDp(1), Util.getDp(1), Util.getDp(1), Color.WHITE);

        criarEstrelasEAnimacao(rootView, novoIcnCentro);

        // The icon pops in: alpha and scale with overshoot over 400 ms after 150 ms.
        // shareInterpolators false keeps each child's own overshoot.
        AlphaAnimation animAlpha = new AlphaAnimation(0, 1);
        animAlpha.setInterpolator(new OvershootInterpolator(3f));
        animAlpha.setDuration(400);
        animAlpha.setFillBefore(true);
        animAlpha.setStartOffset(150);

        ScaleAnimation animScale = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animScale.setInterpolator(new OvershootInterpolator(1.5f));
        animScale.setDuration(400);
        animScale.setFillBefore(true);
        animScale.setStartOffset(150);

        AnimationSet animSet = new AnimationSet(false);
        animSet.addAnimation(animAlpha);
        animSet.addAnimation(animScale);

        novoIcnCentro.startAnimation(animSet);

        final TextView titRibbonView = (TextView) rootView.findViewById(R.id.titRibbon);
        final TextView msgView = (TextView) rootView.findViewById(R.id.msg);

        String labelTipo1 = Util.aa().getString(categoria.isRegistro() ? R.string.registroLabelRibbonDialogLibSubInAppTemp : R.string.ritmoLabelRibbonDialogLibSubInAppTemp);

        String nome = "";
        if (categoria.isRegistro()) {
            nome = Util.aa().soundBank.registros.get(subInApp.subIdSku).nomeUI;
            titRibbonView.setText((labelTipo1.toUpperCase(Locale.US) + " " + nome.toUpperCase(Locale.US)));
        } else if (categoria.isRitmo()) {
            nome = Util.aa().getString(Util.aa().soundBank.ritmos.get(subInApp.subIdSku).resIdLabel);
            // Rhythm names are cut at the first '-', so 'Name - Variant' becomes 'Name '; trim
            // then removes the trailing space from the ribbon text.
            String nomeCurto = nome.split("\\-")[0];
            titRibbonView.setText((labelTipo1.toUpperCase(Locale.US) + " " + nomeCurto.toUpperCase(Locale.US)).trim());
        }

        // The message is HTML, filled with the type label and the full item name.
        msgView.setText(Html.fromHtml(String.format(Util.aa().getString(R.string.msgDialogAssistirVideoSubbInApp), labelTipo1, nome)));

        return rootView;
    }

    /**
     * Adds three stars aligned to the icon's top-left corner with dp offsets, enlarged 1.3 times
     * on 7-inch-plus screens. Each spins at its own speed and direction (6 s counterclockwise, 3.5
     * s clockwise, 2.5 s counterclockwise) and pops in after 350, 500 and 650 ms.
     */
    void criarEstrelasEAnimacao(ViewGroup rootView, final ImageView novoIcnCentro) {
        int marcoPadding1 = Util.getDp(5);
        int marcoPadding2 = Util.getDp(5);

        float factorSize2Plus = Util.ehTela7Mais() ? 1.3f : 1;

        ImageView estrelaA1 = criarEstrela(rootView, novoIcnCentro, Util.getDp(12), Util.getDp(12), factorSize2Plus
                , marcoPadding1 + -Util.getDp(8), marcoPadding2 + Util.getDp(5));

        Animation animEstrelas1 = criarAnimEstrelaV2(6000, false, 350);
        estrelaA1.startAnimation(animEstrelas1);

        ImageView estrelaA2 = criarEstrela(rootView, novoIcnCentro, Util.getDp(10), Util.getDp(10), factorSize2Plus
                , marcoPadding1 + Util.getDp(6), marcoPadding2 + -Util.getDp(4));
        Animation animEstrelas2 = criarAnimEstrelaV2(3500, true, 500);
        estrelaA2.startAnimation(animEstrelas2);

        ImageView estrelaA3 = criarEstrela(rootView, novoIcnCentro, Util.getDp(14), Util.getDp(14), factorSize2Plus
                , marcoPadding1 + -Util.getDp(8), marcoPadding2 + -Util.getDp(8));
        Animation animEstrelas3 = criarAnimEstrelaV2(2500, false, 650);
        estrelaA3.startAnimation(animEstrelas3);
    }

    /**
     * Endless linear rotation of 359 degrees, whose sign comes from horario, combined with an
     * overshoot scale-in from 0 to 1 that starts after startOffset. The scale holds 0 before it
     * starts, so the star is hidden until its pop-in and already turning when it appears.
     */
    public static AnimationSet criarAnimEstrelaV2(long duracao, boolean horario, long startOffset) {
        int direction = horario ? 1 : -1;

        RotateAnimation animRotate = new RotateAnimation(0, 359 * direction, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animRotate.setDuration(duracao);
        animRotate.setRepeatCount(Animation.INFINITE);
        animRotate.setInterpolator(new LinearInterpolator());
        animRotate.setFillAfter(true);
        animRotate.setFillBefore(true);
        animRotate.setStartOffset(0);

        ScaleAnimation animScale = new ScaleAnimation(0, 1.0f, 0, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        animScale.setInterpolator(new OvershootInterpolator(3f));
        animScale.setDuration(600);
        animScale.setFillBefore(true);
        animScale.setStartOffset(startOffset);

        AnimationSet animSet = new AnimationSet(false);
        animSet.addAnimation(animRotate);
        animSet.addAnimation(animScale);

        return animSet;
    }

    /**
     * Sizes and margins arrive in pixels, because callers pass Util.getDp results, and are
     * multiplied by factorSize and rounded: 24 px times 1.3 gives 31. The star aligns to the icon
     * through its id, so the icon needs an id and must share the RelativeLayout parent.
     */
    ImageView criarEstrela(ViewGroup parent, View novoIcnCentro, float larguraDp, float alturaDp, float factorSize, int marginToScaledIcon1_Dp, int marginToScaledIcon2_Dp) {
        ImageView novaImagem = new ImageView(parent.getContext());

        novaImagem.setImageResource(R.drawable.star_dialog_liberar_tiny);

        RelativeLayout.LayoutParams prm = new RelativeLayout.LayoutParams(
                Math.round(larguraDp * factorSize), Math.round(alturaDp * factorSize));
        prm.addRule(RelativeLayout.ALIGN_LEFT, novoIcnCentro.getId());
        prm.addRule(RelativeLayout.ALIGN_TOP, novoIcnCentro.getId());

        prm.leftMargin = Math.round(marginToScaledIcon1_Dp * factorSize);
        prm.topMargin = Math.round(marginToScaledIcon2_Dp * factorSize);

        novaImagem.setLayoutParams(prm);
        parent.addView(novaImagem);

        return novaImagem;
    }

    /**
     * Opens the store screen and shows two long toasts: one says where all items of the category
     * can be unlocked, the other gives the maximum number of temporary unlocks for that category.
     */
    public void limiteSubInAppsTemporariosAtingidoExibirToastsEIniciarAAStore(String subinappRegistroLiberadoRetornarAApp) {
        Util.aa().gl.iniciarActivityInterna(AbstractActivityInternaView.TipoActivityInterna.AA_STORE
                , GerenciadorLayout.getBundleParamsAAStoreHelper(0, "limite_subinapp_liberado_max_vezes"));

        SubInApp subInApp = inAppManager.subInApps.get(subinappRegistroLiberadoRetornarAApp);
        String nomeCategoria = getString(subInApp.categoriaSubInApp.isRegistro() ? R.string.msgNumMaxSubinappsLiberadosCategoriaAtingidosCatRegistros : R.string.msgNumMaxSubinappsLiberadosCategoriaAtingidosCatRitmos);
        String msgEnsinarIrPraNaAAppStore = String.format(getString(R.string.msgNumMaxSubinappsLiberadosCategoriaAtingidosParte1), nomeCategoria);
        int maxSubinappsTemporarios = inAppManager.getNumMaxSubInAppsPodemSerLiberadosTemporariamente(subInApp.categoriaSubInApp);
        String msgExplicarSobreOMxLimite = String.format(getString(R.string.msgNumMaxSubinappsLiberadosCategoriaAtingidosParte2), Integer.toString(maxSubinappsTemporarios), nomeCategoria);

        Toast.makeText(Util.appCtx(), msgEnsinarIrPraNaAAppStore, Toast.LENGTH_LONG).show();
        Toast.makeText(Util.appCtx(), msgExplicarSobreOMxLimite, Toast.LENGTH_LONG).show();

    }


    /**
     * Shows the dialog through gl, with watch and close buttons; the positive action goes to
     * onOkBtnLiberarSubInAppTemporario. When no rewarded video is available, an interstitial is
     * loaded ahead as the fallback.
     */
    public void exibirDialogLiberarSubInAppTemporariamente(final SubInApp subInApp) {
        ViewGroup rootView = inflarDialogLiberarSubInAppTemporariamente(subInApp);

        Util.aa().gl.exibirViewComoDialog(rootView
                , rootView.findViewById(R.id.btnAssistirVideoDialog)
                , rootView.findViewById(R.id.btnFechar), null, true, true, true
                , new Util.AlertDialogAALiestenerAdapter()
                {
                    @Override
                    public void onPositive() {
                        onOkBtnLiberarSubInAppTemporario(subInApp);
                    }
                });

        if(!gerenciadorAds.temVideoDisponivel()) {
            gerenciadorAds.carregarInterstitial(1, false);
        }
    }

    /**
     * Registers ask for write-storage permission first, since unlocking one can download its file;
     * a denial does nothing. Rhythms skip the permission.
     */
    public void onOkBtnLiberarSubInAppTemporario(final SubInApp subInApp) {
        if(subInApp.categoriaSubInApp.isRegistro()) {
            Util.iniciarFluxoSolicitarPermissao(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.msgEducativaSolicitarEscreverArmazenamentoBaixarRegistros, ObvaVoActivity.TipoExibirMensagemEducativa.FORCAR_EXIBIR, R.string.msgAvisoExtraPermitirEscreverArmazenamentoBaixarRegistros, R.string.msgSnackbarAcessoNegadoBaixarRegistros, R.string.msgSnackbarAcessoNegadoActionConfiguracoesDevice, new Util.SolicitarPermissaoListener() {
                @Override
                public void onLiberada() {
                    onOkBtnLiberarSubInAppTemporarioInner(subInApp);
                }

                @Override
                public void onNegada() {

                }
            });
        } else {
            onOkBtnLiberarSubInAppTemporarioInner(subInApp);
        }
    }

    private void onOkBtnLiberarSubInAppTemporarioInner(final SubInApp subInApp) {
        // With a video available, the reward is granted only in onRecompensou. Returning without a
        // reward shows a toast asking the user to watch to the end, with a suffix for the
        // category.
        if(gerenciadorAds.temVideoDisponivel()) {
            gerenciadorAds.carregarRewardedVideo(true, new GerenciadorAds.RewardedVideoRecompensaListener() {
                boolean recompensou = false;

                @Override
                public void onRecompensou() {
                    recompensou = true;
                    darARecompensa(subInApp, "rewarded_video");
                }

                @Override
                public void onVoltrouProApp() {
                    int idMsgAssisteVideoAteOFinalDoVideoParaLiberarOConteudo = -1;

                    if (subInApp.categoriaSubInApp.isRegistro()) {
                        idMsgAssisteVideoAteOFinalDoVideoParaLiberarOConteudo = R.string.msgAssistaVideoAteOFinalParaLiberarRegistro;
                    } else if (subInApp.categoriaSubInApp.isRitmo()) {
                        idMsgAssisteVideoAteOFinalDoVideoParaLiberarOConteudo = R.string.msgAssistaVideoAteOFinalParaLiberarRitmo;
                    }

                    if (!recompensou)
                        Toast.makeText(Util.aa(), getString(R.string.msgAssistaVideoAteOFinalParaLiberar) + (idMsgAssisteVideoAteOFinalDoVideoParaLiberarOConteudo != -1 ? getString(idMsgAssisteVideoAteOFinalDoVideoParaLiberarOConteudo) : ""), Toast.LENGTH_LONG).show();
                }
            });

            gerenciadorAnalytics.logExibiuVideoLiberarSubInAppTemporario();
        } else {
            gerenciadorAds.carregarInterstitial(1, true);
            gerenciadorAnalytics.logExibiuInterstitialLiberarSubInAppTemporario();
            darARecompensa(subInApp, "intestitial_fallback");
        }
    }

    /**
     * Unlocks the item for its default time, counted from now, and logs where the reward came
     * from. A register whose file already exists is selected by clicking its view; otherwise it is
     * downloaded, and the download listener selects it when done.
     */
    void darARecompensa(SubInApp subInApp, String recompensaPraQueOrigem) {
        inAppManager.liberarSubInAppTemporariamente(subInApp.subIdSku, System.currentTimeMillis()
                , inAppManager.getTempoDefaultLiberarSubInApp(subInApp), true);

        gerenciadorAnalytics.logLiberarSubInAppTemporario(subInApp, recompensaPraQueOrigem);

        // registro ja baixado: seleciona; senao baixa o arquivo
        if(subInApp.categoriaSubInApp.isRegistro()) {
            Registro r = soundBank.registros.get(subInApp.subIdSku);
            String caminhoCompletoSDRegistro = r.gerarCaminho(subInApp.fixo);
            File arquivoRegistroFixoLocalSemDDA = new File(caminhoCompletoSDRegistro);
            if(arquivoRegistroFixoLocalSemDDA.exists()) {
                PC.caixaRegistros.getRegistroViewByRegistro(r).performClick();
            } else {
                baixarRegistroSubInAppTemporario(subInApp);
            }
        }
    }

    /**
     * Downloads a temporarily unlocked register to its local path. The title shown in the dialog
     * and the notification is the label and the register name.
     */
    public void baixarRegistroSubInAppTemporario(final SubInApp subInApp) {
        final Registro registro = Util.aa().soundBank.registros.get(subInApp.subIdSku);

        GerenciadorDownload.GerenciadorDownloadListener listener = new ObvaVoActivity.DownloadListenerLiberarSubInAppTemporario(null);

        String tipoRegistro = Util.aa().getString(R.string.registroLabelRibbonDialogLibSubInAppTemp);
        // Only the first letter is upper-cased, so 'abc' becomes 'Abc'.
        final String tit =  tipoRegistro.substring(0, 1).toUpperCase() + tipoRegistro.substring(1) + " " + registro.nomeUI ;

        final String titNotif = Util.aa().getString(R.string.labelBaixando) + " " + tit;

        // The URL list is copied, so removing the first pick does not change the manager's list.
        ArrayList<String> listaUrls = new ArrayList<>(Util.aa().inAppManager.getListaUrlsBancos().getBySubIdSku(subInApp.subIdSku).urls);

        // Picks the first URL and removes it from the copy; the remaining URLs go along as
        // fallbacks for the download manager.
        final String urlTentativa = GerenciadorDownload.getRandomAndRemoveUrlPrioridadeGDrive(listaUrls);
        final String subIdSku = subInApp.subIdSku;

        String nomeArquivo = registro.gerarCaminho(subInApp.fixo);
        File arquivoDestino = new File(nomeArquivo);
        // The download-dialog entry and the analytics event are added only after the download
        // manager grants permission for the item.
        gerenciadorDownload.baixarArquivo(urlTentativa, listaUrls
                , arquivoDestino, tit, "", subIdSku, titNotif, DOWNLOAD_LISTENER_LIBERAR_SUBINAPP_TEMPORARIO
                , listener, new GerenciadorDownload.PermissaoDownloadItemListener() {
                    @Override
                    public void onPermissaoConcedidaItemDownload(final GerenciadorDownload.ItemDownload item) {
                        gerenciadorAnalytics.logTentativaInicioDownload(urlTentativa, subIdSku, item.idDownload, 0);
                        dialogDownload.adicionarDownload(tit, titNotif, "", urlTentativa, item.idDownload);
                    }

                    @Override
                    public void onPermissaoNegadaItemDownload() {

                    }
                });
    }

    /**
     * After the base class removes the progress entry, a successful download selects the register
     * if its file exists. Any other status shows a timeout toast.
     */
    public static class DownloadListenerLiberarSubInAppTemporario extends DownloadListenerComDialog {
        public DownloadListenerLiberarSubInAppTemporario(GerenciadorDownload.ItemDownload item) {
            super(item);
        }

        @Override
        public void onDownloadTerminado(GerenciadorDownload.StatusDownload sucesso) {
            super.onDownloadTerminado(sucesso);

            if(sucesso.equals(GerenciadorDownload.StatusDownload.TERMINOU_SUCESSO)) {
                String subIdSku = itemDownload.idSku;
                Registro registro = Util.aa().soundBank.registros.get(subIdSku);
                SubInApp subInApp = Util.aa().inAppManager.subInApps.get(subIdSku);
                File destinoRegistro = new File(registro.gerarCaminho(subInApp.fixo));
                if(destinoRegistro.exists()) Util.aa().PC.caixaRegistros.getRegistroViewByRegistro(registro).performClick();
            } else {
                Toast.makeText(Util.aa().getApplicationContext(), "TIME OUT, tentou todos os downloads e nenhum deu certo", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Copies download progress into dialogDownload by idDownload, and removes the entry when the
     * download finishes, whatever its status.
     */
    public static class DownloadListenerComDialog extends GerenciadorDownload.GerenciadorDownloadListener {
        public DownloadListenerComDialog(GerenciadorDownload.ItemDownload item) {
            super(item);
        }

        @Override
        public void onDownloadInciado() {
        }

        @Override
        public void onDownloadUpdate(float progresso) {
            Util.aa().dialogDownload.updateUIProgressDownload(itemDownload.idDownload, progresso);
        }

        @Override
        public void onDownloadTerminado(GerenciadorDownload.StatusDownload sucesso) {
            Util.aa().dialogDownload.removerItemDownload(itemDownload.idDownload);
        }
    }

    public static class SnackbarHolder{
        public Snackbar snackbar;

        private View snackBarActionButton;

        public SnackbarHolder(Snackbar snackbar) {
            this.snackbar = snackbar;
        }

        public View getBtn(){
            // The action button is looked up on the first call and cached.
            if(snackBarActionButton == null)snackBarActionButton = snackbar.getView().findViewById(R.id.snackbar_action);
            return snackBarActionButton;
        }
    }

    /**
     * Builds the holder on the first call: a 1 dp white limit ring, a 3 dp black total-time ring,
     * a 12 dp grey bold centred number, and an offset of the width of '10' plus 6 dp. Later calls
     * return the same holder.
     */
    public CountdownLiberarSubinappView.CountdownHolder.PaintsHolders getPaintsHoldersCacheRitmos() {
        if(paintsHoldersCacheRitmos == null) {
            int larguraBorda = Util.getDp(1);
            int larguraPrimeiroCirculo = Util.getDp(3);

            Paint paintCircLimite = new Paint();
            paintCircLimite.setColor(Color.WHITE);
            paintCircLimite.setStyle(Paint.Style.STROKE);
            paintCircLimite.setAntiAlias(true);
            paintCircLimite.setStrokeWidth(larguraBorda);

            Paint paintCircTempoTotal = new Paint();
            paintCircTempoTotal.setColor(Color.BLACK);
            paintCircTempoTotal.setStyle(Paint.Style.STROKE);
            paintCircTempoTotal.setAntiAlias(true);
            paintCircTempoTotal.setStrokeWidth(larguraPrimeiroCirculo);

            Paint tempNumPaint = new Paint();
            int tempoRestanteTextSize = Util.getDp(12);
            tempNumPaint.setTextSize(tempoRestanteTextSize);
            tempNumPaint.setColor(Color.rgb(200, 200, 200));
            tempNumPaint.setTypeface(Util.getTypeFace("fonte_nova_bold.ttf", Util.appCtx().getAssets()));
            tempNumPaint.setAntiAlias(true);
            tempNumPaint.setStyle(Paint.Style.FILL);
            tempNumPaint.setTextAlign(Paint.Align.CENTER);

            Rect rect = new Rect();
            // The width of a two-digit number sets how far the grey circle is pushed out.
            tempNumPaint.getTextBounds("10", 0, 2, rect);

            int offsetCirculoCinza = rect.width() + Util.getDp(6);

            paintsHoldersCacheRitmos = new CountdownLiberarSubinappView.CountdownHolder.PaintsHolders(paintCircLimite, paintCircTempoTotal, tempNumPaint, offsetCirculoCinza);
        }

        return paintsHoldersCacheRitmos;
    }

    /**
     * Forwards the stop to each manager and to both layouts, and discards the pending undo state
     * of the two file dialogs' lists.
     */
    @Override
    protected void onStop() {
        super.onStop();

        gerenciadorAds.onStop();
        gerenciadorAnalytics.onStop();
        // gerenciadorTiles is checked for null here, though onCreate creates it.
        if (gerenciadorTiles != null) gerenciadorTiles.onStop();

        gerenciadorDownload.onStop();
        gerenciadorNotificacoes.onStop();
        soundBank.onStop(null);

        inAppManager.onStop();
        teclado.getLayoutConfiguration().onStop();
        baixaria.getLayoutConfiguration().onStop();

        if(dialogAbrirGravacao != null) {
            dialogAbrirGravacao.lvArquivos.discardUndo();
        }
        if(dialogAbrirSequenciaAcordes != null) {
            dialogAbrirSequenciaAcordes.lvArquivos.discardUndo();
        }

        actExt.onStop();
    }

    @Override
    protected void onDestroy() {
        // Ads are destroyed before super.onDestroy; the other managers are released after it.
        gerenciadorAds.onDestroy();
        super.onDestroy();

        gerenciadorTutorialTips.onDestroy();

        // For the piano and chromatic layouts, a visible auto-bass dialog releases the rhythm
        // player in its current mode and is removed from the root.
        if (Util.isPianoAc() || Util.isChromaticAc()) {
            if (dialogAutoBass != null && dialogAutoBass.rlGlobalDialog.getVisibility() == View.VISIBLE) {

                gerenciadorRitmos.release(gerenciadorRitmos.modo, dialogAutoBass.iniciouAutoSequencia);

                rlRootGlobal.removeView(dialogAutoBass.rlGlobalDialog);
            }
        }

        // A playing or paused recording player is stopped before the sound bank is released.
        if (isMidiPlayerReproduzindo(((PainelCentralPrincipal) PC).midiPlayer)) ((PainelCentralPrincipal) PC).midiPlayer.parar();

        soundBank.release();
        inAppManager.onDestroy();
        unbindDrawablesRoot();

        rlGlobalAccordion.onDestroy();
    }

    /**
     * Detaches every drawable below the root, then requests garbage collection.
     */
    private void unbindDrawablesRoot() {
        unbindDrawables(rlRootGlobal);

        System.gc();
    }

    /**
     * Recursively clears backgrounds and their callbacks, and removes each group's children after
     * recursing into them. Errors from removeAllViews are only logged.
     */
    public void unbindDrawables(View view) {
        if (view == null) return;

        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
            view.setBackground(null);
        }

        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }

            try {
                ((ViewGroup) view).removeAllViews();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fades out with acceleration while scaling from 1 to 7 around the screen centre in absolute
     * pixels, and holds the end state.
     */
    private Animation getAnimacaoSplashScreen(long duracao) {
        AlphaAnimation fadeOutAnim = new AlphaAnimation(1.0f, 0);
        fadeOutAnim.setDuration(duracao);
        fadeOutAnim.setInterpolator(new AccelerateInterpolator());
        fadeOutAnim.setFillAfter(true);

        ScaleAnimation scaleAnim = new ScaleAnimation(1, 7, 1, 7, Util.getTamTela().x / 2.0f, Util.getTamTela().y / 2.0f);
        scaleAnim.setDuration(duracao);
        scaleAnim.setFillAfter(true);

        AnimationSet animationSet1 = new AnimationSet(false);
        animationSet1.setDuration(duracao);
        animationSet1.setFillAfter(true);
        animationSet1.addAnimation(fadeOutAnim);
        animationSet1.addAnimation(scaleAnim);

        return animationSet1;
    }

    /**
     * The returned set fades out with acceleration over duracao and holds the end state.
     */
    private Animation getAnimacaoTextos(boolean isTextoSuperior, long duracao) {
        AlphaAnimation fadeOutAnim = new AlphaAnimation(1, 0);
        fadeOutAnim.setDuration(duracao);
        fadeOutAnim.setInterpolator(new AccelerateInterpolator());
        fadeOutAnim.setFillAfter(true);

        TranslateAnimation translateAnim = null;

        if (isTextoSuperior) {
            translateAnim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        } else {
            translateAnim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        }

        translateAnim.setDuration(duracao);
        translateAnim.setInterpolator(new DecelerateInterpolator());
        translateAnim.setFillAfter(true);

        AnimationSet animationSet1 = new AnimationSet(false);
        animationSet1.setDuration(duracao);
        animationSet1.setFillAfter(true);
        animationSet1.addAnimation(fadeOutAnim);

        return animationSet1;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        gerenciadorNotificacoes.processarIntentChegou(intent);
    }

    /**
     * Reads the animation scale factors for general and splash animations from the default
     * preferences, using 1 when a value is unset.
     */
    public void initDevPrefs(){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        gl.scaleAnim = sharedPreferences.getInt("dev.anim.animGerais", 1);
        gl.scaleAnimSS = sharedPreferences.getInt("dev.anim.animSplashScreen", 1);
    }


    /**
     * True if PC's player or either rhythm player is playing or paused. The rhythm players are
     * skipped when gerenciadorRitmos is null.
     */
    public boolean temMidiPlayerReproduzindo() {
        boolean temMidiPlayerReproduzindo = isMidiPlayerReproduzindo(((PainelCentralPrincipal) PC).midiPlayer);
        if (!temMidiPlayerReproduzindo && gerenciadorRitmos != null) {
            temMidiPlayerReproduzindo =  isMidiPlayerReproduzindo(gerenciadorRitmos.midiPlayer) || isMidiPlayerReproduzindo(gerenciadorRitmos.midiPlayerSmartBass);
        }

        return temMidiPlayerReproduzindo;
    }

    /**
     * A paused player counts as playing here.
     */
    public boolean isMidiPlayerReproduzindo(MIDIPlayer midiPlayer) {
        return midiPlayer != null && (midiPlayer.isEstadoReproduzindo() || midiPlayer.isEstadoPausado());
    }

    /**
     * Stops playback by clicking a record button: PC's on 7-inch-plus screens, otherwise the one
     * on the fole panel.
     */
    public void pararMidiPlayerReproducaoSeEstiver() {
        if (isMidiPlayerReproduzindo(((PainelCentralPrincipal) PC).midiPlayer)) {
            (Util.ehTela7Mais() ? PC.btnRec : actExt.painelFole.painelFoleInfos.btnRec).performClick();
        }
    }

    // o estado nao e salvo: nao chama super
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Also empty, so nothing is saved in either form of instance state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {

    }

    public void OLDabrirPainelAjustesBaixos(final boolean abrir, final OnAnimacaoPainelAjustesListener listener) {
    }

    public void animarRootGlobalEscalaDiminuir(boolean diminuir) {
    }


    /**
     * EXIBIR_SE_NECESSARIO follows shouldShowRequestPermissionRationale; the two FORCAR values
     * override it.
     */
    public static enum TipoExibirMensagemEducativa{
        FORCAR_EXIBIR, FORCAR_NAO_EXIBIR, EXIBIR_SE_NECESSARIO
    }

    public interface PermissionListener {
        boolean onResult(int requestCode, String permissions[], int[] grantResults);
    }

    /**
     * Listeners waiting on the system permission dialog. The next onRequestPermissionsResult
     * removes and calls all of them, whatever request code arrives.
     */
    private final ArrayList<PermissionListener> permissionListeners = new ArrayList<>();

    /**
     * Below API 23, or when every permission is already granted, the listener is called at once
     * with every result GRANTED. Otherwise the listener is queued and only the missing permissions
     * are requested, after an optional educational dialog. A resStringMsgEducativa of -1 skips
     * that dialog.
     */
    public void requestPermissions(final int requestCode, final String[] requestPermissions,
                                   int resStringMsgEducativa, TipoExibirMensagemEducativa tipoExibirMsgEducativa, final PermissionListener permissionListener) {
        int[] grantResults = new int[requestPermissions.length];

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final ArrayList<String> mustRequestPermissions = new ArrayList<>();

            for (String requestPermission : requestPermissions) {
                if (ContextCompat.checkSelfPermission(this, requestPermission) != PackageManager.PERMISSION_GRANTED) {
                    mustRequestPermissions.add(requestPermission);
                }
            }

            boolean mustRequest = mustRequestPermissions.size() > 0;
            if (mustRequest) {
                permissionListeners.add(permissionListener);
                final String[] permissoesPendentes = mustRequestPermissions.toArray(new String[mustRequestPermissions.size()]);

                if (resStringMsgEducativa != -1){
                    boolean exibirQuadroEducativo = false;

                    // exibe a mensagem educativa se alguma permissao pendente pedir justificativa
                    boolean existeUm = false;
                    for(String permission: permissoesPendentes) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            existeUm = true;
                            break;
                        }
                    }
                    exibirQuadroEducativo = existeUm;

                    // The FORCAR values override the rationale check in either direction.
                    if(tipoExibirMsgEducativa.equals(TipoExibirMensagemEducativa.FORCAR_NAO_EXIBIR)) exibirQuadroEducativo = false;
                    else if(tipoExibirMsgEducativa.equals(TipoExibirMensagemEducativa.FORCAR_EXIBIR)) exibirQuadroEducativo = true;

                    if (!exibirQuadroEducativo) {
                        super.requestPermissions(permissoesPendentes, requestCode);
                    } else {
                        // Both dialog buttons continue to the system request, so the dialog only
                        // explains and never cancels.
                        Util.exibirAlertDialog(this, -1, resStringMsgEducativa, R.string.msgBtnOkMsgEducativaSolicitarPermissao, -1, -1, true, false, new Util.AlertDialogAALiestenerAdapter() {
                            @Override
                            public void onPositive() {
                                ObvaVoActivity.super.requestPermissions(permissoesPendentes, requestCode);
                            }

                            @Override
                            public void onNegativeOrCanceled() {
                                ObvaVoActivity.super.requestPermissions(permissoesPendentes, requestCode);
                            }
                        });
                    }
                } else {
                    super.requestPermissions(permissoesPendentes, requestCode);
                }
            } else {
                // For example, two permissions that are both held give the listener [GRANTED,
                // GRANTED], matched to the original array.
                for (int i = 0; i < grantResults.length; i++) {
                    grantResults[i] = PackageManager.PERMISSION_GRANTED;
                }
                if(permissionListener != null) permissionListener.onResult(requestCode, requestPermissions, grantResults);
            }
        } else {
            if(permissionListener != null) {
                for (int i = 0; i < grantResults.length; i++) {
                    grantResults[i] = PackageManager.PERMISSION_GRANTED;
                }
                permissionListener.onResult(requestCode, requestPermissions, grantResults);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results go to every queued listener, not only to those of this request code.
        ListIterator<PermissionListener> iter = permissionListeners.listIterator();
        // remove pelo iterator para evitar ConcurrentModificationException
        while (iter.hasNext()) {
            PermissionListener next = iter.next();
            iter.remove();
            if (next != null) next.onResult(requestCode, permissions, grantResults);
        }

        // Throws if listeners are still queued after the drain.
        if(permissionListeners.size() > 0) {
            throw new RuntimeException("permissionListeners.size() é maior do que Zero! permissionListeners.size(): " + permissionListeners.size());
        }
    }

    public void addViewAoRootGlobal(View view) {
        addViewAoRootGlobal(view, false);
    }

    /**
     * When the main banner is showing and removerAdView is false, the view is inserted at the
     * banner's index, below it, so the banner stays on top. Otherwise it is appended last.
     */
    public void addViewAoRootGlobal(View view, boolean removerAdView) {
        // mantem o banner principal acima da view adicionada
        if (removerAdView || !gerenciadorAds.isBannerTelaPrincipalAdicionadoEExibindo()) {
            rlRootGlobal.addView(view);
        } else {
            rlRootGlobal.addView(view, rlRootGlobal.indexOfChild(gerenciadorAds.lContainerBannerTelaPrincipal));
        }
    }

    public void addViewAoRootGlobal(View view, int index) {
        rlRootGlobal.addView(view, index);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);

        ComponentName intentComponentName = intent.getComponent();
        if (intentComponentName != null) {
            String componentClassName = intentComponentName.getClassName();

            if (!componentClassName.equals(ConfiguracoesAcitivity.class.getName())) {
                componentClassName.equals(AAStoreActivity.class.getName());
            }
        }
    }

    /**
     * Returns true, so inicializarComprasInApps supplies the custom dialog texts.
     */
    boolean usarTextosPersonalizadosNovaVersaoDialogBaixarAu() {
        return true;
    }
}
