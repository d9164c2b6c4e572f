/*
 * Volley success callback that parses a JSON array of song metadata objects, reads the keys id,
 * tit, comp, cat, v and vm into MetaInfoMusica, and passes the resulting list to the listener in
 * response order.
 */
package com.obvavo.app;

import com.android.volley.Response;
import com.obvavo.app.tiles.CategoriaMusica;
import com.obvavo.app.tiles.MetaInfoMusica;
import com.obvavo.app.util.Util;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

class ParseMusicasResponseListener implements Response.Listener<String> {
    final GerenciadorTiles gerenciadorTiles;
    final Util.OnObjectListener listener;

    ParseMusicasResponseListener(GerenciadorTiles gerenciadorTiles, Util.OnObjectListener listener) {
        this.gerenciadorTiles = gerenciadorTiles;
        this.listener = listener;
    }

    public void onResponse(String response) {
        Util.log("onResponse() response: " + response);
        JsonParser jsonParser = new JsonParser();

        JsonElement jElement = jsonParser.parse(response);

        // A response that is not a JSON array makes getAsJsonArray throw, and the listener is then
        // never called.
        JsonArray jArray = jElement.getAsJsonArray();

        List<MetaInfoMusica> listaAtualizacoes = new ArrayList<>();

        for (JsonElement je : jArray) {
            JsonObject jObg = je.getAsJsonObject();

            Util.log("jObg: " + jObg);

            MetaInfoMusica m = new MetaInfoMusica();

            // Every key must be present: JsonObject.get returns null for a missing key, so the
            // getAs call throws and the whole response is lost.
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

        listener.onObject(listaAtualizacoes);
    }
}
