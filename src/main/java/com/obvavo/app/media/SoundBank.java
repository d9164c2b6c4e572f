/*
 * Plays the instrument's sounds through a SoundPool whose size is a polyphony limit, and holds the
 * catalog of registers and rhythms along with the current register of each of three regions. The
 * constructor must run first, because it builds the pool, the sample map and the loader, and fills
 * both catalogs. playSound looks up a key, redirecting a synthesized key to a base sample played
 * at another rate, starts the stream, records a MIDI note-on while recording, and counts the
 * stream. stopSound queues the stream in fadeStreamIDs and starts a FadeThreadBotao, which ramps
 * the volume down and then stops the stream. The list fadeStreamIDs is also the lock for
 * qntStreamAtivos, and possivelPararStreamsFade compares that counter with numPolifonia to stop
 * the oldest fading stream before a new one plays.
 */
package com.obvavo.app.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.app.PainelCentralPrincipal;
import com.obvavo.app.Registro;
import com.obvavo.app.Ritmo;
import com.obvavo.app.inappbilling.InAppManager;
import com.obvavo.app.media.midi.GravadorMidi;
import com.obvavo.app.util.Util;
import com.obvavo.free.R;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;

public class SoundBank {

    /**
     * Polyphony used when the automatic preference is on; it is not clamped itself, but it already
     * lies inside the MIN..MAX range below.
     */
    public static final int NUM_AUDIO_TRACKS_AO_MESMO_TEMPO_DEFAULT = 8;
    //alguns(poucos) devices tem polifonia MENOR que essa(poucos)

    static final int NUM_POLIFONIA_REAL_MIN = 5;
    /**
     * With NUM_POLIFONIA_REAL_MIN above, bounds both a user-chosen polyphony and every reduced
     * value tried after a failed SoundPool creation; a saved 20 becomes 12 and a saved 3 becomes
     * 5.
     */
    static final int NUM_POLIFONIA_REAL_MAX = 12;

    static final String TAG = "SoundBank";

    /**
     * Current register per region; each is written only through setRegistroAtualByRegiao, so every
     * change also reaches analytics, and is read back by getRegistroAtualByRegiao. The constructor
     * fills all three with defaults.
     */
    public Registro registroAtualTeclado;
    public Registro registroAtualBaixosNotas;
    public Registro registroAtualBaixosAcordes;

    /**
     * Every register keyed by the same string used to look up its file-system name and its
     * subInApps entry; filled once in the constructor.
     */
    public HashMap<String, Registro> registros;
    /**
     * Rhythms keyed as category.variant; the part before the first dot is the category that
     * RitmoKeyOrdemHolder.getGroupCategoria looks up.
     */
    public HashMap<String, Ritmo> ritmos;
    /**
     * Display order for the rhythms, since iterating the ritmos HashMap gives no defined order; it
     * holds the same 34 keys as ritmos.
     */
    public ArrayList<RitmoKeyOrdemHolder> listaRitmosOrdenados;
    /**
     * Sample IDs returned by SoundPool.load for the register-change and count-in sounds; they stay
     * 0 until carregarSomTrocaReg or carregarSomDrumstickContarIniciarSeqRit runs.
     */
    public int soundIdTrocaReg;
    public int soundIdDrumstrickIniciarSeqRitmoAutomaticoContagem;

    public final String FORMATO_AUDIO = ".ogg";
    /**
     * Streams that are fading out, oldest first. Its monitor also guards qntStreamAtivos, so
     * counter updates sit inside synchronized (fadeStreamIDs). stopSound adds a stream; eviction,
     * the stream's own fade thread, or onStop removes it.
     */
    public List<Integer> fadeStreamIDs = Collections.synchronizedList(new ArrayList<Integer>());
    /**
     * Streams started by playSound and not yet stopped through eviction, fade completion or
     * onStop; possivelPararStreamsFade compares it with numPolifonia.
     */
    public int qntStreamAtivos = 0;

    /**
     * Built after soundPool and soundMap exist; its context is also used by the two carregarSom
     * methods. Set to null by release.
     */
    public CarregadorSons carregadorSons;
    /**
     * Stream limit given to the SoundPool and eviction threshold; instanciarSoundPool may lower it
     * when creation fails at the requested size.
     */
    public int numPolifonia;

    /**
     * Per-section volume read from configuracoesPreferences in the constructor; playSound itself
     * takes the final left and right volumes from its caller.
     */
    public float volumeGlobalTeclado = 1.0f;
    public float volumeGlobalBaixos = 1.0f;

    /**
     * Index 0 holds the panEsq preference and index 1 the panDir preference for each section, both
     * read in the constructor.
     */
    public float[] panVolumeTeclado = new float[]{1.0f, 1.0f};
    public float[] panVolumeBaixos = new float[]{1.0f, 1.0f};

    //rever isso
    public ArrayList<String> keyRitmosPreInstalados;

    /**
     * A soundMap utilizada pela SoundBank. Traduz a chave do som (String)
     * para seu respectivo som na Soundpool.
     *
     * @see <a href=http://developer.android.com/reference/android/media/SoundPool.html>Clique para obter documentação sobre o SOundPool</a>
     */
    public HashMap<String, ValorSoundMap> soundMap = null;

    /**
     * Fatores usados para traduzir o número de uma tecla ou botão do baixo para o código MIDI.
     */
    public static final int VALOR_CONVERSAO_MIDI_BAIXO = 39;
    /**
     * Example of both offsets: keyboard key 20 is MIDI 60 (20 + 40), and bass button 21 is also
     * MIDI 60 (21 + 39).
     */
    public static final int VALOR_CONVERSAO_MIDI_TECLADO = 40;

    /**
     * Shared by playback, loading and every fade thread; null after release, which fade threads
     * check before each step.
     */
    public SoundPool soundPool = null;

    /**
     * Maps a synthesized key to the base sample it reuses and its playback rate; stays null unless
     * Util.isDBA() was true at construction, and both lookups skip it when null.
     */
    public HashMap<String, SampleSintetizadoHolder> mapSamplesSintetizados = null;

    /**
     * Builds the bank in a fixed order: polyphony, the optional synthesized map, the SoundPool
     * (which reads numPolifonia), sample map and loader, saved volumes and pans, the register
     * catalog, each region's default register (which needs the catalog filled), then the rhythms
     * and their display order. Util.aa() must already return the activity, since its inAppManager
     * and analytics are used here.
     */
    public SoundBank(Context context) {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        //no modo automático usa a polifonia padrão
        boolean isAutomatico = settings.getBoolean(context.getString(R.string.configuracoesPrefKeyPolifoniaAutomaticaAvancado), context.getResources().getBoolean(R.bool.valorDefaultPolifoniaAutomaticaAvancado));
        // Automatic mode ignores any saved manual value. Manual mode starts from the resource
        // default, lets the saved preference override it, then clamps, so a saved 16 gives 12.
        if (isAutomatico) {
            numPolifonia = NUM_AUDIO_TRACKS_AO_MESMO_TEMPO_DEFAULT;

        } else {
            numPolifonia = context.getResources().getInteger(R.integer.valorDefaultPolifonia);
            numPolifonia = settings.getInt(context.getString(R.string.configuracoesPrefKeyPolifoniaAvancado), numPolifonia);

            numPolifonia = Math.round(Util.clamp(numPolifonia, NUM_POLIFONIA_REAL_MIN, NUM_POLIFONIA_REAL_MAX));
        }

        // Runs before any playSound, which reads mapSamplesSintetizados only when it is non-null.
        if (Util.isDBA())
            inicializarMapSintetizacao();


        // May return null if all three creation attempts fail; numPolifonia changes only when one
        // of them succeeds.
        soundPool = instanciarSoundPool();
        soundMap = new HashMap<String, ValorSoundMap>();
        carregadorSons = new CarregadorSons(this, context);

        // Defaults come from string resources parsed with Float.parseFloat, so those resources
        // must hold numeric text or construction throws.
        volumeGlobalTeclado = Util.configuracoesPreferences.getFloat("volumeGlobalTeclado", Float.parseFloat(context.getString(R.string.volumeGlobalTeclado)));
        volumeGlobalBaixos = Util.configuracoesPreferences.getFloat("volumeGlobalBaixos", Float.parseFloat(context.getString(R.string.volumeGlobalBaixos)));

        panVolumeTeclado[0] = Util.configuracoesPreferences.getFloat("panEsqTeclado", Float.parseFloat(context.getString(R.string.panEsqTeclado)));
        panVolumeTeclado[1] = Util.configuracoesPreferences.getFloat("panDirTeclado", Float.parseFloat(context.getString(R.string.panDirTeclado)));

        panVolumeBaixos[0] = Util.configuracoesPreferences.getFloat("panEsqBaixos", Float.parseFloat(context.getString(R.string.panEsqBaixos)));
        panVolumeBaixos[1] = Util.configuracoesPreferences.getFloat("panDirBaixos", Float.parseFloat(context.getString(R.string.panDirBaixos)));

        registros = new HashMap<String, Registro>();

        // Each register and rhythm below receives the entry stored under its own key in subInApps.
        InAppManager iabm = Util.aa().inAppManager;

        // Catalog pattern: the first argument is true for reg.tec keys and false for reg.bai keys,
        // the third is true only for the .orq. entries, and one key feeds both the file-name map
        // and subInApps.
        registros.put("reg.tec.bassoon", new Registro(true, Registro.Tipo.BASSOON, false, Util.mapSku_NomeSistemaArquivo.get("reg.tec.bassoon"), context.getString(R.string.nomeUiRegAccBassoon), iabm.subInApps.get("reg.tec.bassoon")));
        registros.put("reg.tec.saxofone", new Registro(true, Registro.Tipo.SAXOFONE, false, Util.mapSku_NomeSistemaArquivo.get("reg.tec.saxofone"), context.getString(R.string.nomeUiRegAccSaxofone), iabm.subInApps.get("reg.tec.saxofone")));
        registros.put("reg.tec.bandoneon", new Registro(true, Registro.Tipo.BANDONEON, false, Util.mapSku_NomeSistemaArquivo.get("reg.tec.bandoneon"), context.getString(R.string.nomeUiRegAccBandoneon), iabm.subInApps.get("reg.tec.bandoneon")));
        registros.put("reg.tec.accordion", new Registro(true, Registro.Tipo.ACCORDION, false, Util.mapSku_NomeSistemaArquivo.get("reg.tec.accordion"), context.getString(R.string.nomeUiRegAccAccordion), iabm.subInApps.get("reg.tec.accordion")));
        registros.put("reg.tec.harmonium", new Registro(true, Registro.Tipo.HARMONIUM, false, Util.mapSku_NomeSistemaArquivo.get("reg.tec.harmonium"), context.getString(R.string.nomeUiRegAccHarmonium), iabm.subInApps.get("reg.tec.harmonium")));
        registros.put("reg.tec.organ", new Registro(true, Registro.Tipo.ORGAN, false, Util.mapSku_NomeSistemaArquivo.get("reg.tec.organ"), context.getString(R.string.nomeUiRegAccOrgan), iabm.subInApps.get("reg.tec.organ")));
        // masterl, masters and the bass masterb all share Registro.Tipo.MASTER, so Tipo alone does
        // not identify a register; the map key does.
        registros.put("reg.tec.masterl", new Registro(true, Registro.Tipo.MASTER, false, Util.mapSku_NomeSistemaArquivo.get("reg.tec.masterl"), context.getString(R.string.nomeUiRegAccMasterLettice), iabm.subInApps.get("reg.tec.masterl")));
        registros.put("reg.tec.masters", new Registro(true, Registro.Tipo.MASTER, false, Util.mapSku_NomeSistemaArquivo.get("reg.tec.masters"), context.getString(R.string.nomeUiRegAccMasterScandalli), iabm.subInApps.get("reg.tec.masters")));
        registros.put("reg.tec.musettes", new Registro(true, Registro.Tipo.MUSETTE_SIMPLES, false, Util.mapSku_NomeSistemaArquivo.get("reg.tec.musettes"), context.getString(R.string.nomeUiRegAccMusetteSimples), iabm.subInApps.get("reg.tec.musettes")));
        registros.put("reg.tec.musettet", new Registro(true, Registro.Tipo.MUSETTE_DUPLO, false, Util.mapSku_NomeSistemaArquivo.get("reg.tec.musettet"), context.getString(R.string.nomeUiRegAccMusetteTriplo), iabm.subInApps.get("reg.tec.musettet")));

        registros.put("reg.tec.violin", new Registro(true, Registro.Tipo.VIOLIN, false, Util.mapSku_NomeSistemaArquivo.get("reg.tec.violin"), context.getString(R.string.nomeUiRegAccViolin), iabm.subInApps.get("reg.tec.violin")));
        registros.put("reg.tec.oboe", new Registro(true, Registro.Tipo.OBOE, false, Util.mapSku_NomeSistemaArquivo.get("reg.tec.oboe"), context.getString(R.string.nomeUiRegAccOboe), iabm.subInApps.get("reg.tec.oboe")));
        registros.put("reg.tec.clarinet", new Registro(true, Registro.Tipo.CLARINET, false, Util.mapSku_NomeSistemaArquivo.get("reg.tec.clarinet"), context.getString(R.string.nomeUiRegAccClarinet), iabm.subInApps.get("reg.tec.clarinet")));
        registros.put("reg.tec.piccolo", new Registro(true, Registro.Tipo.PICCOLO, false, Util.mapSku_NomeSistemaArquivo.get("reg.tec.piccolo"), context.getString(R.string.nomeUiRegAccPiccolo), iabm.subInApps.get("reg.tec.piccolo")));


        // Only non-orq bass register; getRegistroDefault returns it for both bass regions.
        registros.put("reg.bai.masterb", new Registro(false, Registro.Tipo.MASTER, false, Util.mapSku_NomeSistemaArquivo.get("reg.bai.masterb"), context.getString(R.string.nomeUiRegAccMasterBaixaria), iabm.subInApps.get("reg.bai.masterb")));


        registros.put("reg.tec.orq.saxofone", new Registro(true, Registro.Tipo.ORQ_SAXOFONE_TEC, true, Util.mapSku_NomeSistemaArquivo.get("reg.tec.orq.saxofone"), context.getString(R.string.nomeUiRegOrqSaxofone), iabm.subInApps.get("reg.tec.orq.saxofone")));
        registros.put("reg.tec.orq.grandpiano", new Registro(true, Registro.Tipo.ORQ_GRANDPIANO_TEC, true, Util.mapSku_NomeSistemaArquivo.get("reg.tec.orq.grandpiano"), context.getString(R.string.nomeUiRegOrqGrandPiano), iabm.subInApps.get("reg.tec.orq.grandpiano")));
        registros.put("reg.tec.orq.violino", new Registro(true, Registro.Tipo.ORQ_VIOLINO_TEC, true, Util.mapSku_NomeSistemaArquivo.get("reg.tec.orq.violino"), context.getString(R.string.nomeUiRegOrqViolino), iabm.subInApps.get("reg.tec.orq.violino")));
        registros.put("reg.tec.orq.guitarra", new Registro(true, Registro.Tipo.ORQ_GUITARRA_TEC, true, Util.mapSku_NomeSistemaArquivo.get("reg.tec.orq.guitarra"), context.getString(R.string.nomeUiRegOrqGuitarra), iabm.subInApps.get("reg.tec.orq.guitarra")));
        registros.put("reg.tec.orq.bass", new Registro(true, Registro.Tipo.ORQ_BASS_TEC, true, Util.mapSku_NomeSistemaArquivo.get("reg.tec.orq.bass"), context.getString(R.string.nomeUiRegOrqBass), iabm.subInApps.get("reg.tec.orq.bass")));
        registros.put("reg.tec.orq.clarinete", new Registro(true, Registro.Tipo.ORQ_CLARINETE_TEC, true, Util.mapSku_NomeSistemaArquivo.get("reg.tec.orq.clarinete"), context.getString(R.string.nomeUiRegOrqClarinete), iabm.subInApps.get("reg.tec.orq.clarinete")));
        registros.put("reg.tec.orq.electricpiano", new Registro(true, Registro.Tipo.ORQ_ELECTRICPIANO_TEC, true, Util.mapSku_NomeSistemaArquivo.get("reg.tec.orq.electricpiano"), context.getString(R.string.nomeUiRegOrqElectricPiano), iabm.subInApps.get("reg.tec.orq.electricpiano")));
        registros.put("reg.tec.orq.flauta", new Registro(true, Registro.Tipo.ORQ_FLAUTA_TEC, true, Util.mapSku_NomeSistemaArquivo.get("reg.tec.orq.flauta"), context.getString(R.string.nomeUiRegOrqFlauta), iabm.subInApps.get("reg.tec.orq.flauta")));
        registros.put("reg.tec.orq.lead", new Registro(true, Registro.Tipo.ORQ_LEAD_TEC, true, Util.mapSku_NomeSistemaArquivo.get("reg.tec.orq.lead"), context.getString(R.string.nomeUiRegOrqLead), iabm.subInApps.get("reg.tec.orq.lead")));
        registros.put("reg.tec.orq.pad", new Registro(true, Registro.Tipo.ORQ_PAD_TEC, true, Util.mapSku_NomeSistemaArquivo.get("reg.tec.orq.pad"), context.getString(R.string.nomeUiRegOrqPad), iabm.subInApps.get("reg.tec.orq.pad")));
        registros.put("reg.tec.orq.trompete", new Registro(true, Registro.Tipo.ORQ_TROMPETE_TEC, true, Util.mapSku_NomeSistemaArquivo.get("reg.tec.orq.trompete"), context.getString(R.string.nomeUiRegOrqTrompete), iabm.subInApps.get("reg.tec.orq.trompete")));
        registros.put("reg.tec.orq.violaoaco", new Registro(true, Registro.Tipo.ORQ_VIOLAOACO_TEC, true, Util.mapSku_NomeSistemaArquivo.get("reg.tec.orq.violaoaco"), context.getString(R.string.nomeUiRegOrqViolaoAco), iabm.subInApps.get("reg.tec.orq.violaoaco")));
        registros.put("reg.tec.orq.violaonylon", new Registro(true, Registro.Tipo.ORQ_VIOLAONYLON_TEC, true, Util.mapSku_NomeSistemaArquivo.get("reg.tec.orq.violaonylon"), context.getString(R.string.nomeUiRegOrqViolaoNylon), iabm.subInApps.get("reg.tec.orq.violaonylon")));
        registros.put("reg.tec.orq.violoncelo", new Registro(true, Registro.Tipo.ORQ_VIOLONCELO_TEC, true, Util.mapSku_NomeSistemaArquivo.get("reg.tec.orq.violoncelo"), context.getString(R.string.nomeUiRegOrqVioloncelo), iabm.subInApps.get("reg.tec.orq.violoncelo")));


        // Bass orq registers mirror the keyboard ones key for key, reusing the same UI name
        // resources but with Tipo values ending in _BAI instead of _TEC.
        registros.put("reg.bai.orq.saxofone", new Registro(false, Registro.Tipo.ORQ_SAXOFONE_BAI, true, Util.mapSku_NomeSistemaArquivo.get("reg.bai.orq.saxofone"), context.getString(R.string.nomeUiRegOrqSaxofone), iabm.subInApps.get("reg.bai.orq.saxofone")));
        registros.put("reg.bai.orq.grandpiano", new Registro(false, Registro.Tipo.ORQ_GRANDPIANO_BAI, true, Util.mapSku_NomeSistemaArquivo.get("reg.bai.orq.grandpiano"), context.getString(R.string.nomeUiRegOrqGrandPiano), iabm.subInApps.get("reg.bai.orq.grandpiano")));
        registros.put("reg.bai.orq.violino", new Registro(false, Registro.Tipo.ORQ_VIOLINO_BAI, true, Util.mapSku_NomeSistemaArquivo.get("reg.bai.orq.violino"), context.getString(R.string.nomeUiRegOrqViolino), iabm.subInApps.get("reg.bai.orq.violino")));
        registros.put("reg.bai.orq.guitarra", new Registro(false, Registro.Tipo.ORQ_GUITARRA_BAI, true, Util.mapSku_NomeSistemaArquivo.get("reg.bai.orq.guitarra"), context.getString(R.string.nomeUiRegOrqGuitarra), iabm.subInApps.get("reg.bai.orq.guitarra")));
        registros.put("reg.bai.orq.bass", new Registro(false, Registro.Tipo.ORQ_BASS_BAI, true, Util.mapSku_NomeSistemaArquivo.get("reg.bai.orq.bass"), context.getString(R.string.nomeUiRegOrqBass), iabm.subInApps.get("reg.bai.orq.bass")));
        registros.put("reg.bai.orq.clarinete", new Registro(false, Registro.Tipo.ORQ_CLARINETE_BAI, true, Util.mapSku_NomeSistemaArquivo.get("reg.bai.orq.clarinete"), context.getString(R.string.nomeUiRegOrqClarinete), iabm.subInApps.get("reg.bai.orq.clarinete")));
        registros.put("reg.bai.orq.electricpiano", new Registro(false, Registro.Tipo.ORQ_ELECTRICPIANO_BAI, true, Util.mapSku_NomeSistemaArquivo.get("reg.bai.orq.electricpiano"), context.getString(R.string.nomeUiRegOrqElectricPiano), iabm.subInApps.get("reg.bai.orq.electricpiano")));
        registros.put("reg.bai.orq.flauta", new Registro(false, Registro.Tipo.ORQ_FLAUTA_BAI, true, Util.mapSku_NomeSistemaArquivo.get("reg.bai.orq.flauta"), context.getString(R.string.nomeUiRegOrqFlauta), iabm.subInApps.get("reg.bai.orq.flauta")));
        registros.put("reg.bai.orq.lead", new Registro(false, Registro.Tipo.ORQ_LEAD_BAI, true, Util.mapSku_NomeSistemaArquivo.get("reg.bai.orq.lead"), context.getString(R.string.nomeUiRegOrqLead), iabm.subInApps.get("reg.bai.orq.lead")));
        registros.put("reg.bai.orq.pad", new Registro(false, Registro.Tipo.ORQ_PAD_BAI, true, Util.mapSku_NomeSistemaArquivo.get("reg.bai.orq.pad"), context.getString(R.string.nomeUiRegOrqPad), iabm.subInApps.get("reg.bai.orq.pad")));
        registros.put("reg.bai.orq.trompete", new Registro(false, Registro.Tipo.ORQ_TROMPETE_BAI, true, Util.mapSku_NomeSistemaArquivo.get("reg.bai.orq.trompete"), context.getString(R.string.nomeUiRegOrqTrompete), iabm.subInApps.get("reg.bai.orq.trompete")));
        registros.put("reg.bai.orq.violaoaco", new Registro(false, Registro.Tipo.ORQ_VIOLAOACO_BAI, true, Util.mapSku_NomeSistemaArquivo.get("reg.bai.orq.violaoaco"), context.getString(R.string.nomeUiRegOrqViolaoAco), iabm.subInApps.get("reg.bai.orq.violaoaco")));
        registros.put("reg.bai.orq.violaonylon", new Registro(false, Registro.Tipo.ORQ_VIOLAONYLON_BAI, true, Util.mapSku_NomeSistemaArquivo.get("reg.bai.orq.violaonylon"), context.getString(R.string.nomeUiRegOrqViolaoNylon), iabm.subInApps.get("reg.bai.orq.violaonylon")));
        registros.put("reg.bai.orq.violoncelo", new Registro(false, Registro.Tipo.ORQ_VIOLONCELO_BAI, true, Util.mapSku_NomeSistemaArquivo.get("reg.bai.orq.violoncelo"), context.getString(R.string.nomeUiRegOrqVioloncelo), iabm.subInApps.get("reg.bai.orq.violoncelo")));


        // Must follow the catalog fill, because getRegistroDefault reads registros; each call also
        // starts the analytics count for that region.
        setRegistroAtualByRegiao(getRegistroDefault(Registro.RegiaoRegistro.TECLADO), Registro.RegiaoRegistro.TECLADO);
        setRegistroAtualByRegiao(getRegistroDefault(Registro.RegiaoRegistro.BAIXOS_NOTAS), Registro.RegiaoRegistro.BAIXOS_NOTAS);
        setRegistroAtualByRegiao(getRegistroDefault(Registro.RegiaoRegistro.BAIXOS_ACORDES), Registro.RegiaoRegistro.BAIXOS_ACORDES);

        // Each Ritmo receives its UI string resource ID and the subInApps entry under the same
        // key.
        ritmos = new HashMap<>();
        ritmos.put("xote.um_baixo_terca", new Ritmo(R.string.ritmos_xote_um_baixo_terca, iabm.subInApps.get("xote.um_baixo_terca")));
        ritmos.put("xote.um_baixo_quinta", new Ritmo(R.string.ritmos_xote_um_baixo_quinta, iabm.subInApps.get("xote.um_baixo_quinta")));
        ritmos.put("xote.um_baixo_tercaquinta", new Ritmo(R.string.ritmos_xote_um_baixo_tercaquinta, iabm.subInApps.get("xote.um_baixo_tercaquinta")));
        ritmos.put("xote.um_baixo_tercasexta", new Ritmo(R.string.ritmos_xote_um_baixo_tercasexta, iabm.subInApps.get("xote.um_baixo_tercasexta")));
        ritmos.put("xote.dois_baixo_terca", new Ritmo(R.string.ritmos_xote_dois_baixo_terca, iabm.subInApps.get("xote.dois_baixo_terca")));
        ritmos.put("xote.dois_baixo_quinta", new Ritmo(R.string.ritmos_xote_dois_baixo_quinta, iabm.subInApps.get("xote.dois_baixo_quinta")));
        ritmos.put("xote.dois_baixo_tercaquinta", new Ritmo(R.string.ritmos_xote_dois_baixo_tercaquinta, iabm.subInApps.get("xote.dois_baixo_tercaquinta")));
        ritmos.put("xote.dois_baixo_tercasexta", new Ritmo(R.string.ritmos_xote_dois_baixo_tercasexta, iabm.subInApps.get("xote.dois_baixo_tercasexta")));
        ritmos.put("xote.tres_baixo_tercaquintasexta", new Ritmo(R.string.ritmos_xote_tres_baixo_tercaquintasexta, iabm.subInApps.get("xote.tres_baixo_tercaquintasexta")));
        ritmos.put("xote.tres_baixo_tercatonica", new Ritmo(R.string.ritmos_xote_tres_baixo_tercatonica, iabm.subInApps.get("xote.tres_baixo_tercatonica")));
        ritmos.put("xote.tres_baixo_tercatonicaquinta", new Ritmo(R.string.ritmos_xote_tres_baixo_tercatonicaquinta, iabm.subInApps.get("xote.tres_baixo_tercatonicaquinta")));
        ritmos.put("valsa.um_baixo_tonica", new Ritmo(R.string.ritmos_valsa_um_baixo_tonica, iabm.subInApps.get("valsa.um_baixo_tonica")));
        ritmos.put("valsa.um_baixo_quinta", new Ritmo(R.string.ritmos_valsa_um_baixo_quinta, iabm.subInApps.get("valsa.um_baixo_quinta")));
        ritmos.put("valsa.dois_baixo_tonica", new Ritmo(R.string.ritmos_valsa_dois_baixo_tonica, iabm.subInApps.get("valsa.dois_baixo_tonica")));
        ritmos.put("valsa.dois_baixo_quinta", new Ritmo(R.string.ritmos_valsa_dois_baixo_quinta, iabm.subInApps.get("valsa.dois_baixo_quinta")));
        ritmos.put("valsa.tres_baixo_tonicaquinta", new Ritmo(R.string.ritmos_valsa_tres_baixo_tonica, iabm.subInApps.get("valsa.tres_baixo_tonicaquinta")));
        ritmos.put("vaneraogaucho.um_baixo_terca", new Ritmo(R.string.ritmos_vaneraogaucho_um_baixo_terca, iabm.subInApps.get("vaneraogaucho.um_baixo_terca")));
        ritmos.put("vaneraogaucho.um_baixo_quinta", new Ritmo(R.string.ritmos_vaneraogaucho_um_baixo_quinta, iabm.subInApps.get("vaneraogaucho.um_baixo_quinta")));
        ritmos.put("vaneraogaucho.um_baixo_tercaquinta", new Ritmo(R.string.ritmos_vaneraogaucho_um_baixo_tercaquinta, iabm.subInApps.get("vaneraogaucho.um_baixo_tercaquinta")));
        ritmos.put("vaneraogaucho.um_baixo_tercasexta", new Ritmo(R.string.ritmos_vaneraogaucho_um_baixo_tercasexta, iabm.subInApps.get("vaneraogaucho.um_baixo_tercasexta")));
        ritmos.put("vaneraogaucho.dois_baixo_terca", new Ritmo(R.string.ritmos_vaneraogaucho_dois_baixo_terca, iabm.subInApps.get("vaneraogaucho.dois_baixo_terca")));
        ritmos.put("vaneraogaucho.dois_baixo_quinta", new Ritmo(R.string.ritmos_vaneraogaucho_dois_baixo_quinta, iabm.subInApps.get("vaneraogaucho.dois_baixo_quinta")));
        ritmos.put("vaneraogaucho.dois_baixo_tercaquinta", new Ritmo(R.string.ritmos_vaneraogaucho_dois_baixo_tercaquinta, iabm.subInApps.get("vaneraogaucho.dois_baixo_tercaquinta")));
        ritmos.put("vaneraogaucho.dois_baixo_tercasexta", new Ritmo(R.string.ritmos_vaneraogaucho_dois_baixo_tercasexta, iabm.subInApps.get("vaneraogaucho.dois_baixo_tercasexta")));
        ritmos.put("guarania.um_baixo_tercaquinta", new Ritmo(R.string.ritmos_guarania_um_baixo_tercaquinta, iabm.subInApps.get("guarania.um_baixo_tercaquinta")));
        ritmos.put("tangochorinho.um_baixo_tonica", new Ritmo(R.string.ritmos_tangochorinho_um_baixo_tonica, iabm.subInApps.get("tangochorinho.um_baixo_tonica")));
        ritmos.put("tangochorinho.um_baixo_terca", new Ritmo(R.string.ritmos_tangochorinho_um_baixo_terca, iabm.subInApps.get("tangochorinho.um_baixo_terca")));
        ritmos.put("tangochorinho.um_baixo_quinta", new Ritmo(R.string.ritmos_tangochorinho_um_baixo_quinta, iabm.subInApps.get("tangochorinho.um_baixo_quinta")));
        ritmos.put("forro.um_baixo_tonica", new Ritmo(R.string.ritmos_forro_um_baixo_tonica, iabm.subInApps.get("forro.um_baixo_tonica")));
        ritmos.put("forro.um_baixo_terca", new Ritmo(R.string.ritmos_forro_um_baixo_terca, iabm.subInApps.get("forro.um_baixo_terca")));
        ritmos.put("forro.um_baixo_quinta", new Ritmo(R.string.ritmos_forro_um_baixo_quinta, iabm.subInApps.get("forro.um_baixo_quinta")));
        ritmos.put("forro.dois_baixo_tonica", new Ritmo(R.string.ritmos_forro_dois_baixo_tonica, iabm.subInApps.get("forro.dois_baixo_tonica")));
        ritmos.put("forro.dois_baixo_terca", new Ritmo(R.string.ritmos_forro_dois_baixo_terca, iabm.subInApps.get("forro.dois_baixo_terca")));
        ritmos.put("forro.dois_baixo_quinta", new Ritmo(R.string.ritmos_forro_dois_baixo_quinta, iabm.subInApps.get("forro.dois_baixo_quinta")));

        for (Ritmo ritmo : ritmos.values()) {
        }

        keyRitmosPreInstalados = new ArrayList<String>();

        listaRitmosOrdenados = new ArrayList<RitmoKeyOrdemHolder>();

        // Order here is the display order and differs from the insertion order above: tercasexta
        // comes before tercaquinta, and forro comes before guarania and tangochorinho.
        listaRitmosOrdenados.add(new RitmoKeyOrdemHolder("xote.um_baixo_terca",true));
        listaRitmosOrdenados.add(new RitmoKeyOrdemHolder("xote.um_baixo_quinta",false));
        listaRitmosOrdenados.add(new RitmoKeyOrdemHolder("xote.um_baixo_tercasexta",false));
        listaRitmosOrdenados.add(new RitmoKeyOrdemHolder("xote.um_baixo_tercaquinta",false));
        listaRitmosOrdenados.add(new RitmoKeyOrdemHolder("xote.dois_baixo_terca",false));
        listaRitmosOrdenados.add(new RitmoKeyOrdemHolder("xote.dois_baixo_quinta",false));
        listaRitmosOrdenados.add(new RitmoKeyOrdemHolder("xote.dois_baixo_tercasexta",false));
        listaRitmosOrdenados.add(new RitmoKeyOrdemHolder("xote.dois_baixo_tercaquinta",false));
        listaRitmosOrdenados.add(new RitmoKeyOrdemHolder("xote.tres_baixo_tercaquintasexta",true));
        listaRitmosOrdenados.add(new RitmoKeyOrdemHolder("xote.tres_baixo_tercatonica",false));
        listaRitmosOrdenados.add(new RitmoKeyOrdemHolder("xote.tres_baixo_tercatonicaquinta",false));

        listaRitmosOrdenados.add(new RitmoKeyOrdemHolder("valsa.um_baixo_tonica",false));
        listaRitmosOrdenados.add(new RitmoKeyOrdemHolder("valsa.um_baixo_quinta",false));
        listaRitmosOrdenados.add(new RitmoKeyOrdemHolder("valsa.dois_baixo_tonica",false));
        listaRitmosOrdenados.add(new RitmoKeyOrdemHolder("valsa.dois_baixo_quinta",false));
        listaRitmosOrdenados.add(new RitmoKeyOrdemHolder("valsa.tres_baixo_tonicaquinta",false));

        listaRitmosOrdenados.add(new RitmoKeyOrdemHolder("vaneraogaucho.um_baixo_terca",true));
        listaRitmosOrdenados.add(new RitmoKeyOrdemHolder("vaneraogaucho.um_baixo_quinta",false));
        listaRitmosOrdenados.add(new RitmoKeyOrdemHolder("vaneraogaucho.um_baixo_tercaquinta",false));
        listaRitmosOrdenados.add(new RitmoKeyOrdemHolder("vaneraogaucho.um_baixo_tercasexta",false));
        listaRitmosOrdenados.add(new RitmoKeyOrdemHolder("vaneraogaucho.dois_baixo_terca",false));
        listaRitmosOrdenados.add(new RitmoKeyOrdemHolder("vaneraogaucho.dois_baixo_quinta",false));
        listaRitmosOrdenados.add(new RitmoKeyOrdemHolder("vaneraogaucho.dois_baixo_tercaquinta",true));
        listaRitmosOrdenados.add(new RitmoKeyOrdemHolder("vaneraogaucho.dois_baixo_tercasexta",false));

        listaRitmosOrdenados.add(new RitmoKeyOrdemHolder("forro.um_baixo_tonica",true));
        listaRitmosOrdenados.add(new RitmoKeyOrdemHolder("forro.um_baixo_terca",false));
        listaRitmosOrdenados.add(new RitmoKeyOrdemHolder("forro.um_baixo_quinta",false));
        listaRitmosOrdenados.add(new RitmoKeyOrdemHolder("forro.dois_baixo_tonica",false));
        listaRitmosOrdenados.add(new RitmoKeyOrdemHolder("forro.dois_baixo_terca",false));
        listaRitmosOrdenados.add(new RitmoKeyOrdemHolder("forro.dois_baixo_quinta",false));

        listaRitmosOrdenados.add(new RitmoKeyOrdemHolder("guarania.um_baixo_tercaquinta",false));

        listaRitmosOrdenados.add(new RitmoKeyOrdemHolder("tangochorinho.um_baixo_tonica",false));
        listaRitmosOrdenados.add(new RitmoKeyOrdemHolder("tangochorinho.um_baixo_terca",false));
        listaRitmosOrdenados.add(new RitmoKeyOrdemHolder("tangochorinho.um_baixo_quinta",false));
    }



    /**
     * Stores the register for the region and then notifies analytics; a region not matched by the
     * switch changes no field but is still reported. A null register is stored as is; a null
     * region throws from the enum switch.
     */
    public void setRegistroAtualByRegiao(Registro registroViaUsuario, Registro.RegiaoRegistro regiao) {

        switch (regiao) {
            case TECLADO:
                this.registroAtualTeclado = registroViaUsuario;
                break;

            case BAIXOS_NOTAS:
                this.registroAtualBaixosNotas = registroViaUsuario;
                break;

            case BAIXOS_ACORDES:
                this.registroAtualBaixosAcordes = registroViaUsuario;
                break;

            default:
                break;
        }

        //Analytics
        Util.aa().gerenciadorAnalytics.iniciarContagemRegistroAtivo(registroViaUsuario, regiao);

    }

    /**
     * Returns the stored register, or null for a region never set or not matched by the switch.
     */
    public Registro getRegistroAtualByRegiao(Registro.RegiaoRegistro regiao) {
        Registro registroAtivo = null;

        switch (regiao) {
            case TECLADO:
                registroAtivo = this.registroAtualTeclado;
                break;

            case BAIXOS_NOTAS:
                registroAtivo = this.registroAtualBaixosNotas;
                break;

            case BAIXOS_ACORDES:
                registroAtivo = this.registroAtualBaixosAcordes;
                break;

            default:
                break;
        }


        return registroAtivo;
    }

    /**
     * Tries to build the pool up to three times, lowering the requested polyphony by 2 and
     * clamping it after each failure: from 12 it tries 12, 10, 8; from 5 the clamp turns 3 back
     * into 5, so every try uses 5. The first success ends the loop and its size is written back to
     * numPolifonia.
     */
    SoundPool instanciarSoundPool() {
        int currPolifonia = this.numPolifonia;
        int tentativas = 3; //tries it up to 3 times
        SoundPool soundPool = null;

        while (tentativas > 0) {
            tentativas--;

            try {
                // SoundPool.Builder and AudioAttributes exist from API 21; older versions use the
                // constructor that takes a stream type.
                if (Build.VERSION.SDK_INT >= 21) {
                    soundPool = instanciarSoundPoolPos21(currPolifonia);
                } else {
                    soundPool = instanciarSoundPoolPre21(currPolifonia);
                }
                break; //deu certo
            }
            catch (Exception e) {
                currPolifonia -= 2;
                currPolifonia = Math.round(Util.clamp(currPolifonia, NUM_POLIFONIA_REAL_MIN, NUM_POLIFONIA_REAL_MAX));

                e.printStackTrace();
            }
        }

        //só guarda a polifonia usada se a sound pool foi alocada
        if (soundPool != null) {
            numPolifonia = currPolifonia;
        }

        return soundPool;
    }

    /**
     * Uses the music stream; the last argument is the sample-rate converter quality, where 0 is
     * the default.
     */
    SoundPool instanciarSoundPoolPre21(int numPolifonia) {
        return new SoundPool(numPolifonia, AudioManager.STREAM_MUSIC, 0);
    }

    /**
     * Declares game usage with music content and caps concurrent streams at the given polyphony.
     */
    SoundPool instanciarSoundPoolPos21(int numPolifonia) {
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();

        return new SoundPool.Builder()
                .setAudioAttributes(audioAttributes)
                .setMaxStreams(numPolifonia)
                .build();
    }

    /**
     * Both bass regions default to reg.bai.masterb. For the keyboard, Util.isPianoAc() chooses
     * reg.tec.masterl or reg.tec.musettet. Returns null for a region outside the switch or a key
     * missing from registros.
     */
    public Registro getRegistroDefault(Registro.RegiaoRegistro regiaoRegistro) {
        Registro regInternoDefault = null;
        String key;

        switch (regiaoRegistro) {
            case BAIXOS_ACORDES:
                key = "reg.bai.masterb";
                regInternoDefault = registros.get(key);
                break;

            case BAIXOS_NOTAS:
                key = "reg.bai.masterb";
                regInternoDefault = registros.get(key);
                break;

            case TECLADO:
                if (Util.isPianoAc()) {
                    key = "reg.tec.masterl";
                } else {
                    key = "reg.tec.musettet";
                }

                regInternoDefault = registros.get(key);
                break;

            default:
                break;
        }

        return regInternoDefault;
    }


    /**
     * SoundPool loads asynchronously: the ID is stored at once, but the sound plays only after
     * loading completes. Needs a live soundPool and carregadorSons, so it must run before release.
     */
    public void carregarSomTrocaReg() {
        this.soundIdTrocaReg = soundPool.load(this.carregadorSons.context, R.raw.troca_registro, 1);
    }

    public void carregarSomDrumstickContarIniciarSeqRit() {
        this.soundIdDrumstrickIniciarSeqRitmoAutomaticoContagem = soundPool.load(this.carregadorSons.context, R.raw.drumstick, 1);
    }

    /**
     * Key 56 is the only real sample here; keys 57 to 60 each go up one semitone by multiplying
     * the frequency by 1.0594630943592953 and dividing by the base, giving rates of about 1.0595,
     * 1.1225, 1.1892 and 1.2599.
     */
    private void inicializarMapSintetizacao() {
        if (!Util.isDBA())
            return;

        mapSamplesSintetizados = new HashMap<String, SampleSintetizadoHolder>();
        String chaveBase = Integer.toString(56);
        double valorFreq = 1567.982;

        //cada chave seguinte sobe um semitom a partir do sample base
        for (int i = 57; i <= 60; i++) {
            String novaChave = Integer.toString(i);

            valorFreq *= 1.0594630943592953;
            mapSamplesSintetizados.put(novaChave, new SampleSintetizadoHolder(chaveBase, novaChave, (float) (valorFreq / 1567.982)));
        }
    }

    /**
     * Redirects a synthesized key to its base key, e.g. 58 to 56; any other key, and every key
     * when the map is null, comes back unchanged. Unlike playSound it does not report the rate.
     */
    public String getSoundBankKeyCheckSintetizado(String key) {
        if (mapSamplesSintetizados != null) {
            SampleSintetizadoHolder ssh = mapSamplesSintetizados.get(key);

            if (ssh != null)
                key = ssh.soundBankKeyOriginal;
        }

        return key;
    }

    /**
     * @param velocity Valores válidos de 0 a 127, usado na gravação do evento MIDI
     */
    public int playSound(String key, int eventoMidi, GravadorMidi.TipoTrack tipoTrack, float leftVolume, float rightVolume, int velocity, float sampleRateDBA, boolean gravarEvento) {
        // Returns the SoundPool stream ID, or -1 when the activity is finishing, samples are
        // loading, the key is missing or its soundID is -1. A 0 from SoundPool.play, its failure
        // value, is returned but not counted. When the counter is at the limit it may first stop
        // the oldest fading stream, and it records a MIDI note-on only while the recorder is
        // GRAVANDO and gravarEvento is true.
        ObvaVoActivity aca = Util.aa();

        //não toca enquanto a activity está sendo finalizada
        if (aca.isFinishing())
            return -1;

        int streamID = -1;

        // While the loader pipeline reports carregando, every call returns -1 without playing or
        // recording.
        boolean carregando = carregadorSons.carregadorSonsPipelineThread.carregando;

        if (!carregando) {
            //samples sintetizados tocam o sample original com outra taxa de reprodução
            if (mapSamplesSintetizados != null) {
                // The holder's rate replaces the caller's sampleRateDBA, so key 58 plays base
                // sample 56 at about 1.1225.
                SampleSintetizadoHolder ssh = mapSamplesSintetizados.get(key);

                if (ssh != null) {
                    key = ssh.soundBankKeyOriginal;
                    sampleRateDBA = ssh.sampleRateSoundpool;
                }
            }

            ValorSoundMap vsm = soundMap.get(key);

            // A key missing from soundMap returns -1 after calling carregarBotoesVisiveis with
            // null for all three regions.
            if (vsm == null) {
                dumpSoundMap();
                aca.teclado.tecladoConfiguration.carregarBotoesVisiveis(null, Registro.RegiaoRegistro.TECLADO);
                aca.baixaria.baixariaConfiguration.carregarBotoesVisiveis(null, Registro.RegiaoRegistro.BAIXOS_NOTAS);
                aca.baixaria.baixariaConfiguration.carregarBotoesVisiveis(null, Registro.RegiaoRegistro.BAIXOS_ACORDES);
                return -1;
            }

            int soundID = vsm.soundID;

            // Returns -1 here as well, since streamID has not been assigned yet.
            if (soundID == -1) {
                return streamID;
            }

            // Runs before play so that, once the counter reaches numPolifonia, the oldest fading
            // stream is the one stopped instead of leaving the choice to SoundPool.
            possivelPararStreamsFade();

            // Priority 1000, no loop, rate sampleRateDBA; SoundPool accepts rates from 0.5 to 2.0.
            streamID = soundPool.play(soundID, leftVolume, rightVolume, 1000, 0, sampleRateDBA);

            GravadorMidi gravadorMidi = ((PainelCentralPrincipal) aca.PC).gravadorMidi;

            if (gravadorMidi.estado.equals(GravadorMidi.Estado.GRAVANDO)) {
                if (gravarEvento) {
                    // The number is converted to a MIDI note for its track, e.g. keyboard key 20
                    // becomes 60.
                    gravadorMidi.gravarEvento(tipoTrack, convertToMidiNoteValue(tipoTrack, eventoMidi), velocity, true);
                }
            }

            // Only streams SoundPool actually started (non-zero) are counted, under the
            // fadeStreamIDs lock that guards the counter.
            if (streamID != 0) {
                synchronized (fadeStreamIDs) {
                    qntStreamAtivos++;
                }
            }
        }

        return streamID;

    }

    /**
     * Ignores -1 and 0, the values playSound returns when nothing played. The stream joins
     * fadeStreamIDs before its fade thread starts, so the thread's final removal finds it unless
     * eviction or onStop already stopped it. milissegundos of -1 selects exponential decay; other
     * values give a linear fade of that length. A velocity-0 note-off is recorded under the same
     * conditions as the note-on.
     */
    public void stopSound(int streamID, GravadorMidi.TipoTrack tipoTrack, int eventoMidi, float leftVolume, float rightVolume, int milissegundos, boolean gravarEvento, int streamIdParaNoteValue) {
        if (streamID == -1 || streamID == 0)
            return;

        fadeStreamIDs.add(streamID);

        new FadeThreadBotao(streamID, leftVolume, rightVolume, milissegundos).start();

        GravadorMidi gravadorMidi = ((PainelCentralPrincipal) Util.aa().PC).gravadorMidi;
        if (gravadorMidi.estado.equals(GravadorMidi.Estado.GRAVANDO)) {
            if (gravarEvento) {
                gravadorMidi.gravarEvento(tipoTrack, convertToMidiNoteValue(tipoTrack, eventoMidi), 0, false);
            }
        }
    }

    /**
     * Stops at most one stream per call, and only when the counter has reached numPolifonia; with
     * no fading streams nothing is stopped, even at the limit.
     */
    public void possivelPararStreamsFade() {
        synchronized (fadeStreamIDs) {
            if (qntStreamAtivos >= numPolifonia && !fadeStreamIDs.isEmpty()) {

                // remove(0) takes the oldest entry by index; once it leaves the list, its fade
                // thread skips its own stop and decrement when the fade ends.
                int streamId = fadeStreamIDs.remove(0);
                soundPool.stop(streamId);
                qntStreamAtivos--;
            }
        }
    }

    /**
     * Transforma um valor MIDI em um valor que representa uma tecla ou botão.
     * <p/>
     * Se o valor representar uma tecla, então codigoMIDI será subtraido {@link SoundBank#VALOR_CONVERSAO_MIDI_TECLADO}
     * <p/>
     * Se o valor representar um botão do baixo, então codigoMIDI será subtraido {@link SoundBank#VALOR_CONVERSAO_MIDI_BAIXO}
     * </p>
     *
     * @see <a href=http://www.midi.org/techspecs/midimessages.php>link para a primeira tabela em "MIDI 1.0 Detailed Specification"</a>
     */
    public static int getNumeroByCodigoMIDI(int codigoMIDI, boolean ehTecla) {
        // true selects the keyboard offset and false the bass offset.
        return getNumeroByCodigoMIDI(codigoMIDI, (ehTecla) ? GravadorMidi.TipoTrack.TECLADO : GravadorMidi.TipoTrack.BAIXOS);
    }

    /**
     * Subtracts 40 for TECLADO and 39 for BAIXOS, passes FOLE through and returns -1 for any other
     * track type; MIDI 60 gives keyboard 20 or bass 21.
     */
    public static int getNumeroByCodigoMIDI(int codigoMIDI, GravadorMidi.TipoTrack tipoTrack) {
        int resultado = -1;
        switch (tipoTrack) {
            case TECLADO:
                resultado = codigoMIDI - VALOR_CONVERSAO_MIDI_TECLADO;
                break;

            case BAIXOS:
                resultado = codigoMIDI - VALOR_CONVERSAO_MIDI_BAIXO;
                break;

            case FOLE:
                resultado = codigoMIDI;
                break;

            default:
                break;
        }

        return resultado;
    }

    /**
     * Transforma numero de eventos da soundMap em um valor MIDI.
     */
    public static int getCodigoMIDIByNumero(int numero, boolean ehTecla) {
        // Same mapping as convertToMidiNoteValue, with the boolean choosing TECLADO or BAIXOS.
        return convertToMidiNoteValue((ehTecla) ? GravadorMidi.TipoTrack.TECLADO : GravadorMidi.TipoTrack.BAIXOS, numero);
    }

    /**
     * Inverse of getNumeroByCodigoMIDI: adds 40 for TECLADO and 39 for BAIXOS, passes FOLE through
     * and returns -1 for other types; bass button 1 becomes MIDI 40.
     */
    public static int convertToMidiNoteValue(GravadorMidi.TipoTrack tipoTrack, int numero) {
        int midiValue = -1;

        switch (tipoTrack) {
            case TECLADO:
                midiValue = numero + VALOR_CONVERSAO_MIDI_TECLADO;
                break;

            case BAIXOS:
                midiValue = numero + VALOR_CONVERSAO_MIDI_BAIXO;
                break;

            case FOLE:
                midiValue = numero;
                break;

            default:
                break;
        }

        return midiValue;
    }



    /**
     * Keyboard codes become the key number as text, so MIDI 60 gives "20". Bass codes become a
     * 1-based button number laid out in rows of 16: MIDI 60 gives 21, row (21-1)/16 = 1, column
     * (21-1)%16 = 4. The bass path needs a number of at least 1, since Java's remainder makes the
     * column negative below that.
     */
    @Deprecated
    public static String getSoundMapKeyByCodigoMIDI(int codigoMidi, boolean ehTecla) {
        String soundMapKey = "";

        if (ehTecla) {
            soundMapKey = String.valueOf(codigoMidi - VALOR_CONVERSAO_MIDI_TECLADO);
        } else {
            int codigoSoundMap = getNumeroByCodigoMIDI(codigoMidi, false);
            int linha = (codigoSoundMap - 1) / 16;
            int coluna = (codigoSoundMap - 1) % 16;

            soundMapKey = Util.aa().baixaria.baixariaConfiguration.getCaminhoSomBaixo(linha, coluna);
        }

        return soundMapKey;
    }

    /**
     * Libera a SoundPool e os recursos associados.
     */
    public void release() {

        // The load listener is cleared before the pool is released. Afterwards soundPool,
        // soundMap, carregadorSons and fadeStreamIDs are null, so playSound, stopSound, onStop and
        // possivelPararStreamsFade cannot be used on this instance; fade threads that reach their
        // check see soundPool null and return.
        if (soundPool != null) {
            soundPool.setOnLoadCompleteListener(null);
            soundPool.release();
            soundPool = null;
        }

        if (soundMap != null) {
            soundMap.clear();
            soundMap = null;
        }


        if (carregadorSons != null) {
            carregadorSons.release();
            carregadorSons = null;
        }

        if (this.fadeStreamIDs != null) {
            this.fadeStreamIDs.clear();
            this.fadeStreamIDs = null;
        }

        qntStreamAtivos = 0;
    }


    /**
     * Stops every fading stream, subtracts their count from qntStreamAtivos and empties the list,
     * all under the list lock so no fade thread or eviction runs in between. The streams in
     * streamIdsAtivos, which may be null, are then stopped too, and stopping them does not change
     * qntStreamAtivos.
     */
    public void onStop(ArrayList<Integer> streamIdsAtivos) {
        synchronized (fadeStreamIDs) {
        try {
            for (Integer streamId : fadeStreamIDs) {
                soundPool.stop(streamId);
            }

        } catch (ConcurrentModificationException e) {
            e.printStackTrace();

        }

        qntStreamAtivos -= fadeStreamIDs.size();
        fadeStreamIDs.clear();
        }

        if (streamIdsAtivos != null) {
            for (Integer streamId : streamIdsAtivos) {
                soundPool.stop(streamId);
            }
        }
    }

    public void dumpSoundMap() {
    }

    /**
     * Lê o arquivo único de teste, pulando cada sample pelo seu tamanho, e carrega o sample 35.
     *
     * @throws Exception
     */
    public void lerApenasTamanhhos() throws Exception {
        // Records sit back to back in the file, each a 4-byte size followed by that many sample
        // bytes; the channel and stream are closed in finally even when a read or load throws.
        FileInputStream fis = new FileInputStream(new File(Environment.getExternalStorageDirectory().toString() + "/testefileunico/filezao"));

        FileChannel fileChannel = fis.getChannel();
        try {

        ByteBuffer bb = ByteBuffer.allocate(4);


        long currPosicao = 0;

        for (int i = 1; i <= 41; i++) {
            //cada sample é precedido do seu tamanho em 4 bytes
            bb.clear();

            fileChannel.read(bb);
            bb.flip();

            // currPosicao tracks the file offset: with a first size of 1000, record 1's data spans
            // bytes 4 to 1003 and the next size field starts at 1004.
            currPosicao += 4;
            int size = 0;
            // ByteBuffer defaults to big-endian, so the size is read most significant byte first.
            size = bb.asIntBuffer().get();


            final SoundPool.OnLoadCompleteListener usouSingletonKkkk = new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    soundPool.play(sampleId, 1, 1, 1000, 0, 1);
                }
            };

            // Set again on each pass with an equivalent listener, and it replaces whatever
            // listener the shared pool had before.
            soundPool.setOnLoadCompleteListener(usouSingletonKkkk);


            if (i == 35) {
                // Loads the sample by offset and length within the open descriptor, so the
                // record's bytes are never copied out here.
                soundPool.load(fis.getFD(), currPosicao, size, 1);
            }


            currPosicao += size;
            // Seeking past the data keeps the next 4-byte read on the following size field,
            // whether or not this record was loaded.
            fileChannel.position(currPosicao);
        }
        } finally {
            fileChannel.close();
            fis.close();
        }
    }

    /**
     * Does nothing once the pool has been released. Otherwise it builds a new pool at the current
     * numPolifonia, which instanciarSoundPool may lower again; sample IDs from the released pool,
     * such as those in soundMap and soundIdTrocaReg, do not carry over.
     */
    public void reinicializarSoundPool() {
        if (this.soundPool == null)
            return;

        soundPool.release();
        soundPool = null;
        soundPool = instanciarSoundPool();
    }



    /**
     * Links a synthesized key to the real sample it reuses and the rate to play it at; instances
     * are built only in inicializarMapSintetizacao.
     */
    public static class SampleSintetizadoHolder {
        public String soundBankKeyOriginal;
        public String soundBankKeySintetizado;
        public float sampleRateSoundpool;


        public SampleSintetizadoHolder(String soundBankKeyOriginal, String soundBankKeySintetizado, float sampleRateSoundpool) {
            this.soundBankKeyOriginal = soundBankKeyOriginal;
            this.soundBankKeySintetizado = soundBankKeySintetizado;
            this.sampleRateSoundpool = sampleRateSoundpool;
        }
    }

    /**
     * Fades one stream on its own thread in steps of TEMPO_SLEEP milliseconds, then stops it and
     * decrements qntStreamAtivos if the stream is still queued. As an inner class it reads the
     * outer soundPool at each step, so release or reinicializarSoundPool changes the pool it
     * writes to.
     */
    public class FadeThreadBotao extends Thread {

        public static final int TEMPO_SLEEP = 10;
        public int streamID;
        public float volumeAtualEsq;
        public float volumeAtualDir;
        private float subtracaoACadaIteracao;
        public int milissegundos;

        public FadeThreadBotao(int streamID, float volumeEsq, float volumeDir, int milissegundos) {
            this.streamID = streamID;
            volumeAtualEsq = volumeEsq;
            volumeAtualDir = volumeDir;
            this.milissegundos = milissegundos;
        }

        /**
         * Applies the current volume pair and then waits one step; an interrupt only cuts that
         * wait short.
         */
        private void atualizarVolume() {
            soundPool.setVolume(streamID, volumeAtualEsq, volumeAtualDir);
            try {
                Thread.sleep(TEMPO_SLEEP);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

       @Override
        public void run() {
            // milissegundos of -1 means sustain: the volume decays exponentially with no fixed
            // length.
            boolean sustain = (milissegundos == -1);

            // Linear fade: the louder side loses its start volume divided by milissegundos/10 per
            // step, so 300 ms at 0.8 takes 0.0267 per step. Under 10 ms the step count is 0, which
            // max(1, ...) turns into one step that drops both sides to 0.
            if (!sustain) {
                int vezesAtualizarVolume = milissegundos / TEMPO_SLEEP;
                subtracaoACadaIteracao = Math.max(volumeAtualEsq, volumeAtualDir) / Math.max(1F, vezesAtualizarVolume);
            }

            // The loop ends once both sides are below 0.03; a sustain from 1.0 needs 34 steps
            // (0.9^34 ≈ 0.028), about 340 ms plus scheduling.
            float corte = 0.03F;

            while (volumeAtualEsq >= corte || volumeAtualDir >= corte) {
                //se a sound pool não existe mais, encerra sem alterar o volume
                if (soundPool != null) {
                    if (sustain) {
                        atualizarVolumesExponencial();
                    } else {
                        atualizarVolumesLinear();
                    }

                    atualizarVolume();
                } else {
                    return;
                }
            }

            synchronized (fadeStreamIDs) {
                // remove(Integer) removes by value, not by index. It returns false when eviction
                // or onStop has already stopped the stream and updated the counter, which prevents
                // a second stop and decrement.
                if (fadeStreamIDs.remove((Integer) streamID)) {
                    soundPool.stop(streamID);
                    --qntStreamAtivos;
                }
            }
        }

        private void atualizarVolumesLinear() {
            // The same amount comes off both sides, so their difference holds until the quieter
            // one reaches 0; results stay within 0..1.
            volumeAtualEsq = Math.max(0F, Math.min(1F, volumeAtualEsq - subtracaoACadaIteracao));
            volumeAtualDir = Math.max(0F, Math.min(1F, volumeAtualDir - subtracaoACadaIteracao));

        }

        private void atualizarVolumesExponencial() {
            // Each step keeps 90% of the volume, so it never reaches 0 on its own and relies on
            // the 0.03 cutoff in run to finish.
            volumeAtualEsq = Math.max(0F, Math.min(1F, volumeAtualEsq * 0.90F));
            volumeAtualDir = Math.max(0F, Math.min(1F, volumeAtualDir * 0.90F));
        }
    }

    /**
     * Value type of soundMap; playSound reads soundID, and a soundID of -1 makes it return -1
     * without playing.
     */
    public static class ValorSoundMap {

        public final int INDEFINIDO = -1;

        /**
         * ID único de cada som, utilizado para leitura do som por parte da SoundPool.
         */
        public int soundID;

        /**
         * Região do registro a que o som pertence.
         */
        public Registro.RegiaoRegistro regiaoRegistro;

        /**
         * True se já foi carregado.
         */
        public boolean carregado;

        public int chaveSamplerGerador;

        public ValorSoundMap(int soundID, Registro.RegiaoRegistro regiaoRegistro, boolean carregado) {
            this.soundID = soundID;
            this.regiaoRegistro = regiaoRegistro;
            this.carregado = carregado;
        }

        @Override
        public String toString() {
            return "ValorSoundMap{" +
                    "soundID=" + soundID +
                    ", regiaoRegistro=" + regiaoRegistro +
                    ", carregado=" + carregado +
                    '}';
        }
    }

    /**
     * Entry of listaRitmosOrdenados holding one rhythm key.
     */
    public static class RitmoKeyOrdemHolder {

        public String key;

        public RitmoKeyOrdemHolder(String key, boolean isPreInstalado) {
            this.key = key;
        }

        /**
         * The category is the text before the first dot, so forro.um_baixo_tonica gives forro,
         * which is then looked up in Util.mapCategoriaRitmoStringResource; a key with no dot uses
         * the whole key.
         */
        public String getGroupCategoria() {
            String keyCategoria = this.key.split("\\.")[0];

            return Util.mapCategoriaRitmoStringResource.get(keyCategoria);
        }
    }


}
