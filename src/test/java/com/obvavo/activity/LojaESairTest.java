package com.obvavo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.obvavo.activity.fragment.page.PageInAppDialogAAStoreInterna;
import com.obvavo.app.DialogFecharApp;
import com.obvavo.app.util.Util;
import com.obvavo.app.view.AbstractActivityInternaView.TipoActivityInterna;
import com.obvavo.app.view.CaixaRegistros;
import com.obvavo.app.view.RegistroView;
import com.obvavo.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;

/** Store, exit dialog and ads from the started app, with billing unavailable (nothing paid). */
@RunWith(RobolectricTestRunner.class)
public class LojaESairTest {

    @Test
    public void lojaNaoLiberaNadaSemBillingDialogFecharAppObedeceEAdsRespeitamACompra() {
        ObvaVoActivity a = AppIniciado.iniciar().get();

        // Com "outros.ads" comprado nenhum interstitial é criado; sem a compra, sim.
        a.inAppManager.skusCompradosCache.put("outros.ads", true);
        a.gerenciadorAds.carregarInterstitial(2, false);
        assertNull(a.interstitialAd);
        a.inAppManager.skusCompradosCache.put("outros.ads", false);
        a.gerenciadorAds.carregarInterstitial(2, false);
        assertNotNull(a.interstitialAd);

        // A loja abre pelo registro "loja" da caixa de registros compacta.
        CaixaRegistros cr = a.PC.caixaRegistros;
        RegistroView regLoja = cr.getRegistroViewByRegistro(cr.registroAAStore);
        assertTrue(regLoja.isShown());
        AppIniciado.tocar(a, regLoja);
        AppIniciado.rodar(3000);
        AAStoreActivityInterna loja = (AAStoreActivityInterna) a.gl.getActivity(TipoActivityInterna.AA_STORE);
        assertNotNull(loja);
        assertEquals(a.getString(R.string.toastFalhaObterInfosInappsAAStore), ShadowToast.getTextOfLatestToast());

        // Uma página por SKU; cada aba leva à sua página.
        List<String> skus = new ArrayList<>();
        for (PageInAppDialogAAStoreInterna p : loja.pagesInApps) skus.add(p.sku);
        assertEquals(Arrays.asList("todosinapps", "pacote.todossonsteclado.1",
                "pacote.todosregistrosorquestrais.1", "outros.ads"), skus);
        for (int i = 0; i < loja.llHsvTabCarousel.getChildCount(); i++) {
            AppIniciado.tocar(a, loja.llHsvTabCarousel.getChildAt(i));
            AppIniciado.rodar(600);
            assertEquals(i, loja.viewPagerInApps.getCurrentItem());
            assertNotNull(loja.pagesInApps.get(i).getView());
        }

        // Comprar sem billing: a compra falha e nada fica liberado.
        AppIniciado.tocar(a, loja.llHsvTabCarousel.getChildAt(1));
        AppIniciado.rodar(600);
        PageInAppDialogAAStoreInterna page = loja.pagesInApps.get(1);
        String textoBotao = page.btnComprar.getText().toString();
        // Sem desenho o ViewPager não rola até a página (computeScroll), então o botão é clicado.
        page.btnComprar.performClick();
        AppIniciado.rodar(3000);
        boolean compraFalhou = false;
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("Util"))
            compraFalhou |= l.msg.startsWith("onCompraFinalizada()") && l.msg.endsWith("sucesso: false");
        assertTrue(compraFalhou);
        for (String sku : a.inAppManager.inApps.keySet()) assertFalse(sku, Util.liberouInApp(sku));
        assertEquals(textoBotao, page.btnComprar.getText().toString());
        assertNotEquals(a.getString(R.string.msgBtnComprouInApp), textoBotao);
        assertFalse(a.inAppManager.subInApps.get("reg.tec.bandoneon").liberado().apenasLiberado());

        // Voltar fecha a loja; voltar de novo mostra o dialog de fechar o app.
        voltar(a);
        AppIniciado.rodar(1000);
        assertNull(a.gl.getActivity(TipoActivityInterna.AA_STORE));
        DialogFecharApp dialog = a.gl.dialogFecharApp;
        voltar(a);
        AppIniciado.rodar(1500);
        assertTrue(dialog.isVisivelEInstanciado(true));
        assertSame(a.rlRootGlobal, dialog.root.getParent());
        assertSame(dialog.lContainerAdFechar, dialog.anuncioInterno.getParent());

        // Um toque fora, à esquerda, não fecha o dialog, que não o permite.
        float y = a.rlRootGlobal.getHeight() / 2f;
        AppIniciado.toque(a, MotionEvent.ACTION_DOWN, 10, y);
        AppIniciado.toque(a, MotionEvent.ACTION_UP, 10, y);
        AppIniciado.rodar(1500);
        assertTrue(dialog.isVisivelEInstanciado(true));

        // "Não" fecha o dialog e o app continua.
        AppIniciado.tocar(a, dialog.root.findViewById(R.id.btnNo));
        AppIniciado.rodar(1500);
        assertFalse(a.isFinishing());
        assertNull(dialog.root.getParent());

        // "Sim" encerra o app.
        voltar(a);
        AppIniciado.rodar(1500);
        assertTrue(dialog.isVisivelEInstanciado(true));
        AppIniciado.tocar(a, dialog.root.findViewById(R.id.btnYes));
        AppIniciado.rodar(1500);
        assertTrue(a.isFinishing());
    }

    /** A tecla voltar, como o aparelho a entrega. */
    static void voltar(ObvaVoActivity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
