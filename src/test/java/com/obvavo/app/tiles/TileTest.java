package com.obvavo.app.tiles;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TileTest {

    // base em 1000 ms, topo em 1800 ms, area de pontuacao base de 400 ms
    private final Tile t = new Tile(1000, 800, null);

    @Test
    public void linhaDoTempoChegaNaBaseDoTile() {
        assertTrue(t.isTimeAbaixoBottomTile(999));
        assertFalse(t.isTimeAbaixoLinhaPontuacaoBase(999));

        assertFalse(t.isTimeAbaixoBottomTile(1000));
        assertTrue(t.isTimeAbaixoLinhaPontuacaoBase(1000));
    }

    @Test
    public void areaPontuacaoBaseVaiDaBaseAteDuracaoBaseExclusive() {
        assertFalse(t.isTimeNaAreaPontuacaoBase(999));
        assertTrue(t.isTimeNaAreaPontuacaoBase(1000));
        assertTrue(t.isTimeNaAreaPontuacaoBase(1399));
        // no mesmo instante o TileScreenGame pausa o tile (>= tsInicio + getDuracaoPontuacaoBase())
        assertFalse(t.isTimeNaAreaPontuacaoBase(1400));

        // a area nunca passa do topo de um tile curto
        Tile curto = new Tile(1000, 300, null);
        assertTrue(curto.isTimeNaAreaPontuacaoBase(1299));
        assertFalse(curto.isTimeNaAreaPontuacaoBase(1300));
    }

    @Test
    public void areaDoTileIncluiBaseETopo() {
        assertFalse(t.isTimeNaAreaDoTile(999));
        assertTrue(t.isTimeNaAreaDoTile(1000));
        assertTrue(t.isTimeNaAreaDoTile(1800));
        assertFalse(t.isTimeNaAreaDoTile(1801));
    }

    @Test
    public void soContaComoTocadoAposOToque() {
        assertFalse(t.isTileTocado());
        t.estadoTile = Tile.ESTADO_TILE.PAUSADO_ESPERANDO_TOCAR;
        assertFalse(t.isTileTocado());
        t.estadoTile = Tile.ESTADO_TILE.TOCADO_APOS_PAUSAR_ESPERAR;
        assertTrue(t.isTileTocado());
    }
}
