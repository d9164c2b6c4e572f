/*
 * Builds and recycles 60dp square ImageViewHasOverlap views for a PoolGenerator: instanciarObjeto
 * creates one showing the explosion drawable stretched with FIT_XY and adds it, invisible, to the
 * tile screen, and reciclar hides it again after the base recycling.
 */
package com.obvavo.app.tiles.poolgenerators;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obvavo.app.PoolGenerator;
import com.obvavo.app.util.Util;
import com.obvavo.app.view.viewgroupsoverlap.ImageViewHasOverlap;
import com.obvavo.free.R;

public class AureaPool extends PoolGenerator<ImageViewHasOverlap> {

    public AureaPool(int tamanhoInicial, boolean tamanhoFixo) {
        super(tamanhoInicial, tamanhoFixo);
    }

    @Override
    public void reciclar(ImageViewHasOverlap ivAurea) {
        super.reciclar(ivAurea);
        ivAurea.setVisibility(View.INVISIBLE);
    }

    @Override
    public ImageViewHasOverlap instanciarObjeto() {
        Util.log("instanciarObjeto()");
        ImageViewHasOverlap ivAurea = new ImageViewHasOverlap(Util.aa());
        int dp = Util.getDp(60);
        ivAurea.setLayoutParams(new FrameLayout.LayoutParams(dp, dp));
        ivAurea.setImageResource(R.drawable.aurea_explosao_tile_dois_tiny);
        ivAurea.setScaleType(ImageView.ScaleType.FIT_XY);
        ivAurea.setVisibility(View.INVISIBLE);
        // The view is attached to the tile screen as soon as it is created, so a caller only has
        // to position it and make it visible.
        Util.aa().gerenciadorTiles.tileScreenGame.addView(ivAurea);

        return ivAurea;
    }

}
