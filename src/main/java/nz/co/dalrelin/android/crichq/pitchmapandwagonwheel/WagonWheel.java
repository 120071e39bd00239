/*
 * Holds where one ball went on a wagon wheel: a hit angle in radians, three slider proportions, an
 * arc sector and a type. An instance can be built from plain values or from an engine JSON ball
 * object, and can be written out as JSON. The two JSON forms differ. The constructor reads four
 * keys prefixed CEOverActionBall, while toJson writes six snake_case keys that also include arc
 * sector and type.
 */
package nz.co.dalrelin.android.crichq.pitchmapandwagonwheel;

import java.io.Serializable;
import java.math.BigDecimal;

import nz.co.dalrelin.android.crichq.util.UncheckedThrow;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class WagonWheel implements Serializable {
    /**
     * Explicit Java serialization id; changing it makes instances serialized earlier unreadable.
     */
    private static final long serialVersionUID = 1L;

    @SuppressWarnings("WeakerAccess")
    public static final String JKEY_HIT_ANGLE_RADS = "hit_angle_rads";

    @SuppressWarnings("WeakerAccess")
    public static final String JKEY_HEIGHT_SLIDER_PROPORTION = "height_slider_proportion";

    @SuppressWarnings("WeakerAccess")
    public static final String JKEY_CUT_SLIDER_PROPORTION = "cut_slider_proportion";

    @SuppressWarnings("WeakerAccess")
    public static final String JKEY_ELLIPSE_PROPORTION = "ellipse_proportion";

    @SuppressWarnings("WeakerAccess")
    public static final String JKEY_ARC_SECTOR = "arc_sector";

    @SuppressWarnings("WeakerAccess")
    public static final String JKEY_WAGON_WHEEL_TYPE = "wagon_wheel_type";

    /**
     * value is the integer that toJson writes under wagon_wheel_type.
     */
    @SuppressWarnings("WeakerAccess")
    public enum WagonWheelType {
        NOT_SET(0),
        NORMAL(1),
        KEEPER(2);
        final int value;

        WagonWheelType(final int value) {this.value = value;}

        public int getValue() {return this.value;}
    }

    private float hitAngleRads;

    private float heightSliderProportion;

    private float cutSliderProportion;

    private float ellipseProportion;

    private int arcSector;

    /**
     * NORMAL unless set; the JSON constructor leaves it at NORMAL and arcSector at 0.
     */
    private WagonWheelType wagonWheelType = WagonWheelType.NORMAL;

    /**
     * Arc sector is not a parameter here and stays 0.
     */
    public WagonWheel(final float hitAngleRads, final float heightSliderProportion, final float cutSliderProportion, final float ellipseProportion, final WagonWheelType wagonWheelType) {
        this.setHitAngleRads(hitAngleRads);
        this.setHeightSliderProportion(heightSliderProportion);
        this.setCutSliderProportion(cutSliderProportion);
        this.setEllipseProportion(ellipseProportion);
        this.setWagonWheelType(wagonWheelType);
    }

    public WagonWheel(@NotNull final JSONObject wwJson) {
        try {
            // getDouble throws JSONException for a missing or non-numeric key, which is logged and
            // rethrown unchecked, so no part-filled instance is returned. BigDecimal.valueOf goes
            // through the double's decimal string before the value is narrowed to float.
            this.ellipseProportion = BigDecimal.valueOf(wwJson.getDouble("CEOverActionBall.ellipseProportion"))
                    .floatValue();
            this.hitAngleRads = BigDecimal.valueOf(wwJson.getDouble("CEOverActionBall.hitAngleRads"))
                    .floatValue();
            this.heightSliderProportion = BigDecimal.valueOf(wwJson.getDouble("CEOverActionBall.heightSliderProportion"))
                    .floatValue();
            this.cutSliderProportion = BigDecimal.valueOf(wwJson.getDouble("CEOverActionBall.cutSliderProportion"))
                    .floatValue();
        } catch (@NotNull final JSONException e) {
            throw UncheckedThrow.throwUncheckedWithLog(this, e);
        }
    }

    @NotNull
    public JSONObject toJson() throws JSONException {
        // Arc sector and type are written even though the JSON constructor never reads them back.
        final JSONObject jWagonWheel = new JSONObject();

        jWagonWheel.put(JKEY_ARC_SECTOR, this.arcSector);
        jWagonWheel.put(JKEY_CUT_SLIDER_PROPORTION, this.cutSliderProportion);
        jWagonWheel.put(JKEY_ELLIPSE_PROPORTION, this.ellipseProportion);
        jWagonWheel.put(JKEY_HEIGHT_SLIDER_PROPORTION, this.heightSliderProportion);
        jWagonWheel.put(JKEY_HIT_ANGLE_RADS, this.hitAngleRads);
        jWagonWheel.put(JKEY_WAGON_WHEEL_TYPE, this.wagonWheelType.getValue());

        return jWagonWheel;
    }

    public float getHitAngleRads() {
        return hitAngleRads;
    }

    public void setHitAngleRads(final float hitAngleRads) {
        this.hitAngleRads = hitAngleRads;
    }

    public float getHeightSliderProportion() {
        return heightSliderProportion;
    }

    public void setHeightSliderProportion(final float heightSliderProportion) {
        this.heightSliderProportion = heightSliderProportion;
    }

    public float getCutSliderProportion() {
        return cutSliderProportion;
    }

    public void setCutSliderProportion(final float cutSliderProportion) {
        this.cutSliderProportion = cutSliderProportion;
    }

    public float getEllipseProportion() {
        return ellipseProportion;
    }

    public void setEllipseProportion(final float ellipseProportion) {
        this.ellipseProportion = ellipseProportion;
    }

    public int getArcSector() {
        return arcSector;
    }

    public void setArcSector(final int arcSector) {
        this.arcSector = arcSector;
    }

    public WagonWheelType getWagonWheelType() {
        return wagonWheelType;
    }

    public void setWagonWheelType(final WagonWheelType wagonWheelType) {
        this.wagonWheelType = wagonWheelType;
    }
}
