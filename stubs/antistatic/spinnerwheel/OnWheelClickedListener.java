// Replacement for the unserved library antistatic.spinnerwheel (android-spinnerwheel), written
// from this project's callers; not the library's code.
package antistatic.spinnerwheel;

/**
 * Told when an item is tapped without dragging.
 */
public interface OnWheelClickedListener {
    void onItemClicked(AbstractWheel wheel, int itemIndex);
}
