// Replacement for the unserved library net.lucode.hackware.magicindicator (MagicIndicator),
// written from this project's callers; not the library's code.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/**
 * A tab title of CommonNavigator. Must be a View.
 */
public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    /**
     * The page of this title is being left: 0 still on it, 1 fully on the next one.
     */
    void onLeave(int index, int totalCount, float leavePercent);

    /**
     * The page of this title is being reached: 0 not yet, 1 fully on it.
     */
    void onEnter(int index, int totalCount, float enterPercent);
}
