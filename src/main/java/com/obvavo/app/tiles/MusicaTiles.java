package com.obvavo.app.tiles;

import android.os.Environment;

import com.obvavo.app.LayoutConfiguration;
import com.obvavo.app.teoriamusical.Acorde;
import com.obvavo.app.teoriamusical.NotaMusical;
import com.obvavo.app.util.Util;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Uma musica do jogo de tiles: a meta info e as tracks do teclado, dos baixos e das cifras.
 * <p>
 * JSON: um objeto com as chaves da meta primeiro (id, tit, comp, cat, v, vm), como
 * GerenciadorTiles as le em sequencia, e depois as tracks presentes: "teclado" e "baixos" sao
 * listas de [tsInicio, duracao, numeroBotao] e "cifras" e uma lista de objetos
 * {t, d, r, n, a, g, s} (inicio, duracao, repeticoes, nota simples, acidente, genero e setima do
 * acorde). Uma track null nao vai para o JSON e volta null.
 */
public class MusicaTiles {

    static final String KEY_ID = "id";
    static final String KEY_TITULO = "tit";
    static final String KEY_COMPOSITORES = "comp";
    static final String KEY_CATEGORIA = "cat";
    static final String KEY_VERSAO = "v";
    static final String KEY_VALOR_MOEDAS = "vm";

    static final String KEY_TRACK_TECLADO = "teclado";
    static final String KEY_TRACK_BAIXOS = "baixos";
    static final String KEY_TRACK_CIFRAS = "cifras";

    public MetaInfoMusica metaInfoMusica;
    public List<Tile> trackTeclado;
    public List<Tile> trackBaixos;
    public List<CifraTile> trackCifras;

    public MusicaTiles(MetaInfoMusica metaInfoMusica, List<Tile> trackTeclado, List<Tile> trackBaixos, List<CifraTile> trackCifras) {
        this.metaInfoMusica = metaInfoMusica;
        this.trackTeclado = trackTeclado;
        this.trackBaixos = trackBaixos;
        this.trackCifras = trackCifras;
    }

    /**
     * Fim do ultimo tile do teclado, em ms.
     */
    public long getDuracaoTotal() {
        long res = 0;
        for (Tile t : trackTeclado) {
            res = Math.max(res, t.tsInicio + t.duracao);
        }
        return res;
    }

    /**
     * Liga cada tile ao botao do seu numero: os do teclado no layout do teclado e os dos baixos no
     * da baixaria. Um tile sem numero (-1) fica sem botao.
     */
    public void carregarBotoes() {
        carregarBotoes(trackTeclado, Util.aa().teclado.tecladoConfiguration);
        carregarBotoes(trackBaixos, Util.aa().baixaria.baixariaConfiguration);
    }

    private static void carregarBotoes(List<Tile> track, LayoutConfiguration lc) {
        if (track == null) {
            return;
        }
        for (Tile t : track) {
            t.botao = t.numeroBotao != -1 ? lc.getBotaoByNumero(t.numeroBotao) : null;
        }
    }

    public String toJson() {
        JsonObject jo = new JsonObject();

        if (metaInfoMusica != null) {
            jo.addProperty(KEY_ID, metaInfoMusica.id);
            jo.addProperty(KEY_TITULO, metaInfoMusica.titulo);
            jo.addProperty(KEY_COMPOSITORES, metaInfoMusica.compositores);
            jo.addProperty(KEY_CATEGORIA, metaInfoMusica.categoria.id);
            jo.addProperty(KEY_VERSAO, metaInfoMusica.versaoAtualizacaoBanco);
            jo.addProperty(KEY_VALOR_MOEDAS, metaInfoMusica.valorMoedas);
        }

        if (trackTeclado != null) {
            jo.add(KEY_TRACK_TECLADO, tilesToJson(trackTeclado));
        }
        if (trackBaixos != null) {
            jo.add(KEY_TRACK_BAIXOS, tilesToJson(trackBaixos));
        }
        if (trackCifras != null) {
            JsonArray ja = new JsonArray();
            for (CifraTile ct : trackCifras) {
                JsonObject jc = new JsonObject();
                jc.addProperty("t", ct.tsInicio);
                jc.addProperty("d", ct.duracao);
                jc.addProperty("r", ct.numRepeticoes);
                jc.addProperty("n", ct.acorde.notaMusical.notaSimples.name());
                if (ct.acorde.notaMusical.acidente != NotaMusical.Acidente.NENHUM) {
                    jc.addProperty("a", ct.acorde.notaMusical.acidente.name());
                }
                jc.addProperty("g", ct.acorde.generoAcorde.name());
                jc.addProperty("s", ct.acorde.tipoSetima.name());
                ja.add(jc);
            }
            jo.add(KEY_TRACK_CIFRAS, ja);
        }

        return jo.toString();
    }

    private static JsonArray tilesToJson(List<Tile> track) {
        JsonArray ja = new JsonArray();
        for (Tile t : track) {
            JsonArray jt = new JsonArray();
            jt.add(t.tsInicio);
            jt.add(t.duracao);
            jt.add(t.botao != null ? t.botao.numero : t.numeroBotao);
            ja.add(jt);
        }
        return ja;
    }

    public static MusicaTiles fromJson(String json) {
        return fromJson(json, true, true);
    }

    /**
     * Com carregarMeta false a metaInfoMusica fica null (quem chama ja tem a sua); com
     * carregarTracks false as tracks ficam null. Os tiles voltam sem botao, apenas com o numero:
     * carregarBotoes os liga ao layout.
     */
    public static MusicaTiles fromJson(String json, boolean carregarMeta, boolean carregarTracks) {
        JsonObject jo = new JsonParser().parse(json).getAsJsonObject();

        MetaInfoMusica meta = null;

        if (carregarMeta) {
            meta = new MetaInfoMusica();
            meta.id = jo.get(KEY_ID).getAsLong();
            meta.titulo = jo.get(KEY_TITULO).getAsString();
            meta.compositores = jo.get(KEY_COMPOSITORES).getAsString();
            meta.categoria = new CategoriaMusica(jo.get(KEY_CATEGORIA).getAsInt());
            meta.versaoAtualizacaoBanco = jo.get(KEY_VERSAO).getAsInt();
            meta.valorMoedas = jo.get(KEY_VALOR_MOEDAS).getAsInt();
        }

        List<Tile> teclado = null, baixos = null;
        List<CifraTile> cifras = null;

        if (carregarTracks) {
            teclado = tilesFromJson(jo.getAsJsonArray(KEY_TRACK_TECLADO));
            baixos = tilesFromJson(jo.getAsJsonArray(KEY_TRACK_BAIXOS));

            JsonArray ja = jo.getAsJsonArray(KEY_TRACK_CIFRAS);
            if (ja != null) {
                cifras = new ArrayList<>();
                for (JsonElement je : ja) {
                    JsonObject jc = je.getAsJsonObject();
                    NotaMusical.Acidente acidente = jc.has("a") ? NotaMusical.Acidente.valueOf(jc.get("a").getAsString()) : null;
                    NotaMusical nota = NotaMusical.getNota(NotaMusical.NotaSimples.valueOf(jc.get("n").getAsString()), acidente);
                    Acorde acorde = new Acorde(nota,
                            NotaMusical.GeneroAcorde.valueOf(jc.get("g").getAsString()),
                            NotaMusical.TipoSetima.valueOf(jc.get("s").getAsString()));
                    cifras.add(new CifraTile(acorde, jc.get("t").getAsLong(), jc.get("d").getAsLong(), jc.get("r").getAsInt()));
                }
            }
        }

        return new MusicaTiles(meta, teclado, baixos, cifras);
    }

    private static List<Tile> tilesFromJson(JsonArray ja) {
        if (ja == null) {
            return null;
        }
        List<Tile> res = new ArrayList<>();
        for (JsonElement je : ja) {
            JsonArray jt = je.getAsJsonArray();
            res.add(new Tile(jt.get(0).getAsLong(), jt.get(1).getAsLong(), jt.get(2).getAsInt()));
        }
        return res;
    }

    /**
     * Mesma meta e mesmas tracks (os tiles pelo inicio, duracao e numero do botao).
     */
    public boolean comparar(MusicaTiles outra) {
        return outra != null && toJson().equals(outra.toJson());
    }

    /**
     * Grava o JSON da musica em nomeArquivo, na raiz do armazenamento externo.
     */
    public void gerarJSon(String nomeArquivo) {
        File f = new File(Environment.getExternalStorageDirectory(), nomeArquivo);
        try {
            Writer w = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
            try {
                w.write(toJson());
            } finally {
                w.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "MusicaTiles{" +
                "metaInfoMusica=" + metaInfoMusica +
                ", trackTeclado=" + (trackTeclado != null ? trackTeclado.size() : "null") +
                ", trackBaixos=" + (trackBaixos != null ? trackBaixos.size() : "null") +
                ", trackCifras=" + (trackCifras != null ? trackCifras.size() : "null") +
                '}';
    }
}
