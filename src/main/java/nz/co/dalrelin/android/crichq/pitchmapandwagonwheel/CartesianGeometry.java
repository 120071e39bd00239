package nz.co.dalrelin.android.crichq.pitchmapandwagonwheel;

import com.threed.jpct.SimpleVector;

import org.jetbrains.annotations.NotNull;

public class CartesianGeometry {
	public static final float HEIGHT_SCALER = -60.0f; // Using a negative height scaler for WW.
	
	private final static float TWO_PI = (float) (Math.PI * 2.0f);

	// The low points on the graphs are all 0.5.
	private final static float WWLow = 0.5f;
	public final static float WWOutputLow = -0.03f; // output range lowest point (to give values low height - this is needed as 0.0f is equal to opengl ground level).
	public final static float WWOutputLower = -0.1f; // lowest output range of walls, crease and stumps (to give a dip from the pitch).
	
	// The following handles the pitchMap
	private final static float ellipseHalfLengthZ = 18.0f; // half length of the ellipse along z.
	private final static float ellipseHalfLengthZSquared = ellipseHalfLengthZ*ellipseHalfLengthZ;
	private final static float ellipseHalfLengthX = 13.5f; // half length of the ellipse along x.
	private final static float ellipseHalfLengthXSquared = ellipseHalfLengthX*ellipseHalfLengthX;	

	private final static float ellipseAxisProduct = ellipseHalfLengthX*ellipseHalfLengthZ;

	/**
	 * Scales the direction onto the ellipse with half-axes 13.5 along x and 18 along z; for
	 * (1,0,0) f is 13.5, giving (13.5, 0.5, 0). A zero vector divides by zero.
	 */
	public static SimpleVector pointOnEllipse(@NotNull SimpleVector v) {		// v should be a unit vector
		float f = (float) (ellipseAxisProduct / Math.sqrt((ellipseHalfLengthZSquared) 
				* (v.z * v.z) + ellipseHalfLengthXSquared * (v.x * v.x)));
		return SimpleVector.create(v.x * f, WWLow, v.z * f);
	}
	
	/**
	 * This converts a value between 0 and 1 and converts it to represent a
	 * point on the line from the the end of the pitch to the edge in a
	 * normalized vector.
	 */
	public static SimpleVector ellipseToPointLine(float distance, float rad) {
		// Turns the angle by pi, so 0 rad points along negative x.
		rad = (float) (rad - Math.PI);
		float x = (float) Math.cos(rad);
		float z = (float) Math.sin(rad);
		SimpleVector result = SimpleVector.create(x, 0.0f, z);
		
		SimpleVector edgePoint = pointOnEllipse(result);
		
		// length of vector from origin to edge of ellipse. 
		float totalDistance = SimpleVector.ORIGIN.distance(edgePoint);
		
		// result is a vector from origin in the direction from origin to edge.
		result = result.normalize(); 
		// distance is a fraction of the way to the ellipse edge: 0.5 at rad pi lands at (6.75,
		// 0.5, 0).
		result.scalarMul(totalDistance * distance);
		
		// place the point at pitch height
		result = SimpleVector.create(result.x, 0.5f, result.z);
		return result;
	}

	
	/**
	 * returns angle where p2 reflects around p1
	 * @param p1 axis
	 * @param p2 point
	 * @return angle between
	 */
	public static float getAngleBetweenPoint1(@NotNull SimpleVector p1, @NotNull SimpleVector p2) {
		// x, z values need to be reversed
		float result = (float) (Math.atan2(p2.z, -p2.x) - Math.atan2(p1.z, -p1.x));
		// Wraps into [0, 2pi): -1 rad becomes about 5.28.
		if (result < 0) result += TWO_PI; // wrap negative angle to a circle location (e.g. -1 rad is the same as 2PI -1 rad).
		return result;
	}
	
	/**
	 * Returns the point which is halfway between the two given points.
	 */
	public static SimpleVector getMiddlePointOfTwoPoints(SimpleVector a, @NotNull SimpleVector b) {
		// Copies a so the caller's vector is not changed.
		a = SimpleVector.create(a);
		b = b.calcSub(a);
		b.scalarMul(0.5f);
		a.add(b);
		return a;
	}
	
	/**
	 * Returns the point between the two given points. Uses a percentage. e.g. 0.25, 0.75 
	 */
	public static SimpleVector getCutOfTwoPoints(SimpleVector a, @NotNull SimpleVector b, float cut) {
		a = SimpleVector.create(a);
		b = b.calcSub(a);
		b.scalarMul(cut);
		a.add(b);
		// The result is put back at pitch height 0.5 whatever the inputs' heights are.
		a = SimpleVector.create(a.x, 0.5f, a.z);
		return a;
	}
	
	@NotNull
	public static SimpleVector[] generateLineStripArray(@NotNull SimpleVector a, // data entry
                                                        @NotNull SimpleVector middle1, // for the bowler -> ball landing
                                                        @NotNull SimpleVector b, // landing
                                                        @NotNull SimpleVector middle2,  // for the ball landing -> batsman
                                                        @NotNull SimpleVector c, // end of line
                                                        int quality) { // number of points
		// Gives quality + 1 points. The first half follows the curve a to b and the rest b to c;
		// with quality 10, indices 0-4 cover t 0 to 0.8 and 5-10 cover v 0 to 1, so b itself is
		// never reached by the first half.
		SimpleVector[] vertices = new SimpleVector[quality + 1];
		float t = 0.0f;
		float v = 0.0f;
		float halfVal = quality * 0.5f;
		float addToTOrV = 1.0f / halfVal;
		
		for (int i = 0; i < quality + 1; i++) {
			if (i < halfVal) {
				vertices[i] = calculateInnerCurve(a, middle1, b, t);
				t += addToTOrV;
			} else {
				vertices[i] = calculateInnerCurve(b, middle2, c, v);
				v += addToTOrV;
			}
		}

		return vertices;
	}
	
	private static SimpleVector calculateInnerCurve(@NotNull SimpleVector a, @NotNull SimpleVector middle1,
                                                    @NotNull SimpleVector b, float t) {
		// Quadratic Bezier weights, (1-t)^2, 2(1-t)t and t^2, which always add up to 1.
		float oneMinusT = 1.0f - t;
		float value1 = (oneMinusT * oneMinusT);
		float value2 = 2.0f * oneMinusT * t;
		float value3 = (t * t);
				
		float x = a.x * value1 + middle1.x * value2 + b.x * value3;
		float y = a.y * value1 + middle1.y * value2 + b.y * value3;
		float z = a.z * value1 + middle1.z * value2 + b.z * value3;
		
		return SimpleVector.create(x, y, z);
	}
	
	/**
	 * This generates a curved line strip from a to b, whose control point
	 * lies above a at half of b's height.
	 */
	@NotNull
	public static SimpleVector[] generateDownCurveLineStripArray(@NotNull SimpleVector a,  // data entry
                                                                 @NotNull SimpleVector b, // landing
                                                                 int quality) {

		SimpleVector middle = SimpleVector.create(a);
		// The control point sits above a at half of b's height.
		middle.add(SimpleVector.create(0.0f, b.y * 0.5f, 0.0f));		
		SimpleVector[] vertices = new SimpleVector[quality + 1];
		float t = 0.0f;
		// With quality 0 this divides by zero.
		float addToT = 1.0f / quality;
		
		for (int i = 0; i < quality + 1; i++) {
			vertices[i] = calculateInnerCurve(a, middle, b, t);
			t += addToT;
		}

		return vertices;
	}
	
	/**
	 * This is used to display the curve arriving to the batsman.
	 * The first half goes from a to b, the second half from b to c.
	 * 
	 * @param a start point
	 * @param b ball landing (before cut)
	 * @param c end point (after cut)
	 * @param quality number of lines
	 * @return array representing the line strip
	 */
	@NotNull
	public static SimpleVector[] generateUpCurveLineStripArrayForPitchMap(@NotNull SimpleVector a, // data entry
                                                                          @NotNull SimpleVector b, // landing
                                                                          @NotNull SimpleVector c, int quality) {
		SimpleVector middle1 = b.calcSub(a);
		middle1.scalarMul(0.5f);
		a = SimpleVector.create(a);
		middle1 = a.calcAdd(middle1);
		// Each control point is the midpoint of its segment, flattened to the height of the start
		// (a) or end (c), which shapes the curve around the landing point.
		middle1.y = a.y;

		SimpleVector middle2 = c.calcSub(b);
		middle2.scalarMul(0.5f);
		middle2 = b.calcAdd(middle2);
		middle2.y = c.y;
		SimpleVector[] vertices = new SimpleVector[quality + 1];
		float t = 0.0f;
		float v = 0.0f;
		float halfVal = quality * 0.5f;
		float addToTOrV = 1.0f / halfVal;
		
		for (int i = 0; i < quality + 1; i++) {
			if (i < halfVal) {
				vertices[i] = calculateInnerCurve(a, middle1, b, t);
				t += addToTOrV;
			} else {
				// second half: from b to c, controlled by middle2
				vertices[i] = calculateInnerCurve(b, middle2, c, v);
				v += addToTOrV;
			}
		}

		return vertices;
	}
}
