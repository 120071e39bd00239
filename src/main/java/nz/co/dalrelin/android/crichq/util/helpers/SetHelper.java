package nz.co.dalrelin.android.crichq.util.helpers;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * A helper class to perform common {@link java.util.Set} operations
 */
public final class SetHelper {
	/**
	 * Converts a {@link java.util.Set} of {@link Long} values to a long array
	 * 
	 * @param set
	 *            {@link java.util.Set} of {@link Long} values to convert to long[]
	 * @return a long[] which contains all the {@link Long} values from the passed in set
	 */
	@NotNull
	public static long[] toLongArray(@NotNull Set<Long> set) {
		// The set must not contain null, because unboxing a null Long throws.
		long[] ret = new long[set.size()];
		int count = 0;
		for (Long value : set) {
			ret[count++] = value;
		}
		return ret;
	}
}
