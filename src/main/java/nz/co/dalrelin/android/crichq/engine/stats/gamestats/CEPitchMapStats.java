/*
 * Reads a pitch square, a back square and a bad-bowl flag from an action's JSON and turns them
 * into a PitchMap on request.
 */
package nz.co.dalrelin.android.crichq.engine.stats.gamestats;

import nz.co.dalrelin.android.crichq.pitchmapandwagonwheel.PitchMap;
import nz.co.dalrelin.android.crichq.util.UncheckedThrow;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class CEPitchMapStats {

    protected static final String JKEY_HAS_PITCH_MAPS = "hasPitchMaps";
    protected static final String JKEY_PITCH_SQUARE = "pitchSquare";
    protected static final String JKEY_BACK_SQUARE = "backSquare";
    protected static final String JKEY_BAD_BOWL = "badBowl";

    private int pitchSquare;
    private int backSquare;
    private boolean badBowl;

    /**
     * All three keys are required; a missing or mistyped one raises JSONException, which is
     * rethrown unchecked, so construction fails.
     */
    public CEPitchMapStats(@NotNull JSONObject actionJson) {

        try {
            pitchSquare = actionJson.getInt(JKEY_PITCH_SQUARE);
            backSquare = actionJson.getInt(JKEY_BACK_SQUARE);
            badBowl = actionJson.getBoolean(JKEY_BAD_BOWL);
        } catch (JSONException e) {

            throw UncheckedThrow.throwUncheckedWithLog(this, e);
        }
    }


    /**
     * Builds a new PitchMap from the stored values on every call.
     */
    public PitchMap makePM() {

        return new PitchMap(pitchSquare, backSquare, badBowl);
    }
}
