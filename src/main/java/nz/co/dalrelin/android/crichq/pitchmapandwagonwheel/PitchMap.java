/*
 * Serializable record of a delivery's pitch-map data (pitch square, back square and a bad-bowl
 * flag), with conversion to and from JSON.
 */
package nz.co.dalrelin.android.crichq.pitchmapandwagonwheel;

import java.io.Serializable;

import nz.co.dalrelin.android.crichq.util.UncheckedThrow;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class PitchMap implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String JKEY_BACK_SQUARE = "back_square";
	public static final String JKEY_BAD_BOWL = "bad_bowl";
	public static final String JKEY_PITCH_SQUARE = "pitch_square";

	private int pitchSquare;
	private int backSquare;
	private boolean badBowl;

	public PitchMap(final int pitchSquare, final int backSquare, final boolean badBowl) {
		setPitchSquare(pitchSquare);
		setBackSquare(backSquare);
		setBadBowl(badBowl);
	}

	/**
	 * Reads the CEOverActionBall.-prefixed keys. A missing key or a wrong type raises
	 * JSONException, which goes to UncheckedThrow.throwUncheckedWithLog; the result is thrown, so
	 * this constructor declares no checked exception.
	 */
	public PitchMap(final JSONObject pmJson) {
		try {
			backSquare = pmJson.getInt("CEOverActionBall.backSquare");
			badBowl = pmJson.getBoolean("CEOverActionBall.badBowl");
			pitchSquare = pmJson.getInt("CEOverActionBall.pitchSquare");
		} catch (JSONException e) {
            throw UncheckedThrow.throwUncheckedWithLog(this, e);
		}
	}

    /**
     * Writes the three fields under the JKEY_ constants. Unlike the JSON constructor, it passes
     * JSONException on to the caller.
     */
    public @NotNull JSONObject toJson() throws JSONException {
        final JSONObject jPitchMap = new JSONObject();

        jPitchMap.put(JKEY_BACK_SQUARE, backSquare);
        jPitchMap.put(JKEY_BAD_BOWL, badBowl);
        jPitchMap.put(JKEY_PITCH_SQUARE, pitchSquare);

        return jPitchMap;
    }

	public int getPitchSquare() {
		return pitchSquare;
	}

	public void setPitchSquare(final int pitchSquare) {
		this.pitchSquare = pitchSquare;
	}

	public int getBackSquare() {
		return backSquare;
	}

	public void setBackSquare(final int backSquare) {
		this.backSquare = backSquare;
	}

	public boolean isBadBowl() {
		return badBowl;
	}

	public void setBadBowl(final boolean badBowl) {
		this.badBowl = badBowl;
	}
}
