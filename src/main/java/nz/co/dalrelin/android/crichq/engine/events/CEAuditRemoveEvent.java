/*
 * Audit event for deleting a ball; it adds no fields, so its JSON holds only the base event data
 * plus the action's innings and engine ids.
 */
package nz.co.dalrelin.android.crichq.engine.events;

import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.actions.CEOverAction;

import org.jetbrains.annotations.NotNull;

/**
 * Delete ball audit event.
 */
public class CEAuditRemoveEvent extends CEAuditEvent {

  private CEAuditRemoveEvent() {
  }

  public CEAuditRemoveEvent(@NotNull CEOverAction action) {
    super(action);
  }

  @Override
  public CEConstants.CEEventType getEventType() {
    return CEConstants.CEEventType.CE_EVENT_TYPE_AUDIT_REMOVE;
  }
}
