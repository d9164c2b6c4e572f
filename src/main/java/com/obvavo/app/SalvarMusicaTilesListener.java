/*
 * Round-trip check for song JSON: writes the song to a file in external storage, reads it back
 * into a copy and compares them, writes the copy to a second file, parses the first file again and
 * compares. Both results and whether the two files' text matches are logged; the original song's
 * buttons are then loaded.
 */
package com.obvavo.app;

import android.os.Environment;

import com.obvavo.app.tiles.MusicaTiles;
import com.obvavo.app.util.Util;

class SalvarMusicaTilesListener implements Util.OnObjectListener<MusicaTiles> {
    final GerenciadorTiles gerenciadorTiles;

    SalvarMusicaTilesListener(GerenciadorTiles gerenciadorTiles) {
        this.gerenciadorTiles = gerenciadorTiles;
    }

    @Override
    public void onObject(MusicaTiles musica) {

        String nomeArquivoJson = "musicaJSonNovo.txt";

        // Reading back from the external storage root under the same name relies on gerarJSon
        // writing there.
        musica.gerarJSon(nomeArquivoJson);

        String jSonLido = Util.readFromFile(Environment.getExternalStorageDirectory().toString() + "/" + nomeArquivoJson);

        MusicaTiles musicaTilesClonada = MusicaTiles.fromJson(jSonLido);

        boolean compararFirst = musica.comparar(musicaTilesClonada);

        musicaTilesClonada.gerarJSon(nomeArquivoJson + "_clone.txt");

        MusicaTiles musicaTilesClonada2 = MusicaTiles.fromJson(Util.readFromFile(Environment.getExternalStorageDirectory().toString() + "/" + nomeArquivoJson));

        boolean comprarClone = musicaTilesClonada.comparar(musicaTilesClonada2);

        Util.log("sao compararFirst: " + compararFirst + ", comprarClone: " + comprarClone + ", compararString: " + Util.readFromFile(Environment.getExternalStorageDirectory().toString() + "/" + nomeArquivoJson).equals(Util.readFromFile(Environment.getExternalStorageDirectory().toString() + "/" + nomeArquivoJson + "_clone.txt")));

        musica.carregarBotoes();
    }
}
