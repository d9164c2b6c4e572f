// Replacement for the unserved library net.lucode.hackware.magicindicator (MagicIndicator),
// written from this project's callers; not the library's code.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.RectF;

import java.util.List;

/**
 * The mark under (or over) the titles of CommonNavigator. Must be a View; it is laid out over
 * the whole row of titles.
 */
public interface IPagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    /**
     * Bounds of each title, in the indicator's coordinates, in page order.
     */
    void onPositionDataProvide(List<RectF> posicoes);
}
