package com.obvavo.app.tiles;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TileTest {

    @Test
    public void areaPontuacaoBaseVaiDaBaseAteDuracaoBaseExclusive() {
        // base em 1000 ms, topo em 1800 ms, area de pontuacao base de 400 ms
        Tile t = new Tile(1000, 800, null);
        assertTrue(t.isTimeNaAreaPontuacaoBase(1399));
        // no mesmo instante o TileScreenGame pausa o tile (>= tsInicio + getDuracaoPontuacaoBase())
        assertFalse(t.isTimeNaAreaPontuacaoBase(1400));

        // a area nunca passa do topo de um tile curto
        Tile curto = new Tile(1000, 300, null);
        assertTrue(curto.isTimeNaAreaPontuacaoBase(1299));
        assertFalse(curto.isTimeNaAreaPontuacaoBase(1300));
    }
}
