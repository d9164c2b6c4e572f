/*
 * Pools HasteViewHolder objects whose view is a 1px by 8dp bar filled with translucent white and
 * added to the tile screen; reciclar hides the wrapped hasteView after the base recycling.
 */
package com.obvavo.app.tiles.poolgenerators;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.obvavo.app.PoolGenerator;
import com.obvavo.app.tiles.TileScreenGame;
import com.obvavo.app.util.Util;

public class HasteViewHolderPool extends PoolGenerator<TileScreenGame.HasteViewHolder> {

    public HasteViewHolderPool(int tamanhoInicial, boolean tamanhoFixo) {
        super(tamanhoInicial, tamanhoFixo);
    }

    @Override
    public void reciclar(TileScreenGame.HasteViewHolder objeto) {
        super.reciclar(objeto);
        objeto.hasteView.setVisibility(View.INVISIBLE);
    }

    @Override
    public TileScreenGame.HasteViewHolder instanciarObjeto() {
        Util.log("instanciarObjeto()");

        View vHasteHolder = new View(Util.aa());
        vHasteHolder.setLayoutParams(new FrameLayout.LayoutParams(1, Util.getDp(8)));
        // The alpha is round(255 * 0.32) = round(81.6) = 82, about one third opacity, drawn from
        // the 1x1 bitmap built by RetanguloRealcePool.
        vHasteHolder.setBackground(RetanguloRealcePool.criarBitmapDrawableRetangulo(Color.argb((int)Math.round(255 * 0.32), 255, 255, 255)));
        // With the pivot on the left edge, a horizontal scale grows the bar to the right and keeps
        // its left end in place.
        vHasteHolder.setPivotX(0);

        Util.aa().gerenciadorTiles.tileScreenGame.addView(vHasteHolder);
        // Both extra constructor arguments start at -1.
        TileScreenGame.HasteViewHolder hasteViewHolder = new TileScreenGame.HasteViewHolder(vHasteHolder, -1, -1);

        return hasteViewHolder;
    }

}
