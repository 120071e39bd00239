/*
 * Holds two flags that the caller sets, which shouldDisplayDialog combines. Either flag being true
 * blocks the warning until the caller clears it again.
 */
package nz.co.dalrelin.android.crichq.engine;

/**
 * The state of one warning dialog (end of over, innings or match), so the same warning is not
 * shown again while its dialog is open or after the user declined it.
 */
public class WarningDisplay {

    private boolean dialogDisplaying;
    private boolean dialogIgnored;

    public void setDialogDisplaying(boolean dialogDisplaying) {
        this.dialogDisplaying = dialogDisplaying;
    }

    public void setDialogIgnored(boolean dialogIgnored) {
        this.dialogIgnored = dialogIgnored;
    }

    /**
     * @return true unless the dialog is already showing or the user declined it
     */
    public boolean shouldDisplayDialog() {
        // Both flags start false, so a new instance allows the dialog.
        return !dialogDisplaying && !dialogIgnored;
    }
}
