/*
 * Wraps one commentary string read from prefixed JSON and returns it unchanged as the scorecard
 * note text.
 */
package nz.co.dalrelin.android.crichq.engine.stats.gamestats;

import java.io.Serializable;

import nz.co.dalrelin.android.crichq.match.server.Note;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * A Scorecard Note used to store the simple Scorecard commentary
 */
public class CEScorecardCommentary implements Note, Serializable {
    private static final String CLASS_JSON_KEY = "CEScorecardCommentary";
    public static final String SCORECARD_COMMENTARY_JSON_KEY = CLASS_JSON_KEY + ".commentary";

    private String commentary;

    public CEScorecardCommentary(@NotNull JSONObject commentaryJson) {
        // optString returns an empty string for a missing key, so this constructor never leaves
        // the text null.
        commentary = commentaryJson.optString(SCORECARD_COMMENTARY_JSON_KEY);
    }

    @Override
    public String getScorecardNoteString() {
        return commentary;
    }

}
