/*
 * Holds the image views that make up one tile on screen: an unlit tile, a lit tile, an optional
 * trail, a glow view and the animators that drive them. The constructor builds both tile views
 * invisible. addAoParent adds them in the order unlit, lit, trail, so later views sit above
 * earlier ones. atualizarTamanho makes the lit view larger by a border on each side, and
 * updatePosition shifts it up and left by the same border, so both views stay concentric.
 * TileViewHolderPool creates, attaches and resets these holders.
 */
package com.obvavo.app.tiles;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obvavo.app.util.Util;
import com.obvavo.app.view.viewgroupsoverlap.ImageViewHasOverlap;
import com.obvavo.free.R;

import java.util.ArrayList;
import java.util.List;

public class TileViewHolder {

    public static final int ALPHA_MIN_TILE_APAGADO = 143;

    /**
     * Math.round(142.8f) gives 143, the same value as ALPHA_MIN_TILE_APAGADO.
     */
    public static final int ALPHA_INICIAL_TILE_APAGADA = Math.round(142.8f);

    public int alphaTileApagado = ALPHA_MIN_TILE_APAGADO;

    public List<ValueAnimator> aninsCtrls = new ArrayList<>();

    public View vGlow;

    public ImageView ivTrail, ivTileApagada, ivTileAcesa;

    private ImageView todasViews;




    public TileViewHolder(Context c) {

        ivTileApagada = criarInnerTile(c, R.drawable.tile_apagado_quatro, ALPHA_INICIAL_TILE_APAGADA);

        ivTileAcesa = criarInnerTile(c, R.drawable.tile_aceso_verde, 0);

    }

    public void setTile(Tile tile) {

    }

    /**
     * Drawable alpha runs from 0 to 255, so the lit tile created with 0 starts fully transparent.
     * Both views also stay INVISIBLE until shown.
     */
    ImageViewHasOverlap criarInnerTile(Context c, int resDwb, int alpha) {
        ImageViewHasOverlap ivInner = new ImageViewHasOverlap(c);
        ivInner.setImageResource(resDwb);
        ivInner.setScaleType(ImageView.ScaleType.FIT_XY);
        ivInner.getDrawable().setAlpha(alpha);
        ivInner.setVisibility(View.INVISIBLE);

        return ivInner;
    }

    /**
     * For a 100 by 50 tile, the lit view becomes 100 + 2·borderX wide and 50 + 2·borderY tall.
     */
    public void atualizarTamanho (float laguraTileView, float alturaTileView) {
        atualizarTamanhoTileInner(ivTileApagada, laguraTileView, alturaTileView);


        float borderX = getBordaLarguraTileAceso();
        float borderY = getBordaAlturaTileAceso();
        atualizarTamanhoTileInner(ivTileAcesa,
                laguraTileView + borderX * 2f,
                alturaTileView + borderY * 2f);
    }

    float getBordaLarguraTileAceso() {
        return Util.getDp(106);
    }

    float getBordaAlturaTileAceso() {
        return Util.getDp(105);
    }

    void atualizarTamanhoTileInner (ImageView ivTile, float laguraTileView, float alturaTileView) {
        ViewGroup.LayoutParams lp = ivTile.getLayoutParams();

        if (lp == null) {
            ivTile.setLayoutParams(new FrameLayout.LayoutParams(Math.round(laguraTileView), Math.round(alturaTileView)));
        } else {
            lp.width = Math.round(laguraTileView);
            lp.height = Math.round(alturaTileView);

            ivTile.requestLayout();
        }
    }

    /**
     * The Y coordinate comes before X. The lit view is moved up by the height border and left by
     * the width border, so its centre matches the unlit view's.
     */
    public void updatePosition ( float posYTopoTileApagada, float posXTileApagada) {
        // tile apagada
        ivTileApagada.setY(posYTopoTileApagada);
        ivTileApagada.setX(posXTileApagada);

        // tile acesa
        ivTileAcesa.setY(posYTopoTileApagada - getBordaAlturaTileAceso());
        ivTileAcesa.setX(posXTileApagada - getBordaLarguraTileAceso());
    }

    public void removerViewsLayout () {

        Util.removerViewFromParent(ivTileApagada);
        Util.removerViewFromParent(ivTileAcesa);
        Util.removerViewFromParent(ivTrail);
    }

    public void addAoParent (ViewGroup vgParent) {

        vgParent.addView(ivTileApagada);

        vgParent.addView(ivTileAcesa);

        if (ivTrail != null) {
            vgParent.addView(ivTrail);
        }
    }

    /**
     * Scaling works around each view's pivot, which is the view centre by default, so the two
     * views stay concentric.
     */
    public void setScaleXY ( float scale ) {
        ivTileApagada.setScaleX(scale);
        ivTileApagada.setScaleY(scale);

        ivTileAcesa.setScaleX(scale);
        ivTileAcesa.setScaleY(scale);
    }

    /**
     * Needs vGlow set and its layout params present. Returns the x that centres the glow over the
     * unlit tile: x 200, width 100 and glow 60 give 200 + 50 - 30 = 220. getWidth is 0 before
     * layout.
     */
    public float calcXVGlow () {
        return ivTileApagada.getX() + ivTileApagada.getWidth() / 2f - vGlow.getLayoutParams().width / 2f;
    }
}
