/*
 * Starts one StandInServer per test class and points the app at it through system properties.
 * settle reads Volley's set of in-flight requests by reflection and drives the main looper through
 * waitFor until that set is empty. The logIn helpers use settle to finish a real log-in.
 */
package nz.co.dalrelin.android.crichq;

import android.widget.EditText;

import com.android.volley.RequestQueue;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.concurrent.Callable;

import nz.co.dalrelin.android.crichq.account.User;
import nz.co.dalrelin.android.crichq.networking.NetworkManager;
import nz.co.dalrelin.android.crichq.socialnetwork.LoginActivity;

import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that run the app against the stand-in server. The server takes free local
 * ports, which the app's LOCAL server entry reads from its system properties before the app first
 * touches the network in this JVM (a JVM per test class).
 */
public abstract class StandInTest extends AppTest {

    /**
     * Static, so the one server started in startServer serves every test of the class.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the server pick free ports, which are read back through getPort and
        // getNotificationPort.
        server = StandInServer.start(0);
        // These properties must be set before the app first uses the network, which is why this
        // runs in @BeforeClass.
        System.setProperty("crichq.server", "http://localhost:" + server.getPort());
        System.setProperty("crichq.notification.server", "http://localhost:" + server.getNotificationPort());
        System.setProperty("crichq.playcricket.server", "http://localhost:" + server.getPort());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * No response of one test may reach the next one, which has another application.
     */
    @After
    public void finishRequests() throws Exception {
        settle();
    }

    /**
     * Runs the main looper until every request the app queued has been answered and handled (Volley
     * keeps a request in its current set until its response was delivered on the main looper).
     */
    protected static void settle() throws Exception {
        Field queueField = NetworkManager.class.getDeclaredField("MAIN_QUEUE");
        queueField.setAccessible(true);
        Field currentField = RequestQueue.class.getDeclaredField("mCurrentRequests");
        currentField.setAccessible(true);
        // get(null) works because MAIN_QUEUE is static. The set read here is the queue's own
        // object, so later checks see live changes.
        final Set<?> inFlight = (Set<?>) currentField.get(queueField.get(null));
        waitFor("requests answered", () -> {
            // Locked on the set itself, which RequestQueue also locks when it adds or finishes
            // requests on its own threads.
            synchronized (inFlight) {
                return inFlight.isEmpty() && shadowOf(getMainLooper()).isIdle();
            }
        });
    }

    /**
     * Runs the main looper until the condition holds, at most 10 s.
     */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // Idling once before the first check lets work that is already posted run.
        shadowOf(getMainLooper()).idle();
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                // fail throws AssertionError, which ends both the loop and the test.
                fail("not within 10 s: " + what);
            }
            // The sleep gives network threads time to answer before the looper runs again.
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
    }

    /**
     * Logs in as the user does, on the log-in screen, and waits for the app to finish with it.
     */
    protected static LoginActivity logIn(String email, String password) throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.email_login_field)).setText(email);
        ((EditText) activity.findViewById(R.id.password_login_field)).setText(password);
        activity.findViewById(R.id.log_in_btn).performClick();
        // Waits for the log-in response, so the caller sees the app's state after it.
        settle();
        return activity;
    }

    /**
     * Logs in and takes the news feed start from the started activities, as the tests read theirs.
     */
    protected static User logIn(String email) throws Exception {
        // getNextStartedActivity takes the intent started after log-in off the queue. The password
        // here is always "secret".
        shadowOf(logIn(email, "secret")).getNextStartedActivity();
        return User.getCurrentUser();
    }
}
