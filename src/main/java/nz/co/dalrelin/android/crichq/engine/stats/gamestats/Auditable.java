/*
 * Contract for items edited during an audit: adding a ball event after or before them, removing
 * them, or modifying a ball against its original; AuditPermissions lists the kinds of edit an item
 * may allow.
 */
package nz.co.dalrelin.android.crichq.engine.stats.gamestats;

import nz.co.dalrelin.android.crichq.engine.events.CEAuditModifyBallEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEBallEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEEvent;

public interface Auditable {

    void auditAddBallAfter(CEEvent eventAddedAfter);
    void auditAddBallBefore(CEEvent eventAddedBefore);

    void auditRemove();

    void auditModify(CEAuditModifyBallEvent modifiedEvent, CEBallEvent originalEvent);

    enum AuditPermissions {
		CAN_ADD_BEFORE,
		CAN_ADD_AFTER,
		EDITABLE_WAGON_WHEEL,
		MODIFIABLE,
		DELETABLE
	}

}
