/*
 * Receives ball events one at a time through a single addBall callback.
 */
package nz.co.dalrelin.android.crichq.engine.stats.gamestats;

import nz.co.dalrelin.android.crichq.engine.events.CEBallEvent;

public interface BoundaryUpdaterInterface {

    void addBall(CEBallEvent ballEvent);
}
