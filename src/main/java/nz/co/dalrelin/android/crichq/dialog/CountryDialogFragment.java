/*
 * Shows a single-choice list of all countries, sorted by LocationManager, with the country passed
 * to newInstance pre-checked, and reports the tapped country to the hosting activity. The default
 * country travels in the arguments bundle as a Parcelable, so it survives the fragment being
 * re-created.
 */
package nz.co.dalrelin.android.crichq.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.ArrayAdapter;

import nz.co.dalrelin.android.crichq.location.Country;
import nz.co.dalrelin.android.crichq.util.LocationManager;

public class CountryDialogFragment extends DialogFragment {

    private static final String EXTRA_COUNTRY = "EXTRA_COUNTRY";

    private ArrayAdapter<Country> mCountryAdapter;

    public static CountryDialogFragment newInstance(final Country defaultCountry) {
        CountryDialogFragment f = new CountryDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_COUNTRY, defaultCountry);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Country selectedCountry = getArguments().getParcelable(EXTRA_COUNTRY);

        mCountryAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice, LocationManager.INSTANCE.getSortedListCountries());

        // getPosition matches by equals; if the default is null or not in the list it returns -1,
        // and the list opens with nothing checked.
        final int selectedPos = mCountryAdapter.getPosition(selectedCountry);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setSingleChoiceItems(mCountryAdapter, selectedPos, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Country c = mCountryAdapter.getItem(which);
                // The host activity must implement CountryDialogListener, or this cast throws
                // ClassCastException on the first tap.
                CountryDialogListener listener = (CountryDialogListener) getActivity();
                listener.onCountryPicked(c);
            }
        });
        return builder.create();
    }

    public interface CountryDialogListener {
        void onCountryPicked(final Country country);
    }
}
