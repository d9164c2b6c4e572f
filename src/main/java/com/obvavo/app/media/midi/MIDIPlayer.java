/*
 * Plays a MidiFile through a MidiProcessor and turns its NoteOn and NoteOff events into presses
 * and releases of on-screen buttons. The processor's callbacks reach the asynchronous listener,
 * which drops repeated lifecycle callbacks and posts each piece of work as a Runnable to the UI
 * Handler. There the synchronous listener updates the button layouts and notifies the external
 * MIDIPlayerListener. The estado field and the list of player-pressed buttons are shared by the
 * public controls and those posted tasks, and pausar, resumir and parar use the processor and
 * listener that reproduzir sets up.
 */
package com.obvavo.app.media.midi;

import android.os.Handler;
import android.os.Message;

import com.obvavo.app.Botao;
import com.obvavo.app.media.SoundBank;
import com.obvavo.app.media.midi.event.ChannelEvent;
import com.obvavo.app.media.midi.event.MidiEvent;
import com.obvavo.app.media.midi.event.NoteOff;
import com.obvavo.app.media.midi.event.NoteOn;
import com.obvavo.app.media.midi.util.MidiProcessor;
import com.obvavo.app.media.midi.util.MidiProcessorEventListener;
import com.obvavo.app.util.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MIDIPlayer {

    /**
     * Tag put on every posted message so that parar can remove all pending playback work from the
     * Handler in one call.
     */
    static final int MSG_HANDLER_MIDIPLAYER = 1;

    Handler uiHandler;
    public MIDIPlayerListener midiPlayerListenerExterno;
    public MidiProcessorEventListener internalMidiEventListener;

    public MidiProcessor midiProcessor;
    public Estado estado = Estado.PARADO;

    /**
     * Buttons currently held down by playback: added on NoteOn, removed on NoteOff, paused and
     * resumed with the player, and released by flush on stop or end of playback.
     */
    public final List<Botao> botoesPressionadosPeloPlayer = new ArrayList<Botao>();

    public MIDIPlayer(Handler UIThreadHandler) {
        this.uiHandler = UIThreadHandler;
    }


    /**
     * A new processor and listener pair is built only from PARADO; when paused or playing, the
     * existing processor is restarted and every argument except the external listener is ignored.
     * A resolution of -1 selects the constructor without a resolution, and only NoteOn and NoteOff
     * events are registered.
     */
    public void reproduzir(MidiFile arquivoGravacao, boolean comRepeticao, MIDIPlayerListener midiPlayerListenerExterno,
                           int transposicao, int resolution) {
        this.midiPlayerListenerExterno = midiPlayerListenerExterno;

        if (estado.equals(Estado.PARADO)) {
            //setup do player:
            //meio maluco... passo a instancia do meu listener interno para o callback logo abaixo.
            internalMidiEventListener = new InternalAssincronoMidiEventListener(transposicao, new InternalSincronoMidiEventListener());

            if(resolution== -1) {
                midiProcessor = new MidiProcessor(arquivoGravacao, comRepeticao);
            }
            else {
                midiProcessor = new MidiProcessor(arquivoGravacao, comRepeticao, resolution);
            }

            midiProcessor.registerEventListener(internalMidiEventListener, NoteOn.class);
            midiProcessor.registerEventListener(internalMidiEventListener, NoteOff.class);
        }
        // The state must be REPRODUZINDO before start, because posted event tasks discard their
        // work while the state is PARADO.
        estado = Estado.REPRODUZINDO;
        midiProcessor.start();
    }


    /**
     * Does nothing unless paused, and resumes the sound stream of every held button, including
     * those that pausar left playing.
     */
    public void resumir() {
        if (isEstadoPausado()) {
            estado = Estado.REPRODUZINDO;
            midiProcessor.start();
            for (Botao botao : botoesPressionadosPeloPlayer) {
                Util.aa().soundBank.soundPool.resume(botao.getStreamIDPararSom());
            }
        }
    }


    public void pausar() {
        estado = Estado.PAUSADO;
        midiProcessor.pause();
        pausarTodosBotoesPressionados();
    }

    /**
     * Pauses only streams whose button has at most one press counted, which is the player's own.
     * For example, a count of 1 gives 0 and is paused, while a count of 2 (a finger also on it)
     * gives 1 and keeps sounding.
     */
    void pausarTodosBotoesPressionados() {
        for (Botao botao : botoesPressionadosPeloPlayer) {
            //SÓ PAUSA SE FOR SOM EXCLUSIVAMENTE DA REPRODUÇÃO DO MIDI (Ponteiros == 1)
            if (botao.quantPonteirosPress - 1 <= 0) {
                Util.aa().soundBank.soundPool.pause(botao.getStreamIDPararSom());
            }
        }
    }

    /**
     * Buttons are released first, then queued tasks are removed so that no pending NoteOn presses
     * a button again after the flush. The external listener must already be set.
     */
    public void parar() {
        flush();

        //remover eventuais mensagens ainda pendentes no handler
        uiHandler.removeMessages(MSG_HANDLER_MIDIPLAYER);

        estado = Estado.PARADO;
        midiProcessor.stop();
        midiPlayerListenerExterno.onStopMIDI(this);
    }

    /**
     * Releases the touch of every button in the list through its layout, then clears the list.
     */
    private void flush() {
        Botao botao;
        for (Iterator<Botao> iter = botoesPressionadosPeloPlayer.iterator(); iter.hasNext(); ) {
            botao = iter.next();
            botao.pai.getLayoutConfiguration().removerToqueNoBotao(botao);
        }
        botoesPressionadosPeloPlayer.clear();
    }

    /**
     * Maps the event channel to a track type; any channel other than the four recorder constants
     * gives null, and onEvent then ignores the event.
     */
    GravadorMidi.TipoTrack getTipoTrackByEvent(ChannelEvent event){
        int canal = event.getChannel();
        GravadorMidi.TipoTrack tipoTrackRetorno = null;
        switch (canal) {
            case GravadorMidi.CHANNEL_CIFRAS:
                tipoTrackRetorno = GravadorMidi.TipoTrack.CIFRAS; break;
            case GravadorMidi.CHANNEL_TECLADO:
                tipoTrackRetorno = GravadorMidi.TipoTrack.TECLADO; break;
            case GravadorMidi.CHANNEL_BAIXOS:
                tipoTrackRetorno = GravadorMidi.TipoTrack.BAIXOS; break;
            case GravadorMidi.CHANNEL_FOLE:
                tipoTrackRetorno = GravadorMidi.TipoTrack.FOLE; break;
        }
        return tipoTrackRetorno;
    }

    /*========================
     *
     * ESCUTADORES DO MIDI:
     *
     *========================
     */
    public interface MIDIPlayerListener{
        /**
         * getRealcarNoteOn is queried on every NoteOn and passed as the highlight flag to the
         * layout; onEvento follows every press (true) and release (false).
         */
        boolean getRealcarNoteOn();
        void onStopMIDI(MIDIPlayer midiPlayer);
        void onEvento(Botao botao, boolean ehPress);
        void onFimReproducao(MIDIPlayer midiPlayer);
        void onRepetir(MIDIPlayer midiPlayer);
    }

    /**
     * No-op defaults, so a caller overrides only the callbacks it needs; highlighting is off
     * unless getRealcarNoteOn is overridden.
     */
    public static class MIDIPlayerListenerAdapter implements MIDIPlayerListener {
        @Override public void onStopMIDI(MIDIPlayer midiPlayer) {}
        @Override public void onEvento(Botao botao, boolean ehPress) {}
        @Override public boolean getRealcarNoteOn() {return false;}
        @Override public void onFimReproducao(MIDIPlayer midiPlayer) {}
        @Override public void onRepetir(MIDIPlayer midiPlayer) {}
    }

    /**
     * estes utilitarios servem p/ setar e limpar quando ja foi chamado o callback correspondente.
     */
    private enum JaChamados{
        /**
         * Names the one flag that falseTodosMenos leaves set after clearing the others.
         */
        REPRODUZIR,
        REPETIR,
        PAUSAR,
        PARAR
    }

    public enum Estado {
        REPRODUZINDO,
        PAUSADO,
        PARADO
    }


    /**
     * Receives the processor's callbacks and forwards them by posting to uiHandler. The four flags
     * drop a repeat of the same lifecycle callback until a different one arrives. For example,
     * onStop twice posts once, but onStop, onStart, onStop posts both stops.
     */
    public class InternalAssincronoMidiEventListener implements MidiProcessorEventListener {

        public boolean jaChamouReproduzir = false;
        public boolean jaChamouParar = false;
        public boolean jaChamouPausar = false;
        public boolean jaChamouRepetir = false;
        private int transposicao;
        InternalSincronoMidiEventListener internalSincronoMidiEventListener;

        int numOn = 0, numOff = 0;


        public InternalAssincronoMidiEventListener(int transposicao, InternalSincronoMidiEventListener internalSincronoMidiEventListener) {
            this.transposicao = transposicao;
            this.internalSincronoMidiEventListener = internalSincronoMidiEventListener;
        }

        /**
         * This method is called when the song starts playback, this may be at
         * the beginning or be in the middle of the song.
         * @param fromBeginning true if starting playback at the begining of the song,
         */
        @Override
        public void onStart(final boolean fromBeginning) {
            // Posts only the first start in a row; the synchronous handler for it does nothing.
            if (!jaChamouReproduzir) {
                falseTodosMenos(JaChamados.REPRODUZIR);
                postarMsgHandler(new Runnable() {
                    @Override
                    public void run() {
                        internalSincronoMidiEventListener.onStartSincrono(fromBeginning);
                    }
                });
            }
        }

        /**
         * This method is called when the song has stopped playback.
         *
         * @param finished true if the song has finished playing, false if stop or
         * pause was pressed.
         */
        @Override
        public void onStop(final boolean finished) {
            // The state becomes PARADO here, before posting, so event tasks already queued become
            // no-ops. When finished is true, the end-of-playback path (flush and notify) runs;
            // otherwise the empty onStop runs.
            if (uiHandler == null) {
                return;
            }
            debugar();
            if (!jaChamouParar) {
                estado = Estado.PARADO;
                falseTodosMenos(JaChamados.PARAR);
                postarMsgHandler(new Runnable() {
                    @Override
                    public void run() {
                        if (finished) {
                            internalSincronoMidiEventListener.onFimReproducao();
                        } else {
                            internalSincronoMidiEventListener.onStop();
                        }
                    }
                });
            }
        }


        /**
         * This method is called for every event found in the midi file.
         *
         * @param event the current midi event for the tick
         * @param ms the time into the song in milliseconds
         */
        @Override
        public void onEvent(MidiEvent event, long ms) {
            if (uiHandler == null) {
                return;
            }
            // Events that are not ChannelEvents, or whose channel maps to no track, give null and
            // are skipped entirely.
            final GravadorMidi.TipoTrack tipoTrack = event instanceof ChannelEvent ? getTipoTrackByEvent((ChannelEvent) event) : null;
            MidiEvent eventoNormalizado = event;
            if (tipoTrack != null) {
                if (eventoNormalizado instanceof NoteOn) {//NoteOn com velocity 0 funciona como NoteOff
                    NoteOn eventTmp = (NoteOn) eventoNormalizado;
                    // A NoteOn with velocity 0 is rebuilt as a NoteOff with the same tick, delta,
                    // channel and note, so the later branches release the button instead of
                    // pressing it.
                    if (eventTmp.getVelocity() == 0) {//se eu detectar velocity 0 vou mudar a classe p. noteOff
                        eventoNormalizado = new NoteOff(eventTmp.getTick(), eventTmp.getDelta(), eventTmp.getChannel(), eventTmp.getNoteValue(), eventTmp.getVelocity());
                    }
                }

                // -99 indica evento que nao é NoteOn nem NoteOff
                int valorNota = -99;
                if (eventoNormalizado instanceof NoteOn) {
                    valorNota = ((NoteOn) eventoNormalizado).getNoteValue();
                } else if (eventoNormalizado instanceof NoteOff) {
                    valorNota = ((NoteOff) eventoNormalizado).getNoteValue();
                }


                if (valorNota != -99) {
                    // A note value of -1 ends handling without posting anything.
                    if (valorNota == -1) {//é uma nota q nao rolou
                        return;
                    }
                    // Transposition is applied before the button lookup. For example, note 60 with
                    // transposicao 2 looks up code 62 for this track type.
                    final int noteValue = valorNota + transposicao;
                    final int numeroBotao = SoundBank.getNumeroByCodigoMIDI(noteValue, tipoTrack);

                    //posta o tratamento do evento na thread do handler
                    final MidiEvent eventFinal = eventoNormalizado;
                    postarMsgHandler(new Runnable() {
                        @Override
                        public void run() {
                            // The state is checked again on the UI thread because parar or onStop
                            // may have run after this task was posted.
                            if (!isEstadoParado()) {
                                if (tipoTrack.isFole()) {
                                    internalSincronoMidiEventListener.onEventSincronoFole((ChannelEvent) eventFinal, noteValue, numeroBotao);


                                } else {
                                    // Tracks for which isTeclado is false are looked up in the
                                    // baixaria layout.
                                    Botao botao = (tipoTrack.isTeclado() ? Util.aa().teclado : Util.aa().baixaria).getLayoutConfiguration().getBotaoByNumero(numeroBotao);

                                    if (eventFinal instanceof NoteOn) {
                                        internalSincronoMidiEventListener.onEventSincronoNoteOn(botao, ((NoteOn) eventFinal).getVelocity());
                                    } else {
                                        internalSincronoMidiEventListener.onEventSincronoNoteOff(botao);
                                    }
                                }
                                // If the player was paused while this task waited in the queue,
                                // the note it just pressed is paused at once.
                                if (isEstadoPausado()) {
                                    pausarTodosBotoesPressionados();
                                }
                            }
                        }
                    });
                }

            }
        }

        @Override
        public void onPausar() {
            debugar();
            // The pause is posted only once in a row; its synchronous handler is empty.
            if (!jaChamouPausar) {
                falseTodosMenos(JaChamados.PAUSAR);
                postarMsgHandler(new Runnable() {
                    @Override
                    public void run() {
                        internalSincronoMidiEventListener.onPausar();
                    }
                });
            }
        }

        @Override
        public void onRepeticao() {
            if (uiHandler == null) {
                return;
            }
            // Forwards a repeat to the external listener, once per run of repeat callbacks.
            if (!jaChamouRepetir) {
                falseTodosMenos(JaChamados.REPETIR);
                postarMsgHandler(new Runnable() {
                    @Override
                    public void run() {
                        internalSincronoMidiEventListener.onRepetir();
                    }
                });
            }
        }

        /**
         * Reaproveitado em todos os callbacks.
         */
        void postarMsgHandler(Runnable runnable) {
            // With a Runnable callback, the Handler runs the runnable on its own thread instead of
            // calling handleMessage; the what tag is what removeMessages matches.
            Message msgHandler = Message.obtain(uiHandler, runnable);
            msgHandler.what = MSG_HANDLER_MIDIPLAYER;
            uiHandler.sendMessage(msgHandler);
        }

        /**
         * Clears all four flags, then sets only the one for the callback being handled.
         */
        private void falseTodosMenos(JaChamados menosEste) {
            jaChamouReproduzir = false;
            jaChamouRepetir = false;
            jaChamouPausar = false;
            jaChamouParar = false;
            if (menosEste.equals(JaChamados.REPRODUZIR)) {
                jaChamouReproduzir = true;
            } else if (menosEste.equals(JaChamados.REPETIR)) {
                jaChamouRepetir = true;
            } else if (menosEste.equals(JaChamados.PAUSAR)) {
                jaChamouPausar = true;
            } else if (menosEste.equals(JaChamados.PARAR)) {
                jaChamouParar = true;
            }
        }
    }



    /**
     * Runs only inside Runnables posted to uiHandler, so layout and list changes happen on the
     * Handler's thread.
     */
    private class InternalSincronoMidiEventListener {


        private void onStartSincrono(boolean fromBeginning) {

        }

        private void onStop() {

        }

        /**
         * The button is recorded as player-pressed before the touch is added. Velocity is scaled
         * to 0–1, so 127 gives 1.0 and 64 gives about 0.504.
         */
        private void onEventSincronoNoteOn(Botao botao, int velocity) {
            botoesPressionadosPeloPlayer.add(botao);
            boolean realcarNoteOn = midiPlayerListenerExterno.getRealcarNoteOn();
            botao.pai.getLayoutConfiguration().adicionarToqueAoBotao(botao, (velocity / 127.0f), false, realcarNoteOn, true);
            midiPlayerListenerExterno.onEvento(botao, true);
        }

        private void onEventSincronoNoteOff(Botao botao) {
            // The layout touch is removed only when the player had pressed this button, so a
            // NoteOff for a button already flushed or never pressed by playback leaves a user's
            // touch in place. The external listener is notified either way.
            if(botoesPressionadosPeloPlayer.remove(botao)){
                botao.pai.getLayoutConfiguration().removerToqueNoBotao(botao);
            }
            midiPlayerListenerExterno.onEvento(botao, false);
        }

        private void onEventSincronoFole(ChannelEvent event, int noteValue, int numS) {
            // Bellows events bypass the button list and go to the activity's handler with the
            // transposed note and the button number.
            Util.aa().actExt.onEventSincronoFole(event, noteValue, numS);
        }

        private void onFimReproducao() {
            // Releases all player-held buttons before telling the external listener that playback
            // ended.
            flush();
            midiPlayerListenerExterno.onFimReproducao(MIDIPlayer.this);
        }

        private void onRepetir() {
            midiPlayerListenerExterno.onRepetir(MIDIPlayer.this);
        }




        private void onPausar() {

        }

    }




    @Override
    public String toString() {
        // Lists the state and the held buttons, using Util.listToString for the list.
        return "MIDIPlayer{" +
                "estado=" + estado +
                ", botoesPressionadosPeloPlayer=" + Util.listToString(botoesPressionadosPeloPlayer) +
                '}';
    }

    public void debugar() {
    }

    public boolean isEstadoReproduzindo() {
        return estado.equals(Estado.REPRODUZINDO);
    }

    public boolean isEstadoParado() {
        return estado.equals(Estado.PARADO);
    }

    public boolean isEstadoPausado() {
        return estado.equals(Estado.PAUSADO);
    }






}
