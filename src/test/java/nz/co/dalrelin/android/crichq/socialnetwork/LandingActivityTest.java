/*
 * Checks the launcher screen. Built from the manifest's launcher intent, it shows the tag line,
 * and its buttons start JoinActivity and LoginActivity. When the log-in flag is saved it moves on
 * to LoginActivity; when the finish flag is saved it finishes at once and clears that flag.
 */
package nz.co.dalrelin.android.crichq.socialnetwork;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import nz.co.dalrelin.android.crichq.AppTest;
import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.account.AppManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LandingActivityTest extends AppTest {

    @Test
    public void welcomeScreenOffersJoinAndLogIn() {
        LandingActivity landing = launch();
        ShadowActivity shadow = shadowOf(landing);

        assertFalse(landing.isFinishing());
        assertEquals(landing.getText(R.string.crichq_tag_line), ((TextView) landing.findViewById(R.id.welcome_text)).getText());
        click(landing.findViewById(R.id.join_btn));
        assertEquals(JoinActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // The join intent was already taken from the queue by the previous getNextStartedActivity,
        // so this call sees the log-in intent.
        click(landing.findViewById(R.id.login_btn));
        assertEquals(LoginActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLoggedInUserGoesOnAndBackFromTheFeedLeaves() {
        AppManager.getInstance().saveUserLoggedIn(true);
        // Even with the logged-in flag saved, the landing screen hands over to LoginActivity
        // rather than to the feed.
        assertEquals(LoginActivity.class.getName(), shadowOf(launch()).getNextStartedActivity().getComponent().getClassName());

        AppManager.getInstance().saveFinishLandingActivity(true);
        assertTrue(launch().isFinishing());
        // The finish flag works once: the launch that obeyed it also reset it to false.
        assertFalse(AppManager.getInstance().isFinishLandingActivity());
    }

    /**
     * Builds the activity that the manifest's launcher intent names.
     */
    private static LandingActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The test fails here if the manifest's launcher intent stops naming LandingActivity.
        assertEquals(LandingActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(LandingActivity.class, launch).setup().get();
    }
}
