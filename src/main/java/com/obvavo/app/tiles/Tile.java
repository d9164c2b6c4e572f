package com.obvavo.app.tiles;

import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;

import com.obvavo.app.Botao;
import com.obvavo.app.util.Util;

import java.util.List;

/**
 * Uma nota da musica no jogo de tiles. O tile desce pela TileScreenGame e a sua base (tsInicio)
 * chega a linha do tempo, no pe da tela, quando o relogio do tile vale tsInicio; o topo chega em
 * tsInicio + duracao. A area de pontuacao base e o trecho inicial do tile, de tsInicio ate
 * tsInicio + getDuracaoPontuacaoBase().
 */
public class Tile {

    public enum ESTADO_TILE {
        NORMAL,
        // passou da area de pontuacao base sem ser tocado e segura o relogio dos nao tocados
        PAUSADO_ESPERANDO_TOCAR,
        // foi tocado (estando NORMAL ou pausado) e passa a andar pelo relogio dos tocados
        TOCADO_APOS_PAUSAR_ESPERAR,
    }

    public long tsInicio;
    public long duracao;
    public Botao botao;
    /**
     * Numero do botao no layout; e o que vai para o JSON. carregarBotoes da musica usa este numero
     * para achar o botao. -1 quando nao ha botao (marcador de fim de loop dos baixos).
     */
    public int numeroBotao;

    public ESTADO_TILE estadoTile = ESTADO_TILE.NORMAL;

    /**
     * Todos os tiles do acorde, incluindo este; null se o tile nao faz parte de um acorde.
     */
    public List<Tile> tilesAcorde;

    public int pontuacaoBase;
    public int pontuacaoExtra;
    private boolean pontuouBase;
    public long tsPontuouBase;
    public long tsUltimoFlushPontosExtras;
    public boolean debugJaTocouLinhaTempo;

    private TileViewHolder tileView;
    // y da base do tile na ultima updatePosition
    private float posYBaseTileView;

    public Tile(long tsInicio, long duracao, Botao botao) {
        this.tsInicio = tsInicio;
        this.duracao = duracao;
        this.botao = botao;
        this.numeroBotao = botao != null ? botao.numero : -1;
    }

    /**
     * Tile lido do JSON: o botao e resolvido depois pelo numero.
     */
    Tile(long tsInicio, long duracao, int numeroBotao) {
        this.tsInicio = tsInicio;
        this.duracao = duracao;
        this.numeroBotao = numeroBotao;
    }

    public boolean isTileTocado() {
        return estadoTile == ESTADO_TILE.TOCADO_APOS_PAUSAR_ESPERAR;
    }

    public boolean isPontuouBase() {
        return pontuouBase;
    }

    public void setPontuouBase(boolean pontuouBase) {
        this.pontuouBase = pontuouBase;
    }

    public void addPontuacaoExtra(int pontos) {
        pontuacaoExtra += pontos;
    }

    /**
     * A area de pontuacao base nunca e maior que o proprio tile.
     */
    public long getDuracaoPontuacaoBase() {
        return Math.min(duracao, TileScreenGame.DUCARAO_PONTUACAO_BASE);
    }

    /**
     * A base do tile ja chegou na linha do tempo: a partir daqui ele pode ser tocado no modo
     * esperar tile.
     */
    public boolean isTimeAbaixoLinhaPontuacaoBase(long currentTimeMs) {
        return currentTimeMs >= tsInicio;
    }

    /**
     * De tsInicio (inclusive) ate o fim da area de pontuacao base (exclusive), que e quando o tile
     * nao tocado passa a esperar.
     */
    public boolean isTimeNaAreaPontuacaoBase(long currentTimeMs) {
        return currentTimeMs >= tsInicio && currentTimeMs < tsInicio + getDuracaoPontuacaoBase();
    }

    /**
     * A linha do tempo ainda esta abaixo da base do tile: o tile inteiro esta acima dela.
     */
    public boolean isTimeAbaixoBottomTile(long currentTimeMs) {
        return currentTimeMs < tsInicio;
    }

    /**
     * A linha do tempo esta entre a base e o topo do tile (inclusive).
     */
    public boolean isTimeNaAreaDoTile(long currentTimeMs) {
        return currentTimeMs >= tsInicio && currentTimeMs <= tsInicio + duracao;
    }

    public TileViewHolder getTileView() {
        return tileView;
    }

    public void setTileView(TileViewHolder tileView) {
        this.tileView = tileView;
        if (tileView != null) {
            tileView.setTile(this);
        }
    }

    // o tile fica sobre o seu botao, com a mesma largura
    public float getPosXTileView() {
        return botao.getX();
    }

    public float getLaguraTileView() {
        return botao.getWidth();
    }

    public float getAlturaTileView() {
        return TileScreenGame.convertDuracaoToTamanho(duracao);
    }

    /**
     * A base do tile fica acima da linha do tempo (o pe da tela) a distancia em px do tempo que
     * falta para tsInicio.
     */
    public void updatePosition(long currentTimeMs) {
        float alturaTela = Util.aa().gerenciadorTiles.tileScreenGame.getAlturaTilesScreenPx();
        posYBaseTileView = alturaTela - TileScreenGame.convertDuracaoToTamanho(tsInicio - currentTimeMs);
        tileView.updatePosition(posYBaseTileView - getAlturaTileView(), getPosXTileView());
    }

    /**
     * Onde a pontuacao do toque aparece: na linha do tempo ou, se o tile ainda nao chegou nela, na
     * base do tile.
     */
    public float computeEGetPosYMomentoToquePontuacaoUI() {
        float alturaTela = Util.aa().gerenciadorTiles.tileScreenGame.getAlturaTilesScreenPx();
        return Math.min(posYBaseTileView, alturaTela);
    }

    /**
     * O tile parou na linha do tempo esperando o toque: a tile apagada acende ate o alpha maximo.
     */
    public void animarPausarEsperarLinhaTempo() {
        final TileViewHolder tvh = tileView;
        if (tvh == null) {
            return;
        }
        final Drawable d = tvh.ivTileApagada.getDrawable();
        ValueAnimator anim = ValueAnimator.ofInt(tvh.alphaTileApagado, 255).setDuration(200);
        tvh.aninsCtrls.add(anim);
        anim.setInterpolator(Util.decelerateInterpolator);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                tvh.alphaTileApagado = (int) valueAnimator.getAnimatedValue();
                d.setAlpha(tvh.alphaTileApagado);
            }
        });
        anim.start();
    }

    public String toShortString() {
        return "[" + tsInicio + ", " + duracao + ", " + numeroBotao + "]";
    }

    @Override
    public String toString() {
        return "Tile{" +
                "tsInicio=" + tsInicio +
                ", duracao=" + duracao +
                ", numeroBotao=" + numeroBotao +
                ", estadoTile=" + estadoTile +
                ", pontuouBase=" + pontuouBase +
                ", tilesAcorde=" + (tilesAcorde != null ? tilesAcorde.size() : 0) +
                '}';
    }
}
