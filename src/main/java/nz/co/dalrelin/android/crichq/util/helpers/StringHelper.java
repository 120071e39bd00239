package nz.co.dalrelin.android.crichq.util.helpers;

import org.jetbrains.annotations.NotNull;

/**
 * A helper class that provides additional string manipulation methods
 */
public class StringHelper {
	private static final String NON_THIN = "[^iIl1\\.,']";
	private static final String THREE_DOTS = "...";

	private static int textWidth(@NotNull String str) {
		// Thin characters count as half width. For example, "Hill" has 3 thin characters, giving 4
		// - 1/2 = 4 in integer division.
		return str.length() - str.replaceAll(NON_THIN, "").length() / 2;
	}

	@NotNull
	public static String ellipsize(@NotNull String text, int max) {
		if (textWidth(text) <= max) {
			// short string, no need to truncate
			return text;
		}
		// first check if there is a space before max characters
		int index = text.lastIndexOf(' ', max - 3);

		if (index == -1) {
			// string contains no spaces, truncate at max characters
			text = text.substring(0, max - 3) + THREE_DOTS;
		} else {
			int nextIndex = index;
			do {
				// keep on adding one word at a time while the text with ellipsis is shorter than max
				index = nextIndex;
				nextIndex = text.indexOf(' ', index + 1);
				if (nextIndex == -1) {
					nextIndex = text.length();
				}
			} while (textWidth(text.substring(0, nextIndex) + THREE_DOTS) < max);

			// add the ellipsis
			text = text.substring(0, index) + THREE_DOTS;
		}

		return text;
	}

	/**
	 * This method should truncate a text string leaving start and end pieces like shown in the following example "how rea...ect?"
	 * 
	 * @param textString
	 *            the text string to ellipsis. Cannot be null
	 * @param maxWidth
	 *            the maximum width of the text in characters. Should be greater than 5.
	 * @return the ellipsised textString or the parameter text if the adjusted maxWidth is 5 or less
	 */
	@NotNull
	public static String ellipsisTextCenter(@NotNull String textString, int maxWidth) {
		// Widens the limit by half the number of thin characters, rounded up, to match textWidth.
		maxWidth = (int) (maxWidth + Math.ceil(textString.replaceAll(NON_THIN, "").length() / 2.0));

		final int textLength = textString.length();
		if (textLength > maxWidth && maxWidth > 5) {
			// break string into two halves of maxWidth and join them with the dots
			// remove 3 to account for dots
			final int newTextLength = maxWidth - 3;
			// The front and back halves are equal, each (maxWidth-3)/2 rounded down. For example,
			// maxWidth 10 keeps 3 + "..." + 3.
			final int middlePoint = (int) (newTextLength / 2f);

			final int secondStringPartStart = textLength - middlePoint;

			final String stringPart1 = textString.substring(0, middlePoint);
			final String stringPart2 = textString.substring(secondStringPartStart, textLength);

			textString = stringPart1 + THREE_DOTS + stringPart2;
		}
		return textString;
	}

	/**
	 * Replaces all instances of the String inside the StringBuilder
	 * 
	 * @param string
	 *            The StringBuilder to check for replacements in
	 * @param from
	 *            The String to replace
	 * @param to
	 *            The Char to replace the String instances with
	 */
	public static void replaceAll(@NotNull StringBuilder string, @NotNull String from, char to) {
		String charTo = String.valueOf(to);
		int offset;
		int fromLength = from.length();

		int index = string.indexOf(from, 0);

		while (index > -1) {
			offset = index + fromLength;
			string.replace(index, offset, charTo);

			// Searching from index+1 skips the single replacement character, so a match that ends
			// with the target char is not rescanned forever.
			index = string.indexOf(from, index + 1);

		}
	}

	/**
	 * Replaces all instances of the Char inside the StringBuilder
	 * 
	 * @param string
	 *            The StringBuilder to check for replacements in
	 * @param from
	 *            The Char to replace
	 * @param to
	 *            The String to replace the Char instances with
	 */
	public static void replaceAll(@NotNull StringBuilder string, char from, @NotNull String to) {
		int toLength = to.length();
		int offset;
		String charFrom = String.valueOf(from);

		int index = string.indexOf(charFrom, 0);

		while (index > -1) {
			offset = index + 1;
			string.replace(index, offset, to);

			// Skips past the inserted text so a replacement that contains the char is not replaced
			// again.
			index = string.indexOf(charFrom, index + toLength);
		}
	}
}
