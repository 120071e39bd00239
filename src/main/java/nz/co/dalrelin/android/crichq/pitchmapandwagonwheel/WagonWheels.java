/*
 * Builds the 3D trajectory of a wagon-wheel shot, first as points and then as a drawable line.
 * createWWLine calls createWWLinePoints and styles the result. createWWLinePoints starts every
 * shot at a fixed origin and ends it on an ellipse at the hit angle, mirrored for left-handers. It
 * then picks one of two curve shapes. Both shapes are built by CartesianGeometry with 40 as the
 * segment argument.
 */
package nz.co.dalrelin.android.crichq.pitchmapandwagonwheel;

import com.threed.jpct.Polyline;
import com.threed.jpct.RGBColor;
import com.threed.jpct.SimpleVector;

import nz.co.dalrelin.android.crichq.util.helpers.MathHelper;

import org.jetbrains.annotations.NotNull;

class WagonWheels {

    @NotNull
    public static SimpleVector[] createWWLinePoints(float ellipseProportion, float hitRads, float cutSliderProportion, float heightSliderProportion, boolean topDown, boolean isLeftHanded) {

        SimpleVector vOrigin = SimpleVector.create(-2.7f, -0.1f, 0.1f);
        // Left-handers are mirrored by subtracting the angle from TWO_PI, so a hit angle of 0.5
        // becomes about 5.78.
        SimpleVector vFinalTraj2D = CartesianGeometry.ellipseToPointLine(ellipseProportion, isLeftHanded ? MathHelper.TWO_PI - hitRads : hitRads);
        vFinalTraj2D.y = CartesianGeometry.WWOutputLow;

        SimpleVector[] line;
        if (topDown) {
            // Top-down view: a flat curve runs straight from the origin to the end point.
            line = CartesianGeometry.generateDownCurveLineStripArray(vOrigin, vFinalTraj2D, 40);
        } else {
            // The cut point sits on the origin-to-end line, at the fraction given by the cut
            // slider. It is then pinned to ground height, so only the earlier control point is
            // raised.
            SimpleVector vMidTraj2D = CartesianGeometry.getCutOfTwoPoints(vOrigin, vFinalTraj2D, cutSliderProportion);
            vMidTraj2D.y = CartesianGeometry.WWOutputLow;
            SimpleVector vMidTraj2D2 = CartesianGeometry.getMiddlePointOfTwoPoints(vMidTraj2D, vFinalTraj2D);

            SimpleVector vUpTraj2D = CartesianGeometry.getMiddlePointOfTwoPoints(vOrigin, vMidTraj2D);
            // Raise the first half of the curve according to the height slider
            vUpTraj2D.y = CartesianGeometry.WWOutputLow + CartesianGeometry.HEIGHT_SCALER * heightSliderProportion * 0.5f;

            // Five control points in order: origin, raised midpoint, cut point, midpoint between
            // the cut and the end, and the end.
            line = CartesianGeometry.generateLineStripArray(vOrigin, vUpTraj2D, vMidTraj2D, vMidTraj2D2, vFinalTraj2D, 40);
        }

        return line;
    }

    @NotNull
    public static Polyline createWWLine(float ellipseProportion, float hitRads, float cutSliderProportion, float heightSliderProportion, boolean topDown, boolean isLeftHanded) {
        SimpleVector[] line = createWWLinePoints(ellipseProportion, hitRads, cutSliderProportion, heightSliderProportion, topDown, isLeftHanded);

        // Red with alpha 200, so the line is partly transparent.
        Polyline wwLine = new Polyline(line, new RGBColor(255, 0, 0, 200));
        wwLine.setWidth(2.5f);

        return wwLine;
    }

}
