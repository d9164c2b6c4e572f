package com.obvavo.app.tiles;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Song progress bar across the top of the tiles screen: a track (vTrack) with the played part
 * drawn over it from the left. The played part is scaled, not re-laid out, since it changes on
 * every frame.
 */
public class ProgressBarTile {

    public View vTrack;
    View vProgresso;

    public ProgressBarTile(TileScreenGame tileScreenGame, int largura, int altura) {
        vTrack = new View(tileScreenGame.getContext());
        vTrack.setLayoutParams(new FrameLayout.LayoutParams(largura, altura));
        vTrack.setBackgroundColor(Color.argb(90, 0, 0, 0));
        tileScreenGame.addView(vTrack);

        vProgresso = new View(tileScreenGame.getContext());
        vProgresso.setLayoutParams(new FrameLayout.LayoutParams(largura, altura));
        vProgresso.setBackgroundColor(Color.rgb(253, 255, 119));
        vProgresso.setPivotX(0);
        vProgresso.setScaleX(0);
        tileScreenGame.addView(vProgresso);
    }

    /**
     * @param progress fraction of the song played; kept within 0..1.
     */
    public void setProgress(float progress) {
        vProgresso.setScaleX(Math.max(0f, Math.min(1f, progress)));
    }
}
