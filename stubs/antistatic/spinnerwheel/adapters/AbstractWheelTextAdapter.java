/*
 * Stand-in for the android-spinnerwheel library (no registry serves it): MainActivity only
 * declares fields of this type.
 */

package antistatic.spinnerwheel.adapters;

public abstract class AbstractWheelTextAdapter {
}
