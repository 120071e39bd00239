/*
 * Stores a match toss as two ints, which team won (1 home, 2 away) and whether it chose to bat or
 * bowl, and turns them into JSON and display text. The winning team is resolved on each call from
 * the match currently held by CricEngine, so that match must be loaded. Short text uses fixed
 * English words, while long text and preference text use localized string resources.
 */
package nz.co.dalrelin.android.crichq.match.model;

import android.content.Context;
import android.preference.Preference;
import android.support.annotation.NonNull;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Locale;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.database.DbEntity;
import nz.co.dalrelin.android.crichq.engine.CricEngine;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "toss")
public class Toss extends DbEntity {

    public static final int DECISION_NONE = 0;
    public static final int DECISION_BAT = 1;
    public static final int DECISION_BOWL = 2;

    /**
     * TOSS_TEAM1_WON maps to the home team and TOSS_TEAM2_WON to the away team.
     */
    public static final int TOSS_NONE = 0;
    public static final int TOSS_TEAM1_WON = 1;
    public static final int TOSS_TEAM2_WON = 2;

    private static final String JKEY_TOSS_DECISION = "team_decision";
    private static final String JKEY_TOSS_WINNING_TEAM = "winning_team_ref";

    private static final String TOSS_BAT = "bat";
    private static final String TOSS_BOWL = "bowl";

    private static final String TOSS_RESULT_FORMAT = "%s won,  chose to %s";

    @DatabaseField
    private int decision;
    @DatabaseField
    private int teamWon;

    public Toss() {
    }

    public Toss(int decision, int teamWon) {
        this.decision = decision;
        this.teamWon = teamWon;
    }

    public MatchTeam getWinningTeam() {
        Match match = CricEngine.getInstance().getMatch();
        // Any value other than TOSS_TEAM1_WON, including TOSS_NONE, resolves to the away team.
        return (teamWon == TOSS_TEAM1_WON) ? match.getHomeTeam() : match.getAwayTeam();
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // The winning team is referenced by its db id; the decision is written as its raw int
        // code.
        json.put(JKEY_TOSS_WINNING_TEAM, getWinningTeam().getDbId());
        json.put(JKEY_TOSS_DECISION, decision);
        return json;
    }

    public int getDecision() {
        return decision;
    }

    public int getTeamWon() {
        return teamWon;
    }

    public boolean hasHomeTeamWon() {
        return teamWon == TOSS_TEAM1_WON;
    }

    /**
     * Home bats first when home won and chose to bat, or away won and chose to bowl. For example,
     * teamWon 2 with decision 2 gives true. TOSS_NONE or DECISION_NONE gives false.
     */
    public boolean isHomeTeamBattingFirst() {
        return (teamWon == TOSS_TEAM1_WON) && (decision == DECISION_BAT) ||
               (teamWon == TOSS_TEAM2_WON) && (decision == DECISION_BOWL);
    }

    public @Nullable String getShortText() {
        String winningTeamName = getWinningTeam().getShortDisplayName();
        String decision = getShortDecisionString();

        // For example, "Club A" winning and batting gives "Club A won,  chose to bat", keeping the
        // format's double space.
        return String.format(TOSS_RESULT_FORMAT, winningTeamName, decision);
    }

    public String getLongText() {
        AppManager appManager = AppManager.getInstance();
        Context applicationContext = appManager.getApplicationContext();
        String decision = getDecisionString();

        return String.format(Locale.US, applicationContext.getString(R.string.toss_text_format),
                             getWinningTeam().getLongDisplayName(), decision);
    }

    public void updateTossText(@NotNull Preference tossPreference) {
        // The title is built as club name, a comma, then team name, unlike getLongDisplayName,
        // which drops the team part when it is empty.
        String title = getWinningTeam().getClubName() + ", " + getWinningTeam().getName();
        tossPreference.setTitle(title);

        String summary = getDecisionString();
        tossPreference.setSummary(summary);
    }

    @NonNull
    private String getShortDecisionString() {
        // Any decision other than DECISION_BAT, including DECISION_NONE, reads as "bowl".
        return (decision == DECISION_BAT) ? TOSS_BAT : TOSS_BOWL;
    }

    @NonNull
    private String getDecisionString() {
        AppManager appManager = AppManager.getInstance();
        Context applicationContext = appManager.getApplicationContext();
        // Stays empty for DECISION_NONE or any unknown code.
        String decision = "";

        if (this.decision == DECISION_BAT) {
            decision = applicationContext.getString(R.string.text_elected_to_bat);
        } else if (this.decision == DECISION_BOWL) {
            decision = applicationContext.getString(R.string.text_elected_to_bowl);
        }
        return decision;
    }
}
