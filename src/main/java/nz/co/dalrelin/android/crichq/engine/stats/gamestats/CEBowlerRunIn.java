/*
 * Reads a bowler's run-in from engine JSON: whether the bowler is running, the approach and the
 * wicket keeper's position, each under a "CEBowlerRunIn."-prefixed key. The two positions arrive
 * as integers and are mapped to CEConstants enums through their lookup methods. Values are fixed
 * at construction and exposed only through getters.
 */
package nz.co.dalrelin.android.crichq.engine.stats.gamestats;

import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.util.UncheckedThrow;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

// Bowler run-in details read from the engine's JSON
public class CEBowlerRunIn {

    private static final String BOWLER_RUN_IN_CLASS_JSON_KEY = "CEBowlerRunIn";
    private static final String BOWLER_RUN_IN_RUNNING = BOWLER_RUN_IN_CLASS_JSON_KEY + ".running";
    private static final String BOWLER_RUN_IN_BOWLER_APPROACH = BOWLER_RUN_IN_CLASS_JSON_KEY + ".bowlerApproach";
    private static final String BOWLER_RUN_IN_WICKET_KEEPER_POSITION = BOWLER_RUN_IN_CLASS_JSON_KEY + ".wicketKeeperPosition";

    private boolean running;
    private CEConstants.CEBowlerApproach bowlerApproach;
    private CEConstants.CEWicketKeeperPosition wicketKeeperPosition;

    public CEBowlerRunIn(@NotNull JSONObject bowlerRunInJson) {
        // get* methods, unlike opt*, throw JSONException when a key is missing or has the wrong
        // type, so all three keys are required.
        try {
            this.running = bowlerRunInJson.getBoolean(BOWLER_RUN_IN_RUNNING);
            this.bowlerApproach = CEConstants.CEBowlerApproach.lookup(bowlerRunInJson.getInt(BOWLER_RUN_IN_BOWLER_APPROACH));
            this.wicketKeeperPosition = CEConstants.CEWicketKeeperPosition.lookup(bowlerRunInJson.getInt(BOWLER_RUN_IN_WICKET_KEEPER_POSITION));
        } catch (JSONException e) {
            // The checked JSONException is rethrown unchecked through UncheckedThrow, so the
            // constructor declares no throws clause.
            throw UncheckedThrow.throwUncheckedWithLog(this, e);
        }
    }

    public boolean isRunning() {
        return running;
    }

    public CEConstants.CEBowlerApproach getBowlerApproach() {
        return bowlerApproach;
    }

    public CEConstants.CEWicketKeeperPosition getWicketKeeperPosition() {
        return wicketKeeperPosition;
    }
}
