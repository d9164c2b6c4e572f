package com.obvavo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.obvavo.activity.AppIniciado;
import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.app.util.Util;
import com.obvavo.shadows.ShadowSoundPoolCarregavel;
import com.obvavo.shadows.ShadowSoundPoolCarregavel.Evento;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Treble and bass buttons, bellows and volume knob, played by touches on the started app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class TocarBotoesTest {

    ObvaVoActivity a;
    AppIniciado.Dedos dedos;

    /** Puts a finger down (id = first free slot) at the centre of v; returns its id. */
    int pousar(View v) {
        return pousar(v, 0.5f);
    }

    /** Puts a finger down on v at fx of its width, halfway down. */
    int pousar(View v, float fx) {
        int[] l = new int[2];
        v.getLocationOnScreen(l);
        int id = dedos.livre();
        dedos.pousar(id, l[0] + v.getWidth() * fx, l[1] + v.getHeight() / 2f);
        AppIniciado.rodar(60);
        return id;
    }

    void mover(int id, float dy) {
        dedos.mover(id, 0, dy);
        AppIniciado.rodar(60);
    }

    void levantar(int id) {
        dedos.levantar(id);
        AppIniciado.rodar(60);
    }

    /** The system cancels the gesture: one ACTION_CANCEL carrying every finger, ids 0 up. */
    void cancelar(int dedos) {
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[dedos];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[dedos];
        for (int i = 0; i < dedos; i++) {
            pp[i] = new MotionEvent.PointerProperties();
            pp[i].id = i;
            pc[i] = new MotionEvent.PointerCoords();
        }
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, dedos, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
        a.dispatchTouchEvent(e);
        e.recycle();
        AppIniciado.rodar(60);
    }

    int som(String key) {
        return a.soundBank.soundMap.get(key).soundID;
    }

    /** The last play since the events were cleared. */
    Evento ultimoPlay() {
        Evento p = ShadowSoundPoolCarregavel.ultimo("play");
        assertNotNull("nothing played", p);
        return p;
    }

    boolean parou(int stream) {
        for (Evento e : ShadowSoundPoolCarregavel.eventos("stop"))
            if (e.streamId == stream) return true;
        return false;
    }

    @Test
    public void tocaBotoesFoleEVolume() {
        a = AppIniciado.iniciar().get();
        dedos = new AppIniciado.Dedos(a);
        Fole fole = a.actExt.painelFole.fole;
        View painelFole = a.actExt.painelFole.painelFoleInfos.bg;
        // The first touch on the bellows panel dismisses its tutorial tip (whose hand flips the
        // bellows by itself); at rest, by default, the bellows open.
        levantar(pousar(painelFole, 0.25f));
        AppIniciado.rodar(500);
        assertTrue(fole.foleAberto);

        // A treble button near the middle of the screen whose two directions differ.
        float meio = Util.getTamTela().x / 2f;
        TeclaDBA tecla = null;
        for (Botao b : a.teclado.tecladoConfiguration.arrayBotoes) {
            TeclaDBA t = (TeclaDBA) b;
            if (!t.soundBankKey.equals(t.botaoDBACommons.soundBankKeyAbrindoFole)
                    && (tecla == null || Math.abs(t.getX() + a.teclado.getX() - meio) < Math.abs(tecla.getX() + a.teclado.getX() - meio)))
                tecla = t;
        }
        String chaveFechando = tecla.soundBankKey, chaveAbrindo = tecla.botaoDBACommons.soundBankKeyAbrindoFole;

        // Treble: plays the pull key at rest; a finger on the bellows panel closes the bellows, and
        // the held button sounds its push key instead; the LCD text follows.
        ShadowSoundPoolCarregavel.eventos.clear();
        int dedoTecla = pousar(tecla);
        assertTrue(tecla.tocando);
        Evento p1 = ultimoPlay();
        assertEquals(som(chaveAbrindo), p1.id);
        CharSequence lcd = a.actExt.painelFole.painelFoleInfos.tvValueBellows.getText();

        int dedoFole = pousar(painelFole, 0.25f);
        assertFalse(fole.foleAberto);
        Evento p2 = ultimoPlay();
        assertEquals(som(chaveFechando), p2.id);
        assertNotEquals(lcd, a.actExt.painelFole.painelFoleInfos.tvValueBellows.getText());
        AppIniciado.rodar(1500);
        assertTrue("the other direction's stream stopped", parou(p1.streamId));
        assertFalse(parou(p2.streamId));

        // Lifting the finger from the button stops its stream (after the fade).
        levantar(dedoTecla);
        AppIniciado.rodar(1500);
        assertFalse(tecla.tocando);
        assertTrue("stream stopped on release", parou(p2.streamId));

        // Bass (tuning G/C/F): the button of acordeNotasBaixos[1][5] is G major ("Sol3")
        // closing and D major ("Re3") opening; [0][5] is E major ("Mi3") / A minor ("La4").
        BaixariaConfigurationNovo bc = a.baixaria.baixariaConfiguration;
        Botao baixoGD = bc.baixos[1][5], baixoEA = bc.baixos[0][5];
        ShadowSoundPoolCarregavel.eventos.clear();
        int dedoBaixo = pousar(baixoGD);
        assertEquals(som("Sol3"), ultimoPlay().id);
        levantar(dedoBaixo);
        dedoBaixo = pousar(baixoEA);
        assertEquals(som("Mi3"), ultimoPlay().id);
        levantar(dedoBaixo);
        levantar(dedoFole);
        assertTrue(fole.foleAberto);
        ShadowSoundPoolCarregavel.eventos.clear();
        dedoBaixo = pousar(baixoGD);
        assertEquals(som("Re3"), ultimoPlay().id);
        levantar(dedoBaixo);
        dedoBaixo = pousar(baixoEA);
        assertEquals(som("La4"), ultimoPlay().id);
        levantar(dedoBaixo);

        // Turning the treble volume knob down lowers the play volume and is saved.
        float volumeAntes = p1.volumeEsq;
        int dedoKnob = pousar(a.rlKnobVolumeTeclado);
        for (int i = 0; i < 5; i++) mover(dedoKnob, Util.getDp(20));
        levantar(dedoKnob);
        assertEquals(a.soundBank.volumeGlobalTeclado, Util.configuracoesPreferences.getFloat("volumeGlobalTeclado", -1), 0);
        ShadowSoundPoolCarregavel.eventos.clear();
        dedoTecla = pousar(tecla);
        assertTrue(ultimoPlay().volumeEsq < volumeAntes);
        levantar(dedoTecla);

        // A cancelled gesture releases every finger: the held button stops sounding and the
        // bellows, closed by two fingers, open again.
        pousar(painelFole, 0.25f);
        pousar(painelFole, 0.3f);
        assertFalse(fole.foleAberto);
        ShadowSoundPoolCarregavel.eventos.clear();
        pousar(tecla);
        int stream = ultimoPlay().streamId;
        cancelar(3);
        AppIniciado.rodar(1500);
        assertFalse(tecla.tocando);
        assertTrue("stream stopped on cancel", parou(stream));
        assertTrue(fole.foleAberto);
    }
}
