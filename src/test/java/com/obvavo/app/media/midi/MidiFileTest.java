/*
 * Round-trips MIDI data through MidiFile. One test builds tracks in memory, writes them to a
 * temporary file, reads them back and then edits a read track; the other parses a hand-built byte
 * stream. Events are compared through their toString text via descrever. Tracks expose their
 * events as a sorted set, which the tests walk with first, last and lower.
 */
package com.obvavo.app.media.midi;

import com.obvavo.app.media.midi.event.MidiEvent;
import com.obvavo.app.media.midi.event.NoteOff;
import com.obvavo.app.media.midi.event.NoteOn;
import com.obvavo.app.media.midi.event.ProgramChange;
import com.obvavo.app.media.midi.event.meta.Tempo;
import com.obvavo.app.media.midi.event.meta.TimeSignature;
import com.obvavo.app.media.midi.event.meta.TrackName;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class MidiFileTest {

    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();

    /**
     * Turns a track into one string per event, in set order. When comDelta is false the ",
     * delta=N" part is cut out, so only the rest of each event's text is compared.
     */
    private static List<String> descrever(MidiTrack track, boolean comDelta) {
        List<String> res = new ArrayList<String>();
        for (MidiEvent e : track.getEvents()) {
            res.add(comDelta ? e.toString() : e.toString().replaceAll(", delta=\\d+", ""));
        }
        return res;
    }

    /**
     * Uma gravação montada como GravadorMidi e onIniciarGravacao montam: track de tempo, teclado
     * (canal 0, com acorde no mesmo tick), baixos (1), fole (2) e a track só com o nome da afinação.
     */
    @Test
    public void gravacaoEscritaVoltaIgualEFimDaTrackSobreviveARemocao() throws Exception {
        MidiTrack tempo = new MidiTrack();
        TimeSignature ts = new TimeSignature();
        ts.setTimeSignature(4, 4, 24, 8);
        Tempo bpm = new Tempo();
        bpm.setBpm(60f);
        tempo.insertEvent(ts);
        tempo.insertEvent(bpm);

        MidiTrack teclado = new MidiTrack();
        teclado.insertEvent(new ProgramChange(10, 0, ProgramChange.MidiProgram.ACCORDION.programNumber()));
        teclado.insertEvent(new NoteOn(100, 0, 60, 127));
        teclado.insertEvent(new NoteOn(100, 0, 64, 64));
        teclado.insertEvent(new NoteOff(700, 0, 60, 0));
        teclado.insertEvent(new NoteOff(700, 0, 64, 0));
        // Placed at tick 100000, this event sets the track's end and the file length checked
        // below.
        teclado.insertEvent(new ProgramChange(100000, 0, ProgramChange.MidiProgram.ACCORDION.programNumber()));

        MidiTrack baixos = new MidiTrack();
        baixos.insertEvent(new ProgramChange(10, 1, ProgramChange.MidiProgram.ACOUSTIC_BASS.programNumber()));
        baixos.insertEvent(new NoteOn(300, 1, 40, 127));
        baixos.insertEvent(new NoteOff(500, 1, 40, 0));

        MidiTrack fole = new MidiTrack();
        fole.insertEvent(new NoteOn(50, 2, 1, 127));
        fole.insertEvent(new NoteOff(900, 2, 1, 0));

        MidiTrack metaInfos = new MidiTrack();
        metaInfos.insertEvent(new TrackName(10L, 0L, "Sol/Dó"));

        ArrayList<MidiTrack> tracks = new ArrayList<MidiTrack>(Arrays.asList(tempo, teclado, baixos, fole, metaInfos));
        File arquivo = pasta.newFile("gravacao.mid");
        // Written with resolution 480, which the reader must report back.
        new MidiFile(480, tracks).writeToFile(arquivo);

        MidiFile lido = new MidiFile(arquivo);
        assertEquals(480, lido.getResolution());
        assertEquals(tracks.size(), lido.getTracks().size());
        for (int i = 0; i < tracks.size(); i++) {
            // With deltas stripped, the check covers the event order and the rest of each event's
            // text.
            assertEquals(descrever(tracks.get(i), false), descrever(lido.getTracks().get(i), false));
        }
        // O End of Track não conta como evento: a track da afinação tem só o TrackName.
        assertEquals(1, lido.getTracks().get(4).getEventCount());
        assertEquals("Sol/Dó", ((TrackName) lido.getTracks().get(4).getEvents().first()).getTrackName());
        // The file length is the largest track end, here the ProgramChange at 100000.
        assertEquals(100000, lido.getLengthInTicks());

        // Como converterMIDICodes: muda nota e canal de um evento já na track e depois o remove;
        // removido o último evento, a track mantém o fim lido do arquivo.
        MidiTrack tecladoLido = lido.getTracks().get(1);
        // The set ends with the ProgramChange at 100000, so lower gives one of the two NoteOffs at
        // tick 700. Its note and channel are changed before removeEvent, which checks that the
        // event is still found after the change.
        NoteOff noteOff = (NoteOff) tecladoLido.getEvents().lower(tecladoLido.getEvents().last());
        noteOff.setNoteValue(-1);
        noteOff.setChannel(1);
        tecladoLido.removeEvent(noteOff);
        tecladoLido.removeEvent(tecladoLido.getEvents().last());
        // Six events were read, since the end of track is not counted; removing two leaves 4.
        assertEquals(4, tecladoLido.getEventCount());
        assertEquals(100000, tecladoLido.getLengthInTicks());
    }

    /**
     * Arquivo de outro programa: chunk desconhecido, running status (também com velocity 0),
     * delta de dois bytes, e texto, SysEx e control change que são pulados.
     */
    @Test
    public void leituraComRunningStatusPulaEventosDesconhecidos() throws Exception {
        // The header gives format 0, one track and 96 ticks per quarter. The unknown XYZW chunk of
        // 2 bytes comes before MTrk, whose 39 bytes are the event rows below. Deltas 0x60 = 96 and
        // the two-byte 0x81 0x00 = 128 put the notes at ticks 0, 96 and 224, and 0x10 puts the end
        // of track at 240.
        byte[] dados = bytes(
                'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
                'X', 'Y', 'Z', 'W', 0, 0, 0, 2, 1, 2,
                'M', 'T', 'r', 'k', 0, 0, 0, 39,
                0x00, 0xFF, 0x01, 3, 'a', 'b', 'c',
                0x00, 0xF0, 3, 0x7E, 0x01, 0xF7,
                0x00, 0xB0, 7, 100,
                0x00, 0xC1, 32,
                0x00, 0x90, 60, 100,
                0x60, 64, 80,
                0x81, 0x00, 60, 0,
                0x00, 0x80, 64, 0,
                0x10, 0xFF, 0x2F, 0);

        MidiFile lido = new MidiFile(new ByteArrayInputStream(dados));

        assertEquals(96, lido.getResolution());
        assertEquals(1, lido.getTracks().size());
        MidiTrack esperado = new MidiTrack();
        // Only the program change and the note events remain. The running-status note with
        // velocity 0 stays a NoteOn, and the 0x80 at the same tick is a NoteOff with delta 0.
        esperado.insertEvent(new ProgramChange(0, 0, 1, 32));
        esperado.insertEvent(new NoteOn(0, 0, 0, 60, 100));
        esperado.insertEvent(new NoteOn(96, 96, 0, 64, 80));
        esperado.insertEvent(new NoteOn(224, 128, 0, 60, 0));
        esperado.insertEvent(new NoteOff(224, 0, 0, 64, 0));
        assertEquals(descrever(esperado, true), descrever(lido.getTracks().get(0), true));
        assertEquals(240, lido.getLengthInTicks());
    }

    /**
     * Narrows each int to a byte, so values above 127 such as 0xFF can be listed without casts.
     */
    private static byte[] bytes(int... valores) {
        byte[] res = new byte[valores.length];
        for (int i = 0; i < valores.length; i++) {
            res[i] = (byte) valores[i];
        }
        return res;
    }
}
