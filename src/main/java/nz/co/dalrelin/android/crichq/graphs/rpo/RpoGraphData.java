/*
 * Per-over graph data for the runs-per-over graph, with no changes to the base class.
 */
package nz.co.dalrelin.android.crichq.graphs.rpo;

import nz.co.dalrelin.android.crichq.graphs.PerOverGraphData;

public class RpoGraphData extends PerOverGraphData {

	public RpoGraphData(RpoGraphActivity baseGraph) {

		super(baseGraph, true);
	}
}
