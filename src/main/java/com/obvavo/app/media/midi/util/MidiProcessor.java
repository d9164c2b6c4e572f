package com.obvavo.app.media.midi.util;

import com.obvavo.app.media.midi.MidiFile;
import com.obvavo.app.media.midi.MidiTrack;
import com.obvavo.app.media.midi.event.MidiEvent;
import com.obvavo.app.media.midi.event.meta.Tempo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Toca um MidiFile em tempo real numa thread própria: os eventos de todas as tracks são entregues
 * em ordem, cada um no seu momento, seguindo os eventos de Tempo e a resolução mPPQ (que pode ser
 * trocada durante a reprodução para mudar a velocidade: PPQ maior toca mais rápido).
 *
 * pause() para mantendo a posição; start() continua dali. stop() para e volta ao início. Com
 * repetição, ao chegar ao fim a música recomeça do início.
 */
public class MidiProcessor {

    /**
     * Espera máxima entre duas verificações, para que uma troca de mPPQ valha logo.
     */
    private static final long ESPERA_MAXIMA_MS = 10;

    private final boolean comRepeticao;
    private final List<MidiEvent> eventos = new ArrayList<MidiEvent>();
    private final long comprimentoTicks;

    private final Map<Class<? extends MidiEvent>, List<MidiProcessorEventListener>> listenersPorClasse =
            new HashMap<Class<? extends MidiEvent>, List<MidiProcessorEventListener>>();
    private final Set<MidiProcessorEventListener> listeners = new LinkedHashSet<MidiProcessorEventListener>();

    public volatile int mPPQ;

    private final Object lock = new Object();
    private Thread thread;
    private boolean executando;

    // Posição da reprodução. Só a thread de reprodução altera enquanto ela existe.
    private int indiceProximoEvento;
    private double ticksDecorridos;
    private double msDecorridos;
    private int mpqn;

    public MidiProcessor(MidiFile midiFile, boolean comRepeticao) {
        this(midiFile, comRepeticao, midiFile.getResolution());
    }

    public MidiProcessor(MidiFile midiFile, boolean comRepeticao, int resolution) {
        this.comRepeticao = comRepeticao;
        this.mPPQ = resolution;
        this.comprimentoTicks = midiFile.getLengthInTicks();

        // Junta as tracks; a ordenação é estável, então no mesmo tick vale a ordem das tracks
        // (a de tempo vem primeiro) e, dentro da track, a ordem dela.
        for (MidiTrack track : midiFile.getTracks()) {
            eventos.addAll(track.getEvents());
        }
        Collections.sort(eventos, new Comparator<MidiEvent>() {
            @Override
            public int compare(MidiEvent a, MidiEvent b) {
                return a.getTick() < b.getTick() ? -1 : (a.getTick() == b.getTick() ? 0 : 1);
            }
        });

        voltarAoInicio();
    }

    public void registerEventListener(MidiProcessorEventListener listener, Class<? extends MidiEvent> classeEvento) {
        synchronized (lock) {
            List<MidiProcessorEventListener> lista = listenersPorClasse.get(classeEvento);
            if (lista == null) {
                lista = new ArrayList<MidiProcessorEventListener>();
                listenersPorClasse.put(classeEvento, lista);
            }
            lista.add(listener);
            listeners.add(listener);
        }
    }

    /**
     * Começa do início ou continua de onde pause() parou. Não faz nada se já está tocando.
     */
    public void start() {
        synchronized (lock) {
            if (thread != null) {
                return;
            }
            executando = true;
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    executar();
                }
            }, "MidiProcessor");
            thread.start();
        }
    }

    /**
     * Para mantendo a posição.
     */
    public void pause() {
        if (pararThread()) {
            for (MidiProcessorEventListener listener : getListeners()) {
                listener.onPausar();
            }
        }
    }

    /**
     * Para e volta ao início. Avisa onStop(false) se estava tocando ou pausado.
     */
    public void stop() {
        boolean estavaTocando = pararThread();
        boolean estavaPausado = ticksDecorridos > 0 || indiceProximoEvento > 0;
        voltarAoInicio();
        if (estavaTocando || estavaPausado) {
            for (MidiProcessorEventListener listener : getListeners()) {
                listener.onStop(false);
            }
        }
    }

    /**
     * Pede o fim da thread e espera por ela (a menos que seja a própria thread pedindo), para que
     * nenhum evento seja entregue depois. Retorna false se não estava tocando.
     */
    private boolean pararThread() {
        Thread t;
        synchronized (lock) {
            t = thread;
            if (t == null) {
                return false;
            }
            executando = false;
            thread = null;
            lock.notifyAll();
        }
        if (t != Thread.currentThread()) {
            boolean interrompida = false;
            while (t.isAlive()) {
                try {
                    t.join();
                } catch (InterruptedException e) {
                    interrompida = true;
                }
            }
            if (interrompida) {
                Thread.currentThread().interrupt();
            }
        }
        return true;
    }

    private void voltarAoInicio() {
        indiceProximoEvento = 0;
        ticksDecorridos = 0;
        msDecorridos = 0;
        mpqn = Tempo.MPQN_PADRAO;
    }

    private List<MidiProcessorEventListener> getListeners() {
        synchronized (lock) {
            return new ArrayList<MidiProcessorEventListener>(listeners);
        }
    }

    private void executar() {
        boolean doInicio = indiceProximoEvento == 0 && ticksDecorridos == 0;
        for (MidiProcessorEventListener listener : getListeners()) {
            listener.onStart(doInicio);
        }

        long ultimoInstante = System.nanoTime();
        while (true) {
            long agora = System.nanoTime();
            avancar((agora - ultimoInstante) / 1000000.0);
            ultimoInstante = agora;
            if (interrompido()) {
                return;
            }

            if (indiceProximoEvento >= eventos.size() && ticksDecorridos >= comprimentoTicks) {
                if (comRepeticao && comprimentoTicks > 0) {
                    voltarAoInicio();
                    // Cada volta recomeça do início (onStart(true)); o MIDIPlayer só aceita um novo
                    // onRepeticao depois de um aviso de outro tipo.
                    for (MidiProcessorEventListener listener : getListeners()) {
                        listener.onRepeticao();
                        listener.onStart(true);
                    }
                    continue;
                }
                synchronized (lock) {
                    if (!executando) {
                        return; // pause()/stop() chegou antes e cuida dos avisos
                    }
                    executando = false;
                    thread = null;
                    voltarAoInicio();
                }
                for (MidiProcessorEventListener listener : getListeners()) {
                    listener.onStop(true);
                }
                return;
            }

            synchronized (lock) {
                if (!executando) {
                    return;
                }
                try {
                    lock.wait(calcularEspera());
                } catch (InterruptedException e) {
                    return;
                }
                if (!executando) {
                    return;
                }
            }
        }
    }

    /** Se um pause()/stop() pedido por um listener durante a entrega já parou esta execução. */
    private boolean interrompido() {
        synchronized (lock) {
            return !executando || thread != Thread.currentThread();
        }
    }

    /**
     * Avança a posição por ms milissegundos, entregando cada evento alcançado. O tempo é
     * convertido em ticks trecho a trecho, para que uma mudança de Tempo valha a partir do tick
     * dela.
     */
    private void avancar(double ms) {
        double msRestantes = ms;
        while (indiceProximoEvento < eventos.size()) {
            MidiEvent evento = eventos.get(indiceProximoEvento);
            double msAteEvento = msAteTick(evento.getTick());
            if (msAteEvento > msRestantes) {
                break;
            }
            msRestantes -= Math.max(0, msAteEvento);
            msDecorridos += Math.max(0, msAteEvento);
            ticksDecorridos = Math.max(ticksDecorridos, evento.getTick());
            indiceProximoEvento++;

            if (evento instanceof Tempo) {
                mpqn = ((Tempo) evento).getMpqn();
            }
            entregar(evento);
            if (interrompido()) {
                return;
            }
        }
        if (indiceProximoEvento >= eventos.size() && ticksDecorridos < comprimentoTicks
                && msRestantes >= msAteTick(comprimentoTicks)) {
            // Depois do último evento a posição para exatamente no fim da música.
            msDecorridos += msAteTick(comprimentoTicks);
            ticksDecorridos = comprimentoTicks;
        } else if (indiceProximoEvento < eventos.size() || ticksDecorridos < comprimentoTicks) {
            msDecorridos += msRestantes;
            ticksDecorridos += MidiUtil.msToTicks(msRestantes, mpqn, mPPQ);
        }
    }

    private double msAteTick(long tick) {
        return (tick - ticksDecorridos) * mpqn / (mPPQ * 1000.0);
    }

    private long calcularEspera() {
        long alvo = indiceProximoEvento < eventos.size() ? eventos.get(indiceProximoEvento).getTick() : comprimentoTicks;
        long espera = (long) Math.ceil(msAteTick(alvo));
        return Math.max(1, Math.min(espera, ESPERA_MAXIMA_MS));
    }

    private void entregar(MidiEvent evento) {
        List<MidiProcessorEventListener> lista;
        synchronized (lock) {
            List<MidiProcessorEventListener> registrados = listenersPorClasse.get(evento.getClass());
            if (registrados == null) {
                return;
            }
            lista = new ArrayList<MidiProcessorEventListener>(registrados);
        }
        long ms = Math.round(msDecorridos);
        for (MidiProcessorEventListener listener : lista) {
            listener.onEvent(evento, ms);
        }
    }
}
