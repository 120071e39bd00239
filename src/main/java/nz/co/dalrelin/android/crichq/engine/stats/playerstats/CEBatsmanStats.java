/*
 * Holds one batsman's figures for an innings and presents them for the audit screen, the scorecard
 * and live updates. setJson, which both parsing constructors call, fills the inherited runs,
 * balls, boundaries and strike rate from keys that start with "CEBatsmanStats.". It also fills the
 * player, overs faced, dots and dismissal flag, and setOutActionJson rebuilds the dismissal as a
 * wicket ball or a retirement. The audit view methods build list rows, getHowOut turns the stored
 * action into text, and toLiveJson writes a flat object with short keys.
 */
package nz.co.dalrelin.android.crichq.engine.stats.playerstats;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.Locale;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.audit.AuditBattingActionView;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.engine.actions.CEOverAction;
import nz.co.dalrelin.android.crichq.engine.actions.CEOverActionRetire;
import nz.co.dalrelin.android.crichq.engine.actions.CEOverActionWicketBall;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CEPlayer;
import nz.co.dalrelin.android.crichq.match.model.MatchPlayer;
import nz.co.dalrelin.android.crichq.match.server.BatsmanStats;
import nz.co.dalrelin.android.crichq.person.player.Player;
import nz.co.dalrelin.android.crichq.util.UncheckedThrow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class CEBatsmanStats extends BatsmanStats implements PlayerStats {
    private static final String CLASS_JSON_KEY = "CEBatsmanStats";

    private static final String BATTER_ORDER_JSON_KEY = CLASS_JSON_KEY + ".batterOrder";
    private static final String BATTER_JSON_KEY = CLASS_JSON_KEY + ".batter";
    private static final String RUNS_JSON_KEY = CLASS_JSON_KEY + ".runs";
    private static final String BALLS_FACED_JSON_KEY = CLASS_JSON_KEY + ".ballsFaced";
    private static final String OVERS_FACED_JSON_KEY = CLASS_JSON_KEY + ".oversFaced";
    private static final String FOURS_JSON_KEY = CLASS_JSON_KEY + ".fours";
    private static final String SIXES_JSON_KEY = CLASS_JSON_KEY + ".sixes";
    private static final String STRIKE_RATE_JSON_KEY = CLASS_JSON_KEY + ".strikeRate";
    private static final String IS_DISMISSED_JSON_KEY = CLASS_JSON_KEY + ".isDismissed";
    private static final String OUT_ACTION_JSON_KEY = CLASS_JSON_KEY + ".outAction";
    private static final String TIME_IN_PLAY_JSON_KEY = CLASS_JSON_KEY + ".timeInPlay";
    private static final String DOTS_JSON_KEY = CLASS_JSON_KEY + ".dots";
    /**
     * These unprefixed keys are used only by toLiveJson, while the prefixed keys above describe
     * the stored form that setJson reads.
     */
    private static final String BALLS = "balls";
    private static final String NAME = "name";
    private static final String RUNS = "runs";
    private static final String FOURS = "fours";
    private static final String SIXES = "sixes";
    private static final String STRIKE_RATE = "strikeRate";
    private static final String HOW_OUT_TEXT = "howOutText";
    private static final String IS_CAPTAIN = "isCaptain";
    private static final String IS_KEEPER = "isKeeper";
    private static final String ID = "id";

    private CEPlayer batsman;
    private int oversFaced;
    private boolean dismissed;
    /**
     * Null when no dismissal action is stored; otherwise setOutActionJson makes it a wicket ball
     * or a retirement.
     */
    @Nullable
    private CEOverAction outAction;
    private int dots;
    private String outString;

    /**
     * Leaves batsman null and every figure at its default, so setJson must run before anything
     * that reads the player.
     */
    public CEBatsmanStats() {
    }

    /**
     * Creates a Batsman Stats object from serialised JSON.
     *
     * @param jsonObj The Json object containing the batsman's stats.
     */
    public CEBatsmanStats(JSONObject jsonObj) {
        setJson(jsonObj);
    }

    /**
     * Creates a batsman Stats object from a serialised JSON string.
     * @param serializedStatsString Serialised JSON
     */
    public CEBatsmanStats(String serializedStatsString) {
        this(CricEngine.stringToJsonObject(serializedStatsString));
    }

    /**
     * Every field is reassigned, so reuse replaces earlier values. Absent keys give 0 or false,
     * and the strike rate gets NaN as optDouble's default, which getStrikeRateDisplay prints as
     * "NaN".
     */
    public void setJson(@NotNull JSONObject json) {
        batsman = new CEPlayer(json.optJSONObject(BATTER_JSON_KEY));
        runs = json.optInt(RUNS_JSON_KEY);
        ballsFaced = json.optInt(BALLS_FACED_JSON_KEY);
        oversFaced = json.optInt(OVERS_FACED_JSON_KEY);
        fours = json.optInt(FOURS_JSON_KEY);
        sixes = json.optInt(SIXES_JSON_KEY);
        strikeRate = json.optDouble(STRIKE_RATE_JSON_KEY);
        dismissed = json.optBoolean(IS_DISMISSED_JSON_KEY);
        dots = json.optInt(DOTS_JSON_KEY);

        setOutActionJson(json);
    }

    private void setOutActionJson(JSONObject json) {
        // isNull is true for a missing key and for an explicit JSON null, and both clear outAction
        // so a reused object drops an earlier dismissal.
        if (!json.isNull(OUT_ACTION_JSON_KEY)) {
            JSONObject outActionJson = json.optJSONObject(OUT_ACTION_JSON_KEY);
            // The nested action's own wicketType key is the only marker checked: with it the
            // object is read as a wicket ball, and without it as a retirement.
            boolean isWicket = outActionJson.has("CEOverActionWicketBall.wicketType");
            if (isWicket) {
                try {
                    outAction = new CEOverActionWicketBall(outActionJson);
                } catch (JSONException e) {
                    throw UncheckedThrow.throwUncheckedWithLog(this, e);
                }
            } else {
                outAction = new CEOverActionRetire(outActionJson);
            }
        } else {
            outAction = null;
        }
    }

    @Override
    public int getRuns() {
        return runs;
    }

    public int getOversFaced() {
        return oversFaced;
    }

    public int getDots() {
        return dots;
    }

    @Override
    public String getStrikeRateDisplay() {
        // Locale.US keeps a dot as the decimal separator on any device, so a stored 133.3333
        // prints as "133.33".
        return String.format(Locale.US, "%.2f", strikeRate);
    }

    public boolean isDismissed() {
        return dismissed;
    }

    @Nullable
    private CEOverAction getOutAction() {
        return outAction;
    }

    public CEPlayer getBatsman() {
        return batsman;
    }

    @Override
    public CEPlayer getPlayer() {
        return batsman;
    }

    @Override
    public View makeAuditView(View view, LayoutInflater inflater, Activity activity, ViewGroup parent) {
        CEBatsmanStats.ViewHolder holder;

        // A recycled row reuses the holder kept in its tag, so inflation and view lookup happen
        // only for a new row.
        if (view == null) {
            view = inflater.inflate(R.layout.layout_audit_batting_header, parent, false);

            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (CEBatsmanStats.ViewHolder) view.getTag();
        }

        // Populate the data.
        MatchPlayer player = batsman.getMatchPlayer();
        holder.textViewName.setText(player.getShortName());

        int outStatusResId = dismissed ? R.string.audit_batsman_out : R.string.audit_batsman_not_out;
        holder.textViewIsOut.setText(activity.getResources().getString(outStatusResId));

        // The bowler column is filled only for a dismissed batsman and is blanked otherwise, since
        // a recycled row may still show an earlier batsman's bowler.
        if (dismissed) {
            holder.textViewBowlers.setText(outAction.getBowler().getShortName());
        } else {
            holder.textViewBowlers.setText("");
        }
        holder.textViewRuns.setText(String.valueOf(runs));
        return view;
    }

    @Override
    public View makeBallView(View convertView, LayoutInflater inflater, int inningsIndex, Activity activity, ViewGroup parent) {

        // Unlike makeAuditView, this ignores convertView and inflates a fresh layout on each call.
        View view = inflater.inflate(R.layout.layout_audit_batting_ballview, parent, false);
        AuditBattingActionView ballView = (AuditBattingActionView) view.findViewById(R.id.ballview_audit_screen);

        // Set the ballview attributes and render the balls.
        ballView.setAssociatedPlayerId(batsman.getDbId());
        ballView.setActivity(activity);
        ballView.drawFromOverActions(CricEngine.getInstance().getEngineInnings(inningsIndex));
        return view;
    }

    @Override
    public String getHowOut() {
        Context context = AppManager.getInstance().getApplicationContext();
        // Starts from the not-out text, which is kept unless the match type counts a wicket as a
        // dismissal and the action is a wicket ball or a retirement; a null action fails both
        // instanceof checks.
        String howOut = context.getString(R.string.wicket_not_out);
        if(CricEngine.getInstance().getMatchType().isWicketIsDismissal()) {
            if (outAction instanceof CEOverActionWicketBall) {
                howOut = ((CEOverActionWicketBall) outAction).getHowOutString(context);
            } else if (outAction instanceof CEOverActionRetire) {
                howOut = ((CEOverActionRetire) outAction).getHowOutString(context);
            }
        }
        return howOut;
    }

    @Override
    public String getPlayerScorecardName() {
        return batsman.getMatchPlayer().getShortNameWithSymbols();
    }

    @Override
    public String getPlayerImageUrl() {
        String url = null;
        MatchPlayer matchPlayer = batsman.getMatchPlayer();
        Player player = matchPlayer.getPlayer();
        if (player != null) {
            url = player.getImageUrl();
        }
        return url;
    }

    @Override
    public Long getPlayerServerId() {
        String serverId = batsman.getServerId();
        // A server id of "0" maps to null, and any other id is parsed as a Long, so "1234" gives
        // 1234L.
        return serverId.equals("0") ? null : Long.valueOf(serverId);
    }

    @Override
    public boolean isInjured() { return batsman.isInjured(); }

    public JSONObject toLiveJson() throws JSONException {
        JSONObject batsmanStatsJson = new JSONObject();
        Object playerServerId = getPlayerServerId();
        // org.json's put removes the key when given a Java null, so JSONObject.NULL is written
        // instead to keep "id" present as an explicit null.
        batsmanStatsJson.put(ID, playerServerId == null ? JSONObject.NULL : playerServerId);
        batsmanStatsJson.put(NAME, batsman.getName());
        batsmanStatsJson.put(RUNS, runs);
        batsmanStatsJson.put(BALLS, ballsFaced);
        batsmanStatsJson.put(FOURS, fours);
        batsmanStatsJson.put(SIXES, sixes);
        batsmanStatsJson.put(STRIKE_RATE, getStrikeRateDisplay());
        batsmanStatsJson.put(HOW_OUT_TEXT, getHowOut());
        batsmanStatsJson.put(IS_CAPTAIN, batsman.getMatchPlayer().isCaptain());
        batsmanStatsJson.put(IS_KEEPER, batsman.getMatchPlayer().isKeeper());
        return batsmanStatsJson;
    }

    /**
     * Holds the four text views of an audit row; each annotation maps a field to its resource id,
     * and the constructor's bind call fills them.
     */
    static class ViewHolder {
        @Bind(R.id.textView_audit_batsman_name)
        TextView textViewName;

        @Bind(R.id.textView_audit_batsman_out_status)
        TextView textViewIsOut;

        @Bind(R.id.textView_audit_batsman_runs)
        TextView textViewRuns;

        @Bind(R.id.textView_audit_batsman_bowler)
        TextView textViewBowlers;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
