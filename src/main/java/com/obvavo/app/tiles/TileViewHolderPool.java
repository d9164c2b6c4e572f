/*
 * Pools TileViewHolder objects through PoolGenerator. Each new holder is built with Util.aa() as
 * its Context and attached at once to the game's tileScreenGame. reciclar cancels and clears its
 * animators, hides both tile views and drops its glow, so a reused holder starts clean.
 */
package com.obvavo.app.tiles;

import android.animation.ValueAnimator;
import android.view.View;

import com.obvavo.app.PoolGenerator;
import com.obvavo.app.util.Util;

public class TileViewHolderPool extends PoolGenerator<TileViewHolder> {

    public TileViewHolderPool(int tamanhoInicial, boolean tamanhoFixo) {
        super(tamanhoInicial, tamanhoFixo);
    }

    @Override
    public TileViewHolder instanciarObjeto() {
        TileViewHolder tileViewHolder =
                new TileViewHolder(Util.aa());

        // Added views go on top, so the timeline line and any glow views are brought back to the
        // front to stay above the new tiles. The glow pool may still be null.
        tileViewHolder.addAoParent(Util.aa().gerenciadorTiles.tileScreenGame);
        Util.aa().gerenciadorTiles.tileScreenGame.vLinhaTempo.bringToFront();
        if ( Util.aa().gerenciadorTiles.tileScreenGame.glowTimelinePool != null ) {
            Util.aa().gerenciadorTiles.tileScreenGame.glowTimelinePool.bringAllViewsToFront();
        }

        return tileViewHolder;
    }

    @Override
    public void devolver(TileViewHolder objeto) {

        View vGlow = objeto.vGlow;

        super.devolver(objeto);
    }

    @Override
    public void reciclar (TileViewHolder e) {
        super.reciclar(e);

        // Each animator is cancelled before the list is cleared, so none keeps running against a
        // reused holder.
        for (ValueAnimator vanim : e.aninsCtrls) {
            Util.checkCancelAnim(vanim);
        }

        e.aninsCtrls.clear();

        e.ivTileApagada.setVisibility(View.INVISIBLE);
        e.ivTileAcesa.setVisibility(View.INVISIBLE);

        // calcXVGlow needs a glow assigned again before it is called.
        e.vGlow = null;
    }
}
