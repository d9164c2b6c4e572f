/*
 * Wraps a single AdMob view, either a banner or a native express view, picked by the banner id
 * given to the constructor. Every public operation checks the runtime type of adView and forwards
 * the call to the matching view, so callers never cast. If the id matches neither case, adView
 * stays null, every instanceof check fails, and the forwarding methods do nothing.
 */
package com.obvavo.app.ads;

import android.view.View;

import com.obvavo.app.util.Util;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoOptions;

public class AdViewWrapper {

    /**
     * Read only to choose the view type in the constructor and to name the id in toString.
     */
    int idBanner;
    /**
     * Not changed inside this class; it is set from outside and reported by toString.
     */
    public boolean isLoaded = false;
    public View adView;

    public AdViewWrapper(int idBanner, GerenciadorAds.AdInfoHolder adNetworkPrincipal) {
        this.idBanner = idBanner;

        // Any other id leaves adView null, so the size getters return 0 and the forwarding calls
        // are skipped.
        switch (idBanner) {
            case GerenciadorAds.MAP_ID_BANNER_TELA_PRINCIPAL:
                adView = new AdView(Util.aa());
                break;

            case GerenciadorAds.MAP_ID_NATIVE_DIALOG_FECHAR_APP:
                adView = new NativeExpressAdView(Util.aa());
                NativeExpressAdView nativeView = (NativeExpressAdView) adView;

                // Native express ads may carry video, and this makes it start muted.
                VideoOptions videoOptions = new VideoOptions.Builder()
                        .setStartMuted(true)
                        .build();

                nativeView.setVideoOptions(videoOptions);
                break;
        }
    }

    public void setAdUnitId(String codAd) {
        if (adView instanceof AdView) {
            getAdViewAdMob().setAdUnitId(codAd);
        } else if (adView instanceof NativeExpressAdView) {
            getNativeAdViewAdMob().setAdUnitId(codAd);
        }
    }

    public void setAdListener(AdListener listener) {
        if (adView instanceof AdView) {
            getAdViewAdMob().setAdListener(listener);
        } else if (adView instanceof NativeExpressAdView) {
            getNativeAdViewAdMob().setAdListener(listener);
        }
    }

    public void setAdSize(AdSize adSize) {
        if (adView instanceof AdView) {
            getAdViewAdMob().setAdSize(adSize);
        } else if (adView instanceof NativeExpressAdView) {
            getNativeAdViewAdMob().setAdSize(adSize);
        }
    }

    public void loadAd() {
        if (adView instanceof AdView) {
            AdRequest adRequest = getAdRequestAdMob();
            getAdViewAdMob().loadAd(adRequest);
        } else if (adView instanceof NativeExpressAdView) {
            AdRequest adRequest = getAdRequestAdMob();
            getNativeAdViewAdMob().loadAd(adRequest);
        }
    }

    /**
     * Builds a new request on each call. Test device ids are added only while GerenciadorAds
     * reports test mode, so production requests carry none.
     */
    public AdRequest getAdRequestAdMob() {
        AdRequest.Builder builderRequest = new AdRequest.Builder();
        if (GerenciadorAds.isTestAds()) {
            for (String idTestDevice : GerenciadorAds.testIdDevicesAdmob) {
                builderRequest.addTestDevice(idTestDevice);
            }
        }
        return builderRequest.build();
    }

    /**
     * Ties lifecycle to visibility. VISIBLE resumes the ad, and any other value, INVISIBLE or
     * GONE, pauses it with isFinishing false.
     */
    public void setarVisibilidadeELifecycle(int visibility) {
        adView.setVisibility(visibility);

        if (visibility == View.VISIBLE) {
            resume();
        } else {
            pause(false);
        }
    }

    /**
     * The dp height of the view's AdSize is converted to pixels with the application context's
     * density, so a 50 dp banner at density 2.0 gives 100 px.
     */
    public int getAlturaBannerPx() {

        if (isAdMob()) {
            if (adView instanceof AdView) {
                return getAdViewAdMob().getAdSize().getHeightInPixels(Util.appCtx());

            } else if (adView instanceof NativeExpressAdView) {
                return getNativeAdViewAdMob().getAdSize().getHeightInPixels(Util.appCtx());
            }
        }

        // Reached only when adView is neither AdMob type, since isAdMob always returns true.
        return 0;
    }

    public int getLarguraBannerPx() {

        if (isAdMob()) {
            if (adView instanceof AdView) {
                return getAdViewAdMob().getAdSize().getWidthInPixels(Util.appCtx());

            } else if (adView instanceof NativeExpressAdView) {
                return getNativeAdViewAdMob().getAdSize().getWidthInPixels(Util.appCtx());
            }
        }

        return 0;
    }

    public void resume() {
        if (adView instanceof AdView) {
            getAdViewAdMob().resume();

        } else if (adView instanceof NativeExpressAdView) {
            getNativeAdViewAdMob().resume();
        }
    }

    public void pause(boolean isFinishing) {
        if (adView instanceof AdView) {
            getAdViewAdMob().pause();

        } else if (adView instanceof NativeExpressAdView) {
            getNativeAdViewAdMob().pause();
        }
    }

    public void destroy() {
        if (adView instanceof AdView) {
            getAdViewAdMob().destroy();

        } else if (adView instanceof NativeExpressAdView) {
            getNativeAdViewAdMob().destroy();
        }
    }

    /**
     * This is an unchecked cast that throws ClassCastException if adView is the other type. Every
     * caller in this class checks instanceof first.
     */
    public AdView getAdViewAdMob() {
        return (AdView) adView;
    }

    public NativeExpressAdView getNativeAdViewAdMob() {
        return (NativeExpressAdView) adView;
    }

    @Override
    public String toString() {
        return "AdViewWrapper mapId: " + GerenciadorAds.getStrNameMapIdAdUtil(idBanner) + ", isLoaded: " + isLoaded;
    }

    /**
     * Always true, so the size getters only fall back to 0 when the view type is unmatched.
     */
    public boolean isAdMob() {
        return true;
    }

    /**
     * Has a single constant, so isAdMob is true for every value.
     */
    public enum AdNetworkBanner {
        ADMOB;

        public boolean isAdMob() {
            return equals(ADMOB);
        }
    }
}
