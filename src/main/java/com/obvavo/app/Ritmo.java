/*
 * Represents one accompaniment rhythm backed by three MIDI asset files, one per chord quality. The
 * id is copied from the subscription SKU and must have the form "category.name". getCaminho splits
 * the id into three asset paths. carregar opens each missing file through the activity's
 * AssetManager and hands it to GerenciadorRitmos for note conversion. getDuracaoRitmo then reads a
 * converted file to find where the rhythm ends. The ID_* constants list known categories and
 * rhythm ids in the same dotted form.
 */
package com.obvavo.app;

import android.content.res.AssetManager;

import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.app.inappbilling.SubInApp;
import com.obvavo.app.media.midi.MidiFile;
import com.obvavo.app.media.midi.MidiTrack;
import com.obvavo.app.media.midi.event.MidiEvent;
import com.obvavo.app.media.midi.event.NoteOn;
import com.obvavo.app.media.midi.util.MidiUtil;
import com.obvavo.app.util.Util;

import java.io.IOException;

/********
 * Um ritmo é composto de 3 arquivos Midi,
 * um para cada tipo de acorde: maior, menor e sétima
 */
public class Ritmo {
	
	/**
	 * The suffixes tell apart the three files that share one folder and one base name.
	 */
	static final String TAG = "Ritmo",
					    CAMINHO_BASE_RITMOS_ASSETS = "ritmos",
						MIDIFILE_TIPO_MAIOR = "_midimaior",
	
	                    MIDIFILE_TIPO_MENOR = "_midimenor",
	
	                    MIDIFILE_TIPO_SETIMA = "_midisetima",
	                    EXTENSAO_RITMOS = ".mid";

	public int resIdLabel;
	
	public MidiFile midiMaior;
	public MidiFile midiMenor;
	public MidiFile midiSetima;
	public SubInApp subInApp;
	public String id;
	
	public static final String  ID_CAT_VALSA = "valsa",
								ID_CAT_VANERAOGAUCHO = "vaneraogaucho",
								ID_CAT_TANGOCHORINHO = "tangochorinho",
								ID_CAT_GUARANIA = "guarania",
								ID_CAT_XOTE = "xote",
								ID_CAT_FORRO = "forro";


	public static final String ID_RITMO_VALSA1_BAIXO_TONICAQUINTA = "valsa.um_baixo_tonicaquinta";
	public static final String ID_RITMO_VALSA1_BAIXO_QUINTA =       "valsa.um_baixo_quinta";

	public static final String ID_RITMO_VALSA2_BAIXO_TONICA =       "valsa.dois_baixo_tonica";
	public static final String ID_RITMO_VALSA2_BAIXO_QUINTA =       "valsa.dois_baixo_quinta";

	public static final String ID_RITMO_VALSA3_BAIXO_TONICAQUINTA = "valsa.tres_baixo_tonicaquinta";

	public static final String ID_RITMO_VANERAOGAUCHO1_BAIXO_TERCA =       "vaneraogaucho.um_baixo_terca";
	public static final String ID_RITMO_VANERAOGAUCHO1_BAIXO_TERCASEXTA =  "vaneraogaucho.um_baixo_tercasexta";
	public static final String ID_RITMO_VANERAOGAUCHO1_BAIXO_TERCAQUINTA = "vaneraogaucho.um_baixo_tercaquinta";
	public static final String ID_RITMO_VANERAOGAUCHO1_BAIXO_QUINTA =       "vaneraogaucho.um_baixo_quinta";


	public static final String ID_RITMO_VANERAOGAUCHO2_BAIXO_TERCA =       "vaneraogaucho.dois_baixo_terca";
	public static final String ID_RITMO_VANERAOGAUCHO2_BAIXO_TERCASEXTA =  "vaneraogaucho.dois_baixo_tercasexta";
	public static final String ID_RITMO_VANERAOGAUCHO2_BAIXO_TERCAQUINTA = "vaneraogaucho.dois_baixo_tercaquinta";
	public static final String ID_RITMO_VANERAOGAUCHO2_BAIXO_QUINTA =       "vaneraogaucho.dois_baixo_quinta";
	
	
	public static final String ID_RITMO_TANGOCHORO1_BAIXO_TONICA =   "tangochorinho.um_baixo_tonica";
	public static final String ID_RITMO_TANGOCHORO1_BAIXO_QUINTA =   "tangochorinho.um_baixo_quinta";
	public static final String ID_RITMO_TANGOCHORO1_BAIXO_TERCA =    "tangochorinho.um_baixo_terca";


	public static final String ID_RITMO_GUARANIA1_BAIXO_TERCAQUINTA = "guarania.um_baixo_tercaquinta";



	public static final String ID_RITMO_XOTE1_BAIXO_TERCAQUINTA = "xote.um_baixo_tercaquinta";
	public static final String ID_RITMO_XOTE1_BAIXO_TERCA =       "xote.um_baixo_terca";
	public static final String ID_RITMO_XOTE1_BAIXO_QUINTA =      "xote.um_baixo_quinta";
	public static final String ID_RITMO_XOTE1_BAIXO_TERCASEXTA =  "xote.um_baixo_tercasexta";


	public static final String ID_RITMO_XOTE2_BAIXO_TERCAQUINTA = "xote.dois_baixo_tercaquinta";
	public static final String ID_RITMO_XOTE2_BAIXO_TERCA =       "xote.dois_baixo_terca";
	public static final String ID_RITMO_XOTE2_BAIXO_QUINTA =      "xote.dois_baixo_quinta";
	public static final String ID_RITMO_XOTE2_BAIXO_TERCASEXTA =  "xote.dois_baixo_tercasexta";


	public static final String ID_RITMO_XOTE3_BAIXO_TERCATONICA =      "xote.tres_baixo_tercatonica";
	public static final String ID_RITMO_XOTE3_BAIXO_TERCATONICAQUINTA ="xote.tres_baixo_tercatonicaquinta";
	public static final String ID_RITMO_XOTE3_BAIXO_TERCAQUINTASEXTA =  "xote.tres_baixo_tercaquintasexta";

	//FORRO1
	public static final String ID_RITMO_FORRO1_BAIXO_QUINTA ="forro.um_baixo_quinta";
	public static final String ID_RITMO_FORRO1_BAIXO_TERCA = "forro.um_baixo_terca";
	public static final String ID_RITMO_FORRO1_BAIXO_TONICA = "forro.um_baixo_tonica";


	//FORRO2
	public static final String ID_RITMO_FORRO2_BAIXO_QUINTA = "forro.dois_baixo_quinta";
	public static final String ID_RITMO_FORRO2_BAIXO_TERCA  = "forro.dois_baixo_terca";
	public static final String ID_RITMO_FORRO2_BAIXO_TONICA = "forro.dois_baixo_tonica";


	public Ritmo(int resIdLabel, SubInApp subInApp)
	{
		this.resIdLabel = resIdLabel;
		this.subInApp = subInApp;
		// subInApp must be non-null. Its SKU doubles as the rhythm id, so the asset layout depends
		// on how SKUs are named.
		this.id = subInApp.subIdSku;
	}

	/***
	 * 
	 * @return
	 * 0 -> MIDI Maior
	 * 1 -> MIDI Menor
	 * 2 -> MIDI Sétima
	 */
	public String[] getCaminho()
	{
		// split takes a regex, hence the escaped dot. An id without a dot makes strs[1] throw
		// ArrayIndexOutOfBoundsException, and segments after the second are ignored. Example:
		// "xote.um_baixo_terca" gives "ritmos/xote/um_baixo_terca/um_baixo_terca_midimaior.mid" at
		// index 0.
		String[] strs = id.split("\\.");
		String[] caminhos = new String[3];

		String tipo = strs[0];
		String id = strs[1];

		String baseTipoEId = CAMINHO_BASE_RITMOS_ASSETS+'/'+tipo+'/'+id;

		caminhos[0] = baseTipoEId+'/'+id+MIDIFILE_TIPO_MAIOR+EXTENSAO_RITMOS;

		caminhos[1] = baseTipoEId+'/'+id+MIDIFILE_TIPO_MENOR+EXTENSAO_RITMOS;

		caminhos[2] = baseTipoEId+'/'+id+MIDIFILE_TIPO_SETIMA+EXTENSAO_RITMOS;

		return caminhos;
	}

	public void carregar(final GerenciadorRitmos gerenciadorRitmos) throws IOException{
		// Loads all three chord files, the same as passing true for every flag.
		carregar(gerenciadorRitmos, true, true, true);
	}
	
	
	public void carregar(final GerenciadorRitmos gerenciadorRitmos,
						 final boolean carregarMidiMaior,
						 final boolean carregarMidiMenor,
						 final boolean carregarMidiSetima) throws IOException{

		// Skips all work once all three files are present. Each branch also checks for null, so
		// each file is opened and converted at most once. converterMIDICodes runs right after
		// parsing, so files loaded here are stored already converted.
		if(midiMaior == null || midiMenor == null || midiSetima == null){

			final String[] caminhos = getCaminho();
			// Depends on ObvaVoActivity.thiz being set. If open throws an IOException, any file
			// loaded earlier in this call stays stored, so a retry loads only the files still
			// missing.
			final AssetManager assetManager = ObvaVoActivity.thiz.getAssets();

			if(carregarMidiMaior && midiMaior == null){
				midiMaior = new MidiFile(assetManager.open(caminhos[0]));
				gerenciadorRitmos.converterMIDICodes(midiMaior);
			}
			if(carregarMidiMenor && midiMenor == null){
				midiMenor = new MidiFile(assetManager.open(caminhos[1]));
				gerenciadorRitmos.converterMIDICodes(midiMenor);
			}
			if(carregarMidiSetima && midiSetima == null){
				midiSetima = new MidiFile(assetManager.open(caminhos[2]));
				gerenciadorRitmos.converterMIDICodes(midiSetima);
			}
		}
	}
	
	@Override
	public String toString(){
		return "Ritmo{" +
				"subInApp=" + subInApp +
				'}';
	}

	public static MidiFile[] carregarMidisRitmo(Ritmo ritmo)
	{
		return new MidiFile[3];
	}
	
	public static long getDuracaoRitmo(final MidiFile midiFileAserCarregado)
	{
		// Assumes the file has at least two tracks and reads the second one. Its events are copied
		// into an array before scanning.
		final MidiTrack midiTrackVelocity = midiFileAserCarregado.getTracks().get(1);
		final MidiEvent[] arrayEvents = midiTrackVelocity.getEvents().toArray(new MidiEvent[midiTrackVelocity.getEventCount()]);

		Util.log("arrayEvents.lenght: " + arrayEvents.length);

		final int mnpq = Util.getMnpq(midiFileAserCarregado);
		
		for(MidiEvent event : arrayEvents){

			// nota -1 marca o fim do ritmo (CODIGO_END_OF_TRACK_CONVERTIDO)
			if(event instanceof NoteOn && ((NoteOn)event).getNoteValue() == GerenciadorRitmos.CODIGO_END_OF_TRACK_CONVERTIDO){
				
				// Only the first matching marker counts. Its tick is converted to milliseconds
				// using the file's resolution and the value from Util.getMnpq.
				final long msEvent = MidiUtil.ticksToMs(event.getTick(), mnpq, midiFileAserCarregado.getResolution()); 				
				Util.log("OPA, achou CODIGO_END_OF_TRACK_CONVERTIDO, msEvent: "+msEvent+", esta é a duração do ritmo");
				return msEvent;
			}
		}
		
		// -1 means no end marker was found, so it is not a usable duration.
		return -1;
	}
	
}
