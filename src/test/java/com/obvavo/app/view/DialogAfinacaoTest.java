package com.obvavo.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obvavo.activity.AppIniciado;
import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.activity.ObvaVoActivityExtensionImpl;
import com.obvavo.app.Afinacao;
import com.obvavo.app.Botao;
import com.obvavo.app.PainelCentralPrincipal;
import com.obvavo.app.TecladoConfigurationNovo;
import com.obvavo.app.teoriamusical.NotaMusicalHolder;
import com.obvavo.app.util.Util;
import com.obvavo.free.R;
import com.obvavo.shadows.ShadowSoundPoolCarregavel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Choosing a tuning in the tuning dialog, as a user taps it, on a phone and on a 7" tablet. */
@RunWith(RobolectricTestRunner.class)
public class DialogAfinacaoTest {

    static void tocar(ObvaVoActivity a, View v) {
        AppIniciado.tocar(a, v);
        // Robolectric draws no frames; drawing the window lets scrolls that advance on draw (the
        // pager's page change) finish as on a device.
        View raiz = a.getWindow().getDecorView();
        Canvas tela = new Canvas(Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 10; i++) {
            AppIniciado.rodar(60);
            raiz.draw(tela);
        }
    }

    /** Opens the dialog by its button, goes to the tab of numLinhas rows and taps the tuning. */
    static void escolher(ObvaVoActivity a, int numLinhas, Afinacao af) {
        tocar(a, a.actExt.getBtnAfinacao());
        DialogAfinacao d = a.actExt.dialogAfinacao;
        assertNotNull(d);
        ViewGroup abas = (ViewGroup) ((ViewGroup) d.viewContent.findViewById(R.id.tpiAfinacoes)).getChildAt(0);
        tocar(a, abas.getChildAt(numLinhas - 1));
        ListView lv = ((DialogAfinacao.AdapterViewPagerAfinacoes) d.vpAfinacoes.getAdapter()).pages.get(numLinhas - 1).lvAfinacoes;
        int idx = ((DialogAfinacao.AdapterListaAfinacoes) lv.getAdapter()).itens.indexOf(af);
        tocar(a, lv.getChildAt(idx - lv.getFirstVisiblePosition()));
        AppIniciado.rodar(2000);
        tocar(a, d.btnAoLadoTitulo);
        AppIniciado.rodar(1000);
    }

    /** The sound id of the sample that a treble button plays in the tuning, bellows as they are. */
    static int somDaNota(ObvaVoActivity a, Afinacao af, int linha, int coluna) {
        ObvaVoActivityExtensionImpl.PairNotaMusicalHolder par = ObvaVoActivityExtensionImpl.getNotasAfinacao(af)[linha][coluna];
        NotaMusicalHolder nota = a.actExt.painelFole.fole.foleAberto ? par.getNotaMusicalHolderAbrindo() : par.getNotaMusicalHolderFechando();
        return a.soundBank.soundMap.get(TecladoConfigurationNovo.converterNotaHolderToSoundbankKey(nota)).soundID;
    }

    static int somTocado(ObvaVoActivity a, Botao b) {
        ShadowSoundPoolCarregavel.eventos.clear();
        tocar(a, b);
        List<ShadowSoundPoolCarregavel.Evento> plays = ShadowSoundPoolCarregavel.eventos("play");
        return plays.isEmpty() ? -1 : plays.get(0).id;
    }

    static View btnRec(ObvaVoActivity a) {
        return Util.ehTela7Mais() ? a.PC.btnRec : a.actExt.painelFole.painelFoleInfos.btnRec;
    }

    /** Records a short take with one treble button and plays it back in a loop. */
    static void reproduzirGravacao(ObvaVoActivity a) {
        PainelCentralPrincipal pc = (PainelCentralPrincipal) a.PC;
        btnRec(a).performClick();
        assertTrue(pc.gravadorMidi.isEstadoGravando());
        tocar(a, a.teclado.tecladoConfiguration.botoes[1][4]);
        // The playback dialog puts up the stopwatch before playing; done here as it does.
        pc.cronometro = new Cronometro(pc.getContext());
        a.gl.btnPlayClickListener.iniciarReproducaoGravacao(pc.gravadorMidi.finalizarGravacao(), true);
        AppIniciado.rodar(500);
        assertTrue(a.isMidiPlayerReproduzindo(pc.midiPlayer));
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    public void celularEscolheAfinacaoParandoAReproducaoTocaSuaNotaEFicaAposReiniciar() {
        ObvaVoActivity a = AppIniciado.iniciar().get();
        assertEquals(Afinacao.GCF, a.actExt.afinacao);
        TecladoConfigurationNovo tc = a.teclado.tecladoConfiguration;
        int somAntes = somTocado(a, tc.botoes[0][4]);

        // A take being played back is stopped by the record button when the tuning changes.
        reproduzirGravacao(a);
        escolher(a, 2, Afinacao.DG);
        assertEquals(Afinacao.DG, a.actExt.afinacao);
        assertFalse(a.isMidiPlayerReproduzindo(((PainelCentralPrincipal) a.PC).midiPlayer));
        assertNull(a.actExt.dialogAfinacao);
        AppIniciado.rodar(3000);
        int som = somTocado(a, tc.botoes[0][4]);
        assertEquals(somDaNota(a, Afinacao.DG, 0, 4), som);
        assertNotEquals(somAntes, som);

        ObvaVoActivity b = AppIniciado.iniciar().get();
        assertEquals(Afinacao.DG, b.actExt.afinacao);
        assertEquals(2, b.teclado.tecladoConfiguration.botoes.length);
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp-land")
    public void tabletRecusaAfinacaoAoGravar() {
        ObvaVoActivity a = AppIniciado.iniciar().get();
        PainelCentralPrincipal pc = (PainelCentralPrincipal) a.PC;
        assertEquals(pc.btnAutobass, a.actExt.getBtnAfinacao());

        // While recording, the tuning button opens nothing.
        tocar(a, btnRec(a));
        assertTrue(pc.gravadorMidi.isEstadoGravando());
        tocar(a, a.actExt.getBtnAfinacao());
        assertNull(a.actExt.dialogAfinacao);
        assertEquals(a.getString(R.string.msgPararGravacaoMudarAfinacao), ShadowToast.getTextOfLatestToast());
        assertEquals(Afinacao.GCF, a.actExt.afinacao);
    }
}
