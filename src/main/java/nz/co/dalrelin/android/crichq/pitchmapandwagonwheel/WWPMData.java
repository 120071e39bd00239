/*
 * Gathers the wagon wheel and pitch map of every recorded ball in all innings played so far and
 * hands the resulting 3D lines to an OfflineViewWorld3dActivity. run walks innings 0 up to the
 * last active one and parses the engine's JSON for each. Each ball becomes at most one wagon-wheel
 * LineInfo and one pitch-map LineInfo, and the batters and bowlers seen are recorded for the
 * player filter. The display comes from the constructor or setDisplay. After a full run it
 * receives the filters, then the lines, then the loaded flag and dialog removal, and the reference
 * is then cleared. PitchMaps and WagonWheels supply the line points.
 */
package nz.co.dalrelin.android.crichq.pitchmapandwagonwheel;

import com.threed.jpct.Polyline;
import com.threed.jpct.RGBColor;
import com.threed.jpct.SimpleVector;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CEPlayer;
import nz.co.dalrelin.android.crichq.match.model.MatchPlayer;
import nz.co.dalrelin.android.crichq.match.model.MatchTeam;
import nz.co.dalrelin.android.crichq.person.player.Player;
import nz.co.dalrelin.android.crichq.util.LogManager;
import nz.co.dalrelin.android.crichq.util.UncheckedThrow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WWPMData implements Runnable
    {
        /**
         * Keys of one ball entry inside the engine's CEInnings.wwPm array.
         */
        private static final String JKEY_BATSMAN = "CEOverAction.facingBatsman";

        private static final String JKEY_BOWLER = "CEOverAction.bowler";

        private static final String JKEY_ACTION_TYPE = "CEOverAction.actionType";

        private static final String JKEY_BOUNDARY_TYPE = "CEOverActionBall.boundary";

        private static final String JKEY_RUNS = "CEOverActionBall.runs";

        private static final String JKEY_PITCH_MAP = "CEOverActionBall.pitchMap";

        private static final String JKEY_WAGON_WHEEL = "CEOverActionBall.wagonWheel";

        private static final String JKEY_OVER_ACTION_BALL = "CEOverActionBall";

        private static final String JKEY_OVER_ACTION = "CEOverAction";

        /**
         * Cleared to null at the end of a completed run, so any later run only logs and returns
         * until setDisplay is called again.
         */
        @Nullable
        private OfflineViewWorld3dActivity display;

        public WWPMData(final OfflineViewWorld3dActivity display1)
            {
                this.display = display1;
            }

        @Override
        public void run()
            {
                // With no display there is nowhere to report, so the run ends before touching the
                // engine.
                if (display == null)
                    {
                        LogManager.w(this, "OfflineViewWorld3dActivity display has not been set. Ignoring this run (No WW/PM data).");
                        return;
                    }

                final CricEngine cricEngine = CricEngine.getInstance();

                // Number of innings slots; the innings loop below covers exactly 0 to inningSize -
                // 1.
                final int inningSize = cricEngine.getLastActiveInningsIndex() + 1;

                // Before the first innings starts, the display is told loading is done at once. It
                // stays set here, unlike at the end of a full run.
                if (!cricEngine.hasFirstInningsStarted())
                    {
                        // No ww and pm data to process, so just signal the activity that loading is done.
                        display.setDataLoaded(true);
                        return;
                    } // end if hasFirstInningsStarted

				/* Unique player ids per innings: [innings][0 = batters, 1 = bowlers]. */
                final List<Long>[][] usedPlayerIdInEachInning = new ArrayList[inningSize][2];
				/* Unique player names per innings: [innings][0 = batters, 1 = bowlers]. */
                final List<String>[][] usedNamesInEachInning = new ArrayList[inningSize][2];


                // Starting capacity of 120 lines per innings for each list; it only sizes the
                // ArrayLists, which grow past it if needed.
                final int estLines = inningSize * 20 * 6; // Yes, it is a high estimation
                final ArrayList<LineInfo> wwList = new ArrayList<LineInfo>(estLines);
                final ArrayList<LineInfo> pmList = new ArrayList<LineInfo>(estLines);

                for (int inningsIndex = 0; inningsIndex <= cricEngine.getLastActiveInningsIndex(); inningsIndex++)
                    {
                        PitchMap pitchMap;
                        WagonWheel wagonWheel;
                        CEConstants.CEOverActionType actionType;
                        CEConstants.CEBallBoundaryType boundaryType;
                        CEPlayer batsman;
                        CEPlayer bowler;

                        int runs;

                        MatchPlayer matchBatsman;
                        MatchPlayer matchBowler;

                        // LinkedHashMap keeps insertion order, so the sentinel id -1000 named All
                        // always comes first and players follow in the order they first appear. A
                        // repeated id keeps its place and only has its name rewritten.
                        final Map<Long, String> batters = new LinkedHashMap<>();
                        batters.put(-1000L, "All");
                        final Map<Long, String> bowlers = new LinkedHashMap<>();
                        bowlers.put(-1000L, "All");

                        final MatchTeam battingTeam = cricEngine.getBattingTeamByInningsIndex(inningsIndex).getMatchTeam();

                        final MatchTeam bowlingTeam = cricEngine.getBowlingTeamByInningsIndex(inningsIndex).getMatchTeam();

                        final long battingTeamId = battingTeam.getEngineId();
                        final long bowlingTeamId = bowlingTeam.getEngineId();


                        try
                            {
                                // A JSONException anywhere, such as a missing required key in one
                                // ball, escapes run as an unchecked exception through the catch
                                // below, so none of the lines gathered so far reach the display.
                                final JSONObject json = new JSONObject(cricEngine.fetchWwPmDataJson(inningsIndex));
                                final JSONArray jwwPmArray = json.getJSONArray("CEInnings.wwPm");
                                for (int i = 0; i < jwwPmArray.length(); i++)
                                    {
                                        final JSONObject jwwItem = (JSONObject) jwwPmArray.get(i);

                                        JSONObject jsonObjectPitchMap;
                                        // optJSONObject yields null when the key is absent or not
                                        // an object, so a ball may carry a pitch map, a wagon
                                        // wheel, both or neither.
                                        jsonObjectPitchMap = jwwItem.optJSONObject(JKEY_PITCH_MAP); // Does not throw an exception when missing.
                                        pitchMap = (jsonObjectPitchMap == null || jwwItem.isNull(JKEY_PITCH_MAP)) ? null : new PitchMap(jsonObjectPitchMap);

                                        jsonObjectPitchMap = jwwItem.optJSONObject(JKEY_WAGON_WHEEL); // Does not throw an exception when missing.
                                        wagonWheel = (jsonObjectPitchMap == null || jwwItem.isNull(JKEY_WAGON_WHEEL)) ? null : new WagonWheel(jsonObjectPitchMap);

                                        // These fields are required: getInt and getJSONObject
                                        // throw JSONException when they are absent.
                                        actionType = CEConstants.CEOverActionType.lookup(jwwItem.getInt(JKEY_ACTION_TYPE));
                                        boundaryType = CEConstants.CEBallBoundaryType.lookup(jwwItem.getInt(JKEY_BOUNDARY_TYPE));
                                        batsman = new CEPlayer(jwwItem.getJSONObject(JKEY_BATSMAN));
                                        bowler = new CEPlayer(jwwItem.getJSONObject(JKEY_BOWLER));
                                        runs = jwwItem.getInt(JKEY_RUNS);

                                        // Looked up by engine id; a player the team does not know
                                        // gives null and is left out of the filter maps.
                                        matchBatsman = battingTeam.getMatchPlayer(batsman.getEngineId());
                                        matchBowler = bowlingTeam.getMatchPlayer(bowler.getEngineId());

                                        LogManager.d("WWPMGraphData", " ##### WWPMGraphData run() " + batsman.getEngineId() + " name: " + (matchBowler == null ? null : matchBowler.getFullName()));

                                        if (matchBatsman != null) {batters.put(Long.valueOf(batsman.getEngineId()), matchBatsman.getFullName()); }

                                        if (matchBowler != null) {bowlers.put(Long.valueOf(bowler.getEngineId()), matchBowler.getFullName()); }


                                        final boolean isLeftHand;
                                        // Paths are drawn for a left hander only when the engine
                                        // is sure of the batsman and the team knows his batting
                                        // hand; otherwise they are drawn for a right hander.
                                        if (!batsman.isUnsure() && matchBatsman != null)
                                            {
                                                isLeftHand = matchBatsman.getBattingHand() == Player.Hand.LEFT;
                                            }
                                        else
                                            {
                                                isLeftHand = false;
                                            }


                                        // A builder returns null when the ball has no usable data,
                                        // and then nothing is added to that list.
                                        if (wagonWheel != null)
                                            {
                                                final LineInfo lineWw = setupWwLines(wagonWheel, actionType, boundaryType, matchBatsman, matchBowler, runs, isLeftHand, inningsIndex, battingTeamId, bowlingTeamId);
                                                if (null != lineWw)
                                                    {wwList.add(lineWw); }
                                            }

                                        if (pitchMap != null)
                                            {
                                                final LineInfo pmLine = setupPmLines(pitchMap, actionType, boundaryType, matchBatsman, matchBowler, runs, isLeftHand, inningsIndex, battingTeamId, bowlingTeamId);
                                                if (null != pmLine) {pmList.add(pmLine); }
                                            }
                                    } // end loop
                            }
                        catch (final JSONException e)
                            {
                                // Unusual exception situation so properly log it.
                                throw UncheckedThrow.throwUncheckedWithLog(this, e);
                            }



						/* Store the ids and names used in this innings, for the player filter. */
                        usedPlayerIdInEachInning[inningsIndex][0] = new ArrayList<Long>(batters.keySet());
                        usedPlayerIdInEachInning[inningsIndex][1] = new ArrayList<Long>(bowlers.keySet());
                        // Index 0 holds batters and index 1 bowlers. Ids and names come from the
                        // same map, so position i in one list matches position i in the other,
                        // with All at position 0.
                        usedNamesInEachInning[inningsIndex][0] = new ArrayList<String>(batters.values());
                        usedNamesInEachInning[inningsIndex][1] = new ArrayList<String>(bowlers.values());
                    } // end inning loop

                // A paused display gets nothing: the run returns without filters, lines or the
                // loaded flag, and display stays set.
                if (display.getPaused().get())
                    {return; } // If display paused, we must ignore addition of ww/Pm lines.

                // Filters are set before the lines are added, and the loaded flag and dialog
                // removal come only after both.
                display.setFilterForPlayer(usedPlayerIdInEachInning, usedNamesInEachInning);

                display.getRenderer().addPmAndWwLines(wwList, pmList, true);

                display.setDataLoaded(true); // Data is loaded.

                display.removeDialog(false);
                // Dropping the reference makes any further run a logged no-op.
                display = null;
            } // end run


        /**
         * Must be called before the same instance can run again after a completed run, because run
         * clears the field.
         */
        public void setDisplay(final OfflineViewWorld3dActivity display1)
            {
                display = display1;
            }


        @Nullable
        private static LineInfo setupPmLines(final PitchMap pitchMap, final CEConstants.CEOverActionType actionType, final CEConstants.CEBallBoundaryType boundaryType, final MatchPlayer batsman, final MatchPlayer bowler, final int runs, final boolean isLHS, final int inning, final long battingTeamID, final long bowlingTeamID)
            {
                // Returns null when there is no back square (-1 or below) or when PitchMaps
                // rejects the square numbers. The stored numbers are passed as they are, and
                // drawBallBack reads them as 1-indexed. Randomness is always on, so the same ball
                // gets slightly different points on each run.
                if ((pitchMap == null) || (pitchMap.getBackSquare() <= -1))
                    {
                        return null;
                    }

                final Polyline pmLine;

                final SimpleVector[] pmShape = PitchMaps.drawBallBack(pitchMap.getBackSquare(), pitchMap.getPitchSquare(), true, isLHS);
                if (pmShape != null)
                    {
                        // Starts yellow, then setupWWColour is given this ball's boundary type,
                        // action type and runs.
                        pmLine = new Polyline(pmShape, JpctHelper.JPCT_YELLOW);

                        BaseWorld3dActivity.setupWWColour(pmLine, boundaryType, actionType, runs);
                        pmLine.setWidth(2.5f);


                        // The player ids come from the match players; the team ids are the engine
                        // ids of this innings' batting and bowling teams.
                        return setupWwLineInfo(pmLine, runs, actionType, battingTeamID, bowlingTeamID, batsman.getEngineId(), bowler.getEngineId(), inning);
                    } //  end if pitch map.

                return null;
            } // end setupPmLines


        @Nullable
        private static LineInfo setupWwLines(
                final WagonWheel wagonWheel, final
                CEConstants.CEOverActionType actionType, final
                CEConstants.CEBallBoundaryType boundaryType, final
                MatchPlayer batsman, final
                MatchPlayer bowler, final
                int runs, final
                boolean isLHS,
                final int inning, final long
                        battingTeamID, final
                        long bowlingTeamID)
            {
                // Passes the ellipse proportion, hit angle, cut and height proportions, a false
                // flag and the handedness to WagonWheels.createWWLinePoints; a null point array
                // gives a null result.
                if (wagonWheel != null)
                    {
                        final SimpleVector[] wwPolyLine = WagonWheels.createWWLinePoints(wagonWheel.getEllipseProportion(), wagonWheel.getHitAngleRads(), wagonWheel.getCutSliderProportion(), wagonWheel.getHeightSliderProportion(), false, isLHS);

                        if (wwPolyLine != null)
                            {
                                // Starts white, then setupWWColour is given the same ball data as
                                // in the pitch map path.
                                final Polyline wwLine = new Polyline(wwPolyLine, RGBColor.WHITE);

                                BaseWorld3dActivity.setupWWColour(wwLine, boundaryType, actionType, runs);

                                wwLine.setWidth(2.5f);


                                return setupWwLineInfo(wwLine, runs, actionType, battingTeamID, bowlingTeamID, batsman.getEngineId(), bowler.getEngineId(), inning);
                            } // end if polyLine
                    }

                return null;
            }

        @NotNull
        private static LineInfo setupWwLineInfo(final Polyline line, final int runs, final CEConstants.CEOverActionType actionType, final long battingTeamID, final long bowlingTeamID, final long batterID, final long bowlerID, final int inning)
            {
                // Shared by both the wagon wheel and the pitch map builders. It bundles the line
                // with the runs, action type, both team ids, both player ids and the innings
                // index.
                final LineInfo lineInfo = new LineInfo(line, runs, actionType); // The 3d line to draw, the number of runs, and the ball action type.

                lineInfo.setBattingClubTeamID(battingTeamID);
                lineInfo.setBowlingClubTeamID(bowlingTeamID);
                lineInfo.setBatterID(batterID);
                lineInfo.setBowlerID(bowlerID);
                lineInfo.setInningNumber(inning);

                return lineInfo;
            }
    }
