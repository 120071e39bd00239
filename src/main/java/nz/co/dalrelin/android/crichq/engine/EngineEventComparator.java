/*
 * A Comparator that sorts CEEvent objects in ascending getOrd order, so the lowest ord comes
 * first.
 */
package nz.co.dalrelin.android.crichq.engine;

import java.util.Comparator;

import nz.co.dalrelin.android.crichq.engine.events.CEEvent;

/**
 * Orders events by the order the engine gave them, so events read from the per-class tables can
 * be replayed in the order they were pushed.
 */
public class EngineEventComparator implements Comparator<CEEvent> {

    @Override
    public int compare(CEEvent lhs, CEEvent rhs) {
        // Integer.compare avoids the overflow that subtracting two large ords could cause.
        return Integer.compare(lhs.getOrd(), rhs.getOrd());
    }
}
