/*
 * lerBanco reads the bank layout that Encoder writes and returns it as a BancoInfo. That layout
 * holds the format version, the description length and bytes, the bank version, the declared total
 * size, the type ordinal byte and the padding byte, followed by a table of id, position and size
 * triples whose count comes from TipoRegistro. lerVersao reads only as far as the bank version.
 * splitBancos handles a different layout: a count, its table, then the audio bytes, each written
 * to the path of the Registro its id maps to.
 */
package com.obvavo.app.media.codec;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.app.Registro;
import com.obvavo.app.util.Util;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class Decoder {

	static final String TAG = Decoder.class.getSimpleName();
	
	/**
	 * Holds a parsed bank header; lerBanco fills blocos after construction.
	 */
	public static class BancoInfo
	{
		public BancoInfo(String path, int versaoFormato, int tamDescricaoTextual, String descricaoTextual,
                         int versaoDesteBanco, int tamanhoTotal, TipoRegistro tipo,
                         int fatorLixo) {
			this.path = path;
			this.versaoFormato = versaoFormato;
			this.tamDescricaoTextual = tamDescricaoTextual;
			this.descricaoTextual = descricaoTextual;
			this.versaoDesteBanco = versaoDesteBanco;
			this.tamanhoTotal = tamanhoTotal;
			this.tipo = tipo;
			this.fatorLixo = fatorLixo;
		}

		/**
		 * One table entry: the id, the byte offset of its audio inside the bank and its length in
		 * bytes.
		 */
		public static class Bloco
		{
			public Bloco(int id, int posicao, int tamanho) {
				super();
				this.id = id;
				this.posicao = posicao;
				this.tamanho = tamanho;
			}
			public int id;
			public int posicao;
			public int tamanho;
			@Override
			public String toString() {
				return "Bloco [id=" + id + ", posicao=" + posicao
						+ ", tamanho=" + tamanho + "]";
			}
		}
		public String path;
		public int versaoFormato;
		public int tamDescricaoTextual;
		public String descricaoTextual;
		public int versaoDesteBanco;
		public int tamanhoTotal;
		public TipoRegistro tipo;
		public int fatorLixo;
		public List<Bloco> blocos;
		
		@Override
		public String toString() {
			return "BancoInfo [path=" + path + ", versaoFormato="
					+ versaoFormato + ", tamDescricaoTextual="
					+ tamDescricaoTextual + ", descricaoTextual="
					+ descricaoTextual + ", versaoDesteBanco="
					+ versaoDesteBanco + ", tamanhoTotal=" + tamanhoTotal
					+ ", tipo=" + tipo + ", fatorLixo=" + fatorLixo
					+ "]";
		}
	}
	
	
	public static interface SplitBancosListener
	{
		public void onBancosSeparados(boolean sucesso, int arquivosSalvos);
	}
	
	public BancoInfo lerBanco(String arquivoBanco, boolean ehAssets) throws Exception
	{
		long tamanhoArquivo = -1;
		
		FileInputStream fis = null;
		AssetFileDescriptor afd = null;
		DataInputStream dis = null;

		// Assets are opened through the application context from Util, and otherwise the argument
		// is a file system path; either way the real length is kept so the declared size can be
		// checked.
		if(ehAssets)
		{
			afd = Util.appCtx().getAssets().openFd(arquivoBanco);
			dis = new DataInputStream(afd.createInputStream());
			tamanhoArquivo = afd.getLength();
		}
		else
		{
			File file = new File(arquivoBanco);
			fis = new FileInputStream(arquivoBanco);
			dis = new DataInputStream(fis);
			tamanhoArquivo = file.length();
		}


		try
		{
		int versaoFormato = CodecUtil.lerProximoInteiro(dis);
		int tamDescricaoTextual = CodecUtil.lerProximoInteiro(dis);
		String descricaoTextual = CodecUtil.lerStringBytes(dis, tamDescricaoTextual);
		int versaoDesteBanco = CodecUtil.lerProximoInteiro(dis);
		int tamanhoTotal = CodecUtil.lerProximoInteiro(dis);

		try
		{
			// The declared total must equal the real length exactly, and a mismatch is rethrown as
			// IOException so callers see one checked failure type.
			validarTamanhoArquivo(tamanhoTotal, tamanhoArquivo);
		}
		catch(RuntimeException e)
		{
			throw new IOException(e);
		}

		// The byte is a TipoRegistro ordinal; a value past the enum, or a negative byte, throws
		// ArrayIndexOutOfBoundsException.
		TipoRegistro tipo = TipoRegistro.values()[CodecUtil.lerProximoByte(dis)];

		byte fatorLixo = CodecUtil.lerProximoByte(dis);

		BancoInfo bancoInfo = new BancoInfo(arquivoBanco, versaoFormato, tamDescricaoTextual,
				descricaoTextual, versaoDesteBanco, tamanhoTotal, tipo,
				fatorLixo);


		bancoInfo.blocos = new ArrayList<BancoInfo.Bloco>();

		// The table length follows the type, for example 48 entries for REGISTRO_BAIXO;
		// VALOR_INICIAL_DESCARTADO yields -1, so no entries are read.
		for(int i = 0; i < TipoRegistro.getNumArquivosByTipo(bancoInfo.tipo); i++)
		{
			int id = CodecUtil.lerProximoInteiro(dis);
			int posicao = CodecUtil.lerProximoInteiro(dis);
			int tamanho = CodecUtil.lerProximoInteiro(dis);
			bancoInfo.blocos.add(new BancoInfo.Bloco(id, posicao, tamanho));
		}

		

		return bancoInfo;
		}
		finally
		{
			dis.close();
		}
	}

	public static void splitBancos(File fileArquivoUnico, SplitBancosListener listener) throws IOException
	{
		DataInputStream dis = new DataInputStream(new FileInputStream(fileArquivoUnico));
		long tamanhoArquivoUnico = fileArquivoUnico.length();
		try
		{

		int quantidadeArquivos = CodecUtil.lerProximoInteiro(dis);

		// Each table entry is 12 bytes after the 4-byte count, so a 1000-byte file allows at most
		// (1000 - 4) / 12 = 83 entries, and a larger count cannot be real.
		if(quantidadeArquivos < 0 || quantidadeArquivos > (tamanhoArquivoUnico - 4) / 12)
		{
			throw new IOException("Quantidade de arquivos invalida, o banco est\u00e1 provavelmente corrompido, quantidade: "+quantidadeArquivos);
		}

		ArrayList<int[]> listaLeituraDados = new ArrayList<int[]>();

		for(int i = 0; i < quantidadeArquivos; i++)
		{
			int id = CodecUtil.lerProximoInteiro(dis);
			int posicao = CodecUtil.lerProximoInteiro(dis);
			int tamanho = CodecUtil.lerProximoInteiro(dis);

			if(tamanho < 0 || tamanho > tamanhoArquivoUnico)
			{
				throw new IOException("Tamanho de arquivo invalido, o banco est\u00e1 provavelmente corrompido, tam: "+tamanho);
			}

			listaLeituraDados.add(new int[]{id, posicao, tamanho});
		}

		HashMap<Integer, String> mapIdStrings = Util.getMapIdStrings();

		// Audio bytes are read back-to-back in table order right after the table; posicao is kept
		// but the stream never seeks to it, so entries must lie contiguously in that order.
		Iterator<int[]> iterator = listaLeituraDados.iterator();
		while(iterator.hasNext())
		{
			int[] array = iterator.next();

			int id = array[0];
			int posicao = array[1];
			int tamanho = array[2];

			byte[] bufferBytes = new byte[tamanho];
			dis.read(bufferBytes);

			// The numeric id goes through Util.getMapIdStrings to a string key, which selects the
			// Registro in the activity's sound bank; its gerarCaminho(false) gives the output
			// file, whose parent directories are created first.
			String idStr = mapIdStrings.get(id);
			
			Registro registro = ObvaVoActivity.thiz.soundBank.registros.get(idStr);
			
			File fileSaida = new File(registro.gerarCaminho(false));
			fileSaida.exists();
            File parentFile = fileSaida.getParentFile();
            parentFile.mkdirs();

			FileOutputStream fosAudio = new FileOutputStream(fileSaida);
			try
			{
			fosAudio.write(bufferBytes);

			fileSaida.length();

			}
			finally
			{
				fosAudio.close();
			}
		}
		}
		finally
		{
			dis.close();
		}
		
		// The listener hears only of success, after every entry is written, and any exception
		// leaves it uncalled.
		if(listener != null)
			listener.onBancosSeparados(true, -1);
	}

	private void validarTamanhoArquivo(int campoIndicadoTamanho, long verdadeiroTamanho) {
		if( campoIndicadoTamanho != verdadeiroTamanho )
			throw new RuntimeException("tamanho do arquivo indicado pelo campo \"tamanhoTotalArquivo\" \ufffd diferente do tamanho real. tamanhoTotalArquivo: "+campoIndicadoTamanho+", tamanho REAL do arquivo: "+verdadeiroTamanho);
	}

	/**
	 * Reads the first four header fields and returns the bank version; the description is read
	 * only to move past it, and no size check is made.
	 */
	public static int lerVersao(String arquivoBanco, boolean ehAssets, Context ctx) throws IOException {
		long tamanhoArquivo = -1;

		FileInputStream fis = null;
		AssetFileDescriptor afd = null;
		DataInputStream dis = null;

		if(ehAssets)
		{
			AssetManager assets = ctx.getAssets();
			afd = assets.openFd(arquivoBanco);
			dis = new DataInputStream(afd.createInputStream());
			tamanhoArquivo = afd.getLength();
		}
		else
		{
			File file = new File(arquivoBanco);
			fis = new FileInputStream(arquivoBanco);
			dis = new DataInputStream(fis);
			tamanhoArquivo = file.length();
		}


		int versaoDesteBanco;
		try
		{
			int versaoFormato = CodecUtil.lerProximoInteiro(dis);
			int tamDescricaoTextual = CodecUtil.lerProximoInteiro(dis);
			String descricaoTextual = CodecUtil.lerStringBytes(dis, tamDescricaoTextual);
			versaoDesteBanco = CodecUtil.lerProximoInteiro(dis);
		}
		finally
		{
			dis.close();
		}
		
		return versaoDesteBanco;
	}
	
}
