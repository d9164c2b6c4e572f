package com.obvavo.app.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.obvavo.activity.AppIniciado;
import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.app.Botao;
import com.obvavo.app.Registro;
import com.obvavo.app.inappbilling.InAppManager;
import com.obvavo.app.inappbilling.SubInApp.TipoLiberacao;
import com.obvavo.app.media.SoundBank;
import com.obvavo.app.media.codec.CodecUtil;
import com.obvavo.app.media.codec.Decoder;
import com.obvavo.free.R;
import com.obvavo.shadows.ShadowSoundPoolCarregavel;
import com.obvavo.stubs.ServidorBancosLocal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CaixaRegistrosTest {

    static final String CAMINHO_VIOLIN = "/bundlesaccordions/ChromaticAc+Android/registros+separados/registros+acordeon/teclado/violin.mp3";

    /** Um toque (down e up) no centro da view, como o dedo do usuário. */
    static void tocar(ObvaVoActivity a, View v) {
        int[] l = new int[2];
        v.getLocationOnScreen(l);
        assertTrue(v + " fora da tela", l[0] >= 0 && l[0] + v.getWidth() <= a.getWindow().getDecorView().getWidth());
        AppIniciado.tocar(a, v);
    }

    /** Toca o botão e diz se a amostra soou. */
    static boolean soou(byte[] amostra, ObvaVoActivity a, Botao b) {
        ShadowSoundPoolCarregavel.eventos.clear();
        tocar(a, b);
        for (ShadowSoundPoolCarregavel.Evento e : ShadowSoundPoolCarregavel.eventos("play"))
            if (Arrays.equals(amostra, ShadowSoundPoolCarregavel.amostras.get(e.id))) return true;
        return false;
    }

    static void esperarRegistro(ObvaVoActivity a, Registro reg, String chave, byte[] som) {
        SoundBank sb = a.soundBank;
        AppIniciado.rodarAte(15000, () -> {
            SoundBank.ValorSoundMap v = sb.soundMap.get(chave);
            return sb.registroAtualTeclado == reg && v != null && ShadowSoundPoolCarregavel.amostras.containsKey(v.soundID)
                    && (som == null || Arrays.equals(som, ShadowSoundPoolCarregavel.amostras.get(v.soundID)))
                    && !sb.carregadorSons.carregadorSonsPipelineThread.carregando;
        });
        AppIniciado.rodar(1000);
        assertSame(reg, sb.registroAtualTeclado);
    }

    /** A amostra de chave dentro do banco (bytes inteiros do arquivo + seu índice lido pelo Decoder). */
    static byte[] amostra(byte[] banco, Decoder.BancoInfo info, String chave) {
        for (Decoder.BancoInfo.Bloco b : info.blocos)
            if (chave.equals(CodecUtil.tabelaIds.get(b.id)))
                return Arrays.copyOfRange(banco, b.posicao, b.posicao + b.tamanho);
        throw new AssertionError("sem amostra " + chave);
    }

    @Test
    public void trocaRegistroELiberaUmBloqueadoPorUmTempoBaixandoSeuBanco() throws Exception {
        ServidorBancosLocal servidor = new ServidorBancosLocal();
        System.setProperty(InAppManager.PROPRIEDADE_URL_BASE_BANCOS, servidor.getUrlBase());
        try {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            ObvaVoActivity a = AppIniciado.iniciar().get();
            CaixaRegistros cr = a.PC.caixaRegistros;
            // O primeiro toque no painel do fole fecha a dica, cuja mão alterna o fole sozinha.
            View painelFole = a.actExt.painelFole.painelFoleInfos.bg;
            float[] f = AppIniciado.centro(painelFole);
            AppIniciado.tocar(a, f[0] - painelFole.getWidth() / 4f, f[1]);
            Registro musette = a.soundBank.registros.get("reg.tec.musettet");
            Registro violin = a.soundBank.registros.get("reg.tec.violin");
            Botao tecla = a.teclado.tecladoConfiguration.arrayBotoes[5];
            String chave = tecla.getSoundBankKey();
            assertSame(musette, a.soundBank.registroAtualTeclado);
            assertEquals(TipoLiberacao.NAO_LIBERADO, violin.subInApp.liberado());

            // A caixa expandida mostra os bloqueados; tocar um oferece liberá-lo por um vídeo.
            cr.btnExpandirCaixaRegs.performClick();
            AppIniciado.rodar(1500);
            RegistroView rvViolin = cr.getRegistroViewByRegistro(violin);
            tocar(a, rvViolin);
            AppIniciado.rodar(1000);
            View ok = a.rlRootGlobal.findViewById(R.id.btnAssistirVideoDialog);
            assertNotNull("o diálogo de liberar não abriu", ok);
            tocar(a, ok);

            // Nenhum anúncio carrega: o intersticial de reserva dá a recompensa mesmo assim; o
            // banco, que não está no aparelho, vem do servidor e o registro é selecionado.
            esperarRegistro(a, violin, chave, null);
            assertEquals(TipoLiberacao.LIBERADO_TEMPORARIAMENTE, violin.subInApp.liberado());
            // Enquanto liberado, o registro mostra o tempo restante (ângulo já decorrido >= 0: restante <= total).
            assertTrue(rvViolin.isShowCountdown);
            assertEquals("30'", rvViolin.countdownHolder.txtCountdown);
            assertTrue(rvViolin.countdownHolder.startAngle >= 0 && rvViolin.countdownHolder.startAngle < 5);
            assertTrue(servidor.pedidos.toString(), servidor.pedidos.contains("GET " + CAMINHO_VIOLIN));
            File baixado = new File(violin.gerarCaminho(false));
            byte[] bancoViolin = Files.readAllBytes(baixado.toPath());
            assertArrayEquals(Files.readAllBytes(servidor.getBanco(CAMINHO_VIOLIN).toPath()), bancoViolin);
            byte[] somViolin = amostra(bancoViolin, new Decoder().lerBanco(baixado.getPath(), false), chave);
            assertTrue(soou(somViolin, a, tecla));

            // Troca para o registro livre: soa o banco dele, com o som de troca de registro.
            String caminhoMusette = musette.gerarCaminho(true);
            byte[] bancoMusette;
            try (InputStream in = a.getAssets().open(caminhoMusette)) {
                bancoMusette = in.readAllBytes();
            }
            byte[] somMusette = amostra(bancoMusette, new Decoder().lerBanco(caminhoMusette, true), chave);
            shadowOf(a.soundBank.soundPool).clearPlayed();
            tocar(a, cr.getRegistroViewByRegistro(musette));
            esperarRegistro(a, musette, chave, somMusette);
            assertTrue(shadowOf(a.soundBank.soundPool).wasResourcePlayed(R.raw.troca_registro));
            assertFalse(Arrays.equals(somViolin, somMusette));
            assertTrue(soou(somMusette, a, tecla));
            tocar(a, rvViolin);
            esperarRegistro(a, violin, chave, somViolin);

            // O countdown segue o relógio de parede (aqui, o início da liberação recuado um minuto) a
            // cada segundo; passado o tempo da liberação, o registro volta a ficar bloqueado e sai de
            // uso: o padrão volta a soar, marcado.
            int angulo = rvViolin.countdownHolder.startAngle;
            a.inAppManager.getLiberacaoTemporaria(violin.subInApp.subIdSku)[0] -= 60000;
            AppIniciado.rodar(1100);
            assertEquals("29'", rvViolin.countdownHolder.txtCountdown);
            assertTrue(rvViolin.countdownHolder.startAngle >= angulo + 12);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
            assertEquals(TipoLiberacao.NAO_LIBERADO, violin.subInApp.liberado());
            assertSame(cr.dBgRegBloquadoSolto, rvViolin.getBackground());
            assertFalse(rvViolin.isShowCountdown);
            esperarRegistro(a, musette, chave, somMusette);
            assertTrue(cr.getRegistroViewByRegistro(musette).pressionado);
            assertTrue(soou(somMusette, a, tecla));
        } finally {
            servidor.parar();
            System.clearProperty(InAppManager.PROPRIEDADE_URL_BASE_BANCOS);
        }
    }

    @Test
    public void doisToquesNoFundoDoDialogDeRegiaoFechamNoMeioDaAnimacao() {
        ObvaVoActivity a = AppIniciado.iniciar().get();
        CaixaRegistros cr = a.PC.caixaRegistros;
        // O diálogo de região abre-se direto: os baixos da caixa (orquestrais) vêm bloqueados.
        RegistroView rv = cr.getRegistroViewByRegistro(a.soundBank.registros.get("reg.bai.orq.bass"));
        final int[] cancelou = new int[1];
        cr.exibirDialogEscolherRegiao(rv, new CaixaRegistros.OnDialogEscolherRegiaoListener() {
            public void onRegiaoEscolhida(Registro.RegiaoRegistro rr) { }
            public void onCancelou() { cancelou[0]++; }
        });
        AppIniciado.rodar(1000);
        View camada = cr.pairViewDialogEscolherRegiao.first;

        // O segundo toque no fundo chega enquanto o balão ainda some pelo primeiro.
        AppIniciado.toque(a, MotionEvent.ACTION_DOWN, 5, 5);
        AppIniciado.toque(a, MotionEvent.ACTION_UP, 5, 5);
        AppIniciado.rodar(60);
        AppIniciado.toque(a, MotionEvent.ACTION_DOWN, 5, 5);
        AppIniciado.toque(a, MotionEvent.ACTION_UP, 5, 5);
        AppIniciado.rodar(1000);
        assertEquals(2, cancelou[0]);
        assertNull(camada.getParent());
        assertNull(cr.pairViewDialogEscolherRegiao);
    }
}
