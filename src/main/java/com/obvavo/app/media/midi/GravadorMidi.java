/*
 * Records button presses and releases as MIDI events and assembles them into a MidiFile.
 * iniciarGravacao stamps the start time and creates the keyboard and bass tracks. Each
 * gravarEvento call then turns the time elapsed since that stamp into ticks and appends a NoteOn
 * or NoteOff to the track of the button's TipoTrack. finalizarGravacao closes notes still held by
 * the MIDI players, appends an end marker and prepends a tempo track. It then returns a file at
 * 480 ticks per quarter note, which only matches the millisecond conversion at the fixed 60 BPM.
 */
package com.obvavo.app.media.midi;

import android.os.SystemClock;

import com.obvavo.app.Botao;
import com.obvavo.app.PainelCentralPrincipal;
import com.obvavo.app.media.SoundBank;
import com.obvavo.app.media.midi.event.NoteOff;
import com.obvavo.app.media.midi.event.NoteOn;
import com.obvavo.app.media.midi.event.ProgramChange;
import com.obvavo.app.media.midi.event.meta.Tempo;
import com.obvavo.app.media.midi.event.meta.TimeSignature;
import com.obvavo.app.util.Util;

import java.util.ArrayList;

public class GravadorMidi {

    static final String TAG = "GravadorMidi";

    /**
     * Scratch buffer that Botao.calcularVolumes fills; only index 1 is read, to derive the note
     * velocity.
     */
    private float[] arrayVolumes = new float[2];

    public enum Estado {GRAVANDO, PARADO}

    public static final int CHANNEL_TECLADO = 0;
    public static final int CHANNEL_BAIXOS = 1;
    public static final int CHANNEL_FOLE = 2;
    public static final int CHANNEL_META_INFOS = 3;
    public static final int CHANNEL_CIFRAS = 4;

    /**
     * At 60 quarter notes per minute one quarter lasts 1000 ms. That is why tempoDecorridoToTicks
     * can map 1000 ms to exactly 480 ticks.
     */
    public static final float DEFAULT_BPM = 60f;          //Quarters per minute.

    public MidiTrack midiTrackTeclado;
    public MidiTrack midiTrackBaixos;
    public MidiTrack midiTrackFole;
    public MidiTrack midiTrackMetaInfos;
    public MidiTrack midiTrackTempo;

    /**
     * SystemClock.uptimeMillis value at the start of recording. Every event tick is computed
     * relative to it.
     */
    public long timeStampInicioGravacao;

    public Estado estado = Estado.PARADO;

    /**
     * When either flag is set, note-on velocities come from touch pressure for every button, not
     * only for the section whose flag is set.
     */
    boolean pressaoHabilitadaTeclado;
    boolean pressaoHabilitadaBaixos;

    /**
     * Must run before any gravarEvento, because it creates the keyboard and bass tracks those
     * calls write into. The start callback runs while estado still holds its previous value.
     */
    public void iniciarGravacao(boolean pressaoHabilitadaTeclado, boolean pressaoHabilitadaBaixos) {
        this.pressaoHabilitadaTeclado = pressaoHabilitadaTeclado;
        this.pressaoHabilitadaBaixos = pressaoHabilitadaBaixos;

        timeStampInicioGravacao = SystemClock.uptimeMillis();

        midiTrackTeclado = new MidiTrack();
        midiTrackBaixos = new MidiTrack();

        Util.aa().actExt.onIniciarGravacao(this);

        this.estado = Estado.GRAVANDO;

        // Each track first gets a program change at tick 10 that selects accordion on the keyboard
        // channel and acoustic bass on the bass channel.
        ProgramChange programChangeEventTeclado = new ProgramChange(10, CHANNEL_TECLADO, ProgramChange.MidiProgram.ACCORDION.programNumber());

        ProgramChange programChangeEventBaixos = new ProgramChange(10, CHANNEL_BAIXOS, ProgramChange.MidiProgram.ACOUSTIC_BASS.programNumber());

        midiTrackTeclado.insertEvent(programChangeEventTeclado);
        midiTrackBaixos.insertEvent(programChangeEventBaixos);

    }

    /**
     * A release always records velocity 0. A press records 127 unless a pressure flag is set, in
     * which case index 1 of the computed volumes is scaled to 0–127; for example, 0.5 gives
     * Math.round(63.5) = 64.
     */
    public void gravarEvento(Botao botao, boolean onDown, float pressao) {
        int pressaoMidi;

        if(onDown && (pressaoHabilitadaTeclado || pressaoHabilitadaBaixos)) {

            botao.calcularVolumes(pressao, arrayVolumes);

            pressaoMidi = Math.round(arrayVolumes[1]*127f);
        } else {
            pressaoMidi = onDown ? 127 : 0;
        }

        TipoTrack tipoTrack = getTipoTrack(botao);

        gravarEvento(tipoTrack,
                SoundBank.convertToMidiNoteValue(tipoTrack, botao.numero),
                pressaoMidi,
                onDown);
    }

    /**
     * Only ever returns TECLADO or BAIXOS: keys go to the keyboard track and everything else to
     * the bass track.
     */
    public static TipoTrack getTipoTrack(Botao botao){
        return botao.tipo.isTecla() ? TipoTrack.TECLADO : TipoTrack.BAIXOS;
    }

    /**
     * The TipoTrack chooses both the track and the MIDI channel. A note-off ignores pressao and is
     * written with velocity 0.
     */
    public void gravarEvento(TipoTrack tipoTrack, int nota, int pressao, boolean onDown) {
        long tempoDecorrido = SystemClock.uptimeMillis() - timeStampInicioGravacao;

        // Elapsed time is taken when this call runs, not when the touch happened, so any delay
        // before the call shifts the event later.
        long tempoDecorridoTicks = tempoDecorridoToTicks(tempoDecorrido);

        MidiTrack midiTrack = null;

        int numChannel = -1; // Correspondente ao channel (nome da 'voz' do instrumento).

        switch (tipoTrack){
            case TECLADO:
                midiTrack = midiTrackTeclado;
                numChannel = CHANNEL_TECLADO;
                break;
            case BAIXOS:
                midiTrack = midiTrackBaixos;
                numChannel = CHANNEL_BAIXOS;
                break;
            case FOLE:
                midiTrack = midiTrackFole;
                numChannel = CHANNEL_FOLE;
                break;
        }

        midiTrack.insertEvent(onDown ? new NoteOn(tempoDecorridoTicks, numChannel, nota, pressao) : new NoteOff(tempoDecorridoTicks, numChannel, nota, 0));
    }

    /**
     * Runs only while the player is playing or paused. It writes a note-off at the current time
     * for each button the player holds down, so no recorded note is left open.
     */
    void gravarEventosNoteOffMidiPlayer(MIDIPlayer midiPlayer){
        if(midiPlayer != null && (midiPlayer.isEstadoReproduzindo() || midiPlayer.isEstadoPausado())) {
            // Iterates while holding the lock on the player's pressed-button collection, so the
            // set is not changed under the loop by other code that takes the same lock.
            synchronized (midiPlayer.botoesPressionadosPeloPlayer) {
                for (Botao botao : midiPlayer.botoesPressionadosPeloPlayer) {

                    TipoTrack tipoTrack = botao.getTipoTrack();
                    int num = SoundBank.convertToMidiNoteValue(tipoTrack, botao.numero);

                    gravarEvento(tipoTrack, num, 0, false);

                }
            }
        }
    }

    /**
     * Assumes Util.aa().PC is a PainelCentralPrincipal; the cast fails otherwise.
     */
    void gravarEventosNoteOffTodosBotoesAtivos(){
        // Garantindo o registro dos "NoteOff's" para todos os botões ativos nas tracks do Midi.

        // Botões tocados sobre o grid -->

        PainelCentralPrincipal painelCentralPrincipal = (PainelCentralPrincipal) Util.aa().PC;

        MIDIPlayer midiPlayer = painelCentralPrincipal.midiPlayer;

        gravarEventosNoteOffMidiPlayer(midiPlayer);

        // Botões tocados pelo GerenciadorRitmos -->

        if(Util.aa().gerenciadorRitmos != null) {
            // The rhythm manager owns two players, the rhythm player and the bass player, and both
            // are closed the same way.
            midiPlayer = Util.aa().gerenciadorRitmos.midiPlayer;

            gravarEventosNoteOffMidiPlayer(midiPlayer);

            midiPlayer = Util.aa().gerenciadorRitmos.midiPlayerSmartBass;

            gravarEventosNoteOffMidiPlayer(midiPlayer);
        }
    }

    /**
     * The order matters: held notes are closed and the end marker is written before building the
     * file, while timestamps are still measured from the same start. The tempo track is created
     * here and placed first.
     */
    public MidiFile finalizarGravacao() {
        gravarEventosNoteOffTodosBotoesAtivos();
        this.estado = Estado.PARADO;

        // Gravando evento com o tempo final do play do arquivo gerado.
        gravarEventoFimFaixa();

        ArrayList<MidiTrack> tracks = new ArrayList<MidiTrack>();
        TimeSignature ts = new TimeSignature();
        // A 4/4 meter, with 24 MIDI clocks per metronome click and 8 thirty-second notes per
        // quarter, as the MIDI time-signature meta event defines them.
        ts.setTimeSignature(4, 4, 24, 8);

        Tempo bpmTempo = new Tempo();
        bpmTempo.setBpm(DEFAULT_BPM);

        midiTrackTempo = new MidiTrack();
        midiTrackTempo.insertEvent(ts);
        midiTrackTempo.insertEvent(bpmTempo);

        tracks.add(midiTrackTempo);
        tracks.add(midiTrackTeclado);
        tracks.add(midiTrackBaixos);

        // The bellows and meta-info tracks are not created by iniciarGravacao, so they are added
        // only when something else has set them.
        if (midiTrackFole != null)
            tracks.add(midiTrackFole);

        if (midiTrackMetaInfos != null)
            tracks.add(midiTrackMetaInfos);

        // The resolution of 480 must stay equal to the factor used in tempoDecorridoToTicks, or
        // playback timing stretches.
        return new MidiFile(480, tracks);
    }

    /**
     * Appends a program change at the final tick to the keyboard track, so that track's last event
     * falls at the moment recording stopped.
     */
    private void gravarEventoFimFaixa(){
        long tempoDecorrido = SystemClock.uptimeMillis() - timeStampInicioGravacao;

        long tempoDecorridoTicks = tempoDecorridoToTicks(tempoDecorrido);

        ProgramChange programChangeEventTeclado = new ProgramChange(tempoDecorridoTicks, CHANNEL_TECLADO, ProgramChange.MidiProgram.ACCORDION.programNumber());

        midiTrackTeclado.insertEvent(programChangeEventTeclado);
    }

    // Converte milissegundos em ticks (480 ticks por semínima).
    static long tempoDecorridoToTicks(long tempoDecorrido){
        // Multiplying before dividing keeps precision in integer arithmetic; for example, 2500 ms
        // gives 1,200,000 / 1000 = 1200 ticks, while 2 ms truncates to 0.
        return (tempoDecorrido*480L/1000L);
    }

    public boolean isEstadoParado(){
        return this.estado.equals(Estado.PARADO);
    }

    public boolean isEstadoGravando(){
        return this.estado.equals(Estado.GRAVANDO);
    }

    public enum TipoTrack {
        TECLADO,
        BAIXOS,
        FOLE,
        CIFRAS;

        public boolean isTeclado(){
            return this.equals(TECLADO);
        }

        public boolean isBaixos(){
            return this.equals(BAIXOS);
        }

        public boolean isFole(){
            return this.equals(FOLE);
        }

        public boolean isCifras(){
            return this.equals(CIFRAS);
        }

        /**
         * True only for TECLADO and BAIXOS, the two types that carry note events.
         */
        public boolean isNotaMusical(){
            return this.isTeclado() || this.isBaixos();
        }
    }

}
