/*
 * Shows two bowler rows, the current bowler and the opposite bowler, each drawn through its own
 * BowlingRow, plus an optional swap button. Construction reads the XML flag, inflates the layout,
 * binds the views, builds both row helpers and, when the flag is set, inflates the swap button
 * into its column. update takes both bowlers from the engine singleton and uses bowler1IsFacing to
 * choose which row shows which. toggleFacing only flips that flag, so the rows change on the next
 * update call.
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

public class BowlingView extends LinearLayout {
    private BowlingRow bowler1RowHelper;
    private BowlingRow bowler2RowHelper;
    @Bind(R.id.text_name) TextView nameView;
    @Bind(R.id.text_overs) TextView oversView;
    @Bind(R.id.text_maidens) TextView maidensView;
    @Bind(R.id.text_runs) TextView runsView;
    @Bind(R.id.text_wickets) TextView wicketsView;
    @Bind(R.id.text_economy) TextView economyView;
    @Bind(R.id.text_name2) TextView nameView2;
    @Bind(R.id.text_overs2) TextView oversView2;
    @Bind(R.id.text_maidens2) TextView maidensView2;
    @Bind(R.id.text_runs2) TextView runsView2;
    @Bind(R.id.text_wickets2) TextView wicketsView2;
    @Bind(R.id.text_economy2) TextView economyView2;
    @Bind(R.id.swap_column) LinearLayout swapColumnLayout;
    @Nullable private ImageButton swapBowlerButton;
    private boolean bowler1IsFacing = true;

    // Controls whether a swap bowler button is shown; set through the view's XML attributes.
    private boolean addSwapButton;

    /**
     * Without attributes addSwapButton keeps its default of false, so no swap button is inflated.
     */
    public BowlingView(Context context) {
        super(context);
        initView();
    }

    public BowlingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must run before initView, which reads addSwapButton to decide whether to inflate the
        // button.
        initAttrs(attrs);
        initView();
    }

    private void initAttrs (AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.BowlingView);

        // Index 0 is the first attribute of the BowlingView styleable; when the XML leaves it out,
        // the button is added by default.
        addSwapButton = a.getBoolean(0, true);

        // cleanup
        a.recycle();
    }

    private void initView() {
        final LayoutInflater inflate = LayoutInflater.from(getContext());
        final View view = inflate.inflate(R.layout.layout_scoring_bowling_view, this);

        ButterKnife.bind(this, view);

        bowler1RowHelper = new BowlingRow(nameView, oversView, maidensView, runsView, wicketsView, economyView);
        bowler2RowHelper = new BowlingRow(nameView2, oversView2, maidensView2, runsView2, wicketsView2, economyView2);

        if (addSwapButton) {
            inflate.inflate(R.layout.layout_swap_bowler, swapColumnLayout);
            swapBowlerButton = (ImageButton) swapColumnLayout.findViewById(R.id.btn_swap_bowler);
        }
    }

    public void update() {
        CricEngine cricEngine = CricEngine.getInstance();

        // Before the first innings starts nothing is written, so the rows keep what they showed
        // before.
        if (cricEngine.hasFirstInningsStarted()) {
            MatchPlayer bowler = cricEngine.getBowler();
            MatchPlayer oppositeBowler = cricEngine.getOppositeBowler();

            // Example: with bowler1IsFacing false, the top row shows the opposite bowler unmarked
            // and the bottom row shows the current bowler with the facing mark.
            bowler1RowHelper.update((bowler1IsFacing) ? bowler : oppositeBowler, bowler1IsFacing);
            bowler2RowHelper.update((bowler1IsFacing) ? oppositeBowler : bowler, !bowler1IsFacing);
        }
    }

    public void toggleFacing() {
        bowler1IsFacing = !bowler1IsFacing;
    }

    public void hideSwapButton() {
        if (swapBowlerButton != null) {
            // INVISIBLE keeps the button's space in the column so the layout does not shift;
            // nothing happens when no button was inflated.
            swapBowlerButton.setVisibility(View.INVISIBLE);
        }
    }


}
