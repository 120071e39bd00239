/*
 * Holds one bowler's figures for an innings and turns them into display strings, a live-score JSON
 * object and list rows. The figures are restored from a JSON object whose keys carry the
 * "CEBowlerStats." prefix. The JSON constructor is the path that fills every field, including the
 * bowler, which the name, id and JSON methods read through its match player. makeAuditView fills a
 * recycled summary row through ViewHolder, and makeBallView draws the bowler's deliveries from the
 * engine's innings. Maidens, runs and wickets are fields inherited from BowlerStats.
 */
package nz.co.dalrelin.android.crichq.engine.stats.playerstats;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.audit.AuditBowlingActionView;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CEPlayer;
import nz.co.dalrelin.android.crichq.match.model.MatchPlayer;
import nz.co.dalrelin.android.crichq.match.server.BowlerStats;
import nz.co.dalrelin.android.crichq.person.player.Player;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class CEBowlerStats extends BowlerStats implements PlayerStats {
    @NotNull
    private static final String INVALID_AVERAGE = "-";
    /**
     * Prefix for the persistence keys below, which keeps them apart from the unprefixed keys that
     * toLiveJson writes.
     */
    private static final String CLASS_JSON_KEY = "CEBowlerStats";
    private static final String LEGAL_BALLS_BOWLED_JSON_KEY
            = CLASS_JSON_KEY + ".legalBallsBowled";
    private static final String BALLS_BOWLED_INCOMPLETE_OVER_JSON_KEY
            = CLASS_JSON_KEY + ".ballsBowledIncompleteOver";
    private static final String OVERS_BOWLED_JSON_KEY = CLASS_JSON_KEY + ".oversBowled";
    private static final String BALLS_BOWLED_JSON_KEY = CLASS_JSON_KEY + ".ballsBowled";
    private static final String MAIDENS_JSON_KEY = CLASS_JSON_KEY + ".maidens";
    private static final String RUNS_JSON_KEY = CLASS_JSON_KEY + ".runs";
    private static final String WICKETS_JSON_KEY = CLASS_JSON_KEY + ".wickets";
    private static final String WIDES_JSON_KEY = CLASS_JSON_KEY + ".wides";
    private static final String NO_BALLS_JSON_KEY = CLASS_JSON_KEY + ".noBalls";
    private static final String AVERAGE_JSON_KEY = CLASS_JSON_KEY + ".average";
    private static final String ECONOMY_JSON_KEY = CLASS_JSON_KEY + ".economy";
    private static final String BOWLER_JSON_KEY = CLASS_JSON_KEY + ".bowler";
    private static final String DOT_BALL_BOWLED_JSON_KEY = CLASS_JSON_KEY + ".dotBallBowled";
    /**
     * Keys of the live JSON written by toLiveJson; unlike the keys above, they carry no class
     * prefix.
     */
    private static final String ID = "id";
    private static final String OVERS = "overs";
    private static final String MAIDENS = "maidens";
    private static final String RUNS = "runs";
    private static final String WICKETS = "wickets";
    private static final String RUNS_PER_OVER = "runsPerOver";
    private static final String AVERAGE = "average";
    private static final String NAME = "name";
    private static final String WIDES = "wides";
    private static final String NO_BALLS = "noBalls";
    private static final String IS_CAPTAIN = "isCaptain";
    private static final String IS_KEEPER = "isKeeper";
    private CEPlayer bowler;
    /**
     * Overs as text, built once in a constructor and shown unchanged by getOversStr, the audit row
     * and the live JSON.
     */
    private final String oversAndBallsBowled;
    private int oversBowled;
    private int ballsBowled;
    private int legalBallsBowled;
    private int ballsBowledIncompleteOver;
    private int wides;
    private int noBalls;
    private int dotBallBowled;
    private float average;
    private float economy;
    private long dbId;

    /**
     * Leaves bowler null and the overs text "-1", so methods that read bowler need an instance
     * from the JSON constructors.
     */
    public CEBowlerStats() {
        this.oversAndBallsBowled = "-1";
    }

    /**
     * Parses the string with CricEngine.stringToJsonObject and hands the result to the JSON
     * constructor.
     */
    public CEBowlerStats(String data) {
        this(CricEngine.stringToJsonObject(data));
    }

    /**
     * Missing int keys read as 0 and missing float keys as NaN, because of optInt and optDouble.
     */
    public CEBowlerStats(JSONObject json) {
        this.ballsBowled = json.optInt(BALLS_BOWLED_JSON_KEY);
        this.ballsBowledIncompleteOver = json.optInt(BALLS_BOWLED_INCOMPLETE_OVER_JSON_KEY);
        this.oversBowled = json.optInt(OVERS_BOWLED_JSON_KEY);
        this.legalBallsBowled = json.optInt(LEGAL_BALLS_BOWLED_JSON_KEY);
        this.maidens = json.optInt(MAIDENS_JSON_KEY);
        this.runs = json.optInt(RUNS_JSON_KEY);
        this.wickets = json.optInt(WICKETS_JSON_KEY);
        this.wides = json.optInt(WIDES_JSON_KEY);
        this.noBalls = json.optInt(NO_BALLS_JSON_KEY);
        this.average = (float) json.optDouble(AVERAGE_JSON_KEY);
        this.economy = (float) json.optDouble(ECONOMY_JSON_KEY);

        // Built from the object nested under the bowler key; optJSONObject gives null when that
        // key is absent.
        this.bowler = new CEPlayer(json.optJSONObject(BOWLER_JSON_KEY));

        // The digits after the point are the sum of legal balls and incomplete-over balls, so
        // oversBowled 3, legalBallsBowled 2 and ballsBowledIncompleteOver 1 give "3.3".
        int totalBalls = this.legalBallsBowled + this.ballsBowledIncompleteOver;
        this.oversAndBallsBowled = Integer.toString(this.oversBowled)
                + "."
                + Integer.toString(totalBalls);
        this.dotBallBowled = json.optInt(DOT_BALL_BOWLED_JSON_KEY);
    }

    /**
     * Uses double division, so with no balls bowled it gives NaN for zero runs and Infinity for
     * any positive runs.
     */
    public double getRunPerBall() {
        return (double)runs / ballsBowled;
    }

    public double getAverage() {
        return average;
    }

    @Override
    public String getAverageDisplay() {
        // Only a positive average is shown, with two decimals, so 23.456 gives "23.46". Zero, a
        // negative value or the NaN read from a missing key gives "-".
        return average > 0 ?
                String.format(Locale.US, "%.2f", average) :
                INVALID_AVERAGE;
    }

    @Override
    public String getPlayerImageUrl() {
        // Stays null when the match player has no Player attached.
        String imageUrl = null;
        MatchPlayer player = bowler.getMatchPlayer();
        Player engineBattingPlayer = player.getPlayer();
        if (engineBattingPlayer != null) {
            imageUrl = engineBattingPlayer.getImageUrl();
        }

        return imageUrl;
    }

    @Override
    public String getPlayerShortName() {
        return bowler.getMatchPlayer().getShortName();
    }

    public int getBallsBowled() {
        return ballsBowled;
    }

    public int getOversBowled() {
        return oversBowled;
    }

    @Override
    public int getMaidens() {
        return maidens;
    }

    @Override
    public int getRuns() {
        return runs;
    }

    @Override
    public int getWickets() {
        return wickets;
    }

    public int getWides() {
        return wides;
    }

    public int getNoBalls() {
        return noBalls;
    }

    public float getEconomy() {
        return economy;
    }

    @Override
    public String getEconomyDisplay() {
        // Always uses two decimals and has no placeholder case, so 4.5 gives "4.50" and the NaN
        // from a missing key gives "NaN".
        return String.format(Locale.US, "%.2f", economy);
    }

    public boolean isOverCap(int cap) {
        // a cap of -1 means no overs limit applies
        boolean bowlingCapNotApplicable = -1 == cap;

        // The test is strictly greater, so with cap 4, five overs bowled gives true and four gives
        // false; cap -1 always gives false.
        return !bowlingCapNotApplicable && oversBowled > cap;
    }

    @Override
    public String getOversStr() {
        return oversAndBallsBowled;
    }

    @Override
    public Long getPlayerServerId() {
        String serverIdString = bowler.getServerId();
        // The text "0" maps to null. Any other value is parsed by Long.valueOf, which throws
        // NumberFormatException on text that is not a number.
        return serverIdString.equals("0") ? null : Long.valueOf(serverIdString);
    }

    @Override
    public boolean isInjured() {
        return bowler.isInjured();
    }

    @Override
    public String getExtrasDisplay() {
        // Lists only non-zero extras: 2 wides and 1 no ball give "(2w, 1nb)", 3 wides alone give
        // "(3w)", and none give "-".
        List<String> extras = new ArrayList<>();
        if (wides > 0) {
            extras.add(wides + "w");
        }
        if (noBalls > 0) {
            extras.add(noBalls + "nb");
        }
        return extras.isEmpty() ? "-" : "(" + TextUtils.join(", ", extras) + ")";
    }

    @Override
    public CEPlayer getPlayer() {
        return bowler;
    }

    @Nullable
    @Override
    public View makeAuditView(@Nullable View convertView,
                              LayoutInflater layoutInflater,
                              Activity activity,
                              ViewGroup parent)
    {
        ViewHolder vh;
        // A new row inflates the header layout and stores its holder as the view tag, and a
        // recycled row reads that tag back. A convertView passed in must therefore be a row made
        // by this method.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.layout_audit_bowling_header,
                    parent, false);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        MatchPlayer player = bowler.getMatchPlayer();
        vh.textViewName.setText(player.getShortName());
        vh.textViewOver.setText(oversAndBallsBowled);
        vh.textViewMaiden.setText(String.valueOf(maidens));
        vh.textViewWide.setText(String.valueOf(wides));
        vh.textViewNoBall.setText(String.valueOf(noBalls));
        vh.textViewWicket.setText(String.valueOf(wickets));
        vh.textViewRuns.setText(String.valueOf(runs));

        return convertView;
    }

    /**
     * Keeps the row's TextViews so recycled rows skip the lookups; ButterKnife.bind in the
     * constructor fills the annotated fields through the companion binder.
     */
    static class ViewHolder {
        @Bind(R.id.textView_audit_bowler_name)
        TextView textViewName;
        @Bind(R.id.textView_audit_bowler_overs)
        TextView textViewOver;
        @Bind(R.id.textView_audit_bowler_maidens)
        TextView textViewMaiden;
        @Bind(R.id.textView_audit_bowler_wides)
        TextView textViewWide;
        @Bind(R.id.textView_audit_bowler_no_balls)
        TextView textViewNoBall;
        @Bind(R.id.textView_audit_bowler_wickets)
        TextView textViewWicket;
        @Bind(R.id.textView_audit_bowler_runs)
        TextView textViewRuns;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public CEPlayer getBowler() {
        return this.bowler;
    }

    @Override
    public View makeBallView(View convertView,
                             LayoutInflater layoutInflater,
                             int inningsId,
                             Activity activity,
                             ViewGroup parent)
    {
        // convertView is not reused here; every call inflates a new layout.
        View view = layoutInflater.inflate(R.layout.layout_audit_bowling_ballview,
                parent,
                false);

        AuditBowlingActionView ballView =
                (AuditBowlingActionView) view.findViewById(R.id.ballview_audit_screen);
        // The drawing is tied to this bowler by database id and takes its overs from the innings
        // that the CricEngine instance holds for inningsId.
        ballView.setAssociatedPlayerId(bowler.getDbId());
        ballView.setActivity(activity);
        ballView.drawFromOverActions(CricEngine.getInstance().getEngineInnings(inningsId));

        return view;
    }

    /**
     * Builds the flat live-score object; average and runs per over go out as the same formatted
     * strings the display methods return.
     */
    public JSONObject toLiveJson() throws JSONException {
        JSONObject json = new JSONObject();

        Long id = getPlayerServerId();
        // A missing server id is written as JSONObject.NULL, so the id key is still present.
        json.put(ID, id == null ? JSONObject.NULL : id);

        json.put(NAME, bowler.getName());
        json.put(OVERS, oversAndBallsBowled);
        json.put(RUNS, runs);
        json.put(MAIDENS, maidens);
        json.put(WICKETS, wickets);
        json.put(RUNS_PER_OVER, getEconomyDisplay());
        json.put(AVERAGE, getAverageDisplay());
        json.put(WIDES, wides);
        json.put(NO_BALLS, noBalls);
        json.put(IS_CAPTAIN, bowler.getMatchPlayer().isCaptain());
        json.put(IS_KEEPER, bowler.getMatchPlayer().isKeeper());

        return json;
    }

    @Override
    public String getPlayerScorecardName() {
        return bowler.getMatchPlayer().getShortNameWithSymbols();
    }
}
