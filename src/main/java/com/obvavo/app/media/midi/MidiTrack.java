package com.obvavo.app.media.midi;

import com.obvavo.app.media.midi.event.ChannelEvent;
import com.obvavo.app.media.midi.event.MidiEvent;
import com.obvavo.app.media.midi.event.NoteOff;
import com.obvavo.app.media.midi.event.NoteOn;
import com.obvavo.app.media.midi.event.ProgramChange;
import com.obvavo.app.media.midi.event.meta.Tempo;
import com.obvavo.app.media.midi.event.meta.TimeSignature;
import com.obvavo.app.media.midi.event.meta.TrackName;
import com.obvavo.app.media.midi.util.MidiUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.TreeSet;

/**
 * Uma track (chunk MTrk): eventos ordenados pelo tick. O fim da track (meta End of Track) não fica
 * entre os eventos; guarda-se só o tick dele, de modo que a track continua com a mesma duração
 * mesmo se o último evento for removido.
 */
public class MidiTrack {

    private static final int META_END_OF_TRACK = 0x2F;

    private final TreeSet<MidiEvent> mEvents = new TreeSet<MidiEvent>();
    private long tickFimFaixa = 0;

    public MidiTrack() {
    }

    /**
     * Lê os dados de um chunk MTrk (sem o cabeçalho). Aceita running status; mensagens de canal
     * que não são note on/off nem program change, SysEx e meta eventos de outros tipos são
     * pulados pelo tamanho.
     */
    MidiTrack(byte[] dados) throws IOException {
        InputStream in = new ByteArrayInputStream(dados);
        long tick = 0;
        long tickUltimoEvento = 0;
        int status = 0;

        while (in.available() > 0) {
            tick += MidiUtil.lerQuantidadeVariavel(in);
            long delta = tick - tickUltimoEvento;
            MidiEvent evento = null;

            int b = MidiUtil.lerByte(in);
            if (b == 0xFF) {
                int tipo = MidiUtil.lerByte(in);
                byte[] conteudo = lerBytes(in, (int) MidiUtil.lerQuantidadeVariavel(in));
                if (tipo == META_END_OF_TRACK) {
                    tickFimFaixa = tick;
                    break;
                } else if (tipo == Tempo.TIPO_META && conteudo.length >= 3) {
                    int mpqn = ((conteudo[0] & 0xFF) << 16) | ((conteudo[1] & 0xFF) << 8) | (conteudo[2] & 0xFF);
                    evento = new Tempo(tick, delta, mpqn);
                } else if (tipo == TimeSignature.TIPO_META && conteudo.length >= 4) {
                    evento = new TimeSignature(tick, delta, conteudo[0] & 0xFF, 1 << (conteudo[1] & 0xFF),
                            conteudo[2] & 0xFF, conteudo[3] & 0xFF);
                } else if (tipo == TrackName.TIPO_META) {
                    evento = new TrackName(tick, delta, new String(conteudo, TrackName.CHARSET));
                }
            } else if (b == 0xF0 || b == 0xF7) {
                lerBytes(in, (int) MidiUtil.lerQuantidadeVariavel(in));
            } else {
                int primeiroDado;
                if (b >= 0x80) {
                    if (b > 0xEF) {
                        throw new IOException("Status MIDI inválido numa track: " + b);
                    }
                    status = b;
                    primeiroDado = MidiUtil.lerByte(in);
                } else {
                    // Running status: o status é o da última mensagem de canal.
                    if (status == 0) {
                        throw new IOException("Byte de dados sem status anterior");
                    }
                    primeiroDado = b;
                }
                int tipo = status & 0xF0;
                int canal = status & 0x0F;
                int segundoDado = (tipo == ChannelEvent.TIPO_PROGRAM_CHANGE || tipo == 0xD0) ? -1 : MidiUtil.lerByte(in);

                if (tipo == ChannelEvent.TIPO_NOTE_ON) {
                    evento = new NoteOn(tick, delta, canal, primeiroDado, segundoDado);
                } else if (tipo == ChannelEvent.TIPO_NOTE_OFF) {
                    evento = new NoteOff(tick, delta, canal, primeiroDado, segundoDado);
                } else if (tipo == ChannelEvent.TIPO_PROGRAM_CHANGE) {
                    evento = new ProgramChange(tick, delta, canal, primeiroDado);
                }
            }

            if (evento != null) {
                mEvents.add(evento);
                tickUltimoEvento = tick;
            }
        }
    }

    private static byte[] lerBytes(InputStream in, int quantidade) throws IOException {
        byte[] bytes = new byte[quantidade];
        for (int i = 0; i < quantidade; i++) {
            bytes[i] = (byte) MidiUtil.lerByte(in);
        }
        return bytes;
    }

    public TreeSet<MidiEvent> getEvents() {
        return mEvents;
    }

    public int getEventCount() {
        return mEvents.size();
    }

    /**
     * O maior entre o tick do último evento e o do fim da track.
     */
    public long getLengthInTicks() {
        long ultimo = mEvents.isEmpty() ? 0 : mEvents.last().getTick();
        return Math.max(ultimo, tickFimFaixa);
    }

    public void insertEvent(MidiEvent evento) {
        mEvents.add(evento);
    }

    public boolean removeEvent(MidiEvent evento) {
        return mEvents.remove(evento);
    }

    /**
     * Escreve o chunk MTrk inteiro: cada evento com o delta até o anterior, terminando com End of
     * Track no fim da track.
     */
    void escrever(DataOutputStream out) throws IOException {
        ByteArrayOutputStream corpo = new ByteArrayOutputStream();
        long tickAnterior = 0;
        for (MidiEvent evento : mEvents) {
            MidiUtil.escreverQuantidadeVariavel(corpo, evento.getTick() - tickAnterior);
            evento.escreverDados(corpo);
            tickAnterior = evento.getTick();
        }
        MidiUtil.escreverQuantidadeVariavel(corpo, getLengthInTicks() - tickAnterior);
        corpo.write(0xFF);
        corpo.write(META_END_OF_TRACK);
        corpo.write(0);

        out.writeBytes("MTrk");
        out.writeInt(corpo.size());
        corpo.writeTo(out);
    }
}
