/*
 * Records that a retire action was modified; the base class keeps the action's innings and engine
 * ids, and only the reported event type differs.
 */
package nz.co.dalrelin.android.crichq.engine.events;

import com.j256.ormlite.table.DatabaseTable;

import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.actions.CEOverActionRetire;

import org.jetbrains.annotations.NotNull;

/**
 * Audit event for modifying a retire action.
 */
@DatabaseTable
public class CEAuditModifyRetireEvent extends CEAuditEvent {

  /**
   * Public no-arg constructor for ORMLite, which leaves both ids at zero.
   */
  public CEAuditModifyRetireEvent() {
  }

  public CEAuditModifyRetireEvent(@NotNull CEOverActionRetire actionRetire) {
    super(actionRetire);
  }

  @Override
  public CEConstants.CEEventType getEventType() {
    return CEConstants.CEEventType.CE_EVENT_TYPE_AUDIT_RETIRE_MODIFY;
  }

}
