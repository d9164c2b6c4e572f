/*
 * Receives a loaded MusicaTiles, logs its arrival and passes it on to iniciarEnsinarMusica on the
 * tiles manager reached through Util.aa().
 */
package com.obvavo.app.tiles;

import com.obvavo.app.util.Util;

class PosGamePontuacaoScreen$2$1 implements Util.OnObjectListener<MusicaTiles> {

    final PosGamePontuacaoScreen$2 outer;
    PosGamePontuacaoScreen$2$1(final PosGamePontuacaoScreen$2 this$1) {outer=this$1;}

    @Override
    public void onObject(MusicaTiles musicaTiles) {
        Util.log("musicaTiles carregada");
        Util.aa().gerenciadorTiles.iniciarEnsinarMusica(musicaTiles);
    }

}
