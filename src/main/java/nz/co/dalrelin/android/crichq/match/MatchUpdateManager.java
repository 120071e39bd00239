/*
 * Pushes scored match events to the server in batches, starting after the match's stored count of
 * events already sent. Both public entry points lead into sendMatchEvents. It reads the unsent
 * events from the engine and posts them as a JSON array. When the server accepts them, it advances
 * and persists the sent count, then starts another round if the engine holds more events. The
 * updating flag is set while a request is in flight so that no second upload starts, and every
 * success and error callback clears it.
 */
package nz.co.dalrelin.android.crichq.match;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Locale;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.database.DatabaseOrmManager;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.match.live.LiveGenerator;
import nz.co.dalrelin.android.crichq.match.model.Match;
import nz.co.dalrelin.android.crichq.networking.EventUploadListener;
import nz.co.dalrelin.android.crichq.networking.NetworkManager;
import nz.co.dalrelin.android.crichq.networking.SyncListener;
import nz.co.dalrelin.android.crichq.networking.UrlHelper;
import nz.co.dalrelin.android.crichq.networking.request.json.CricHqMatchServiceJsonSendArrayRequest;
import nz.co.dalrelin.android.crichq.networking.request.json.CricHqSessionJsonObjectRequest;
import nz.co.dalrelin.android.crichq.util.SyncableEntityManager;
import nz.co.dalrelin.android.crichq.util.UncheckedThrow;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchUpdateManager
{
    private static final String MATCH_EVENT_ID_JSON_KEY = "event_id";
    /**
     * Filled with the match's backend id, so id 42 gives /api/matches/42/events.json, which
     * UrlHelper then turns into the full address.
     */
    private static final String MATCH_UPDATE_URL = "/api/matches/%d/events.json";

    /**
     * True while an upload request is pending. While it is set, update returns silently and
     * matchTransferEventUpload reports an overload failure.
     */
    private boolean updating;

    /**
     * Initiate a match update.
     * This requires the match to be "on server" otherwise it will never make sense to update.  Also,
     * if we are not using HQ Live or the match is not complete, we can exit silently.
     */
    public void update()
    {
        final Match currentMatch = CricEngine.getInstance().getMatch();

        if (!updating)
        {
            // Uploads only for live-scored or finished matches, and only once the match is marked
            // as on the server.
            if (AppManager.getInstance().isLiveOn() || currentMatch.isFinished())
            {
                if (currentMatch.isOnServer())
                {
	                sendMatchEvents(currentMatch, null);
                }
            }
        }
    }

    /**
     * Immediately perform a match transfer.  We have
     * an event upload listener to give feedback to the user.
     * @param eventUploadListener for callback
     */
	public void matchTransferEventUpload(final EventUploadListener eventUploadListener)
	{
		final Match currentMatch = CricEngine.getInstance().getMatch();
		// A null listener makes the call do nothing. A match not on the server also returns
		// without notifying the listener.
		boolean result = eventUploadListener != null;

		if (result)
		{
			if (updating)
			{
				eventUploadListener.failure(null, AppManager.getInstance().getString(R.string.event_upload_overload));
			}
			else if (currentMatch.isOnServer())
			{
				sendMatchEvents(currentMatch, eventUploadListener);
			}
		}
	}

	private void sendMatchEvents(final Match currentMatch, final EventUploadListener eventUploadListener)
	{
		updating = true;

		// The engine is asked only for events after the sent count. Null means nothing is pending,
		// so the listener succeeds at once and the flag is cleared.
		final String matchEvents = CricEngine.getInstance().getEventsForMatchUpload(currentMatch.getSentEventCount());

		if (matchEvents == null)
		{
			if (eventUploadListener != null) { eventUploadListener.success(); }
			updating = false;
		}
		else
		{
			final JSONArray matchEventsJson;
            try
            {
                matchEventsJson = new JSONArray(matchEvents);
            }
            catch (JSONException e)
            {
                // Engine output that cannot be parsed is rethrown as an unchecked exception rather
                // than passed to the listener.
                throw UncheckedThrow.throwUncheckedWithLog(this, e);
            }

            final String url = UrlHelper.createMatchServiceUrl(String.format(Locale.US, MATCH_UPDATE_URL,
                                                                   currentMatch.getBackendId()));

			final CricHqMatchServiceJsonSendArrayRequest sendArrayRequest =
					new CricHqMatchServiceJsonSendArrayRequest(url, matchEventsJson,
							                                   new Response.Listener<Integer>()
            {
                @Override
                public void onResponse(final Integer response)
                {
	                // The sent count grows by the batch size and is saved, so the next upload
	                // starts after these events. For example, 10 sent plus a 5-event batch gives
	                // 15.
	                final int sentEventCount = currentMatch.getSentEventCount() + matchEventsJson.length();
	                currentMatch.setSentEventCount(sentEventCount);
	                DatabaseOrmManager.getInstance().getMatchDao().createOrUpdate(currentMatch);
	                updating = false;

	                final int eventsCount = CricEngine.getInstance().getEventsCount();

	                // More events may have been scored while this batch was in flight. The flag is
	                // already cleared, so the matching entry point can send the next batch.
	                if (currentMatch.getSentEventCount() != eventsCount)
	                {
	                	if (eventUploadListener == null)
		                {
		                	update();
		                }
		                else
		                {
		                	matchTransferEventUpload(eventUploadListener);
		                }
	                }

	                // With a listener, success is reported for each accepted batch, including one
	                // after which a further batch has just been started.
	                if (eventUploadListener != null) { eventUploadListener.success(); }
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(final VolleyError error)
                {
                    // The sent count is left unchanged, so the next upload resends the same
                    // events.
                    updating = false;

	                if (eventUploadListener != null)
	                {
		                eventUploadListener.failure(error, null);
	                }
                }
            });

			NetworkManager.getInstance().addBackgroundRequest(sendArrayRequest);
		}
	}

    private void fullMatchUpload(final Match currentMatch)
    {
        updating = true;

        // Uploads the match entity first and posts the live match only on success. A failure just
        // clears the flag.
        SyncableEntityManager.getInstance().uploadEntity(currentMatch, new SyncListener()
        {
            @Override
            public void success()
            {
                liveMatchUpload();
            }

            @Override
            public void failure(final VolleyError error)
            {
                updating = false;
            }
        });
    }

    private void liveMatchUpload()
    {
        updating = true;

        // LiveGenerator builds the initial live payload, which is posted to the live_match API
        // endpoint.
        final LiveGenerator liveGenerator = new LiveGenerator();
        final JSONObject matchJson;

        try
        {
            matchJson = liveGenerator.toInitialJson();
        }
        catch (JSONException exception)
        {
            throw UncheckedThrow.throwUncheckedWithLog(this, exception);
        }

        final String url = UrlHelper.createApiUrl("live_match");
        final CricHqSessionJsonObjectRequest updateLive =
                new CricHqSessionJsonObjectRequest(Request.Method.POST, url,
                                            matchJson, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(final JSONObject response)
            {
                update();
                updating = false;
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(final VolleyError error)
            {
                updating = false;
            }
        });

        NetworkManager.getInstance().addBackgroundRequest(updateLive);
    }
}
