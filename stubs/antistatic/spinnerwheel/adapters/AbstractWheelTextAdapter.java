package antistatic.spinnerwheel.adapters;

/**
 * Stand-in for the android-spinnerwheel library (no registry serves it): MainActivity only
 * declares fields of this type.
 */
public abstract class AbstractWheelTextAdapter {
}
