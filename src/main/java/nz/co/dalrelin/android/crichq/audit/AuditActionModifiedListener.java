/*
 * Adds an insert callback to the inherited delete callback, so one listener hears of both ball
 * changes an audit action makes.
 */
package nz.co.dalrelin.android.crichq.audit;

import nz.co.dalrelin.android.crichq.engine.stats.gamestats.AuditDeleteListener;

/**
 * Told once an audit action has deleted or inserted a ball, so the audit screen can refresh what
 * it shows.
 */
public interface AuditActionModifiedListener extends AuditDeleteListener {

    void actionInsertCallBack();
}
