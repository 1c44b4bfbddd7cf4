/*
 * Stand-in for the android-spinnerwheel adapter this app carried (no registry serves it):
 * MainActivity only declares fields of this type.
 */

package antistatic.spinnerwheel.adapters;

public class NumericWheelAdapterWithInterval {
}
