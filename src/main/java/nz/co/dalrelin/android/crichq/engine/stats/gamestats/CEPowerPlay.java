/*
 * Holds one power-play span of an innings (start and end overs, innings id, power-play id and
 * type) read from prefixed JSON keys. The same object renders itself as an audit list row that
 * recycles the note header layout, as a scorecard line and as a short label. It can also produce
 * the event that removes it and a compact JSON form.
 */
package nz.co.dalrelin.android.crichq.engine.stats.gamestats;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;
import java.util.Locale;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.events.CETimeEvent;
import nz.co.dalrelin.android.crichq.match.actions.powerplay.CERemovePowerPlayEvent;
import nz.co.dalrelin.android.crichq.match.server.PowerPlay;

import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class CEPowerPlay implements PowerPlay, AuditableEngineStats, DeletableGameStat, Serializable {
    private static final String CLASS_JSON_KEY = "CEPowerPlay";

    private static final String START_OVER_JSON_KEY = CLASS_JSON_KEY + ".startOver";
    private static final String END_OVER_JSON_KEY = CLASS_JSON_KEY + ".endOver";
    private static final String INNINGS_ID_JSON_KEY = CLASS_JSON_KEY + ".inningsId";
    private static final String POWER_PLAY_JSON_KEY = CLASS_JSON_KEY + ".powerPlayId";
    private static final String TYPE_JSON_KEY = CLASS_JSON_KEY + ".type";

    /**
     * Header text, start over, end over, then type in brackets; overs 1 and 6 give "<header> 1 - 6
     * (<type>)".
     */
    private static final String SCORECARD_POWERPLAY_FORMAT = "%s %d - %d (%s)";
    private static final String AUDIT_POWERPLAY_FORMAT = "%d-%d";

    /**
     * toJson writes these short keys, not the prefixed ones the JSON constructor reads, and leaves
     * out the innings and power-play ids.
     */
    private static final String JKEY_START_OVER = "start_over";
    private static final String JKEY_END_OVER = "end_over";
    private static final String JKEY_TYPE = "type";

    private int startOver;
    private int endOver;
    private int inningsId;
    private int powerPlayId;
    private CEConstants.CEPowerPlayType type;

    public CEPowerPlay() {

    }

    /**
     * optInt yields 0 for an absent key, so a partial object still builds; the type is whatever
     * CEPowerPlayType.lookup returns for that int.
     */
    public CEPowerPlay(JSONObject jObj) {
        this.startOver = jObj.optInt(START_OVER_JSON_KEY);
        this.endOver = jObj.optInt(END_OVER_JSON_KEY);
        this.inningsId = jObj.optInt(INNINGS_ID_JSON_KEY);
        this.powerPlayId = jObj.optInt(POWER_PLAY_JSON_KEY);
        this.type = CEConstants.CEPowerPlayType.lookup(jObj.optInt(TYPE_JSON_KEY));
    }

    /**
     * A header row is inflated and tagged with a CENote.ViewHolder only when convertView is null;
     * otherwise the tag is cast back, so any recycled view passed in must carry that holder type.
     */
    public View makeAuditView(int totalOvers, LayoutInflater inflater, Activity parentActivity, @Nullable View convertView,
            ViewGroup parent) {
        final CENote.ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_audit_note_header, parent, false);
            viewHolder = new CENote.ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (CENote.ViewHolder) convertView.getTag();
        }

        viewHolder.textViewNoteText.setText(getPowerPlayString(parentActivity));
        // Locale.US keeps the digits ASCII; overs 1 and 6 give "1-6".
        viewHolder.textViewNoteOvers.setText(String.format(Locale.US, AUDIT_POWERPLAY_FORMAT, this.startOver, this.endOver));

        return convertView;
    }

    /**
     * Deletion is expressed as an event naming this power play's id and innings id, not by
     * changing this object.
     */
    @Override
    public CETimeEvent getDeletableGameStat() {
        return new CERemovePowerPlayEvent(this.getPowerPlayId(), this.getInningsId());
    }

    public int getPowerPlayId() {
        return powerPlayId;
    }

    public int getInningsId() {
        return inningsId;
    }

    public String getScorecardPowerPlayString() {
        // Resources come from the application context held by AppManager, so no caller context is
        // needed.
        final Context app = AppManager.getInstance().getApplicationContext();

        return String.format(Locale.US, SCORECARD_POWERPLAY_FORMAT, app.getResources().getString(
                R.string.header_add_power_play_overs), this.startOver, this.endOver, this.type.getDisplayText());
    }

    public String getPowerPlayString(Context context) {
        // The header string and the type text are joined with no separator added here.
        return context.getResources().getString(R.string.header_power_play) + this.type.getDisplayText();
    }

    public JSONObject toJson() throws JSONException {
        JSONObject powerPlayJson = new JSONObject();

        powerPlayJson.put(JKEY_START_OVER, startOver);
        powerPlayJson.put(JKEY_END_OVER, endOver);
        powerPlayJson.put(JKEY_TYPE, type.getValue());
        return powerPlayJson;
    }
}
