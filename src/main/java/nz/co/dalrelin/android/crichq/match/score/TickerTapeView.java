/*
 * A strip that shows the engine's ticker tape text in a scrolling TextView. Each call to update
 * reads the match status from the CricEngine singleton. It hides the text while the match is
 * waiting for an innings or has finished. Once the first innings has started, it shows the latest
 * ticker text.
 */
package nz.co.dalrelin.android.crichq.match.score;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.CricEngine;

public class TickerTapeView extends LinearLayout {

    @Bind(R.id.tv_ticker_tape)
    TextView tickerTapeText;


    public TickerTapeView(Context context) {
        super(context);
        initView();
    }

    public TickerTapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.layout_ticker_tape, this);
        ButterKnife.bind(this, v);

        // required for auto ticker scroll
        tickerTapeText.setSelected(true);
    }

    /**
     * In any other state before the first innings starts, neither the visibility nor the text is
     * changed.
     */
    public void update() {
        CricEngine cricEngine = CricEngine.getInstance();
        int status = cricEngine.getMatchStatus();
        if (status == CEConstants.CE_MATCH_STATE_WAITING_FOR_INNINGS || status == CEConstants.CE_MATCH_STATE_FINISHED) {
            tickerTapeText.setVisibility(INVISIBLE);
        } else if (cricEngine.hasFirstInningsStarted()) {
            tickerTapeText.setVisibility(VISIBLE);
            tickerTapeText.setText(cricEngine.getTickerTape());
        }
    }
}
