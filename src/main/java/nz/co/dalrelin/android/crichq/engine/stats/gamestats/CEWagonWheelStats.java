/*
 * Reads the four wagon-wheel measurements of one action from JSON and turns them into a WagonWheel
 * of NORMAL type.
 */
package nz.co.dalrelin.android.crichq.engine.stats.gamestats;

import nz.co.dalrelin.android.crichq.pitchmapandwagonwheel.WagonWheel;
import nz.co.dalrelin.android.crichq.util.UncheckedThrow;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class CEWagonWheelStats {
    protected static final String JKEY_HIT_ANGLE_RADS = "hitAngleRads";
    protected static final String JKEY_HEIGHT_SLIDER_PROPORTION = "heightSliderProportion";
    protected static final String JKEY_CUT_SLIDER_PROPORTION = "cutSliderProportion";
    protected static final String JKEY_ELLIPSE_PROPORTION = "ellipseProportion";
    protected static final String JKEY_ARC_SECTOR = "arcSector";
    protected static final String JKEY_HAS_WAGON_WHEELS = "hasWagonWheels";



    /**
     * All four values are stored exactly as read, with no range check on the angle or the
     * proportions.
     */
    private float hitAngleRads;

    private float heightSliderProportion;


    private float cutSliderProportion;


    private float ellipseProportion;

    public CEWagonWheelStats(@NotNull JSONObject actionJson) {
        // getDouble, unlike optDouble, throws when a key is absent or not numeric, so construction
        // fails instead of leaving a field at a default. The JSONException goes to UncheckedThrow
        // and its result is thrown, so callers need no checked handling.
        try {
            hitAngleRads = (float) actionJson.getDouble(JKEY_HIT_ANGLE_RADS);
            heightSliderProportion = (float) actionJson.getDouble(JKEY_HEIGHT_SLIDER_PROPORTION);
            cutSliderProportion = (float) actionJson.getDouble(JKEY_CUT_SLIDER_PROPORTION);
            ellipseProportion = (float) actionJson.getDouble(JKEY_ELLIPSE_PROPORTION);
        }
        catch (JSONException e) {
            throw UncheckedThrow.throwUncheckedWithLog(this, e);
        }
    }

    /**
     * Builds a new WagonWheel on each call, with the type fixed at NORMAL whatever the action was.
     */
    public WagonWheel makeWW() {
        WagonWheel.WagonWheelType wwType = WagonWheel.WagonWheelType.NORMAL;

        return new WagonWheel(hitAngleRads, heightSliderProportion, cutSliderProportion, ellipseProportion, wwType);
    }


}
