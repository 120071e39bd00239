/*
 * Builds the menu dialog shown for one recorded over action, offering only the audit operations
 * that action allows. The constructor fixes the action, a last-in-over flag and a listener. build
 * reads the action's permission set, fills an adapter with the matching AuditAction entries, and
 * titles the dialog with the engine's commentary for the action. Tapping an entry hands control to
 * that entry's onClick.
 */
package nz.co.dalrelin.android.crichq.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.ArrayAdapter;

import java.util.EnumSet;

import nz.co.dalrelin.android.crichq.audit.AuditActionModifiedListener;
import nz.co.dalrelin.android.crichq.audit.actions.AddAfterAuditAction;
import nz.co.dalrelin.android.crichq.audit.actions.AddBeforeAuditAction;
import nz.co.dalrelin.android.crichq.audit.actions.AuditAction;
import nz.co.dalrelin.android.crichq.audit.actions.DeleteAuditAction;
import nz.co.dalrelin.android.crichq.audit.actions.EditAuditAction;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.engine.actions.CEOverAction;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.Auditable;

import org.jetbrains.annotations.NotNull;

public class AuditDialogBuilder {

    private final CEOverAction auditingAction;
    private final boolean lastActionInOver;
    private final AuditActionModifiedListener modifiedListener;

    public AuditDialogBuilder(final CEOverAction auditingAction, final boolean lastActionInOver, final AuditActionModifiedListener modifiedListener) {
        this.auditingAction = auditingAction;
        this.lastActionInOver = lastActionInOver;
        this.modifiedListener = modifiedListener;
    }

    @NotNull
    public AlertDialog build(@NotNull final Activity context) {
        EnumSet<Auditable.AuditPermissions> permissions = auditingAction.getAuditPermissions();
        // Add-after is offered only when the permission is present and the constructor flag is
        // false; for example, CAN_ADD_AFTER with lastActionInOver true gives no add-after entry.
        final boolean canInsertAfter = permissions.contains(Auditable.AuditPermissions.CAN_ADD_AFTER) && (!lastActionInOver);
        // Delete checks the action's own isLastActionInOver rather than the constructor flag. It
        // is the only entry that receives the modified listener.
        final boolean canDelete = permissions.contains(Auditable.AuditPermissions.DELETABLE) && (!auditingAction.isLastActionInOver());

        // Entries go in a fixed order (edit, add before, add after, delete), and any whose
        // permission is absent is skipped; with no permissions the list is empty.
        final ArrayAdapter<AuditAction> itemAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        if (permissions.contains(Auditable.AuditPermissions.MODIFIABLE)) {
            itemAdapter.add(new EditAuditAction(context, auditingAction));
        }
        if (permissions.contains(Auditable.AuditPermissions.CAN_ADD_BEFORE)) {
            itemAdapter.add(new AddBeforeAuditAction(context, auditingAction));
        }
        if (canInsertAfter) {
            itemAdapter.add(new AddAfterAuditAction(context, auditingAction));
        }
        if (canDelete) {
            itemAdapter.add(new DeleteAuditAction(context, auditingAction, modifiedListener));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String actionCommentary = CricEngine.getInstance().getActionCommentary(auditingAction);
        builder.setTitle(actionCommentary);
        builder.setAdapter(itemAdapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped row's index into itemAdapter, so the item fetched is the
                // same AuditAction that row shows.
                AuditAction option = itemAdapter.getItem(which);
                option.onClick();
            }
        });
        return builder.create();
    }
}
