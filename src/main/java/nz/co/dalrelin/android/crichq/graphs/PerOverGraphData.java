/*
 * Builds per-over x and y series and wicket markers for the Manhattan, runs-per-over and run-worm
 * graphs from JSON fetched from CricEngine, then hands them to the owning
 * PerOverBaseGraphActivity. calculateStats runs on the UI thread and, for each innings up to the
 * last active one, loads bar or line points, then wicket positions, wicket heights, how-out text
 * and running wicket totals. The fields overLength and wicketCount are shared state: getYValues
 * sets overLength before getXValues reads it, and each wicket method resets wicketCount from its
 * own parse. The activity type picks both the JSON source and how the x values are laid out.
 */
package nz.co.dalrelin.android.crichq.graphs;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.graphs.manhattan.ManhattanGraphActivity;
import nz.co.dalrelin.android.crichq.graphs.rpo.RpoGraphActivity;
import nz.co.dalrelin.android.crichq.graphs.runworm.RunWormGraphActivity;
import nz.co.dalrelin.android.crichq.util.UncheckedThrow;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PerOverGraphData extends GraphData {

	/**
	 * Width of one innings' bar within an over, set once in the constructor from the number of
	 * active innings.
	 */
	private float barWidth;
	/**
	 * Negated half of TOTAL_BARS_WIDTH; getXValuesManhattan subtracts it, which moves each over's
	 * bars right by half the total width.
	 */
	private float startPoint;
	private float halfBarWidth;
	/**
	 * Number of overs in the last parsed y series; getXValues must run after getYValues for the
	 * same innings to see the right count.
	 */
	private int overLength;
    /**
     * Number of wickets in the last parsed wicket array, or 0 when the engine returns no wicket
     * JSON; getWicketYValues loops over it.
     */
    private int wicketCount;

	public static final String JSON_KEY_GRAPH_GENERATOR = "CEGraphGenerator";
	public static final String JSON_KEY_GRAPH_DATA = JSON_KEY_GRAPH_GENERATOR + ".data";

	public PerOverGraphData(final PerOverBaseGraphActivity baseGraph, final boolean startsAtZero) {
		super(baseGraph);

		// A float, so the division below is not integer division; with active innings index 1,
		// size is 2 and each bar is half of TOTAL_BARS_WIDTH.
		final float size = CricEngine.getInstance().getActiveInningsIndex()+1;

		// The bars of all innings share 0.75 of each over's width.
		barWidth = ManhattanGraphActivity.TOTAL_BARS_WIDTH / size;
		startPoint = 0 - (ManhattanGraphActivity.TOTAL_BARS_WIDTH / 2);
		halfBarWidth = barWidth / 2;
	}

    @Override
    protected void calculateStats() {
		// Graph views are only changed on the UI thread, so all loading happens inside this
		// Runnable.
		baseGraphActivity.runOnUiThread(new Runnable() {
			public void run() {

				// Covers innings 0 through the last active one, and none at all if the first
				// innings has not started; both conditions are checked again on every pass.
				for (int inningsIndex = 0; inningsIndex <= CricEngine.getInstance().getLastActiveInningsIndex()
						&& CricEngine.getInstance().hasFirstInningsStarted(); inningsIndex++) {
					
					// Must come before getXValues, because it sets overLength, which sizes the x
					// array.
					final Number[] yValues = getYValues(inningsIndex);
					((PerOverBaseGraphActivity) baseGraphActivity).loadDataIntoGraph(getXValues(inningsIndex), yValues, inningsIndex);
					Number[] wicketX;
					if (baseGraphActivity instanceof ManhattanGraphActivity) { // The ManhattanGraph places wickets on its offset bars.
						wicketX = getWicketXValuesManhattan(inningsIndex);
					} else {
						wicketX = getWicketXValues(inningsIndex);
					}

					// Scale the plot to the activity's pixel factor.
					baseGraphActivity.multiTouchPlot.setPixelFactor(baseGraphActivity.getPixelFactor());

					// Give the plot any wicket data.
					((PerOverBaseGraphActivity) baseGraphActivity).setWicketData(wicketX, getWicketYValues(inningsIndex), getHowOutTextMap(inningsIndex), inningsIndex, getWicketCountMap(inningsIndex));
				}

				// The refresh and the wicket-circle resize happen once, after every innings is
				// loaded.
				baseGraphActivity.multiTouchPlot.refresh();
				baseGraphActivity.multiTouchPlot.resizeWicketCircle();
			}
		});

	}

	/**
	 * Graphs other than Manhattan get 0 followed by 1..overLength, so y index n lines up with x
	 * value n; for example, overLength 3 gives [0, 1, 2, 3].
	 */
	private Number[] getXValues(int inningsIndex) {

		Number[] numberArray;

		if (baseGraphActivity instanceof ManhattanGraphActivity) {
			numberArray = getXValuesManhattan(inningsIndex);
		} else { // Not the ManhattanGraph.
			ArrayList<Number> xNumbers = new ArrayList<>();

			xNumbers.add(0);
			for (int i = 0; i < overLength; i++) {
				xNumbers.add(i + 1);
			}
			numberArray = xNumbers.toArray(new Number[xNumbers.size()]);
		}
		return numberArray;
	}

	/**
	 * Over i's bar for this innings sits at i + TOTAL_BARS_WIDTH/2 + halfBarWidth +
	 * inningsIndex*barWidth, plus a random offset in [0, SMALL_DIFFERENCE) from a new Random;
	 * innings therefore sit side by side within an over. Entry 0 stays 0 to match the leading 0
	 * from getYValues.
	 */
	private Number[] getXValuesManhattan(int inningsIndex) {
		ArrayList<Number> xNumbers = new ArrayList<>();


		xNumbers.add(0);
		for (int i = 0; i < overLength; i++) {
			xNumbers.add(i - startPoint + halfBarWidth + (inningsIndex * barWidth) + new Random().nextFloat() * PerOverBaseLineGraphActivity.SMALL_DIFFERENCE);
		}
		return xNumbers.toArray(new Number[xNumbers.size()]);
	}


	/**
	 * Chooses the engine feed by activity type: Manhattan, RPO, and run worm for anything else. A
	 * malformed string raises JSONException to the caller.
	 */
	private JSONObject getYValuesJson(int inningsIndex) throws JSONException {
        JSONObject jsonObject = null;

        CricEngine cricEngine = CricEngine.getInstance();
        if (baseGraphActivity instanceof ManhattanGraphActivity) {
            jsonObject = new JSONObject(cricEngine.fetchManhattanYValuesJson(inningsIndex));
        } else {
            if (baseGraphActivity instanceof RpoGraphActivity) {
                jsonObject = new JSONObject(cricEngine.fetchRpoYValuesJson(inningsIndex));
            } else {
                jsonObject = new JSONObject(cricEngine.fetchRunWormYValuesJson(inningsIndex));
            }
        }
        return jsonObject;
    }

	/**
	 * Returns 0 followed by one value per over from the data array, and records the array length
	 * in overLength as a side effect; JSON errors are rethrown unchecked.
	 */
	private Number[] getYValues(int inningsIndex)  {
        ArrayList<Number> numbers = new ArrayList<>();



        try {
            JSONObject jsonObject = getYValuesJson(inningsIndex);
            JSONArray ary = jsonObject.getJSONArray(JSON_KEY_GRAPH_DATA);
            overLength = ary.length();

            numbers.add(0);
            for (int i = 0; i < overLength; i++) {
                if (baseGraphActivity instanceof RpoGraphActivity) {
                    Number value = ary.getDouble(i);
                    // Rounds to two decimals through text. Locale.US keeps the separator a dot so
                    // parseDouble accepts it: 6.456 becomes "6.46" and then 6.46, and 0.5 becomes
                    // ".50" and then 0.5.
                    DecimalFormat format = new DecimalFormat("####.00", new DecimalFormatSymbols(Locale.US));
                    String str = format.format(value);
                    Double rpo = Double.parseDouble(str);
                    numbers.add(rpo);
                } else if (baseGraphActivity instanceof RunWormGraphActivity) {
                    // Run-worm values are passed through as whatever Number the JSON parser
                    // produced.
                    numbers.add((Number) ary.get(i));
                } else {
                    // Manhattan values must be JSON integers, or the cast fails; each bar height
                    // gets a random offset below SMALL_DIFFERENCE.
                    numbers.add(((Integer) ary.get(i)) + (new Random().nextFloat()) * PerOverBaseLineGraphActivity.SMALL_DIFFERENCE);
                }
            }
        } catch (JSONException e) {
            throw UncheckedThrow.throwUncheckedWithLog(this, e);
        }


        return numbers.toArray(new Number[numbers.size()]);
    }



	/**
	 * Returns the over number of each wicket in the innings.
	 *
	 */
	private Number[] getWicketXValues(int inningsIndex) {
	    // Over numbers come straight from each WicketDataPoint; a null feed gives an empty array
	    // and sets wicketCount to 0.
	    String json = CricEngine.getInstance().fetchWicketXValuesJson(inningsIndex);
		ArrayList<Number> numbers = new ArrayList<>();

        try {
            if (json != null) {
                JSONObject jObj = new JSONObject(json);
                JSONArray jArry = jObj.getJSONArray(JSON_KEY_GRAPH_DATA);
                wicketCount = jArry.length();
			    	
                for (int i = 0; i < wicketCount; i++) {

                    JSONObject each = jArry.getJSONObject(i);
                    WicketDataPoint wicketDataPoint = new WicketDataPoint(each);
                    numbers.add(wicketDataPoint.getOverNumber());
                }
            } else {
                wicketCount = 0;
            }
        } catch (JSONException e) {
            throw UncheckedThrow.throwUncheckedWithLog(this, e);
        }

        return numbers.toArray(new Number[numbers.size()]);
	}
	
	/**
	 * Returns the x position of the bar of each wicket's over in the innings.
	 * 
	 */
	private Number[] getWicketXValuesManhattan(int inningsIndex) {
		String json = CricEngine.getInstance().fetchWicketXValuesJson(inningsIndex);
		ArrayList<Number> numbers = new ArrayList<>();
		
		// Rebuilds the bar positions so that a wicket's over number can index them. Entry 0 is the
		// leading zero, so over number n picks entry n; an over number above overLength would fall
		// outside the array.
		Number[] xNumbers = getXValues(inningsIndex);
		
        try {
            if (json != null) {

                JSONObject jObj = new JSONObject(json);
                JSONArray jArry = jObj.getJSONArray(JSON_KEY_GRAPH_DATA);

                wicketCount = jArry.length();

                for (int i = 0; i < wicketCount; i++) {
                    JSONObject each = (JSONObject) jArry.get(i);
                    WicketDataPoint wicketDataPoint = new WicketDataPoint(each);
					numbers.add(xNumbers[wicketDataPoint.getOverNumber()]);
                }
            } else {
                wicketCount = 0;
            }
        } catch (JSONException e) {
            throw UncheckedThrow.throwUncheckedWithLog(this, e);
        }

        return numbers.toArray(new Number[numbers.size()]);
	}

	/**
	 * Returns the y value of the over of each wicket in the innings.
	 */
	private Number[] getWicketYValues(int inningsIndex) {

		ArrayList<Number> numbers = new ArrayList<>();

		// Calls getWicketXValues first so wicketCount matches overIndexes; getYValues also
		// refreshes overLength. Each wicket's height is the y value at its over number, so a
		// wicket in over 4 takes overValues[4], the fourth per-over value after the leading zero.
		Number[] overIndexes = getWicketXValues(inningsIndex);
		Number[] overValues = getYValues(inningsIndex);

		for (int i = 0; i < wicketCount; i++) {
			numbers.add(overValues[overIndexes[i].intValue()]);
		}

		return numbers.toArray(new Number[numbers.size()]);
	}

	/**
	 * Maps each over number to the how-out text of its wickets, joining several wickets in one
	 * over in array order; texts A then B in over 5 give "A, B".
	 */
	private HashMap<Integer, String> getHowOutTextMap(int inningsIndex) {

		HashMap<Integer, String> howOutTextMap = new HashMap<>(); // <OverNumber, HowOutText>
        String json = CricEngine.getInstance().fetchWicketXValuesJson(inningsIndex);

		if (json == null) {
			wicketCount = 0;
			return howOutTextMap;
		}
		
		try {
			JSONObject jObj = new JSONObject(json);
			JSONArray jArry = jObj.getJSONArray(JSON_KEY_GRAPH_DATA);

            wicketCount = jArry.length();
	
			for (int i = 0; i < wicketCount; i++) {
				JSONObject each = (JSONObject) jArry.get(i);
				WicketDataPoint wicketDataPoint = new WicketDataPoint(each);
				String howOut = CricEngine.getInstance().generateHowOutText(wicketDataPoint.getHowOut());
				int overNumber = wicketDataPoint.getOverNumber();
				
				if (howOutTextMap.get(overNumber) != null) {
					howOutTextMap.put(overNumber, howOutTextMap.get(overNumber) + ", " + howOut);
				} else {
					howOutTextMap.put(overNumber, howOut);
				}
				
			}
		} catch (JSONException e) {
            throw UncheckedThrow.throwUncheckedWithLog(this, e);
		}
		
		return howOutTextMap;
	}
	
	/**
	 * Maps each over number to the running wicket total at that over's last wicket, counting in
	 * array order; wickets in overs 3, 3 and 7 give {3=2, 7=3}.
	 */
	private HashMap<Integer, Integer> getWicketCountMap(int inningsIndex) {
		int wicketTotal = 0;
		HashMap<Integer, Integer> wicketCountMap = new HashMap<>(); // <OverNumber, WicketTotal>
        String json = CricEngine.getInstance().fetchWicketXValuesJson(inningsIndex);

		if (json == null) {
			wicketCount = 0;
			return wicketCountMap;
		}

		try {
			JSONObject jObj = new JSONObject(json);
			JSONArray jArry = jObj.getJSONArray(JSON_KEY_GRAPH_DATA);

            wicketCount = jArry.length();
	
			for (int i = 0; i < wicketCount; i++) {
				JSONObject each = jArry.getJSONObject(i);
				WicketDataPoint wicketDataPoint = new WicketDataPoint(each);
				Integer overNumber = wicketDataPoint.getOverNumber();
				wicketTotal ++;
				wicketCountMap.put(overNumber, wicketTotal);
			}
		} catch (JSONException e) {
            throw UncheckedThrow.throwUncheckedWithLog(this, e);
		}
		
		return wicketCountMap;
	}
}
