/*
 * Developer helpers. The constructor reads dev preferences into flags, and the methods add a live
 * sound-stream counter overlay, toggle a view's visibility, switch the locale with recreate, and
 * drive a screenshot loop over locales. The loop keeps its state in default shared preferences: a
 * running flag and the index of the current locale.
 */
package com.obvavo.app.util;

import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvavo.app.view.viewgroupsoverlap.FrameLayoutHasOverlap;

public class DevUtils {

    public static final String urlBaseServidorHeroku = "http://app-server.example";
    public static final String urlBaseServidorLocal = "http://192.168.100.155:9000";
    public ViewGroup vAudioDebug;
    public ViewGroup vScreenDebug;
    public PromocionalScreenshotAutomator promocionalScreenshotAutomator = new PromocionalScreenshotAutomator();
    public static boolean SKIP_UTIL_LOG;
    public static boolean DBG_NOTAS_VISIVEIS = true;
    public static boolean DBG_RESTRICOES = false;
    public static String urlBaseServidorAtual;
    public boolean ajustarUIGerarIcone;

    public DevUtils() {
        ajustarUIGerarIcone = PreferenceManager.getDefaultSharedPreferences(Util.appCtx()).getBoolean("dev.outros.ajustarUIParaIcone", false);
        // urlBaseServidorAtual and SKIP_UTIL_LOG are static but rewritten on every construction,
        // so the last DevUtils created decides them. A true preference selects the remote base
        // URL; the default false selects the local one.
        urlBaseServidorAtual = PreferenceManager.getDefaultSharedPreferences(Util.appCtx()).getBoolean("dev.internet.usarServidorHeroku", false) ? urlBaseServidorHeroku : urlBaseServidorLocal;

        SKIP_UTIL_LOG = PreferenceManager.getDefaultSharedPreferences(Util.appCtx()).getBoolean("dev.logs.skipLogsUtilLog", false);
    }

    public static void criarViewOverlay(Context c) {
        final FrameLayoutHasOverlap rl = new FrameLayoutHasOverlap(c);
        rl.setBackgroundColor(Color.WHITE);
        // Fixed 200x40 dp box anchored to the bottom-right corner of its FrameLayout parent.
        rl.setLayoutParams(new FrameLayout.LayoutParams(Util.getDp(200), Util.getDp(40), Gravity.RIGHT | Gravity.BOTTOM));

        final TextView tv = new TextView(c);
        tv.setTextColor(Color.BLACK);
        rl.addView(tv);
        Util.aa().addViewAoRootGlobal(rl);

        // Polls every 300 ms by reposting the same Runnable. The loop ends only when isFinishing
        // reports true, and the text shows active streams and pending fade IDs.
        Util.aa().rlRootGlobal.postDelayed(new Runnable() {
            public void run() {
                if (Util.aa().isFinishing()) {
                    return;
                }
                tv.setText("soundBank.qntStreamAtivos: " + Util.aa().soundBank.qntStreamAtivos + ", fadeStreamIDs: " + Util.aa().soundBank.fadeStreamIDs.size());
                Util.aa().rlRootGlobal.postDelayed(this, 300);
            }
        }, 300);
    }

    /**
     * Calcula a diagonal da tela em polegadas; o resultado não é usado.
     */
    public static void dumpSystem() {
        float heightPx = Util.getTamTela().y;
        float widthPx = Util.getTamTela().x;

        float widthDpi = Util.appCtx().getResources().getDisplayMetrics().xdpi;
        float heightDpi = Util.appCtx().getResources().getDisplayMetrics().ydpi;

        float heightInches = heightPx / heightDpi;
        float widthInches = widthPx / widthDpi;

        Math.sqrt((heightInches * heightInches) + (widthInches * widthInches));
    }

    public void saveAndUpdateLocale(String newLocale) {
        // commit writes synchronously, so the new locale is stored before recreate runs.
        PreferenceManager.getDefaultSharedPreferences(Util.aa()).edit().putString("locale", newLocale).commit();
        Util.aa().recreate();
    }

    public void checkEstaEmLoopScreenshot() {
        if (PreferenceManager.getDefaultSharedPreferences(Util.aa()).getBoolean("KEY_ESTA_EM_SCREENSHOT", false)) {
            // Index of the locale last captured; it defaults to 0 when the key is absent.
            final int idxLocaleAtual = PreferenceManager.getDefaultSharedPreferences(Util.aa()).getInt("KEY_IDX_LOCALE_ATUAL", 0);
            // Waits 1000 ms before capturing; the completion Runnable then decides whether to move
            // on to another locale.
            Util.delay(1000, new Runnable() {
                public void run() {
                    promocionalScreenshotAutomator.iniciarCapturasScreenshot(new Runnable() {
                        public void run() {
                            int idx = Util.getIdxCircular(idxLocaleAtual + 1, PromocionalScreenshotAutomator.LOCALES_SS.size());
                            // A positive index continues with that locale. An index of 0 ends the
                            // loop by clearing the running flag instead of capturing again.
                            if (idx > 0) {
                                promocionalScreenshotAutomator.iniciarCapturasScreenshotLocale(idx);
                            } else {
                                PreferenceManager.getDefaultSharedPreferences(Util.aa()).edit().putBoolean("KEY_ESTA_EM_SCREENSHOT", false).commit();
                            }
                        }
                    });
                }
            });
        }
    }

    public static void toggleVisibilityVVGAcordeon() {
        // Only VISIBLE hides the view. Any other state calls restaurarVisibilidade rather than
        // forcing VISIBLE.
        if (Util.aa().rlGlobalAccordion.visibilidade == View.VISIBLE) {
            Util.aa().rlGlobalAccordion.setarVisibilidade(View.GONE);
        } else {
            Util.aa().rlGlobalAccordion.restaurarVisibilidade();
        }
    }

    public void criarViewDebugScreen() {
    }

}
