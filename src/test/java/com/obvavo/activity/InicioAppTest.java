/*
 * Starts the app under Robolectric and checks the startup state. Both button layouts must be
 * built, no sample may fail to load, and every sound-bank entry must point to a sample held by the
 * sound-pool shadow. The slow-load warning must appear only once, however often it is triggered.
 */
package com.obvavo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.obvavo.app.Botao;
import com.obvavo.app.media.SoundBank;
import com.obvavo.app.util.Util;
import com.obvavo.free.R;
import com.obvavo.shadows.ShadowSoundPoolCarregavel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InicioAppTest {
    @Test
    public void iniciaCarregandoOsSonsDosRegistrosPadrao() {
        ObvaVoActivity a = AppIniciado.iniciar().get();
        Botao[] teclas = a.teclado.tecladoConfiguration.arrayBotoes;
        Botao[] baixos = a.baixaria.baixariaConfiguration.arrayBotoes;
        System.out.println("teclas=" + teclas.length + " baixos=" + baixos.length + " sons=" + a.soundBank.soundMap.keySet());
        assertTrue(teclas.length > 0 && baixos.length > 0);
        // The shadow's failure counter must still be zero once startup has finished.
        assertEquals(0, ShadowSoundPoolCarregavel.carregadasFalha.get());
        for (SoundBank.ValorSoundMap v : a.soundBank.soundMap.values())
            assertTrue(ShadowSoundPoolCarregavel.amostras.containsKey(v.soundID));

        // A slow load shows its dialog once a run.
        int dialogos = ShadowDialog.getShownDialogs().size();
        // The dialog count is taken before two calls in a row, so exactly one new dialog shows
        // that the second call showed nothing.
        Util.carregamentoLentoDetectado(a);
        Util.carregamentoLentoDetectado(a);
        assertEquals(dialogos + 1, ShadowDialog.getShownDialogs().size());
        // The latest alert must carry the slow-load message, so the one new dialog is that warning
        // and not some other dialog.
        assertEquals(a.getString(R.string.msgCarregamentoLento), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
