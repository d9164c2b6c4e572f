/*
 * Pools MagicTextView labels for rising score text: each new one shows "00", is centered and wraps
 * its content, and uses fonte_nova_bold.ttf at 28sp in light yellow with a dark golden radial glow
 * configured with 4. It is then added to the tile screen. reciclar is not overridden here.
 */
package com.obvavo.app.tiles.poolgenerators;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.obvavo.app.PoolGenerator;
import com.obvavo.app.util.Util;
import com.elberia.magictextviewgm.MagicTextView;

public class PontuacaoSubindoPool extends PoolGenerator<MagicTextView> {

    public PontuacaoSubindoPool(int tamanhoInicial, boolean tamanhoFixo) {
        super(tamanhoInicial, tamanhoFixo);
    }

    @Override
    public MagicTextView instanciarObjeto() {
        MagicTextView tvPontuacaoAcerto = new MagicTextView(Util.aa());
        // The "00" placeholder gives the label a two-digit width when it is first measured, before
        // a real score is set.
        String texto = "00";
        tvPontuacaoAcerto.setText(texto);
        tvPontuacaoAcerto.setTypeface(Util.getTypeFace("fonte_nova_bold.ttf"));
        tvPontuacaoAcerto.setTextColor(Color.argb(255, 253, 255, 119));
        tvPontuacaoAcerto.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        Util.configurarTvGlowRadialMetodo1(4, Color.argb(255, 138, 107, 0), tvPontuacaoAcerto);
        tvPontuacaoAcerto.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT));
        tvPontuacaoAcerto.setGravity(Gravity.CENTER);
        // Unlike the other pools in this package, the label is not made invisible before it is
        // attached.
        Util.aa().gerenciadorTiles.tileScreenGame.addView(tvPontuacaoAcerto);

        return tvPontuacaoAcerto;
    }

}
