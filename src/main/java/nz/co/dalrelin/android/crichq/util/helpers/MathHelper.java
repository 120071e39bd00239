package nz.co.dalrelin.android.crichq.util.helpers;

import org.jetbrains.annotations.NotNull;

/**
 * Provides helper methods for mathematical calculations
 *
 */
public class MathHelper {
	/**
	 * Constant value S = C / R = 6.2831855f
	 */
	public static final float TWO_PI = (float) Math.PI * 2.0f;

	/**
	 * Constant value S = C / 2R = 1.5707964f
	 */
	public static final float HALF_PI = (float) Math.PI / 2.0f;

	private MathHelper() {
		// prevent instantiation
	}

	/**
	 * Rounds a number down to the nearest multiple
	 * 
	 * @param passedNumber
	 *            Number to round to a nearest multiple
	 * @param roundTo
	 *            The multiple to round to
	 * @return The rounded value
	 */
	public static float roundDownToNearest(float passedNumber, float roundTo) {
		// A zero multiple would divide by zero, so the input is returned unchanged.
		if (roundTo != 0) {
			return (float) (Math.floor(passedNumber / roundTo) * roundTo);
		} else {
			return passedNumber;
		}
	}

	/**
	 * Rounds a number up to the nearest multiple
	 * 
	 * @param passedNumber
	 *            Number to round to a nearest multiple
	 * @param roundTo
	 *            The multiple to round to
	 * @return The rounded value
	 */
	public static float roundUpToNearest(float passedNumber, float roundTo) {
		// A zero multiple would divide by zero, so the input is returned unchanged.
		if (roundTo != 0) {
			return (float) (Math.ceil(passedNumber / roundTo) * roundTo);
		} else {
			return passedNumber;
		}
	}

	/**
	 * int i = 3; double d = 3.4; is i an int ? is d an int ?
	 * 
	 * @param value
	 *            the number to determine the number type of
	 * @return whether or not the number is an int
	 */
	public static boolean isInt(@NotNull Number value) {
		// Values beyond the int range truncate in intValue, so for example 3e10 reports false even
		// though it is whole.
		return value.intValue() == value.doubleValue();
	}

	/**
	 * Compares two floats within a relative error to determine their equality
	 * 
	 * @param A
	 *            The first float
	 * @param B
	 *            The second float
	 * @param maxRelativeError
	 *            How big the difference can be between the two floats to still be regarded as equal
	 * @return True if the two numbers are within an error bound of each other
	 */
	public static boolean almostEqualRelative(float A, float B, float maxRelativeError) {
		if (A == B) {
			return true;
		} else {
			float relativeError;
			// Divides by the larger magnitude so the error is symmetric in A and B. If only one
			// value is zero, the error is 1.
			if (Math.abs(B) > Math.abs(A)) {
				relativeError = Math.abs((A - B) / B);
			} else {
				relativeError = Math.abs((A - B) / A);
			}
			if (relativeError <= maxRelativeError) {
				return true;
			} else {
				return false;
			}
		}
	}
}
