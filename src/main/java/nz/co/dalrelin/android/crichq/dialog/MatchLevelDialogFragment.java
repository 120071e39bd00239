/*
 * Shows a single-choice list of the official match levels, with the level passed to newInstance
 * pre-checked, and reports the tapped level to the hosting activity. The default level is stored
 * in the arguments bundle as a Serializable, so it survives the fragment being re-created.
 */
package nz.co.dalrelin.android.crichq.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.ArrayAdapter;

import nz.co.dalrelin.android.crichq.fixture.MatchLevel;

public class MatchLevelDialogFragment extends DialogFragment {

    private static final String EXTRA_MATCH_LEVEL = "EXTRA_MATCH_LEVEL";

    private ArrayAdapter<MatchLevel> matchLevelAdapter;

    public static MatchLevelDialogFragment newInstance(final MatchLevel matchLevel) {
        MatchLevelDialogFragment f = new MatchLevelDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_MATCH_LEVEL, matchLevel);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final MatchLevel selectedMatchLevel = (MatchLevel) getArguments().getSerializable(EXTRA_MATCH_LEVEL);

        matchLevelAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_list_item_single_choice, MatchLevel.getOfficialMatchLevelValues());

        // getPosition matches by equals; a null level, or one outside the official values, gives
        // -1, and the list opens with nothing checked.
        final int selectedPos = matchLevelAdapter.getPosition(selectedMatchLevel);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setSingleChoiceItems(matchLevelAdapter, selectedPos, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                MatchLevel ml = matchLevelAdapter.getItem(which);
                // The host activity must implement MatchLevelDialogListener, or this cast throws
                // ClassCastException when an item is tapped.
                MatchLevelDialogListener listener = (MatchLevelDialogListener) getActivity();
                listener.onMatchLevelPicked(ml);
            }
        });
        return builder.create();
    }

    public interface MatchLevelDialogListener {
        void onMatchLevelPicked(final MatchLevel matchLevel);
    }
}
