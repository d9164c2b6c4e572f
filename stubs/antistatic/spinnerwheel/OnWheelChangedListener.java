// Replacement for the unserved library antistatic.spinnerwheel (android-spinnerwheel), written
// from this project's callers; not the library's code.
package antistatic.spinnerwheel;

/**
 * Told each time the wheel's current item changes, during a drag or a programmatic set.
 */
public interface OnWheelChangedListener {
    void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
