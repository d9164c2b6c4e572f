/*
 * Manages the main screen's visual layer through the ObvaVoActivity returned by Util.aa(). It
 * opens in-app views keyed by type and shows arbitrary views as animated pseudo-dialogs above
 * rlRootGlobal. It frames a scaled view with four black edge strips and rebuilds the keyboard and
 * bass layouts behind a screenshot wipe. It also drives the play/record buttons of the central
 * panel. Several flows set the activity's toquesPermitidos flag to false while an animation runs
 * and back to true when it ends. The dialog flow is two-step: exibirViewComoDialog returns a
 * holder that every close method needs later. The static movement restrictions each clamp a
 * vertical drag delta, applied one after another by aplicarClampDeltaYBloqueios.
 */
package com.obvavo.app;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

import com.obvavo.activity.AAStoreActivityInterna;
import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.activity.ConfiguracoesActivityInterna;
import com.obvavo.activity.DashboardActivityInterna;
import com.obvavo.app.AbstractPainelCentral.RepositorioDrawablesPlayRecHolder;
import com.obvavo.app.ads.AdViewWrapper;
import com.obvavo.app.ads.GerenciadorAds;
import com.obvavo.app.inappbilling.InAppManager;
import com.obvavo.app.media.midi.MIDIPlayer;
import com.obvavo.app.media.midi.MidiFile;
import com.obvavo.app.tiles.MetaInfoMusica;
import com.obvavo.app.tiles.MusicaTiles;
import com.obvavo.app.util.Util;
import com.obvavo.app.view.AbstractActivityInternaView;
import com.obvavo.app.view.ClippableImageView;
import com.obvavo.app.view.DialogAbrirGravacao;
import com.obvavo.app.view.DialogSalvarGravacao;
import com.obvavo.app.view.SnackbarCompat;
import com.obvavo.app.view.viewgroupsoverlap.ImageViewHasOverlap;
import com.obvavo.app.view.viewgroupsoverlap.TextViewNoHasOverlap;
import com.obvavo.free.R;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.common.AccountPicker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static com.obvavo.app.util.Util.aa;
import static com.obvavo.app.util.Util.chamarOnFimLayout;
import static com.obvavo.app.util.Util.criarBtnSelectorDrawableUtil;
import static com.obvavo.app.util.Util.dispatchRunnable;
import static com.obvavo.app.util.Util.ehTela7Mais;
import static com.obvavo.app.util.Util.ehTelaExatamente7;
import static com.obvavo.app.util.Util.getDp;
import static com.obvavo.app.util.Util.getTamTela;
import static com.obvavo.app.util.Util.iniciarFluxoSolicitarPermissao;
import static com.obvavo.app.util.Util.lerp;
import static com.obvavo.app.util.Util.passarRodoNoScreenshot;
import static com.obvavo.app.util.Util.removerViewFromParent;

/**
 * Encapsula a responsabilidade de manter/manipular o aspecto visual da tela principal do app.
 */
public class GerenciadorLayout {
    /**
     * Request code given to startActivityForResult for the account picker; onActivityResult only
     * reads the chosen account when the result carries this same code.
     */
    public static final int REQUEST_CODE_EMAIL = 48;

    /**
     * Not final, unlike the other durations, so any code can reassign it at runtime.
     */
    public static long DURACAO_ANIMACAO_DEFAULT = 300L;
    /**
     * Duration of the root grow animation in milliseconds; the matching shrink duration below has
     * the same value, 700.
     */
    public static final long DURACAO_ANIM_ROOT_AUMENTAR = 700L;
    public static final long DURACAO_ANIM_ROOT_DIMINUIR = 700L;
    /**
     * Duração da animacao que exibe uma view no topo da interface como se fosse um Dialog.
     */
    public static final long DURACAO_ANIM_ADD_VIEW_COMO_DIALOG = 700L;
    /**
     * Duração da animacao que remove uma view que foi adicionada como se fosse Dialog.
     */
    public static final long DURACAO_ANIM_REMOVER_VIEW_COMO_DIALOG = 700L;
    /**
     * Bundle keys written by the getBundleParams helpers and read back by instanciarAAStore and
     * instanciarConfiguracoes; writer and reader must keep these keys in sync.
     */
    public static final String KEY_BUNDLE_IDX_PAGE_INICIAL = "keyIdxPageInicial";
    public static final String KEY_BUNDLE_ORIGEM_ANALYTICS = "origemAnalytics";
    public static final String NOME_FONTE_DEFAULT = "fonte_nova.ttf";
    public static final String NOME_FONTE_DEFAULT_BOLD = "fonte_nova_bold.ttf";

    /**
     * Multiplicador aplicado nas durações das animações.
     */
    public int scaleAnim = 1;

    public int scaleAnimSS = 1;

    public ViewGroup.OnHierarchyChangeListener hierarchyListener = new ViewGroup.OnHierarchyChangeListener() {
        @Override
        public void onChildViewAdded(View parent, final View child) {

        }

        @Override
        public void onChildViewRemoved(final View parent, final View child) {

        }
    };

    /**
     * The four edge strips, each a 1x1 view sized through its scale. vEsq doubles as the "strips
     * exist" flag: adicionarViewBeradeira returns early while it is set, and
     * atualizarViewsBeradeiras returns early while it is null.
     */
    ViewBeradeira vEsq;
    ViewBeradeira vDir;
    ViewBeradeira vTop;
    ViewBeradeira vBottom;
    public ClippableImageView ssTela;

    /**
     * Holds at most one download screen at a time. It is null when none is shown, created by
     * exibirTelaBaixandoMusica and cleared by removerTelaBaixandoMusica.
     */
    public TelaBaixandoMusica telaBaixandoMusica;

    /**
     * Fade duration for showing or hiding the move arrow. The highlight duration below is shorter,
     * 100 ms, so a highlight change during a drag reacts faster.
     */
    public static final long DURACAO_ANIM_MOVER_COMPONENTE_EXIBIR = 200;
    public static final long DURACAO_ANIM_MOVER_COMPONENTE_HIGHLIGHT = 100;

    /**
     * Both listeners stay null until iniciarListenersBtnsPlayRec runs. That call must come before
     * addListenersPlayRec, which dereferences them.
     */
    public BtnPlayClickListener btnPlayClickListener;
    public BtnRecordClickListener btnRecordClickListener;

    public DialogFecharApp dialogFecharApp = new DialogFecharApp();

    /**
     * The gap is the top Y of baixaria. With the default limit 0 and the "greater than" rule, it
     * blocks a delta that would move that top below the screen's top edge. Example: Y = -20 and
     * delta 50 gives 30 > 0, so aplicar returns 0 - (-20) = 20 and baixaria lands exactly at Y 0.
     */
    public static AbstractRestricaoMovimento restricaoGapAcimaBaixaria = new AbstractRestricaoMovimento() {
        @Override
        public float getCalculoGap() {
            float calculoGap = Util.aa().baixaria.getY();
            return calculoGap;
        }

        @Override
        public String getMsg() {
            return "Bloqueando pois gerou gap acima da baixaria (Note que da o desconto do PC também), calculoGap: " + getCalculoGap() + ", limiarGap: " + getLimiarGap();
        }
    };
    /**
     * Uses the bottom edge of teclado (Y plus height) and the "less than" rule against the screen
     * height. It blocks when that edge would rise above the bottom of the screen, and only while
     * Util.isTecladoDeBotoes() is true. Example: screen 1920, bottom 2000, delta -100 gives 1900 <
     * 1920, so the delta becomes 1920 - 2000 = -80.
     */
    public static AbstractRestricaoMovimento restricaoGapAbaixoTeclado = new AbstractRestricaoMovimento() {
        @Override
        public float getCalculoGap() {
            float calculoGap = Util.aa().teclado.getY() + Util.aa().teclado.getHeight();
            return calculoGap;
        }

        @Override
        public boolean isCalculoGapIsMaiorLimiar() {
            return false;
        }

        @Override
        public float getLimiarGap() {
            return Util.getTamTela().y;
        }

        @Override
        public String getMsg() {
            return "Bloqueando pois gerou gap abaixo do teclado, calculoGap: " + getCalculoGap() + ", limiarGap: " + getLimiarGap();
        }

        @Override
        protected boolean isAtivo() {
            return Util.isTecladoDeBotoes();
        }
    };

    /**
     * Compares the bottom of PC.caixaRegistros with the screen height using the default "greater
     * than" rule. A delta that would push that bottom past the lower screen edge is cut to land
     * exactly on it. It applies only while PC.isAberto is true.
     */
    public static AbstractRestricaoMovimento restricaoGapCaixaRegTocouBottomTela = new AbstractRestricaoMovimento() {
        @Override
        public float getCalculoGap() {
            float calculoGap = Util.aa().PC.caixaRegistros.getY() + Util.aa().PC.caixaRegistros.getHeight();
            return calculoGap;
        }

        @Override
        public float getLimiarGap() {
            return Util.getTamTela().y;
        }

        @Override
        public String getMsg() {
            return "Bloqueando pois a caixa de registro encostou no bottom, calculoGap: " + getCalculoGap() + ", limiarGap: " + getLimiarGap();
        }

        @Override
        protected boolean isAtivo() {
            return Util.aa().PC.isAberto;
        }
    };

    /**
     * Uses the Y of PC with the "less than" rule and the default limit 0. It stops PC's top from
     * going above the screen's top edge, and only while PC.isAberto is true.
     */
    public static AbstractRestricaoMovimento restricaoGapTopPCTocouTopTela = new AbstractRestricaoMovimento() {
        @Override
        public float getCalculoGap() {
            float calculoGap = Util.aa().PC.getY();
            return calculoGap;
        }

        @Override
        public boolean isCalculoGapIsMaiorLimiar() {
            return false;
        }

        @Override
        public String getMsg() {
            return "Bloqueando pois o top do PC chegou encostou no topo da tela, calculoGap: " + getCalculoGap() + ", limiarGap: " + getLimiarGap();
        }

        @Override
        protected boolean isAtivo() {
            return Util.aa().PC.isAberto;
        }
    };

    /**
     * Measures PCC's Y plus getDiffPCCBaixaria, minus the layout height of PC, against limit 0
     * with the "less than" rule. It is active only when Util.isChromaticAc() and PCC.isAberto are
     * both true.
     */
    public static AbstractRestricaoMovimento restricaoGapTopPCCTocouTopTelaComDescontoDoPC = new AbstractRestricaoMovimento() {
        @Override
        public float getCalculoGap() {
            float calculoGap = (Util.aa().PCC.getY() + Util.aa().PCC.getDiffPCCBaixaria()) - Util.aa().PC.getLayoutParams().height;
            return calculoGap;
        }

        @Override
        public boolean isCalculoGapIsMaiorLimiar() {
            return false;
        }

        @Override
        public String getMsg() {
            return "Bloqueando pois o top do PCC chegou encostou no topo da tela, calculoGap: " + getCalculoGap() + ", limiarGap: " + getLimiarGap() + ", aa.PCC.isAberto: " + Util.aa().PCC.isAberto;
        }

        @Override
        protected boolean isAtivo() {
            return Util.isChromaticAc() && Util.aa().PCC.isAberto;
        }
    };

    /**
     * Takes the same PCC-based Y as the restriction above and converts it with
     * calcPosYCaixaRegistros into the Y the register box would get. It adds the box's layout
     * height and blocks once that bottom would pass the screen height. It is active whenever
     * PCC.isAberto is true.
     */
    public static AbstractRestricaoMovimento restricaoGapPCCTocouBottomTela = new AbstractRestricaoMovimento() {
        @Override
        public float getCalculoGap() {
            float y = Util.aa().PCC.getY() + Util.aa().PCC.getDiffPCCBaixaria() - Util.aa().PC.getLayoutParams().height;
            float posYCaixaRegistros = AbstractPainelCentralPrincipal.calcPosYCaixaRegistros(y);
            float calculoGap = posYCaixaRegistros + Util.aa().PC.caixaRegistros.getLayoutParams().height;
            return calculoGap;
        }

        @Override
        public float getLimiarGap() {
            return Util.getTamTela().y;
        }

        @Override
        public String getMsg() {
            return "Bloqueando pq o bottom do PCC (na verdade calcula como sendo o bottom da caixa de registros encostou no bottom da tela, calculoGap: " + getCalculoGap() + ", limiarGap: " + getLimiarGap() + ", aa.PCC.isAberto: " + Util.aa().PCC.isAberto
                    + ",  Util.aa().PC.caixaRegistros.getLayoutParams().height: " + Util.aa().PC.caixaRegistros.getLayoutParams().height + ", Util.aa().PC.caixaRegistros.getHeight(): " + Util.aa().PC.caixaRegistros.getHeight();
        }

        @Override
        protected boolean isAtivo() {
            return Util.aa().PCC.isAberto;
        }
    };

    @Deprecated
    public static AbstractRestricaoMovimento restricaoGapPeloMenosUmaFileiraBaixosVisiveis = new AbstractRestricaoMovimento() {
        @Override
        public float getCalculoGap() {
            // The gap is the absolute Y of the first bass button, baixaria's Y plus the button's Y
            // inside it.
            float calculoGap = Util.aa().baixaria.getY() + Util.aa().baixaria.baixariaConfiguration.baixos[0][0].getY();
            return calculoGap;
        }

        @Override
        public boolean isCalculoGapIsMaiorLimiar() {
            return false;
        }

        @Override
        public float getLimiarGap() {
            // Limit 0 when the keyboard adjustments panel is closed. When it is open, the limit is
            // the negative of that panel's height plus one button height, so with the "less than"
            // rule the first row may travel that much further upward before blocking.
            float limiarGap = Util.aa().painelAjustesTeclado.isAberto ? -(Util.aa().painelAjustesTeclado.getHeight() + Util.aa().baixaria.baixariaConfiguration.getAlturaBotao(null)) : 0;
            return limiarGap;
        }

        @Override
        public String getMsg() {
            return "Bloqueando pois pelo menos 1 baixo tem que ficar visivel, calculoGap: " + getCalculoGap() + ", limiarGap: " + getLimiarGap();
        }
    };

    public SnackbarCompat.SnackbarManager snackbarManager = new SnackbarCompat.SnackbarManager();

    /**
     * Keeps at most one live instance per TipoActivityInterna. iniciarActivityInterna fills an
     * entry and destroyActivity clears it; while a type has a non-null entry, further requests to
     * open that type are ignored.
     */
    public HashMap<AbstractActivityInternaView.TipoActivityInterna, AbstractActivityInternaView> activitiesAtivas = new HashMap<>();

    /**
     * Pool de balões de exibição de notas do teclado e da baixaria.
     */
    BalaoExibirNotasHolder[] poolBalaoExibirNotas;

    /**
     * Replaces both listeners with new ones whose button lists start empty. Any play/rec buttons
     * registered before must be registered again through addListenersPlayRec.
     */
    public void iniciarListenersBtnsPlayRec(PainelCentralPrincipal PC) {
        this.btnPlayClickListener = new BtnPlayClickListener(PC);
        this.btnRecordClickListener = new BtnRecordClickListener(PC);
    }

    /**
     * Returns null when that type is not currently open.
     */
    public AbstractActivityInternaView getActivity(AbstractActivityInternaView.TipoActivityInterna tipo) {
        return activitiesAtivas.get(tipo);
    }

    public void iniciarActivityInterna(AbstractActivityInternaView.TipoActivityInterna tipo, Bundle params) {
        // Nothing happens while the splash screen is active or when this type is already open, so
        // repeated taps never stack a second instance. Types outside instanciarActivity's switch
        // store null, and get() treats a null entry as absent.
        if (!aa().isSplashScreenAtiva() && activitiesAtivas.get(tipo) == null) {
            final AbstractActivityInternaView instance = instanciarActivity(tipo, params);
            activitiesAtivas.put(tipo, instance);
        }
    }

    /**
     * Builds the bundle that instanciarAAStore reads. onBtnAAStoreClick passes page 0.
     */
    public static Bundle getBundleParamsAAStoreHelper(int idxPageInicial, String origemAnalytics) {
        Bundle params = new Bundle();
        params.putInt(KEY_BUNDLE_IDX_PAGE_INICIAL, idxPageInicial);
        params.putString(KEY_BUNDLE_ORIGEM_ANALYTICS, origemAnalytics);
        return params;
    }

    public static Bundle getBundleParamsConfiguracoesHelper(String origemAnalytics) {
        Bundle params = new Bundle();
        params.putString(KEY_BUNDLE_ORIGEM_ANALYTICS, origemAnalytics);
        return params;
    }

    /**
     * Maps each type to its factory; any type not listed leaves activity null.
     */
    private AbstractActivityInternaView instanciarActivity(AbstractActivityInternaView.TipoActivityInterna tipo, Bundle params) {
        AbstractActivityInternaView activity = null;
        switch (tipo) {
            case DASHBOARD:
                activity = instanciarDashboard(params);
                break;
            case AA_STORE:
                activity = instanciarAAStore(params);
                break;
            case CONFIGURACOES_GERAIS:
                activity = instanciarConfiguracoes(params);
                break;
        }
        return activity;
    }

    private AAStoreActivityInterna instanciarAAStore(Bundle params) {
        // Unlike instanciarConfiguracoes, params is read without a null check, so callers must
        // pass a bundle. Missing keys fall back to "ERRO_SEM_ORIGEM" and page 0.
        final String origemAnalytics = params.getString(KEY_BUNDLE_ORIGEM_ANALYTICS, "ERRO_SEM_ORIGEM");
        final int idxPageInicial = params.getInt(KEY_BUNDLE_IDX_PAGE_INICIAL, 0);
        AAStoreActivityInterna activity = new AAStoreActivityInterna(Util.appCtx());
        // Passing false jumps straight to the start page with no page-scroll animation.
        activity.viewPagerInApps.setCurrentItem(idxPageInicial, false);

        //desabilita o botão de remover anúncios do banner do rodapé.
        if (Util.aa().gerenciadorAds.isBannerTelaPrincipalAdicionadoEExibindo()) {
            // Disables the footer banner's remove-ads button while the store is open. The button
            // is looked up inside the banner container, and findViewById can return null, hence
            // the check.
            View lBtnRemoverAds = Util.aa().gerenciadorAds.lContainerBannerTelaPrincipal.findViewById(R.id.btnRemoverAdsContainerBannerTelaPrincipal);
            if (lBtnRemoverAds != null) {
                lBtnRemoverAds.setEnabled(false);
            }
        }

        Util.aa().gerenciadorAnalytics.logIniciarAAStore(origemAnalytics);

        return activity;
    }

    /**
     * Accepts a null bundle; in that case origemAnalytics stays null and no analytics event is
     * logged.
     */
    private ConfiguracoesActivityInterna instanciarConfiguracoes(Bundle params) {
        String origemAnalytics = null;
        if (params != null) {
            origemAnalytics = params.getString(KEY_BUNDLE_ORIGEM_ANALYTICS, "ERRO_SEM_ORIGEM");
        }
        ConfiguracoesActivityInterna activity = new ConfiguracoesActivityInterna(aa());
        if (origemAnalytics != null) {
            Util.aa().gerenciadorAnalytics.logIniciarConfigActivity(origemAnalytics);
        }
        return activity;
    }

    private DashboardActivityInterna instanciarDashboard(Bundle params) {
        // params is not read for this type.
        DashboardActivityInterna activity = new DashboardActivityInterna(aa());

        return activity;
    }


    public void destroyActivity(AbstractActivityInternaView aa) {
        // Clears only the map entry for this view's type, which lets iniciarActivityInterna open
        // the type again; the view itself is not touched here.
        if (activitiesAtivas.containsKey(aa.tipo)) {
            activitiesAtivas.remove(aa.tipo);
        }
    }

    /**
     * With fazerRequisicaoGoogle true, the inventory is fetched through inAppPipelineThread and
     * the UI refreshes only when the callback reports success; on failure nothing changes. With it
     * false, the refresh runs at once with a null inventory.
     */
    public void atualizarUIRefletirSituacaoInApps(boolean fazerRequisicaoGoogle, final boolean expandirCaixaCasoComprou, final boolean animarCaixaExpandindoSeHouverModificacoes) {
        if (fazerRequisicaoGoogle) {
            Util.aa().inAppManager.inAppPipelineThread.atualizarSituacaoInApps(true, new InAppManager.AtualizarSituacaoListener() {
                @Override
                public void onSituacaoAtualizada(boolean sucesso, InAppManager.Inventory inventory) {
                    if (sucesso) {
                        GerenciadorLayout.this.innerAtualizarUIRefletirSituacaoInApps(inventory, expandirCaixaCasoComprou, animarCaixaExpandindoSeHouverModificacoes);
                    }
                }
            });
        } else {
            innerAtualizarUIRefletirSituacaoInApps(null, expandirCaixaCasoComprou, animarCaixaExpandindoSeHouverModificacoes);
        }

    }

    private void innerAtualizarUIRefletirSituacaoInApps(InAppManager.Inventory inventoryAtual, final boolean expandirCaixaCasoComprou, final boolean animarCaixaExpandindoSeHouverModificacoes) {
        // Refreshes registers, rhythm list and remove-ads UI in this order, all from the same
        // inventory, which may be null.
        Util.aa().atualizarUIRegistros(inventoryAtual, expandirCaixaCasoComprou, animarCaixaExpandindoSeHouverModificacoes);
        Util.aa().atualizarUIListaRitmos(inventoryAtual);
        Util.aa().atualizarUIRemoverAds(inventoryAtual);
    }


    /**
     * Hides the footer banner first so it cannot show above the exit screen, which is a view on
     * the root rather than a real Dialog.
     */
    public void exibirDialogFecharApp() {
        //oculta o banner do rodape ao abrir a tela dialog de fechar app (que não e um dialog de fato)
        if (Util.aa().gerenciadorAds.isBannerTelaPrincipalAdicionadoEExibindo()) {
            Util.aa().gerenciadorAds.exibirOuOcultarContainerEBannerTelaPrincipal(false, false, false, null);
        }

        this.dialogFecharApp.exibir();
    }


    public boolean fecharCancelarViewComoDialog(AnimarViewComoDialogHolder animarViewComoDialogHolder) {
        // Removal comes first; the listener callback then runs whether or not removal succeeded,
        // so the callback still fires if the dialog had already been taken down.
        boolean success = removerViewComoDialog(animarViewComoDialogHolder, null);
        if (animarViewComoDialogHolder.alertDialogAALiestener != null) {
            animarViewComoDialogHolder.alertDialogAALiestener.onNegativeOrCanceled();
        }
        return success;
    }

    public boolean fecharPositivoViewComoDialog(AnimarViewComoDialogHolder animarViewComoDialogHolder) {
        // Same order as the cancel path, ending in onPositive instead.
        boolean success = removerViewComoDialog(animarViewComoDialogHolder, null);
        if (animarViewComoDialogHolder.alertDialogAALiestener != null) {
            animarViewComoDialogHolder.alertDialogAALiestener.onPositive();
        }
        return success;
    }

    public boolean fecharNeutralViewComoDialog(AnimarViewComoDialogHolder animarViewComoDialogHolder) {
        // Same order as the cancel path, ending in onNeutral instead.
        boolean success = removerViewComoDialog(animarViewComoDialogHolder, null);
        if (animarViewComoDialogHolder.alertDialogAALiestener != null) {
            animarViewComoDialogHolder.alertDialogAALiestener.onNeutral();
        }
        return success;
    }

    /**
     * Atalho para {@link #exibirViewComoDialog(View, View, View, View, boolean, boolean, boolean, long, com.obvavo.app.util.Util.AlertDialogAALiestener)}
     * utilizando um duracao de {@link com.obvavo.app.GerenciadorLayout#DURACAO_ANIM_ADD_VIEW_COMO_DIALOG}
     */
    public AnimarViewComoDialogHolder exibirViewComoDialog(final View rootView, final View btnOk, final View btnCancelar, final View btnNeutro, final boolean animarRootGlobal, final boolean escurecerFundo, boolean permitirTouchOutside, final Util.AlertDialogAALiestener alertDialogAALiestener) {
        // The entry duration is multiplied by scaleAnim; for example, scaleAnim 2 gives 1400 ms.
        return exibirViewComoDialog(rootView, btnOk, btnCancelar, btnNeutro, animarRootGlobal, escurecerFundo, permitirTouchOutside, GerenciadorLayout.DURACAO_ANIM_ADD_VIEW_COMO_DIALOG * scaleAnim, alertDialogAALiestener);
    }

    /**
     * Exibe uma view no topo da interface do app simulando um {@link android.app.Dialog}.
     *
     * @param rootView               View que deseja exibir
     * @param btnOk                  View que, ao ser clicada, fecha o dialog com o callback positivo
     * @param btnCancelar            View que, ao ser clicada, fecha o dialog com o callback negativo
     * @param btnNeutro              View que, ao ser clicada, fecha o dialog com o callback neutro
     * @param escurecerFundo         Se verdadeiro escurece o fundo ao exibir {@code rootView}
     * @param permitirTouchOutside   Se verdadeiro, ao clicar fora da view será como se tivesse cancelado o dialog,
     *                               {@link com.obvavo.app.util.Util.AlertDialogAALiestener#onNegativeOrCanceled()} será chamado.
     * @param duracaoAnimDialog      Duração da animação de exibição
     * @param alertDialogAALiestener listener dos eventos do dialog
     * @return {@link com.obvavo.app.GerenciadorLayout.AnimarViewComoDialogHolder} com as referências para todas as views utilizadas.
     */
    public AnimarViewComoDialogHolder exibirViewComoDialog(final View rootView, final View btnOk, final View btnCancelar, final View btnNeutro, final boolean animarRootGlobal, final boolean escurecerFundo, boolean permitirTouchOutside, final long duracaoAnimDialog, final Util.AlertDialogAALiestener alertDialogAALiestener) {
        // The order matters: register the overlay, fill the holder, insert the view, wire the
        // buttons, then animate it in only after layout. The holder is created empty up front
        // because the outside-touch runnable must capture it before componenteSobreposicao exists.
        final ObvaVoActivity aa = Util.aa();
        final AnimarViewComoDialogHolder animarViewComoDialogHolder = new AnimarViewComoDialogHolder();
        // Registers rootView as a top component; a touch outside it, when allowed, closes it as a
        // cancel. The overlay always uses the default duration times scaleAnim, while
        // duracaoAnimDialog only drives the view's own entry animation.
        ObvaVoActivity.ComponenteSobreposicao componenteSobreposicao = aa.adicionarComponentNoTopo(rootView, permitirTouchOutside, escurecerFundo, true, new Runnable() {
                    @Override
                    public void run() {
                        fecharCancelarViewComoDialog(animarViewComoDialogHolder);
                    }
                }, GerenciadorLayout.DURACAO_ANIM_ADD_VIEW_COMO_DIALOG * scaleAnim
        );
        animarViewComoDialogHolder.set(rootView, btnOk, btnCancelar, btnNeutro, componenteSobreposicao, alertDialogAALiestener, animarRootGlobal, escurecerFundo, permitirTouchOutside);
        // Back-link so code holding the overlay component can reach the dialog holder.
        componenteSobreposicao.animarViewComoDialogHolder = animarViewComoDialogHolder;

        //se o layout de esmaecer estiver no rlRootGlobal, adiciona rootView logo acima dele
        final int idxEsmaecer = aa.rlRootGlobal.indexOfChild(aa.layoutBloqueadorEsmaecerRoot);
        if (idxEsmaecer != -1) {
            aa.addViewAoRootGlobal(rootView, (aa.componentesNoTopo.size() > 1 ? idxEsmaecer + 1 : idxEsmaecer) + 1);
        } else {
            // Without the dimming layer in the root, the view is simply appended.
            aa.addViewAoRootGlobal(rootView);
        }

        // Each non-null button closes the dialog with its matching callback; null buttons are
        // skipped, so a dialog may have any subset of the three.
        if (btnOk != null) {
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fecharPositivoViewComoDialog(animarViewComoDialogHolder);

                }
            });
        }
        if (btnCancelar != null) {
            btnCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fecharCancelarViewComoDialog(animarViewComoDialogHolder);
                }
            });
        }
        if (btnNeutro != null) {
            btnNeutro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fecharNeutralViewComoDialog(animarViewComoDialogHolder);
                }
            });
        }

        // Kept transparent until the entry animation starts, so it does not flash at its final
        // spot. The animation waits for layout because it reads getX/getY as its targets.
        // onWaitToStart lets the listener delay the start, and since it is called without a check
        // the listener must be non-null.
        rootView.setAlpha(0);
        chamarOnFimLayout(rootView, new Runnable() {
            @Override
            public void run() {
                animarViewComoDialogHolder.alertDialogAALiestener.onWaitToStart(new Runnable() {
                    @Override
                    public void run() {
                        animarViewComoDialog(rootView, true, duracaoAnimDialog, animarViewComoDialogHolder.alertDialogAALiestener, null);
                    }
                });
            }
        });
        // Callers must keep this holder; every close and remove method needs it.
        return animarViewComoDialogHolder;
    }

    /**
     * Inicia a animacao de saida e remove a view exibida como dialog.
     *
     * @param animarViewComoDialogHolder resultado da chamada  {@link #exibirViewComoDialog(android.view.View, android.view.View, android.view.View, android.view.View, boolean, boolean, boolean,com.obvavo.app.util.Util.AlertDialogAALiestener)}
     * @param customAnimation animação a ser usada no lugar da padrão (alfa e posição), ou nulo para a padrão
     * @return sucesso ao remover, i.e se existia animacao como dialog ainda para ser removida.
     */
    public boolean removerViewComoDialog(AnimarViewComoDialogHolder animarViewComoDialogHolder, ValueAnimator customAnimation) {
        // Uses the default exit duration times scaleAnim.
        return removerViewComoDialog(animarViewComoDialogHolder, scaleAnim * DURACAO_ANIM_REMOVER_VIEW_COMO_DIALOG, customAnimation);
    }

    /**
     * Inicia a animacao de saida e remove a view exibida como dialog.
     * @param animarViewComoDialogHolder resultado da chamada  {@link #exibirViewComoDialog(android.view.View, android.view.View, android.view.View, android.view.View, boolean, boolean, boolean,com.obvavo.app.util.Util.AlertDialogAALiestener)}
     * @param duracaoAnimacao duração da animação padrão de saída
     * @param customAnimation animação a ser usada no lugar da padrão (alfa e posição), ou nulo para a padrão
     * @return sucesso ao remover, i.e se existia animacao como dialog ainda para ser removida.
     */
    public boolean removerViewComoDialog(AnimarViewComoDialogHolder animarViewComoDialogHolder, long duracaoAnimacao, ValueAnimator customAnimation) {

        // Removing the overlay component reports whether it was still present. The exit animation
        // runs only then, so closing twice animates once and returns false the second time. The
        // overlay's own duration here is always the scaled default.
        boolean success = aa().removerComponenteNoTopo(animarViewComoDialogHolder.componenteSobreposicao, scaleAnim * DURACAO_ANIM_REMOVER_VIEW_COMO_DIALOG, null);

        if (success) {
            animarViewComoDialog(animarViewComoDialogHolder.rootView, false, duracaoAnimacao, animarViewComoDialogHolder.alertDialogAALiestener, customAnimation);
        }
        return success;
    }

    /**
     * Turns touches off for the whole animation and turns them back on in onFimAnim. On exit, the
     * view is also detached from its parent at the end, and the listener learns which direction
     * finished.
     */
    private void animarViewComoDialog(final View rootView, final boolean exibir, long duracao, final Util.AlertDialogAALiestener alertDialogAALiestener, ValueAnimator customAnimation) {
        final Runnable onFimAnim = new Runnable() {
            @Override
            public void run() {
                aa().toquesPermitidos = true;
                if(!exibir) {
                    removerViewFromParent(rootView);
                }
                if (alertDialogAALiestener != null) {
                    alertDialogAALiestener.onFimAnimDialog(exibir);
                }

            }
        };

        aa().toquesPermitidos = false;
        final Animator.AnimatorListener listener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                onFimAnim.run();
            }
        };

        if (customAnimation != null) {
            // A custom animator gets only the end listener here and is not started in this method.
            customAnimation.addListener(listener);
        } else {
            //criar a animacao com interpolator.
            final float posXInicial = rootView.getX();
            final float posXFinal = rootView.getX();
            final float posYInicial = rootView.getY() + getDp(exibir ? -60 : 0);
            final float posYFinal = rootView.getY();
            final float alphaInicial = rootView.getAlpha();
            final float alphaFinal = exibir ? 1 : 0;


            if (exibir) {
                rootView.setAlpha(alphaInicial);
                rootView.setVisibility(View.VISIBLE);
            }

            // Animates a plain 0 to 1 value; the update listener reads the interpolated fraction
            // and lerps alpha, X and Y from it.
            final ValueAnimator animRootDialog = ValueAnimator.ofFloat(0, 1).setDuration(duracao);
            animRootDialog.setInterpolator(Util.decelerateInterpolatorPlus);

            animRootDialog.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = animation.getAnimatedFraction();

                    rootView.setAlpha(lerp(alphaInicial, alphaFinal, fraction));
                    rootView.setX(lerp(posXInicial, posXFinal, fraction));
                    rootView.setY(lerp(posYInicial, posYFinal, fraction));
                }
            });
            animRootDialog.addListener(listener);
            animRootDialog.start();
        }
    }


    /**
     * Created empty in exibirViewComoDialog and filled through set once the overlay component
     * exists. It is the handle every close method takes.
     */
    public static class AnimarViewComoDialogHolder {
        View rootView;
        boolean animarRootGlobal;
        View btnOk;
        View btnCancelar;
        View btnNeutro;
        boolean escurecerFundo;
        boolean permitirTouchOutside;
        ObvaVoActivity.ComponenteSobreposicao componenteSobreposicao;
        Util.AlertDialogAALiestener alertDialogAALiestener;

        public void set(View rootView, View btnOk, View btnCancelar, View btnNeutro, ObvaVoActivity.ComponenteSobreposicao componenteSobreposicao, Util.AlertDialogAALiestener alertDialogAALiestener, boolean animarRootGlobal, boolean escurecerFundo, boolean permitirTouchOutside) {
            this.rootView = rootView;
            this.btnOk = btnOk;
            this.btnCancelar = btnCancelar;
            this.btnNeutro = btnNeutro;
            this.componenteSobreposicao = componenteSobreposicao;
            this.alertDialogAALiestener = alertDialogAALiestener;
            this.animarRootGlobal = animarRootGlobal;
            this.escurecerFundo = escurecerFundo;
            this.permitirTouchOutside = permitirTouchOutside;
        }
    }


    /**
     * Adiciona views pretas nas quatro beiradas da tela.
     */
    public void adicionarViewBeradeira() {
        // -1 means the strips are appended to the root instead of inserted at an index.
        this.adicionarViewBeradeira(-1);
    }

    public void adicionarViewBeradeira(int idx) {
        // Does nothing if the strips already exist; removerViewsBeradeira must run before they can
        // be created again.
        if (vEsq != null) {
            return;
        }

        //cria as quatro views de tamanho 1x1, esticadas via scale

        vEsq = criarViewBeradeira(0, 0, 1, getTamTela().y, 0, 0, idx);
        // Each strip is 1x1 with pivot 0,0, so its scale equals its pixel size, growing right and
        // down from X/Y. They start as 1-pixel lines: left and right are full height at x 0 and x
        // = screen width; top and bottom are full width at y 0 and y = screen height.
        vDir = criarViewBeradeira(0, 0, 1, getTamTela().y, getTamTela().x, 0, idx);
        vTop = criarViewBeradeira(0, 0, getTamTela().x, 1, 0, 0, idx);
        vBottom = criarViewBeradeira(0, 0, getTamTela().x, 1, 0, getTamTela().y, idx);
    }

    /**
     * atualiza as quatro beiradas para os tamanhos tamXXX.
     *
     * @param tamEsq  valor do scaleX da vEsq
     * @param tamTop  valor do scaleY da vTop
     * @param tamDir  valor do scaleX da vDir
     * @param tamBot  valor do scaleY da vBottom
     * @param avoidOverlap  Se verdadeiro, posiciona e dimensiona as beiradas para que não se sobreponham
     */
    public void atualizarViewsBeradeiras(float tamEsq, float tamTop, float tamDir, float tamBot, boolean avoidOverlap) {
        // No-op when the strips have not been created or were already removed.
        if (vEsq == null) {
            return;
        }

        if (avoidOverlap) {
            // Lays out non-overlapping strips: left is full height; top runs between left and
            // right; right runs from the top down to the bottom strip; bottom runs from the left
            // strip to the screen edge. Example with w 1080, h 1920, sizes 10/20/30/40: top at x
            // 10 with scaleX 1040; right at x 1050 with scaleY 1880; bottom at y 1880, x 10,
            // scaleX 1070.
            final int w = getTamTela().x;
            final int h = getTamTela().y;
            vEsq.setScaleX(tamEsq);

            //Ajusta top, entre a esquerda e a direita
            vTop.setX(tamEsq);
            vTop.setScaleX(w - (tamEsq + tamDir));
            vTop.setScaleY(tamTop);

            //Ajusta o direito, acima do inferior
            vDir.setX(w - tamDir);
            vDir.setScaleY(h - tamBot);
            vDir.setScaleX(tamDir);

            //Ajusta o inferior, à direita do esquerdo
            vBottom.setY(h - tamBot);
            vBottom.setX(tamEsq);
            vBottom.setScaleX(w - tamEsq);
            vBottom.setScaleY(tamBot);
        } else {


            // Only thickness changes here; positions and lengths stay as set at creation or by the
            // last non-overlapping update.
            vEsq.setScaleX(tamEsq);

            //Ajusta top
            vTop.setScaleY(tamTop);

            vDir.setScaleX(tamDir);
            vBottom.setScaleY(tamBot);
        }
    }

    /**
     * Remove as views beradeira.
     */
    public void removerViewsBeradeira() {
        // Nulling the fields lets adicionarViewBeradeira create the strips again.
        removerViewFromParent(vEsq);
        removerViewFromParent(vDir);
        removerViewFromParent(vTop);
        removerViewFromParent(vBottom);
        vEsq = null;
        vDir = null;
        vTop = null;
        vBottom = null;
    }

    ViewBeradeira criarViewBeradeira(float pivotX, float pivotY, float scaleX, float scaleY, float x, float y, int idx) {
        ViewBeradeira viewBeradeira = new ViewBeradeira(Util.appCtx());
        viewBeradeira.setBackgroundColor(0xFF000000);
        viewBeradeira.setLayoutParams(new FrameLayout.LayoutParams(1, 1));

        // A pivot at 0,0 makes scale grow from the X/Y corner, which the size math in
        // atualizarViewsBeradeiras relies on.
        viewBeradeira.setPivotX(pivotX);
        viewBeradeira.setPivotY(pivotY);
        viewBeradeira.setScaleX(scaleX);
        viewBeradeira.setScaleY(scaleY);
        viewBeradeira.setX(x);
        viewBeradeira.setY(y);
        // A given idx inserts straight into rlRootGlobal at that index; -1 goes through
        // addViewAoRootGlobal.
        if (idx != -1) {
            aa().rlRootGlobal.addView(viewBeradeira, idx);
        } else {
            aa().addViewAoRootGlobal(viewBeradeira);
        }

        return viewBeradeira;
    }

    public static class ViewBeradeira extends View {
        public ViewBeradeira(Context context) {
            super(context);
        }

        @Override
        public boolean hasOverlappingRendering() {
            return false;
        }
    }


    public void atualizarViewsBeradeiras(View childAtual, float scale, float pivotXPerc, float pivotYPerc) {
        // Uses the view's current measured size, so it only gives useful sizes after layout.
        atualizarViewsBeradeiras(childAtual.getWidth(), childAtual.getHeight(), scale, pivotXPerc, pivotYPerc);
    }

    /**
     * Atualiza as beiradas para cobrir o espaço deixado por uma view escalada em torno do pivot informado.
     *
     * @param scale               escala da view; com 1 as beiradas ficam com tamanho zero
     * @param pivotXPerc          posição do pivot em x, em porcentagem da largura
     * @param pivotYPerc          posição do pivot em y, em porcentagem da altura
     */
    public void atualizarViewsBeradeiras(int larguraOriginalView, int alturaOriginalView, float scale, float pivotXPerc, float pivotYPerc) {
        // The space freed by scaling is split by the pivot. Example: width 1000 and scale 0.8
        // leave 200; pivotXPerc 0.5 gives 100 on each side, and 0 gives 0 left and 200 right.
        // Scale above 1 produces negative sizes.
        final float larguraVirtual = larguraOriginalView - (larguraOriginalView * scale);
        final float alturaVirtual = alturaOriginalView - (alturaOriginalView * scale);

        final float esq = larguraVirtual * pivotXPerc;
        final float dir = larguraVirtual * (1f - pivotXPerc);
        final float top = alturaVirtual * pivotYPerc;
        final float bot = alturaVirtual * (1f - pivotYPerc);


        atualizarViewsBeradeiras(esq, top, dir, bot, true);
    }

    /**
     * Each restriction receives the previous one's output, so order matters and a later
     * restriction can override an earlier clamp.
     */
    public static float aplicarClampDeltaYBloqueios(float deltaEventY, AbstractRestricaoMovimento[] restricoesMovimento) {
        for (AbstractRestricaoMovimento r : restricoesMovimento) {
            deltaEventY = r.aplicar(deltaEventY);
        }
        return deltaEventY;
    }

    /**
     * Holder de exibição de ImageView incluido no mover componentes
     */
    class IvMoverComponenteHolderBind {
        AbstractComponenteSonorizador view;
        ImageViewHasOverlap ivArrowMoverCompoente;
        boolean estaEmHighlight;

        public IvMoverComponenteHolderBind(AbstractComponenteSonorizador view, ImageViewHasOverlap ivArrowMoverCompoente) {
            this.view = view;
            this.ivArrowMoverCompoente = ivArrowMoverCompoente;
        }

        public void setTopMargin(int margin) {
            // Adds the layout topMargin to the given margin. That margin is getDp(7) for non-top
            // components and 0 for top ones, which use a bottom margin instead.
            ivArrowMoverCompoente.setY(margin + ((ViewGroup.MarginLayoutParams) ivArrowMoverCompoente.getLayoutParams()).topMargin);
        }
    }

    /**
     * One arrow per component. The entry is removed when a hide animation ends, so the next show
     * builds a fresh arrow.
     */
    HashMap<AbstractComponenteSonorizador, IvMoverComponenteHolderBind> ivMoverHolders = new HashMap<AbstractComponenteSonorizador, IvMoverComponenteHolderBind>();

    /**
     * Creates the arrow lazily at alpha 0 inside the component itself. A component whose
     * configuration reports isTop gets the arrow pinned to its bottom with a getDp(7) bottom
     * margin; any other gets a getDp(7) top margin. Both get a getDp(30) left margin.
     */
    IvMoverComponenteHolderBind getCheckInstanciar(AbstractComponenteSonorizador view) {
        IvMoverComponenteHolderBind holder = ivMoverHolders.get(view);
        if (holder == null) {
            ImageViewHasOverlap ivArrowMover = new ImageViewHasOverlap(view.getContext());
            ivArrowMover.setBackgroundResource(view.getResDwbIvArrowMoverComponente());
            ViewCompat.setAlpha(ivArrowMover, 0);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            int margem = getDp(7);
            if (view.getLayoutConfiguration().isTop()) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.bottomMargin = margem;
            } else {
                lp.topMargin = margem;
            }

            lp.leftMargin = getDp(30);
            view.addView(ivArrowMover, lp);

            holder = new IvMoverComponenteHolderBind(view, ivArrowMover);
            ivMoverHolders.put(view, holder);
        }
        return holder;
    }


    public void animarHightlightIvMoverComponente(AbstractComponenteSonorizador view, boolean highlight) {
        IvMoverComponenteHolderBind holder = ivMoverHolders.get(view);
        // Skips components without an arrow and requests that match the current state, so repeated
        // touch events do not restart the animation.
        if (holder == null || holder.estaEmHighlight == highlight) {
            return;
        }

        holder.estaEmHighlight = highlight;

        // Highlight dims to 0.7 alpha and grows to 1.2 scale; leaving it returns to 1 and 1.
        float alfa = highlight ? 0.7f : 1f;
        float scale = highlight ? 1.2f : 1f;

        ViewCompat.animate(holder.ivArrowMoverCompoente)
                .alpha(alfa)
                .scaleX(scale)
                .scaleY(scale)
                .setDuration(DURACAO_ANIM_MOVER_COMPONENTE_HIGHLIGHT)
                .start();
    }

    public void exibirIvMoverComponente(final boolean exibir, final AbstractComponenteSonorizador view) {
        // Creates the arrow if needed, even for a hide request. After a hide fades out, the arrow
        // is detached and its map entry dropped.
        final IvMoverComponenteHolderBind imv = getCheckInstanciar(view);
        ViewCompat.animate(imv.ivArrowMoverCompoente)
                .alpha(exibir ? 1 : 0)
                .setDuration(DURACAO_ANIM_MOVER_COMPONENTE_EXIBIR)
                .setListener(new ViewPropertyAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(View ivArrowMoverCompoente) {
                        if (!exibir) {
                            removerViewFromParent(imv.ivArrowMoverCompoente);
                            ivMoverHolders.remove(imv.view);
                        }
                    }
                }).start();
    }


    /**
     * Recria os layouts do teclado e/ou da baixaria e passa o rodo sobre o screenshot tirado antes da recriação.
     */
    public void atualizarLayouts(final boolean atualizarLayoutTeclado, final Runnable atualizarPropriedadesTeclado, final boolean atualizarLayoutBaixaria, final Runnable atualizarPropriedadesBaixaria, final Runnable onLayoutsRecriadosAntesAnimRodo, final Runnable onFimAnimacaoTudoListener) {
        // At least one of the two layouts must be requested, otherwise this throws.
        final int numAtualizacoes = (atualizarLayoutTeclado ? 1 : 0) + (atualizarLayoutBaixaria ? 1 : 0);
        if (numAtualizacoes == 0) {
            throw new RuntimeException("numAtualizacoes == 0, como você chama um metodo para atualizar os layouts e pede pra não atualizar ninguém?");
        }

        final ObvaVoActivity aa = Util.aa();
        // The sequence: close any open adjustment panel, block touches and darken. When darkening
        // ends, take the screenshot between the actExt hooks and start undarkening with the same
        // duration. Then rebuild, call onLayoutsRecriadosAntesAnimRodo, wipe the screenshot away,
        // and finally re-enable touches and call the end listener.
        Runnable onPainelAjustadoFechado = new Runnable() {
            @Override
            public void run() {
                aa.toquesPermitidos = false;
                aa.exibirRlEscurecer(true, -1, false, true, new ObvaVoActivity.EsmaecerTelaListener() {
                    @Override
                    public void onFimAnimacao(boolean esmaecido, long duracao) {

                        aa.actExt.prePrimeiroSSRodo();
                        final ClippableImageView ssRodo = Util.tirarScreenshotAcordeon();
                        aa.actExt.posPrimeiroSSRodo();

                        // Undarkening starts right after the screenshot, using the duration the
                        // darken callback reported, while the screenshot still covers the rebuild.
                        aa.exibirRlEscurecer(false, duracao, false, false, null);
                        final Runnable posAtualizarLayoutAmbos = new Runnable() {
                            @Override
                            public void run() {
                                dispatchRunnable(onLayoutsRecriadosAntesAnimRodo);
                                passarRodoNoScreenshot(ssRodo, new Runnable() {
                                    @Override
                                    public void run() {
                                        aa.toquesPermitidos = true;
                                        dispatchRunnable(onFimAnimacaoTudoListener);
                                    }
                                });

                            }
                        };

                        if (atualizarLayoutTeclado && atualizarLayoutBaixaria) {
                            //a baixaria é atualizada primeiro, depois o teclado
                            aa.baixaria.baixariaConfiguration.atualizarLayout(atualizarPropriedadesBaixaria, new Runnable() {
                                @Override
                                public void run() {
                                    aa.teclado.tecladoConfiguration.atualizarLayout(atualizarPropriedadesTeclado, posAtualizarLayoutAmbos);
                                }
                            });
                        } else {
                            if (atualizarLayoutTeclado) {
                                aa.teclado.tecladoConfiguration.atualizarLayout(atualizarPropriedadesTeclado, posAtualizarLayoutAmbos);
                            } else if (atualizarLayoutBaixaria) {
                                aa.baixaria.baixariaConfiguration.atualizarLayout(atualizarPropriedadesBaixaria, posAtualizarLayoutAmbos);
                            }
                        }
                    }
                });
            }
        };

        fecharTodosPaineisAjustes(onPainelAjustadoFechado);

    }

    public void atualizarLayouts_old_antes_bug_baixaria(final boolean atualizarLayoutTeclado, final Runnable atualizarPropriedadesTeclado, final boolean atualizarLayoutBaixaria, final Runnable atualizarPropriedadesBaixaria, final Runnable onLayoutsRecriadosAntesAnimRodo, final Runnable onFimAnimacaoTudoListener) {

        // Same guard and darken/screenshot sequence as atualizarLayouts, but without the actExt
        // hooks around the screenshot.
        final int numAtualizacoes = (atualizarLayoutTeclado ? 1 : 0) + (atualizarLayoutBaixaria ? 1 : 0);
        if (numAtualizacoes == 0) {
            throw new RuntimeException("numAtualizacoes == 0, como você chama um metodo para atualizar os layouts e pede pra não atualizar ninguém?");
        }

        final ObvaVoActivity aa = Util.aa();

        final Runnable onFinish = new Runnable() {
            @Override
            public void run() {
                aa.toquesPermitidos = false;
                aa.exibirRlEscurecer(true, -1, false, true, new ObvaVoActivity.EsmaecerTelaListener() {
                    @Override
                    public void onFimAnimacao(boolean esmaecido, long duracao) {
                        final ClippableImageView ssRodo = Util.tirarScreenshotAcordeon();
                        final Runnable onFimApareceuSSRodo = new Runnable() {
                            @Override
                            public void run() {
                                dispatchRunnable(onLayoutsRecriadosAntesAnimRodo);
                                passarRodoNoScreenshot(ssRodo, new Runnable() {
                                    @Override
                                    public void run() {
                                        aa.toquesPermitidos = true;
                                        dispatchRunnable(onFimAnimacaoTudoListener);
                                    }
                                });

                            }
                        };

                        aa.exibirRlEscurecer(false, duracao, false, false, null);

                        final Runnable posAtualizar = new Runnable() {
                            // Counts finished rebuilds for this run. Both rebuilds start at once;
                            // only the call that brings the count to numAtualizacoes (2 when both
                            // are requested) schedules the wipe, 2000 ms later.
                            int jaAtualizados;

                            @Override
                            public void run() {
                                jaAtualizados++;
                                if (jaAtualizados == numAtualizacoes) {
                                    aa.rlRootGlobal.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            onFimApareceuSSRodo.run();
                                        }
                                    }, 2000L);
                                }
                            }
                        };

                        if (atualizarLayoutTeclado) {
                            aa.teclado.tecladoConfiguration.atualizarLayout(atualizarPropriedadesTeclado, posAtualizar);
                        }
                        if (atualizarLayoutBaixaria) {
                            aa.baixaria.baixariaConfiguration.atualizarLayout(atualizarPropriedadesBaixaria, posAtualizar);
                        }
                    }
                });
            }
        };

        fecharTodosPaineisAjustes(onFinish);
    }


    /**
     * Shared by the testarNativeAd methods and reused across calls; criarPai also overwrites pai.
     */
    ViewGroup pai;
    NativeExpressAdView nAd;

    /**
     * Em testes
     */
    public void testarNativeAd() {
        if (pai == null) {
            // Inflated once and reused on later calls.
            pai = (ViewGroup) LayoutInflater.from(aa()).inflate(R.layout.dialog_ad_fechar_app, aa().rlRootGlobal, false);
        }
        boolean instanciou = false;
        if (nAd == null) {
            instanciou = true;
            // Only the first call creates the 520x250 ad. That call waits 7000 ms before showing
            // the dialog, while later calls show it at once.
            nAd = aa().gerenciadorAds.criarNativeAdTest(null, 520, 250);
        }

        final boolean instanciouAchei = instanciou;


        Util.delay(instanciou ? 7000 : 0, new Runnable() {
            @Override
            public void run() {
                Util.aa().gl.exibirViewComoDialog(pai, pai.findViewById(R.id.btnYes), pai.findViewById(R.id.btnNo), pai.findViewById(R.id.btnMaisApps), true, true, false, new Util.AlertDialogAALiestenerAdapter() {
                    @Override
                    public void onPositive() {
                        removerAdDoPai();
                        aa().finish();
                    }

                    @Override
                    public void onNegativeOrCanceled() {
                        removerAdDoPai();
                    }

                    @Override
                    public void onNeutral() {
                        removerAdDoPai();
                    }

                    // Toggles the ad's visibility, resumes it when it becomes visible and pauses
                    // it when hidden, then detaches it from pai so the next show can add it again.
                    public void removerAdDoPai() {
                        nAd.setVisibility(nAd.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                        if (nAd.getVisibility() == View.VISIBLE) {
                            nAd.resume();
                        } else {
                            nAd.pause();
                        }
                        removerViewFromParent(nAd);
                    }
                });

                pai.requestLayout();
                // The ad is added only after pai has laid out. On reuse its visibility is toggled
                // back: a close left it GONE and paused, so this show makes it VISIBLE and resumes
                // it.
                chamarOnFimLayout(pai, new Runnable() {
                    @Override
                    public void run() {
                        pai.addView(nAd);
                        if (!instanciouAchei) {
                            nAd.setVisibility(nAd.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                            if (nAd.getVisibility() == View.VISIBLE) {
                                nAd.resume();
                            } else {
                                nAd.pause();
                            }
                        }
                    }
                });

            }
        });

    }

    /**
     * Does nothing when no wrapper is stored under the exit-dialog native key. Otherwise it sets
     * visibility, fades from 0 to 1 when showing or 1 to 0 when hiding, and resumes or pauses the
     * ad to match. setFillBefore makes the start alpha apply from the first frame.
     */
    void mudarVisibilityAdView(int destinoVisibility) {
        AdViewWrapper wrapperBanner = aa().gerenciadorAds.mapBannersAdViews.get(GerenciadorAds.MAP_ID_NATIVE_DIALOG_FECHAR_APP);
        if (wrapperBanner != null) {
            NativeExpressAdView nav = wrapperBanner.getNativeAdViewAdMob();
            nav.setVisibility(destinoVisibility);

            AlphaAnimation animation = new AlphaAnimation(destinoVisibility == View.VISIBLE ? 0 : 1, destinoVisibility == View.VISIBLE ? 1 : 0);
            animation.setFillBefore(true);
            animation.setFillEnabled(true);
            animation.setInterpolator(Util.decelerateInterpolatorPlus);
            animation.setDuration(GerenciadorLayout.DURACAO_ANIM_ADD_VIEW_COMO_DIALOG * scaleAnim);
            nav.startAnimation(animation);

            if (destinoVisibility == View.VISIBLE) {
                nav.resume();
            } else {
                nav.pause();
            }
        }
    }

    public void testarNativeAdCASO1() {
        // First call: builds a 520x600 pai, adds it to the root and adds the ad once pai has laid
        // out, creating the ad if needed. Later calls only toggle the ad's visibility, with resume
        // or pause to match.
        if (pai == null) {
            pai = criarPai(520, 600);
            aa().addViewAoRootGlobal(pai);
            chamarOnFimLayout(pai, new Runnable() {
                @Override
                public void run() {
                    if (nAd == null) {
                        nAd = aa().gerenciadorAds.criarNativeAdTest(null, 520, 250);
                        pai.addView(nAd);
                    } else {
                        pai.addView(nAd);
                    }
                }
            });
        } else {
            nAd.setVisibility(nAd.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            if (nAd.getVisibility() == View.VISIBLE) {
                nAd.resume();
            } else {
                nAd.pause();
            }
        }
    }

    public void testarNativeAdCASO2() {
        if (pai == null) {
            // With no ad yet, the ad is created first; pai is built 7000 ms later, and the ad is
            // added 400 ms after pai has laid out. With an existing ad, pai is built and filled at
            // once.
            if (nAd == null) {
                nAd = aa().gerenciadorAds.criarNativeAdTest(null, 520, 250);
                Util.delay(7000, new Runnable() {
                    @Override
                    public void run() {
                        pai = criarPai(600, 600);
                        // Local copy used by the nested runnables below; it holds the pai just
                        // built.
                        final ViewGroup pai = GerenciadorLayout.this.pai;
                        aa().addViewAoRootGlobal(pai);
                        chamarOnFimLayout(pai, new Runnable() {
                            @Override
                            public void run() {
                                Util.delay(400, new Runnable() {
                                    @Override
                                    public void run() {
                                        pai.addView(nAd);
                                    }
                                });
                            }
                        });
                    }
                });
            } else {
                pai = criarPai(600, 600);
                aa().addViewAoRootGlobal(pai);
                pai.addView(nAd);
            }
        } else {
            nAd.setVisibility(nAd.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            if (nAd.getVisibility() == View.VISIBLE) {
                nAd.resume();
            } else {
                nAd.pause();
            }
        }
    }

    /**
     * Also stores the result in the pai field. The width passes through getDp unless it equals
     * MATCH_PARENT, which is kept as is; the height always passes through getDp.
     */
    public ViewGroup criarPai(int w, int h) {
        pai = new RelativeLayout(aa());
        pai.setBackgroundColor(Color.WHITE);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w != MATCH_PARENT ? getDp(w) : MATCH_PARENT, getDp(h));
        pai.setLayoutParams(lp);
        return pai;
    }

    public void exibirTelaBaixandoMusica(final MetaInfoMusica metaInfoMusicaBaixar, final int[] centroRevealAnim, final Util.OnObjectListener<MusicaTiles> onFimDownloadListener) {
        // Shows the screen only after its rfl has laid out. If a screen already exists, it is
        // removed and the new request is not shown, so a second call is needed.
        if (telaBaixandoMusica == null) {
            telaBaixandoMusica = new TelaBaixandoMusica();
            chamarOnFimLayout(telaBaixandoMusica.rfl, new Util.OnViewListener() {
                @Override
                public void onView(View v) {
                    telaBaixandoMusica.exibir(metaInfoMusicaBaixar, centroRevealAnim, onFimDownloadListener);
                }
            });
        } else {
            Util.log("ERRO!! TELA BAIXANDO MUSICA J\u00c1 EXISTE!");
            removerTelaBaixandoMusica();
        }
    }

    public void removerTelaBaixandoMusica() {
        // Safe to call when no screen exists; the field is cleared so exibirTelaBaixandoMusica can
        // create a new one.
        if (telaBaixandoMusica != null) {
            telaBaixandoMusica.destroy();
            telaBaixandoMusica = null;
        }
    }

    public void exibirDialogEscolherContas() {
        try {
            // Offers only accounts of type "com.google". The result comes back through
            // onActivityResult under REQUEST_CODE_EMAIL, and a missing picker activity is just
            // printed.
            Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, aa().getString(R.string.dialogEscolherContaSalvarMoedas), null, null, null);
            aa().startActivityForResult(intent, REQUEST_CODE_EMAIL);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Util.log("onActivityResult()");
        // Full screen is reapplied after any result, since the picker activity may have changed
        // the system UI state.
        Util.setFullScreen(aa());
        if (requestCode == REQUEST_CODE_EMAIL && resultCode == Activity.RESULT_OK) {
            Util.log("accountName: " + data.getStringExtra("authAccount"));
        }
    }

    /**
     * Click do botão Play/Reproduzir.
     */
    public class BtnPlayClickListener extends GerenciadorLayout.AbstractBtnPlayRecClickListener {
        public BtnPlayClickListener(PainelCentralPrincipal PC) {
            super(PC);
        }

        /**
         * State machine for the play button, checked in order. While recording, it ends the
         * recording and opens the save dialog. While playing, it pauses; while paused (or a player
         * that is not playing), it resumes. When idle with no MIDIPlayer and a stopped recorder,
         * it asks for storage permission and then opens the file chooser.
         */
        @Override
        public void onClick(View v) {
            if (PC.gravadorMidi.isEstadoGravando()) {
                MidiFile arquivoGravacao = PC.gravadorMidi.finalizarGravacao();

                DialogSalvarGravacao dialogSalvarGravacao = new DialogSalvarGravacao(arquivoGravacao);
                aa().dialogSalvarGravacao = dialogSalvarGravacao;
                dialogSalvarGravacao.exibir(true);
                restaurarDrawablesBtnPlaybackRecord();
            } else if ((PC.midiPlayer != null && PC.midiPlayer.isEstadoReproduzindo()) ||
                    (PC.mpBGMusic != null && PC.mpBGMusic.isPlaying())) {
                //pausa

                for (Pair<View, RepositorioDrawablesPlayRecHolder> btnPlay : btnsPlay) {
                    // Paused play buttons show the "on" state list, so they still respond to
                    // presses.
                    btnPlay.first.setBackground(btnPlay.second.dwbsPlayOn.dStatelist);
                }
                PC.cronometro.pausar();
                if (PC.midiPlayer != null) {
                    PC.midiPlayer.pausar();
                }
                if (PC.mpBGMusic != null) {
                    PC.mpBGMusic.pause();
                }

            } else if ((PC.midiPlayer != null && PC.midiPlayer.isEstadoPausado()) ||
                    (PC.mpBGMusic != null && !PC.mpBGMusic.isPlaying())) {
                //retoma

                for (Pair<View, RepositorioDrawablesPlayRecHolder> btnPlay : btnsPlay) {
                    // While playing, the pressed drawable stays set to show playback is running.
                    btnPlay.first.setBackground(btnPlay.second.dwbsPlayOn.dPress);
                }
                PC.cronometro.retomar();
                if (PC.midiPlayer != null) {
                    PC.midiPlayer.resumir();
                }
                if (PC.mpBGMusic != null) {
                    PC.mpBGMusic.start();
                }

            } else if (PC.midiPlayer == null && PC.gravadorMidi.isEstadoParado()) {
                for (Pair<View, RepositorioDrawablesPlayRecHolder> btnPlay : btnsPlay) {
                    // Shows the off-pressed look while the permission flow runs; cancel or denial
                    // restores it through
                    // restaurarPlayBackDrawablesCancelouEscolherGravacaoOuNegouAcess.
                    btnPlay.first.setBackground(btnPlay.second.dwbsPlayOff.dPress);
                }
                iniciarFluxoSolicitarPermissao(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.msgEducativaSolicitarLerArmazenamentoReproduzirGravacao, ObvaVoActivity.TipoExibirMensagemEducativa.FORCAR_EXIBIR, R.string.msgAvisoExtraPermitirLerArmazenamentoSalvarGravacao, R.string.msgSnackbarAcessoNegadoLerGravacoes, R.string.msgSnackbarAcessoNegadoActionConfiguracoesDevice, new Util.SolicitarPermissaoListener() {
                    @Override
                    public void onLiberada() {
                        exibirDialogReproduzir();
                    }

                    @Override
                    public void onNegada() {
                        restaurarPlayBackDrawablesCancelouEscolherGravacaoOuNegouAcess();
                    }
                });
            }
        }

        void exibirDialogReproduzir() {
            ObvaVoActivity aa = Util.aa();

            //carrega todos os botões do teclado e da baixaria
            aa.teclado.getLayoutConfiguration().carregarTodosBotoes();
            aa.baixaria.getLayoutConfiguration().carregarTodosBotoes();


            aa.dialogAbrirGravacao = new DialogAbrirGravacao();
            aa.dialogAbrirGravacao.dialogAbrirGravacaoListener = new DialogAbrirGravacao.DialogAbrirGravacaoListener() {

                // Set in the pre-animation callback and read in the post-animation callback, so
                // the dialog must call them in that order.
                boolean iniciarReproducaoImediatamente;

                @Override
                public void onEscolheuGravacaoPosAnimacao(MidiFile arquivoGravacao, boolean exibindoComRepeticao) {
                    aa().actExt.onEscolheuGravacaoPosAnimacao(arquivoGravacao, exibindoComRepeticao, iniciarReproducaoImediatamente);
                }

                @Override
                public boolean onEscolheuGravacaoPreAnimacao(MidiFile arquivoGravacao, boolean exibindoComRepeticao) {
                    // Assumes immediate playback, then lets actExt veto it. When vetoed, the flag
                    // is false, nothing starts here, and the false return plus the flag let actExt
                    // handle start in onEscolheuGravacaoPosAnimacao.
                    iniciarReproducaoImediatamente = true;
                    if (aa().actExt.iniciarReproducaoImediatamente(arquivoGravacao)) {
                        iniciarReproducaoGravacao(arquivoGravacao, exibindoComRepeticao);
                    } else {
                        iniciarReproducaoImediatamente = false;
                    }
                    return iniciarReproducaoImediatamente;
                }

                @Override
                public void onEscolheuBGMusic(File arquivoBGMusic, boolean exibindoComRepeticao) {
                    instanciarMediaPlayer(arquivoBGMusic, exibindoComRepeticao);
                }

                @Override
                public void onCancelar() {
                    restaurarPlayBackDrawablesCancelouEscolherGravacaoOuNegouAcess();
                }
            };
            aa.dialogAbrirGravacao.exibir(true);
        }

        public void iniciarReproducaoGravacao(MidiFile arquivoGravacao, boolean exibindoComRepeticao) {
            // A new Handler() binds to the looper of the calling thread, so this must run on a
            // thread that has one.
            PC.midiPlayer = new MIDIPlayer(new Handler());
            PC.midiPlayer.reproduzir(arquivoGravacao, exibindoComRepeticao, PC.midiPlayerListenerReproduzir, 0, -1);

            // During playback, play buttons show the pressed "on" look and rec buttons become stop
            // buttons.
            for (Pair<View, RepositorioDrawablesPlayRecHolder> btnPlayRec : btnsPlay) {
                btnPlayRec.first.setBackground(btnPlayRec.second.dwbsPlayOn.dPress);
            }
            for (Pair<View, RepositorioDrawablesPlayRecHolder> btnPlayRec : btnsRec) {
                btnPlayRec.first.setBackground(btnPlayRec.second.dwbsStopDir.dStatelist);
            }
        }

        void restaurarPlayBackDrawablesCancelouEscolherGravacaoOuNegouAcess() {
            // Reverts only the play buttons; rec buttons are not changed on this path.
            for (Pair<View, RepositorioDrawablesPlayRecHolder> btnPlay : btnsPlay) {
                btnPlay.first.setBackground(btnPlay.second.dwbsPlayOff.dStatelist);
            }
        }

        public void instanciarMediaPlayer(File arquivoBGMusic, final boolean exibindoComRepeticao) {
            // Playback begins in onPrepared after prepareAsync. End of track and errors both
            // report through onStopBGMusic. Returning false from onError makes MediaPlayer also
            // call the completion listener.
            PC.mpBGMusic = new MediaPlayer();
            PC.mpBGMusic.setLooping(exibindoComRepeticao);
            PC.mpBGMusic.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                PC.mpBGMusic.setDataSource(PC.getContext(), Uri.fromFile(arquivoBGMusic));
                PC.mpBGMusic.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        PC.mpBGMusic.start();
                    }
                });
                PC.mpBGMusic.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        PC.midiPlayerListenerReproduzir.onStopBGMusic();
                    }
                });
                PC.mpBGMusic.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        Toast.makeText(PC.getContext(), R.string.msgErroAbrirBGMusic, Toast.LENGTH_SHORT).show();
                        PC.midiPlayerListenerReproduzir.onStopBGMusic();
                        return false;
                    }
                });
                PC.mpBGMusic.prepareAsync();

                // Buttons switch to the playing look as soon as preparation has been requested,
                // before onPrepared fires.
                for (Pair<View, RepositorioDrawablesPlayRecHolder> btnPlayRec : btnsPlay) {
                    btnPlayRec.first.setBackground(btnPlayRec.second.dwbsPlayOn.dPress);
                }
                for (Pair<View, RepositorioDrawablesPlayRecHolder> btnPlayRec : btnsRec) {
                    btnPlayRec.first.setBackground(btnPlayRec.second.dwbsStopDir.dStatelist);
                }

            } catch (Exception e) {
                PC.midiPlayerListenerReproduzir.onStopBGMusic();
                Toast.makeText(PC.getContext(), R.string.msgErroAbrirBGMusic, Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
    }

    /**
     * Click do botão Rec/Gravar.
     */
    public class BtnRecordClickListener extends GerenciadorLayout.AbstractBtnPlayRecClickListener {
        public BtnRecordClickListener(PainelCentralPrincipal PC) {
            super(PC);
        }

        /**
         * Recording starts only when nothing is running: recorder stopped, MIDIPlayer absent or
         * stopped, and no background player. While recording, this click does nothing, because the
         * play button (showing stop) ends the recording. If playback of either kind is running or
         * paused, the click stops it instead.
         */
        @Override
        public void onClick(View v) {
            if (PC.gravadorMidi.isEstadoParado() && (PC.midiPlayer == null || PC.midiPlayer.isEstadoParado()) && PC.mpBGMusic == null) {
                PC.gravadorMidi.iniciarGravacao(aa().teclado.tecladoConfiguration.pressaoHabilitada, aa().baixaria.baixariaConfiguration.pressaoHabilitada);

                for (Pair<View, RepositorioDrawablesPlayRecHolder> btnPlayRec : btnsPlay) {
                    // While recording, play buttons show the left stop mark and rec buttons the
                    // pressed rec-on look.
                    btnPlayRec.first.setBackground(btnPlayRec.second.dwbsStopEsq.dStatelist);
                }
                for (Pair<View, RepositorioDrawablesPlayRecHolder> btnPlayRec : btnsRec) {
                    btnPlayRec.first.setBackground(btnPlayRec.second.dwbsRecOn.dPress);
                }

                // Loads the recording interstitial when a recording starts.
                aa().gerenciadorAds.carregarInterstitial(GerenciadorAds.MAP_ID_INTERSTITIAL_GRAVACAO, false);
            } else if ((PC.midiPlayer != null && PC.midiPlayer.isEstadoReproduzindo()) ||
                    (PC.midiPlayer != null && PC.midiPlayer.isEstadoPausado()) ||
                    PC.mpBGMusic != null) {
                //finaliza a reproducao
                if (PC.midiPlayer != null) {
                    PC.midiPlayer.parar();
                }
                if (PC.mpBGMusic != null) {
                    // Stopping the background player also reports onStopBGMusic.
                    PC.mpBGMusic.stop();
                    PC.midiPlayerListenerReproduzir.onStopBGMusic();
                }
                restaurarDrawablesBtnPlaybackRecord();
            }
        }
    }

    /**
     * A movement limit on a vertical drag delta. getCalculoGap gives the current position,
     * getLimiarGap the limit, and isCalculoGapIsMaiorLimiar picks the rule: block when position
     * plus delta is above the limit (default) or below it. Defaults are limit 0, always active and
     * an empty message.
     */
    public static abstract class AbstractRestricaoMovimento {
        public abstract float getCalculoGap();

        public boolean isCalculoGapIsMaiorLimiar() {
            return true;
        }

        public float getLimiarGap() {
            return 0;
        }

        /**
         * Se falso a restrição é ignorada.
         */
        protected boolean isAtivo() {
            return true;
        }

        /**
         * @return mensagem descrevendo o bloqueio
         */
        public String getMsg() {
            return "";
        }


        public float aplicar(float deltaClamp) {
            float calculoGap = getCalculoGap();
            float limiarGap = getLimiarGap();
            boolean bloqueado = avaliar(calculoGap, limiarGap, deltaClamp);

            // When blocked, the delta becomes exactly the distance to the limit, and it may even
            // change sign. Example with the "greater" rule and limit 0: position 30 and delta -10
            // give 20 > 0, so the result is -30, which pulls the position back to 0.
            float finalDelta = bloqueado ? limiarGap - calculoGap : deltaClamp;

            return finalDelta;
        }

        public boolean avaliar(float plusCalculoGap) {
            return avaliar(getCalculoGap(), getLimiarGap(), plusCalculoGap);
        }

        /**
         * @return verdadeiro se o movimento deve ser bloqueado, i.e se {@code calculoGap + plusCalculoGap} passou do limiar
         * ({@code >} quando {@link #isCalculoGapIsMaiorLimiar()}, {@code <} caso contrário).
         */
        public boolean avaliar(float calculoGap, float limiarGap, float plusCalculoGap) {
            boolean bloqueio = false;
            if (isAtivo()) {
                // An inactive restriction never blocks, so aplicar returns the delta unchanged.
                bloqueio = isCalculoGapIsMaiorLimiar() ? calculoGap + plusCalculoGap > limiarGap : calculoGap + plusCalculoGap < limiarGap;
            }

            return bloqueio;
        }
    }

    /**
     * Only ESTILO_PAINEL_FOLE_INFOS_RETANGULAR has its own size in criarBtnBranco; the other style
     * keeps the -1 sizes.
     */
    public enum TipoEstiloBtnBranco {
        ESTILO_PCC_RETANGULAR,
        ESTILO_PAINEL_FOLE_INFOS_RETANGULAR;
    }

    /**
     * Released, pressed and state-list drawables for one button state; the play/rec code mostly
     * sets dStatelist or dPress as backgrounds.
     */
    public static class DrawablesBtn {
        public Drawable dSolto;
        public Drawable dPress;
        public Drawable dStatelist;

        public DrawablesBtn(Drawable dSolto, Drawable dPress, Drawable dStatelist) {
            this.dSolto = dSolto;
            this.dPress = dPress;
            this.dStatelist = dStatelist;
        }

        public void dump() {

        }
    }


    /**
     * Each listener keeps its own lists of play and rec buttons, paired with their drawable sets.
     * addListenersPlayRec registers the same pairs in both listeners, so either listener can
     * repaint every play and rec button.
     */
    abstract static class AbstractBtnPlayRecClickListener implements View.OnClickListener {
        public List<Pair<View, RepositorioDrawablesPlayRecHolder>> btnsPlay = new ArrayList<>();
        public List<Pair<View, RepositorioDrawablesPlayRecHolder>> btnsRec = new ArrayList<>();

        public PainelCentralPrincipal PC;

        public AbstractBtnPlayRecClickListener(PainelCentralPrincipal PC) {
            this.PC = PC;
        }

        public void addBtnPlay(View btn, RepositorioDrawablesPlayRecHolder drawables) {
            addBtn(btnsPlay, btn, drawables);
        }

        public void addBtnRec(View btn, RepositorioDrawablesPlayRecHolder drawables) {
            addBtn(btnsRec, btn, drawables);
        }

        private void addBtn(List<Pair<View, RepositorioDrawablesPlayRecHolder>> btns, View btn, RepositorioDrawablesPlayRecHolder drawables) {
            btns.add(Pair.create(btn, drawables));
        }

        /**
         * Returns every play and rec button to its idle "off" state list.
         */
        public void restaurarDrawablesBtnPlaybackRecord() {
            for (Pair<View, RepositorioDrawablesPlayRecHolder> btnPlayRec : btnsPlay) {
                btnPlayRec.first.setBackground(btnPlayRec.second.dwbsPlayOff.dStatelist);
            }
            for (Pair<View, RepositorioDrawablesPlayRecHolder> btnPlayRec : btnsRec) {
                btnPlayRec.first.setBackground(btnPlayRec.second.dwbsRecOff.dStatelist);
            }
        }
    }

    public void onBtnConfiguracoesGeraisClick(String origemAnalytics) {
        Bundle params = getBundleParamsConfiguracoesHelper(origemAnalytics);
        iniciarActivityInterna(AbstractActivityInternaView.TipoActivityInterna.CONFIGURACOES_GERAIS, params);
    }

    public void fecharTodosPaineisAjustes(final Runnable onFimAnimacao) {
        // The keyboard panel is checked first, and only one open panel is closed. Its toggle
        // button is unchecked before the closing animation, and onFimAnimacao runs when that
        // animation ends, or at once if no panel is open.
        final AbstractPainelAjustes paineAjstesAberto = aa().painelAjustesTeclado.isAberto ? aa().painelAjustesTeclado : aa().painelAjustesBaixos.isAberto ? aa().painelAjustesBaixos : null;
        if (paineAjstesAberto != null) {
            (paineAjstesAberto == aa().painelAjustesTeclado
                    ? aa().PC.btnAjustesTeclado
                    : aa().PC.btnAjustesBaixos).setChecked(false);
            aa().abrirPainelAjustes(paineAjstesAberto, false, new ObvaVoActivity.OnAnimacaoPainelAjustesListener() {
                @Override
                public void onTerminouAnimar(boolean inicioAnimacaoExibir) {
                    dispatchRunnable(onFimAnimacao);
                }
            }, true);
        } else {
            dispatchRunnable(onFimAnimacao);
        }
    }

    public void inicilizarPoolBaloesNotas() {
        // Created once: six balloons are added to the root, each invisible until used. Later calls
        // do nothing until destruirPoolBaloesNotas clears the pool.
        if (poolBalaoExibirNotas == null) {
            poolBalaoExibirNotas = new BalaoExibirNotasHolder[6];
            for (int i = 0; i < poolBalaoExibirNotas.length; i++) {
                poolBalaoExibirNotas[i] = new BalaoExibirNotasHolder(criarBalaoExibirNotas(aa()));
                aa().addViewAoRootGlobal(poolBalaoExibirNotas[i].balao);
            }
        }
    }

    public void destruirPoolBaloesNotas() {
        if (this.poolBalaoExibirNotas == null) {
            return;
        }

        // Skipped while either layout is showing balloons; in that case the pool is kept and a
        // later call has to try again.
        if (!aa().teclado.getLayoutConfiguration().exibindoBalaoExibirNotas && !aa().baixaria.getLayoutConfiguration().exibindoBalaoExibirNotas) {
            for (BalaoExibirNotasHolder bh : poolBalaoExibirNotas) {
                removerViewFromParent(bh.balao);
            }

            //remove todas as referencias aos holders nos botoes.
            for (Botao b : aa().teclado.getLayoutConfiguration().arrayBotoes) {
                b.bhAtual = null;
            }
            for (Botao b : aa().baixaria.getLayoutConfiguration().arrayBotoes) {
                b.bhAtual = null;
            }

            poolBalaoExibirNotas = null;
        }
    }

    TextView criarBalaoExibirNotas(Context c) {
        TextView v = new TextViewNoHasOverlap(c);
        v.setTextColor(Color.WHITE);
        // Text size is 26 on screens where ehTela7Mais is true and 23 otherwise.
        v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ehTela7Mais() ? 26 : 23);
        v.setGravity(Gravity.CENTER);
        v.setLineSpacing(Util.getDp(0), 0.6f);
        // Before Lollipop, a negative top padding of one line height times the 0.6 spacing
        // multiplier shifts the text upward.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            final int shiftPadding = -Math.round(v.getLineHeight() * v.getLineSpacingMultiplier());
            v.setPadding(0, shiftPadding, 0, 0);
        }

        // Side length from getDp: 65 on smaller screens, 80 when ehTelaExatamente7, 95 on the
        // remaining screens where ehTela7Mais is true.
        int size = !ehTela7Mais() ? Util.getDp(65) : (ehTelaExatamente7() ? Util.getDp(80) : Util.getDp(95));

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
        v.setBackgroundResource(R.drawable.balao_exibir_notas_um);
        // 230 of 255 leaves the background slightly translucent.
        v.getBackground().setAlpha(230);
        v.setLayoutParams(lp);
        v.setVisibility(View.INVISIBLE);
        return v;
    }

    /**
     * Obtém um balão livre do pool, ou o primeiro caso nenhum esteja livre.
     */
    public BalaoExibirNotasHolder getBalaoExibirNotas() {
        BalaoExibirNotasHolder holder = null;

        // A balloon is free only when it is released and has no hide animation running. The pool
        // must already be initialised.
        for (BalaoExibirNotasHolder bh : poolBalaoExibirNotas) {
            if (bh.liberado && bh.animCtrl == null) {
                holder = bh;
                break;
            }
        }

        if (holder == null) {
            // With all six busy, slot 0 is taken over even though it is still in use.
            holder = poolBalaoExibirNotas[0];
        }

        holder.liberado = false;
        return holder;
    }

    /**
     * Libera o balão e o oculta com uma animação de fade.
     */
    public void liberarBalaoExibirNotas(final BalaoExibirNotasHolder balaoExibirNotasHolder) {
        // Marked released at once, but getBalaoExibirNotas still skips it until the fade ends and
        // animCtrl is cleared.
        balaoExibirNotasHolder.liberado = true;

        if (balaoExibirNotasHolder.animCtrl != null) {
            // Cancels an earlier hide before starting a new one, so only one hide runs per
            // balloon.
            balaoExibirNotasHolder.animCtrl.cancel();
        }


        balaoExibirNotasHolder.animCtrl = ViewCompat.animate(balaoExibirNotasHolder.balao)
                .alpha(0)
                .setInterpolator(Util.linearInterpolator)
                .setDuration(70)
                .setListener(new ViewPropertyAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(View v) {
                        balaoExibirNotasHolder.balao.setVisibility(View.INVISIBLE);
                        // Alpha is restored to 1 after hiding so the next use shows at full
                        // opacity.
                        balaoExibirNotasHolder.balao.setAlpha(1);
                        balaoExibirNotasHolder.animCtrl = null;
                    }

                    @Override
                    public void onAnimationCancel(View v) {
                    }
                });
        balaoExibirNotasHolder.animCtrl.start();

    }

    public class BalaoExibirNotasHolder {
        public TextView balao;
        public boolean liberado = true;
        /**
         * Animação de ocultar em andamento, ou nulo.
         */
        public ViewPropertyAnimatorCompat animCtrl;
        public ViewGroup.LayoutParams lpBalao;

        public BalaoExibirNotasHolder(TextView balao) {
            this.balao = balao;
        }

        public void setText(String text) {
            balao.setText(text);
        }

        @Override
        public String toString() {
            return "BalaoExibirNotasHolder{" +
                    "liberado=" + liberado +
                    ", txt=" + balao.getText() +
                    '}';
        }
    }


    public void removerTodosToquesColidersForcarSeNaoTiverMidiPlayer() {
        // Both detectors are null-checked because either layout may not have one.
        if (aa().teclado.getLayoutConfiguration().detectorColisao != null) {
            aa().teclado.getLayoutConfiguration().detectorColisao.removerTodosToquesForcarSeNaoTiverMidiPlayer();
        }
        if (aa().baixaria.getLayoutConfiguration().detectorColisao != null) {
            aa().baixaria.getLayoutConfiguration().detectorColisao.removerTodosToquesForcarSeNaoTiverMidiPlayer();
        }
    }

    void onBtnAAStoreClick(String origemAnalyticas) {
        // Opens the store at its first page.
        aa().gl.iniciarActivityInterna(AbstractActivityInternaView.TipoActivityInterna.AA_STORE, getBundleParamsAAStoreHelper(0, origemAnalyticas));
    }

    /**
     * Cria um botão no estilo informado.
     */
    public View criarBtnBranco(Context context, TipoEstiloBtnBranco tipoEstilo, boolean addOrNaoBtnVVG, int strResIdTip, View.OnClickListener listener) {
        Button btn = new Button(context);

        // -1 means no tip.
        if (strResIdTip != -1) {
            Util.setarTip(btn, aa(), strResIdTip);
        }

        // -1 equals MATCH_PARENT, so a style without a case fills its parent in both directions.
        int w = -1;
        int h = -1;
        switch (tipoEstilo) {
            case ESTILO_PAINEL_FOLE_INFOS_RETANGULAR:
                w = context.getResources().getDimensionPixelSize(R.dimen.larguraBtnsPainelCentralCompacto);
                h = context.getResources().getDimensionPixelSize(R.dimen.alturaBtnsPainelCentralCompacto);

                //aumenta a altura em alguns dps
                h += getDp(ehTela7Mais() ? 8 : 2);
                break;
        }


        FrameLayout.LayoutParams lpBtnConfiguracoesGerais = new FrameLayout.LayoutParams(w, h);
        btn.setLayoutParams(lpBtnConfiguracoesGerais);

        btn.setOnClickListener(listener);
        // When false, the caller must add the button to a parent itself.
        if (addOrNaoBtnVVG) {
            aa().rlGlobalAccordion.addView(btn);
        }
        return btn;
    }

    public int getResDwbBgBtnPressPCCPainelFole() {
        return R.drawable.bg_btn_pcc_press;
    }

    public int getResDwbBgBtnSoltoPCCPainelFole() {

        return R.drawable.bg_btn_pcc_solto;
    }

    public int[] getResDwbBgBtnInfEsqPCCPainelFole() {
        // Each array is ordered {released, pressed}; the generators below index it as 0 and 1.
        return new int[]{R.drawable.bg_btn_pcc_inf_esq_solto, R.drawable.bg_btn_pcc_inf_esq_press};
    }

    public int[] getResDwbBgBtnInfDirPCCPainelFole() {
        return new int[]{R.drawable.bg_btn_pcc_inf_dir_solto, R.drawable.bg_btn_pcc_inf_dir_press};
    }

    /**
     * Builds three variants on the lower-left background; the sizes come from the button's layout
     * params, so those must be set first. The mark is scaled to 95% of the padding: 0.77 × 0.95 =
     * 0.7315. The "on" variant uses padding 0.80, mark 0.76 and a centre moved to (0.59, 0.45);
     * stop uses centre x 0.58.
     */
    public void gerarDwbBtnPlayPCCPainelFole(View btnPlay, RepositorioDrawablesPlayRecHolder rd) {
        int[] resDwbInf = getResDwbBgBtnInfEsqPCCPainelFole();
        PointF paddingDefault = new PointF(0.77f, 0.77f);
        PointF centroDefaultEntreMarcaEBackground = new PointF(0.60f, 0.46f);
        PointF marcaScaleRedut = new PointF(paddingDefault.x * 0.95f, paddingDefault.y * 0.95f);
        rd.dwbsPlayOff = criarBtnSelectorDrawableUtil(btnPlay.getContext(), resDwbInf[0], resDwbInf[1], aa().PC.getResDwbMarcaPlayOff(), paddingDefault, marcaScaleRedut, centroDefaultEntreMarcaEBackground, centroDefaultEntreMarcaEBackground, 0, btnPlay.getLayoutParams().width, btnPlay.getLayoutParams().height, true);
        PointF paddingOn = new PointF(paddingDefault.x + 0.03f, paddingDefault.y + 0.03f);
        PointF centroOn = new PointF(centroDefaultEntreMarcaEBackground.x - 0.01f, centroDefaultEntreMarcaEBackground.y - 0.01f);
        PointF marcaScaleReduitOn = new PointF(paddingOn.x * 0.95f, paddingOn.y * 0.95f);
        rd.dwbsPlayOn = criarBtnSelectorDrawableUtil(btnPlay.getContext(), resDwbInf[0], resDwbInf[1], aa().PC.getResDwbMarcaPlayOn(), paddingOn, marcaScaleReduitOn, centroOn, centroOn, 0, btnPlay.getLayoutParams().width, btnPlay.getLayoutParams().height, true);
        PointF centroStopEsq = new PointF(0.58f, centroDefaultEntreMarcaEBackground.y);
        rd.dwbsStopEsq = criarBtnSelectorDrawableUtil(btnPlay.getContext(), resDwbInf[0], resDwbInf[1], aa().PC.getResDwbMarcaStop(), paddingDefault, marcaScaleRedut, centroStopEsq, centroStopEsq, 0, btnPlay.getLayoutParams().width, btnPlay.getLayoutParams().height, true);
    }

    /**
     * Mirrors the play button on the lower-right background with centre x 0.42. Rec-on passes -1
     * instead of the released background, zero padding and a fixed mark scale of 0.71.
     */
    public void gerarDwbBtnRecPCCPainelFole(View btnRec, RepositorioDrawablesPlayRecHolder rd) {
        int[] resDwbInf = getResDwbBgBtnInfDirPCCPainelFole();
        PointF paddingDefault = new PointF(0.77f, 0.77f);
        PointF centroDefaultEntreMarcaEBackground = new PointF(0.42f, 0.46f);
        PointF marcaScaleRedut = new PointF(paddingDefault.x * 0.95f, paddingDefault.y * 0.95f);
        rd.dwbsRecOff = criarBtnSelectorDrawableUtil(btnRec.getContext(), resDwbInf[0], resDwbInf[1], aa().PC.getResDwbMarcaRecOff(), paddingDefault, marcaScaleRedut, centroDefaultEntreMarcaEBackground, centroDefaultEntreMarcaEBackground, 0, btnRec.getLayoutParams().width, btnRec.getLayoutParams().height, true);
        rd.dwbsRecOn = criarBtnSelectorDrawableUtil(btnRec.getContext(), -1, resDwbInf[1], aa().PC.getResDwbMarcaRecOn(), new PointF(), new PointF(0.71f, 0.71f), new PointF(), centroDefaultEntreMarcaEBackground, 0, btnRec.getLayoutParams().width, btnRec.getLayoutParams().height, true);
        PointF centroStopEsq = new PointF(centroDefaultEntreMarcaEBackground.x, centroDefaultEntreMarcaEBackground.y);
        rd.dwbsStopDir = criarBtnSelectorDrawableUtil(btnRec.getContext(), resDwbInf[0], resDwbInf[1], aa().PC.getResDwbMarcaStop(), paddingDefault, marcaScaleRedut, centroStopEsq, centroStopEsq, 0, btnRec.getLayoutParams().width, btnRec.getLayoutParams().height, true);
    }

    public void gerarDwbBtnConfigGeraisPCCPainelFole(View btnConfig) {
        gerarDwbBtnPCCPainelFoleQuadrado(btnConfig, R.drawable.marca_config_gerais_pc_tiny);
    }

    /**
     * Uses the square released/pressed PCC backgrounds with padding 0.72 and mark scale 0.684, and
     * sets the state list as the background directly. Unlike the play/rec generators, it passes
     * false as the last argument.
     */
    public void gerarDwbBtnPCCPainelFoleQuadrado(View btnConfig, int resDwbMarcaParaGerar) {
        PointF paddingDefault = new PointF(0.72f, 0.72f);
        PointF centroDefaultEntreMarcaEBackground = new PointF(0.50f, 0.46f);
        PointF marcaScaleRedut = new PointF(paddingDefault.x * 0.95f, paddingDefault.y * 0.95f);
        DrawablesBtn dwb = criarBtnSelectorDrawableUtil(btnConfig.getContext(), getResDwbBgBtnSoltoPCCPainelFole(), getResDwbBgBtnPressPCCPainelFole(), resDwbMarcaParaGerar, paddingDefault, marcaScaleRedut, centroDefaultEntreMarcaEBackground, centroDefaultEntreMarcaEBackground, 0, btnConfig.getLayoutParams().width, btnConfig.getLayoutParams().height, false);
        btnConfig.setBackground(dwb.dStatelist);
    }

    public void addListenersPlayRec(View onlyPlay, View onlyRec, RepositorioDrawablesPlayRecHolder rd) {
        // onlyRec must be non-null whenever onlyPlay is. Both views are registered in both
        // listeners so either click handler can repaint every play and rec button.
        if (onlyPlay != null) {
            onlyPlay.setOnClickListener(btnPlayClickListener);
            onlyRec.setOnClickListener(btnRecordClickListener);
            btnPlayClickListener.addBtnPlay(onlyPlay, rd);
            btnPlayClickListener.addBtnRec(onlyRec, rd);
            btnRecordClickListener.addBtnPlay(onlyPlay, rd);
            btnRecordClickListener.addBtnRec(onlyRec, rd);
        }
    }

    /**
     * Rola a ListView pela diferença entre os dois valores, animando se {@code animar} for verdadeiro.
     */
    public static ValueAnimator animarListViewRolar(final ListView lv, int targetY, int cY, boolean animar) {
        // The animator runs from targetY to cY, and each update scrolls by the step since the
        // previous value. antes starts at 0, so the steps add up to the last value, cY. Example:
        // with animar false, a single update at 400 (cY) scrolls by 400. A null ListView just
        // skips scrolling.
        ValueAnimator animator = ValueAnimator.ofInt(targetY, cY);
        animator.setDuration(animar ? 300 : 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            int antes;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int virtualscrollY = (int) animation.getAnimatedValue();
                int diffYParaRola = virtualscrollY - antes;
                antes = virtualscrollY;
                if (lv != null) {
                    lv.smoothScrollBy(diffYParaRola, 0);
                }
            }
        });

        animator.start();
        return animator;
    }

    public LayoutConfiguration getLayoutConfigurationByRegiao(Registro.RegiaoRegistro regiao) {
        AbstractLayoutDeBotoesConfiguration config = null;
        // Both bass regions share baixaria's configuration; any other region returns null.
        switch (regiao) {
            case TECLADO:
                config = aa().teclado.tecladoConfiguration;
                break;
            case BAIXOS_ACORDES:
            case BAIXOS_NOTAS:
                config = aa().baixaria.baixariaConfiguration;
                break;
        }

        return config;
    }

}
