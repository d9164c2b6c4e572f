package com.obvavo.app.ads;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.app.GerenciadorLayout;
import com.obvavo.app.inappbilling.InAppManager;
import com.obvavo.app.util.Util;
import com.obvavo.app.view.AbstractActivityInternaView;
import com.obvavo.free.R;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Anúncios AdMob do app: banner da tela principal, anúncio do dialog de fechar o app,
 * interstitials e o vídeo premiado que libera um item temporariamente. Com "outros.ads" comprado
 * nenhum banner ou interstitial é exibido. Um anúncio que não carrega apenas não aparece.
 */
public class GerenciadorAds {

    static final String TAG = "GerenciadorAds";

    public static final int MAP_ID_INTERSTITIAL_LIBERAR_SUBINAPP = 1;
    public static final int MAP_ID_INTERSTITIAL_GRAVACAO = 2;
    public static final int MAP_ID_INTERSTITIAL_DURANTE = 3;
    public static final int MAP_ID_BANNER_TELA_PRINCIPAL = 4;
    public static final int MAP_ID_NATIVE_DIALOG_FECHAR_APP = 5;
    public static final int MAP_ID_REWARDED_VIDEO = 6;

    /**
     * Chave do manifest com o App ID do AdMob.
     */
    static final String KEY_META_DATA_ADMOB_APP_ID = "com.google.android.gms.ads.APPLICATION_ID";
    static final String ADMOB_APP_ID_TESTE = "ca-app-pub-3940256099942544~3347511713";

    /*
     * Blocos de anúncio de amostra publicados pelo Google, que só servem anúncios de teste; os
     * blocos do app não constam deste código.
     */
    static final String AD_UNIT_BANNER = "ca-app-pub-3940256099942544/6300978111";
    static final String AD_UNIT_INTERSTITIAL = "ca-app-pub-3940256099942544/1033173712";
    static final String AD_UNIT_REWARDED_VIDEO = "ca-app-pub-3940256099942544/5224354917";
    static final String AD_UNIT_NATIVE_EXPRESS = "ca-app-pub-3940256099942544/2247696110";

    static final long DELAY_INTERSTITIAL_DURANTE_MS = TimeUnit.MINUTES.toMillis(4);
    static final int LARGURA_NATIVE_DIALOG_FECHAR_DP = 320;
    static final int ALTURA_NATIVE_DIALOG_FECHAR_DP = 250;

    public static String[] testIdDevicesAdmob = new String[]{AdRequest.DEVICE_ID_EMULATOR};

    /**
     * True entre onStart e onStop: só então um interstitial pode abrir.
     */
    public boolean isEntreStartEOnstop;

    /**
     * Marcado antes de abrir uma activity do próprio app (ex.: seletor de áudio); enquanto isso o
     * interstitial agendado não abre. Volta a false no próximo onStart.
     */
    public boolean veioDeActivityInternaApp;

    public ViewGroup lContainerBannerTelaPrincipal;
    public Map<Integer, AdViewWrapper> mapBannersAdViews = new HashMap<>();
    public RequisicaoDelayed requisicaoDelayedInterstitialDurante;
    public RewardedVideoWrapper rewardedVideolWrapper;

    boolean bannerFechadoPeloUsuario;
    final Handler handler = new Handler(Looper.getMainLooper());

    public static boolean isTestAds() {
        return Util.dev;
    }

    /**
     * O App ID de teste em modo de teste; senão o do manifest, ou null se não houver.
     */
    public static String getAdmobAppId() {
        if (isTestAds()) return ADMOB_APP_ID_TESTE;
        Context ctx = Util.appCtx();
        try {
            ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            return ai.metaData != null ? ai.metaData.getString(KEY_META_DATA_ADMOB_APP_ID) : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getStrNameMapIdAdUtil(int mapId) {
        switch (mapId) {
            case MAP_ID_INTERSTITIAL_LIBERAR_SUBINAPP:
                return "INTERSTITIAL_LIBERAR_SUBINAPP";
            case MAP_ID_INTERSTITIAL_GRAVACAO:
                return "INTERSTITIAL_GRAVACAO";
            case MAP_ID_INTERSTITIAL_DURANTE:
                return "INTERSTITIAL_DURANTE";
            case MAP_ID_BANNER_TELA_PRINCIPAL:
                return "BANNER_TELA_PRINCIPAL";
            case MAP_ID_NATIVE_DIALOG_FECHAR_APP:
                return "NATIVE_DIALOG_FECHAR_APP";
            case MAP_ID_REWARDED_VIDEO:
                return "REWARDED_VIDEO";
            default:
                return "DESCONHECIDO_" + mapId;
        }
    }

    static AdRequest criarAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (isTestAds()) {
            for (String idTestDevice : testIdDevicesAdmob) builder.addTestDevice(idTestDevice);
        }
        return builder.build();
    }

    /**
     * "outros.ads" comprado (ou "todosinapps").
     */
    boolean anunciosRemovidos() {
        ObvaVoActivity aa = Util.aa();
        return aa != null && aa.inAppManager != null && aa.inAppManager.comprouInApp(InAppManager.SKU_REMOVER_ADS, true, null);
    }

    // ===============================================
    //              Ciclo de vida
    // ===============================================

    public void onCreate() {
        requisicaoDelayedInterstitialDurante = new RequisicaoDelayed(MAP_ID_INTERSTITIAL_DURANTE, DELAY_INTERSTITIAL_DURANTE_MS);
        carregarRewardedVideo(false, null);

        if (anunciosRemovidos()) return;
        criarBannerTelaPrincipal();
        criarAdDialogFecharApp();
    }

    public void onStart() {
        isEntreStartEOnstop = true;
        veioDeActivityInternaApp = false;
    }

    public void onStop() {
        isEntreStartEOnstop = false;
    }

    public void onPause() {
        for (AdViewWrapper wrapper : mapBannersAdViews.values()) wrapper.pause(false);
        if (rewardedVideolWrapper != null) rewardedVideolWrapper.rvAd.pause(Util.aa());
    }

    /**
     * Retoma apenas os anúncios visíveis.
     */
    public void onResume() {
        for (AdViewWrapper wrapper : mapBannersAdViews.values()) {
            if (wrapper.adView != null && wrapper.adView.getVisibility() == View.VISIBLE) wrapper.resume();
        }
        if (rewardedVideolWrapper != null) rewardedVideolWrapper.rvAd.resume(Util.aa());
    }

    public void onDestroy() {
        if (requisicaoDelayedInterstitialDurante != null) requisicaoDelayedInterstitialDurante.cancelar();
        for (AdViewWrapper wrapper : mapBannersAdViews.values()) wrapper.destroy();
        mapBannersAdViews.clear();
        if (rewardedVideolWrapper != null) {
            rewardedVideolWrapper.rvAd.destroy(Util.aa());
            rewardedVideolWrapper = null;
        }
    }

    // ===============================================
    //              Banner da tela principal
    // ===============================================

    void criarBannerTelaPrincipal() {
        final AdViewWrapper banner = new AdViewWrapper(MAP_ID_BANNER_TELA_PRINCIPAL, null);
        banner.setAdUnitId(AD_UNIT_BANNER);
        banner.setAdSize(AdSize.SMART_BANNER);
        banner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                banner.isLoaded = true;
                if (!bannerFechadoPeloUsuario)
                    exibirOuOcultarContainerEBannerTelaPrincipal(true, false, false, null);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d(TAG, "banner tela principal não carregou, erro: " + errorCode);
            }
        });
        mapBannersAdViews.put(MAP_ID_BANNER_TELA_PRINCIPAL, banner);
        lContainerBannerTelaPrincipal = criarContainerBanner(banner.adView);
        banner.loadAd();
    }

    /**
     * O banner no topo da tela, com os botões de fechar (até o próximo início do app) e de remover
     * anúncios (abre a página da loja).
     */
    ViewGroup criarContainerBanner(View adView) {
        ObvaVoActivity aa = Util.aa();
        FrameLayout container = new FrameLayout(aa);
        container.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        container.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        ImageView btnFechar = new ImageView(aa);
        btnFechar.setId(R.id.btnFecharContainerBannerTelaPrincipal);
        btnFechar.setImageResource(R.drawable.icn_fechar_ads_tiny);
        btnFechar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bannerFechadoPeloUsuario = true;
                exibirOuOcultarContainerEBannerTelaPrincipal(false, true, false, null);
            }
        });
        container.addView(btnFechar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        ImageView btnRemoverAds = new ImageView(aa);
        btnRemoverAds.setId(R.id.btnRemoverAdsContainerBannerTelaPrincipal);
        btnRemoverAds.setImageResource(R.drawable.icn_inapp_page_aastore_remover_ads);
        btnRemoverAds.setAdjustViewBounds(true);
        btnRemoverAds.setMaxHeight(Util.getDp(24));
        btnRemoverAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A página de remover anúncios é a última da loja.
                Util.aa().gl.iniciarActivityInterna(AbstractActivityInternaView.TipoActivityInterna.AA_STORE,
                        GerenciadorLayout.getBundleParamsAAStoreHelper(Util.isDBA() ? 3 : 4, "banner_tela_principal"));
            }
        });
        container.addView(btnRemoverAds, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        return container;
    }

    public boolean isBannerTelaPrincipalAdicionadoEExibindo() {
        return lContainerBannerTelaPrincipal != null && lContainerBannerTelaPrincipal.getParent() != null
                && lContainerBannerTelaPrincipal.getVisibility() == View.VISIBLE;
    }

    /**
     * Exibe o banner (só se carregado, não fechado e com anúncios não removidos) ou o oculta.
     *
     * @param removerContainer ao ocultar, tira o container da tela
     * @param destruirBanner   ao ocultar, destrói o banner de vez (anúncios removidos)
     * @param onFim            roda ao final, em qualquer caso
     */
    public void exibirOuOcultarContainerEBannerTelaPrincipal(boolean exibir, boolean removerContainer, boolean destruirBanner, Runnable onFim) {
        AdViewWrapper banner = mapBannersAdViews.get(MAP_ID_BANNER_TELA_PRINCIPAL);
        if (exibir) {
            if (lContainerBannerTelaPrincipal != null && banner != null && banner.isLoaded && !anunciosRemovidos()) {
                if (lContainerBannerTelaPrincipal.getParent() == null)
                    Util.aa().addViewAoRootGlobal(lContainerBannerTelaPrincipal, true);
                lContainerBannerTelaPrincipal.setVisibility(View.VISIBLE);
                banner.setarVisibilidadeELifecycle(View.VISIBLE);
            }
        } else if (lContainerBannerTelaPrincipal != null) {
            lContainerBannerTelaPrincipal.setVisibility(View.GONE);
            if (banner != null) banner.setarVisibilidadeELifecycle(View.GONE);
            if (removerContainer || destruirBanner) Util.removerViewFromParent(lContainerBannerTelaPrincipal);
            if (destruirBanner) {
                if (banner != null) banner.destroy();
                mapBannersAdViews.remove(MAP_ID_BANNER_TELA_PRINCIPAL);
                lContainerBannerTelaPrincipal = null;
            }
        }
        if (onFim != null) onFim.run();
    }

    /**
     * Algo que cobria o banner foi fechado: volta a exibi-lo se ele já estava na tela.
     */
    public void onFechouAlgoQueBloqueiaBannerTelaPrincipal(String origem) {
        Log.d(TAG, "onFechouAlgoQueBloqueiaBannerTelaPrincipal(): " + origem);
        if (lContainerBannerTelaPrincipal != null && lContainerBannerTelaPrincipal.getParent() != null && !bannerFechadoPeloUsuario)
            exibirOuOcultarContainerEBannerTelaPrincipal(true, false, false, null);
    }

    // ===============================================
    //              Anúncio do dialog de fechar o app
    // ===============================================

    void criarAdDialogFecharApp() {
        final AdViewWrapper nativeAd = new AdViewWrapper(MAP_ID_NATIVE_DIALOG_FECHAR_APP, null);
        nativeAd.setAdUnitId(AD_UNIT_NATIVE_EXPRESS);
        nativeAd.setAdSize(new AdSize(LARGURA_NATIVE_DIALOG_FECHAR_DP, ALTURA_NATIVE_DIALOG_FECHAR_DP));
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                nativeAd.isLoaded = true;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                nativeAd.isLoaded = false;
                Log.d(TAG, "anúncio do dialog fechar app não carregou, erro: " + errorCode);
            }
        });
        mapBannersAdViews.put(MAP_ID_NATIVE_DIALOG_FECHAR_APP, nativeAd);
        nativeAd.loadAd();
    }

    /**
     * Um NativeExpressAdView já pedindo anúncio, com o tamanho dado em dp.
     */
    public NativeExpressAdView criarNativeAdTest(AdListener listener, int larguraDp, int alturaDp) {
        NativeExpressAdView nativeAd = new NativeExpressAdView(Util.aa());
        nativeAd.setAdSize(new AdSize(larguraDp, alturaDp));
        nativeAd.setAdUnitId(AD_UNIT_NATIVE_EXPRESS);
        if (listener != null) nativeAd.setAdListener(listener);
        nativeAd.loadAd(criarAdRequest());
        return nativeAd;
    }

    // ===============================================
    //              Interstitials
    // ===============================================

    /**
     * Carrega o interstitial de mapId se ainda não estiver carregado. Com exibir, mostra-o se já
     * estiver carregado (sem esperar a carga). Nada acontece com anúncios removidos.
     */
    public void carregarInterstitial(int mapId, boolean exibir) {
        if (anunciosRemovidos()) return;

        ObvaVoActivity aa = Util.aa();
        boolean durante = mapId == MAP_ID_INTERSTITIAL_DURANTE;
        InterstitialAd interstitial = durante ? aa.interstitialDuranteApp : aa.interstitialAd;
        if (interstitial == null) {
            interstitial = criarInterstitial(mapId);
            if (durante) aa.interstitialDuranteApp = interstitial;
            else aa.interstitialAd = interstitial;
        }

        if (exibir && interstitial.isLoaded() && isEntreStartEOnstop) {
            interstitial.show();
        } else if (!interstitial.isLoaded() && !interstitial.isLoading()) {
            interstitial.loadAd(criarAdRequest());
        }
    }

    InterstitialAd criarInterstitial(final int mapId) {
        final InterstitialAd interstitial = new InterstitialAd(Util.aa());
        interstitial.setAdUnitId(AD_UNIT_INTERSTITIAL);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Deixa o próximo pronto.
                if (!anunciosRemovidos()) interstitial.loadAd(criarAdRequest());
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d(TAG, getStrNameMapIdAdUtil(mapId) + " não carregou, erro: " + errorCode);
            }
        });
        return interstitial;
    }

    /**
     * Um interstitial agendado: postar() já o carrega e o exibe depois do atraso, se o app
     * estiver em primeiro plano e fora de uma activity interna.
     */
    public class RequisicaoDelayed implements Runnable {
        final int mapId;
        final long delay;

        RequisicaoDelayed(int mapId, long delay) {
            this.mapId = mapId;
            this.delay = delay;
        }

        public void postar() {
            carregarInterstitial(mapId, false);
            handler.removeCallbacks(this);
            handler.postDelayed(this, delay);
        }

        public void cancelar() {
            handler.removeCallbacks(this);
        }

        @Override
        public void run() {
            if (isEntreStartEOnstop && !veioDeActivityInternaApp) carregarInterstitial(mapId, true);
        }
    }

    // ===============================================
    //              Vídeo premiado
    // ===============================================

    /**
     * Há um vídeo premiado carregado. Se não houver, pede um para a próxima vez.
     */
    public boolean temVideoDisponivel() {
        if (rewardedVideolWrapper != null && rewardedVideolWrapper.rvAd.isLoaded()) return true;
        carregarRewardedVideo(false, null);
        return false;
    }

    /**
     * Com exibir e um vídeo carregado, exibe-o e avisa listener da recompensa e da volta ao app;
     * senão apenas carrega um vídeo.
     */
    public void carregarRewardedVideo(boolean exibir, RewardedVideoRecompensaListener listener) {
        if (rewardedVideolWrapper == null) rewardedVideolWrapper = new RewardedVideoWrapper(Util.aa());

        if (exibir && rewardedVideolWrapper.rvAd.isLoaded()) {
            rewardedVideolWrapper.listener = listener;
            rewardedVideolWrapper.rvAd.show();
        } else {
            rewardedVideolWrapper.carregar();
        }
    }

    public interface RewardedVideoRecompensaListener {
        void onRecompensou();

        void onVoltrouProApp();
    }

    public class RewardedVideoWrapper implements RewardedVideoAdListener {
        public RewardedVideoAd rvAd;
        RewardedVideoRecompensaListener listener;
        boolean carregando;

        RewardedVideoWrapper(Context ctx) {
            rvAd = MobileAds.getRewardedVideoAdInstance(ctx);
            rvAd.setRewardedVideoAdListener(this);
        }

        void carregar() {
            if (rvAd.isLoaded() || carregando) return;
            carregando = true;
            rvAd.loadAd(AD_UNIT_REWARDED_VIDEO, criarAdRequest());
        }

        @Override
        public void onRewardedVideoAdLoaded() {
            carregando = false;
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            carregando = false;
            Log.d(TAG, "vídeo premiado não carregou, erro: " + errorCode);
        }

        @Override
        public void onRewarded(RewardItem rewardItem) {
            if (listener != null) listener.onRecompensou();
        }

        @Override
        public void onRewardedVideoAdClosed() {
            RewardedVideoRecompensaListener l = listener;
            listener = null;
            if (l != null) l.onVoltrouProApp();
            carregar();
        }

        @Override
        public void onRewardedVideoAdOpened() {
        }

        @Override
        public void onRewardedVideoStarted() {
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
        }

        @Override
        public void onRewardedVideoCompleted() {
        }
    }

    /**
     * Tipo do parâmetro do construtor de AdViewWrapper, que não o lê: o bloco de anúncio vai em
     * {@link AdViewWrapper#setAdUnitId(String)}.
     */
    public static class AdInfoHolder {
    }
}
