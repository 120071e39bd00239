/*
 * Builds the 3D pitch map for a jPCT scene and computes ball paths across it. Static tables,
 * filled once when the class loads, map a square index 0–8 to a row and a column and give the
 * world coordinate of each row and column. createWicketPitchAndBlackSquares returns nine flat
 * pitch planes followed by nine upright back planes, each named by its kind plus its index.
 * drawBallBack turns a pair of 1-indexed square numbers into line points that end on a back
 * square, mirrored for a left hander and jittered if asked. The texture methods swap a square
 * between its plain and blue images, and the reset picks the image by that name.
 */
package nz.co.dalrelin.android.crichq.pitchmapandwagonwheel;

import com.threed.jpct.Object3D;
import com.threed.jpct.Polyline;
import com.threed.jpct.RGBColor;
import com.threed.jpct.SimpleVector;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import nz.co.dalrelin.android.crichq.util.LogManager;
import nz.co.dalrelin.android.crichq.util.helpers.MathHelper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class PitchMaps
        {
		private static final String PITCH = "pitch";

		private static final String BACK = "back";

		private static final String PNG_PITCH_SQUARE_BLUE = "pitchSquareBlue.png";

		private static final String PNG_BACK_SQUARE_BLUE = "backSquareBlue.png";

		/**
		 * Point count passed to CartesianGeometry for every ball path.
		 */
		public static final int POINTS_ON_LINE = 40;

		/**
		 * Width of pitch square.
		 */
		private static final float wSize = 1.4f;

		/**
		 * Height of pitch square (short).
		 */
		private static final float hSize = 0.7f;

		/**
		 * Sizes of one back square; back rows are spaced bwsize apart, so halfBWidthSize puts the
		 * first row's centre at y -0.2625.
		 */
		private static final float bwsize = 0.525f;

		private static final float bhsize = 0.7f;

		/**
		 * Extra length added to the last pitch square.
		 */
		private static final float addW = 0.4f;

		private static final float halfAddW = addW / 2f;

		private static final float halfBWidthSize = bwsize / 2f;

		private static final String PNG_PITCH_SQUARE = "pitchSquare.png";

		private static final String PNG_BACK_SQUARE = "backSquare.png";

		/**
		 * World z of the three columns, read through whichColumn; these equal the z at which
		 * addPlane puts pitch squares (zOffset -0.7, 0, 0.7 plus PITCH_OFFSET gives -0.6, 0.1,
		 * 0.8).
		 */
		private static final float[] column = new float[3];

		/**
		 * addPlane shifts every square by this amount (+z, and -x through X_OFFSET); drawBallBack
		 * adds it to the bounce x and uses it as the full width of its random jitter (±0.05).
		 */
		private static final float PITCH_OFFSET = 0.1f;

		private static final float X_OFFSET = -1.0f * PITCH_OFFSET;

		// Row positions of the back squares and of the pitch squares.
		private static final float[] backRow = new float[3];

		/**
		 * Bounce x for each pitch row before PITCH_OFFSET and jitter are added; row 0 (-2.05) is
		 * furthest from the start point at x 4.5.
		 */
		private static final float[] pitchRow = new float[3];

		/**
		 * For pitch map point positioning.
		 */
		private static final int[] whichRow = new int[9];

		/**
		 * Together these give index / 3 and index % 3, so index 5 is row 1, column 2.
		 */
		private static final int[] whichColumn = new int[9];

		private static final Random random = new Random(); // For slight randomisation of position;

		/**
		 * Only one thread at a time can run the square-building block in
		 * createWicketPitchAndBlackSquares.
		 */
		private static final Object cacheLock = new Object();

		/**
		 * Runs once as the class loads, so every table is filled before any method reads it.
		 */
		static
			{
				setData();
			}


		// ////////////////////////////////////////////// Set up ///////////////////////////////////////////////////////////////////

		private static void setData()
			{
				column[2] = 0.8f;
				column[1] = 0.1f;
				column[0] = -0.6f;


				// Back position array indicates the row.
				backRow[0] = 1.3125f;
				backRow[1] = 0.7875f;
				backRow[2] = 0.2625f;

				pitchRow[0] = -2.05f;
				pitchRow[1] = -0.65f;
				pitchRow[2] = 0.75f;


				// Square index (0 - 8) to row.
				whichRow[0] = 0;whichRow[1] = 0;whichRow[2] = 0;
				whichRow[3] = 1;whichRow[4] = 1;whichRow[5] = 1;
				whichRow[6] = 2;whichRow[7] = 2;whichRow[8] = 2;
				// Square index (0 - 8) to column.
				whichColumn[0] = 0;whichColumn[1] = 1;whichColumn[2] = 2;
				whichColumn[3] = 0;whichColumn[4] = 1;whichColumn[5] = 2;
				whichColumn[6] = 0;
				whichColumn[7] = 1;
				whichColumn[8] = 2;
			} // End setData



		/**
		 * Sets up one plane of the pitch or back map.
		 */
		@NotNull
		private static Object3D addPlane(@NotNull final String positionInBackOrPitchMap,
										   final int index,
										   final float pitchOrBackCentreDistance,
										   final float xOffset,
										   final float zOffset,
										   final boolean horizontal,
										   @NotNull final Object3D planeLoaded)
			{
				// Sets up the given plane in place and returns it: culling is turned off so both
				// faces draw, the plane is laid flat (pitch) or stood upright (back), recentred on
				// the origin and moved to its spot. A pitch row built with num 0 passes centre
				// -0.9 and zOffset 0.7, so it lands at x -1.0, y -0.04, z 0.8.
				planeLoaded.setCulling(false);
				if (horizontal)
					{planeLoaded.rotateX(-MathHelper.HALF_PI); }
				else
					{planeLoaded.rotateY(MathHelper.HALF_PI); }
				planeLoaded.setAdditionalColor(new RGBColor(255, 255, 255));
				planeLoaded.setCenter(SimpleVector.ORIGIN);
				planeLoaded.translate(X_OFFSET + pitchOrBackCentreDistance, xOffset, zOffset + PITCH_OFFSET);
				planeLoaded.setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);
				planeLoaded.setTransparency(5);

				// Names run pitch0..pitch8 and back0..back8; resetPMSquareTexture tells the two
				// kinds apart by the substring back.
				planeLoaded.setName(positionInBackOrPitchMap + index);
				planeLoaded.build();
				return planeLoaded;
			}

		/**
		 * Builds a row of three pitch planes across z by cloning one template plane three times.
		 * num -1 is the row nearest the back squares: 1.8 long, centred at x -2.5, indices 0–2.
		 * num 0 and 1 use squares 1.4 long.
		 */
		@NotNull
        private static List<Object3D> addPitchSquare(final int num)
			{
				float sizeP = wSize;
				final List<Object3D> pitchSquares = new ArrayList<>(3);

				if (num == -1)
					{
						// Last Piece of Pitch Square, longer than the others.
						sizeP = wSize + addW;
						final float pitchXPos1 = -2.5f;

						// Make our rectangle.
						Object3D pitchPlaneConstruction = JpctHelper.createPlane(sizeP, hSize, PNG_PITCH_SQUARE);

						pitchSquares.add(addPlane(PITCH, num + 1, pitchXPos1, -0.04f, hSize * -1f, true, pitchPlaneConstruction.cloneObject()));
						pitchSquares.add(addPlane(PITCH, num + 2, pitchXPos1, -0.04f, 0, true, pitchPlaneConstruction.cloneObject()));
						pitchSquares.add(addPlane(PITCH, num + 3, pitchXPos1, -0.04f, hSize, true, pitchPlaneConstruction.cloneObject()));
						return pitchSquares;
					}


				// For num 0: -2.7 + 0 + 1.4 + 0.4 = -0.9; for num 1: 0.5. The centres -2.5, -0.9,
				// 0.5 lie 1.6 and 1.4 apart, which is half the sum of each pair of adjacent
				// lengths (1.8+1.4, 1.4+1.4).
				final float pitchXPos4 = -2.7f + num * sizeP + sizeP + addW;

				// num 0 gives indices 3–5 and num 1 gives 6–8, following the 0–2 of the num -1
				// row.
				final int ioffset = (num + 1) * 3;

				// Add a row of three pitch squares.
				Object3D pitchPlaneConstruction = JpctHelper.createPlane(sizeP, hSize, PNG_PITCH_SQUARE);

				pitchSquares.add(addPlane(PITCH, ioffset + 0, pitchXPos4, -0.04f, hSize * -1f, true, pitchPlaneConstruction.cloneObject()));
				pitchSquares.add(addPlane(PITCH, ioffset + 1, pitchXPos4, -0.04f, 0, true, pitchPlaneConstruction.cloneObject()));
				pitchSquares.add(addPlane(PITCH, ioffset + 2, pitchXPos4, -0.04f, hSize, true, pitchPlaneConstruction.cloneObject()));

				return pitchSquares;
			} // end addPitchSquare

        /**
         * Constructs a row of three back squares.
         */
		@NotNull
        private static List<Object3D> addBackSquare(final int num)
			{
				final List<Object3D> backSquares = new ArrayList<>(3);
				// Back indices run opposite to num: num 0 gives 6–8, num 1 gives 3–5, num 2 gives
				// 0–2.
				final int ioffset = 6 - (num * 3);

				// Row y: num 0 gives -0.2625, 1 gives -0.7875, 2 gives -1.3125. These are the
				// negatives of backRow for the rows those indices belong to, and drawBallBack
				// negates rowInc so its end points land on these squares.
				final float backUXPos = 0 - (halfBWidthSize) - (bwsize *num);

				Object3D backPlaneConstruction = JpctHelper.createPlane(bhsize, bwsize, PNG_BACK_SQUARE);


				// After X_OFFSET every back plane stands at x -3.5, the same x that drawBallBack
				// uses for its end point.
				backSquares.add(addPlane(BACK, ioffset, -3.4f, backUXPos, hSize * -1f, false, backPlaneConstruction.cloneObject()));
				backSquares.add(addPlane(BACK, ioffset + 1, -3.4f, backUXPos, 0, false, backPlaneConstruction.cloneObject()));
				backSquares.add(addPlane(BACK, ioffset + 2, -3.4f, backUXPos, hSize, false, backPlaneConstruction.cloneObject()));

				return backSquares;
			} // end addBackSquare


		@NotNull
        public static List<Object3D> createWicketPitchAndBlackSquares()
			{
            // Returns 18 new planes on every call: pitch indices 0–8 in order, then back planes in
            // the order 6,7,8,3,4,5,0,1,2.
            final List<Object3D> pitchSquares = new ArrayList<>(16);

            synchronized (cacheLock)
				{
					// Pitch Squares load before back Squares.
					pitchSquares.addAll(addPitchSquare(-1));
					pitchSquares.addAll(addPitchSquare(0));
					pitchSquares.addAll(addPitchSquare(1));
					pitchSquares.addAll(addBackSquare(0));
					pitchSquares.addAll(addBackSquare(1));
					pitchSquares.addAll(addBackSquare(2));

					return pitchSquares;
				}
			} // End createWicketPitchAndBlackSquares


		/**
		 * Mirrors a square index for a left handed batsman.
		 * It swaps between numbers 0,3,6 and 2,5,8; the middle column 1,4,7 is left unchanged.
		 */
		private static int swapPitchMapPositions(int num)
			{
				// Any value outside 0–8 falls to the last branch and drops by 2, so a no-bounce
				// pitch index of -1 becomes -3 and is still read as no bounce.
				if (num == 1
						|| num == 4
						|| num == 7)
					{return num;} // Do Nothing / leave unchanged.
				else if (num == 0 || num == 3 || num == 6)
					{num += 2;}
				else
					{num -= 2;}

				return num;
			} // end swapPitchMapPositions




		/**
		 * Calculates the points of the ball line from the bat to the back square, via the pitch square if there is one.
		 */
		@Nullable
        public static SimpleVector[] drawBallBack(int backNum, int pitchNum, final boolean isWithRandomness, final boolean isLeftHand)
			{
				// Returns null for a back square outside 1–9 or a pitch square above 9. A pitch
				// number of 0 or below means no bounce and gives one down curve from the start
				// point to the back square. Otherwise the curve goes up through a bounce point on
				// the pitch.
				SimpleVector[] simpleVector = null;

				// The square numbers come in 1 indexed.
				pitchNum -= 1;
				backNum -= 1;
				// Only the upper bound is checked for pitchNum, because any negative value is the
				// no-bounce case.
				if ((backNum <= -1 || backNum >= 9) || (pitchNum >= 9))
					{
						LogManager.d("3d", "Invalid pitch data- pitch:" + pitchNum + " back:" + backNum);
						return null; // Invalid information
					}

				// For a left handed batsman both the pitch and the back square are mirrored.
				if (isLeftHand)
					{
						pitchNum = swapPitchMapPositions(pitchNum);
						backNum = swapPitchMapPositions(backNum);
					}

				// Example: backNum 5 becomes 4, which is row 1 and column 1, so colInc is 0.1 and
				// rowInc is 0.7875.
				final float colInc = column[whichColumn[backNum]];
				final float rowInc = backRow[whichRow[backNum]];
				//================================================================ Randomness.
				float yAddHDif = 0;
				float zAddVDif = 0;
				if (isWithRandomness)
					{
						// Each offset lies in [-0.05, 0.05). The same pair shifts the start,
						// bounce and end points, so the whole path moves together.
						yAddHDif = (random.nextFloat() * PITCH_OFFSET) - (PITCH_OFFSET / 2f);
						zAddVDif = (random.nextFloat() * PITCH_OFFSET) - (PITCH_OFFSET / 2f);
					}
				// ================================================================ Calculate end point.
				final float z1 = 0.2f + zAddVDif;

				final SimpleVector startingCoord = SimpleVector.create(4.5f, -1.5f + yAddHDif, z1);
				if (pitchNum <= -1)
					{
						// No pitch square, straight to the back square.
						final float y1 = rowInc * -1f + yAddHDif;
						final float x = -3.5f;

						// Continuing the example without jitter, the end point is (-3.5, -0.7875,
						// 0.1).
						final SimpleVector endCoord = SimpleVector.create(x, y1, colInc + zAddVDif);
						simpleVector = CartesianGeometry.generateDownCurveLineStripArray(startingCoord, endCoord, POINTS_ON_LINE);
					}
				else
					{
						// Calculate pitch point - pitch up position.
						final float x2 = column[whichColumn[pitchNum]] + zAddVDif;

						// Bounce height is fixed at y -0.1; pitch square 5 (index 4) without
						// jitter bounces at (-0.55, -0.1, 0.1).
						final SimpleVector pitchCoord = SimpleVector.create(pitchRow[whichRow[pitchNum]] + yAddHDif + PITCH_OFFSET, -0.1f, x2);
						final SimpleVector endCoord = SimpleVector.create(-3.5f, rowInc * -1f + yAddHDif, colInc + zAddVDif);
						simpleVector = CartesianGeometry.generateUpCurveLineStripArrayForPitchMap(startingCoord, pitchCoord, endCoord, POINTS_ON_LINE);
					}

				return simpleVector;

			}


		@Nullable
        public static Polyline drawBallBack(int backNum, int pitchNum, final float thickness, final RGBColor color, final boolean isWithRandomness, final boolean isLeftHand)
			{
				// Wraps the points in a Polyline of the given colour and width; a null from the
				// point method is passed straight back.
				final SimpleVector[] simpleVector = drawBallBack(backNum, pitchNum, isWithRandomness, isLeftHand);
                if (null == simpleVector)
					{return null; }
				final Polyline line = new Polyline(simpleVector, color);
				line.setWidth(thickness);
				return line;
			} // end method drawBallBack



		public static void resetPMSquareTexture(@NotNull final List<Object3D> squares)
			{
				// Puts the plain texture back on every square and so clears any blue from
				// highlightPMSquare. The name set in addPlane chooses the back or the pitch image.
				for (Object3D s : squares)
					{
						if (s.getName().contains(BACK)) {removeHighlightsOnPMSquare(s, false); }
						else {removeHighlightsOnPMSquare(s, true); }
					}
			}

		/**
		 * The caller states the square's kind; nothing checks it against the square's name.
		 */
		public static void highlightPMSquare(@NotNull final Object3D squareToHighlight, final boolean isPitch)
			{
				if (isPitch)
					{squareToHighlight.setTexture(PNG_PITCH_SQUARE_BLUE); }
				else
					{squareToHighlight.setTexture(PNG_BACK_SQUARE_BLUE); }
			}

		public static void removeHighlightsOnPMSquare(@NotNull final Object3D squareToRemoveHighlights, final boolean isPitch)
			{
				if (isPitch)
					{squareToRemoveHighlights.setTexture(PNG_PITCH_SQUARE); }
				else
					{squareToRemoveHighlights.setTexture(PNG_BACK_SQUARE); }
			}


        }
