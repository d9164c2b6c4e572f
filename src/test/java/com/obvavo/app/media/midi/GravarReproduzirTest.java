package com.obvavo.app.media.midi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.view.View;
import android.widget.ListAdapter;

import com.obvavo.activity.AppIniciado;
import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.app.Afinacao;
import com.obvavo.app.Botao;
import com.obvavo.app.PainelCentralPrincipal;
import com.obvavo.app.media.SoundBank;
import com.obvavo.app.util.Util;
import com.obvavo.app.view.AbstractDialogAbrir;
import com.obvavo.shadows.ShadowSoundPoolCarregavel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Rec, play on the keys and the bellows, save, open and play back, as a user does it. */
@RunWith(RobolectricTestRunner.class)
public class GravarReproduzirTest {

    AppIniciado.Dedos dedos;
    int repeticoes;

    /** Puts finger id down at the centre of v (lifts it when v is null) while the others stay. */
    void dedo(int id, View v) {
        if (v == null) {
            dedos.levantar(id);
        } else {
            float[] p = AppIniciado.centro(v);
            dedos.pousar(id, p[0], p[1]);
        }
        AppIniciado.rodar(200);
    }

    /** Sound-bank keys of the samples played since the list was cleared, in order. */
    static List<String> teclasTocadas(ObvaVoActivity a) {
        List<String> r = new ArrayList<>();
        for (ShadowSoundPoolCarregavel.Evento e : ShadowSoundPoolCarregavel.eventos("play"))
            for (Map.Entry<String, SoundBank.ValorSoundMap> s : a.soundBank.soundMap.entrySet())
                if (s.getValue().soundID == e.id) r.add(s.getKey());
        return r;
    }

    static void salvarComo(ObvaVoActivity a, View play, String nome) {
        play.performClick();
        AppIniciado.rodar(500);
        a.dialogSalvarGravacao.etNomeArquivo.setText(nome);
        a.dialogSalvarGravacao.btnSalvar.performClick();
        AppIniciado.rodar(1000);
    }

    /** Play when idle opens the list; returns the titles listed after choosing titulo. */
    static List<String> abrir(ObvaVoActivity a, View play, String titulo, boolean comRepeticao) {
        play.performClick();
        AppIniciado.rodar(1000);
        if (comRepeticao) a.dialogAbrirGravacao.tbRepeticao.performClick();
        ListAdapter lista = a.dialogAbrirGravacao.lvArquivos.getAdapter();
        List<String> titulos = new ArrayList<>();
        for (int i = 0; i < lista.getCount(); i++)
            titulos.add(((AbstractDialogAbrir.ItemDialogAbrir) lista.getItem(i)).tit);
        int pos = titulos.indexOf(titulo);
        ShadowSoundPoolCarregavel.eventos.clear();
        a.dialogAbrirGravacao.lvArquivos.performItemClick(null, pos, pos);
        return titulos;
    }

    @Test
    public void gravaSalvaAbreEReproduzAsMesmasTeclas() {
        ObvaVoActivity a = AppIniciado.iniciar().get();
        dedos = new AppIniciado.Dedos(a);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final PainelCentralPrincipal pc = (PainelCentralPrincipal) a.PC;
        pc.midiPlayerListenerReproduzir = pc.new MeuMIDIPlayerListener() {
            @Override
            public void onRepetir(MIDIPlayer me) {
                repeticoes++;
                super.onRepetir(me);
            }
        };
        View rec = a.gl.btnRecordClickListener.btnsRec.get(0).first;
        View play = a.gl.btnPlayClickListener.btnsPlay.get(0).first;
        View fole = a.actExt.painelFole.painelFoleInfos.bg;
        Botao tecla = a.teclado.tecladoConfiguration.arrayBotoes[3];
        Botao baixo = a.baixaria.baixariaConfiguration.arrayBotoes[2];
        Afinacao afinacao = a.actExt.afinacao;

        // The first touch on the bellows only dismisses their tutorial tip.
        dedo(0, fole);
        dedo(0, null);

        rec.performClick();
        ShadowSoundPoolCarregavel.eventos.clear();
        dedo(0, tecla);
        String teclaAbrindo = tecla.getSoundBankKey();
        dedo(1, fole);      // the bellows turn while the treble key sounds
        dedo(0, null);
        dedo(0, baixo);
        dedo(1, null);      // and back while the bass sounds
        dedo(0, null);
        List<String> gravadas = teclasTocadas(a);
        assertEquals(4, gravadas.size());
        assertEquals(teclaAbrindo, gravadas.get(0));
        salvarComo(a, play, "minha");

        // An empty name is saved as it stands: the file is just the extension.
        rec.performClick();
        dedo(0, tecla);
        dedo(0, null);
        salvarComo(a, play, "");
        List<String> arquivos = Arrays.asList(new File(Util.getNomePastaGravacoes()).list());
        Collections.sort(arquivos);
        assertEquals(Arrays.asList(".mid", "minha.mid"), arquivos);

        // Under another tuning, opening the recording brings its tuning back, then plays it.
        a.actExt.setAfinacao(Afinacao.EAD, null, null);
        AppIniciado.rodar(2000);
        assertEquals(Arrays.asList(".mid", "minha.mid"), abrir(a, play, "minha.mid", false));
        AppIniciado.rodarAte(15000, () -> teclasTocadas(a).size() >= 4);
        assertEquals(afinacao.toString(), a.actExt.afinacao.toString());
        assertEquals(gravadas, teclasTocadas(a));
        AppIniciado.rodarAte(10000, () -> pc.midiPlayer == null);
        assertNull(pc.midiPlayer);

        // With repetition every pass restarts the stopwatch; Play pauses, Rec stops and the
        // bellows, closing at the 10th sample, are released.
        abrir(a, play, "minha.mid", true);
        AppIniciado.rodarAte(15000, () -> teclasTocadas(a).size() >= 10);
        List<String> tresVezes = new ArrayList<>(gravadas);
        tresVezes.addAll(gravadas);
        tresVezes.add(gravadas.get(0));
        assertEquals(tresVezes, teclasTocadas(a).subList(0, 9));
        assertEquals(2, repeticoes);
        play.performClick();
        assertTrue(pc.midiPlayer.isEstadoPausado());
        assertFalse(a.actExt.painelFole.fole.foleAberto);
        rec.performClick();
        assertNull(pc.midiPlayer);
        assertTrue(a.actExt.painelFole.fole.foleAberto);
    }
}
