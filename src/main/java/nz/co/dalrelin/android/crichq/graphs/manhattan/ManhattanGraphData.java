/*
 * Per-over graph data for the Manhattan chart. It splits a fixed total bar width among the innings
 * up to the active one.
 */
package nz.co.dalrelin.android.crichq.graphs.manhattan;

import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.graphs.PerOverGraphData;

public class ManhattanGraphData extends PerOverGraphData {

	float barWidth;
	float halfBarWidth;
	float startPoint;

	public ManhattanGraphData(ManhattanGraphActivity baseGraph) {

		super(baseGraph, true);
	}

	/**
	 * With index 1 active there are two bars of 0.375 each, the first starting at -0.375 so that
	 * the group is centred on the over.
	 */
	protected void initialise() {

		float numberOfBars = CricEngine.getInstance().getActiveInningsIndex() + 1;

		barWidth = ManhattanGraphActivity.TOTAL_BARS_WIDTH / numberOfBars;
		startPoint = 0 - (ManhattanGraphActivity.TOTAL_BARS_WIDTH / 2);
		halfBarWidth = barWidth / 2;
	}
}
