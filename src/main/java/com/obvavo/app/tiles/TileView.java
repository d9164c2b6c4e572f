/*
 * Shows one tile as a background image and sizes itself from its Tile's width and height. setTile
 * must run before atualizarTamanho, which reads the tile without a null check. init sets the
 * background drawable and configures two paints: a translucent red one and a centred, anti-aliased
 * 22dp text paint. onDraw draws the image first, then picks a duration when a tile is set.
 */
package com.obvavo.app.tiles;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.obvavo.app.util.Util;
import com.obvavo.app.view.viewgroupsoverlap.ImageViewHasOverlap;
import com.obvavo.free.R;

public class TileView extends ImageViewHasOverlap {

    public Paint pDebug = new Paint();
    public Paint pDebugTxtPontuacao = new Paint();

    Tile tile;

    public TileView ( Context c) {
        super(c);
        init();
    }

    public void setTile(Tile tile){
        this.tile = tile;
    }

    public void init(){
        setBackgroundResource(R.drawable.tile_apagado_tres);

        pDebug.setColor(Color.argb(180, 255, 0, 0));

        pDebugTxtPontuacao.setStyle(Paint.Style.FILL);
        pDebugTxtPontuacao.setTextAlign(Paint.Align.CENTER);
        pDebugTxtPontuacao.setColor(ContextCompat.getColor(getContext(), R.color.cor_texto_exibir_notas_baixo_branco));
        pDebugTxtPontuacao.setTextSize(Util.getDp(22));
        pDebugTxtPontuacao.setAntiAlias(true);
    }

    /**
     * Rounds the tile's float size to whole pixels, so 120.4 becomes 120 and 120.5 becomes 121.
     * With no layout params yet, new FrameLayout params are set. Otherwise the existing ones are
     * changed in place, and requestLayout is needed for the new size to show.
     */
    public void atualizarTamanho () {

        int laguraTileView = Math.round(tile.getLaguraTileView());
        int alturaTileView = Math.round(tile.getAlturaTileView());

        ViewGroup.LayoutParams lp = getLayoutParams();

        if (lp == null) {
            setLayoutParams(new FrameLayout.LayoutParams(laguraTileView, alturaTileView));
        } else {
            lp.width = laguraTileView;
            lp.height = alturaTileView;

            requestLayout();
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(tile != null){

            // Once the base is scored, the duration is the time from tsInicio to tsPontuouBase and
            // the paint turns yellow. Otherwise the tile's base scoring duration is used.
            if(tile.isPontuouBase()){
                TileScreenGame.convertDuracaoToTamanho(tile.tsPontuouBase - tile.tsInicio);
                pDebug.setColor(Color.argb(180, 255, 255, 0));
            }
            else {
                TileScreenGame.convertDuracaoToTamanho(tile.getDuracaoPontuacaoBase());
            }

        }


    }
}
