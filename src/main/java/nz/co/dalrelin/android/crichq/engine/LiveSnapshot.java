/*
 * Asks the CricEngine singleton for the current over and the last active innings. It keeps that
 * innings' overs whose index is below the current over's, then sorts them by index from highest to
 * lowest. The class holds no state, so every call reflects the engine as it is at that moment.
 */
package nz.co.dalrelin.android.crichq.engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CEInnings;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CEOver;

import org.jetbrains.annotations.NotNull;

/**
 * The overs of the live upload that come before the current over.
 */
public class LiveSnapshot {

    /**
     * The overs of the current innings before the current over, newest first: the first is the
     * over before the current one, the next the one before that, down to the first over.
     *
     * They are read from the engine on each call: CricEngine keeps one snapshot until
     * resetLazyLoadedValues, so overs captured once would go stale as the innings goes on.
     */
    @NotNull
    public List<CEOver> getPreviousOvers() {
        // An empty list, never null, is returned when there is nothing to show.
        List<CEOver> previousOvers = new ArrayList<>();
        CricEngine cricEngine = CricEngine.getInstance();
        CEOver currentOver = cricEngine.getCurrentEngineOver();
        CEInnings innings = cricEngine.getEngineInnings(cricEngine.getLastActiveInningsIndex());
        // If there is no current over or the innings lookup returns null, the empty list is
        // returned.
        if (currentOver != null && innings != null) {
            int currentOverIndex = currentOver.getOverIndex();
            for (CEOver over : innings.getOvers()) {
                // Strictly less, so the current over itself is left out. With a current index of
                // 4, overs 0 to 3 are kept.
                if (over.getOverIndex() < currentOverIndex) {
                    previousOvers.add(over);
                }
            }
            Collections.sort(previousOvers, new Comparator<CEOver>() {
                @Override
                public int compare(CEOver lhs, CEOver rhs) {
                    // Comparing rhs to lhs gives descending order, so indices 0 to 3 come out as
                    // 3, 2, 1, 0.
                    return Integer.compare(rhs.getOverIndex(), lhs.getOverIndex());
                }
            });
        }
        return previousOvers;
    }
}
