/*
 * Holds what a DBA button needs for each side of the `foleAberto` state: the opening sound key,
 * both labels, the notes, the octaves and the chord holders. `getNotaExibir` and `getSoundBankKey`
 * read the global flag on each call, so results change with it without rebuilding the button. For
 * the closing side, the key comes from the button's own `soundBankKey`. `onBotaoVisivelEncontrado`
 * collects both of a button's keys into a list without repeats.
 */
package com.obvavo.app;

import com.obvavo.activity.ObvaVoActivityExtensionImpl;
import com.obvavo.app.media.SoundBank;
import com.obvavo.app.teoriamusical.NotaMusical;
import com.obvavo.app.util.Util;

import java.util.ArrayList;

/**
 * Estado comum aos botões DBA: o que muda conforme o fole está abrindo ou fechando.
 */
public class BotaoDBACommons {
    public String
            soundBankKeyAbrindoFole,
            notaExibirAbrindoFole,
            notaExibirFechandoFole,
            soundBankKeyGeradorAbrindoFole,
            soundBankKeyGeradorFechandoFole
    ;
    public NotaMusical notaAbrindoFole, notaFechandoFole;
    public float sampleRateGeradoAbrindoFole, sampleRateGeradoFechandoFole;

    public ObvaVoActivityExtensionImpl.AcordeNotaHolder acordeNotaAbrindoFole, acordeNotaFechandoFole;
    public int oitavaAbrindoFole, oitavaFechandoFole, streamIdModificadoPeloFole;

    public BotaoDBACommons(
        String soundBankKeyAbrindoFole,
        String notaExibirAbrindoFole,
        String notaExibirFechandoFole,
        NotaMusical notaAbrindoFole,
        NotaMusical notaFechandoFole,
        int oitavaAbrindoFole,
        int oitavaFechandoFole,
        ObvaVoActivityExtensionImpl.AcordeNotaHolder acordeNotaAbrindoFole,
        ObvaVoActivityExtensionImpl.AcordeNotaHolder acordeNotaFechandoFole
    ) {
        this.soundBankKeyAbrindoFole = soundBankKeyAbrindoFole;
        this.notaExibirAbrindoFole = notaExibirAbrindoFole;
        this.notaExibirFechandoFole = notaExibirFechandoFole;
        this.notaAbrindoFole = notaAbrindoFole;
        this.notaFechandoFole = notaFechandoFole;
        this.oitavaAbrindoFole = oitavaAbrindoFole;
        this.oitavaFechandoFole = oitavaFechandoFole;
        this.acordeNotaAbrindoFole = acordeNotaAbrindoFole;
        this.acordeNotaFechandoFole = acordeNotaFechandoFole;
    }

    /**
     * This constructor leaves the labels and chord holders null, so `getNotaExibir` returns null
     * for buttons built this way.
     */
    public BotaoDBACommons(
            NotaMusical notaAbrindoFole,
            NotaMusical notaFechandoFole,
            int oitavaAbrindoFole,
            int oitavaFechandoFole,
            String soundBankKeyAbrindoFole
    ) {
        this.notaAbrindoFole = notaAbrindoFole;
        this.notaFechandoFole = notaFechandoFole;
        this.oitavaAbrindoFole = oitavaAbrindoFole;
        this.oitavaFechandoFole = oitavaFechandoFole;
        this.soundBankKeyAbrindoFole = soundBankKeyAbrindoFole;
    }

    /**
     * Copies the button's `streamID` as it is at the time of the call, so call it after the button
     * has started its sound.
     */
    public void pressionar(Botao b) {
        streamIdModificadoPeloFole = b.streamID;
    }

    public String getNotaExibir() {
        return Util.aa().actExt.painelFole.fole.foleAberto ? notaExibirAbrindoFole : notaExibirFechandoFole;
    }

    /**
     * Com o fole aberto usa a chave do som abrindo fole; senão, a chave do próprio botão.
     */
    public String getSoundBankKey(Botao b) {
        return Util.aa().actExt.painelFole.fole.foleAberto ? soundBankKeyAbrindoFole : b.soundBankKey;
    }

    /**
     * Uses a linear `contains` check, which keeps the first insertion order and drops repeats.
     */
    void innerCheckAddBotao(String sbk, ArrayList<String> res) {
        if (!res.contains(sbk))
            res.add(sbk);
    }

    /**
     * When a synthesized-sample map exists and has an entry for the key, that entry's
     * `soundBankKeyOriginal` is added instead. With no map or no entry, the key itself is added.
     */
    protected void onBotaoVisivelEncontradoInner(String sbk, ArrayList<String> res) {
        if (Util.aa().soundBank.mapSamplesSintetizados != null) {
            SoundBank.SampleSintetizadoHolder sh = Util.aa().soundBank.mapSamplesSintetizados.get(sbk);
            innerCheckAddBotao(sh != null ? sh.soundBankKeyOriginal : sbk, res);
        } else {
            innerCheckAddBotao(sbk, res);
        }
    }

    /**
     * Adds the button's own (closing) key first and then the opening key; if both resolve to the
     * same key, it is listed once.
     */
    protected void onBotaoVisivelEncontrado(Botao b, ArrayList<String> res) {
        onBotaoVisivelEncontradoInner(b.soundBankKey, res);
        onBotaoVisivelEncontradoInner(soundBankKeyAbrindoFole, res);
    }
}
