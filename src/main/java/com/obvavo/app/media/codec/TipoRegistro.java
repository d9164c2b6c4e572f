/*
 * Lists the kinds of sound bank with the exact number of audio files each must contain. The
 * ordinal is written as the type byte of a bank header and read back through values(), so the
 * constants must keep their order. VALOR_INICIAL_DESCARTADO fills ordinal 0 and has no file count.
 */
package com.obvavo.app.media.codec;

public enum TipoRegistro {

	VALOR_INICIAL_DESCARTADO,
	REGISTRO_TECLADO_ACORDEON,
	REGISTRO_BAIXO,
	SONS_TECLADO_PIANO,
	REGISTRO_TECLADO_BOTONEIRAS;
	
	/**
	 * Decoder reads exactly this many table entries for the matching type, and Encoder counts 12
	 * header bytes for each.
	 */
	static final int NUM_ARQ_REG_TECLADO_ACORDEON = 41;
	static final int NUM_ARQ_REG_BAIXOS = 48;
	static final int NUM_ARQ_SONS_TECLADO_PIANO = 88;
	static final int NUM_ARQ_REG_BOTONEIRAS_ACORDEON = 56;

	/**
	 * Each check applies only to its own constant, so VALOR_INICIAL_DESCARTADO accepts any count.
	 */
	public void validarNumeroDeArquivos(int numeroDeArquivos) throws RuntimeException
	{
		if( equals(REGISTRO_TECLADO_ACORDEON) && !( numeroDeArquivos == NUM_ARQ_REG_TECLADO_ACORDEON ) )
		{
			throw new RuntimeException("N\ufffdmero de arquivos invalidos para um "+name()+", numero atual: "+numeroDeArquivos+", para o "+name()+" deveria ser: "+NUM_ARQ_REG_TECLADO_ACORDEON);
		}
		
		
		if( equals(REGISTRO_BAIXO) && !( numeroDeArquivos == NUM_ARQ_REG_BAIXOS ) )
		{
			throw new RuntimeException("N\ufffdmero de arquivos invalidos para um "+name()+", numero atual: "+numeroDeArquivos+", para o "+name()+" deveria ser: "+NUM_ARQ_REG_BAIXOS);
		}
		
		if( equals(SONS_TECLADO_PIANO) && !( numeroDeArquivos == NUM_ARQ_SONS_TECLADO_PIANO ) )
		{
			throw new RuntimeException("N\ufffdmero de arquivos invalidos para um "+name()+", numero atual: "+numeroDeArquivos+", para o "+name()+" deveria ser: "+NUM_ARQ_SONS_TECLADO_PIANO);
		}
		
		if( equals(REGISTRO_TECLADO_BOTONEIRAS) && !( numeroDeArquivos == NUM_ARQ_REG_BOTONEIRAS_ACORDEON ) )
		{
			throw new RuntimeException("N\ufffdmero de arquivos invalidos para um "+name()+", numero atual: "+numeroDeArquivos+", para o "+name()+" deveria ser: "+NUM_ARQ_REG_BOTONEIRAS_ACORDEON);
		}
	}


	/**
	 * Returns -1 for VALOR_INICIAL_DESCARTADO, which has no case, and a null argument throws
	 * NullPointerException at the switch.
	 */
	public static int getNumArquivosByTipo(TipoRegistro tipo) {
		
		int resp = -1;
		
		switch(tipo)
		{
		case REGISTRO_TECLADO_ACORDEON:
			resp = NUM_ARQ_REG_TECLADO_ACORDEON;
			break;
		case REGISTRO_BAIXO:
			resp = NUM_ARQ_REG_BAIXOS;
			break;
		case SONS_TECLADO_PIANO:
			resp = NUM_ARQ_SONS_TECLADO_PIANO;
			break;
		case REGISTRO_TECLADO_BOTONEIRAS:
			resp = NUM_ARQ_REG_BOTONEIRAS_ACORDEON;
		}
		
		return resp;
	}


}
