/*
 * AlertDialog base whose only added state is the scoring activity handed to the constructor, kept
 * in a final field that subclasses read once they build their own message and buttons.
 */
package nz.co.dalrelin.android.crichq.match.score;

import android.content.Context;
import android.support.v7.app.AlertDialog;

/**
 * Base for the dialogs shown over the scoring screen. Subclasses set their own message and
 * buttons; the scoring activity is kept for them and may be null when the dialog is used outside
 * scoring (for example from the audit screens).
 */
public class ScoringDialog extends AlertDialog {

    protected final ScoringActivity scoringActivity;

    public ScoringDialog(Context context, ScoringActivity activity) {
        super(context);
        this.scoringActivity = activity;
    }
}
