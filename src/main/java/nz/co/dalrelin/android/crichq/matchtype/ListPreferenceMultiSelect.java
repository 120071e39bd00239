/*
 * A `ListPreference` that lets several entries be checked at once. Checked state lives in a
 * boolean array parallel to the entries. The stored value is the checked entry values joined by a
 * fixed separator. When the dialog opens, the stored value is parsed back into the array and a
 * snapshot is taken. The dialog's listener edits the array live. On confirm the array is joined
 * and saved; on cancel the snapshot is restored. `getCheckedEntries` turns the same array into a
 * bracketed, quoted list of wicket type codes.
 */
package nz.co.dalrelin.android.crichq.matchtype;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.util.Constants;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ListPreferenceMultiSelect extends ListPreference {

	/**
	 * Delimiter between entry values in the stored string. It is appended literally when joining
	 * but applied as a regular expression when splitting.
	 */
	private static final String SEPARATOR = "OV=I=XseparatorX=I=VO";

	private static final Pattern SEPARATOR_PATTERN = Pattern.compile(SEPARATOR);

	/**
	 * `true` at index i means entry i is checked. It stays null if the preference is built without
	 * entries until `setEntries` is called.
	 */
	private boolean[] clickedDialogEntryIndices;

	/**
	 * Copy of the checked state taken when the dialog opens, so a cancelled dialog can roll back
	 * its edits.
	 */
	private boolean[] temporaryClickedDialogEntryIndices;

	private int index = 0;


	/**
	 * Sizes the checked array from the entries declared in XML, if there are any.
	 */
	public ListPreferenceMultiSelect(@NotNull Context context, @NotNull AttributeSet attrs	) {
	    super(context, attrs);
		if (getEntries() != null && getEntries().length > 0) {
			// Initialise boolean array according to size of entries
			clickedDialogEntryIndices = new boolean[getEntries().length];
		}
	}

	@Override
	public void setEntries(@NotNull CharSequence[] entries) {
		super.setEntries(entries);
		// Initialise boolean array according to size of entries
		clickedDialogEntryIndices = new boolean[entries.length];
	}

	/**
	 * Maps each checked entry value to the wicket code at the same index in `ALL_WICKET_TYPES`, so
	 * that array and the localised wicket strings must line up. If two entries map to codes A and
	 * B, the result is `["A","B"]`; with nothing checked it is `[]`.
	 */
	@NotNull
	public String getCheckedEntries() {
		final StringBuilder checkedWicketTypes = new StringBuilder().append("[");
		final String[] allWicketStrings = CEConstants.CEWicketType.getWicketTypes(getContext());
		final String[] allWicketTypes = Constants.ALL_WICKET_TYPES;
		final CharSequence[] entryValues = getEntryValues();

		for (int i=0; i < entryValues.length; i++) {
			final boolean checked = clickedDialogEntryIndices[i];
			if (checked) {
				for (int j=0; j < allWicketStrings.length; j++) {
					if (entryValues[i].equals(allWicketStrings[j])) {
						checkedWicketTypes.append('"').append(allWicketTypes[j]).append("\",");
					}
				}
			}
		}
		// When anything was appended, the last character is a trailing comma, which is replaced by
		// the closing bracket.
		if (checkedWicketTypes.length() > "[".length()) {
			checkedWicketTypes.deleteCharAt(checkedWicketTypes.length()-1).append("]");
		}
		else {
			checkedWicketTypes.append("]");
		}

		return checkedWicketTypes.toString();
	}

	/**
	 * Only sets matching entries to checked; entries already checked stay checked. Values are
	 * trimmed first, and values with no matching entry are ignored.
	 */
	public void setCheckedEntries(@Nullable List<String> values) {
		final CharSequence[] entryValues = getEntryValues();

		if (values != null) {
			for (String value : values) {
				value = value.trim();
				for (int i=0; i < entryValues.length; i++) {
					if (entryValues[i].equals(value)) {
						clickedDialogEntryIndices[i] = true;
						break;
					}
				}
			}
		}
	}

	/**
	 * Passes null attributes, so no entries exist until `setEntries` is called.
	 */
	public ListPreferenceMultiSelect(@NotNull Context context) {
		this(context, null);
	}

	/**
	 * Fails fast when entries and values are missing or differ in length, because the checked
	 * array is indexed against both.
	 */
	@Override
	protected void onPrepareDialogBuilder(@NotNull AlertDialog.Builder builder) {

		final CharSequence[] entries = getEntries();
		final CharSequence[] entryValues = getEntryValues();

		if (entries == null || entryValues == null
				|| entries.length != entryValues.length) {
			throw new IllegalStateException(
					"ListPreference requires an entries array and an entryValues array which are both the same length");
		}

		restoreCheckedEntries();
		builder.setMultiChoiceItems(entries, clickedDialogEntryIndices,
				new DialogInterface.OnMultiChoiceClickListener() {
					public void onClick(DialogInterface dialog, int which,
										boolean val) {
						clickedDialogEntryIndices[which] = val;
					}
				});
	}

	/**
	 * An empty string yields null, meaning nothing is checked; otherwise the value is split on the
	 * separator, so `"a" + SEPARATOR + "b"` gives `["a","b"]`.
	 */
	@Nullable
	public static String[] parseStoredValue(@NotNull CharSequence val) {
		return "".equals(val) ? null : SEPARATOR_PATTERN
				.split(val.toString());
	}

	/**
	 * Marks each stored value as checked, then snapshots the array for cancel. Unchecked entries
	 * are not cleared here.
	 */
	private void restoreCheckedEntries() {

		final CharSequence[] entryValues = getEntryValues();

		String[] vals = parseStoredValue(getValue());
		if (vals != null) {
			for (String value : vals) {
				value = value.trim();
				for (int i=0; i < entryValues.length; i++) {
					if (entryValues[i].equals(value)) {
						clickedDialogEntryIndices[i] = true;
						break;
					}
				}
			}
		}

		// Mirror the checked entries so a cancelled dialog can restore them
		temporaryClickedDialogEntryIndices = Arrays.copyOf(clickedDialogEntryIndices,
				clickedDialogEntryIndices.length);
	}

	/**
	 * On confirm, each checked value is followed by the separator; with a and c checked, the
	 * result is `"a"+SEP+"c"+SEP`. The change listener receives this buffer before the trailing
	 * separator is stripped, and the value is saved only if the listener accepts it. Any other
	 * close restores the snapshot.
	 */
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		final CharSequence[] entryValues = getEntryValues();
		if (positiveResult && entryValues != null) {
			final StringBuffer value = new StringBuffer();
			for (int i = 0; i < entryValues.length; i++) {
				if (clickedDialogEntryIndices[i]) {
					value.append(entryValues[i]).append(SEPARATOR);
				}
			}

			if (callChangeListener(value)) {
				String val = value.toString();
				// The guard covers the case where nothing is checked, which stores an empty
				// string.
				if (val.length() > 0) {
					val = val.substring(0, val.length() - SEPARATOR.length());
				}
				setValue(val);
			}
		}
		else {
			clickedDialogEntryIndices =
					Arrays.copyOf(temporaryClickedDialogEntryIndices, temporaryClickedDialogEntryIndices.length);
		}
	}

	/**
	 * Marks every entry checked in memory only; nothing is stored until a dialog is confirmed.
	 */
	public void allEntriesChecked() {
		for (int i=0; i<clickedDialogEntryIndices.length; i++) {
			clickedDialogEntryIndices[i] = true;
		}
	}

}
