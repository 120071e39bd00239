/*
 * Shared base for Robolectric tests. After each test it clears two static fields by reflection,
 * and it offers a click helper and a ready-made overs match type.
 */
package nz.co.dalrelin.android.crichq;

import android.view.View;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.account.User;
import nz.co.dalrelin.android.crichq.matchtype.MatchType;

/**
 * Base of the tests that run the app under Robolectric. Robolectric makes a new application per
 * test in a reused class loader, and AppManager refuses a second instance in one process, so each
 * test lets go of the process-wide instances it made. Surefire gives each test class its own JVM.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @After
    public void releaseProcessState() throws Exception {
        // Set through reflection because the fields are private. A renamed field makes
        // getDeclaredField throw NoSuchFieldException, which fails the test.
        setStatic(AppManager.class, "INSTANCE", null);
        setStatic(User.class, "currentUser", null);
    }

    /**
     * Clicks the view and lets the main looper run, as between two taps of a user (the app's
     * click handlers ignore a second click in the same frame).
     */
    protected static void click(View view) {
        view.performClick();
        // Runs every task queued on the main looper, including what performClick posted.
        ShadowLooper.idleMainLooper();
    }

    /**
     * The short match type the scoring tests play: 11 a side, the given first-innings overs of six
     * balls.
     */
    protected static MatchType oversMatchType(String name, int overs) {
        // Only the name and overs vary, so every test using this helper plays otherwise identical
        // rules.
        return new MatchType(name, 11, -1, -1, 1, overs, -1, 6, false, -1, false,
                true, false, false, 1, true, false, false, 1, "[\"1\",\"2\",\"3\",\"4\",\"5\"]", true, false, false, 0);
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // null works as the target because the field is static. getDeclaredField looks only in the
        // class itself, not in its superclasses.
        field.set(null, value);
    }
}
