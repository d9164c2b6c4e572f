/*
 * Describes one sound register (a keyboard or bass voice) and builds the path to its sample file.
 * Each Registro pairs a value of the nested Tipo enum with two flags: keyboard versus bass, and
 * orchestral versus accordion. gerarCaminho joins a storage root, the folder chosen by
 * getCaminhoBase, the lowercase Tipo name and nomeSistArquiv, then adds extensaoAssets or ".bank".
 * Tipo also maps the accordion-style values to pressed or released drawables. Instances sort by
 * Tipo declaration order.
 */
package com.obvavo.app;

import android.os.Environment;
import android.widget.Toast;

import com.obvavo.app.inappbilling.SubInApp;
import com.obvavo.app.media.codec.Decoder;
import com.obvavo.app.util.Util;
import com.obvavo.free.R;

import java.util.Locale;

@SuppressWarnings("unused")
public class Registro implements Comparable<Registro>{
	
	public static final String TAG = "Registro";
	
	/**
	 * Folder fragments joined by gerarCaminho and getCaminhoBase. The keyboard and bass fragments
	 * begin with a slash so they can follow a root directly.
	 */
	public static final String NOME_PASTA_REGS_ORQUESTRAIS = "orquestral",
			   				   NOME_PASTA_REGS_ACORDEON    = "acordeon",
			   				   
			   				   CAMINHO_BASE_REGISTROS_ASSETS = "registros/hi",
							   CAMINHO_BASE_REGISTROS_SDCARD = "/sys/samp/registros/hi",
							   
			                   	   CAMINHO_BASE_REGISTRO_TECLADO_TECLAS     = "/tecladoteclas",
			                   	   CAMINHO_BASE_REGISTRO_TECLADO_BOTONEIRAS = "/tecladobotoneiras",
			                   	   CAMINHO_BASE_REGISTRO_BAIXO = "/baixos";
	
	public static enum RegiaoRegistro{
		TECLADO,
		BAIXOS_NOTAS,
		BAIXOS_ACORDES
	}
	
	/**
	 * Declaration order matters because compareTo sorts by it. getStrSistArquiv builds folder
	 * names from the constant names, so renaming a constant changes the file path it resolves to.
	 */
	public static enum Tipo {
        BASSOON       ,
        SAXOFONE      ,
        BANDONEON     ,
        ACCORDION     ,
        HARMONIUM     ,
        ORGAN         ,
        MASTER        ,
        MUSETTE_SIMPLES,
        MUSETTE_DUPLO ,
        VIOLIN        ,
        OBOE          ,
        CLARINET      ,
        PICCOLO       ,
        
        ORQ_GRANDPIANO_TEC,
        ORQ_SAXOFONE_TEC,
        ORQ_VIOLAOACO_TEC,
        ORQ_VIOLAONYLON_TEC,
        ORQ_GUITARRA_TEC,
        ORQ_VIOLINO_TEC,
        ORQ_VIOLONCELO_TEC,
        ORQ_TROMPETE_TEC,
        ORQ_FLAUTA_TEC,
        ORQ_BASS_TEC,
        ORQ_ELECTRICPIANO_TEC,
        ORQ_LEAD_TEC,
        ORQ_PAD_TEC,
        ORQ_CLARINETE_TEC,
        
        ORQ_BASS_BAI,
        ORQ_PAD_BAI,
        ORQ_VIOLONCELO_BAI,
        ORQ_GUITARRA_BAI,
        ORQ_VIOLINO_BAI,
        ORQ_SAXOFONE_BAI,
        ORQ_GRANDPIANO_BAI,
        ORQ_CLARINETE_BAI,
        ORQ_ELECTRICPIANO_BAI,
        ORQ_FLAUTA_BAI,
        ORQ_LEAD_BAI,
        ORQ_TROMPETE_BAI,
        ORQ_VIOLAOACO_BAI,
        ORQ_VIOLAONYLON_BAI,
        
        AA_STORE;
        
        private String getStrSistArquiv()
        {
        	// Locale.US keeps the lowercase mapping independent of the device language; for
        	// example, MUSETTE_DUPLO becomes "/musette_duplo".
        	return "/"+name().toLowerCase(Locale.US);
        }
		

        
        public int getResId(boolean ehPress){
        	return getResId(ehPress, false);
        }
        /**
         * Returns -1 for every type without a case below, which includes all ORQ_* values, so
         * callers must treat -1 as meaning no drawable.
         */
        public int getResId(boolean ehPress, boolean isBloqueado){

        	int resId = -1;

            switch (this) {
                case BASSOON:
                    	resId = ehPress ? R.drawable.reg_bassoon_press   : R.drawable.reg_bassoon_solto;
                    break;
                case SAXOFONE:
                	resId = ehPress ? R.drawable.reg_saxofone_press  : R.drawable.reg_saxofone_solto;
                    break;
                case BANDONEON:
                	resId = ehPress ? R.drawable.reg_bandoneon_press : R.drawable.reg_bandoneon_solto;
                    break;
                case ACCORDION:
                	resId = ehPress ? R.drawable.reg_accordion_press : R.drawable.reg_accordion_solto;
                    break;
                case HARMONIUM:
                	resId = ehPress ? R.drawable.reg_harmonium_press : R.drawable.reg_harmonium_solto;
                    break;
                case ORGAN:
                	resId = ehPress ? R.drawable.reg_organ_press : R.drawable.reg_organ_solto;
                    break;
                    
                case MASTER://ehRegistroMaster
                	resId = ehPress ? R.drawable.reg_master_press : R.drawable.reg_master_solto;
                    break;
                    
                case MUSETTE_SIMPLES:
                	resId = ehPress ? R.drawable.reg_musettesimples_press : R.drawable.reg_musettesimples_solto;
                    break;
                case MUSETTE_DUPLO:
                	resId = ehPress ? R.drawable.reg_musetteduplo_press   : R.drawable.reg_musetteduplo_solto;
                    break;
                case VIOLIN:
                	resId = ehPress ? R.drawable.reg_violin_press : R.drawable.reg_violin_solto;
                    break;
                case OBOE:
                	resId = ehPress ? R.drawable.reg_oboe_press : R.drawable.reg_oboe_solto;
                    break;
                case CLARINET:
                	resId = ehPress ? R.drawable.reg_clarinet_press : R.drawable.reg_clarinet_solto;
                    break;
                case PICCOLO:
                	resId = ehPress ? R.drawable.reg_piccolo_press : R.drawable.reg_piccolo_solto;
                    break;
                
                case AA_STORE:
                	resId = ehPress ? R.drawable.reg_aastore_press : R.drawable.reg_aastore_solto;
                    break;
                    
                default:
                    	break;
            }

            return resId;
        }	
	}
	
	public boolean ehTeclado;
	
	public Tipo tipo;
	
	public boolean isOrquestral;
	
	public String nomeSistArquiv;
	public String nomeUI;
	
	public Decoder.BancoInfo bancoCarregadoMemoria;
	
	/**
	 * Static and mutable, so changing it changes the asset extension for every Registro at once.
	 */
	public static String extensaoAssets = ".mp3";
	
	public SubInApp subInApp;
	
	public Registro(final boolean ehTeclado, 
					final Tipo tipo,
					final boolean isOrquestral,
					final String nomeSistArquiv,
					final String strNomeStr,
					final SubInApp subInApp){

		this.tipo = tipo;
		this.isOrquestral   = isOrquestral;
		this.nomeSistArquiv = nomeSistArquiv;
		this.nomeUI = strNomeStr;
		this.ehTeclado = ehTeclado;
		this.subInApp = subInApp;
	}
	
	/**
	 * With ehAssetsBundle true the path is relative to the asset root; otherwise it is rooted at
	 * external storage under the app folder. Example: a non-orchestral keyboard BASSOON with
	 * Util.isChromaticAc() false yields "registros/hi/tecladoteclas/acordeon/bassoon" followed by
	 * nomeSistArquiv and ".mp3".
	 */
	public String gerarCaminho(final boolean ehAssetsBundle){
		
		String caminhoFinal = "";
		
		if(ehAssetsBundle){
			caminhoFinal = CAMINHO_BASE_REGISTROS_ASSETS;
			
		}
		else{
			if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
				caminhoFinal = Util.getCaminhoRootStorage()
							+Util.NOME_PASTA_APLICACAO
							+CAMINHO_BASE_REGISTROS_SDCARD;
			}
			else{
				// When storage is not mounted, the only effect is a toast and caminhoFinal stays
				// empty, so the returned path starts at getCaminhoBase with no root. runOnUiThread
				// lets the toast show even if this runs off the main thread.
				Util.aa().runOnUiThread(new Runnable(){ public void run(){
					Toast.makeText(Util.aa(), 
									"Environment.getExternalStorageState() não é Environment.MEDIA_MOUNTED, Environment.getExternalStorageState(): "+Environment.getExternalStorageState(), 
									Toast.LENGTH_LONG).show();
				}});
			}
		}
		
		// nomeSistArquiv is appended right after the type folder with no separator, so any
		// separator must be part of the value itself.
		return caminhoFinal+getCaminhoBase()+tipo.getStrSistArquiv()+nomeSistArquiv + (ehAssetsBundle ? extensaoAssets:".bank");
	}
	
	String getCaminhoBase(){
		String caminhoBase = "";

        // Keyboard registers choose the botoneiras or teclas folder according to
        // Util.isChromaticAc(); bass registers always use the baixos folder.
        caminhoBase += ehTeclado ? Util.isChromaticAc() ? CAMINHO_BASE_REGISTRO_TECLADO_BOTONEIRAS : CAMINHO_BASE_REGISTRO_TECLADO_TECLAS : CAMINHO_BASE_REGISTRO_BAIXO;
        caminhoBase += "/"+(isOrquestral ?  NOME_PASTA_REGS_ORQUESTRAIS: NOME_PASTA_REGS_ACORDEON);
        
		return caminhoBase;
	}
	
	@Override
	public String toString(){
		return new StringBuilder("Registro [ehTeclado=")
						.append(ehTeclado)
						.append(", tipo=").append(tipo.name())
						.append(", nomeSistArquiv=").append(nomeSistArquiv)
						.append(", nomeUI=").append(nomeUI)
						.append("]").toString();
	}

	@Override
	public int compareTo(Registro another) {
		// Equal Tipo values compare as 0 whatever the other fields hold, so a sorted set using
		// this ordering keeps only one register per Tipo.
		return tipo.compareTo(another.tipo);
	}

	public boolean isAAStore()
	{
		return tipo.equals(Tipo.AA_STORE);
	}

	/**
	 * These four predicates split registers by the two flags, and exactly one of them is true for
	 * any instance.
	 */
	public boolean isTecladoAcordeon(){
		return ehTeclado && !isOrquestral;
	}
	public boolean isBaixosAcordeon(){
		return !ehTeclado && !isOrquestral;
	}
	
	
	public boolean isTecladoOrquestral(){
		return ehTeclado && isOrquestral;
	}
	
	public boolean isBaixosOrquestral(){
		return !ehTeclado && isOrquestral;
	}
	
}
