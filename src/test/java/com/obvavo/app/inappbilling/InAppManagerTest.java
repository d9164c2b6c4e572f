/*
 * Exercises InAppManager directly in the Robolectric application, where no billing service is
 * available. Each test gets a fresh manager, and extra managers are built only to reread saved
 * state; tearDown destroys all of them. The tests cover which items unlock without any purchase
 * and how the purchase cache lets packs unlock categories. They also cover timed unlocks with
 * their per-category limit, and the download-size lookup against a local bank server that is first
 * down and then up.
 */
package com.obvavo.app.inappbilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obvavo.app.inappbilling.SubInApp.CategoriaSubInApp;
import com.obvavo.app.inappbilling.SubInApp.TipoLiberacao;
import com.obvavo.app.util.Util;
import com.obvavo.stubs.ServidorBancosLocal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InAppManagerTest {

    /**
     * A non-fixed register that stays locked unless a pack or a timed unlock covers it.
     */
    private static final String PICCOLO = "reg.tec.piccolo";

    private Context ctx;
    private InAppManager iam;
    /**
     * Holds every manager made through novoManager, so tearDown destroys each one.
     */
    private final List<InAppManager> criados = new ArrayList<>();

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        iam = novoManager();
    }

    @After
    public void tearDown() {
        for (InAppManager m : criados) m.onDestroy();
    }

    private InAppManager novoManager() {
        // The handler runs on the main looper, so its posted work only runs when the test idles
        // that looper.
        InAppManager m = new InAppManager(ctx, new Handler(Looper.getMainLooper()));
        criados.add(m);
        return m;
    }

    /**
     * Roda a fila da UI até a pipeline responder.
     */
    private void aguardar(Object[] resposta) throws InterruptedException {
        // The deadline is 20000 ms of wall time; each pass drains the main looper and then sleeps
        // 10 ms so work off the UI thread can move forward.
        long fim = System.currentTimeMillis() + 20000;
        while (resposta[0] == null && System.currentTimeMillis() < fim) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // If time runs out with nothing stored, the test fails with this message.
        assertNotNull("a pipeline não respondeu", resposta[0]);
    }

    @Test
    public void semServicoDeBillingSoOsFixosFicamLiberadosEOsPacotesLiberamSuasCategorias() throws Exception {
        final Object[] iniciou = new Object[1];
        // Index 0 holds the success flag and index 1 the inventory; only index 0 is waited on.
        final Object[] situacao = new Object[2];
        // Both requests are queued before any waiting happens, and the test then waits for the
        // answer to the second one.
        iam.inAppPipelineThread.iniciarServicoInBilling(sucesso -> iniciou[0] = sucesso);
        iam.inAppPipelineThread.atualizarSituacaoInApps(true, (sucesso, inventory) -> {
            situacao[0] = sucesso;
            situacao[1] = inventory;
        });
        aguardar(situacao);

        // Without billing, startup reports failure and the status query gives no inventory.
        assertEquals(false, iniciou[0]);
        assertEquals(false, situacao[0]);
        assertNull(situacao[1]);
        assertTrue(iam.subInApps.get("reg.tec.musettet").fixo);
        assertTrue(iam.subInApps.get("reg.bai.masterb").fixo);
        for (SubInApp s : iam.subInApps.values())
            assertEquals(s.subIdSku, s.fixo, s.liberado().apenasLiberado());
        for (String sku : iam.inApps.keySet())
            assertFalse(sku, iam.comprouInApp(sku, true, null));

        // O cache só muda com uma resposta do Google Play; aqui é posto pelo teste.
        iam.skusCompradosCache.put(InAppManager.SKU_TODOS_REGISTROS_ORQUESTRAIS, true);
        // The orchestral pack unlocks the flute but not the piccolo, while the all-items SKU
        // unlocks the piccolo too.
        assertEquals(TipoLiberacao.LIBERADO, iam.subInApps.get("reg.bai.orq.flauta").liberado());
        assertEquals(TipoLiberacao.NAO_LIBERADO, iam.subInApps.get(PICCOLO).liberado());
        iam.skusCompradosCache.put(InAppManager.SKU_TODOS_INAPPS, true);
        assertEquals(TipoLiberacao.LIBERADO, iam.subInApps.get(PICCOLO).liberado());
        // With the all-items SKU cached, the ads SKU counts as bought when the second argument is
        // true but not when it is false.
        assertTrue(iam.comprouInApp(InAppManager.SKU_REMOVER_ADS, true, null));
        assertFalse(iam.comprouInApp(InAppManager.SKU_REMOVER_ADS, false, null));
    }

    @Test
    public void liberacaoTemporariaValeSoDentroDoSeuTempoESobreviveAoReinicio() {
        SubInApp piccolo = iam.subInApps.get(PICCOLO);
        long agora = System.currentTimeMillis();

        // The unlock starts now and lasts 60000 ms; a new manager built from saved state must see
        // the same unlock.
        iam.liberarSubInAppTemporariamente(PICCOLO, agora, 60000, true);
        assertEquals(TipoLiberacao.LIBERADO_TEMPORARIAMENTE, piccolo.liberado());
        assertTrue(piccolo.liberado().apenasLiberado());
        assertEquals(TipoLiberacao.LIBERADO_TEMPORARIAMENTE, novoManager().subInApps.get(PICCOLO).liberado());

        // Um início no futuro (relógio mexido) não libera.
        iam.liberarSubInAppTemporariamente(PICCOLO, agora + 60000, 60000, true);
        // A start one minute ahead with a one-minute span gives a window from agora+60000 to
        // agora+120000, which does not contain now.
        assertEquals(TipoLiberacao.NAO_LIBERADO, piccolo.liberado());

        // Tempo já passado: bloqueia e o runnable de bloqueio, vencido, roda e limpa tudo; fica no
        // mapa até a UI, ao ver o item bloqueado, rodá-lo de novo.
        iam.liberarSubInAppTemporariamente(PICCOLO, agora - 120000, 60000, true);
        // A start 120000 ms ago with a 60000 ms span ended 60000 ms ago.
        assertEquals(TipoLiberacao.NAO_LIBERADO, piccolo.liberado());
        shadowOf(Looper.getMainLooper()).idle();
        iam.runnablesBloquearSubInAppTemporarioListener.get(PICCOLO).run();
        assertNull(iam.runnablesBloquearSubInAppTemporarioListener.get(PICCOLO));
        // A fresh manager also reads the item as locked, so the expiry was saved.
        assertEquals(TipoLiberacao.NAO_LIBERADO, novoManager().subInApps.get(PICCOLO).liberado());
    }

    @Test
    public void limiteDeLiberacoesTemporariasPorCategoria() {
        long agora = System.currentTimeMillis();
        // Asserting that the limit is below the four registers makes sure the loop reaches the
        // limit before it runs out of ids.
        int max = iam.getNumMaxSubInAppsPodemSerLiberadosTemporariamente(CategoriaSubInApp.REGISTROS_ACORDEON);
        String[] registros = {PICCOLO, "reg.tec.orq.violino", "reg.bai.orq.bass", "reg.tec.oboe"};
        assertTrue(max < registros.length);

        for (int i = 0; i < max; i++) {
            // The check is made for an item that is not itself unlocked; the answer follows its
            // category's count, so with a limit of 3 it turns true only after the third unlock.
            assertFalse(iam.atingiuNumMaxSubInAppsLiberadosPorCategoria("reg.bai.orq.flauta"));
            iam.liberarSubInAppTemporariamente(registros[i], agora, 60000, false);
        }
        assertTrue(iam.atingiuNumMaxSubInAppsLiberadosPorCategoria("reg.bai.orq.flauta"));
        assertFalse(iam.atingiuNumMaxSubInAppsLiberadosPorCategoria("forro.um_baixo_terca"));

        // Uma liberação vencida não conta.
        iam.liberarSubInAppTemporariamente(registros[0], agora - 120000, 60000, false);
        assertFalse(iam.atingiuNumMaxSubInAppsLiberadosPorCategoria("reg.bai.orq.flauta"));
    }

    /** Fora da thread da UI, como o monitor de downloads pede. */
    private long tamDownloadBytes(final String idSku) throws InterruptedException {
        final long[] tam = new long[1];
        // The lookup runs on a separate thread that is then joined, and the array carries the
        // result back.
        Thread t = new Thread(() -> tam[0] = iam.getTamDownloadBytes(idSku));
        t.start();
        t.join();
        return tam[0];
    }

    @Test
    public void tamanhoDesconhecidoPorFalhaDeRedeEConsultadoDeNovo() throws Exception {
        Util.inicializar(ctx);
        // A server that is started and then stopped at once leaves a base URL where the lookup can
        // only fail.
        ServidorBancosLocal foraDoAr = new ServidorBancosLocal();
        System.setProperty(InAppManager.PROPRIEDADE_URL_BASE_BANCOS, foraDoAr.getUrlBase());
        foraDoAr.parar();
        ServidorBancosLocal servidor = null;
        try {
            // When the network fails, the size comes back as -1.
            assertEquals(-1, tamDownloadBytes(PICCOLO));

            servidor = new ServidorBancosLocal();
            System.setProperty(InAppManager.PROPRIEDADE_URL_BASE_BANCOS, servidor.getUrlBase());
            // The same manager succeeds on a second try, so the earlier failure was not kept.
            assertTrue(tamDownloadBytes(PICCOLO) > 0);
        } finally {
            // Clearing the property keeps the test base URL from outliving this test.
            System.clearProperty(InAppManager.PROPRIEDADE_URL_BASE_BANCOS);
            if (servidor != null) servidor.parar();
        }
    }
}
