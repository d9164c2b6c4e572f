/*
 * Drives the keyboard and bass settings panels through simulated touches on the started app. Each
 * change is checked against the live configuration and the saved preferences. Helpers turn a view
 * into screen coordinates, perform a press-slide-lift gesture and fetch the latest sound-pool
 * event recorded by the shadow. The single test runs its steps in order: pan, position, size,
 * spacing and switches change, a restart proves they persist, and restore brings the defaults
 * back. Later steps rely on the state that earlier ones leave behind.
 */
package com.obvavo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.obvavo.activity.AppIniciado;
import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.app.util.Util;
import com.obvavo.app.view.SliderRangeView;
import com.obvavo.shadows.ShadowSoundPoolCarregavel;
import com.obvavo.shadows.ShadowSoundPoolCarregavel.Evento;

import it.sephiroth.android.wheel.view.Wheel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PainelAjustesTest {

    /** A finger pressed at (x, y), slid by (dx, dy) in five steps and lifted. */
    static void arrastar(ObvaVoActivity a, float x, float y, float dx, float dy) {
        AppIniciado.toque(a, MotionEvent.ACTION_DOWN, x, y);
        // The app runs briefly after each event so it handles one touch before the next arrives.
        AppIniciado.rodar(40);
        for (int i = 1; i <= 5; i++) {
            // Step i puts the finger at i/5 of the offset; for example, dx = -60 gives x-12, x-24,
            // x-36, x-48 and x-60, so the last move ends where the lift happens.
            AppIniciado.toque(a, MotionEvent.ACTION_MOVE, x + dx * i / 5, y + dy * i / 5);
            AppIniciado.rodar(40);
        }
        AppIniciado.toque(a, MotionEvent.ACTION_UP, x + dx, y + dy);
        // The longer run after lifting gives the release time to take effect before the caller
        // asserts.
        AppIniciado.rodar(1500);
    }

    static int[] naTela(View v) {
        int[] p = new int[2];
        // Index 0 holds the x and index 1 the y on screen; the touches below are placed from these
        // values.
        v.getLocationOnScreen(p);
        return p;
    }

    static Evento ultimo(String tipo) {
        // The test fails, with the event type as its message, when the shadow has no event of that
        // type.
        Evento u = ShadowSoundPoolCarregavel.ultimo(tipo);
        assertTrue(tipo, u != null);
        return u;
    }

    @Test
    public void moveRedimensionaEsconderBaixosVoltamAposReiniciarERestaurarDaOPadrao() {
        ObvaVoActivity a = AppIniciado.iniciar().get();
        SharedPreferences prefs = Util.configuracoesPreferences;
        TecladoConfigurationNovo tc = a.teclado.tecladoConfiguration;
        AbstractLayoutDeBotoesConfiguration.PreferenceConfiguratorBotoes p =
                (AbstractLayoutDeBotoesConfiguration.PreferenceConfiguratorBotoes) tc.preferenceConfigurator;
        // The expected width comes from the preference's own default, and the freshly started
        // layout must already use it.
        float larguraPadrao = p.prefLarguraBotao.loadDefaultValue();
        assertEquals(larguraPadrao, tc.larguraBotao, 0.01f);

        // the bass panel's highlight switch lies clear of the size slider: a tap at its centre
        // saves its pref
        a.PC.btnAjustesBaixos.performClick();
        AppIniciado.rodar(2500);
        // The value is read before the tap so the saved boolean can be checked as its negation;
        // with realcar as the fallback, a missing key fails the check.
        boolean realcar = a.baixaria.baixariaConfiguration.realcarBotoesPressionados;
        AppIniciado.tocar(a, a.painelAjustesBaixos.swRealcarBotoesPressionados);
        assertEquals(!realcar, prefs.getBoolean(a.baixaria.baixariaConfiguration.getKeyPrefRealcarBotoesPressionados(), realcar));

        a.PC.btnAjustesTeclado.performClick();
        AppIniciado.rodar(1500);
        assertTrue(a.painelAjustesTeclado.isAberto);

        // the pan bar slid right: its looping preview turns louder on the right; saved on release
        SeekBar sb = a.painelAjustesTeclado.sbPan;
        int[] pp = naTela(sb);
        // The events are cleared so that ultimo only sees what this drag caused.
        ShadowSoundPoolCarregavel.eventos.clear();
        // The drag starts at the bar's centre and moves right by a quarter of its width, ending at
        // three quarters of the bar.
        arrastar(a, pp[0] + sb.getWidth() / 2f, pp[1] + sb.getHeight() / 2f, sb.getWidth() / 4f, 0);
        float panEsq = prefs.getFloat("panEsqTeclado", -1);
        // Right of centre only the left side is attenuated: the left pan lands between 0 and 0.8,
        // and the right pan is saved at 1.
        assertTrue(panEsq > 0 && panEsq < 0.8f);
        assertEquals(1, prefs.getFloat("panDirTeclado", -1), 0);
        Evento preview = ultimo("play"), volume = ultimo("volume");
        assertTrue(volume.streamId == preview.streamId && volume.volumeEsq < volume.volumeDir);
        // The preview ends on release, so the last stop event targets the preview's stream.
        assertEquals(preview.streamId, ultimo("stop").streamId);
        // The bar's position is kept to compare with it after the restart.
        int progressPan = sb.getProgress();

        // drag the keyboard 60 px left and 40 px down, from one of its buttons
        Botao b = tc.arrayBotoes[tc.arrayBotoes.length / 2];
        int[] pb = naTela(b);
        // The central panel's Y is kept because the downward part of the drag shows up as a 40 px
        // move of that panel.
        float xAntes = pb[0], yPC = a.PC.getY();
        arrastar(a, pb[0] + b.getWidth() / 2f, pb[1] + b.getHeight() / 2f, -60, 40);
        assertEquals(xAntes - 60, naTela(b)[0], 1);
        assertEquals(yPC + 40, a.PC.getY(), 1);
        // The moved starting X is saved at once, so the stored value matches the live
        // configuration.
        assertEquals(tc.getPosXInicial(), prefs.getFloat("posXInicialTecla", Float.NaN), 0.01f);

        // the size thumb touched in place keeps the default size; slid 80 px right, the buttons
        // grow and the sizes are saved
        SliderRangeView sl = a.painelAjustesTeclado.sliderTam;
        int[] ps = naTela(sl);
        // The thumb's centre y is the slider's bottom minus the 8 dp margin, scaled for phone
        // screens, minus half the thumb drawable's height.
        float sy = ps[1] + sl.getHeight() - Util.getDp(8) * sl.escalaDrawablesTelaCelular - sl.thumbForaMarco.getIntrinsicHeight() / 2f;
        // A zero-length drag presses and lifts on the thumb, and it must leave the width
        // unchanged.
        arrastar(a, ps[0] + sl.getPosXThumb(), sy, 0, 0);
        assertEquals(larguraPadrao, tc.larguraBotao, 0.01f);
        arrastar(a, ps[0] + sl.getPosXThumb(), sy, 80, 0);
        float larguraNova = tc.larguraBotao;
        assertTrue(larguraNova > larguraPadrao + 5);
        // The button view's width is the rounded float width; for example, 57.6 becomes 58.
        assertEquals(Math.round(larguraNova), b.getWidth());
        assertEquals(larguraNova, prefs.getFloat("larguraTeclaBranca", 0), 0.01f);

        // the spacing wheel and the note-names switch
        Wheel w = a.painelAjustesTeclado.wlDistHorizontal;
        int[] pw = naTela(w);
        float distAntes = tc.distanciaHorizontal;
        // Dragging the wheel 40 px right must raise the horizontal spacing, and the new value is
        // saved.
        arrastar(a, pw[0] + w.getWidth() / 2f, pw[1] + w.getHeight() / 2f, 40, 0);
        assertTrue(tc.distanciaHorizontal > distAntes);
        assertEquals(tc.distanciaHorizontal, prefs.getFloat("disHorizontalBotoneiras", 0), 0.01f);
        // This starting X is read after the spacing change, and it is the value the restart must
        // restore.
        float posX = prefs.getFloat("posXInicialTecla", Float.NaN);
        assertEquals(tc.getPosXInicial(), posX, 0.01f);
        boolean notas = tc.exibindoNotas;
        a.painelAjustesTeclado.swExibirNotas.performClick();
        AppIniciado.rodar(800);
        assertEquals(!notas, tc.exibindoNotas);
        assertEquals(!notas, prefs.getBoolean("exibirNotasTeclado", notas));

        // the bass panel's switch hides the bass
        a.PC.btnAjustesBaixos.performClick();
        AppIniciado.rodar(2500);
        assertTrue(a.painelAjustesBaixos.isAberto && !a.painelAjustesTeclado.isAberto);
        // the bellows came down with the keyboard panel and rest on the central panel
        assertEquals(a.PC.getY(), a.actExt.painelFole.getPosYBottomPainelFole(), 1);
        AppIniciado.tocar(a, a.painelAjustesBaixos.swExibirBaixos);
        AppIniciado.rodar(1500);
        // Hiding the bass clears the active flag, makes the view INVISIBLE and saves false; the
        // default of true makes a missing key fail.
        assertFalse(a.baixaria.baixariaConfiguration.ativo);
        assertEquals(View.INVISIBLE, a.baixaria.getVisibility());
        assertFalse(prefs.getBoolean("PREF_ATIVAR_BAIXARIA", true));

        // after a restart the keyboard keeps its size and place, the bass stays hidden
        a = AppIniciado.iniciar().get();
        tc = a.teclado.tecladoConfiguration;
        assertEquals(larguraNova, tc.larguraBotao, 0.01f);
        assertEquals(Math.round(larguraNova), tc.arrayBotoes[0].getWidth());
        assertEquals(posX, tc.getPosXInicial(), 0.01f);
        assertFalse(a.baixaria.baixariaConfiguration.ativo);
        // After the restart the test only requires that the bass is not VISIBLE, not the INVISIBLE
        // state seen before.
        assertTrue(a.baixaria.getVisibility() != View.VISIBLE);
        assertEquals(!notas, tc.exibindoNotas);

        // the pan is back on its bar and in what a key plays
        assertEquals(progressPan, a.painelAjustesTeclado.sbPan.getProgress(), 1);
        b = tc.arrayBotoes[tc.arrayBotoes.length / 2];
        int[] pt = naTela(b);
        ShadowSoundPoolCarregavel.eventos.clear();
        AppIniciado.toque(a, MotionEvent.ACTION_DOWN, pt[0] + b.getWidth() / 2f, pt[1] + b.getHeight() / 2f);
        AppIniciado.rodar(100);
        Evento som = ultimo("play");
        AppIniciado.toque(a, MotionEvent.ACTION_UP, pt[0] + b.getWidth() / 2f, pt[1] + b.getHeight() / 2f);
        AppIniciado.rodar(1500);
        // Since the right pan was saved as 1, the left/right volume ratio of a played key equals
        // the saved left pan; for example, panEsq 0.5 gives volumes in a 0.5 ratio.
        assertEquals(panEsq, som.volumeEsq / som.volumeDir, 0.01f);

        // the switch shows the bass again
        a.PC.btnAjustesBaixos.performClick();
        AppIniciado.rodar(2500);
        AppIniciado.tocar(a, a.painelAjustesBaixos.swExibirBaixos);
        AppIniciado.rodar(1500);
        assertTrue(a.baixaria.baixariaConfiguration.ativo);
        assertEquals(View.VISIBLE, a.baixaria.getVisibility());

        // restore gives the defaults back
        a.PC.btnAjustesTeclado.performClick();
        AppIniciado.rodar(1500);
        a.painelAjustesTeclado.btnRestaurarConfigs.performClick();
        AppIniciado.rodar(3000);
        // Here tc is the restarted activity's configuration, and restore puts its width and
        // spacing back to the preference defaults.
        assertEquals(larguraPadrao, tc.larguraBotao, 0.01f);
        assertEquals(Math.round(larguraPadrao), tc.arrayBotoes[0].getWidth());
        assertEquals(p.prefDistanciaHorizontal.loadDefaultValue(), tc.distanciaHorizontal, 0.01f);
        assertEquals(larguraPadrao, prefs.getFloat("larguraTeclaBranca", 0), 0.01f);
    }
}
