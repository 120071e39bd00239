/*
 * Drives repeated live uploads for one match on the main thread. start() runs a first sync at
 * once, and run() then reposts itself on a main-looper Handler every UPDATE_INTERVAL, skipping the
 * upload while paused. Each sync builds JSON with LiveGenerator and sends a POST while the match
 * has no backend id, or a PUT otherwise; a POST reply's id is stored on the match and saved to the
 * database. Failures are counted across syncs: each one shows a toast until the third, which shows
 * a dialog and resets the count. stop() cancels pending runs and sends a DELETE.
 */
package nz.co.dalrelin.android.crichq.match.live;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.database.DatabaseOrmManager;
import nz.co.dalrelin.android.crichq.match.model.Match;
import nz.co.dalrelin.android.crichq.match.score.ScoringActivity;
import nz.co.dalrelin.android.crichq.networking.NetworkManager;
import nz.co.dalrelin.android.crichq.networking.UrlHelper;
import nz.co.dalrelin.android.crichq.networking.VolleyErrorHelper;
import nz.co.dalrelin.android.crichq.networking.request.CricHqSessionStringRequest;
import nz.co.dalrelin.android.crichq.networking.request.json.CricHqSessionJsonObjectRequest;
import nz.co.dalrelin.android.crichq.util.LogManager;
import nz.co.dalrelin.android.crichq.util.helpers.ThreadHelper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveManager implements Runnable {

    public static final int UPDATE_INTERVAL = 30000;//milliseconds, half-minute
    public static final String JKEY_ID = "id";
    /**
     * Every scheduling call goes through this main-looper handler, and start, stop and run check
     * that they are on the main thread, so those methods read the flags below from one thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * paused only suppresses uploads, stop is consumed by the next run() call, and running becomes
     * true on the first run().
     */
    private boolean paused;
    private boolean stop;
    private boolean running;
    private int liveFailureCount;
    @NotNull
    private final Match match;
    @NotNull
    private final WeakReference<ScoringActivity> weakScoringActivity;

    public LiveManager(@NotNull Match match, @NotNull ScoringActivity context) {
        this.match = match;
        weakScoringActivity = new WeakReference<>(context);
    }


    /**
     * start the live, just letting you know we are running!
     */
    public void start() {
        ThreadHelper.crashIfNotMainThread();
        LogManager.d(this, " Live status : Running : " + running);

        // While running, repeated start() calls do nothing.
        if (!running) {
            //paranoia, make sure we don't have other LiveRunnables floating around
            mainHandler.removeCallbacks(this);
            stop = false;
            running = false;
            paused = false;

            liveFailureCount = 0;
            // Called directly rather than posted, so the first sync starts before start() returns.
            run();
        }
    }


    /**
     * Failures are counted only while the activity exists. On the third failure, dialog 8 is shown
     * and the count goes back to zero; the earlier failures show a toast. For the toast, the
     * offline check is made first, then a Volley-specific message, then a generic one.
     */
    private void trackLiveErrors(@Nullable Exception e) {
        ScoringActivity scoringActivity = weakScoringActivity.get();

        if (scoringActivity != null) {

            liveFailureCount++;
            if (liveFailureCount >= 3) {
                scoringActivity.showDialog(8);
                LogManager.w(this, "Live failed too many times.", e);
                liveFailureCount = 0;
            } else {
                String message;
                if (!NetworkManager.isOnline()) {
                    message = scoringActivity.getString(R.string.service_error_no_internet);
                } else if (e instanceof VolleyError) {
                    message = VolleyErrorHelper.getMessageAndDisplayLogin((VolleyError) e, scoringActivity, null);
                } else {
                    message = scoringActivity.getString(R.string.service_error_unknown_simple);
                }
                Toast.makeText(scoringActivity, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * run() keeps rescheduling while paused; only the upload is skipped.
     */
    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /**
     * Does nothing unless running. removeCallbacks drops any queued run, and the stop flag makes a
     * run() already in progress end the cycle on its next call instead of rescheduling again.
     */
    public void stop() {
        ThreadHelper.crashIfNotMainThread();
        if (running) {
            mainHandler.removeCallbacks(this);
            stop = true;
            running = false;
            paused = false;

            liveFailureCount = 0;

            deleteLive();
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void setLiveFailureCount(int setLiveFailureCount) {
        this.liveFailureCount = setLiveFailureCount;
    }

    /**
     * The DELETE is skipped if the activity is gone. A successful reply resets the failure count,
     * while an error is only logged and is not counted.
     */
    private void deleteLive() {
        ScoringActivity scoringActivity = weakScoringActivity.get();

        if (scoringActivity != null) {
            final CricHqSessionStringRequest deleteLiveRequest = new CricHqSessionStringRequest(Request.Method.DELETE, createUrl(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            LogManager.d(this, "Stop Live. Response: " + s);
                            liveFailureCount = 0;
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            LogManager.w(this, volleyError);
                        }
                    }
            );

            NetworkManager.getInstance().addForegroundRequest(deleteLiveRequest);
        }
    }

    /**
     * Uses the id URL once the match has a positive backend id; before that, it uses the
     * collection URL.
     */
    private String createUrl() {
        String url;

        final long liveId = match.getBackendId();
        if (liveId > 0) {
            url = UrlHelper.createApiIdUrl("live_match", liveId);
        } else {
            url = UrlHelper.createApiUrl("live_match");
        }
        return url;
    }

    /**
     * JSON HTTP Live syncing (on a timer)
     * This will get initial data (on first go).
     * This will start uploading live data.
     */
    private void liveSync() {
        LogManager.d("Live", "=========================\n=======================\nLIVE SYNCING");

        ScoringActivity scoringActivity = weakScoringActivity.get();
        if (scoringActivity == null) {
            // run() sets running before calling here, so this stop() takes effect. Its stop flag
            // then makes the next run() exit after run() posts itself once more.
            stop();
        } else {
            // A backend id of zero or less means the server has no record yet, so the request is a
            // POST; after that, it is a PUT.
            final boolean initialSync = match.getBackendId() <= 0;

            LiveGenerator liveGenerator = new LiveGenerator();

            JSONObject jMatch = null;
            try {
                if (initialSync) {
                    jMatch = liveGenerator.toInitialJson();
                } else {
                    jMatch = liveGenerator.toJson();
                }

                LogManager.printLongLog(this, jMatch.toString());
            } catch (JSONException e) {
                // A JSON build failure counts as one live failure through trackLiveErrors.
                trackLiveErrors(e);
            }

            final CricHqSessionJsonObjectRequest liveRequest = new CricHqSessionJsonObjectRequest(
                    (initialSync ? Request.Method.POST : Request.Method.PUT),
                    createUrl(),
                    jMatch,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(@NotNull JSONObject response) {
                            try {
                                int id = response.getInt(JKEY_ID);

                                // Saving the returned id makes every later sync take the PUT path
                                // to the id URL.
                                if (initialSync) {
                                    match.setBackendId(id);
                                    //save backend id to DB
                                    DatabaseOrmManager.getInstance().getMatchDao().createOrUpdateGrantPrivileges(match);
                                    liveFailureCount = 0;
                                } else {
                                    // On a PUT, a reply id that differs from the stored backend id
                                    // is counted as a failure.
                                    if (match.getBackendId() == id) {
                                        liveFailureCount = 0;
                                    } else {
                                        trackLiveErrors(null);
                                        LogManager.w(this, "Server id (" + id + ") does not match current match backend id (" + match.getBackendId() + ").");
                                    }
                                }
                            } catch (JSONException e) {
                                trackLiveErrors(e);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            trackLiveErrors(volleyError);
                        }
                    }
            );
            NetworkManager.getInstance().addForegroundRequest(liveRequest);
        }
    }

    /**
     * Runs on the main looper. It either consumes a pending stop, or syncs when not paused and
     * then reposts itself after UPDATE_INTERVAL.
     */
    @Override
    public void run() {
        ThreadHelper.crashIfNotMainThread();

        if (stop) {
            stop = false;
        } else {
            running = true;

            if (!paused) {
                liveSync();
            }

            // The repost happens whether or not the sync was skipped or its request later fails.
            mainHandler.postDelayed(this, UPDATE_INTERVAL);
        }
    }
}
