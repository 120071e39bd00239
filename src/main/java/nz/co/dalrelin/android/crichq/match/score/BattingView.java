/*
 * Shows the two current batsmen as two BattingRow rows and, optionally, a swap button that lets
 * the user choose which row holds the facing batsman. Construction inflates the layout into this
 * view, binds the fields, wraps each row's six text views in a BattingRow, and then adds the swap
 * button if the attribute allows it. update reads the facing and non-facing batsmen from the
 * CricEngine singleton and routes them to the rows according to batsman1IsFacing, which
 * toggleFacing flips.
 */
package nz.co.dalrelin.android.crichq.match.score;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.match.model.MatchPlayer;

import org.jetbrains.annotations.Nullable;

public class BattingView extends LinearLayout {
    /**
     * Read from XML attributes with a default of true; the context-only constructor never reads
     * attributes, so views built that way stay false and get no swap button.
     */
    private boolean addSwapButton;

    @Bind(R.id.text_name)
    TextView nameView;
    @Bind(R.id.text_runs)
    TextView runsView;
    @Bind(R.id.text_balls)
    TextView ballsView;
    @Bind(R.id.text_fours)
    TextView foursView;
    @Bind(R.id.text_sixes)
    TextView sixesView;
    @Bind(R.id.text_strike_rate)
    TextView strikeRateView;

    @Bind(R.id.text_name2)
    TextView nameView2;
    @Bind(R.id.text_runs2)
    TextView runsView2;
    @Bind(R.id.text_balls2)
    TextView ballsView2;
    @Bind(R.id.text_fours2)
    TextView foursView2;
    @Bind(R.id.text_sixes2)
    TextView sixesView2;
    @Bind(R.id.text_strike_rate2)
    TextView strikeRateView2;

    @Bind(R.id.swap_column)
    LinearLayout swapColumnLayout;
    /**
     * Not bound from the layout; it is set only when the swap button layout is inflated, and
     * hideSwapButton nulls it again.
     */
    @Nullable
    ImageButton swapBatsmanButton;

    private BattingRow batsman1RowHelper;
    private BattingRow batsman2RowHelper;

    /**
     * Decides which row shows the facing batsman; a change takes effect on the next update.
     */
    private boolean batsman1IsFacing = true;

    public BattingView(Context context) {
        super(context);
        initView();
    }

    public BattingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must run before initView, which reads addSwapButton.
        initAttrs(attrs);
        initView();
    }

    private void initAttrs(AttributeSet attrs) {
        Context context = getContext();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BattingView);
        // Index 0 of the BattingView styleable array.
        addSwapButton = a.getBoolean(0, true);
        a.recycle();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.layout_scoring_batting_view, this);
        // Binding must come before the row helpers are created, because they capture the bound
        // text views.
        ButterKnife.bind(this, view);

        batsman1RowHelper = new BattingRow(nameView, runsView, ballsView,
                foursView, sixesView, strikeRateView);
        batsman2RowHelper = new BattingRow(nameView2, runsView2, ballsView2,
                foursView2, sixesView2, strikeRateView2);

        if (addSwapButton) {
            inflater.inflate(R.layout.layout_swap_batsman, swapColumnLayout);
            swapBatsmanButton = (ImageButton) swapColumnLayout.findViewById(R.id.btn_swap_batsman);
        }
    }

    /**
     * Does nothing before the first innings starts, leaving the rows and swap button as they were.
     */
    public void update() {
        CricEngine cricEngine = CricEngine.getInstance();
        if (cricEngine.hasFirstInningsStarted()) {
            MatchPlayer facingBatsman = cricEngine.getFacingBatsman();
            MatchPlayer nonFacingBatsman = cricEngine.getNonFacingBatsman();

            int swapButtonState = VISIBLE;
            // With one batsman left, the swap button is hidden and row 1 always shows the facing
            // batsman, whatever batsman1IsFacing says.
            if (cricEngine.isLastManStanding()) {
                swapButtonState = INVISIBLE;
                batsman1RowHelper.update(facingBatsman, true);
                batsman2RowHelper.update(nonFacingBatsman, false);
            } else {
                // Otherwise the flag picks which row gets the facing batsman; for example, after
                // one toggleFacing the facing batsman moves to row 2 and is marked there.
                batsman1RowHelper.update(batsman1IsFacing ? facingBatsman : nonFacingBatsman,
                        batsman1IsFacing);
                batsman2RowHelper.update(batsman1IsFacing ? nonFacingBatsman : facingBatsman,
                        !batsman1IsFacing);
            }

            if (swapBatsmanButton != null) {
                swapBatsmanButton.setVisibility(swapButtonState);
            }
        }
    }

    public void toggleFacing() {
        batsman1IsFacing = !batsman1IsFacing;
    }

    @Nullable
    public ImageButton getSwapBatsmanButton() {
        return swapBatsmanButton;
    }

    /**
     * Dropping the reference means later updates can no longer make the button visible again.
     */
    public void hideSwapButton() {
        if (swapBatsmanButton != null) {
            swapBatsmanButton.setVisibility(INVISIBLE);
        }
        swapBatsmanButton = null;
    }

}
