/*
 * Pools highlight rectangles that span the tile screen between the progress track at the top and
 * the time line at the bottom. Each one is wrapped in a RetanguloRealceHolder together with two
 * solid-color drawables, one for a hit and one for a miss. The static helpers pick that color and
 * turn it into a 1x1 BitmapDrawable, and HasteViewHolderPool reuses the bitmap helper.
 */
package com.obvavo.app.tiles.poolgenerators;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;

import com.obvavo.app.PoolGenerator;
import com.obvavo.app.tiles.TileScreenGame;
import com.obvavo.app.util.Util;

public class RetanguloRealcePool extends PoolGenerator<TileScreenGame.RetanguloRealceHolder> {
    public RetanguloRealcePool(int tamanhoInicial, boolean tamanhoFixo) {
        super(tamanhoInicial, tamanhoFixo);
    }

    @Override
    public void reciclar(TileScreenGame.RetanguloRealceHolder objeto) {
        super.reciclar(objeto);
        objeto.ivRetangulo.setVisibility(View.INVISIBLE);
    }

    @Override
    public TileScreenGame.RetanguloRealceHolder instanciarObjeto() {
        Util.log("instanciarObjeto()");
        TileScreenGame tileScreenGame = Util.aa().gerenciadorTiles.tileScreenGame;

        //Criar o view dos retângulos
        View vRetangulo = new View(tileScreenGame.getContext());
        // The track height doubles as the top offset, so the rectangle starts just below the
        // progress bar.
        int px2DeBaixoCorProgresso = tileScreenGame.progressBarTile.vTrack.getHeight();
        // Height leaves out both the time line and the track: a 1000px screen, a 40px time line
        // and a 6px track give 1000 - (40 + 6) = 954px, placed at y = 6.
        FrameLayout.LayoutParams rectParams = new FrameLayout.LayoutParams(1, tileScreenGame.getHeight() - (tileScreenGame.vLinhaTempo.getHeight() + px2DeBaixoCorProgresso));
        vRetangulo.setLayoutParams(rectParams);
        vRetangulo.setY(px2DeBaixoCorProgresso);
        tileScreenGame.addView(vRetangulo);

        // The hit drawable is opaque white and the miss drawable opaque dark red; no background is
        // set on the view here.
        TileScreenGame.RetanguloRealceHolder retHolder = new TileScreenGame.RetanguloRealceHolder(vRetangulo, criarBitmapDrawableRetangulo(getCorRetangulo(true, 255)), criarBitmapDrawableRetangulo(getCorRetangulo(false, 255)));

        return retHolder;
    }

    public static BitmapDrawable criarBitmapDrawableRetangulo(int corArgb) {
        //criar bitmmap e background
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(corArgb);
        canvas.drawPaint(paint);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(Util.aa().getResources(), bitmap);

        return bitmapDrawable;
    }

    /**
     * ehAcerto true gives white and false gives red (160, 0, 0), each with the given alpha,
     * expected in 0 to 255.
     */
    public static int getCorRetangulo(boolean ehAcerto, int alpha) {
        int cor;
        if (ehAcerto) {
            cor = Color.argb(alpha, 255, 255, 255);
        } else {
            cor = Color.argb(alpha, 160, 0, 0);
        }

        return cor;
    }
}
