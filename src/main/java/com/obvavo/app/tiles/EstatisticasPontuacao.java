package com.obvavo.app.tiles;

import com.obvavo.app.util.Util;

import java.util.List;

public class EstatisticasPontuacao {


    public int numNotasAcertadas;
    public int pontuacaoBaseObtidaGameplay;
    public int pontuacaoExtraObtidaGameplay;
    public int numAcertosTempoCorretoGameplay;			// numero de tiles que foram tocados no tempo correto

    // retorna [pontuacaoBaseMaxima, pontuacaoExtraMaxima] da track
    public static int[] calcularPontuacaoMaxima(List<Tile> trackTeclado)
    {
        // The log line accepts a null list, but the loop below throws NullPointerException on it.
        Util.log("calcularPontuacaoMaxima(), trackTeclado.size(): " + (trackTeclado != null ? trackTeclado.size() : "null"));

        int pontuacaoBaseMaxima = 0;
        int pontuacaoExtraMaxima = 0;


        int contadorTile = 0;
        // The counter is increased before the check, so the third tile already gets x2. Tiles 1–2
        // score at x1, 3–5 at x2, 6–8 at x3, 9–11 at x4, and from tile 12 on at x5.
        int multiplicadorAtual = 1;

        // recalcula o multiplicador como fosse o caso da melhor exibicao possivel
        for (Tile tile : trackTeclado)
        {
            // cada 3 notas acertadas, aumenta o multiplicador, a nao ser que tenha chegado no maximo de x5
            if (++contadorTile >= TileScreenGame.NUM_VEZES_SUCESSIVAS_INCREMENTAR_MULT_PONTOS)
            {
                // The multiplier is capped at 5, but the counter still resets every third tile.
                if (multiplicadorAtual + 1 <= 5)
                {
                    multiplicadorAtual++;
                }

                // reseta contador notas acertadas
                contadorTile = 0;
            }

            int[] pontuacaoBonusMaximaTile = new int[2];
            // pontuacaoBonusMaximaTile[0] tem o score base, sem considerar o quanto dura a nota
            // pontuacaoBonusMaximaTile[1] tem o bonus de acordo com o quanto a nota dura
            EstatisticasPontuacao.calcularPontuacaoMaximaTile(tile, multiplicadorAtual, pontuacaoBonusMaximaTile);

            // acumula a pontuacao maxima do tile
            pontuacaoBaseMaxima += pontuacaoBonusMaximaTile[0];
            pontuacaoExtraMaxima += pontuacaoBonusMaximaTile[1];
        }

        return new int[]{pontuacaoBaseMaxima, pontuacaoExtraMaxima};
    }


    // preenche o array passado com [scoreBase, scoreExtra]
    public static void calcularPontuacaoMaximaTile(Tile tile, int multiplicador, int[] pontuacaoBonusMaximaTileR)
    {
        // bonus: a cada 200ms de duracao alem dos primeiros 100ms, multiplicado pelo multiplicador
        final int pontuacaoBonusBruta = (int) (((tile.duracao) - 100) / TileScreenGame.DURACAO_SEGURANDO_PONTUAR_EXTRA) * multiplicador;

        // The base is 10 per multiplier step, ignoring duration. For the bonus, a duration of 550
        // at x3 gives (450 / 200) truncated to 2, times 3, which is 6. Durations from -99 to 299
        // give no bonus. The array must have at least 2 slots.
        pontuacaoBonusMaximaTileR[0] = multiplicador * TileScreenGame.PONTUACAO_TEMPO_CORRETO;
        pontuacaoBonusMaximaTileR[1] = pontuacaoBonusBruta;

    }


    public int getPontuacaoObtida()
    {
        return pontuacaoBaseObtidaGameplay + pontuacaoExtraObtidaGameplay;
    }

    @Override
    public String toString()
    {
        return "EstatisticasPontuacao" +
            "{" +
            "getPontuacaoObtida()=" +
            getPontuacaoObtida() +
            ", numNotasAcertadas: " + numNotasAcertadas +
            ", pontuacaoBaseObtidaGameplay=" +
            pontuacaoBaseObtidaGameplay +
            ", pontuacaoExtraObtidaGameplay=" +
            pontuacaoExtraObtidaGameplay +
            ", numAcertosTempoCorretoGameplay=" +
            numAcertosTempoCorretoGameplay +
            ", getPontuacaoObtida(): " + getPontuacaoObtida() +
            '}';
    }


}// EstatisticasPontuacao
