/*
 * Shows the signed-in user's news feed as a paged list, lets the user compose broadcasts, and
 * registers the device for push notifications. onCreate binds the upload service and the views,
 * then getPage requests the page numbered by currentPage. newsFeedSuccess turns each feed item
 * into a typed broadcast, fills or extends the adapter, records the total page count and advances
 * currentPage, and shouldGetNextPage reports whether more pages remain. Pull-to-refresh clears the
 * adapter and restarts at the first page. Push setup reads a stored GCM id, registers on a
 * background thread when none is usable, posts the id to the backend and stores it only after the
 * backend accepts it.
 */
package nz.co.dalrelin.android.crichq.profile;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.RemoteInput;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.account.User;
import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsAppCompatActivity;
import nz.co.dalrelin.android.crichq.discover.DiscoverPlayersActivity;
import nz.co.dalrelin.android.crichq.networking.ClaimTokenListener;
import nz.co.dalrelin.android.crichq.networking.LoginListener;
import nz.co.dalrelin.android.crichq.networking.NetworkManager;
import nz.co.dalrelin.android.crichq.networking.UrlHelper;
import nz.co.dalrelin.android.crichq.networking.VolleyErrorHelper;
import nz.co.dalrelin.android.crichq.networking.request.json.CricHqFeedJsonObjectRequest;
import nz.co.dalrelin.android.crichq.networking.request.json.CricHqSessionJsonSendObjectRequest;
import nz.co.dalrelin.android.crichq.socialnetwork.BroadcastUploadService;
import nz.co.dalrelin.android.crichq.socialnetwork.CreateBroadcastActivity;
import nz.co.dalrelin.android.crichq.util.LogManager;
import nz.co.dalrelin.android.crichq.util.MainMenu;
import nz.co.dalrelin.android.crichq.util.NativeAdRecyclerAdapter;
import nz.co.dalrelin.android.crichq.util.PageListener;
import nz.co.dalrelin.android.crichq.util.PageRecyclerView;
import nz.co.dalrelin.android.crichq.util.UncheckedThrow;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page showing news feed of the current player.
 */
public class NewsFeedActivity extends GoogleAnalyticsAppCompatActivity
        implements SwipeRefreshLayout.OnRefreshListener, PageListener {

    public static final String TAG = "NewsFeedActivity";
    /**
     * Filled with the backend user id and the page number. For example, user 42 and page 2 give
     * "/users/42/news.json/?page=2".
     */
    public static final String NEWS_FEED_URL_PATH = "/users/%d/news.json/?page=%d";

    private static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
    public static final String REGISTER_NOTIFICATIONS_URL = "register_notifications";
    public static final String JKEY_NOTIFICATIONS_TOKEN = "notifications_token";
    private static final String INVALID_TOKEN = "INVALID_TOKEN";

    /**
     * Shared by the compose button and the voice-broadcast launch, so onActivityResult handles
     * both results the same way.
     */
    private static final int REQUEST_CODE_SEND_BROADCAST = 0;
    /**
     * Read by processErrorMessage in onCreate. Its value is shown in a retry/cancel dialog unless
     * it equals INVALID_TOKEN.
     */
    public static final String EXTRA_ERROR_MESSAGE = "EXTRA_ERROR_MESSAGE";

    /**
     * Pages are numbered from 1, and onRefresh resets to this value.
     */
    private static final int FIRST_PAGE_NUM = 1;
    private static final String ITEMS_JSON_KEY = "items";
    private static final String META_JSON_KEY = "meta";
    private static final String TOTAL_PAGES_JSON_KEY = "total_pages";

    private static final String CRICHQ_NATIVE_AD_UNIT_ID = "/YOUR_NETWORK_CODE/YOUR_NATIVE_AD_UNIT";
    private static final String DFP_NATIVE_BACKFILL_AD_UNIT_ID = "/6499/example/native-backfill";
    private static final String DFP_NATIVE_AD_UNIT_ID = "/6499/example/native";

    @Bind(R.id.toolbar_actionbar)
    Toolbar toolbar;
    @Bind(R.id.fab)
    FloatingActionButton broadcastButton;


    @Bind(R.id.list)
    PageRecyclerView recyclerView;

    private MainMenu mainMenu;

    private BroadcastAdapter broadcastAdapter;
    /**
     * Number of the next page to request. It is incremented only after a page has been parsed, so
     * a failed request leaves the same page to be requested again.
     */
    private int currentPage = FIRST_PAGE_NUM;
    /**
     * Total page count from the last response's meta block. It stays 0 until the first page
     * arrives, which keeps shouldGetNextPage false before then.
     */
    private int numOfPages = 0;

    private GoogleCloudMessaging gcm;
    /**
     * An empty string means there is no usable registration. It is written on the background
     * thread in registerInBackground and read on the main thread afterwards.
     */
    private String gcmRegId;
    private BroadcastUploadService.UploadServiceBinder uploadServiceBinder;
    /**
     * Guards unbindService in onDestroy. It is set on connect and cleared on disconnect or after
     * unbinding.
     */
    private boolean uploadServiceBound;
    private final ServiceConnection uploadServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast requires the service's binder to be an UploadServiceBinder, otherwise a
            // ClassCastException is thrown here.
            uploadServiceBinder = (BroadcastUploadService.UploadServiceBinder) service;
            uploadServiceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            uploadServiceBound = false;
        }
    };
    private UploadMessageReceiver msgReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // BIND_AUTO_CREATE creates the service if it is not running. The connection callbacks fill
        // uploadServiceBinder later, after onCreate returns.
        Intent uploadServiceIntent = new Intent(this, BroadcastUploadService.class);
        bindService(uploadServiceIntent, uploadServiceConnection, BIND_AUTO_CREATE);

        setContentView(R.layout.activity_news_feed);
        // Must run after setContentView and before toolbar or recyclerView are used, since it
        // assigns those fields from the inflated layout.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        recyclerView.setRefreshListener(this);
        recyclerView.setPageListener(this);

        initEmptyView(recyclerView.getEmptyView());

        mainMenu = new MainMenu(this);

        // Starts the first page load with currentPage at FIRST_PAGE_NUM. The result arrives later
        // through newsFeedSuccess or the error listener.
        getPage();

        processErrorMessage(getIntent());

        // Check for push notification configuration.
        gcm = GoogleCloudMessaging.getInstance(this);
        gcmRegId = getRegistrationId();
        LogManager.i(this, "Current gcmRegId: " + gcmRegId);
        // An empty id covers both "never registered" and "registered on a different build", as
        // decided by getRegistrationId.
        if (gcmRegId.isEmpty()) {
            registerInBackground();
        }

        // Non-null only when the starting intent carries RemoteInput results. The text is
        // forwarded to the compose screen under the same "extra_voice_broadcast" key.
        CharSequence voiceTxt = getVoiceBroadcast(getIntent());
        if (voiceTxt != null) {
            // Voice broadcast received.
            Intent sendBroadcastIntent = new Intent(this, CreateBroadcastActivity.class);
            sendBroadcastIntent.putExtra("extra_voice_broadcast",
                    voiceTxt.toString());
            startActivityForResult(sendBroadcastIntent, REQUEST_CODE_SEND_BROADCAST);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mainMenu.onPostCreate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mainMenu.onConfigurationChanged(newConfig);
    }

    /**
     * Extract voice broadcast text from the specified intent.
     * @param intent Intent to query voice broadcast.
     * @return Broadcast text, or null if none in the intent.
     */
    private CharSequence getVoiceBroadcast(Intent intent) {
        CharSequence broadcastTxt = null;
        // Null when the intent has no RemoteInput results bundle, in which case the method returns
        // null.
        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
        if (remoteInput != null) {
            broadcastTxt = remoteInput.getCharSequence("extra_voice_broadcast");
        }
        return broadcastTxt;
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        // MainMenu gets the first chance at the item, and only items it does not handle reach the
        // superclass.
        if (mainMenu.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Wired to the floating action button through the view binder, which debounces rapid taps.
     */
    @OnClick(R.id.fab)
    public void sendBroadcast() {
        Intent intent = new Intent(this, CreateBroadcastActivity.class);
        startActivityForResult(intent, REQUEST_CODE_SEND_BROADCAST);
    }

    /**
     * Only RESULT_OK from the compose screen is acted on. The returned intent already carries the
     * broadcast and is reused as the outgoing broadcast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @NotNull Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_SEND_BROADCAST:
                if (resultCode == RESULT_OK) {
                    // Broadcast data is sent as Intent extras.
                    // Broadcast intent is forwarded to BroadcastUploadService for upload.
                    User user = User.getCurrentUser();
                    // The current user's credentials are attached so the upload side can act for
                    // that user.
                    data.putExtra("EXTRA_USER_EMAIL", user.getEmail());
                    data.putExtra("EXTRA_USER_TOKEN", user.getToken());
                    // The action plus the package limit delivery to receivers in this app that
                    // listen for the BroadcastUploadService action.
                    data.setAction(BroadcastUploadService.class.getName());
                    data.setPackage(getPackageName());
                    // This is Context.sendBroadcast(Intent), not the no-argument sendBroadcast
                    // click handler above.
                    sendBroadcast(data);
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Dropping the adapter makes the next newsFeedSuccess create a fresh adapter and set it on
        // the list. The old items are replaced instead of appended to.
        broadcastAdapter = null;
        currentPage = FIRST_PAGE_NUM;
        getPage();
    }

    /**
     * Processes error message, if any, passed in the intent.
     * @param intent Intent containing the error message.
     */
    private void processErrorMessage(@NotNull Intent intent) {
        // A missing extra and a null extra value both lead to no dialog.
        String errorMsg = intent.hasExtra(EXTRA_ERROR_MESSAGE) ? intent.getStringExtra(EXTRA_ERROR_MESSAGE) : null;

        if (errorMsg != null) {
            // INVALID_TOKEN errors are dropped without a dialog, and any other message is shown.
            if (!errorMsg.equals( INVALID_TOKEN )) {
                showAlert(errorMsg);
            }
        }
    }

    /**
     * The cancel button sends EXTRA_RETRY_UPLOAD false and the retry button sends true, both
     * through sendBroadcastMessage.
     */
    private void showAlert(String msg) {
        // Show error message and give option to retry or cancel.
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setMessage(msg);

        alertDialogBuilder.setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(@NotNull DialogInterface dialog, int which) {
                sendBroadcastMessage(false);
                dialog.cancel();
            }
        });
        alertDialogBuilder.setNegativeButton( R.string.text_retry_option, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(@NotNull DialogInterface dialog, int which) {
                sendBroadcastMessage(true);
                dialog.dismiss();
            }
        });

        // Create alert dialog and display it.
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void sendBroadcastMessage(boolean retry) {
        // Uses the same action as the upload intent in onActivityResult, with the retry decision
        // in EXTRA_RETRY_UPLOAD.
        Intent intent = new Intent(BroadcastUploadService.class.getName());
        intent.putExtra("EXTRA_RETRY_UPLOAD", retry);
        sendBroadcast(intent);
    }

    /**
     * Requests page currentPage for the current user. It is called from onCreate and onRefresh,
     * and also through PageListener by the list set up in onCreate.
     */
    @Override
    public void getPage() {
        User user = User.getCurrentUser();
        // Locale.US keeps the numbers in ASCII digits whatever the device locale.
        String path = String.format(Locale.US, NEWS_FEED_URL_PATH, user.getBackendId(), currentPage);
        String url = UrlHelper.createFeedUrl(path);

        final ClaimTokenListener claimTokenListener = new ClaimTokenListener() {
            @Override
            public void onNewClaimToken() {
                // After a new claim token is obtained, the same page is requested again, because
                // currentPage has not moved.
                getPage();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                recyclerView.setError(error);
            }
        };

        CricHqFeedJsonObjectRequest request =
                new CricHqFeedJsonObjectRequest(url, null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(@NotNull JSONObject response) {
                                newsFeedSuccess(response);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(@NotNull VolleyError error) {
                                // Feed errors go to the list together with claimTokenListener. Its
                                // onNewClaimToken re-requests the page and its onErrorResponse
                                // shows the error on the list.
                                recyclerView.setFeedError(error, claimTokenListener);
                            }
                        });
        // Queued as a foreground request through the shared NetworkManager, and responses come
        // back to the listeners above.
        NetworkManager.getInstance().addForegroundRequest(request);
    }

    @Override
    public boolean shouldGetNextPage() {
        // True while the next page number does not exceed the total. For example, with total_pages
        // 3 it holds after pages 1 and 2 (currentPage 2 and 3) and fails after page 3 (currentPage
        // 4). Before any response numOfPages is 0, so it is false.
        return currentPage <= numOfPages;
    }

    /**
     * Populate and display news feed.
     * @param response JSON response object containing the news feed items.
     */
    public void newsFeedSuccess(@NotNull JSONObject response) {
        NativeAdRecyclerAdapter.RecyclableListItem broadcast;
        List<NativeAdRecyclerAdapter.RecyclableListItem> broadcasts = new ArrayList<>();

        try {
            // numOfPages is refreshed from every response, so a total that changes on a later page
            // takes effect.
            JSONObject meta = response.getJSONObject(META_JSON_KEY);
            numOfPages = meta.getInt(TOTAL_PAGES_JSON_KEY);
            JSONArray items = response.getJSONArray(ITEMS_JSON_KEY);
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                JSONObject activity = item.getJSONObject("activity");
                String activityName = activity.getString("verb");
                // The item's activity.verb picks the subclass, and each constructor parses the
                // whole item object.
                switch (activityName) {
                    case PostBroadcast.POST_JSON_KEY:
                        broadcast = new PostBroadcast(item);
                        broadcasts.add(broadcast);
                        break;
                    case "link":
                        broadcast = new LinkBroadcast(item);
                        broadcasts.add(broadcast);
                        break;
                    case "video":
                        broadcast = new VideoBroadcast(item);
                        broadcasts.add(broadcast);
                        break;
                    case "match_complete":
                        broadcast = new MatchBroadcast(item);
                        broadcasts.add(broadcast);
                        break;
                    case "image":
                        broadcast = new ImageBroadcast(item);
                        broadcasts.add(broadcast);
                        break;
                    // Unknown verbs are logged and skipped, so a page can add fewer items than it
                    // received.
                    default:
                        LogManager.d(this, "Unsupported broadcast type (ignoring): " + activityName);
                }
            }

        } catch (JSONException ex) {
            // A malformed item aborts the whole page. Nothing is added and currentPage is not
            // advanced, because the exception leaves before those steps.
            throw UncheckedThrow.throwUncheckedWithLog(this, ex);
        }
        // A null adapter means this is the first page or a refresh. Later pages append to the
        // existing adapter.
        if (broadcastAdapter == null) {
            broadcastAdapter = new BroadcastAdapter(broadcasts, this, CRICHQ_NATIVE_AD_UNIT_ID);
            recyclerView.setAdapter(broadcastAdapter);
        } else {
            broadcastAdapter.addAll(broadcasts);
        }
        // Advanced only after the items are handed to the adapter, so the next getPage fetches the
        // following page.
        ++currentPage;
    }

    private void initEmptyView(View emptyView) {
        ((TextView) emptyView.findViewById(R.id.empty_feed_title)).setText(R.string.text_empty_news_feed_title);
        ((TextView) emptyView.findViewById(R.id.empty_feed_subtitle)).setText(R.string.text_empty_news_feed_subtitle);
        ((ImageView) emptyView.findViewById(R.id.empty_feed_image)).setImageResource(R.drawable.empty_news_feed);
        // The empty view's discover button opens DiscoverPlayersActivity.
        emptyView.findViewById(R.id.click_to_discover_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NewsFeedActivity.this, DiscoverPlayersActivity.class));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds only when connected, and clears the flag so the connection is not unbound twice.
        if (uploadServiceBound) {
            unbindService(uploadServiceConnection);
            uploadServiceBound = false;
        }
    }

    @Override
    public void onBackPressed() {
        // The flag is saved after the default back handling has already run.
        super.onBackPressed();
        // Do not show landing page on back pressed.
        AppManager.getInstance().saveFinishLandingActivity(true);
    }

    /**
     * Gets the current registration id for application on GCM service, if there is one.
     * @return registration id, or empty string if none is stored or the app version changed.
     */
    private String getRegistrationId() {
        // Returns "" instead of the stored id in two cases: none is stored, or the build has
        // changed since it was stored. Either way onCreate registers again.
        AppManager appManager = AppManager.getInstance();
        String registrationId = appManager.getGcmRegistrationId();
        if (registrationId.isEmpty()) {
            LogManager.i(this, "Registration not found.");
            registrationId = "";
        } else {
            // Check if app was updated; if so, it must clear the registration ID
            // since the existing regID is not guaranteed to work with the new
            // app version.
            int registeredVersion = appManager.getCurrentBuildVersion();
            int currentVersion = appManager.getBuildVersion();
            // A stored id is discarded when the build version kept with it differs from the
            // running build.
            if (registeredVersion != currentVersion) {
                LogManager.i(this, "App version changed.");
                registrationId = "";
            }
        }
        return registrationId;
    }

    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * On success, sends the registration ID to the backend.
     */
    private void registerInBackground() {
        // doInBackground runs off the main thread and only performs the blocking GCM registration.
        // onPostExecute runs on the main thread, where the dialog is shown and the backend request
        // is queued.
        new AsyncTask<Void, Void, Boolean>() {
            private String error;

            @Override
            protected Boolean doInBackground(Void... params) {
                boolean success;
                try {
                    // gcm is normally set in onCreate, and this covers a null instance.
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(NewsFeedActivity.this);
                    }
                    // gcmRegId is overwritten only when register returns. On IOException the
                    // previous value stays.
                    gcmRegId = gcm.register(GCM_SENDER_ID);
                    LogManager.i(this, "Device registered, registration ID=" + gcmRegId);
                    success = true;
                } catch (IOException ex) {
                    // If there is an error, don't just keep trying to register.
                    // Require the user to click a button again.
                    error = ex.getMessage();
                    LogManager.i(this, ex);
                    success = false;
                }
                return success;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                // Success continues to the backend step. Failure shows a dialog whose retry button
                // runs this whole method again.
                if (success) {
                    sendRegistrationIdToBackend();
                } else {
                    showGcmErrorMessage(error);
                }
            }
        }.execute(null, null, null);
    }

    /**
     * Sends the registration ID to the backend servers over REST API.
     */
    private void sendRegistrationIdToBackend() {
        // Skipped when no id is held, so an empty registration is never posted.
        if (!gcmRegId.isEmpty()) {
            // Make a request to register on the backend servers.
            String url = UrlHelper.createApiUrl(REGISTER_NOTIFICATIONS_URL);
            JSONObject registrationJson = new JSONObject();
            try {
                registrationJson.put(JKEY_NOTIFICATIONS_TOKEN, gcmRegId);
            } catch (JSONException ex) {
                throw UncheckedThrow.throwUncheckedWithLog(this, ex);
            }

            // After an auth failure the login dialog calls onLogin, which repeats this method with
            // the current gcmRegId.
            final LoginListener loginListener = new LoginListener() {
                @Override
                public void onLogin() {
                    sendRegistrationIdToBackend();
                }
            };

            // The id is persisted only in the success listener, so a failed post leaves the stored
            // id and build version unchanged.
            NetworkManager.getInstance().addBackgroundRequest(
                    new CricHqSessionJsonSendObjectRequest(Request.Method.POST,
                            url, registrationJson,
                            new Response.Listener<Integer>() {
                                @Override
                                public void onResponse(Integer response) {
                                    // Persist the registration ID - no need to register again.
                                    storeRegistrationId(gcmRegId);
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Authentication failures lead to a login prompt and a retry.
                                    // Any other error is shown in the GCM error dialog, which
                                    // offers a fresh registration.
                                    if (VolleyErrorHelper.isAuthFailure(error)) {
                                        VolleyErrorHelper.displayLoginDialog(NewsFeedActivity.this, loginListener);
                                    } else {
                                        String errorMsg = VolleyErrorHelper.getMessage(error, NewsFeedActivity.this);
                                        showGcmErrorMessage(errorMsg);
                                    }
                                }
                            }));
        }
    }

    /**
     * Displays a modal dialog with push notification error message.
     * <p>User can choose to retry the request.
     * @param errorMessage Push notification error message.
     */
    private void showGcmErrorMessage(String errorMessage) {
        // The shown text is the localized failure string followed directly by the detail message.
        errorMessage = getString(R.string.push_notification_registration_fail) + errorMessage;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(errorMessage);

        // Retry starts a new GCM registration rather than re-posting the current id.
        builder.setPositiveButton(R.string.dialog_retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(@NotNull DialogInterface dialog, int which) {
                registerInBackground();
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Stores the registration ID and the app build version.
     */
    private void storeRegistrationId(String regId) {
        AppManager appManager = AppManager.getInstance();
        int appVersion = appManager.getBuildVersion();
        LogManager.i(this, "Saving regId: " + regId + " on build version " + appVersion);
        appManager.saveGcmRegistrationId(regId);
        // The build version is saved with the id so getRegistrationId can detect an app update
        // later.
        appManager.saveCurrentBuildVersion(appVersion);
    }

    /**
     * Receive notification about background event.
     */
    private class UploadMessageReceiver extends BroadcastReceiver  {

        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }
}
