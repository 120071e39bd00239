/*
 * Reads the current match from AppManager, puts its backend id into SCORECARD_URL and sends a Gson
 * request that parses the reply into a list of ServerInnings. On success, each innings becomes a
 * ScorecardView stacked in scorecardsLayout. On failure, AcknowledgeErrorListener handles the
 * error, and its LoginListener runs getScorecard again after a login. The progress bar is shown
 * before the request and hidden whichever way it ends.
 */
package nz.co.dalrelin.android.crichq.graphs.scorecard;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Locale;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.graphs.SecondaryNav;
import nz.co.dalrelin.android.crichq.graphs.StatisticsNavigationActivity;
import nz.co.dalrelin.android.crichq.match.model.Match;
import nz.co.dalrelin.android.crichq.match.server.ServerInnings;
import nz.co.dalrelin.android.crichq.networking.AcknowledgeErrorListener;
import nz.co.dalrelin.android.crichq.networking.LoginListener;
import nz.co.dalrelin.android.crichq.networking.NetworkManager;
import nz.co.dalrelin.android.crichq.networking.UrlHelper;
import nz.co.dalrelin.android.crichq.networking.request.GsonRequest;
import nz.co.dalrelin.android.crichq.networking.request.HeadersHelper;

/**
 * Scorecard of the current match (AppManager) as the server holds it, for when the engine has not
 * loaded the match. The graphs and 3D views need the engine, so their buttons are hidden.
 */
public class NetworkScorecardActivity extends StatisticsNavigationActivity {

    /**
     * The innings of a match, as a JSON array of ServerInnings.
     */
    public static final String SCORECARD_URL = "/api/v2/public/matches/%d/scorecard.json";

    /**
     * Holds one ScorecardView per innings; it is emptied before each fill.
     */
    private LinearLayout scorecardsLayout;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_scorecard);

        scorecardsLayout = (LinearLayout) findViewById(R.id.linearLayout_scorecards);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        // btnLastButton and extraNavControl are inherited fields, which each statistics screen
        // sets to its own views.
        btnLastButton = (ImageButton) findViewById(R.id.nav_btn_scorecard);
        SecondaryNav.setNavButtonImages(btnLastButton, true);
        this.extraNavControl = (SecondaryNav) findViewById(R.id.extraNavControl);
        // The buttons have to be hidden before the navigation animation is set up.
        this.extraNavControl.hideGraphsAnd3d();
        this.extraNavControl.initAnimation();

        // Called on every onCreate, so recreating the activity fetches the scorecard again.
        getScorecard();
    }

    private void getScorecard() {
        Match match = AppManager.getInstance().getCurrentMatch();
        // Locale.US keeps the %d digits in ASCII whatever the device language. Backend id 1234
        // gives /api/v2/public/matches/1234/scorecard.json, which createUrl then turns into the
        // full URL.
        String url = UrlHelper.createUrl(String.format(Locale.US, SCORECARD_URL, match.getBackendId()));

        // After a login the whole request is built again, so HeadersHelper.getBaseHeaders is
        // called anew.
        LoginListener loginListener = new LoginListener() {
            @Override
            public void onLogin() {
                getScorecard();
            }
        };

        progressBar.setVisibility(View.VISIBLE);

        // The anonymous TypeToken subclass keeps the generic List<ServerInnings> type, which a
        // plain class literal would lose to erasure.
        GsonRequest<List<ServerInnings>> request = new GsonRequest<List<ServerInnings>>(url,
                new TypeToken<List<ServerInnings>>() {}.getType(), HeadersHelper.getBaseHeaders(),
                new Response.Listener<List<ServerInnings>>() {
                    @Override
                    public void onResponse(List<ServerInnings> inningsList) {
                        progressBar.setVisibility(View.GONE);

                        // One scorecard per innings, in the order the server lists them
                        scorecardsLayout.removeAllViews();
                        for (ServerInnings serverInnings : inningsList) {
                            // update fills the view from its innings before the view is added to
                            // the layout.
                            ScorecardView scorecardView = new ScorecardView(NetworkScorecardActivity.this, serverInnings);
                            scorecardView.update();
                            scorecardsLayout.addView(scorecardView);
                        }
                    }
                }, new AcknowledgeErrorListener(this, loginListener) {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        progressBar.setVisibility(View.GONE);
                        // The progress bar is hidden first, then the base listener shows the error
                        // and handles the login case.
                        super.onErrorResponse(volleyError);
                    }
                });

        // Sent as a foreground request through the shared NetworkManager.
        NetworkManager.getInstance().addForegroundRequest(request);
    }
}
