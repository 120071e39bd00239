/*
 * Shows a live match centre. It decides which match to show, downloads the match's details when
 * needed, then fetches numbered match events over HTTP and feeds them in strict id order into the
 * shared CricEngine singleton, which backs the scoreboard and the commentary list. After the first
 * non-empty event batch, a socket.io connection subscribes to the match and pushes further batches
 * through the same processMatchEvents path. A gap in ids there falls back to an HTTP fetch
 * starting after lastReceivedEventId. Boolean flags shared between the callbacks drive the
 * spinner, the error view and which menu items appear. Live wicket and six events, and every third
 * live over, try one of three interstitial ads.
 */
package nz.co.dalrelin.android.crichq.matchcentre;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.RemoteInput;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsAppCompatActivity;
import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.graphs.scorecard.NetworkScorecardActivity;
import nz.co.dalrelin.android.crichq.graphs.scorecard.ScorecardActivity;
import nz.co.dalrelin.android.crichq.match.info.GroundInfo;
import nz.co.dalrelin.android.crichq.match.info.MatchInfo;
import nz.co.dalrelin.android.crichq.match.model.Match;
import nz.co.dalrelin.android.crichq.match.model.MatchTeam;
import nz.co.dalrelin.android.crichq.match.score.MatchScoreboard;
import nz.co.dalrelin.android.crichq.networking.AcknowledgeErrorListener;
import nz.co.dalrelin.android.crichq.networking.LoginListener;
import nz.co.dalrelin.android.crichq.networking.NetworkManager;
import nz.co.dalrelin.android.crichq.networking.SyncListener;
import nz.co.dalrelin.android.crichq.networking.UrlHelper;
import nz.co.dalrelin.android.crichq.networking.VolleyErrorHelper;
import nz.co.dalrelin.android.crichq.networking.request.GsonRequest;
import nz.co.dalrelin.android.crichq.networking.request.HeadersHelper;
import nz.co.dalrelin.android.crichq.networking.request.json.CricHqJsonObjectRequest;
import nz.co.dalrelin.android.crichq.networking.request.json.CricHqMatchServiceJsonArrayRequest;
import nz.co.dalrelin.android.crichq.profile.NewsFeedActivity;
import nz.co.dalrelin.android.crichq.util.FixedBannerAdRecyclerAdapter;
import nz.co.dalrelin.android.crichq.util.LogManager;
import nz.co.dalrelin.android.crichq.util.PageListener;
import nz.co.dalrelin.android.crichq.util.PageRecyclerView;
import nz.co.dalrelin.android.crichq.util.UncheckedThrow;
import nz.co.dalrelin.android.crichq.widget.CricHqAppWidgetProvider;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The three interfaces work as follows: onRefresh re-fetches events, success and failure count
 * replies to engine requests, and paging is switched off.
 */
public class MatchActivity extends GoogleAnalyticsAppCompatActivity implements SwipeRefreshLayout.OnRefreshListener,
        SyncListener, PageListener {

    public static final String EXTRA_MATCH_KEY = "EXTRA_MATCH_KEY";
    public static final String EXTRA_MATCH_ID = "EXTRA_MATCH_ID";
    public static final String EXTRA_MATCH_CENTRE_MATCH = "EXTRA_MATCH_CENTRE_MATCH";
    public static final String EXTRA_VOICE_BROADCAST = "extra_voice_broadcast";

    public static final String MATCH_INFO_URL = "/api/v2/public/matches/%d/info.json";

    /**
     * Placed between a team name and its score in each inbox line of the match notification.
     */
    public static final String INBOX_LINE_SPACING = "      ";

    /**
     * Image size keywords checked by upgradeImageUrl; the first one found is replaced with
     * DISPLAY_IMAGE_KEYWORD.
     */
    public static final String PROFILE_IMAGE_KEYWORD = "profile";
    public static final String THUMB_IMAGE_KEYWORD = "thumb";
    public static final String MINI_IMAGE_KEYWORD = "mini";
    public static final String DISPLAY_IMAGE_KEYWORD = "display";

    private static final String STATE_MATCH_ID = "STATE_MATCH_ID";
    /**
     * Default for the match id extra. When no source supplies an id, onCreate uses AppManager's
     * current match instead of downloading one.
     */
    private static final int EMPTY_MATCH_ID = -1;

    @Bind(R.id.scoreboard_team)
    MatchScoreboard matchScoreboard;

    @Bind(R.id.list)
    PageRecyclerView commentaryRecyclerView;

    @Bind(R.id.progress_bar)
    ProgressBar progressBar;

    @Bind(R.id.layout_error)
    LinearLayout errorLayout;

    @Bind(R.id.tv_error)
    TextView errorTextView;

    public static final String SOCKET_EVENT_SUBSCRIBE = "subscribe";
    private Socket socket;

    private Match match;

    /**
     * Id of the last event pushed into the engine. A value of 0 means none yet: this marks the
     * first load (spinner shown, ads held back) and makes createMatchEventUrl request the full
     * event list.
     */
    private int lastReceivedEventId;

    /**
     * True while an HTTP event fetch is in flight. While it is set, getMatchEvents returns without
     * starting another fetch, and socket messages are dropped.
     */
    private boolean isDownloadingEvents;

    private PublisherInterstitialAd endOverInterstitialAd;
    private PublisherInterstitialAd sixInterstitialAd;
    private PublisherInterstitialAd wicketInterstitialAd;

    /**
     * Counts end-over events seen live since the over ad was last tried. It returns to 0 once it
     * reaches NUM_OF_OVERS_BETWEEN_ADS, whether or not the ad actually shows.
     */
    private int numOfOversSinceAdShown;
    /**
     * Shared by all three ad listeners, so at most one interstitial is shown at a time.
     */
    private boolean adShowing;

    /**
     * Set once the first event fetch succeeds or fails, or at once for an edited match. Until
     * then, onPrepareOptionsMenu hides the scorecard and refresh items.
     */
    private boolean hasAttemptedEventDownload;
    /**
     * Set when the last event fetch failed. While the engine is uninitialized, this keeps the
     * scorecard item hidden.
     */
    private boolean matchEventsRetrievalFailed;

    /**
     * Set on back press. Any HTTP response or socket message that arrives later skips event
     * processing.
     */
    private boolean cancelMatchLoad;

    /**
     * Number of live end-over events needed before the over ad is tried.
     */
    public static final int NUM_OF_OVERS_BETWEEN_ADS = 3;
    private static final int COMMENTARY_OVER_COUNT = 5;
    private static final String EVENT_ID_URL_QUERY = "?event_id=";
    private static final String MATCH_URL = "/api/v2/public/matches/%d.json";
    private static final String MATCH_EVENTS_URL_PATH = "/api/matches/%d/events.json";

    private static final String CRICHQ_OVER_INTERSTITIAL_AD_UNIT_ID = "YOUR_OVER_INTERSTITIAL_AD_UNIT_ID";
    private static final String CRICHQ_SIX_INTERSTITIAL_AD_UNIT_ID = "YOUR_SIX_INTERSTITIAL_AD_UNIT_ID";
    private static final String CRICHQ_WICKET_INTERSTITIAL_AD_UNIT_ID = "YOUR_WICKET_INTERSTITIAL_AD_UNIT_ID";

    /**
     * Counts SyncListener callbacks, successes and failures alike, from engine requests.
     * handleDownloadResponse compares it with the engine's request count.
     */
    private int responseCount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match);
        // Binding must follow setContentView because the bound views are looked up in that layout;
        // every @Bind field is null before this call.
        ButterKnife.bind(this);

        ActionBar actionBar = getSupportActionBar();
        //noinspection ConstantConditions
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The scoreboard's swap buttons are hidden in this view.
        matchScoreboard.hideSwapButtons();

        Intent intent = getIntent();

        long matchId;

        // Engine should not be in use
        CricEngine.getInstance().resetMatchActivityRequestCount();

        // The id source is chosen in priority order: a widget click first, then saved state, then
        // the EXTRA_MATCH_ID extra, which defaults to EMPTY_MATCH_ID. A widget launch therefore
        // ignores saved state, which lets recreate() in onResume pick up the widget's new match.
        String intentAction = intent.getAction();
        if ("nz.co.dalrelin.android.crichq.widget.WIDGET_CLICKED".equals(intentAction)) {       // Called by widget
            // Grab match id from widget
            matchId = CricHqAppWidgetProvider.getWidgetMatchId();
            // Clearing the flag stops onResume from recreating again for the same change.
            CricHqAppWidgetProvider.setMatchChanged(false);
        } else if (savedInstanceState != null) {
            // Grab saved match ID
            matchId = savedInstanceState.getLong(STATE_MATCH_ID);
        } else {
            // Grab match id from intent
            matchId = intent.getLongExtra(EXTRA_MATCH_ID, EMPTY_MATCH_ID);
        }

        // With an id, the match starts empty and is filled by downloadMatch, whose response then
        // calls loadMatch. Without an id, the current match is already loaded and is used
        // directly.
        if (matchId == EMPTY_MATCH_ID) { // No match id given, use the current match
            match = AppManager.getInstance().getCurrentMatch();
            loadMatch();
        } else {
            match = new Match();
            match.setBackendId(matchId);
            downloadMatch();
        }

        // Each ad gets its own listener so that the same ad object is reloaded when it closes. All
        // three are requested up front so that one may already be loaded when an event fires.
        endOverInterstitialAd = new PublisherInterstitialAd(this);
        endOverInterstitialAd.setAdUnitId(CRICHQ_OVER_INTERSTITIAL_AD_UNIT_ID);
        endOverInterstitialAd.setAdListener(new InterstitialAdListener(endOverInterstitialAd));

        sixInterstitialAd = new PublisherInterstitialAd(this);
        sixInterstitialAd.setAdUnitId(CRICHQ_SIX_INTERSTITIAL_AD_UNIT_ID);
        sixInterstitialAd.setAdListener(new InterstitialAdListener(sixInterstitialAd));

        wicketInterstitialAd = new PublisherInterstitialAd(this);
        wicketInterstitialAd.setAdUnitId(CRICHQ_WICKET_INTERSTITIAL_AD_UNIT_ID);
        wicketInterstitialAd.setAdListener(new InterstitialAdListener(wicketInterstitialAd));

        requestNewInterstitial(endOverInterstitialAd);
        requestNewInterstitial(sixInterstitialAd);
        requestNewInterstitial(wicketInterstitialAd);
    }

    /**
     * Clears the engine's current match, then takes one of two paths. An edited match is treated
     * as complete without fetching events; otherwise the match's own fields are shown and the
     * event fetch starts. Match info is requested in both cases.
     */
    public void loadMatch() {
        CricEngine.getInstance().clearCurrentMatch();

        // No events are fetched for an edited match, so the menu flag and the visibility changes
        // that the event response would make are done here instead.
        if (match.isEdited()) {
            // Set variables that would have been set from retrieving match events
            hasAttemptedEventDownload = true;
            updateNonEngineUi();
            progressBar.setVisibility(View.GONE);
            commentaryRecyclerView.setVisibility(View.VISIBLE);
        } else {
            updateNonEngineUi();
            getMatchEvents();
        }

        getMatchInfo();
    }

    /**
     * Fetches full match details by backend id into the existing match object. An error goes to
     * AcknowledgeErrorListener and loadMatch is not called, so no events are fetched for that
     * match.
     */
    private void downloadMatch() {
        String url = UrlHelper.createUrl(String.format(Locale.US, MATCH_URL, match.getBackendId()));

        CricHqJsonObjectRequest request = new CricHqJsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    match.fromShowJson(jsonObject);
                } catch (JSONException e) {
                    // A malformed body is rethrown unchecked, which also keeps loadMatch from
                    // running on a half-filled match.
                    throw UncheckedThrow.throwUncheckedWithLog(this, e);
                }

                loadMatch();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                new AcknowledgeErrorListener(MatchActivity.this, null).onErrorResponse(volleyError);
            }
        });

        NetworkManager.getInstance().addForegroundRequest(request);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the backend id is kept. On recreation, onCreate takes the saved-state branch and
        // downloads the match again by that id, unless the launch came from the widget.
        outState.putLong(STATE_MATCH_ID, match.getBackendId());

        // Superclass call always at end
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        String intentAction = getIntent().getAction();
        // When the widget has switched to a different match since this activity opened, recreate()
        // reruns onCreate, and its widget branch reads the new id.
        if ("nz.co.dalrelin.android.crichq.widget.WIDGET_CLICKED".equals(intentAction) && CricHqAppWidgetProvider.getMatchChanged()) {
            // Match is different load with new match id
            CricHqAppWidgetProvider.setMatchChanged(false);
            recreate();
        }

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Disconnecting and removing every listener stops socket callbacks from touching the views
        // and the engine after the activity is gone.
        if (socket != null) {
            socket.disconnect();

            socket.off(Socket.EVENT_CONNECT);
            socket.off(Socket.EVENT_CONNECT_TIMEOUT);
            socket.off(Socket.EVENT_CONNECT_ERROR);
            socket.off(Socket.EVENT_DISCONNECT);
            socket.off(Socket.EVENT_MESSAGE);
            socket.off(Socket.EVENT_ERROR);
        }

        super.onDestroy();
    }

    /**
     * Fetches the events after lastReceivedEventId and feeds them to processMatchEvents. It is
     * reached from loadMatch, retry, pull-to-refresh, the refresh menu item, re-login and socket
     * id gaps. The isDownloadingEvents guard turns overlapping calls into no-ops; they are not
     * queued.
     */
    public void getMatchEvents() {
        if (!isDownloadingEvents) {
            // Want to show spinner only at start, all updates occur in background
            if (lastReceivedEventId == 0) {
                commentaryRecyclerView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }

            isDownloadingEvents = true;
            String url = createMatchEventUrl();

            // When the error path asks the user to log in, onLogin runs the fetch again.
            LoginListener loginListener = new LoginListener() {
                @Override
                public void onLogin() {
                    getMatchEvents();
                }
            };

            CricHqMatchServiceJsonArrayRequest request = new CricHqMatchServiceJsonArrayRequest(url, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray jsonArray) {
                    // Stops the pull-to-refresh indicator whether or not any events arrived.
                    commentaryRecyclerView.setRefreshing(false);
                    matchEventsRetrievalFailed = false;
                    int eventCount = jsonArray.length();

                    // If the batch is empty, or the activity is leaving, the UI changes only on a
                    // first load (lastReceivedEventId still 0): the spinner gives way to the empty
                    // commentary list.
                    if (eventCount > 0 && !cancelMatchLoad) {
                        // Process events
                        boolean processedEvents = processMatchEvents(jsonArray);

                        // False here means an id gap inside a batch that was requested to start
                        // right after lastReceivedEventId, and this is fatal. For example, with
                        // lastReceivedEventId 5 and batch ids 6, 7, 9, events 6 and 7 are pushed,
                        // 9 fails, and the exception is thrown with lastReceivedEventId at 7.
                        if (!processedEvents) {
                            String msg = String.format("Event Id's are not in the correct order for CricEngine. JSON match event = %s", jsonArray);
                            throw new IllegalArgumentException(msg);
                        }

                        // Runs after every non-empty batch, but connectToSocket opens a socket
                        // only while none exists, so later refreshes keep the first one.
                        connectToSocket();
                    } else if (lastReceivedEventId == 0) {     // No events initially
                        progressBar.setVisibility(View.GONE);
                        commentaryRecyclerView.setVisibility(View.VISIBLE);

                        updateNonEngineUi();
                    }

                    isDownloadingEvents = false;
                    hasAttemptedEventDownload = true;

                    // Rebuilds the menu so onPrepareOptionsMenu sees the updated flags.
                    invalidateOptionsMenu();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    commentaryRecyclerView.setRefreshing(false);

                    // The error view replaces the spinner; the commentary list's visibility is
                    // left as it was.
                    errorLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);

                    // The helper turns the error into a message and receives loginListener, so a
                    // completed login reruns getMatchEvents.
                    String errorMessage = VolleyErrorHelper.getMessageAndDisplayLogin(error, MatchActivity.this, loginListener);
                    errorTextView.setText(errorMessage);

                    // hasAttemptedEventDownload is set even on failure so the menu leaves its
                    // loading state. matchEventsRetrievalFailed then keeps the scorecard hidden
                    // while the engine is uninitialized.
                    isDownloadingEvents = false;
                    hasAttemptedEventDownload = true;
                    matchEventsRetrievalFailed = true;
                }
            });

            NetworkManager.getInstance().addForegroundRequest(request);
        }
    }

    /**
     * Queues a background request and stores the parsed MatchInfo on the match, where the
     * notification's ground actions read it. With no error listener, a failed request leaves the
     * previous match info in place.
     */
    public void getMatchInfo() {
        String url = UrlHelper.createUrl(String.format(Locale.US, MATCH_INFO_URL, match.getBackendId()));

        GsonRequest<MatchInfo> request = new GsonRequest<MatchInfo>(url, MatchInfo.class, HeadersHelper.getBaseHeaders(),
                new Response.Listener<MatchInfo>() {
                    @Override
                    public void onResponse(MatchInfo matchInfo) {
                        match.setMatchInfo(matchInfo);
                    }
                }, null);

        NetworkManager.getInstance().addBackgroundRequest(request);
    }

    /**
     * With no event received yet, the plain events path is returned. Otherwise the first missing
     * id is requested: lastReceivedEventId 42 yields .../events.json?event_id=43. The match id is
     * formatted with Locale.US digits.
     */
    public String createMatchEventUrl() {
        String url = UrlHelper.createMatchServiceUrl(String.format(Locale.US, MATCH_EVENTS_URL_PATH, match.getBackendId()));

        if (lastReceivedEventId > 0) {
            url = url + EVENT_ID_URL_QUERY + (lastReceivedEventId + 1);
        }

        return url;
    }

    /**
     * Opens at most one socket.io connection per activity instance. It subscribes to this match
     * and sends each message through processMatchEvents.
     */
    private void connectToSocket() {
        CricEngine cricEngine = CricEngine.getInstance();

        // No socket is opened while offline, when the engine reports match status 3, or when one
        // is already open.
        if (socket == null && NetworkManager.isOnline() && cricEngine.getMatchStatus() != CEConstants.CE_MATCH_STATE_FINISHED) {
            try {
                IO.Options options = new IO.Options();
                options.port = 0;
                options.secure = true;
                socket = IO.socket(NetworkManager.getCurrentServerMatchNotificationUrl(), options);
            } catch (URISyntaxException e) {
                throw UncheckedThrow.throwUncheckedWithLog(this, e);
            }

            socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    LogManager.d(this, "Socket connected");

                    // The subscription is sent on every connect event, so a reconnect subscribes
                    // again, with the backend id sent as a string.
                    socket.emit(SOCKET_EVENT_SUBSCRIBE, String.valueOf(match.getBackendId()));
                }
            }).on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {

                @Override
                public void call(Object... args) {
                    LogManager.d(this, "Socket connect error");
                }
            }).on(Socket.EVENT_CONNECT_TIMEOUT, new Emitter.Listener() {

                @Override
                public void call(Object... args) {
                    LogManager.d(this, "Socket connect timeout");
                }
            }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {

                @Override
                public void call(Object... args) {
                    LogManager.d(this, "Socket disconnect");
                }
            }).on(Socket.EVENT_MESSAGE, new Emitter.Listener() {

                @Override
                public void call(final Object... args) {
                    // Socket callbacks arrive off the main thread; the engine, counters and views
                    // are touched only on the UI thread.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            LogManager.d(this, "Socket message");

                            // Messages that arrive during an HTTP fetch are dropped. A later
                            // message whose ids do not follow on then makes processMatchEvents
                            // fail, which starts a fresh fetch from lastReceivedEventId + 1.
                            if (!isDownloadingEvents) {
                                // args[0] must be a JSONArray of event strings, just like an HTTP
                                // batch.
                                JSONArray jsonArray = (JSONArray) args[0];

                                // Unlike on the HTTP path, a gap here is not fatal; it is repaired
                                // by refetching. For example, with last id 7 and a message
                                // carrying 9, the request asks for event_id=8.
                                if (!cancelMatchLoad && !processMatchEvents(jsonArray)) {
                                    getMatchEvents();
                                }
                            }
                        }
                    });
                }
            }).on(Socket.EVENT_ERROR, new Emitter.Listener() {

                @Override
                public void call(Object... args) {
                    LogManager.d(this, "Socket error");
                }
            });

            // Connecting only after every listener is registered means the connect event, and with
            // it the subscribe emit, cannot be missed.
            socket.connect();
        }
    }

    /**
     * Pushes events into the engine only while their ids run on consecutively from
     * lastReceivedEventId + 1, and returns false at the first break. Events pushed before the
     * break stay pushed, and lastReceivedEventId points at the last of them. Returns true after
     * refreshing the UI and, when due, trying the over ad.
     */
    private boolean processMatchEvents(JSONArray jsonArray) {
        CricEngine cricEngine = CricEngine.getInstance();
        // Captured before the loop because lastReceivedEventId rises as the batch is processed.
        // This way the whole first batch is treated as history: no ads, and the UI refresh may
        // wait for engine requests.
        boolean firstLoad = (lastReceivedEventId == 0);

        try {
            // The engine is initialized with this match the first time a batch reaches it
            // uninitialized.
            if (!cricEngine.isEngineInitialized()) {
                cricEngine.init(match);
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element is an event's JSON as a string. It is parsed once to read the id
                // and the type, and the original string is passed on to the engine.
                String matchEventAsString = jsonArray.getString(i);
                JSONObject matchEventJson = new JSONObject(matchEventAsString);

                int eventId = matchEventJson.getInt("CEEvent.eventId");
                int eventTypeOrd = matchEventJson.getInt("CEEvent.eventType");
                CEConstants.CEEventType eventType = CEConstants.CEEventType.lookup(eventTypeOrd);

                if (eventId == lastReceivedEventId + 1) {
                    // This activity is passed as the SyncListener, whose success and failure
                    // callbacks feed handleDownloadResponse.
                    CricEngine.getInstance().pushEventAsString(matchEventAsString, this);
                    lastReceivedEventId = eventId;

                    if (!firstLoad) {       // Do actions only when connected
                        // A wicket or a six shows its ad at once, while an end-over only counts
                        // towards the over ad that is handled after the loop.
                        switch (eventType) {
                            case CE_EVENT_TYPE_END_OVER:
                                numOfOversSinceAdShown++;
                                break;
                            case CE_EVENT_TYPE_WICKET:
                                showInterstitialAd(wicketInterstitialAd);
                                break;
                            case CE_EVENT_TYPE_BALL:
                                int ballBoundaryTypeOrd = matchEventJson.getInt("CEBallEvent.boundary");
                                // The boundary field is used directly as an ordinal into
                                // CEBallBoundaryType.values(), whereas the event type goes through
                                // lookup.
                                CEConstants.CEBallBoundaryType ballBoundaryType = CEConstants.CEBallBoundaryType.values()[ballBoundaryTypeOrd];

                                if (ballBoundaryType == CEConstants.CEBallBoundaryType.CE_BALL_BOUNDARY_SIX) {
                                    showInterstitialAd(sixInterstitialAd);
                                }

                                break;
                        }
                    }
                } else {
                    String exceptionString = String.format(Locale.US, "CEEvent event id is incorrect or missing. Event id: %d\n" +
                                    "Event count: %d, Last event id: %d, Event: %s", eventId, jsonArray.length(),
                            lastReceivedEventId, matchEventJson);
                    // The bad id, batch size, last good id and event are logged, and the caller
                    // decides whether this is fatal or triggers a refetch.
                    LogManager.w(this, exceptionString);
                    return false;
                }
            }

            // Runs only after a fully consecutive batch, so updateUi below reads the match with
            // its lazy values reset.
            match.resetLazyLoadedValues();

            // On first load with pending engine requests the UI is refreshed once they have all responded
            if (!firstLoad || cricEngine.getMatchActivityRequestCount() == 0) {
                updateUi();
            }

            // Checked once per batch, so a batch holding several end-overs tries at most one ad.
            // For example, with the counter at 2, one more live end-over makes 3: the over ad is
            // tried and the counter returns to 0, even if no ad was loaded.
            if (numOfOversSinceAdShown >= NUM_OF_OVERS_BETWEEN_ADS) {
                showInterstitialAd(endOverInterstitialAd);

                numOfOversSinceAdShown = 0;
            }

            return true;
        } catch (JSONException e) {
            // Malformed event JSON is rethrown unchecked instead of being reported as a gap.
            throw UncheckedThrow.throwUncheckedWithLog(this, e);
        }
    }

    // Doesn't require match instance to be initialized, updates UI with match attributes
    public void updateNonEngineUi() {
        // A fresh empty adapter replaces any engine commentary. No refresh listener is set here;
        // pull-to-refresh is wired up only by updateCommentary.
        CommentaryAdapter commentaryAdapter = new CommentaryAdapter(this, new ArrayList<FixedBannerAdRecyclerAdapter.RecyclableListItem>());

        commentaryRecyclerView.setAdapter(commentaryAdapter);
        commentaryRecyclerView.setPageListener(this);

        matchScoreboard.updateWithNonEngineMatch(match);
        invalidateOptionsMenu();
    }

    // Requires a match instance to be initialized, updates UI with match to specified instance
    public void updateUi() {
        // Rebuilding commentary needs an initialized engine. The visibility changes also clear any
        // error view left by a failed fetch.
        updateCommentary();
        matchScoreboard.update();

        progressBar.setVisibility(View.GONE);
        commentaryRecyclerView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }

    private void updateCommentary() {
        CricEngine cricEngine = CricEngine.getInstance();
        // The engine is asked for items with COMMENTARY_OVER_COUNT (5), and the returned list is
        // then added to in place, so it must be mutable. An empty list gets no full-commentary
        // button.
        List<FixedBannerAdRecyclerAdapter.RecyclableListItem> commentaryList = cricEngine.getCommentaryItems(COMMENTARY_OVER_COUNT);

        if (!commentaryList.isEmpty()) {
            commentaryList.add(new CommentaryAdapter.FullCommentaryButton());
        }

        // A new adapter is set on every update rather than changing the old one, so the page and
        // refresh listeners are set again each time.
        CommentaryAdapter commentaryAdapter = new CommentaryAdapter(this, commentaryList);

        commentaryRecyclerView.setAdapter(commentaryAdapter);
        commentaryRecyclerView.setPageListener(this);
        commentaryRecyclerView.setRefreshListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(@NotNull Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.activity_match, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem scorecardItem = menu.findItem(R.id.scorecard);
        MenuItem refreshItem = menu.findItem(R.id.refresh);
        MenuItem notificationItem = menu.findItem(R.id.notification);

        // Don't show buttons until first match retrieval complete
        if (!hasAttemptedEventDownload || isDownloadingEvents) {
            scorecardItem.setVisible(false);
            scorecardItem.setEnabled(false);

            refreshItem.setVisible(false);
            refreshItem.setEnabled(false);
        } else {    // Match events have been retrieved at least once
            CricEngine cricEngine = CricEngine.getInstance();
            if (cricEngine.isEngineInitialized()) { // Engine instance has been initialized
                // Enable scorecard button only if events have been received
                boolean matchExists = lastReceivedEventId != 0;

                scorecardItem.setVisible(matchExists);
                scorecardItem.setEnabled(matchExists);

                refreshItem.setVisible(matchExists);
                refreshItem.setEnabled(matchExists);
            } else {
                if (matchEventsRetrievalFailed) {
                    /* Scorecard is hidden if events retrieval failed since at this point we don't know if
                     * events actually exist */
                    scorecardItem.setVisible(false);
                    scorecardItem.setEnabled(false);
                } else {
                    scorecardItem.setVisible(true);
                    scorecardItem.setEnabled(true);
                }

                refreshItem.setVisible(false);
                refreshItem.setEnabled(false);
            }
        }

        // Notification item is always hidden
        notificationItem.setVisible(false);
        notificationItem.setEnabled(false);

        return true;
    }

    @Override
    public void onBackPressed() {
        cancelMatchLoad = true;     // Stop processing incoming events while leaving
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The home arrow goes through onBackPressed, so cancelMatchLoad is set on this
                // exit too.
                onBackPressed();
                break;
            case R.id.scorecard:
                scorecardClick();
                break;
            case R.id.refresh:
                // The indicator is turned on here and turned off by the fetch's response or error
                // handler. If a fetch is already running, getMatchEvents does nothing, and that
                // running fetch clears the indicator.
                commentaryRecyclerView.setRefreshing(true);
                getMatchEvents();
                break;
            case R.id.notification:
                showNotification();
                break;
            default:            // Let super handle errors if necessary
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    /**
     * Builds a match notification with a content intent that reopens this match, a ground
     * navigation action, and wearable navigation and voice broadcast actions. With a home team
     * present, the notification is sent only after the upgraded team image loads as the wearable
     * background; if the image fails, nothing is sent.
     */
    private void showNotification() {
        NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender();
        final NotificationCompat.Builder notificationBuilder;

        PendingIntent viewMatchPendingIntent = buildViewMatchPendingIntent();
        final NotificationCompat.Action groundNavigationAction = buildGroundNavigationAction();

        wearableExtender.addAction(groundNavigationAction);

        NotificationCompat.Action matchBroadcastAction = buildMatchBroadcastAction();
        wearableExtender.addAction(matchBroadcastAction);

        notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notification_white_24dp)
                .setContentTitle(match.getTitle())
                .setContentIntent(viewMatchPendingIntent)
                .addAction(groundNavigationAction);

        MatchTeam homeTeam = match.getHomeTeam();
        MatchTeam awayTeam = match.getAwayTeam();

        // The inbox lines need both teams. Each line is the team name, the fixed spacing, then
        // that team's first-innings score.
        if (homeTeam != null && awayTeam != null) {
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.addLine(homeTeam.getName() + INBOX_LINE_SPACING + match.getHomeInningsScore1().getScore());
            inboxStyle.addLine(awayTeam.getName() + INBOX_LINE_SPACING + match.getAwayInningsScore1().getScore());

            notificationBuilder.setStyle(inboxStyle);
        }

        if (homeTeam != null) {
            final String imageUrl = homeTeam.getTeam().getImageUrl();
            // The team image URL is swapped for its larger variant before loading.
            String highQualityImageUrl = upgradeImageUrl(imageUrl);

            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    wearableExtender.setBackground(bitmap);
                    // The extender is applied only here, so the wearable actions reach the
                    // notification only when the image loaded; without a home team they are never
                    // attached.
                    notificationBuilder.extend(wearableExtender);

                    sendNotification(notificationBuilder);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };

            Picasso.with(this).load(highQualityImageUrl).into(target);
        } else {
            sendNotification(notificationBuilder);
        }
    }

    @NonNull
    private NotificationCompat.Action buildMatchBroadcastAction() {
        // Builds a wearable action that offers the voice_broadcast_choices strings as quick
        // replies under the key EXTRA_VOICE_BROADCAST.
        String replyLabel = getResources().getString(R.string.voice_broadcast_label);
        String[] replyChoices = getResources().getStringArray(R.array.voice_broadcast_choices);

        RemoteInput remoteInput = new RemoteInput.Builder(EXTRA_VOICE_BROADCAST)
                .setLabel(replyLabel)
                .setChoices(replyChoices)
                .build();

        // Create an intent for replying to the action.
        Intent replyIntent = new Intent(this, NewsFeedActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT means a later call reuses the same PendingIntent
        // and replaces its extras.
        PendingIntent replyPendingIntent =
                PendingIntent.getActivity(this, 0, replyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Create the reply action and add the remote input
        return new NotificationCompat.Action.Builder(R.drawable.ic_mic_white_24dp,
                getString(R.string.action_match_broadcast), replyPendingIntent)
                .addRemoteInput(remoteInput)
                .build();
    }

    private PendingIntent buildViewMatchPendingIntent() {
        long matchId = match.getBackendId();
        Intent viewMatchIntent = new Intent(this, MatchActivity.class);
        viewMatchIntent.putExtra(MatchActivity.EXTRA_MATCH_ID, matchId);

        // PendingIntent matching ignores extras, so using the match id as the request code keeps
        // notifications for different matches from sharing one intent.
        return PendingIntent.getActivity(this, (int) matchId, viewMatchIntent, 0);
    }

    private void sendNotification(NotificationCompat.Builder notificationBuilder) {
        // Build the notification and issue it with notification manager.
        final int MATCH_NOTIFICATION_ID = 1;
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(MatchActivity.this);
        // The fixed id 1 means each new match notification replaces the previous one instead of
        // stacking.
        notificationManager.notify(MATCH_NOTIFICATION_ID, notificationBuilder.build());
    }

    // Replaces lower quality url with high quality one for large notification sizes
    public String upgradeImageUrl(String smallFranchiseImageUrl) {
        // Only the first keyword found is replaced, checking profile, then thumb, then mini, and
        // replace swaps every occurrence of it. For example, .../thumb/logo.png becomes
        // .../display/logo.png; a URL with none of the keywords is returned unchanged.
        String largeFranchiseImageUrl = smallFranchiseImageUrl;

        if (smallFranchiseImageUrl.contains(PROFILE_IMAGE_KEYWORD)) {
            largeFranchiseImageUrl = smallFranchiseImageUrl.replace(PROFILE_IMAGE_KEYWORD, DISPLAY_IMAGE_KEYWORD);
        } else if (smallFranchiseImageUrl.contains(THUMB_IMAGE_KEYWORD)) {
            largeFranchiseImageUrl = smallFranchiseImageUrl.replace(THUMB_IMAGE_KEYWORD, DISPLAY_IMAGE_KEYWORD);
        } else if (smallFranchiseImageUrl.contains(MINI_IMAGE_KEYWORD)) {
            largeFranchiseImageUrl = smallFranchiseImageUrl.replace(MINI_IMAGE_KEYWORD, DISPLAY_IMAGE_KEYWORD);
        }

        return largeFranchiseImageUrl;
    }

    /**
     * Builds an ACTION_VIEW map action from the ground's map URI, or from a fixed geo: query when
     * the match info has no ground info.
     */
    private NotificationCompat.Action buildGroundMapAction() {
        MatchInfo matchInfo = match.getMatchInfo();
        GroundInfo groundInfo = matchInfo.getGroundInfo();

        Uri uri;

        if (groundInfo != null) {       // Regulation call
            uri = groundInfo.getMapUri();
        } else {       // Fallback call
            double lat = -41.299718;
            double lng = 174.780633;
            String label = "Basin Reserve";

            // Locale.US keeps the decimal separator a dot in the formatted coordinates.
            uri = Uri.parse(String.format(Locale.US, "geo:0,0?q=%f,%f(%s)", lat, lng, label));
        }

        Intent mapIntent = new Intent(Intent.ACTION_VIEW);
        mapIntent.setData(uri);

        PendingIntent mapPendingIntent = PendingIntent.getActivity(this, 0, mapIntent, 0);
        return new NotificationCompat.Action(R.drawable.ic_map_white_24dp, getString(R.string.action_ground_map), mapPendingIntent);
    }

    /**
     * Same pattern as the map action, but uses the ground's navigation URI, or a fixed
     * google.navigation query in driving mode.
     */
    private NotificationCompat.Action buildGroundNavigationAction() {
        MatchInfo matchInfo = match.getMatchInfo();
        GroundInfo groundInfo = matchInfo.getGroundInfo();

        Uri uri;

        if (groundInfo != null) {       // Regulation call
            uri = groundInfo.getNavigationUri();
        } else {       // Fallback call
            double lat = -41.299718;
            double lng = 174.780633;

            uri = Uri.parse(String.format(Locale.US, "google.navigation:///?q=%f,%f&mode=d", lat, lng));
        }

        Intent navigateIntent = new Intent(Intent.ACTION_VIEW);
        navigateIntent.setData(uri);

        // The map and navigation PendingIntents both use request code 0 and flags 0, but their
        // data URIs differ, so they stay distinct.
        PendingIntent navigatePendingIntent = PendingIntent.getActivity(this, 0, navigateIntent, 0);
        return new NotificationCompat.Action(R.drawable.ic_navigation_white_24dp, getString(R.string.action_ground_navigation), navigatePendingIntent);
    }

    private void scorecardClick() {
        // Share the match with the scorecard screens
        AppManager.getInstance().setCurrentMatch(match);

        // With an initialized engine, ScorecardActivity opens with the match's database id, not
        // its backend id, under EXTRA_MATCH_ID. Otherwise NetworkScorecardActivity starts with no
        // extras, only the current match set above.
        if (CricEngine.getInstance().isEngineInitialized()) {
            Intent intent = new Intent(MatchActivity.this, ScorecardActivity.class);
            intent.putExtra(EXTRA_MATCH_ID, match.getDbId());

            startActivity(intent);
        } else {
            Intent intent = new Intent(MatchActivity.this, NetworkScorecardActivity.class);
            startActivity(intent);
        }
    }

    @OnClick(R.id.btn_retry)
    public void retryClick() {
        // getMatchEvents shows the spinner only while lastReceivedEventId is 0, so retry sets the
        // loading view itself and also covers failures after events had already loaded.
        progressBar.setVisibility(View.VISIBLE);
        commentaryRecyclerView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);

        getMatchEvents();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh; it does nothing while a fetch is already running.
        getMatchEvents();
    }

    @Override
    public void success() {
        handleDownloadResponse();
    }

    @Override
    public void failure(VolleyError error) {
        handleDownloadResponse();
    }

    private void handleDownloadResponse() {
        // Called once per engine SyncListener callback, success or failure. updateUi runs only
        // when the count exactly equals the engine's request count: with 3 requests, the third
        // reply refreshes the UI.
        responseCount++;

        if (responseCount == CricEngine.getInstance().getMatchActivityRequestCount()) {
            updateUi();
        }
    }

    @Override
    public void getPage() {
        // Pull to refresh only, not loading next page
    }

    @Override
    public boolean shouldGetNextPage() {
        // Pull to refresh only, not loading next page
        return false;
    }

    /**
     * Follows one ad. adShowing is set while the ad is open so the other ads are held back, and
     * the same ad is reloaded on close so it is ready for the next trigger.
     */
    public class InterstitialAdListener extends AdListener {

        private final PublisherInterstitialAd publisherInterstitialAd;

        public InterstitialAdListener(PublisherInterstitialAd publisherInterstitialAd) {
            this.publisherInterstitialAd = publisherInterstitialAd;
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();

            adShowing = true;
        }

        @Override
        public void onAdClosed() {
            requestNewInterstitial(publisherInterstitialAd);

            adShowing = false;
        }
    }

    private void requestNewInterstitial(PublisherInterstitialAd interstitialAd) {
        // Builds a request with no targeting. Loading is asynchronous, so isLoaded stays false
        // until it completes.
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .build();

        interstitialAd.loadAd(adRequest);
    }

    private void showInterstitialAd(PublisherInterstitialAd interstitialAd) {
        // An ad that has not finished loading, or whose trigger comes while another ad is open, is
        // skipped rather than queued.
        if (interstitialAd.isLoaded() && !adShowing) {
            interstitialAd.show();
        }
    }
}
