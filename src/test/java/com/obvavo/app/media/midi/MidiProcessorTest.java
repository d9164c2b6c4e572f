/*
 * Runs MidiProcessor on small two-track files through a listener that logs each callback with its
 * event time in ms and records the wall-clock time of each delivered event. The tests then check
 * both the logged times and the real spacing between deliveries. Tempo changes, pause and resume,
 * and repetition are covered. Latches let the test thread wait for callbacks that arrive from the
 * processor.
 */
package com.obvavo.app.media.midi;

import com.obvavo.app.media.midi.event.MidiEvent;
import com.obvavo.app.media.midi.event.NoteOff;
import com.obvavo.app.media.midi.event.NoteOn;
import com.obvavo.app.media.midi.event.ProgramChange;
import com.obvavo.app.media.midi.event.meta.Tempo;
import com.obvavo.app.media.midi.util.MidiProcessor;
import com.obvavo.app.media.midi.util.MidiProcessorEventListener;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MidiProcessorTest {

    /**
     * Allowed gap in ms between a measured wall-clock interval and the expected one.
     */
    private static final long TOLERANCIA_MS = 40;

    /**
     * Anota os avisos do processador e o instante (ms, relógio real) de cada evento.
     */
    private static class Registro implements MidiProcessorEventListener {
        final List<String> log = new ArrayList<String>();
        final List<Long> instantes = new ArrayList<Long>();
        final CountDownLatch parou = new CountDownLatch(1);
        /**
         * Volatile because the test swaps in a new latch between pause and resume, while callbacks
         * may be arriving on the processor's thread.
         */
        volatile CountDownLatch eventos;

        Registro(int eventosEsperados) {
            eventos = new CountDownLatch(eventosEsperados);
        }

        @Override
        public synchronized void onStart(boolean fromBeginning) {
            log.add("start " + fromBeginning);
        }

        @Override
        public synchronized void onEvent(MidiEvent event, long ms) {
            // Only NoteOn and NoteOff are registered in these tests, so any event that arrives
            // here is one of the two.
            int nota = event instanceof NoteOn ? ((NoteOn) event).getNoteValue() : ((NoteOff) event).getNoteValue();
            log.add(event.getClass().getSimpleName() + " " + nota + " @" + ms);
            instantes.add(System.nanoTime() / 1000000);
            eventos.countDown();
        }

        @Override
        public synchronized void onStop(boolean finished) {
            log.add("stop " + finished);
            parou.countDown();
        }

        @Override
        public synchronized void onPausar() {
            log.add("pausar");
        }

        @Override
        public synchronized void onRepeticao() {
            log.add("repeticao");
        }

        synchronized List<String> getLog() {
            return new ArrayList<String>(log);
        }

        /**
         * Wall-clock ms between the de-th and ate-th delivered events, counted in delivery order.
         */
        synchronized long intervalo(int de, int ate) {
            return instantes.get(ate) - instantes.get(de);
        }

        synchronized long instante(int i) {
            return instantes.get(i);
        }
    }

    /**
     * Puts Tempo events into the first track, next to the starting tempo, and every other event
     * into the second track, at the given resolution.
     */
    private static MidiFile arquivo(int resolution, float bpm, MidiEvent... eventos) {
        MidiTrack tempo = new MidiTrack();
        Tempo t = new Tempo();
        t.setBpm(bpm);
        tempo.insertEvent(t);
        MidiTrack notas = new MidiTrack();
        for (MidiEvent e : eventos) {
            if (e instanceof Tempo) {
                tempo.insertEvent(e);
            } else {
                notas.insertEvent(e);
            }
        }
        return new MidiFile(resolution, new ArrayList<MidiTrack>(Arrays.asList(tempo, notas)));
    }

    /**
     * A 600 BPM uma semínima (480 ticks) dura 100 ms; em 960 o tempo passa a 1200 BPM (50 ms).
     * Só as classes registradas chegam ao ouvinte, mas os Tempo valem mesmo assim.
     */
    @Test
    public void entregaEventosRegistradosNoTempoSeguindoMudancaDeTempo() throws Exception {
        // At 600 BPM and 480 PPQ, 480 ticks take 60000 / 600 = 100 ms, so tick 960 falls at 200
        // ms. The Tempo of 50000 µs per quarter (1200 BPM) then makes tick 1440 fall 50 ms later,
        // at 250.
        MidiFile mf = arquivo(480, 600f,
                new NoteOn(0, 0, 60, 100),
                new ProgramChange(480, 0, 5),
                new NoteOff(480, 0, 60, 0),
                new Tempo(960, 0, 50000),
                new NoteOn(960, 0, 62, 100),
                new NoteOff(1440, 0, 62, 0));
        Registro registro = new Registro(4);
        MidiProcessor processor = new MidiProcessor(mf, false);
        processor.registerEventListener(registro, NoteOn.class);
        processor.registerEventListener(registro, NoteOff.class);

        processor.start();
        assertTrue(registro.parou.await(2, TimeUnit.SECONDS));

        // The ProgramChange is not registered, so it never reaches the log even though it lies
        // between the notes.
        assertEquals(Arrays.asList("start true", "NoteOn 60 @0", "NoteOff 60 @100", "NoteOn 62 @200",
                "NoteOff 62 @250", "stop true"), registro.getLog());
        assertEquals(100, registro.intervalo(0, 1), TOLERANCIA_MS);
        assertEquals(200, registro.intervalo(0, 2), TOLERANCIA_MS);
        assertEquals(250, registro.intervalo(0, 3), TOLERANCIA_MS);
    }

    /**
     * Com a resolução dada ao processador (como o MIDIPlayer faz para mudar a velocidade): 960 PPQ
     * a 300 BPM também dá 100 ms por 480 ticks. A música dura 960 ticks (200 ms).
     */
    @Test
    public void pausaMantemPosicaoERepeticaoRecomecaAteOStop() throws Exception {
        MidiFile mf = arquivo(480, 300f,
                new NoteOn(0, 0, 60, 100),
                new NoteOn(480, 0, 62, 100),
                new ProgramChange(960, 0, 5));
        Registro registro = new Registro(1);
        // Passing 960 replaces the file's 480. At 300 BPM a quarter takes 200 ms, and 480 ticks
        // are half of 960, so they take 100 ms; the last event at tick 960 ends a pass at 200 ms.
        // The true argument turns repetition on, as the later log shows.
        MidiProcessor processor = new MidiProcessor(mf, true, 960);
        processor.registerEventListener(registro, NoteOn.class);

        processor.start();
        // Waits only for the first NoteOn and then pauses. The 150 ms sleep is longer than the 100
        // ms the next note would need, so a note logged here would show the pause did not hold.
        assertTrue(registro.eventos.await(1, TimeUnit.SECONDS));
        processor.pause();
        Thread.sleep(150);
        assertEquals(Arrays.asList("start true", "NoteOn 60 @0", "pausar"), registro.getLog());

        // Two more NoteOns are expected: 62 in this pass and 60 at the start of the repeat.
        registro.eventos = new CountDownLatch(2);
        long retomada = System.nanoTime() / 1000000;
        processor.start();
        assertTrue(registro.eventos.await(1, TimeUnit.SECONDS));
        processor.stop();

        // O tempo pausado não conta: a nota 62 continua em 100 ms e chega ~100 ms após retomar.
        assertEquals(Arrays.asList("start true", "NoteOn 60 @0", "pausar", "start false", "NoteOn 62 @100",
                "repeticao", "start true", "NoteOn 60 @0", "stop false"), registro.getLog());
        assertEquals(100, registro.instante(1) - retomada, TOLERANCIA_MS);
        // Note 62 at 100 ms and the repeated note 60 at 0 ms of the next 200 ms pass arrive 100 ms
        // apart.
        assertEquals(100, registro.intervalo(1, 2), TOLERANCIA_MS);
    }
}
