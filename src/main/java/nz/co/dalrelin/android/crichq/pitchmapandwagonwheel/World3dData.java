/*
 * Parses a JSON snapshot for the 3D pitch-map and wagon-wheel views into a tree of read-only
 * objects. The World3dData constructor reads the ball list, timestamp, innings and commentary.
 * Each ball builds its own wagon-wheel and pitch-map objects, and the innings builds its
 * partnership batsmen. Any key that is absent or JSON null is skipped, leaving object fields null
 * and the timestamp 0. Optional numbers fall back to org.json defaults, while the booleans badBowl
 * and facing are required and throw JSONException when missing.
 */
package nz.co.dalrelin.android.crichq.pitchmapandwagonwheel;

import com.threed.jpct.Logger;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class World3dData {
    private static final String JKEY_BALLS = "balls";
    private static final String JKEY_COMMENTARY = "commentary";
    private static final String JKEY_TIMESTAMP = "timeStamp";
    private static final String JKEY_INNING = "inning";

    private List<WWBall> balls;
    private long timestamp;
    private WWInning inning;
    private String commentary;


    /**
     * Throws JSONException if a present key has the wrong type or any nested ball or inning fails
     * to parse. The whole snapshot is then rejected, not just that part.
     */
    public World3dData(@NotNull JSONObject jData) throws JSONException {

        // isNull is true for both a missing key and an explicit null, so the balls list stays null
        // instead of empty in either case.
        if (!jData.isNull(JKEY_BALLS)) {

            JSONArray jBalls = jData.getJSONArray(JKEY_BALLS);
            WWBall wwBall;
            JSONObject jBall;

            // Read the data for each ball
            balls = new ArrayList<>();
            int i;
            int numOfBalls = jBalls.length();
            // Balls are added in array order, so the list index matches the JSON array index.
            for (i = 0; i < numOfBalls; i++) {
                jBall = jBalls.getJSONObject(i);
                wwBall = new WWBall(jBall);
                balls.add(wwBall);
            }
        }

        // Without this key the timestamp keeps its default of 0.
        if (!jData.isNull(JKEY_TIMESTAMP)) {
            this.timestamp = jData.getLong(JKEY_TIMESTAMP);
        }

        if (!jData.isNull(JKEY_INNING)) {
            JSONObject jInning = jData.getJSONObject(JKEY_INNING);
            inning = new WWInning(jInning);
        }

        if (!jData.isNull(JKEY_COMMENTARY)) {
            this.commentary = jData.getString(JKEY_COMMENTARY);
        }

    }

    /**
     * Returns null when the JSON had no balls entry; callers must check before iterating.
     */
    public List<WWBall> getBalls() {
        return balls;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Null when the JSON had no inning entry.
     */
    public WWInning getInning() {
        return inning;
    }

    /**
     * Null when the JSON had no commentary entry.
     */
    public String getCommentary() {
        return commentary;
    }

    /**
     * One delivery: its runs plus an optional wagon-wheel and an optional pitch-map. Each optional
     * part is null when its key is absent.
     */
    public static class WWBall {
        private static final String JKEY_RUNS = "runs";
        private static final String JKEY_WAGON_WHEEL = "wagonWheel";
        private static final String JKEY_PITCH_MAP = "pitchMap";

        private final int runs;
        private WagonWheel wagonWheel;
        private PitchMap pitchMap;


        public WWBall(@NotNull JSONObject jBall) throws JSONException {
            // optInt yields 0 when the key is missing or not numeric, so a missing runs value
            // reads as a dot ball.
            runs = jBall.optInt(JKEY_RUNS);

            if (!jBall.isNull(JKEY_WAGON_WHEEL)) {
                JSONObject jWagonWheel = jBall.getJSONObject(JKEY_WAGON_WHEEL);
                wagonWheel = new WagonWheel(jWagonWheel);
            }

            if (!jBall.isNull(JKEY_PITCH_MAP)) {
                JSONObject jPitchMap = jBall.getJSONObject(JKEY_PITCH_MAP);
                pitchMap = new PitchMap(jPitchMap);
            }

        }

        public int getRuns() {
            return runs;
        }

        public WagonWheel getWagonWheel() {
            return wagonWheel;
        }

        public PitchMap getPitchMap() {
            return pitchMap;
        }

        public static class PitchMap {
            private static final String JKEY_BACK_SQUARE = "back_square";
            private static final String JKEY_BAD_BOWL = "bad_bowl";
            private static final String JKEY_PITCH_SQUARE = "pitch_square";

            private final int backSquare;
            private final boolean badBowl;
            private final int pitchSquare;


            /**
             * The two square indices default to 0 through optInt. bad_bowl uses getBoolean, so a
             * missing value throws and aborts the enclosing ball.
             */
            public PitchMap(@NotNull JSONObject jPitchMap) throws JSONException {
                backSquare = jPitchMap.optInt(JKEY_BACK_SQUARE);
                badBowl = jPitchMap.getBoolean(JKEY_BAD_BOWL);
                pitchSquare = jPitchMap.optInt(JKEY_PITCH_SQUARE);
            }

            public int getBackSquare() {
                return backSquare;
            }

            public boolean isBadBowl() {
                return badBowl;
            }

            public int getPitchSquare() {
                return pitchSquare;
            }

        }

        /**
         * Geometry inputs for one shot, in the form createWWLinePoints takes: angle, slider
         * proportions, ellipse proportion and sector.
         */
        public static class WagonWheel {
            private static final String JKEY_HIT_ANGLE_RADS = "hit_angle_rads";
            private static final String JKEY_CUT_SLIDER_PROPORTION = "cut_slider_proportion";
            private static final String JKEY_HEIGHT_SLIDER_PROPORTION = "height_slider_proportion";
            private static final String JKEY_ELLIPSE_PROPORTION = "ellipse_proportion";
            private static final String JKEY_ARC_SECTOR = "arc_sector";

            private final float hitAngleRads;
            private final float cutSliderProportion;
            private final float heightSliderProportion;
            private final float ellipseProportion;
            private final int arcSector;

            /**
             * Declares no exception because every read uses opt methods. Each missing float
             * becomes NaN, since optDouble returns NaN by default, and a missing arc sector
             * becomes 0.
             */
            public WagonWheel(@NotNull JSONObject jWagonWheel) {
                // Logs the whole raw wagon-wheel object on every parse.
                Logger.log("Wagon Wheel: " + jWagonWheel.toString());
                hitAngleRads = (float) jWagonWheel.optDouble(JKEY_HIT_ANGLE_RADS);
                cutSliderProportion = (float) jWagonWheel.optDouble(JKEY_CUT_SLIDER_PROPORTION);
                heightSliderProportion = (float) jWagonWheel.optDouble(JKEY_HEIGHT_SLIDER_PROPORTION);
                ellipseProportion = (float) jWagonWheel.optDouble(JKEY_ELLIPSE_PROPORTION);
                arcSector = jWagonWheel.optInt(JKEY_ARC_SECTOR);
            }

            public float getHitAngleRads() {
                return hitAngleRads;
            }

            public float getCutSliderProportion() {
                return cutSliderProportion;
            }

            public float getHeightSliderProportion() {
                return heightSliderProportion;
            }

            public float getEllipseProportion() {
                return ellipseProportion;
            }

            public int getArcSector() {
                return arcSector;
            }


        }


    }

    /**
     * Innings totals plus the batsmen currently in the partnership. The partnership stays null
     * when its key is absent.
     */
    public static class WWInning {
        private static final String JKEY_RUNS = "runs";
        private static final String JKEY_WICKETS = "wickets";
        private static final String JKEY_PARTNERSHIP = "partnership";

        private final int runs;
        private final int wickets;
        private List<Batsman> partnership;

        public WWInning(@NotNull JSONObject jInning) throws JSONException {
            // Missing runs or wickets read as 0.
            runs = jInning.optInt(JKEY_RUNS);
            wickets = jInning.optInt(JKEY_WICKETS);

            if (!jInning.isNull(JKEY_PARTNERSHIP)) {

                JSONArray jPartnership = jInning.getJSONArray(JKEY_PARTNERSHIP);
                Batsman batsman;
                JSONObject jBatsman;

                partnership = new ArrayList<>();
                int i;
                int numOfBatsman = jPartnership.length();
                // Keeps the JSON order of the batsmen; a bad entry throws and fails the whole
                // innings.
                for (i = 0; i < numOfBatsman; i++) {
                    jBatsman = jPartnership.getJSONObject(i);
                    batsman = new Batsman(jBatsman);
                    partnership.add(batsman);
                }

            }

        }

        public int getRuns() {
            return runs;
        }

        public int getWickets() {
            return wickets;
        }

        public List<Batsman> getPartnership() {
            return partnership;
        }

        /**
         * One batsman in the partnership. name is null when absent, balls and runs default to 0,
         * and facing is required.
         */
        public static class Batsman {
            private static final String JKEY_BALLS = "balls";
            private static final String JKEY_RUNS = "runs";
            private static final String JKEY_FACING = "facing";
            private static final String JKEY_NAME = "name";

            private String name;
            private final int balls;
            private final int runs;
            private final boolean facing;

            public Batsman(@NotNull JSONObject jBatsman) throws JSONException {
                if (!jBatsman.isNull(JKEY_NAME)) {
                    this.name = jBatsman.getString(JKEY_NAME);
                }
                balls = jBatsman.optInt(JKEY_BALLS);
                runs = jBatsman.optInt(JKEY_RUNS);
                // getBoolean throws JSONException when facing is missing or not a boolean.
                facing = jBatsman.getBoolean(JKEY_FACING);
            }

            public String getName() {
                return name;
            }

            public int getBalls() {
                return balls;
            }

            public int getRuns() {
                return runs;
            }

            public boolean isFacing() {
                return facing;
            }


        }

    }

}
