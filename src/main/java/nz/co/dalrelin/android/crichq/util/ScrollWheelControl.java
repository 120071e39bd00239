/*
 * A compound control that inflates a Gallery between left and right buttons and shows a list of
 * strings as a horizontal picker. The Gallery's adapter reads textList directly, and addTextItems
 * appends to it and refreshes the adapter. When the selection changes, the button at an end is
 * greyed out and the event is forwarded to an optional external listener. The buttons fling the
 * Gallery one way or the other.
 */
package nz.co.dalrelin.android.crichq.util;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nz.co.dalrelin.android.crichq.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ScrollWheelControl extends LinearLayout {
    /**
     * Shared by reference with optionAdapter, so changes show up once the adapter is notified.
     */
    private final ArrayList<String> textList = new ArrayList<String>();
    @Nullable
    private ArrayAdapter<String> optionAdapter = null;
    @Nullable
    private AdapterView.OnItemSelectedListener itemSelectedListener = null;

    /**
     * Used when the control is created in code; it inflates the layout like the other constructors.
     */
    public ScrollWheelControl(Context context) {
		super(context);
		initView(context);
	}
	
    public ScrollWheelControl(@NotNull Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

    public ScrollWheelControl(@NotNull Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

    /**
     * The inflated layout must contain a Gallery with id gOptionSelect and Buttons with ids
     * btnLeft and btnRight, because they are looked up and cast without checks.
     */
    public void initView(@NotNull final Context context) {
        View.inflate(context, R.layout.scroll_wheel_control, this);

        optionAdapter = new ArrayAdapter<String>(
                context,
                android.R.layout.simple_gallery_item,
                textList) {

            @Override
            public View getView(int position, View convertView,
                        ViewGroup parent) {
                // Centres each item's text and stretches it to fill its Gallery cell; views that
                // are not TextViews pass through unchanged.
                View v = super.getView(position, convertView, parent);
                if (v instanceof TextView) {
                    TextView txt = (TextView) v;
                    Gallery.LayoutParams glp = new Gallery.LayoutParams(
                            Gallery.LayoutParams.MATCH_PARENT,
                            Gallery.LayoutParams.MATCH_PARENT
                    );
                    txt.setGravity(Gravity.CENTER);
                    txt.setLayoutParams(glp);
                }
                return v;
            }
        };
        optionAdapter.notifyDataSetChanged();

        final Gallery g = (Gallery) findViewById(R.id.gOptionSelect);
        g.setAdapter(optionAdapter);
        final Button btnLeft = (Button) findViewById(R.id.btnLeft);
        final Button btnRight = (Button) findViewById(R.id.btnRight);

        g.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> list, View view, int position, long id) {
                // Greys the right button on the last item and the left button on the first. For
                // example, with 5 items, position 4 greys only the right button, and with a single
                // item both buttons grey out.
                if (position >= textList.size() - 1) {
                    btnRight.setTextColor(Color.GRAY);
                } else {
                    btnRight.setTextColor(Color.WHITE);
                }

                if (position == 0) btnLeft.setTextColor(Color.GRAY);
                else btnLeft.setTextColor(Color.WHITE);

                // Runs after the button colours are updated. Nothing is forwarded while no
                // listener is set.
                if (itemSelectedListener != null)
                    itemSelectedListener.onItemSelected(list, view, position, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        btnLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Positive x-velocity flings toward earlier items and negative toward later ones;
                // both motion events are passed as null.
                g.onFling(null, null, 2000, 0);
            }
        });

        btnRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                g.onFling(null, null, -2000, 0);
            }
        });
    }

    /**
     * Replaces any earlier listener, and null stops forwarding.
     */
    public void setOnItemListener(AdapterView.OnItemSelectedListener setItemSelectedListener) {
        this.itemSelectedListener = setItemSelectedListener;
    }

    public void setSelection(int pos) {
        Gallery g = (Gallery) findViewById(R.id.gOptionSelect);
        g.setSelection(pos);
    }
    
    /**
     * Appends items, keeping duplicates, then notifies the adapter so the Gallery redraws.
     */
    public void addTextItems(List<String> list) {
        textList.addAll(list);
        if (optionAdapter != null) optionAdapter.notifyDataSetChanged();
    }

}
