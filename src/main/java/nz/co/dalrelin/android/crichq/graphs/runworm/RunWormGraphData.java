/*
 * Per-over graph data for the run worm graph, with no changes to the base class.
 */
package nz.co.dalrelin.android.crichq.graphs.runworm;

import nz.co.dalrelin.android.crichq.graphs.PerOverGraphData;

public class RunWormGraphData extends PerOverGraphData {

	public RunWormGraphData(RunWormGraphActivity baseGraph) {

		super(baseGraph, true);
	}
}
