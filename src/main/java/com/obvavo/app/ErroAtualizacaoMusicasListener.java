/*
 * Volley error callback that logs the failure with its network time and stack trace, then gives
 * the listener an empty list of MetaInfoMusica, so a failed request reads downstream as "no
 * results" and not as an error.
 */
package com.obvavo.app;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obvavo.app.tiles.MetaInfoMusica;
import com.obvavo.app.util.Util;

import java.util.ArrayList;

class ErroAtualizacaoMusicasListener implements Response.ErrorListener{
    final GerenciadorTiles gerenciadorTiles;
    final Util.OnObjectListener listener;

    ErroAtualizacaoMusicasListener(GerenciadorTiles gerenciadorTiles, Util.OnObjectListener listener) {
        this.gerenciadorTiles = gerenciadorTiles;
        this.listener = listener;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Util.log("onErrorResponse() error: " + error + ", error.getNetworkTimeMs(): " + error.getNetworkTimeMs());

        error.printStackTrace();

        listener.onObject(new ArrayList<MetaInfoMusica>());
    }
}
