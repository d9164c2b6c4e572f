package com.obvavo.app.media.midi.util;

import com.obvavo.app.media.midi.event.MidiEvent;

/**
 * Recebe a reprodução de um MidiProcessor. Todos os métodos são chamados na thread do processador,
 * exceto onPausar e onStop(false), chamados na thread que pediu pause() ou stop().
 */
public interface MidiProcessorEventListener {

    /**
     * @param fromBeginning true se a reprodução começa do início, false se continua de uma pausa
     */
    void onStart(boolean fromBeginning);

    /**
     * @param ms a posição do evento na música, em milissegundos
     */
    void onEvent(MidiEvent event, long ms);

    /**
     * @param finished true quando a música chegou ao fim, false quando stop() a interrompeu
     */
    void onStop(boolean finished);

    void onPausar();

    /**
     * Chamado ao chegar ao fim com repetição ligada, antes de recomeçar do início.
     */
    void onRepeticao();
}
