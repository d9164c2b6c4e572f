/*
 * Runs the tile game and the song catalog. Songs are MusicaTiles whose keyboard track is
 * post-processed into chords, and whose bass track is generated from chord symbols by scaling
 * rhythm MIDI files. iniciarEnsinarMusica opens the game screen; when the game finishes it reloads
 * the song, destroys the game screen and opens the score screen. carregarListaMusicas reads
 * metadata from assets and SharedPreferences on a worker thread, asks the server for newer
 * entries, stores them, keeps the highest version per id and publishes the list on the UI thread.
 * Whether tileScreenGame and posGamePontuacaoScreen are set and attached decides the behaviour of
 * onStop and touch interception.
 */
package com.obvavo.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvavo.app.media.SoundBank;
import com.obvavo.app.media.midi.GravadorMidi;
import com.obvavo.app.media.midi.MidiFile;
import com.obvavo.app.media.midi.MidiTrack;
import com.obvavo.app.media.midi.event.MidiEvent;
import com.obvavo.app.media.midi.event.NoteOff;
import com.obvavo.app.media.midi.event.NoteOn;
import com.obvavo.app.media.midi.util.MidiUtil;
import com.obvavo.app.teoriamusical.Acorde;
import com.obvavo.app.teoriamusical.NotaMusical;
import com.obvavo.app.tiles.CategoriaMusica;
import com.obvavo.app.tiles.CifraTile;
import com.obvavo.app.tiles.EstatisticasPontuacao;
import com.obvavo.app.tiles.MetaInfoMusica;
import com.obvavo.app.tiles.MusicaTiles;
import com.obvavo.app.tiles.PosGamePontuacaoScreen;
import com.obvavo.app.tiles.Tile;
import com.obvavo.app.tiles.TileScreenGame;
import com.obvavo.app.tiles.clienteservice.ClienteService;
import com.obvavo.app.tiles.clienteservice.CryptoManager;
import com.obvavo.app.util.DevUtils;
import com.obvavo.app.util.Util;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class GerenciadorTiles {

    /**
     * This field and cm are assigned only in onCreate, so both are null before it runs; the client
     * is built with the server base URL current at that moment.
     */
    public ClienteService clienteService;
    public CryptoManager cm;

    /**
     * Non-null from iniciarEnsinarMusica until destroyTileScreenGame; isInTileMode also needs it
     * to be attached to a parent view.
     */
    public TileScreenGame tileScreenGame;
    /**
     * At most one score screen exists: exibirTelaPosGamePontuacao creates it only when this is
     * null, and removerTelaPosGamePontuacao destroys it and clears the field.
     */
    public PosGamePontuacaoScreen posGamePontuacaoScreen;

    /**
     * Replaced as a whole, on the UI thread, when carregarListaMusicas completes; after that it
     * holds one entry per song id, sorted by version ascending.
     */
    public List<MetaInfoMusica> listaLivroMusicas = new ArrayList<>();

    private static final String DIR_MUSICAS_ASSETS = "musicas";
    public static final String EXTENSAO_MUSICA = ".json";

    /**
     * spMusicas stores song data in this preferences file; the t_pref file holds only the session
     * cookies, under SP_KEY_TILES_COOKIES.
     */
    static final String SP_MUSICAS_NAME = "mus_pref";
    static final String SP_TILES_NAME = "t_pref";
    static final String SP_KEY_TILES_COOKIES = "cookies";

    /**
     * Each song uses two keys in spMusicas, the id followed by a suffix: id 42 gives "42_meta" for
     * the metadata JSON and "42_tracks" for the full track JSON downloaded from the server.
     */
    static final String SUFIX_MUSICAS_META = "_meta";
    static final String SUFIX_MUSICAS_TRACKS = "_tracks";

    /**
     * Opened once per instance from the application context; every read and write of song data in
     * this class goes through this single preferences object.
     */
    SharedPreferences spMusicas = Util.appCtx().getSharedPreferences(SP_MUSICAS_NAME, Context.MODE_PRIVATE);

    /**
     * Destroys the game view and drops the reference, which makes isInTileMode false; this
     * requires a game screen to exist, because the field is dereferenced without a check.
     */
    void destroyTileScreenGame() {
        tileScreenGame.destroy();
        tileScreenGame = null;
    }

    //a partir de uma MusicaTiles sempre iniciará um jogo
    public void iniciarEnsinarMusica(final MusicaTiles musicaTiles) {
        // A new game screen replaces the field; the finish callback below, onStop and
        // interceptaViewOverlap all read this field, not a local copy.
        tileScreenGame = new TileScreenGame(Util.aa());
        tileScreenGame.setTileGameListener(new TileScreenGame.TileGameListener() {
            @Override
            public void onFinish(final EstatisticasPontuacao estatisticasPontuacao) {

                // When the game ends, the song is loaded again by the id of the song that was
                // played, and that reloaded copy, not the played instance, is what the score
                // screen receives.
                carregarMusicaTiles(tileScreenGame.musica.metaInfoMusica.id, new Util.OnObjectListener<MusicaTiles>() {
                    @Override
                    public void onObject(MusicaTiles musica) {

                        //exibir tela de pontuacao
                        Util.log("onFinish(), estatisticasPontuacao: " + estatisticasPontuacao);

                        Util.log("musica: " + musica + ", musica.trackTeclado: " + musica.trackTeclado);
                        Util.log("musica.trackTeclado.size(): " + musica.trackTeclado.size());

                        // Read before destroyTileScreenGame, which sets tileScreenGame to null;
                        // reading it afterwards would throw.
                        boolean modoEsperarTile = tileScreenGame.modoEsperarTile;

                        destroyTileScreenGame();
                        exibirTelaPosGamePontuacao(musica, estatisticasPontuacao, modoEsperarTile);
                    }
                });
            }
        });

        // Button loading and game start are deferred until the new screen has finished layout;
        // carregarBotoes must run before iniciar receives the song.
        Util.chamarOnFimLayout(tileScreenGame, new Util.OnViewListener() {
            @Override
            public void onView(View v) {
                Util.log("onTilescreen criada");
                musicaTiles.carregarBotoes();
                tileScreenGame.iniciar(musicaTiles);
            }
        });
    }

    /**
     * Does nothing when a score screen already exists, so a second call keeps the existing screen
     * and ignores the new song, statistics and mode.
     */
    public void exibirTelaPosGamePontuacao(final MusicaTiles musica, EstatisticasPontuacao estatisticasPontuacao, boolean modoEsperarTile) {
        Util.log("exibirTelaPosGamePontuacao() posGamePontuacaoScreen: " + posGamePontuacaoScreen);
        if (posGamePontuacaoScreen == null) {
            posGamePontuacaoScreen = new PosGamePontuacaoScreen(Util.aa(),
                    musica, estatisticasPontuacao, modoEsperarTile);
            Util.aa().addViewAoRootGlobal(posGamePontuacaoScreen);
        }
    }

    public void removerTelaPosGamePontuacao() {
        if (posGamePontuacaoScreen != null) {
            posGamePontuacaoScreen.destroy();
            posGamePontuacaoScreen = null;
        }
    }

    /**
     * Runs synchronously: builds the built-in song with getFakeGravacaoEuEstouSemAmor,
     * post-processes it with 100 ms of trailing silence in dev mode or 2000 ms otherwise, and
     * calls the listener before returning.
     */
    public void carregarMusicaTiles(final long idMusica, final Util.OnObjectListener<MusicaTiles> listener) {
        MusicaTiles musicaTilesRes = getFakeGravacaoEuEstouSemAmor();

        posProcessarListaTiles(musicaTilesRes, Util.dev ? 100 : 2000);

        listener.onObject(musicaTilesRes);
    }

    public boolean temTilesNoApp() {
        return false;
    }

    /**
     * Both conditions are needed: a screen that was removed from its parent but not yet destroyed
     * counts as not being in tile mode.
     */
    public boolean isInTileMode() {
        return tileScreenGame != null && tileScreenGame.getParent() != null;
    }

    /**
     * Uses mfGravacaoDialogReproduzir when it is set; otherwise it tries to read a MIDI file from
     * a fixed external storage path. If that read throws, it falls back to the field. It shows a
     * toast and returns null when no file is available; otherwise it converts track 1 to keyboard
     * tiles with no transposition.
     */
    List<Tile> getListaTilesDialogReproducao() {

        MidiFile mf = mfGravacaoDialogReproduzir;

        if (mf == null) {
            try {
                mf = new MidiFile(new File("/storage/emulated/0/ObvaVo/Records/2017-06-19 00-02-20.mid"));
            } catch (Exception e) {
                mf = mfGravacaoDialogReproduzir;
            }
        }

        if (mf == null) {
            Toast.makeText(Util.aa(), "Selecione uma gravação para começar", Toast.LENGTH_LONG).show();
            return null;
        } else {
            return converterMidiToTiles(mf, GravadorMidi.TipoTrack.TECLADO, 0);
        }
    }

    /**
     * Set from outside; when non-null it takes priority over the fixed-path file in
     * getListaTilesDialogReproducao.
     */
    public MidiFile mfGravacaoDialogReproduzir;

    /**
     * Hand-written test sequence built from Tile(start, duration, button). Tiles that share a
     * start form chords: three buttons at 1000 ms, two at 3000 ms and four at 5000 ms, followed by
     * a single 3000 ms tile at 6000 ms.
     */
    List<Tile> getFakeGravacaoAcordes() {
        TecladoConfigurationNovo lc = Util.aa().teclado.tecladoConfiguration;

        List<Tile> res = new ArrayList<>();

        res.add(new Tile(1000, 800, lc.getBotaoByNumero(20)));
        res.add(new Tile(1000, 800, lc.getBotaoByNumero(24)));
        res.add(new Tile(1000, 800, lc.getBotaoByNumero(27)));

        res.add(new Tile(3000, 800, lc.getBotaoByNumero(20)));
        res.add(new Tile(3000, 800, lc.getBotaoByNumero(24)));

        res.add(new Tile(5000, 800, lc.getBotaoByNumero(20)));
        res.add(new Tile(5000, 800, lc.getBotaoByNumero(24)));
        res.add(new Tile(5000, 800, lc.getBotaoByNumero(28)));
        res.add(new Tile(5000, 800, lc.getBotaoByNumero(30)));

        res.add(new Tile(6000, 3000, lc.getBotaoByNumero(30)));


        return res;
    }

    /**
     * Builds a fixed melody with GentTile (mult 1, default duration 400 ms). Each addDelta starts
     * a note a given gap after the previous note ends, and each addCifra starts a chord symbol at
     * the last note's start with a placeholder duration of -1. Worked: the first note starts at
     * 0+0+1000 = 1000, the next at 1000+400+100 = 1500 and the third at 2000, so the first chord
     * symbol starts at 2000.
     */
    static MusicaTiles getFakeGravacaoEuEstouSemAmor() {

        GentTile t = new GentTile("Eu estou sem amor", "Dorgival Dantas", 353241, new CategoriaMusica(4),
                15, 1, 1f, 400, Util.aa().teclado.tecladoConfiguration);

        t.addDelta(1000, 19);
        t.addDelta(100, 22);
        t.addDelta(100, 24);

        // Chord symbols are placed at the start of the last note added; their real duration is set
        // later by posProcessar from the start of the next chord symbol.
        t.addCifra(t.getLastTileTeclado().tsInicio, -1, 1, new Acorde(NotaMusical.C, NotaMusical.GeneroAcorde.MENOR, NotaMusical.TipoSetima.SET_MENOR));

        t.addDelta(100, 22);
        t.addDelta(100, 24);
        t.addDelta(100, 22);

        t.addCifra(t.getLastTileTeclado().tsInicio, -1, 1, new Acorde(NotaMusical.G, NotaMusical.GeneroAcorde.MAIOR));

        t.addDelta(100, 19);
        t.addDelta(100, 15);
        t.addDelta(100, 17);

        t.addCifra(t.getLastTileTeclado().tsInicio, -1, 1, new Acorde(NotaMusical.D, NotaMusical.GeneroAcorde.MAIOR));

        t.addDelta(100, 15);
        t.addDelta(100, 17);
        t.addDelta(100, 19);

        t.addCifra(t.getLastTileTeclado().tsInicio, -1, 1, new Acorde(NotaMusical.E, NotaMusical.GeneroAcorde.MENOR));

        t.addDelta(100, 19);
        t.addDelta(100, 17);
        t.addDelta(100, 15);


        t.addCifra(t.getLastTileTeclado().tsInicio, -1, 1, new Acorde(NotaMusical.C, NotaMusical.GeneroAcorde.MAIOR));

        t.addDelta(100, 24);
        t.addDelta(100, 24);
        t.addDelta(100, 22);

        t.addCifra(t.getLastTileTeclado().tsInicio, -1, 1, new Acorde(NotaMusical.G, NotaMusical.GeneroAcorde.MAIOR));

        t.addDelta(100, 19);
        t.addDelta(100, 15);
        t.addDelta(100, 17);

        t.addCifra(t.getLastTileTeclado().tsInicio, -1, 1, new Acorde(NotaMusical.D, NotaMusical.GeneroAcorde.MAIOR));

        t.addDelta(100, 15);
        t.addDelta(100, 14);
        t.addDelta(100, 12);

        t.addCifra(t.getLastTileTeclado().tsInicio, -1, 1, new Acorde(NotaMusical.E, NotaMusical.GeneroAcorde.MENOR));

        t.addDelta(100, 10);
        // Adding at the previous note's exact start makes two tiles with a zero start difference,
        // which posProcessarListaTiles later groups into one chord (button 10 with button 14).
        t.add(t.getLastTileTeclado().tsInicio, 14);

        t.addCifra(t.getLastTileTeclado().tsInicio, -1, 1, new Acorde(NotaMusical.D, NotaMusical.GeneroAcorde.MAIOR));

        t.addDelta(100, 12);
        // Same pattern as above: button 15 starts together with button 12 and forms the final
        // chord of the melody.
        t.add(t.getLastTileTeclado().tsInicio, 15);

        t.addCifra(t.getLastTileTeclado().tsInicio, -1, 1, new Acorde(NotaMusical.E, NotaMusical.GeneroAcorde.MENOR));


        // Must run after the last addCifra, because each chord symbol's duration comes from the
        // next symbol's start, and the last one's from the end of the last keyboard tile.
        t.posProcessar();


        return t.musicaTiles;
    }

    /**
     * Single-note song with an 800 ms default duration: one tile starting at 100 ms and lasting
     * 800 ms, with no chord symbols, so posProcessar has nothing to fill in.
     */
    static MusicaTiles getFakeGravacaRapida() {

        GentTile t = new GentTile("Gravacao Rapida", "Example Studio", 1524, new CategoriaMusica(4),
                15, 1, 1f, 800, Util.aa().teclado.tecladoConfiguration);

        t.addDelta(100, 19);

        t.posProcessar();


        return t.musicaTiles;
    }

    /**
     * Three-note chord at 1000 ms followed by overlapping single notes; the tiles at 2000 and 2200
     * ms are 200 ms apart, outside the 50 ms chord window used by posProcessarListaTiles.
     */
    List<Tile> getFakeGravacao4() {
        TecladoConfigurationNovo lc = Util.aa().teclado.tecladoConfiguration;

        List<Tile> res = new ArrayList<>();

        res.add(new Tile(1000, 800, lc.getBotaoByNumero(20)));
        res.add(new Tile(1000, 800, lc.getBotaoByNumero(24)));
        res.add(new Tile(1000, 800, lc.getBotaoByNumero(27)));

        res.add(new Tile(2000, 1000, lc.getBotaoByNumero(25)));
        res.add(new Tile(2200, 750, lc.getBotaoByNumero(26)));

        res.add(new Tile(3000, 1500, lc.getBotaoByNumero(28)));
        res.add(new Tile(4000, 500, lc.getBotaoByNumero(20)));
        res.add(new Tile(5000, 500, lc.getBotaoByNumero(26)));

        return res;
    }

    /**
     * Buttons here are looked up by note name instead of number. Notes are mostly 900 ms apart;
     * the opening C, E and G share a start and form a chord, and the second D at 4680 follows the
     * first D by only 180 ms.
     */
    List<Tile> getFakeAsaBranca() {
        List<Tile> res = new ArrayList<>();
        TecladoConfigurationNovo lc = Util.aa().teclado.tecladoConfiguration;

        res.add(new Tile(900, 800, lc.getBotaoByNotaExibirDEBUG("C")));
        res.add(new Tile(900, 800, lc.getBotaoByNotaExibirDEBUG("E")));
        res.add(new Tile(900, 800, lc.getBotaoByNotaExibirDEBUG("G")));

        res.add(new Tile(1800, 800, lc.getBotaoByNotaExibirDEBUG("G")));
        res.add(new Tile(2700, 800, lc.getBotaoByNotaExibirDEBUG("A")));
        res.add(new Tile(3600, 800, lc.getBotaoByNotaExibirDEBUG("B")));

        res.add(new Tile(4500, 800, lc.getBotaoByNotaExibirDEBUG("D")));
        res.add(new Tile(4680, 800, lc.getBotaoByNotaExibirDEBUG("D")));

        res.add(new Tile(5580, 800, lc.getBotaoByNotaExibirDEBUG("B")));

        res.add(new Tile(6480, 800, lc.getBotaoByNotaExibirDEBUG("C")));
        res.add(new Tile(7380, 800, lc.getBotaoByNotaExibirDEBUG("C")));
        res.add(new Tile(8280, 800, lc.getBotaoByNotaExibirDEBUG("G")));
        res.add(new Tile(9180, 800, lc.getBotaoByNotaExibirDEBUG("A")));

        res.add(new Tile(10080, 800, lc.getBotaoByNotaExibirDEBUG("B")));
        res.add(new Tile(10980, 800, lc.getBotaoByNotaExibirDEBUG("D")));
        res.add(new Tile(11880, 800, lc.getBotaoByNotaExibirDEBUG("D")));
        res.add(new Tile(12780, 800, lc.getBotaoByNotaExibirDEBUG("C")));

        res.add(new Tile(13680, 800, lc.getBotaoByNotaExibirDEBUG("B")));
        res.add(new Tile(14580, 800, lc.getBotaoByNotaExibirDEBUG("G")));
        res.add(new Tile(15480, 800, lc.getBotaoByNotaExibirDEBUG("G")));
        res.add(new Tile(16380, 800, lc.getBotaoByNotaExibirDEBUG("A")));

        res.add(new Tile(17280, 800, lc.getBotaoByNotaExibirDEBUG("B")));
        res.add(new Tile(18180, 800, lc.getBotaoByNotaExibirDEBUG("D")));
        res.add(new Tile(19080, 800, lc.getBotaoByNotaExibirDEBUG("D")));
        res.add(new Tile(19980, 800, lc.getBotaoByNotaExibirDEBUG("C")));

        res.add(new Tile(20880, 800, lc.getBotaoByNotaExibirDEBUG("B")));
        res.add(new Tile(21780, 800, lc.getBotaoByNotaExibirDEBUG("G")));
        res.add(new Tile(22680, 800, lc.getBotaoByNotaExibirDEBUG("C")));
        res.add(new Tile(23580, 800, lc.getBotaoByNotaExibirDEBUG("B")));

        res.add(new Tile(24480, 800, lc.getBotaoByNotaExibirDEBUG("B")));
        res.add(new Tile(25380, 800, lc.getBotaoByNotaExibirDEBUG("A")));
        res.add(new Tile(26280, 800, lc.getBotaoByNotaExibirDEBUG("A")));
        res.add(new Tile(27180, 800, lc.getBotaoByNotaExibirDEBUG("B")));

        res.add(new Tile(28080, 800, lc.getBotaoByNotaExibirDEBUG("A")));
        res.add(new Tile(28980, 800, lc.getBotaoByNotaExibirDEBUG("A")));
        res.add(new Tile(29880, 800, lc.getBotaoByNotaExibirDEBUG("G")));
        res.add(new Tile(30780, 800, lc.getBotaoByNotaExibirDEBUG("G")));

        return res;
    }

    /**
     * Same processing, with the default 2000 ms of trailing silence.
     */
    public static void posProcessarListaTiles(MusicaTiles musicaTiles) {
        posProcessarListaTiles(musicaTiles, 2000);
    }

    /**
     * Changes musicaTiles in place in three steps. It raises every keyboard tile to a minimum
     * duration. It then groups tiles that start within 50 ms of their predecessor into chords that
     * share one start. Finally it rebuilds the bass track from the chord symbols, using a fixed
     * progression when the song has none.
     */
    public static void posProcessarListaTiles(MusicaTiles musicaTiles, long tempoSilenciFim) {

        List<Tile> tilesAcorde = musicaTiles.trackTeclado;
        long criar_tile_espera_padrao = 400;
        // The minimum duration is 400 ms plus the time TileScreenGame converts a 30 dp tile height
        // into; if that conversion gives 150 ms, every tile shorter than 550 ms is stretched to
        // 550 ms.
        criar_tile_espera_padrao += TileScreenGame.convertTamanhoToDuracao(Util.getDp(30));


        if (!tilesAcorde.isEmpty()) {

            // A tile joins the open chord when it starts at most 50 ms after the tile immediately
            // before it. The comparison is only with the predecessor, so tiles at 0, 40, 80 and
            // 120 ms chain into one chord even though the first and last are 120 ms apart.
            final long DIFF_MAX_ENTRE_NOTAS = 50;
            long diffEntreNotaAtual = 0;

            //cada lista interna agrupa as notas de um acorde
            List<List<Tile>> notasProximas = new ArrayList<>();
            // The chord being collected; null means the previous tile does not belong to an open
            // chord.
            List<Tile> ultimaLista = null;

            for (int i = 0; i < tilesAcorde.size(); i++) {

                Tile tAtual = tilesAcorde.get(i);

                //garante a duracao minima do tile
                if (tAtual.duracao < criar_tile_espera_padrao) {
                    tAtual.duracao = criar_tile_espera_padrao;
                }

                // The first tile has no predecessor to compare with, but it has already been given
                // the minimum duration above.
                if (i == 0) {
                    continue;
                }

                Tile ultimaNota = tilesAcorde.get(i - 1);

                diffEntreNotaAtual = tAtual.tsInicio - ultimaNota.tsInicio;

                Util.log("tAtual: " + tAtual.toShortString() + ", res.get(i-1): " + tilesAcorde.get(i - 1).toShortString() + ", diffEntreNotas: " + diffEntreNotaAtual);

                //inicio ou faz parte de um acorde
                if (diffEntreNotaAtual <= DIFF_MAX_ENTRE_NOTAS) {

                    Util.log("OPA, diff entre o tile idx: " + i + " e o idx: " + (i - 1) + ", é menor que: " + DIFF_MAX_ENTRE_NOTAS + " ms. " +
                            "ultimaLista.size(): " + (ultimaLista != null ? ultimaLista.size() : "null"));

                    //comecou um acorde
                    if (ultimaLista == null) {
                        Util.log("ultimaLista == null, formou o primeiro dueto");
                        ultimaLista = new ArrayList<>();
                        //adiciona o tile da posicao anterior pois era o inicio do acorde
                        ultimaLista.add(tilesAcorde.get(i - 1));
                    }
                    //se ja faz parte de um acorde anterior, apenas adiciona
                    ultimaLista.add(tAtual);

                } else {
                    //fecha o acorde anterior, se houver
                    if (ultimaLista != null) {
                        // A gap wider than the window closes the open chord; a tile that groups
                        // with nothing never gets a list of its own and is left unchanged below.
                        notasProximas.add(ultimaLista);

                        Util.log("Finalizou o processamento de um acorde. notasProximas: " + notasProximas.size() + ", " + Arrays.toString(notasProximas.toArray()));
                        ultimaLista = null;
                    } else {
                        Util.log("Nota atual nao forma acorde com o anterior, diff entre notas: " + diffEntreNotaAtual);
                    }

                }
            }

            //o acorde estava na ultima posicao
            if (ultimaLista != null) {
                notasProximas.add(ultimaLista);

                Util.log("Fazendo o comit após o laço pois o acorde estava na ultima posicao. notasProximas: " + notasProximas.size() + ", " + Arrays.toString(notasProximas.toArray()));
            }

            Util.log("Imprimindo os acordes notasProximas.size(): " + notasProximas.size());
            //TODO melhorar a forma de definir a duracao da nota dentro do acorde, atualmente ele pega a propria
            for (List<Tile> l : notasProximas) {

                // Sorts each chord by ascending button number, so element 0 is the lowest button;
                // its tsInicio becomes the chord start. Example: button 24 at 1000 ms and button
                // 20 at 1030 ms sort to [20, 24], and both tiles then start at 1030.
                Collections.sort(l, new Comparator<Tile>() {
                    @Override
                    public int compare(Tile lhs, Tile rhs) {
                        if (lhs.botao.numero < rhs.botao.numero) {
                            return -1;
                        } else {
                            if (lhs.botao.numero == rhs.botao.numero) {
                                return 0;
                            } else {
                                return 1;
                            }
                        }
                    }
                });

                long tsInicioAcorde = l.get(0).tsInicio;

                Util.log("#ACORDE, tsInicioAcorde: " + tsInicioAcorde);

                //cada nota do acorde referencia todas as notas do acorde e passa a iniciar junto com a primeira
                for (int i = 0; i < l.size(); i++) {
                    // Each member's tilesAcorde receives every tile of the chord, itself included;
                    // the list is created on first use and then appended to.
                    for (int y = 0; y < l.size(); y++) {
                        if (l.get(i).tilesAcorde == null) {
                            l.get(i).tilesAcorde = new ArrayList<>();
                        }
                        l.get(i).tilesAcorde.add(l.get(y));
                    }

                    // Only the start is unified; each member keeps its own duration.
                    l.get(i).tsInicio = (tsInicioAcorde);
                }

            }
        }

        // Logged song length is last start + last duration + trailing silence; a last tile at
        // 10000 ms lasting 550 ms with 2000 ms of silence gives 12550.
        if (!tilesAcorde.isEmpty()) {
            long tempoTotalMusica = 0;


            tempoTotalMusica = tilesAcorde.get(tilesAcorde.size() - 1).tsInicio + tilesAcorde.get(tilesAcorde.size() - 1).duracao + tempoSilenciFim;


            Util.log("pos processamento, duracaoTotalMusica: " + tempoTotalMusica);
        }


        Util.log("Tiles musica editadas para normalizar acordes");

        for (Tile t : tilesAcorde) {
            Util.log(t.toString());
        }

        // A song with no chord symbols gets the fixed C, G, Am, F progression; the bass track is
        // then rebuilt from trackCifras on every call, replacing any earlier bass track.
        if (musicaTiles.trackCifras == null) {
            musicaTiles.trackCifras = criarFakeListaCifraTiles();
        }
        musicaTiles.trackBaixos = gerarListaTilesBaixos(musicaTiles.trackCifras);
    }

    /**
     * Four chord symbols of 2000 ms each, back to back from 0 to 8000 ms; the last argument is the
     * repetition count used by gerarListaTilesBaixos, 3 for A minor and 2 for the others.
     */
    public static List<CifraTile> criarFakeListaCifraTiles() {
        List<CifraTile> lcf1 = new ArrayList<>();

        lcf1.add(new CifraTile(new Acorde(NotaMusical.C, NotaMusical.GeneroAcorde.MAIOR), 0, 2000, 2));
        lcf1.add(new CifraTile(new Acorde(NotaMusical.G, NotaMusical.GeneroAcorde.MAIOR), 2000, 2000, 2));
        lcf1.add(new CifraTile(new Acorde(NotaMusical.A, NotaMusical.GeneroAcorde.MENOR), 4000, 2000, 3));
        lcf1.add(new CifraTile(new Acorde(NotaMusical.F, NotaMusical.GeneroAcorde.MAIOR), 6000, 2000, 2));

        return lcf1;
    }

    /**
     * For each chord symbol, this picks the seventh, major or minor MIDI of one fixed rhythm and
     * converts it to bass tiles, transposed to the chord root. It scales the result so that
     * numRepeticoes copies fit the symbol's duration and appends the copies one after another from
     * the symbol's start. The returned list contains every copy of every symbol, in order.
     */
    public static List<Tile> gerarListaTilesBaixos(List<CifraTile> trackCifras) {
        List<Tile> tileList = new ArrayList<>();

        long tsFimUltimoLoop = 0;

        // The rhythm is looked up by a fixed key in the sound bank; an IOException while loading
        // it is printed, and conversion goes on with the rhythm object as it is.
        Ritmo ri = Util.aa().soundBank.ritmos.get("xote.um_baixo_terca");

        try {
            ri.carregar(Util.aa().gerenciadorRitmos, true, true, true);
        } catch (IOException e) {
            e.printStackTrace();
        }


        for (CifraTile ct : trackCifras) {
            // Each chord symbol restarts the bass at its own start, so copies from the previous
            // symbol do not shift the next one.
            tsFimUltimoLoop = ct.tsInicio;

            MidiFile mf;

            //escolhe o midi do ritmo conforme o tipo do acorde
            if (!ct.acorde.tipoSetima.equals(NotaMusical.TipoSetima.NENHUM))
                mf = ri.midiSetima;
            else if (ct.acorde.generoAcorde.equals(NotaMusical.GeneroAcorde.MAIOR))
                mf = ri.midiMaior;
            else
                mf = ri.midiMenor;


            Util.log("duracaoOriginalRitmo: " + Ritmo.getDuracaoRitmo(mf));


            long duracaoRitmoTiles = 0;

            // Semitone offset for the chord root, taken from gerenciadorRitmos; it is added to
            // every MIDI note value before the value is mapped to a bass button.
            int transposicao = Util.aa().gerenciadorRitmos.mapAcordesDeltasNotaMusical.get(ct.acorde.notaMusical);

            List<Tile> listaTiles = GerenciadorTiles.converterMidiToTiles(mf, GravadorMidi.TipoTrack.BAIXOS, transposicao);

            // The rhythm length is taken as the start of its last tile. When the MIDI contains the
            // end-of-track marker, that last tile is the marker, so the length runs to the
            // rhythm's end and not just to its last note.
            duracaoRitmoTiles = listaTiles.get(listaTiles.size() - 1).tsInicio;

            Util.log("loopRitmo antes converter duracaoRitmoTiles: " + duracaoRitmoTiles + ", duracaoCifra: " + ct.duracao);
            Util.log(Util.listToString(listaTiles));

            //ajusta o ritmo para caber numRepeticoes vezes na duracao da cifra
            float fatorTempo = (((float) ct.duracao / (float) duracaoRitmoTiles) / ct.numRepeticoes);

            // Worked: a 2000 ms chord symbol, a 1000 ms rhythm and 2 repetitions give a factor of
            // (2000/1000)/2 = 1.0, so the timing is kept; with 3 repetitions the factor is about
            // 0.667 and each copy lasts about 667 ms.
            Util.log("fatorTempo: " + fatorTempo + ", ct.numRepeticoes: " + ct.numRepeticoes);
            Util.log("tsFimUltimoLoop: " + tsFimUltimoLoop);


            // Each copy starts where the previous copy's last tile starts. With factor 1, a 1000
            // ms rhythm and a symbol starting at 4000, the first copy spans 4000 to 5000 and the
            // second 5000 to 6000.
            for (int i = 0; i < ct.numRepeticoes; i++) {
                Util.log("repticao i: " + i + ", tsFimUltimoLoop: " + tsFimUltimoLoop);

                List<Tile> tlTmp = new ArrayList<>();

                for (Tile tlOri : listaTiles) {
                    long tsNota = tsFimUltimoLoop + (long) (tlOri.tsInicio * fatorTempo);
                    // Duration -1 marks the end tile and stays -1 instead of being scaled; these
                    // marker copies, which have no button, are added to the bass track as well.
                    long duracao = tlOri.duracao != -1 ? (long) (tlOri.duracao * fatorTempo) : tlOri.duracao;
                    Tile tlCopia = new Tile(tsNota, duracao, tlOri.botao);
                    tlTmp.add(tlCopia);

                    Util.log("tlOri: " + tlOri);
                    Util.log("tlCopia: " + tlCopia);
                }

                tsFimUltimoLoop = tlTmp.get(tlTmp.size() - 1).tsInicio;
                tileList.addAll(tlTmp);

            }


        }

        return tileList;
    }


    /**
     * Reads only track index 1. For each NoteOn it scans forward to the first NoteOff with the
     * same note value and makes a tile from the NoteOn time to the NoteOff time, in milliseconds.
     * The note value plus transposicao is mapped to a button number. A NoteOn carrying
     * CODIGO_END_OF_TRACK_CONVERTIDO adds a tile with duration -1 and no button and stops the
     * conversion. A NoteOn with no matching NoteOff produces no tile.
     */
    public static List<Tile> converterMidiToTiles(MidiFile mf, GravadorMidi.TipoTrack tipoTrack, int transposicao) {
        List<Tile> res = new ArrayList<>();

        // Every tick-to-millisecond conversion below uses this value from Util.getMnpq together
        // with the file's resolution.
        int mnpq = Util.getMnpq(mf);
        int resolution = mf.getResolution();

        // Diagnostic only: logs each track's event count and length in milliseconds.
        for (MidiTrack mt : mf.getTracks()) {
            Util.log("mt.getEventCount(): " + mt.getEventCount() + ", duracao ms: " + MidiUtil.ticksToMs(mt.getLengthInTicks(), mnpq, resolution));
        }

        // Buttons come from the keyboard layout for keyboard tracks and from the bass layout
        // otherwise, so the same MIDI gives different buttons depending on tipoTrack.
        LayoutConfiguration lc = (tipoTrack.isTeclado() ?
                Util.aa().teclado.tecladoConfiguration :
                Util.aa().baixaria.baixariaConfiguration);

        ArrayList<MidiTrack> tracks = mf.getTracks();
        // Track 0 is skipped; the file needs at least two tracks, otherwise get(1) throws
        // IndexOutOfBoundsException.
        MidiTrack mt1 = tracks.get(1);
        MidiEvent[] arrayEvents = mt1.getEvents().toArray(new MidiEvent[mt1.getEventCount()]);

        Util.log("tipoTrack: " + tipoTrack + ", arrayEvents.lenght: " + arrayEvents.length + ", transposicao: " + transposicao);

        for (int i = 0; i < arrayEvents.length; i++) {

            MidiEvent e = arrayEvents[i];

            long msEvent = MidiUtil.ticksToMs(e.getTick(), mnpq, resolution);

            Util.log("arrayEvents[" + i + "]: " + arrayEvents[i] + ", msEvent: " + msEvent + " ms, tipo: " + arrayEvents[i].getClass().getSimpleName());

            if (e instanceof NoteOn) {

                NoteOn noteOn = (NoteOn) e;

                Util.log("Encontrou noteOn, procurando proximo noteOff correspondente a noteValue: " + noteOn.getNoteValue());

                //-1 marca o fim da trilha convertida
                if (noteOn.getNoteValue() == GerenciadorRitmos.CODIGO_END_OF_TRACK_CONVERTIDO) {

                    Util.log("OPA, achou CODIGO_END_OF_TRACK_CONVERTIDO");

                    Tile t = new Tile(msEvent, -1, null);

                    res.add(t);

                    break;
                } else {

                    // Only events after this NoteOn are searched, and the first NoteOff with an
                    // equal note value wins, so it ends the earliest open note of that pitch in
                    // file order.
                    for (int y = i + 1; y < arrayEvents.length; y++) {

                        if (arrayEvents[y] instanceof NoteOff) {

                            NoteOff noteOff = (NoteOff) arrayEvents[y];

                            Util.log("Procurando noteOff correspondente. noteOn.getNoteValue(): " + noteOn.getNoteValue() + ", noteOff.getNoteValue(): " + noteOff.getNoteValue());

                            if (noteOff.getNoteValue() == noteOn.getNoteValue()) {

                                long msNoteOff = MidiUtil.ticksToMs(noteOff.getTick(), mnpq, resolution);


                                long duracaoMs = msNoteOff - msEvent;

                                Util.log("OPA, encontrou noteOff correspondente. Calcula a duração. noteOff: " + arrayEvents[y] + ", tsNoteOff: " + msNoteOff + ", msEvent: " + msEvent + ", duracaoMs: " + duracaoMs);

                                // Matching uses the untransposed pitch and the offset is applied
                                // afterwards; with note 48 and transposicao 2, the button is
                                // looked up for MIDI value 50.
                                int noteValue = noteOff.getNoteValue() + transposicao;

                                int numeroBotao = SoundBank.getNumeroByCodigoMIDI(noteValue, tipoTrack);

                                Util.log("noteOff.getNoteValue() sem transposicao: " + noteOff.getNoteValue() + ", noteValue com transposicao: " + noteValue);


                                Botao b = lc.getBotaoByNumero(numeroBotao);

                                Util.log("numeroBotao: " + numeroBotao + ", b: " + b);

                                Tile t = new Tile(msEvent, duracaoMs, b);

                                res.add(t);

                                // Stops at the first match, so each NoteOn yields at most one
                                // tile.
                                break;
                            }

                        }

                    }

                }
            }

        }

        Util.log("Ao final, lista de tiles, res.size(): " + res.size());
        return res;
    }

    public static int getTempo(MidiFile mf) {

        MidiTrack mt = mf.getTracks().get(0);

        Util.log("tempoTrack.getEventCount(): " + mt.getEventCount());

        int mnpq = Util.getMnpq(mf);

        MidiTrack mt1 = mf.getTracks().get(1);


        for (MidiEvent e : mt1.getEvents()) {

            long meuAbaito = e.getTick() * 1000L / mf.getResolution();

            Util.log(e.toString() + ", ticksToMs(bpm): " + MidiUtil.ticksToMs(e.getTick(), -1.0F, mf.getResolution()) + ", ticksToMs(mnpq): " + MidiUtil.ticksToMs(e.getTick(), mnpq, mf.getResolution()) + ", meu: " + meuAbaito);

            if (e instanceof NoteOn) {

                NoteOn n = (NoteOn) e;

            } else if (e instanceof NoteOff) {
                NoteOff n = (NoteOff) e;
            }

        }


        return -1;
    }

    /**
     * A game that is playing or paused is stopped only while the game screen is attached; the
     * score screen is told about onStop whenever it exists, attached or not.
     */
    public void onStop() {

        Util.log("onStop()");

        if (isInTileMode() && (tileScreenGame.isReproduzindo() || tileScreenGame.isPausado())) {
            tileScreenGame.parar();
        }

        if (posGamePontuacaoScreen != null) {
            posGamePontuacaoScreen.onStop();
        }

    }

    /**
     * Local metadata is read on a new thread, then checked against the server; the final list is
     * assigned and the listener is called on the UI thread. If reading local metadata throws
     * IOException, the stack trace is printed and the listener is not called.
     */
    public void carregarListaMusicas(final CarregamentoMusicasTilesListener carregamentoMusicasTilesListener) {
        Util.log("carregarListaMusicas()");

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<MetaInfoMusica> musicasAssetsEArmazenamento = carregarMetaInfoAssetsEArmazenamento();

                    Util.log("musicasAssetsEArmazenamento.size():" + musicasAssetsEArmazenamento.size());

                    checarPorAtualizacaoMusicasServidor(musicasAssetsEArmazenamento, new Util.OnObjectListener<List<MetaInfoMusica>>() {
                        @Override
                        public void onObject(final List<MetaInfoMusica> listaMusicas) {
                            Util.aa().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Assigned on the UI thread, so code running there sees the
                                    // whole new list at once.
                                    listaLivroMusicas = listaMusicas;

                                    printBanco();

                                    // Reports success whenever this point is reached: a server
                                    // failure has already turned into an empty update list,
                                    // leaving the local entries.
                                    carregamentoMusicasTilesListener.onFimCarregamento(true, null);
                                }
                            });
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Example: id 42 gives "42_meta" when isMeta is true, and "42_tracks" otherwise.
     */
    public String gerarKeyPrefMusica(MetaInfoMusica metaInfoMusica, boolean isMeta) {
        return metaInfoMusica.id + (isMeta ? SUFIX_MUSICAS_META : SUFIX_MUSICAS_TRACKS);
    }

    public void carregarProfilePlayer() {

    }

    /**
     * Called on the UI thread when carregarListaMusicas finishes, with success true and a null
     * message.
     */
    public interface CarregamentoMusicasTilesListener {
        void onFimCarregamento(boolean sucesso, String mensagem);
    }


    /**
     * Builds a MusicaTiles note by note. Every start and duration passed to add is multiplied by
     * mult, buttons are looked up by number in the given layout, and chord symbols go to
     * trackCifras. posProcessar must be called after the last note and chord symbol to fill in the
     * chord durations.
     */
    static class GentTile {

        float mult;
        long duracaoDefault;
        MusicaTiles musicaTiles;
        LayoutConfiguration lc;

        public GentTile(String tit, String compositores, int id, CategoriaMusica cat, int versaoAtualizacaoBanco, int valorMoedas, float mult, long duracaoDefault, LayoutConfiguration lc) {
            this.mult = mult;
            this.duracaoDefault = duracaoDefault;
            this.lc = lc;

            MetaInfoMusica metaInfoMusica = new MetaInfoMusica(id, tit, compositores, cat, versaoAtualizacaoBanco, valorMoedas);

            musicaTiles = new MusicaTiles(metaInfoMusica, new ArrayList<>(), new ArrayList<>(), new ArrayList<>());

        }

        /**
         * The new note starts delta ms after the previous keyboard tile ends, that is its stored
         * start plus its stored duration, or at delta when the track is empty. With a 400 ms
         * default, addDelta(1000) on an empty track starts at 1000 and a following addDelta(100)
         * starts at 1500.
         */
        Tile addDelta(long delta, int numBotao) {

            List<Tile> trackTeclado = musicaTiles.trackTeclado;

            long lastTsInicio = trackTeclado.isEmpty() ? 0 : trackTeclado.get(trackTeclado.size() - 1).tsInicio;

            long lastDuracao = trackTeclado.isEmpty() ? 0 : trackTeclado.get(trackTeclado.size() - 1).duracao;

            lastTsInicio = lastTsInicio + lastDuracao + delta;

            return add(lastTsInicio, numBotao);
        }

        /**
         * Same spacing rule, but the note gets the given duration instead of duracaoDefault.
         */
        Tile addDelta(long delta, long duracao, int numBotao) {

            List<Tile> trackTeclado = musicaTiles.trackTeclado;

            long lastTsInicio = trackTeclado.isEmpty() ? 0 : trackTeclado.get(trackTeclado.size() - 1).tsInicio;

            long lastDuracao = trackTeclado.isEmpty() ? 0 : trackTeclado.get(trackTeclado.size() - 1).duracao;

            lastTsInicio = lastTsInicio + lastDuracao + delta;

            return add(lastTsInicio, duracao, numBotao);
        }

        /**
         * The chord symbol is stored as given, without applying mult; callers pass -1 as the
         * duration, which posProcessar overwrites.
         */
        CifraTile addCifra(long tsInicio, long duracao, int numRepeticoes, Acorde acorde) {

            CifraTile ct = new CifraTile(acorde, tsInicio, duracao, numRepeticoes);

            musicaTiles.trackCifras.add(ct);

            return ct;
        }


        Tile add(long tsInicio, int numBotao) {
            return add(tsInicio, this.duracaoDefault, numBotao);
        }

        /**
         * Start and duration are both multiplied by mult and truncated to long; with mult 1.5,
         * start 1000 and duration 400 become 1500 and 600.
         */
        Tile add(long tsInicio, long duracao, int numBotao) {

            Tile t;

            musicaTiles.trackTeclado.add(t = new Tile((long) (tsInicio * mult), (long) (duracao * mult), lc.getBotaoByNumero(numBotao)));

            return t;
        }


        /**
         * Throws when no keyboard tile has been added yet, because index -1 is requested.
         */
        Tile getLastTileTeclado() {
            return musicaTiles.trackTeclado.get(musicaTiles.trackTeclado.size() - 1);
        }

        //cada cifra dura ate o inicio da proxima; a ultima dura ate o fim do ultimo tile do teclado
        public void posProcessar() {

            // Example: symbols starting at 2000 and 3500, with the last keyboard tile at 9000
            // lasting 400, get durations 1500 and 9400 - 3500 = 5900; when a symbol exists, the
            // keyboard track must not be empty.
            List<CifraTile> lst = musicaTiles.trackCifras;

            for (int i = 0; i < lst.size(); i++) {
                CifraTile ct = lst.get(i);

                long duracaoCifra;

                if (i == lst.size() - 1) {
                    Tile tt = musicaTiles.trackTeclado.get(musicaTiles.trackTeclado.size() - 1);
                    duracaoCifra = tt.tsInicio + tt.duracao - ct.tsInicio;
                } else {
                    duracaoCifra = lst.get(i + 1).tsInicio - ct.tsInicio;
                }

                ct.duracao = duracaoCifra;
            }
        }
    }


    /**
     * Sends a GET for /musicas/tracks/<id> on the current server, using a new Volley queue that
     * each callback stops. On success the raw response is stored under the _tracks key, parsed
     * into a MusicaTiles and given the metadata passed in; on failure the listener receives null.
     */
    public void baixarTracksMusicaServidor(final MetaInfoMusica metaInfoMusica, final Util.OnObjectListener<MusicaTiles> listener) {
        Util.log("baixarTracksMusicaServidor() metaInfoMusica: " + metaInfoMusica);
        final RequestQueue rq = Volley.newRequestQueue(Util.appCtx());
        String pathUrl = "/musicas/tracks/" + metaInfoMusica.id;
        String url = DevUtils.urlBaseServidorAtual + pathUrl;
        Util.log("url: " + url);

        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                Util.log("baixarTracksMusicaServidor onResponse() response: " + response);

                String key = gerarKeyPrefMusica(metaInfoMusica, false);

                Util.log("keyTrack: " + key + ", spMusicas.contains(" + key + "): " + spMusicas.contains(key));

                //musica inteira
                spMusicas.edit().putString(key, response).apply();

                printMusicasSharedPrefs();

                MusicaTiles musicaTilesResp = MusicaTiles.fromJson(response, false, true);

                // The metadata object passed in by the caller is attached to the parsed song.
                musicaTilesResp.metaInfoMusica = metaInfoMusica;

                Util.log("musicaTiles final: " + musicaTilesResp);
                Util.log("musicaTiles.metaInfoMusica: " + musicaTilesResp.metaInfoMusica);

                rq.stop();
                listener.onObject(musicaTilesResp);
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Util.log("baixarTracksMusicaServidor onErrorResponse() error: " + error + ", error.getNetworkTimeMs(): " + error.getNetworkTimeMs());

                error.printStackTrace();

                rq.stop();
                listener.onObject(null);
            }


        });
        rq.add(strReq);
    }

    /**
     * Debug dump of spMusicas. For _meta keys it logs the id and version. Any other key is treated
     * as track JSON: it loads the matching _meta entry by swapping the suffix and logs the whole
     * song.
     */
    public void printMusicasSharedPrefs() {
        Map<String, ?> m = spMusicas.getAll();

        Util.log("#############################  PRINT MUSICAS SHARED PREFERENCES ###########################");

        for (Map.Entry<String, ?> e : m.entrySet()) {


            // Util logging is muted while the entry is being parsed, so the loaders' own logs are
            // left out, and it is switched back on before the result is printed.
            DevUtils.SKIP_UTIL_LOG = true;

            if (e.getKey().endsWith(SUFIX_MUSICAS_META)) {
                MetaInfoMusica metaInfoMusica = carregarMetaInfoMusica(e.getKey(), false);

                DevUtils.SKIP_UTIL_LOG = false;

                Util.log("key: " + e.getKey() + ", value: [id: " + metaInfoMusica.id + " versao: " + metaInfoMusica.versaoAtualizacaoBanco + "]");
            } else {

                MetaInfoMusica metaInfoMusica = carregarMetaInfoMusica(e.getKey().replace(SUFIX_MUSICAS_TRACKS, SUFIX_MUSICAS_META), false);

                //musica inteira
                MusicaTiles musicaTiles = MusicaTiles.fromJson(spMusicas.getString(e.getKey(), null), false, true);

                DevUtils.SKIP_UTIL_LOG = false;

                musicaTiles.metaInfoMusica = metaInfoMusica;

                Util.log("key: " + e.getKey() + ", value: [" + musicaTiles.toString() + "]");

            }
        }

        Util.log("FIM - #############################  PRINT MUSICAS SHARED PREFERENCES ###########################");
    }

    void printBanco() {
        Util.log("#############################  PRINT BANCO ###########################");
        printlListMeta(listaLivroMusicas);
        Util.log("FIM - #############################  PRINT BANCO ###########################");
    }

    void printlListMeta(List<MetaInfoMusica> l) {
        Util.log("#SIZE: " + l.size());
        for (MetaInfoMusica m : l) {
            Util.log("id: " + m.id + " versao: " + m.versaoAtualizacaoBanco);
        }
    }

    private List<MetaInfoMusica> carregarListaMetaInfoMusicasDiscoFake() {
        List<MetaInfoMusica> l = new ArrayList<>();

        Random r = new Random();

        for (int i = 0; i < CategoriaMusica.values().length; i++)
            for (int y = 0; y < 15; y++) {

                CategoriaMusica cat = CategoriaMusica.values()[i];
                String tit = "Titulo " + cat.name().substring(0, 3) + " " + y;
                String compositores = "Compositor " + y;
                int versao = 1;
                int valorMoedas = r.nextInt(200);
                l.add(new MetaInfoMusica(y, tit, compositores, cat,
                        versao, valorMoedas));
            }

        Util.log("json res: " + Util.toJson(l));

        return l;
    }

    /**
     * Deduplicates the list in place by id, keeping the highest versaoAtualizacaoBanco and the
     * first one seen on ties, then sorts by version ascending. Example: (id 5, v1), (id 5, v3),
     * (id 7, v2) become (7, v2), (5, v3).
     */
    private void removerMusicasQueForamAtualizadas(List<MetaInfoMusica> musicasJaBaixadas) {

        Util.log("removerMusicasQueForamAtualizadas() listaMusicas.size():" + musicasJaBaixadas.size());

        //mantem apenas a maior versao de cada id
        Map<Long, MetaInfoMusica> mapPorId = new HashMap<>();

        for (MetaInfoMusica m : musicasJaBaixadas) {

            MetaInfoMusica mi = mapPorId.get(m.id);

            if (mi == null) {
                mapPorId.put(m.id, m);
                continue;
            }

            //sibstitui o mi pelo m, pois o m possui uma versao maior
            if (m.versaoAtualizacaoBanco > mi.versaoAtualizacaoBanco) {
                mi = m;
            }
            mapPorId.put(mi.id, mi);
        }

        // The caller's list is cleared and refilled, so whoever holds the reference sees the
        // deduplicated result.
        musicasJaBaixadas.clear();

        musicasJaBaixadas.addAll(mapPorId.values());

        //ordena pela versao
        Collections.sort(musicasJaBaixadas, new Comparator<MetaInfoMusica>() {
            @Override
            public int compare(MetaInfoMusica o1, MetaInfoMusica o2) {
                return Util.compareInt(o1.versaoAtualizacaoBanco, o2.versaoAtualizacaoBanco);
            }
        });

        Util.log("ao final de remover, listaMusicas.size(): " + musicasJaBaixadas.size());

    }

    /**
     * Sends the highest local version, or 0 when there are no local entries, and treats the
     * returned entries as new or updated. Each one is saved under its _meta key and merged into
     * the local list; the list is then deduplicated and passed on.
     */
    private void checarPorAtualizacaoMusicasServidor(final List<MetaInfoMusica> musicasJaBaixadas, final Util.OnObjectListener<List<MetaInfoMusica>> onFimAtualizacao) {

        //maior versao entre as musicas ja existentes
        int ultimaVersaoCliente = 0;
        {

            for (MetaInfoMusica metaInfoMusica : musicasJaBaixadas) {

                if (metaInfoMusica.versaoAtualizacaoBanco > ultimaVersaoCliente) {
                    ultimaVersaoCliente = metaInfoMusica.versaoAtualizacaoBanco;
                }
            }

        }

        Util.log("checarPorAtualizacaoMusicasServidor() ultimaVersaoCliente : " + ultimaVersaoCliente);

        innerChecarPorAtualizacaoMusicasServidor(ultimaVersaoCliente, new Util.OnObjectListener<List<MetaInfoMusica>>() {
            @Override
            public void onObject(List<MetaInfoMusica> musicasNovasEAtualizadas) {

                // All writes go through one editor and a single asynchronous apply, which also
                // runs when the list is empty.
                SharedPreferences.Editor editor = spMusicas.edit();

                if (!musicasNovasEAtualizadas.isEmpty()) {

                    //salva apenas meta
                    for (MetaInfoMusica metaInfoMusica : musicasNovasEAtualizadas) {

                        // The metadata is wrapped in a MusicaTiles with no tracks before it is
                        // turned into JSON, and only this metadata key is written here; the tracks
                        // are saved later by baixarTracksMusicaServidor.
                        String jSon = new MusicaTiles(metaInfoMusica, null, null, null).toJson();

                        String key = gerarKeyPrefMusica(metaInfoMusica, true);

                        Util.log("jSon salvar apenas meta, key: " + key + ", ja existia: " + spMusicas.contains(key));
                        Util.log(jSon);

                        editor.putString(key, jSon);

                    }
                }

                editor.apply();


                printMusicasSharedPrefs();

                // Server entries are appended after the local ones, so the deduplication below
                // replaces a local entry only when the server version is strictly higher.
                musicasJaBaixadas.addAll(musicasNovasEAtualizadas);

                removerMusicasQueForamAtualizadas(musicasJaBaixadas);

                onFimAtualizacao.onObject(musicasJaBaixadas);
            }
        });
    }

    private int obterVersaoAtualServidor() {
        return 3;
    }

    /**
     * Sends a GET for /musicas/checkforupdates/<version> and expects a JSON array of objects with
     * the keys id, tit, comp, cat, v and vm. Each object is mapped to a MetaInfoMusica. A network
     * error yields an empty list, so callers go on with local data only; the queue is stopped
     * before the listener is called.
     */
    private void innerChecarPorAtualizacaoMusicasServidor(int ultimaVersaoCliente, final Util.OnObjectListener<List<MetaInfoMusica>> listener) {

        final RequestQueue rq = Volley.newRequestQueue(Util.appCtx());
        String url = (DevUtils.urlBaseServidorAtual + "/musicas/checkforupdates/" + ultimaVersaoCliente);

        Util.log("url: " + url);

        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Util.log("onResponse() response: " + response);
                        JsonParser jsonParser = new JsonParser();

                        JsonElement jElement = jsonParser.parse(response);

                        JsonArray jArray = jElement.getAsJsonArray();

                        List<MetaInfoMusica> listaAtualizacoes = new ArrayList<>();

                        for (JsonElement je : jArray) {
                            JsonObject jObg = je.getAsJsonObject();

                            Util.log("jObg: " + jObg);

                            MetaInfoMusica m = new MetaInfoMusica();

                            // Each key must be present: JsonObject.get returns null for a missing
                            // key, so the getAs call throws and the listener is not called.
                            m.id = jObg.get("id").getAsLong();
                            m.titulo = jObg.get("tit").getAsString();
                            m.compositores = jObg.get("comp").getAsString();
                            m.categoria = new CategoriaMusica(jObg.get("cat").getAsInt());
                            m.versaoAtualizacaoBanco = jObg.get("v").getAsInt();
                            m.valorMoedas = jObg.get("vm").getAsInt();

                            Util.log("m: " + m);

                            listaAtualizacoes.add(m);
                        }

                        Util.log("listaAtualizacoes.size(): " + listaAtualizacoes.size());

                        rq.stop();
                        listener.onObject(listaAtualizacoes);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Util.log("onErrorResponse() error: " + error + ", error.getNetworkTimeMs(): " + error.getNetworkTimeMs());

                error.printStackTrace();

                rq.stop();
                listener.onObject(new ArrayList<MetaInfoMusica>());
            }


        });

        rq.add(stringRequest);


    }

    private void innerChecarPorAtualizacaoMusicasServidorHTTPCLIENT(int ultimaVersaoCliente, final Util.OnObjectListener<List<MetaInfoMusica>> listener) {

        String url = (DevUtils.urlBaseServidorAtual + "/musicas/checkforupdates/" + ultimaVersaoCliente);

        Util.log("url: " + url);

        String resp;

        try {

            resp = getDataFromUrl(url);

        } catch (Exception e) {
            e.printStackTrace();
            resp = null;
        }


        Util.log("response: " + resp);


        listener.onObject(new ArrayList<MetaInfoMusica>());

    }

    /**
     * Opens an HTTPS GET with a TLS context that uses the default key and trust managers, and with
     * 7 s connect and read timeouts; it returns the response body stream, which the caller must
     * close.
     */
    private InputStream getInputStream(String httpsURL, String user, String password) throws IOException, NoSuchAlgorithmException, KeyManagementException {


        URL myurl = new URL(httpsURL);
        HttpsURLConnection con = (HttpsURLConnection) myurl.openConnection();
        SSLContext sslContext = SSLContext.getInstance("TLS");

        sslContext.init(null, null, new SecureRandom());

        con.setSSLSocketFactory(sslContext.getSocketFactory());

        con.setReadTimeout(7000);
        con.setConnectTimeout(7000);
        con.setRequestMethod("GET");

        con.connect();

        return con.getInputStream();
    }

    /**
     * Returns the body, with a newline after each line, on HTTP 200; an "ERRO: resCode" string for
     * other codes; and null after an IOException. The URL must be https, because the connection is
     * cast to HttpsURLConnection.
     */
    private String getDataFromUrl(String strUrl) {

        String res = null;

        try {
            URL url = new URL(strUrl);
            HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
            con.setAllowUserInteraction(false);
            con.setInstanceFollowRedirects(true);
            con.setRequestMethod("GET");
            con.connect();

            int resCode = con.getResponseCode();

            if (resCode == 200) {

                InputStream inputStream = con.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                StringBuilder builder = new StringBuilder();

                String line = null;
                while ((line = reader.readLine()) != null) {
                    builder.append(line).append("\n");
                }

                inputStream.close();

                res = builder.toString();

            } else {
                res = "ERRO: resCode: " + resCode;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }


        return res;

    }

    /**
     * Lines are joined with no separator, so the line breaks in the response are dropped.
     */
    public String requisitar(String httpsURL) throws IOException, KeyManagementException, NoSuchAlgorithmException {

        String res = new String();

        InputStream is = getInputStream(httpsURL, "user", "password");

        BufferedReader br = new BufferedReader(new InputStreamReader(is));

        String l;

        try {
            while ((l = br.readLine()) != null) {
                res += l;
            }
        } finally {
            br.close();
        }

        return res;

    }

    /**
     * From assets, lists every file in the directory and parses each one as metadata JSON. From
     * storage, ignores path and parses each SharedPreferences value whose key ends in _meta. An
     * unreadable entry still yields a MetaInfoMusica with default fields, since
     * carregarMetaInfoMusica catches every exception.
     */
    private List<MetaInfoMusica> carregarMetaInfoMusicas(String path, boolean isFromAssets) throws IOException {
        List<MetaInfoMusica> l = new ArrayList<>();

        String[] filesMusica = null;

        if (isFromAssets) {
            filesMusica = Util.appCtx().getAssets().list(path);
        } else {
            Set<String> keys = spMusicas.getAll().keySet();

            filesMusica = keys.toArray(new String[keys.size()]);

        }

        Util.log("carregarMetaInfoMusicasDisco() pathDirOuKey: " + path + ", isFromAssets: " + isFromAssets + ", filesMusica: " + Arrays.toString(filesMusica));

        for (String nomeFile : filesMusica) {

            String pathFinal = nomeFile;

            if (isFromAssets) {
                pathFinal = path + "/" + nomeFile;
            } else {
                //no armazenamento apenas as chaves de meta interessam
                if (!nomeFile.endsWith(SUFIX_MUSICAS_META)) {
                    continue;
                }
            }


            MetaInfoMusica metaInfoMusica = carregarMetaInfoMusica(pathFinal, isFromAssets);

            l.add(metaInfoMusica);
        }

        return l;
    }

    /**
     * Asset entries come before storage entries; duplicate ids are kept here and resolved later by
     * removerMusicasQueForamAtualizadas.
     */
    private List<MetaInfoMusica> carregarMetaInfoAssetsEArmazenamento() throws IOException {

        List<MetaInfoMusica> lAssets = carregarMetaInfoMusicas(DIR_MUSICAS_ASSETS, true);

        List<MetaInfoMusica> lArmazenamento = carregarMetaInfoMusicas(null, false);

        List<MetaInfoMusica> res = new ArrayList<>();

        res.addAll(lAssets);

        res.addAll(lArmazenamento);

        return res;
    }

    /**
     * Streams a flat JSON object and fills only the keys id, tit, comp, cat, v and vm; the first
     * unknown key stops reading, so fields after it keep their defaults. Any exception, such as a
     * missing asset or a missing preference key, is printed and the partly filled object is
     * returned.
     */
    private MetaInfoMusica carregarMetaInfoMusica(String key, boolean isAssets) {

        Util.log("carregarMetaInfoMusica() fileName: " + key + ", isFromAssets: " + isAssets);

        MetaInfoMusica metaInfoMusica = new MetaInfoMusica();

        InputStream inputStream = null;

        try {
            if (isAssets) {
                inputStream = Util.appCtx().getAssets().openFd(key).createInputStream();
            } else {
                String jSon = spMusicas.getString(key, null);
                byte[] buffer = jSon.getBytes("UTF-8");
                inputStream = new ByteArrayInputStream(buffer);
            }

            final JsonReader jr = new JsonReader(new InputStreamReader(inputStream));

            jr.beginObject();
            while (jr.hasNext()) {
                String name = jr.nextName();
                if (name.equals("id")) {
                    metaInfoMusica.id = jr.nextLong();
                } else if (name.equals("tit")) {
                    metaInfoMusica.titulo = jr.nextString();
                } else if (name.equals("comp")) {
                    metaInfoMusica.compositores = jr.nextString();
                } else if (name.equals("cat")) {
                    metaInfoMusica.categoria = new CategoriaMusica(jr.nextInt());
                } else if (name.equals("v")) {
                    metaInfoMusica.versaoAtualizacaoBanco = jr.nextInt();
                } else if (name.equals("vm")) {
                    metaInfoMusica.valorMoedas = jr.nextInt();
                } else {
                    break;
                }
            }
            jr.close();
        } catch (Exception e) {
            e.printStackTrace();
        }


        return metaInfoMusica;

    }

    /**
     * Returns the game screen in tile mode, otherwise the attached score screen, but only when
     * Util.intercepta reports a hit (not -1) for this pointer; otherwise null. The game screen
     * takes precedence even if a score screen is attached.
     */
    public View interceptaViewOverlap(MotionEvent event, int pointerIndex) {
        View res = null;

        ViewGroup viewInterceptadora = null;

        if (isInTileMode()) {
            viewInterceptadora = tileScreenGame;
        } else {
            if (posGamePontuacaoScreen != null && posGamePontuacaoScreen.getParent() != null) {
                viewInterceptadora = posGamePontuacaoScreen;
            }
        }

        if (viewInterceptadora != null && Util.intercepta(viewInterceptadora, pointerIndex, event, true) != -1) {
            res = viewInterceptadora;
        }

        return res;
    }

    /**
     * Posts with no body to the /login path of the current server through gerenciadorRede.
     */
    public void testeDoBiscoito() {
        Util.log("testeDoBiscoito()");

        Util.aa().gerenciadorRede.fazerPost(DevUtils.urlBaseServidorAtual + "/login", null);

    }

    /**
     * Creates a CryptoManager and the client for the current server. If the t_pref store holds
     * cookies they are restored into the client; otherwise the device registers through conectar
     * with its ANDROID_ID. A conectar call that throws shows a toast with that id, and this method
     * only logs the response.
     */
    public void onCreate() {
        cm = new CryptoManager();
        clienteService = new ClienteService(DevUtils.urlBaseServidorAtual, cm);

        SharedPreferences spTiles = Util.aa().getSharedPreferences(SP_TILES_NAME, Context.MODE_PRIVATE);

        boolean containsCookies = spTiles.contains(SP_KEY_TILES_COOKIES);

        Util.log("onCreate() containsCookies: " + containsCookies);

        if (containsCookies) {
            String cookies = spTiles.getString(SP_KEY_TILES_COOKIES, null);

            Util.log("cookies carregados");

            clienteService.cookiesHolder = ClienteService.CookiesHolder.createFromRawJoined(cookies);


        } else {
            //cadastrar
            String androidId = Settings.Secure.getString(Util.aa().getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            Util.log("androidId: " + androidId);

            try {
                clienteService.conectar(androidId, new ClienteService.ClienteServiceListener() {
                    @Override
                    public void onResponse(String response) throws Exception {
                        Util.log("onResponse() response: "+response);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(Util.aa(), "FALHA AO REALIZAR CADASTRO id: "+androidId, Toast.LENGTH_LONG).show();
            }
        }

    }
}
