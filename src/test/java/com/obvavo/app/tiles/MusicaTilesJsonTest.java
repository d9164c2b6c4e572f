/*
 * Round-trips a song's JSON through MusicaTiles.fromJson and toJson, checking the parsed meta and
 * tracks, that the output reproduces the input string exactly, and that leaving out the meta or
 * the tracks on either side leaves those fields null.
 */
package com.obvavo.app.tiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MusicaTilesJsonTest {

    /**
     * META has no closing brace, so it serves as the shared prefix of COMPLETA and of the
     * meta-only output.
     */
    static final String META = "{\"id\":353241,\"tit\":\"Titulo\",\"comp\":\"Compositor\",\"cat\":4,\"v\":15,\"vm\":1";

    static final String COMPLETA = META
            + ",\"teclado\":[[1000,400,19],[1000,400,22],[1500,550,24]]"
            + ",\"baixos\":[[0,200,5],[1000,-1,-1]]"
            + ",\"cifras\":[{\"t\":0,\"d\":2000,\"r\":2,\"n\":\"C\",\"g\":\"MENOR\",\"s\":\"SET_MENOR\"},"
            + "{\"t\":2000,\"d\":1000,\"r\":3,\"n\":\"B\",\"a\":\"BEMOL\",\"g\":\"MAIOR\",\"s\":\"NENHUM\"}]}";

    @Test
    public void idaEVoltaPreservaMetaETracks() {
        MusicaTiles m = MusicaTiles.fromJson(COMPLETA);

        assertEquals(353241, m.metaInfoMusica.id);
        assertEquals("Titulo", m.metaInfoMusica.titulo);
        assertEquals(4, m.metaInfoMusica.categoria.id);
        assertEquals(3, m.trackTeclado.size());
        assertEquals(22, m.trackTeclado.get(1).numeroBotao);
        // 2050 is 1500 + 550 from the third keyboard triple.
        assertEquals(2050, m.getDuracaoTotal());
        assertEquals(2, m.trackCifras.size());

        // mesma ordem de chaves: a meta vem primeiro, como GerenciadorTiles a le
        assertEquals(COMPLETA, m.toJson());
        assertTrue(m.comparar(MusicaTiles.fromJson(m.toJson())));
    }

    @Test
    public void tracksOuMetaAusentesFicamNull() {
        String soMeta = new MusicaTiles(MusicaTiles.fromJson(COMPLETA).metaInfoMusica, null, null, null).toJson();
        assertEquals(META + "}", soMeta);
        MusicaTiles lida = MusicaTiles.fromJson(soMeta);
        assertNull(lida.trackTeclado);
        assertNull(lida.trackCifras);

        // With false, true the meta is skipped and the tracks are still read.
        MusicaTiles soTracks = MusicaTiles.fromJson(COMPLETA, false, true);
        assertNull(soTracks.metaInfoMusica);
        assertEquals(2, soTracks.trackBaixos.size());
        // The bass triple [1000,-1,-1] keeps its -1 button number instead of dropping it.
        assertEquals(-1, soTracks.trackBaixos.get(1).numeroBotao);
    }
}
