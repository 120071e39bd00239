package nz.co.dalrelin.android.crichq.match.actions;

import android.os.Bundle;

import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.engine.actions.CEOverActionRetire;
import nz.co.dalrelin.android.crichq.engine.events.CEAuditModifyRetireEvent;
import nz.co.dalrelin.android.crichq.engine.events.CERetireEvent;

import org.jetbrains.annotations.Nullable;

/*
This fragment is shown when auditing how a batsman was retired
*/
public class AuditRetireBatsmanActionFragment extends RetireBatsmanFragment
{
    @Nullable private CEOverActionRetire retireAction;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Grab the retire action here and use it to populate the fields
        retireAction = (CEOverActionRetire)AppManager.getInstance().getCurrentAuditAction();
        // The only batter offered is the one from the audited action; the other batter option is
        // removed.
        activeBatterPref.setTitle(retireAction.getRetiredBatsman().getFullName());
        activeBatterPref.setChecked(true);
        batsmanPreferenceCategory.removePreference(nonActiveBatterPref);

        // Each retire type ticks only its matching box, so other types leave both unticked.
        if (retireAction.getRetireType() == CEConstants.CERetireType.CE_RETIRE_BATSMAN_OUT)
        {
            retiredOut.setChecked(true);
        }

        if (retireAction.getRetireType() == CEConstants.CERetireType.CE_RETIRE_BATSMAN_NOT_OUT_HURT)
        {
            retiredHurt.setChecked(true);
        }
    }

    @Override
    public void done()
    {
        // Modify the audited retire action, then push a retire event with the newly chosen type
        final CEAuditModifyRetireEvent auditModifyEvent = new CEAuditModifyRetireEvent(retireAction);
        // The modify event is pushed before the new retire event so the engine handles the old
        // retirement first.
        CricEngine.getInstance().pushEvent(auditModifyEvent);
        final CERetireEvent retireEvent = new CERetireEvent(getRetireType(), retireAction.getRetiredBatsman().getDbId());
        CricEngine.getInstance().pushEvent(retireEvent);
        // The activity finishes without setting a result.
        getActivity().finish();
    }
}
