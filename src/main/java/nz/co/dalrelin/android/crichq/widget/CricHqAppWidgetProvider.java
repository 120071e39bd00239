/*
 * An Android home-screen widget that fetches in-progress international matches, parses them into
 * nested match, team and innings objects, and shows one match at a time with refresh, next and
 * previous buttons. updateAppWidget first pushes a loading state, then queues a request; success
 * stores the parsed list in a static field and renders it through updateWidgetMatch, and failure
 * renders an error message. Button presses come back as broadcasts to onReceive, which moves a
 * static index around the cached list and re-renders without fetching again. A tap on the match
 * records its id in static state that other code reads through getWidgetMatchId and
 * getMatchChanged. Because the list, index and id are static, every widget instance of this
 * provider in the process shares them.
 */
package nz.co.dalrelin.android.crichq.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsHelper;
import nz.co.dalrelin.android.crichq.fixture.MatchLevel;
import nz.co.dalrelin.android.crichq.matchcentre.MatchActivity;
import nz.co.dalrelin.android.crichq.networking.NetworkManager;
import nz.co.dalrelin.android.crichq.networking.UrlHelper;
import nz.co.dalrelin.android.crichq.networking.VolleyErrorHelper;
import nz.co.dalrelin.android.crichq.networking.request.json.CricHqSessionJsonObjectRequest;
import nz.co.dalrelin.android.crichq.socialnetwork.LandingActivity;
import nz.co.dalrelin.android.crichq.util.Constants;
import nz.co.dalrelin.android.crichq.util.UncheckedThrow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the system widget callbacks and also its own click broadcasts, all routed through
 * onReceive.
 */
public class CricHqAppWidgetProvider extends AppWidgetProvider
{
    /**
     * Intent extra that carries the target widget id from a button press back into onReceive.
     */
    private static final String EXTRA_APP_WIDGET_ID = "EXTRA_APP_WIDGET_ID";

    /**
     * Custom broadcast actions; onReceive tells the buttons apart only by these action strings.
     */
    private static final String REFRESH_CLICKED = "nz.co.dalrelin.android.crichq.widget.REFRESH_CLICKED";
    /**
     * Public because it is also set as the action on the intent that starts MatchActivity.
     */
    public static final String WIDGET_CLICKED = "nz.co.dalrelin.android.crichq.widget.WIDGET_CLICKED";
    private static final String NEXT_CLICKED = "nz.co.dalrelin.android.crichq.widget.NEXT_CLICKED";
    private static final String PREV_CLICKED = "nz.co.dalrelin.android.crichq.widget.PREV_CLICKED";

    /**
     * Its backend id is appended to URL, so this one constant decides which matches the widget
     * lists.
     */
    public static final MatchLevel CURRENT_MATCH_LEVEL = MatchLevel.INTERNATIONAL;

    /**
     * Position in widgetMatches of the match on screen, shared by all widgets; onSuccess resets it
     * to 0 whenever the list size changes.
     */
    private static int currentMatchIndex = 0;

    /**
     * Last successfully parsed list; null until the first fetch succeeds in this process, and
     * next/prev read it without fetching.
     */
    private static List<WidgetMatch> widgetMatches;
    /**
     * Id of the last match opened from the widget; starts at 0, so the first tap does not count as
     * a change.
     */
    private static long widgetMatchId;
    /**
     * Set true by a widget tap that follows an earlier tap; cleared only through setMatchChanged.
     */
    private static boolean matchChanged;

    /**
     * Ends with the competition-level parameter name and no value, so the match level's backend id
     * must be appended.
     */
    private static final String URL = "/api/v2/public/match_center/in_progress.json?&page=1&competition_match_level_id=";
    public static final String JKEY_ITEMS = "items";

    /**
     * Each widget id gets its own loading state and its own network request.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int appWidgetId : appWidgetIds)
        {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * Fires analytics on both Mixpanel and Google Analytics before the base class handling.
     */
    @Override
    public void onEnabled(Context context)
    {
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(context, Constants.MIXPANEL_TOKEN);
        mixpanel.track(context.getString(R.string.widget_enabled));

        GoogleAnalyticsHelper.sendEvent(context, R.string.widget_enabled_v1,
                R.string.on_enable_widget, R.string.widget_enabled);

        super.onEnabled(context);
    }

    /**
     * Mirrors onEnabled with the disabled events.
     */
    @Override
    public void onDisabled(Context context)
    {
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(context, Constants.MIXPANEL_TOKEN);
        mixpanel.track(context.getString(R.string.widget_disabled));

        GoogleAnalyticsHelper.sendEvent(context, R.string.widget_disabled_v1,
                R.string.on_disable_widget, R.string.widget_disabled);

        super.onDisabled(context);
    }

    /**
     * Shows progress immediately, then fetches; the anonymous listeners capture this widget's id
     * so the response redraws only the widget that asked for it.
     */
    private void updateAppWidget(final Context context, final AppWidgetManager appWidgetManager,
                                final int appWidgetId)
    {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_live_match_layout);
        // Navigation is made invisible rather than gone so the buttons keep their space while
        // loading.
        views.setViewVisibility(R.id.progress_bar, View.VISIBLE);
        views.setViewVisibility(R.id.imgbtn_next, View.INVISIBLE);
        views.setViewVisibility(R.id.imgbtn_prev, View.INVISIBLE);
        views.setViewVisibility(R.id.layout_match, View.GONE);
        views.setViewVisibility(R.id.tv_error, View.GONE);

        // Pushed before the request so the spinner shows while the network call is pending.
        appWidgetManager.updateAppWidget(appWidgetId, views);

        String url = UrlHelper.createUrl(URL + CURRENT_MATCH_LEVEL.getBackendId());
        CricHqSessionJsonObjectRequest request = new CricHqSessionJsonObjectRequest(url, null,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        CricHqAppWidgetProvider.this.onSuccess(context, appWidgetManager, appWidgetId,
                                response);
                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                CricHqAppWidgetProvider.this.onError(context, appWidgetManager, appWidgetId,
                        error);
            }
        }
        );
        NetworkManager.getInstance().addForegroundRequest(request);
    }

    /**
     * The old list size is taken before parsing so onSuccess can tell whether to keep the current
     * index.
     */
    private void onSuccess(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
                           JSONObject response)
    {
        int previousMatchesSize = 0;
        if (widgetMatches != null && !widgetMatches.isEmpty())
        {
            previousMatchesSize = widgetMatches.size();
        }

        try
        {
            widgetMatches = parseJson(response);
        }
        catch (JSONException e)
        {
            // A parse failure ends the callback with an unchecked exception instead of rendering,
            // so widgetMatches keeps its previous list because the assignment never ran.
            throw UncheckedThrow.throwUncheckedWithLog(this, e);
        }

        WidgetMatch widgetMatch = null;

        // An empty list leaves widgetMatch null, which updateWidgetMatch shows as the "no match"
        // message.
        if (widgetMatches != null && !widgetMatches.isEmpty())
        {
            // Example: three matches showing index 2, new response of three keeps index 2; a
            // response of two resets to 0, so get never goes past the end. Equal sizes keep the
            // index even if the matches at that position differ.
            if (previousMatchesSize != widgetMatches.size())
            {
                currentMatchIndex = 0;
            }
            widgetMatch = widgetMatches.get(currentMatchIndex);
        }

        updateWidgetMatch(context, appWidgetManager, appWidgetId, widgetMatch);
    }

    /**
     * RemoteViews passed to updateAppWidget replace the whole widget view, so every click intent
     * is registered again on each render.
     */
    private void updateWidgetMatch(Context context, AppWidgetManager appWidgetManager,
                                   int appWidgetId, @Nullable WidgetMatch widgetMatch)
    {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_live_match_layout);

        // Refresh, next and previous share request code 0 but differ by action, so they remain
        // separate pending intents.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                CricHqAppWidgetProvider.getRefreshBroadcastIntent(appWidgetId),
                PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.imgbtn_refresh, pendingIntent);

        // Navigation is shown by default here and hidden again further down when there are fewer
        // than two matches.
        views.setViewVisibility(R.id.imgbtn_next, View.VISIBLE);
        views.setViewVisibility(R.id.imgbtn_prev, View.VISIBLE);
        views.setViewVisibility(R.id.progress_bar, View.GONE);
        views.setViewVisibility(R.id.tv_error, View.GONE);

        PendingIntent pendingNextMatch = PendingIntent.getBroadcast(context, 0,
                CricHqAppWidgetProvider.getNextMatchBroadcastIntent(appWidgetId),
                PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.imgbtn_next, pendingNextMatch);

        PendingIntent pendingPrevMatch = PendingIntent.getBroadcast(context, 0,
                CricHqAppWidgetProvider.getPrevMatchBroadcastIntent(appWidgetId),
                PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.imgbtn_prev, pendingPrevMatch);

        if (widgetMatch != null)
        {
            views.setViewVisibility(R.id.layout_match, View.VISIBLE);
            views.setTextViewText(R.id.tv_match_info, widgetMatch.getMatchInfo());

            updateTeamUi(widgetMatch.getTeam1(), R.id.tv_club_team1, R.id.tv_team_team1,
                    R.id.tv_score1_team1, R.id.tv_score2_team1, R.id.tv_overs1_team1,
                    R.id.tv_overs2_team1, R.id.layout_innings2_team1, views);
            updateTeamUi(widgetMatch.getTeam2(), R.id.tv_club_team2, R.id.tv_team_team2,
                    R.id.tv_score1_team2, R.id.tv_score2_team2, R.id.tv_overs1_team2,
                    R.id.tv_overs2_team2, R.id.layout_innings2_team2, views);

            // A broadcast back to this provider rather than a direct activity start, so onReceive
            // can check login first.
            Intent openMatch = new Intent();
            int matchId = widgetMatch.getBackendId();
            openMatch.putExtra("EXTRA_MATCH_ID", matchId);
            openMatch.setAction(WIDGET_CLICKED);

            // The match id is the request code, so each match gets its own pending intent; with
            // flags 0 an existing one with the same id is reused, and its extra already holds that
            // same id.
            PendingIntent openMatchPendingIntent = PendingIntent.getBroadcast(context, matchId,
                    openMatch, 0);

            // The whole match area acts as the tap target for opening the match.
            views.setOnClickPendingIntent(R.id.live_layout, openMatchPendingIntent);
        }
        else
        {
            views.setViewVisibility(R.id.tv_error, View.VISIBLE);
            views.setTextViewText(R.id.tv_error, context.getString(R.string.widget_no_match));
        }

        // The size check runs only when widgetMatch is non-null, and a non-null match always comes
        // from a non-null widgetMatches, so the call cannot hit null.
        if (widgetMatch == null || widgetMatches.size() == 1)
        {
            //hide controls
            views.setViewVisibility(R.id.imgbtn_next, View.INVISIBLE);
            views.setViewVisibility(R.id.imgbtn_prev, View.INVISIBLE);
        }

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Registers only the refresh click, so after an error the user's way out is another refresh;
     * the message text comes from VolleyErrorHelper.
     */
    private void onError(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
                         VolleyError error)
    {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_live_match_layout);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                CricHqAppWidgetProvider.getRefreshBroadcastIntent(appWidgetId),
                PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.imgbtn_refresh, pendingIntent);

        views.setViewVisibility(R.id.layout_match, View.GONE);
        views.setViewVisibility(R.id.progress_bar, View.GONE);
        views.setViewVisibility(R.id.tv_error, View.VISIBLE);

        views.setTextViewText(R.id.tv_error, VolleyErrorHelper.getMessage(error, context));
        appWidgetManager.updateAppWidget(appWidgetId, views);

    }

    /**
     * Fills slot 1 from the first innings and slot 2 from the second; both calls receive the same
     * second-innings container id, so the later call decides its visibility.
     */
    private void updateTeamUi(WidgetTeam widgetTeam, int clubNameId, int teamNameId,
                             int score1Id, int score2Id, int overs1Id, int overs2Id, int innings2Id,
                             RemoteViews views)
    {
        views.setTextViewText(clubNameId, widgetTeam.getClubName());
        views.setTextViewText(teamNameId, widgetTeam.getTeamName());

        List<WidgetInnings> inningsList = widgetTeam.getInnings();
        // Example: no innings hides both slots; one innings shows slot 1, then the null call for
        // slot 2 hides the second-innings group.
        if (inningsList.isEmpty())
        {
            updateInningsDisplay(null, score1Id, overs1Id, innings2Id, views);
            updateInningsDisplay(null, score2Id, overs2Id, innings2Id, views);
        }
        else
        {
            updateInningsDisplay(inningsList.get(0), score1Id, overs1Id, innings2Id, views);
            // Only exactly two innings fill slot 2; a list of three or more shows the first
            // innings and hides the second slot.
            if (inningsList.size() == 2)
            {
                updateInningsDisplay(inningsList.get(1), score2Id, overs2Id, innings2Id, views);
            }
            else
            {
                updateInningsDisplay(null, score2Id, overs2Id, innings2Id, views);
            }
        }
    }

    /**
     * The widget id travels as an extra so onReceive knows which widget the press belongs to.
     */
    public static Intent getRefreshBroadcastIntent(int appWidgetId)
    {
        return new Intent(REFRESH_CLICKED)
                .putExtra(EXTRA_APP_WIDGET_ID, appWidgetId);
    }

    public static Intent getNextMatchBroadcastIntent(int appWidgetId)
    {
        return new Intent(NEXT_CLICKED)
                .putExtra(EXTRA_APP_WIDGET_ID, appWidgetId);
    }

    public static Intent getPrevMatchBroadcastIntent(int appWidgetId)
    {
        return new Intent(PREV_CLICKED)
                .putExtra(EXTRA_APP_WIDGET_ID, appWidgetId);
    }

    /**
     * Handles the custom button actions before passing every intent to the base class.
     */
    @Override
    public void onReceive(@NotNull Context context, @NotNull Intent intent)
    {
        // Missing extra yields INVALID_APPWIDGET_ID, which refresh checks before fetching.
        int appWidgetId = intent.getIntExtra(EXTRA_APP_WIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        if (REFRESH_CLICKED.equals(intent.getAction()))
        {
            MixpanelAPI mixpanel = MixpanelAPI.getInstance(context, Constants.MIXPANEL_TOKEN);
            mixpanel.track(context.getString(R.string.widget_refresh));

            GoogleAnalyticsHelper.sendEvent(context, R.string.widget_refresh_v1,
                    R.string.on_click, R.string.widget_refresh);
            // Without a valid id there is nothing to redraw, so only the analytics are sent.
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
            {
                updateAppWidget(context, AppWidgetManager.getInstance(context), appWidgetId);
            }
        }
        else if (NEXT_CLICKED.equals(intent.getAction()))
        {
            MixpanelAPI mixpanel = MixpanelAPI.getInstance(context, Constants.MIXPANEL_TOKEN);
            mixpanel.track(context.getString(R.string.widget_next_pressed));

            GoogleAnalyticsHelper.sendEvent(context, R.string.widget_next_pressed_v1,
                    R.string.on_click, R.string.widget_next_pressed);
            WidgetMatch widgetMatch = null;
            // Next wraps around; with three matches the index goes 0, 1, 2, 0. With no cached list
            // the widget shows the "no match" message.
            if (widgetMatches != null && !widgetMatches.isEmpty())
            {
                if (currentMatchIndex >= widgetMatches.size() - 1)
                {
                    currentMatchIndex = 0;
                }
                else
                {
                    currentMatchIndex++;
                }
                widgetMatch = widgetMatches.get(currentMatchIndex);
            }
            updateWidgetMatch(context, AppWidgetManager.getInstance(context), appWidgetId, widgetMatch);
        }
        else if (PREV_CLICKED.equals(intent.getAction()))
        {
            MixpanelAPI mixpanel = MixpanelAPI.getInstance(context, Constants.MIXPANEL_TOKEN);
            mixpanel.track(context.getString(R.string.widget_prev_pressed));

            GoogleAnalyticsHelper.sendEvent(context, R.string.widget_prev_pressed_v1,
                    R.string.on_click, R.string.widget_prev_pressed);
            WidgetMatch widgetMatch = null;
            if (widgetMatches != null && !widgetMatches.isEmpty())
            {
                // Previous wraps the other way; with three matches the index goes 0, 2, 1, 0.
                if (currentMatchIndex < 1)
                {
                    currentMatchIndex = widgetMatches.size() - 1;
                }
                else
                {
                    currentMatchIndex--;
                }
                widgetMatch = widgetMatches.get(currentMatchIndex);
            }
            updateWidgetMatch(context, AppWidgetManager.getInstance(context), appWidgetId, widgetMatch);
        }
        else if (WIDGET_CLICKED.equals(intent.getAction()))
        {
            MixpanelAPI mixpanel = MixpanelAPI.getInstance(context, Constants.MIXPANEL_TOKEN);
            mixpanel.track(context.getString(R.string.widget_open_match));

            GoogleAnalyticsHelper.sendEvent(context, R.string.widget_open_match_v1,
                    R.string.on_click, R.string.widget_open_match);
            // The match id comes from the tapped pending intent's extra, -1 if it is absent.
            Intent openMatch = new Intent(context, MatchActivity.class);
            int matchId = intent.getIntExtra("EXTRA_MATCH_ID", -1);

            // Only a tap after an earlier positive id sets matchChanged, so the first tap in the
            // process leaves the flag unchanged.
            if (widgetMatchId > 0)
            {
                matchChanged = true;
            }

            // The int id widens to long for the static field and for the activity extra.
            widgetMatchId = matchId;

            if (AppManager.getInstance().isUserLoggedIn())
            {
                openMatch.putExtra("EXTRA_MATCH_ID", (long) matchId);
                openMatch.setAction(WIDGET_CLICKED);
                // NEW_TASK is needed because the activity is started from a broadcast receiver
                // context, not from an activity.
                openMatch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(openMatch);
            }
            else
            {
                // Users who are not logged in get the landing screen and the match id is not
                // passed on, although widgetMatchId has already been updated.
                Intent landingIntent = new Intent(context, LandingActivity.class);
                landingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(landingIntent);
            }
        }
        // The base class dispatches the standard widget broadcasts to onUpdate, onEnabled and
        // onDisabled.
        super.onReceive(context, intent);
    }

    /**
     * Builds the list in the order of the items array and returns an empty list for an empty
     * array. A missing items key or any malformed match throws, so one bad entry discards the
     * whole response.
     */
    @Nullable
    private List<WidgetMatch> parseJson(JSONObject response) throws JSONException
    {
        List<WidgetMatch> widgetMatches = new ArrayList<>();
        JSONArray matchesJson = response.getJSONArray(JKEY_ITEMS);
        JSONObject matchJson;
        WidgetMatch widgetMatch;
        for (int i = 0; i < matchesJson.length(); i++)
        {
            matchJson = matchesJson.getJSONObject(i);
            widgetMatch = new WidgetMatch(matchJson);
            widgetMatches.add(widgetMatch);
        }
        return widgetMatches;
    }

    /**
     * Shows or hides one innings slot together with the second-innings container; when it shows
     * the slot, it sets the text before the visibility.
     */
    public static void updateInningsDisplay(@Nullable WidgetInnings innings, int inningsScoreView,
                                            int inningsOversView, int innings2Id, RemoteViews views)
    {
        if (innings == null)
        {
            views.setViewVisibility(inningsScoreView, View.GONE);
            views.setViewVisibility(inningsOversView, View.GONE);
            views.setViewVisibility(innings2Id, View.GONE);
        }
        else
        {
            views.setTextViewText(inningsScoreView, innings.getScore());
            views.setTextViewText(inningsOversView, innings.getOversAndBalls());
            views.setViewVisibility(inningsScoreView, View.VISIBLE);
            views.setViewVisibility(inningsOversView, View.VISIBLE);
            views.setViewVisibility(innings2Id, View.VISIBLE);
        }
    }

    /**
     * Read by other code to learn which match the widget last opened.
     */
    public static long getWidgetMatchId()
    {
        return widgetMatchId;
    }

    public static boolean getMatchChanged()
    {
        return matchChanged;
    }

    public static void setMatchChanged(boolean changeMatch)
    {
        matchChanged = changeMatch;
    }

    /**
     * Inner class, so each instance is created through the provider instance that parses the
     * response.
     */
    public class WidgetTeam
    {
        private final String clubName;
        private final String teamName;
        private final List<WidgetInnings> innings = new ArrayList<>();

        public WidgetTeam(JSONObject clubJson) throws JSONException
        {
            // isNull is also true when the key is missing, so an absent club name becomes null
            // instead of throwing.
            if (clubJson.isNull(JKEY_CLUB_NAME))
            {
                this.clubName = null;
            }
            else
            {
                this.clubName = clubJson.getString(JKEY_CLUB_NAME);
            }
            // The team object and its innings array are required; if either is missing, the match
            // is rejected.
            JSONObject teamJson = clubJson.getJSONObject(JKEY_TEAM);
            if (teamJson.isNull(JKEY_TEAM_NAME))
            {
                this.teamName = null;
            }
            else
            {
                this.teamName = teamJson.getString(JKEY_TEAM_NAME);
            }

            JSONObject inningsJson;
            JSONArray inningsJsonArray = teamJson.getJSONArray(JKEY_INNINGS);
            for (int i = 0; i < inningsJsonArray.length(); i++)
            {
                inningsJson = inningsJsonArray.getJSONObject(i);
                innings.add(new WidgetInnings(inningsJson));
            }
        }

        public String getClubName()
        {
            return this.clubName;
        }

        public String getTeamName()
        {
            return this.teamName;
        }

        public List<WidgetInnings> getInnings()
        {
            return this.innings;
        }

        /**
         * Club and team names both use the key "name", read from the club object and the nested
         * team object.
         */
        private static final String JKEY_CLUB_NAME = "name";
        private static final String JKEY_TEAM = "team";
        private static final String JKEY_TEAM_NAME = "name";
        private static final String JKEY_INNINGS = "innings";
    }

    /**
     * All four counts are required integers; a missing one throws and rejects the whole response.
     */
    public class WidgetInnings
    {
        private final int runs;
        private final int wickets;
        private final int overs;
        private final int balls;

        public WidgetInnings(JSONObject inningsJson) throws JSONException
        {
            this.runs = inningsJson.getInt(JKEY_RUNS);
            this.wickets = inningsJson.getInt(JKEY_WICKETS);
            this.overs = inningsJson.getInt(JKEY_OVERS);
            this.balls = inningsJson.getInt(JKEY_OVER_BALLS);
        }

        /**
         * Example: runs 145 and wickets 3 give "145-3".
         */
        public String getScore()
        {
            return runs + "-" + wickets;
        }

        /**
         * Example: overs 18 and balls 4 give "18.4 ov"; Locale.US fixes the formatting of the
         * digits.
         */
        public String getOversAndBalls()
        {
            return String.format(Locale.US, "%s.%s ov", overs, balls);
        }

        private static final String JKEY_RUNS = "runs";
        private static final String JKEY_WICKETS = "wickets";
        private static final String JKEY_OVERS = "overs";
        private static final String JKEY_OVER_BALLS = "over_balls";
    }

    /**
     * The competition and draw names are required, while the ground name is optional and stays
     * null when absent, which is why it is not final.
     */
    public class WidgetMatch
    {
        private final WidgetTeam team1;
        private final WidgetTeam team2;
        private final int backendId;
        private final String commentary;
        private String groundName;
        private final String competitionName;
        private final String drawName;

        public WidgetMatch(JSONObject matchJson) throws JSONException
        {
            this.backendId = matchJson.getInt(JKEY_BACKEND_ID);
            this.commentary = matchJson.getString(JKEY_COMMENTARY);
            JSONObject groundJson = matchJson.getJSONObject(JKEY_GROUND);
            if (!groundJson.isNull(JKEY_GROUND_NAME))
            {
                this.groundName = groundJson.getString(JKEY_GROUND_NAME);
            }
            this.competitionName = matchJson.getJSONObject(JKEY_COMPETITION).getString(JKEY_COMPETITION_NAME);
            this.drawName = matchJson.getJSONObject(JKEY_DRAW).getString(JKEY_DRAW_NAME);
            this.team1 = new WidgetTeam(matchJson.getJSONObject(JKEY_CLUB_ONE));
            this.team2 = new WidgetTeam(matchJson.getJSONObject(JKEY_CLUB_TWO));
        }

        public int getBackendId()
        {
            return backendId;
        }

        public WidgetTeam getTeam1()
        {
            return this.team1;
        }

        public WidgetTeam getTeam2()
        {
            return this.team2;
        }

        public String getCommentary()
        {
            return this.commentary;
        }

        /**
         * Joins the non-empty parts with ", " only between them; example: competition "Cup", draw
         * "Final", no ground gives "Cup, Final", and an empty competition gives "Final".
         */
        public String getMatchInfo()
        {
            String matchInfo = "";
            if (!competitionName.isEmpty())
            {
                matchInfo += competitionName;
            }
            if (!drawName.isEmpty())
            {
                matchInfo += (matchInfo.isEmpty() ? drawName : ", " + drawName);
            }
            if (groundName != null && !groundName.isEmpty())
            {
                matchInfo += (matchInfo.isEmpty() ? groundName : ", " + groundName);
            }
            return matchInfo;
        }

        private static final String JKEY_BACKEND_ID = "_id";
        private static final String JKEY_GROUND = "ground";
        private static final String JKEY_GROUND_NAME = "name";
        private static final String JKEY_COMPETITION = "competition";
        private static final String JKEY_COMPETITION_NAME = "name";
        private static final String JKEY_DRAW = "draw";
        private static final String JKEY_DRAW_NAME = "name";
        private static final String JKEY_CLUB_ONE = "club_one";
        private static final String JKEY_CLUB_TWO = "club_two";
        /**
         * The commentary text is read from the result_string key.
         */
        private static final String JKEY_COMMENTARY = "result_string";
    }
}
