package nz.co.dalrelin.android.crichq.socialnetwork;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.appsee.Appsee;
import com.appsee.AppseeListener;
import com.appsee.AppseeScreenInfo;
import com.appsee.AppseeSessionEndInfo;
import com.appsee.AppseeSessionStartInfo;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsAppCompatActivity;
import nz.co.dalrelin.android.crichq.notifications.GcmIntentService;
import nz.co.dalrelin.android.crichq.util.Constants;
import nz.co.dalrelin.android.crichq.util.LogManager;

/**
 * Screen that provides the initial account options: join with a new account or log in to an existing account
 */
public class LandingActivity extends GoogleAnalyticsAppCompatActivity {
    @Bind(R.id.join_btn)
    Button joinButton;
    @Bind(R.id.welcome_text)
    TextView welcomeText;
    /**
     * Request code that the Play Services error dialog uses when it reports its result back to
     * this activity.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);
        // Get the activity to tell ButterKnife to scan for view bindings that have been bound via the annotations
        ButterKnife.bind(this);
        // Handle a launch from a clicked notification
        GcmIntentService.checkClickedNotification(this, getIntent());
        // Starting Appsee
        Appsee.addAppseeListener(new AppseeListener() {
            // Runs at every session start and stores a session link built from the generated id as
            // a custom Crashlytics key, so crash reports can be matched to a recorded session.
            @Override
            public void onAppseeSessionStarted(AppseeSessionStartInfo sessionInfo) {
                String crashlyticsAppseeId = Appsee.generate3rdPartyId("Crashlytics", false);
                Crashlytics.getInstance().core.setString("AppseeSessionUrl", "https://dashboard.appsee.com/3rdparty/crashlytics/" + crashlyticsAppseeId);
            }

            @Override
            public void onAppseeScreenDetected(AppseeScreenInfo screenInfo) {
            }

            @Override
            public void onAppseeSessionEnded(AppseeSessionEndInfo sessionEndInfo) {
            }
        });
        Appsee.start(Constants.APPSEE_API_KEY);

        CharSequence sourceString = getText(R.string.crichq_tag_line);
        welcomeText.setText(sourceString);

        // Play Services is checked first, so the login state is only read once services are
        // available. A user who is already logged in goes straight to LoginActivity, which then
        // sends them on to the news feed.
        if (checkPlayServices() && AppManager.getInstance().isUserLoggedIn()) {
            loginClicked();
        }
    }

    /**
     * Crash test
     */
    private void crashTest() {
        // Reading index 1 of an empty array always throws ArrayIndexOutOfBoundsException.
        int x[] = new int[0];
        int y = x[1];
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume because the user may come back from the install or settings
        // dialog. The result is ignored here.
        checkPlayServices();

        AppManager appManager = AppManager.getInstance();
        // The flag is cleared before finishing so that it takes effect only once.
        if (appManager.isFinishLandingActivity()) {
            appManager.saveFinishLandingActivity(false);
            finish();
        }
    }

    @OnClick(R.id.join_btn)
    public void joinClicked() {

        Intent intent = new Intent(this, JoinActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.login_btn)
    public void loginClicked() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        boolean result;
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                LogManager.e(this, new IllegalStateException("This device is not supported."));
                finish();
            }
            result = false;
        } else {
            result = true;
        }
        return result;
    }
}
