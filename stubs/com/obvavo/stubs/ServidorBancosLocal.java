// Stand-in for the sound-bank server (the hosts of InAppManager.getListaUrlsBancos()); not that
// server's code. It listens on 127.0.0.1 at a free port and answers the same paths (e.g.
// /bundlesaccordions/ChromaticAc+Android/registros+separados/registros+acordeon/teclado/piccolo.mp3)
// with one register's bank, made at run time by the project's own Encoder from short WAV tones at
// each key's pitch, in a temporary folder. Runs point downloads at it with the system property
// InAppManager.PROPRIEDADE_URL_BASE_BANCOS (or the pref InAppManager.KEY_PREF_URL_BASE_BANCOS)
// set to getUrlBase().
package com.obvavo.stubs;

import com.obvavo.app.media.codec.CodecUtil;
import com.obvavo.app.media.codec.Encoder;
import com.obvavo.app.media.codec.TipoRegistro;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import app.audio.codec.AudioUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServidorBancosLocal {

    /** .../registros+acordeon|orquestrais/teclado|baixos/[orq_]nome.mp3 */
    static final Pattern CAMINHO_BANCO = Pattern.compile(
            "/bundlesaccordions/[^/]+/registros\\+separados/registros\\+(acordeon|orquestrais)/(teclado|baixos)/((?:orq_)?[a-z]+)\\.mp3");

    static final int TAXA = 8000;
    static final double DURACAO_S = 0.12;
    static final List<String> NOTAS = Arrays.asList("Do", "Reb", "Re", "Mib", "Mi", "Fa", "Fa#", "Sol", "Lab", "La", "Sib", "Si");

    final HttpServer servidor;
    final File pasta;
    /** Caminho pedido -> banco já gerado. */
    final Map<String, File> bancos = new HashMap<>();
    /** Caminhos pedidos, em ordem (GET e HEAD). */
    public final List<String> pedidos = new ArrayList<>();

    public ServidorBancosLocal() throws IOException {
        pasta = Files.createTempDirectory("bancos").toFile();
        pasta.deleteOnExit();
        servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        servidor.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange troca) throws IOException {
                responder(troca);
            }
        });
        servidor.start();
    }

    public String getUrlBase() {
        return "http://127.0.0.1:" + servidor.getAddress().getPort();
    }

    public void parar() {
        servidor.stop(0);
        for (File f : bancos.values()) f.delete();
        pasta.delete();
    }

    void responder(HttpExchange troca) throws IOException {
        String caminho = troca.getRequestURI().getRawPath();
        synchronized (pedidos) {
            pedidos.add(troca.getRequestMethod() + " " + caminho);
        }
        File banco;
        try {
            banco = getBanco(caminho);
        } catch (IOException e) {
            banco = null;
        }
        if (banco == null) {
            troca.sendResponseHeaders(404, -1);
            troca.close();
            return;
        }
        byte[] bytes = Files.readAllBytes(banco.toPath());
        troca.getResponseHeaders().set("Content-Type", "application/octet-stream");
        if ("HEAD".equals(troca.getRequestMethod())) {
            troca.getResponseHeaders().set("Content-Length", Integer.toString(bytes.length));
            troca.sendResponseHeaders(200, -1);
        } else {
            troca.sendResponseHeaders(200, bytes.length);
            OutputStream out = troca.getResponseBody();
            out.write(bytes);
            out.close();
        }
        troca.close();
    }

    /** O banco do caminho, gerado na primeira vez; null se o caminho não é de um registro. */
    public synchronized File getBanco(String caminho) throws IOException {
        File banco = bancos.get(caminho);
        if (banco != null) return banco;
        Matcher m = CAMINHO_BANCO.matcher(caminho);
        if (!m.matches()) return null;
        boolean teclado = m.group(2).equals("teclado");
        String nome = m.group(1) + "_" + m.group(2) + "_" + m.group(3);
        banco = new File(pasta, nome + Encoder.EXTENSAO_BANCO_SONS);
        gerarBanco(nome, teclado, banco);
        bancos.put(caminho, banco);
        return banco;
    }

    /**
     * Um WAV por tecla ("1".."56" no teclado, as chaves de CodecUtil.tabelaIds a partir de 100 nos
     * baixos), com o timbre (harmônicos) tirado do nome do registro, juntados pelo Encoder.
     */
    static void gerarBanco(String nome, boolean teclado, File destino) throws IOException {
        File pastaWavs = new File(destino.getParentFile(), nome + "_wavs");
        pastaWavs.mkdirs();
        List<File> wavs = new ArrayList<>();
        for (Map.Entry<Integer, String> e : CodecUtil.tabelaIds.entrySet()) {
            if (teclado != (e.getKey() < 100)) continue;
            File wav = new File(pastaWavs, e.getValue() + ".wav");
            double freq = 440 * Math.pow(2, (notaMidi(e.getValue(), teclado) - 69) / 12.0);
            try (FileOutputStream fos = new FileOutputStream(wav)) {
                fos.write(gerarWav(freq, nome.hashCode()));
            }
            wavs.add(wav);
        }
        new Encoder(1, "placeholder tones", teclado ? TipoRegistro.REGISTRO_TECLADO_BOTONEIRAS : TipoRegistro.REGISTRO_BAIXO, 16, wavs)
                .criarBanco(destino.getAbsolutePath(), new Encoder.EncoderListener() {
                    @Override
                    public void onArquivoJaExiste(String path) {
                    }
                });
        for (File wav : wavs) wav.delete();
        pastaWavs.delete();
    }

    /**
     * Como os bancos de src/main/assets/registros: teclado, a tecla "1" é Dó3 (MIDI 48); baixos:
     * "Sol2" -> Sol da oitava 2, acordes na 3.
     */
    static int notaMidi(String chave, boolean teclado) {
        if (teclado) return Integer.parseInt(chave) + 47;
        String nota = chave.substring(0, chave.length() - 1);
        int oitava = chave.endsWith("2") ? 2 : 3;
        return 12 * (oitava + 1) + NOTAS.indexOf(nota);
    }

    /** WAV PCM 16 bits mono: fundamental mais dois harmônicos com pesos vindos de semente. */
    static byte[] gerarWav(double freq, int semente) {
        int n = (int) (TAXA * DURACAO_S);
        double h2 = ((semente >>> 4) & 0xF) / 30.0, h3 = ((semente >>> 8) & 0xF) / 30.0;
        float[] amostras = new float[n];
        for (int i = 0; i < n; i++) {
            double t = i / (double) TAXA;
            double env = Math.min(1, Math.min(i, n - 1 - i) / 80.0);
            double v = (Math.sin(2 * Math.PI * freq * t) + h2 * Math.sin(4 * Math.PI * freq * t)
                    + h3 * Math.sin(6 * Math.PI * freq * t)) / (1 + h2 + h3);
            amostras[i] = (float) (v * env * 12000 / 32768);
        }
        byte[] pcm = AudioUtils.floatsToBytes(amostras, TAXA, 16, 1);
        return AudioUtils.concatBytes(Arrays.asList(AudioUtils.buildWavHeader(TAXA, (short) 16, (short) 1, pcm.length), pcm));
    }
}
