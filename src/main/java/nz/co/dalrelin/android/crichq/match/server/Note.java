/*
 * Implementers return the text for their note's scorecard line.
 */
package nz.co.dalrelin.android.crichq.match.server;

/**
 * A note of an innings, shown as one line in the scorecard's notes table.
 */
public interface Note {
    String getScorecardNoteString();
}
