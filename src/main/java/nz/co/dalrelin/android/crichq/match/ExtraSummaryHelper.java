/*
 * Builds the short commentary text for one delivery from its extra type and the runs and extras
 * scored on it. The sum of the two counts picks the branch. A plain delivery comes back as a bare
 * number. An extra gets a type label and a localised phrase from string and plural resources, and
 * the final format joins them behind a single leading space.
 */
package nz.co.dalrelin.android.crichq.match;

import android.content.res.Resources;

import java.util.Locale;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.engine.CEConstants;

import org.jetbrains.annotations.NotNull;

/*
This class houses the code to construct a match string summary from
the number of runs and extras scored on a particular event.
*/
public class ExtraSummaryHelper
{
    public static String generateExtraSummary(final @NotNull CEConstants.CEExtraBallType extraBallType, final int numRuns,
                                              final int numExtras)
    {
        final Resources resources = AppManager.getInstance().getApplicationContext().getResources();
        String extraType = "";
        String summary = "";
        // Branching is on the sum, so 2 runs plus 1 extra is handled as a total of 3. A negative
        // sum matches neither branch and yields just a space.
        final int totalRuns = numExtras + numRuns;

        if (totalRuns == 0)
        {
            switch (extraBallType)
            {
                case CE_EXTRA_NO_EXTRA:
                    return "0";
                case CE_EXTRA_WIDE:
                case CE_EXTRA_NO_BALL:
                    extraType = extraBallType.getLiveDisplayString().toLowerCase(Locale.US);
                    break;
                default:
                    break;
            }
        }
        else if (totalRuns > 0)
        {
            switch (extraBallType)
            {
                case CE_EXTRA_NO_EXTRA: return String.format(Locale.US, "%d", totalRuns);
                case CE_EXTRA_NO_BALL:
                {
                    summary = resources.getString(R.string.commentary_with_no_ball);

                    if (numExtras > 0)
                    {
                        // Extras take priority over runs here. The count passed to the phrase is
                        // one more than the extras, so numExtras 2 gives 3.
                        summary = String.format(Locale.US, resources.getString(R.string.commentary_with_no_balls),
                                                numExtras + 1);
                    }
                    else if (numRuns > 0)
                    {
                        // Reached only with zero extras, so totalRuns equals numRuns here. Unlike
                        // the zero-total case, this label is not lowercased.
                        extraType = extraBallType.getLiveDisplayString();
                        summary = resources.getQuantityString(R.plurals.commentary_with_no_ball_runs, totalRuns,
                                                              totalRuns);
                    }
                    break;
                }
                case CE_EXTRA_WIDE:
                    summary = resources.getQuantityString(R.plurals.commentary_with_wide, totalRuns, totalRuns);
                    break;
                case CE_EXTRA_BYE:
                    summary = resources.getQuantityString(R.plurals.commentary_with_bye, totalRuns, totalRuns);
                    break;
                case CE_EXTRA_LEG_BYE:
                    summary = resources.getQuantityString(R.plurals.commentary_with_leg_bye, totalRuns, totalRuns);
                    break;
                default:
                    break;
            }
        }
        //Some of these cases return immediately
        return String.format("%s %s%s", "", extraType, summary);
    }
}
