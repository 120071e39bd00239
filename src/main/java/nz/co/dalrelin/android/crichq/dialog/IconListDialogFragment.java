/*
 * Shows a titled dialog whose body is a vertical list of buttons, each with its own text, tinted
 * icon and click listener. Callers create it with a title string id, then call addItem once per
 * row before the dialog is built. onCreateDialog walks itemIds in insertion order and looks up
 * each row's icon and listener by the same text id. The title survives re-creation through the
 * arguments bundle, while the rows live only in fields.
 */
package nz.co.dalrelin.android.crichq.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;

import nz.co.dalrelin.android.crichq.R;

@SuppressLint("InflateParams")
public class IconListDialogFragment extends DialogFragment {
    private static final String EXTRA_TITLE_ID = "EXTRA_TITLE_ID";

    private int titleId;

    /**
     * Items are kept in fields, not in the arguments bundle, so a fragment re-created by the
     * system has none and dismisses itself.
     */
    private ArrayList<Integer> itemIds = new ArrayList<>();
    private HashMap<Integer, Integer> drawablesList = new HashMap<>();
    private HashMap<Integer, View.OnClickListener> clickListeners = new HashMap<>();

    /**
     * Create a new instance of the IconListDialogFragment.
     */
    public static IconListDialogFragment newInstance(final int titleId) {
        IconListDialogFragment f = new IconListDialogFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_TITLE_ID, titleId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must come from newInstance; otherwise getArguments returns null and this
        // line throws.
        titleId = getArguments().getInt(EXTRA_TITLE_ID);
        // A non-null saved state means the system re-created this fragment without its rows, so it
        // closes instead of showing an empty list.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout listLayout = (LinearLayout) inflater.inflate(R.layout.dialog_layout_icon_list, null);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        // With no rows added the loop does nothing, and the dialog shows only its title.
        for (Integer itemId : itemIds) {
            RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.item_icon_list_dialog, null);
            Button itemButton = (Button) layout.findViewById(R.id.optionItem);

            // itemId is a string resource id, so setText(int) resolves it to the label.
            itemButton.setText(itemId);
            // Tint the icon with the button's text colour
            Drawable icon = ContextCompat.getDrawable(getActivity(), drawablesList.get(itemId)).mutate();
            icon.setColorFilter(new PorterDuffColorFilter(itemButton.getCurrentTextColor(), PorterDuff.Mode.MULTIPLY));
            itemButton.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            // The button's view id is set to the label's string id, so each row can be found by
            // its text resource.
            itemButton.setId(itemId);
            itemButton.setOnClickListener(clickListeners.get(itemId));
            listLayout.addView(layout, params);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(titleId);
        builder.setView(listLayout);

        return builder.create();
    }

    /**
     * Add Item to being displayed on Dialog
     *
     * @param itemTextId     Text of item (id of string)
     * @param iconId         Drawable for item
     * @param clickListener  OnClickListener for item
     */
    public void addItem(final int itemTextId, @DrawableRes final int iconId, final View.OnClickListener clickListener) {
        // itemTextId keys all three collections. Adding the same id twice lists two rows, and both
        // use the last icon and listener given.
        itemIds.add(itemTextId);
        drawablesList.put(itemTextId, iconId);
        clickListeners.put(itemTextId, clickListener);
    }

}
