/*
 * Writes a sound bank from a set of audio files that share one extension. The constructor checks
 * the file count against the TipoRegistro and the common extension, and sorts numerically named
 * keyboard files. criarBanco then opens the output through preparar, writes the header,
 * precomputes every audio offset with calcularTamanhoTotalEPosicoesBanco, writes the id, offset
 * and size table, and appends each file's bytes after fatorLixo random bytes. The streams, output
 * file and offset map live in fields shared across these steps, and fechar closes them.
 */
package com.obvavo.app.media.codec;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Encoder {

	public final static String pastaDefaultAbrir = "D:/Dropbox/Android Accordion Resources/Samplers/Oggs";
	public final static String pastaDefaultSalvar = "D:/Dropbox/Android Accordion Resources/Samplers/Banco de sons";
	public final static String EXTENSAO_BANCO_SONS = ".bank";
	public static final int VERSAO_ATUAL_DO_FORMATO = 1;
	
	public FileOutputStream fosAudio;
	public DataOutputStream dosCampos;
	public FileChannel fcIn;

	public File fileSaidaBanco;
	public ByteBuffer bb1Byte;
	public ByteBuffer bb4Bytes;

	public String extensaoArquivosAudio;
	public int versaoDesteBanco;
	public String descricao;
	public TipoRegistro tipo;
	public int fatorLixo;

	public List<File> listaArquivosEntrada;
	public HashMap<String, Integer> posicoesNoBanco;

	public int tamanhoPreditoDoBanco;

	public String destinoPath;
	public EncoderListener encoderListener;
	
	public interface EncoderListener{
		public void onArquivoJaExiste(String path);
	}
	/**
	 * Validation runs before any field is set, so a wrong count or mixed extensions throw
	 * RuntimeException and no Encoder is built.
	 */
	public Encoder(int versaoDoBanco, String descricao, TipoRegistro tipo, int fatorLixo, List<File> listaArquivosEntrada)
	{
		tipo.validarNumeroDeArquivos(listaArquivosEntrada.size());
			
		this.extensaoArquivosAudio = obterEValidarExtensao(listaArquivosEntrada);
		
		versaoDesteBanco = versaoDoBanco;
		this.descricao = descricao;
		this.tipo = tipo;
		this.fatorLixo = fatorLixo;
		this.listaArquivosEntrada = listaArquivosEntrada;

		// ordenar arquivos, se o tipo for teclado acordeon ou teclado piano
		if( tipo.equals(TipoRegistro.REGISTRO_TECLADO_ACORDEON) || tipo.equals(TipoRegistro.SONS_TECLADO_PIANO))
		{
			// After the extension is removed, "12.ogg" compares as 12, so "2.ogg" sorts before
			// "10.ogg"; a name that is not a number after removal throws NumberFormatException.
			// The caller's list is sorted in place.
			Collections.sort(listaArquivosEntrada, new Comparator<File>() {

				@Override
				public int compare(File o1, File o2) {
					String s1 = o1.getName().replace(extensaoArquivosAudio, "");
					String s2 = o2.getName().replace(extensaoArquivosAudio, "");

					return Integer.valueOf(s1).compareTo(Integer.valueOf(s2));
				}
			});
		}

		dump(true);
	}

	/**
	 * The extension comes from the first file and runs from its last dot to the end, dot included;
	 * a name with no dot throws StringIndexOutOfBoundsException.
	 */
	private String obterEValidarExtensao(List<File> listaArquivosEntrada) throws RuntimeException {
		String extensaoArquivosAudio = null;
		
		if(listaArquivosEntrada.isEmpty())
			throw new RuntimeException("Lista de arquivos de entrada vazio!");
		
		Iterator<File> iterator = listaArquivosEntrada.iterator();
		File current = iterator.next();
		extensaoArquivosAudio = current.getName().substring( current.getName().lastIndexOf(".") , current.getName().length());
		
		while(iterator.hasNext())
		{
			File proximo = iterator.next();
			String extensaoAtual = proximo.getName().substring( proximo.getName().lastIndexOf(".") , proximo.getName().length());
			
			if(!extensaoAtual.equals(extensaoArquivosAudio))
			{
				throw new RuntimeException("Todos os arquivos devem possuir a mesma extens\ufffdo, extens\ufffdes diferentes: "+ extensaoArquivosAudio +" != "+extensaoAtual);
			}
		}
		
		
		return extensaoArquivosAudio;
	}

	public Encoder(int versaoDoBanco, String descricao, TipoRegistro tipo, int fatorLixo, String diretorioComArquivosEntrada) {
		this(versaoDoBanco, descricao, tipo, fatorLixo, Arrays.asList(new File(diretorioComArquivosEntrada).listFiles()));
	}


	public void criarBanco(String destinoPathParam, EncoderListener encoderListenerParam) throws IOException {
		this.destinoPath = destinoPathParam;
		this.encoderListener = encoderListenerParam;
		preparar();
		boolean concluido = false;
		try {
		// salvar cabeçalho
		dosCampos.writeInt(VERSAO_ATUAL_DO_FORMATO);
		// The length is the char count, and writeBytes writes one byte per char, so the two agree;
		// on the read side lerStringBytes rejects descriptions over 1000 bytes.
		dosCampos.writeInt(descricao.length());
		dosCampos.writeBytes(descricao);
		dosCampos.writeInt(versaoDesteBanco);
		// The total is predicted and written before any audio, so it must match exactly what
		// follows, or Decoder.lerBanco rejects the bank.
		tamanhoPreditoDoBanco = calcularTamanhoTotalEPosicoesBanco();
		dosCampos.writeInt(tamanhoPreditoDoBanco);
		dosCampos.writeByte(tipo.ordinal());
		dosCampos.writeByte(fatorLixo);

		dumpSessao1();

		// DataOutputStream writes straight through to the FileOutputStream without buffering, so
		// the file length here is the header size, where the table starts.
		int posicaoSessao2 = (int) fileSaidaBanco.length();
		for (File audio : listaArquivosEntrada) {

			// salvar lista|tabela de arquivos

			// id
			int id = getKeyByValue(CodecUtil.tabelaIds, audio.getName().replace(extensaoArquivosAudio, "")).intValue();
			dosCampos.writeInt(id);

			// posicao em bytes no arquivo
			int posicao = posicoesNoBanco.get(audio.getName()).intValue();
			dosCampos.writeInt(posicao);

			// tamanho em bytes
			int tamanho = (int) audio.length();
			dosCampos.writeInt(tamanho);
		}

		dumpSessao2(posicaoSessao2);

		int numArquivo = 1;
		Random rand = new Random();
		byte[] bufferBytes = new byte[fatorLixo];
		// Before each file, the buffer is refilled with new random bytes, matching the fatorLixo
		// gap that calcularTamanhoTotalEPosicoesBanco counted ahead of each offset.
		for (File audio : listaArquivosEntrada) {

			// preencher com bits lixos
			rand.nextBytes(bufferBytes);
			dosCampos.write(bufferBytes);


			FileInputStream fisAudio = new FileInputStream(audio);
			FileChannel fcAudio = fisAudio.getChannel();
			try {
			ByteBuffer bufferAudio = ByteBuffer.allocate((int) fcAudio.size());
			fcAudio.read(bufferAudio);
			dosCampos.write(bufferAudio.array());

			} finally {
				fisAudio.close();
				fcAudio.close();
			}

			CodecUtil.log(String.format("%.2f", (numArquivo * 100f / listaArquivosEntrada.size()))+" % conclu\ufffddos");
			numArquivo++;
		}

		dumpResultado();
		concluido = true;
		} finally {
			// Streams are closed whether or not writing finished, and a bank that was not
			// completed is deleted.
			fechar();
			if (!concluido)
				fileSaidaBanco.delete();
		}
	}
	/**
	 * The header is 18 fixed bytes plus the description plus 12 bytes per table entry. With a
	 * 3-char description and REGISTRO_BAIXO that is 18 + 3 + 48 * 12 = 597; with fatorLixo 10 the
	 * first audio starts at 607, and if it is 1000 bytes long the next starts at 1617.
	 */
	private int calcularTamanhoTotalEPosicoesBanco() {

		posicoesNoBanco = new HashMap<String, Integer>();

		int tamanhoTotalHead = 4 + 4 + descricao.length() + 4 + 4 + 1 + 1
				+ TipoRegistro.getNumArquivosByTipo(tipo) * 12;

		int totalLixos = 0, totalAudios = 0;

		int posicaoBytesAudioAtual = tamanhoTotalHead;
		for (File audio : listaArquivosEntrada) {
			int tamanhoAudio = (int) audio.length();
			totalLixos += fatorLixo;

			posicaoBytesAudioAtual += fatorLixo;

			posicoesNoBanco.put(audio.getName(), posicaoBytesAudioAtual);
			posicaoBytesAudioAtual += tamanhoAudio;
			totalAudios += tamanhoAudio;
		}

		return tamanhoTotalHead + (totalAudios + totalLixos);
	}

	private void preparar() throws FileNotFoundException {
		if (destinoPath == null)
			fileSaidaBanco = new File(pastaDefaultSalvar + "/bancoGerado"
					+ EXTENSAO_BANCO_SONS);
		else
			fileSaidaBanco = new File(destinoPath);

		// An existing file is reported to the listener, which must then be non-null, and the file
		// is overwritten anyway when the FileOutputStream opens it.
		if(fileSaidaBanco.exists())
		{
			encoderListener.onArquivoJaExiste(fileSaidaBanco.getAbsolutePath());
		}

		fosAudio = new FileOutputStream(fileSaidaBanco);
		dosCampos = new DataOutputStream(fosAudio);
		bb1Byte = ByteBuffer.allocate(1);
		bb4Bytes = ByteBuffer.allocate(4);
	}

	private void fechar() throws IOException {

		if (fosAudio != null)
			fosAudio.close();
		if (dosCampos != null)
			dosCampos.close();
	}

	/**
	 * Linear search that returns the first key whose value equals the argument, or null; the value
	 * must not be null.
	 */
	public static <T, E> T getKeyByValue(Map<T, E> map, E value) {
		for (Map.Entry<T, E> entry : map.entrySet()) {
			if (value.equals(entry.getValue())) {
				return entry.getKey();
			}
		}
		return null;
	}
	
	
	private void dump(boolean dumpListaArquivos)
	{
		if(dumpListaArquivos)
			for(File f : listaArquivosEntrada)
			{
			}
	}
	/**
	 * Reopens the output file and reads the header back with the CodecUtil FileChannel readers, so
	 * the header bytes must already be in the file.
	 */
	private void dumpSessao1() throws IOException {
		FileInputStream fis = new FileInputStream(fileSaidaBanco);
		FileChannel fc = fis.getChannel();
		
		int versaoFormato = CodecUtil.lerProximoInteiro(fc);
		
		int tamDescricao = CodecUtil.lerProximoInteiro(fc);
		
		String descricao = CodecUtil.lerStringBytes(fc, tamDescricao);
		
		int versaoDesteBanco = CodecUtil.lerProximoInteiro(fc);
		
		int _tamanhoTotalArquivo = CodecUtil.lerProximoInteiro(fc);
		TipoRegistro tipo = TipoRegistro.values()[CodecUtil.lerProximoByte(fc)];
		
		int fatorLixo = CodecUtil.lerProximoByte(fc);
		
		fis.close();
		fc.close();
	}
	
	private void dumpSessao2(int posicaoVetorTabelaRegistros) throws IOException {
		FileInputStream fis2 = new FileInputStream(fileSaidaBanco);
		FileChannel fc2 = fis2.getChannel();
		
		fc2.position(posicaoVetorTabelaRegistros);
		
		int tamanhoVetor = TipoRegistro.getNumArquivosByTipo(tipo);
		for(int idx = 0; idx < tamanhoVetor; idx++)
		{
		}
		
		
		fc2.close();
		fis2.close();
	}
	
	private void dumpResultado() {
	}

}
