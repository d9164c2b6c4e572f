/*
 * Plays automatic accompaniment by transposing the MIDI files of the current Ritmo. In AUTO_BASS,
 * holding a bass button starts a MIDIPlayer, and releasing it with the same pointer stops that
 * player. In AUTO_SEQUENCIA, listaAcordes is walked in a cycle, and each finished player starts a
 * new one for the next chord. For each chord, its suffix picks the major, minor or seventh MIDI,
 * and mapAcordesDeltas gives the offset passed to MIDIPlayer.reproduzir. converterMIDICodes
 * rewrites note numbers in a loaded MIDI through mapCodMIDIGuitarProToCodMIDIBaixos and drops the
 * end-of-track marker note.
 */
package com.obvavo.app;

import android.os.Handler;
import android.widget.Toast;

import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.app.media.midi.MIDIPlayer;
import com.obvavo.app.media.midi.MidiFile;
import com.obvavo.app.media.midi.MidiTrack;
import com.obvavo.app.media.midi.event.MidiEvent;
import com.obvavo.app.media.midi.event.NoteOff;
import com.obvavo.app.media.midi.event.NoteOn;
import com.obvavo.app.teoriamusical.NotaMusical;
import com.obvavo.app.util.Util;
import com.obvavo.free.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class GerenciadorRitmos {
	public enum Modo {
		AUTO_BASS, AUTO_SEQUENCIA, DESLIGADO;
		/**
		 * Enum equals is identity, so this is the same as comparing with ==.
		 */
		public boolean isAutoBass() {
			return equals(AUTO_BASS);
		}
	}
	
	static final String TAG = "GerenciadorRitmos";
	public static final float MIN_VEZES_PPQ = 0.3f;
	public static final float MAX_VEZES_PPQ = 4f;
	/**
	 * A NoteOff with note 40 in the source MIDI marks the end of the track. converterMIDICodes
	 * maps it to -1 and removes that event instead of converting it.
	 */
	static final int CODIGO_END_OF_TRACK_GUITAR_PRO = 40;
	public static final int CODIGO_END_OF_TRACK_CONVERTIDO = -1;

	/**
	 * Separator used when a chord sequence is stored as one string, e.g. [C, G7, Am] becomes
	 * "C-G7-Am".
	 */
	public static final String SEP_ACORDES_SALVAR_SEQ_AUTO = "-";
	
	public MIDIPlayer midiPlayer;
	public MIDIPlayer midiPlayerSmartBass;
	/**
	 * -1 means no chord has been played yet. executarProximoAcordeSeq advances before reading, so
	 * -1 becomes 0 for the first chord.
	 */
	public int idxAcordeAtual;
	public ArrayList<String> listaAcordes;
	public Ritmo ritmoAtual;
	/**
	 * Resolution of the current rhythm's major MIDI. PPQAtual is the value actually handed to
	 * every player.
	 */
	public int PPQNormal;
	public int PPQAtual;
	public Modo modo = Modo.DESLIGADO;
	public HashMap<Integer, Integer> mapCodMIDIGuitarProToCodMIDIBaixos;
	public HashMap<NotaMusical, Integer> mapAcordesDeltasNotaMusical;
	public HashMap<String, Integer> mapAcordesDeltas;
	/**
	 * -1 when no touch owns the smart bass; otherwise the pointer id of the touch that started it.
	 */
	private int pointerIdSmartBassAtual = -1;
	
	public GerenciadorRitmos () {
		carregarMapConversao();
		listaAcordes = new ArrayList<String>();
		idxAcordeAtual = -1;
		// Depends on ObvaVoActivity.thiz.soundBank already holding this rhythm key when the
		// manager is built.
		ritmoAtual = ObvaVoActivity.thiz.soundBank.ritmos.get("xote.um_baixo_terca");
		try {
			ritmoAtual.carregar(this);
		} catch (IOException e) {
			e.printStackTrace();
			// A failed load is reported to the user with a toast instead of propagating the
			// exception.
			Toast.makeText(ObvaVoActivity.thiz, R.string.msg_erro_ao_abrir_disco, Toast.LENGTH_LONG).show();
		}
		
		PPQNormal = ritmoAtual.midiMaior.getResolution();
		// Starts 30% above the file resolution and is rounded to an int, e.g. 480 * 1.3 = 624.
		PPQAtual = Math.round(PPQNormal * 1.3f);
	}
	
	/**
	 * Each press stops any playing or paused smart-bass player and builds a new one, so only one
	 * pattern sounds at a time. A note or major chord uses midiMaior, a minor chord midiMenor, and
	 * a seventh chord midiSetima. If none of these match, midi stays null.
	 */
	public void onPressionouBaixoSmartBass(AbstractBaixo baixo, int pressPointerId) {
		if (midiPlayerSmartBass != null && (midiPlayerSmartBass.isEstadoReproduzindo() || midiPlayerSmartBass.isEstadoPausado())) {
			midiPlayerSmartBass.parar();
		}
				
		// marca o pointerId que pressionou o baixo "smart"...
		// desta forma, quando soltar, o que for ser utilizado será o mesmo que pressionou
		pointerIdSmartBassAtual = pressPointerId;
		midiPlayerSmartBass = new MIDIPlayer(new Handler());
		MidiFile midi = null;
		if (baixo.ehNota() || baixo.ehAcordeMaior()) {
			midi = ritmoAtual.midiMaior;
		} else if (baixo.ehAcordeMenor()) {
			midi = ritmoAtual.midiMenor;
		} else if (baixo.ehAcordeSetima()) {
			midi = ritmoAtual.midiSetima;
		}
		MIDIPlayer.MIDIPlayerListener listener = new MIDIPlayer.MIDIPlayerListenerAdapter() {
			@Override
			public boolean getRealcarNoteOn() {
				return Util.aa().baixaria.baixariaConfiguration.realcarBaixosEmRitmosAutomaticos;
			}
		};
		int transposicaoInstrumento = calcularTransposicaoBaixoSmartBass(baixo);
		midiPlayerSmartBass.reproduzir(midi, true, listener, transposicaoInstrumento, PPQAtual);
	}

	/**
	 * Releases by any other pointer are ignored; e.g. a press with pointer 0 followed by a release
	 * of pointer 1 does nothing. Resetting to -1 makes a second release of the same pointer a
	 * no-op.
	 */
	public void onSoltouBaixoSmartBass(AbstractBaixo baixo, int pointerId) {
		if (pointerId != pointerIdSmartBassAtual) {
			return;
		}
		midiPlayerSmartBass.parar();
		pointerIdSmartBassAtual = -1;
	}
	
	/**
	 * Repeats every 16 buttons: (numero-1)%16 is 0..15 for positive numbers, so the result is
	 * -7..8. For example, button 1 gives -7, button 8 gives 0, and button 17 gives -7 again.
	 */
	public int calcularTransposicaoBaixoSmartBass(Botao baixo) {
		return ((baixo.numero -1) % 16) - 7;
	}
	
	/**
	 * Strips the minor or seventh suffix before the lookup, e.g. "Am" becomes "A" and gives 3,
	 * "G7" becomes "G" and gives 1. A name missing from the map returns null, and unboxing it
	 * throws NullPointerException.
	 */
	public int getDeltaByAcorde(String acorde) {
		String acorde2 = null;
		if (acorde.endsWith("m")) {
			acorde2 = acorde.replace("m", "");
		} else if (acorde.endsWith("7")) {
			acorde2 = acorde.replace("7", "");
		} else {
			acorde2 = acorde;
		}
		return mapAcordesDeltas.get(acorde2);
	}
	
	/**
	 * Only the sequence or auto-bass player is stopped and cleared; midiPlayerSmartBass is left
	 * untouched.
	 */
	public void pararMidiPlayerLimpar() {
		if (midiPlayer != null) {
			midiPlayer.parar();
			midiPlayer = null;			
		}
	}
	
	public void setModo(Modo modo) {	
		this.modo = modo;
	}
	
	/**
	 * The new rhythm is loaded before anything changes, so if carregar throws, the old rhythm and
	 * player stay as they were.
	 */
	public void setRitmoAtual(Ritmo ritmo) {
		try {
			ritmo.carregar(this);
			pararMidiPlayerLimpar();
			ritmoAtual = ritmo;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * When one chord's playback ends, the next chord is started, so the sequence runs as a chain
	 * of one-shot players.
	 */
	private MIDIPlayer.MIDIPlayerListener midiPlayerListenerAutoSeq = new MIDIPlayer.MIDIPlayerListenerAdapter() {
		@Override
		public void onFimReproducao(MIDIPlayer midiPlayerOri) {
			executarProximoAcordeSeq(true);
		}
		
		@Override
		public boolean getRealcarNoteOn() {
			return Util.aa().baixaria.baixariaConfiguration.realcarBaixosEmRitmosAutomaticos;
		}
	};
	
	/**
	 * With infoProximoAcorde true the index advances and wraps, e.g. with 3 chords it goes 0, 1,
	 * 2, 0. With false the current index is replayed, so it must already be valid. An empty
	 * listaAcordes makes get throw IndexOutOfBoundsException. Each call creates a new MIDIPlayer
	 * and moves the wheel to the chord now playing.
	 */
	public void executarProximoAcordeSeq(boolean infoProximoAcorde) {
		if (infoProximoAcorde) {
			if ((idxAcordeAtual + 1) < listaAcordes.size()) {
				idxAcordeAtual = idxAcordeAtual + 1;
			} else {
				idxAcordeAtual = 0;
			}
		}
		String acordeNew = listaAcordes.get(idxAcordeAtual);
		
		int transposicao = getDeltaByAcorde(acordeNew);
		MidiFile midiAcorde = getMidiAcorde(acordeNew);

		midiPlayer = new MIDIPlayer(new Handler());
		midiPlayer.reproduzir(midiAcorde, false, midiPlayerListenerAutoSeq, transposicao, PPQAtual);
		
		Util.aa().dialogSeqRitmoAuto.wheel.setCurrentItem(idxAcordeAtual, true);
	}

	public void pararSequenciaAutomatica() {
		pararMidiPlayerLimpar();
	}
	
	public void iniciarSequenciaAutomatica() {
		iniciarSequenciaAutomatica(-1, true);
	}
	
	/**
	 * A sequence that is already running has its player stopped first; otherwise the mode switches
	 * to AUTO_SEQUENCIA. Passing -1 with true starts at chord 0.
	 */
	public void iniciarSequenciaAutomatica(int idxAcordeAtualAntes, boolean infoProximoAcorde) {
		if (modo.equals(Modo.AUTO_SEQUENCIA)) {
			pararSequenciaAutomatica();
		} else {
			setModo(Modo.AUTO_SEQUENCIA);
		}
		
		idxAcordeAtual = idxAcordeAtualAntes;
		executarProximoAcordeSeq(infoProximoAcorde);
	}
	
	/**
	 * A name ending in "7" picks the seventh MIDI, one ending in "m" the minor MIDI, and anything
	 * else the major MIDI.
	 */
	public MidiFile getMidiAcorde(String acorde) {
		MidiFile midi = null;
		if (acorde.endsWith("7")) {
			midi = ritmoAtual.midiSetima;
		} else if (acorde.endsWith("m")) {
			midi = ritmoAtual.midiMenor;
		} else {
			midi = ritmoAtual.midiMaior;
		}
		return midi;
	}
	
	/**
	 * Inverse of gerarFormatoSequenciaAcordes, e.g. "C-G7-Am" becomes [C, G7, Am]. Arrays.asList
	 * returns a fixed-size list, so callers cannot add to or remove from it.
	 */
	public static List<String> formatoAcordesToLista(String wheelSelected) {
		return Arrays.asList(wheelSelected.split(SEP_ACORDES_SALVAR_SEQ_AUTO));
	}
	
	public String gerarFormatoSequenciaAcordes() {
		return gerarFormatoSequenciaAcordes(listaAcordes);
	}
	
	/**
	 * Puts "-" only between items, so [C, G7] gives "C-G7" and an empty list gives "".
	 */
	public static String gerarFormatoSequenciaAcordes(List<String> listaAcordes) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < listaAcordes.size(); i++) {
			b.append(listaAcordes.get(i));
			if (i != listaAcordes.size() -1) {
				b.append(SEP_ACORDES_SALVAR_SEQ_AUTO);
			}
		}
		return b.toString();		
	}
	
	/**
	 * The sequence is stopped only if it was running and this caller started it. In AUTO_BASS the
	 * player is stopped; DESLIGADO does nothing.
	 */
	public void release(Modo modoPrevio, boolean iniciouAutoSequencia) {
		if(modoPrevio.equals(Modo.AUTO_SEQUENCIA) && iniciouAutoSequencia) {
			pararSequenciaAutomatica();
		} else if(modoPrevio.equals(Modo.AUTO_BASS)) {
			pararMidiPlayerLimpar();
		}
	}

    /**
     * The constructor calls this first, because getDeltaByAcorde and converterMIDICodes read these
     * tables.
     */
    private void carregarMapConversao() {
        // ---------------------------------------------------
        // GuitarPro
        // ---------------------------------------------------
        mapCodMIDIGuitarProToCodMIDIBaixos = new HashMap<Integer, Integer>();
        mapCodMIDIGuitarProToCodMIDIBaixos.put(CODIGO_END_OF_TRACK_GUITAR_PRO,	CODIGO_END_OF_TRACK_CONVERTIDO);	// 40

        // Baixos
        mapCodMIDIGuitarProToCodMIDIBaixos.put(48, 48);
        mapCodMIDIGuitarProToCodMIDIBaixos.put(49, 64);
        mapCodMIDIGuitarProToCodMIDIBaixos.put(50, 80);
        mapCodMIDIGuitarProToCodMIDIBaixos.put(51, 96);
        mapCodMIDIGuitarProToCodMIDIBaixos.put(52, 112);

        // Acordes Maiores
        mapCodMIDIGuitarProToCodMIDIBaixos.put(53, 47);
        mapCodMIDIGuitarProToCodMIDIBaixos.put(54, 63);
        mapCodMIDIGuitarProToCodMIDIBaixos.put(55, 79);
        mapCodMIDIGuitarProToCodMIDIBaixos.put(56, 95);
        mapCodMIDIGuitarProToCodMIDIBaixos.put(57, 111);

        // Acordes Menores
        mapCodMIDIGuitarProToCodMIDIBaixos.put(58, 46);
        mapCodMIDIGuitarProToCodMIDIBaixos.put(59, 62);
        mapCodMIDIGuitarProToCodMIDIBaixos.put(60, 78);
        mapCodMIDIGuitarProToCodMIDIBaixos.put(61, 94);
        mapCodMIDIGuitarProToCodMIDIBaixos.put(62, 110);

        // Acordes Setimas
        mapCodMIDIGuitarProToCodMIDIBaixos.put(63, 45);
        mapCodMIDIGuitarProToCodMIDIBaixos.put(64, 61);
        mapCodMIDIGuitarProToCodMIDIBaixos.put(65, 77);
        mapCodMIDIGuitarProToCodMIDIBaixos.put(66, 93);
        mapCodMIDIGuitarProToCodMIDIBaixos.put(67, 109);
        
        mapCodMIDIGuitarProToCodMIDIBaixos.put(68, 44);
        mapCodMIDIGuitarProToCodMIDIBaixos.put(69, 60);
        mapCodMIDIGuitarProToCodMIDIBaixos.put(70, 76);
        mapCodMIDIGuitarProToCodMIDIBaixos.put(71, 92);
        mapCodMIDIGuitarProToCodMIDIBaixos.put(72, 108);
        mapCodMIDIGuitarProToCodMIDIBaixos.put(73, 59);

        
        // ---------------------------------------------------
        // Deltas de transposição por acorde
        // ---------------------------------------------------
        mapAcordesDeltas = new HashMap<String, Integer>();
        mapAcordesDeltas.put("C",  0);
        mapAcordesDeltas.put("C#", 7);
        mapAcordesDeltas.put("D",  2);
        mapAcordesDeltas.put("D#", -3);
        mapAcordesDeltas.put("E",  4);
        mapAcordesDeltas.put("F", -1);
        mapAcordesDeltas.put("F#", 6);
        mapAcordesDeltas.put("G",  1);
        mapAcordesDeltas.put("G#", -4);
        mapAcordesDeltas.put("A",  3);
        mapAcordesDeltas.put("A#", -2);
        // Bb reuses A#'s entry, so both spellings give -2.
        mapAcordesDeltas.put("Bb", mapAcordesDeltas.get("A#"));
        mapAcordesDeltas.put("B",  5);

        // ---------------------------------------------------
        // NotaMusical
        // ---------------------------------------------------
        mapAcordesDeltasNotaMusical = new HashMap<NotaMusical, Integer>();
        mapAcordesDeltasNotaMusical.put(NotaMusical.C,   0);
        mapAcordesDeltasNotaMusical.put(NotaMusical.CSus, 7);
        mapAcordesDeltasNotaMusical.put(NotaMusical.D,   2);
        mapAcordesDeltasNotaMusical.put(NotaMusical.DSus, -3);
        mapAcordesDeltasNotaMusical.put(NotaMusical.E,   4);
        mapAcordesDeltasNotaMusical.put(NotaMusical.F,  -1);
        mapAcordesDeltasNotaMusical.put(NotaMusical.FSus, 6);
        mapAcordesDeltasNotaMusical.put(NotaMusical.G,   1);
        mapAcordesDeltasNotaMusical.put(NotaMusical.GSus, -4);
        mapAcordesDeltasNotaMusical.put(NotaMusical.A,   3);
        mapAcordesDeltasNotaMusical.put(NotaMusical.ASus, -2);
        mapAcordesDeltasNotaMusical.put(NotaMusical.Bb,   mapAcordesDeltasNotaMusical.get(NotaMusical.ASus));
        mapAcordesDeltasNotaMusical.put(NotaMusical.B,   5);
    }

    /**
     * Only track index 1 is rewritten. Each NoteOn and NoteOff has its note translated through the
     * map and its channel set to 1. A NoteOff whose note is missing from the map throws
     * NullPointerException when the value is unboxed.
     */
    public void converterMIDICodes(MidiFile midiFile) {
        MidiTrack trackAtual = midiFile.getTracks().get(1);

        NoteOff endOfTrack = null;
        for (MidiEvent ev : trackAtual.getEvents()) {
            if (ev instanceof NoteOn) {
                NoteOn noteOn = (NoteOn)ev;
                int noteValueConverter = noteOn.getNoteValue();

                noteOn.setNoteValue(mapCodMIDIGuitarProToCodMIDIBaixos.get(noteValueConverter));
                noteOn.setChannel(1);
            } else if (ev instanceof NoteOff) {
                NoteOff noteOff = (NoteOff)ev;
                int noteValueConverter = noteOff.getNoteValue();

                int novoMidiCode = mapCodMIDIGuitarProToCodMIDIBaixos.get(noteValueConverter);
                // The end-of-track NoteOff is only remembered here and removed after the loop,
                // rather than being removed while getEvents() is being iterated.
                if (novoMidiCode == CODIGO_END_OF_TRACK_CONVERTIDO) {
                    endOfTrack = noteOff;
                } else {
                    noteOff.setNoteValue(novoMidiCode);
                    noteOff.setChannel(1);
                }
            }
        }

        if (endOfTrack != null) {
            trackAtual.removeEvent(endOfTrack);
        }
    }
}
