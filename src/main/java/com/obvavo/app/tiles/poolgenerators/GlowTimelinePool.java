/*
 * Pools plain Views that show the green time-line glow drawable: each new one is 1px wide, as tall
 * as the tile screen's vLinhaTempo, aligned to the bottom and added to that screen, and reciclar
 * hides it after the base recycling.
 */
package com.obvavo.app.tiles.poolgenerators;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.obvavo.app.PoolGenerator;
import com.obvavo.app.util.Util;
import com.obvavo.free.R;

public class GlowTimelinePool extends PoolGenerator<View> {

    public GlowTimelinePool(int tamanhoInicial, boolean tamanhoFixo) {
        super(tamanhoInicial, tamanhoFixo);
    }

    @Override
    public void reciclar(View ivGlow) {
        super.reciclar(ivGlow);
        ivGlow.setVisibility(View.INVISIBLE);
    }

    @Override
    public View instanciarObjeto() {
        Util.log("instanciarObjeto()");

        View vGlow = new View(Util.aa());
        vGlow.setBackgroundResource(R.drawable.glow_linha_tempo_verde);
        // The height is read from vLinhaTempo at creation time, so it is 0 if that view has not
        // been laid out yet.
        vGlow.setLayoutParams(new FrameLayout.LayoutParams(1, Util.aa().gerenciadorTiles.tileScreenGame.vLinhaTempo.getHeight(), Gravity.BOTTOM));
        Util.aa().gerenciadorTiles.tileScreenGame.addView(vGlow);

        return vGlow;
    }

}
