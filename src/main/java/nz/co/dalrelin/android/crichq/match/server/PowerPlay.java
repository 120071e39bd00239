/*
 * Implementers return the text for their power play's scorecard line.
 */
package nz.co.dalrelin.android.crichq.match.server;

/**
 * A power play of an innings, shown as one line in the scorecard's notes table.
 */
public interface PowerPlay {
    String getScorecardPowerPlayString();
}
