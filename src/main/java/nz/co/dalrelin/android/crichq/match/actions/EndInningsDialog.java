package nz.co.dalrelin.android.crichq.match.actions;

import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.engine.WarningDisplay;
import nz.co.dalrelin.android.crichq.match.score.ModalResultInterface;

/*
This class is used when a dialog is warning that the innings should be ending.
*/
public class EndInningsDialog implements ModalResultInterface
{
    private final CEConstants.CEEndInningsType reason;
    private final WarningDisplay warningDisplay;

    public EndInningsDialog(final CEConstants.CEEndInningsType reason)
    {
        this.reason = reason;
        // When we create dialog, we want to set the appropriate flag
        warningDisplay = CricEngine.getInstance().getEndInningsWarning();
        // The flag is set on creation so the same warning is not shown again while this dialog is
        // open.
        warningDisplay.setDialogDisplaying(true);
    }

    @Override
    public void processYes() {
        CricEngine.getInstance().processEndInnings(reason);
        warningDisplay.setDialogDisplaying(false);
    }

    @Override
    public void processNo() {
        warningDisplay.setDialogDisplaying(false);
        // Marked ignored before the warning check runs again, so that check can skip this warning.
        warningDisplay.setDialogIgnored(true);
        CricEngine.getInstance().warningCheck();
    }
}
