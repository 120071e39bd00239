/*
 * Single no-argument callback for reacting to an audit delete action.
 */
package nz.co.dalrelin.android.crichq.engine.stats.gamestats;

public interface AuditDeleteListener {
    void actionDeleteCallBack();
}
