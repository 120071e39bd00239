/*
 * Syncs a list of entities one request at a time, all queued together through NetworkManager. Each
 * entity is downloaded, uploaded or skipped depending on its flags. entityListCopy tracks the
 * entities still waiting for an answer. The listener gets success once that copy is empty with no
 * error, or failure once, at the first error.
 */
package nz.co.dalrelin.android.crichq.networking;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import nz.co.dalrelin.android.crichq.entity.SyncableEntity;
import nz.co.dalrelin.android.crichq.networking.request.json.CricHqSessionJsonObjectRequest;
import nz.co.dalrelin.android.crichq.networking.request.json.entity.DownloadEntityErrorListener;
import nz.co.dalrelin.android.crichq.networking.request.json.entity.DownloadEntityResponseListener;
import nz.co.dalrelin.android.crichq.networking.request.json.entity.UploadEntityResponseListener;
import nz.co.dalrelin.android.crichq.util.SyncableEntityManager;
import nz.co.dalrelin.android.crichq.util.UncheckedThrow;
import nz.co.dalrelin.android.crichq.util.helpers.ThreadHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncSameEntities {
    private final List<SyncableEntity> entityList;
    private final SyncListener listener;
    private final boolean runInForeground;
    private final boolean force;
    private boolean syncFailed;

    public SyncSameEntities(final List<SyncableEntity> entityList,
                            final SyncListener listener,
                            final boolean runInForeground,
                            final boolean force) {
        // The list is stored without a copy and is only read here; the outstanding set is tracked
        // in a separate copy inside execute.
        this.entityList = entityList;
        this.listener = listener;
        this.runInForeground = runInForeground;
        this.force = force;
    }

    public void execute() {
        if (entityList.isEmpty()) {
            listener.success();
            return;
        }

        // Loop iterates the original list while callbacks remove entries from this copy, so the
        // loop never sees a concurrent modification.
        final List<SyncableEntity> entityListCopy = new ArrayList<>(entityList);
        for (final SyncableEntity entity : entityList) {
            final Request<JSONObject> request;
            // Download wins over upload. With force set, any entity that already has a backend id
            // (greater than 0) is downloaded again, even when its own flags ask for nothing.
            if (entity.needsDownload() || (force && entity.getBackendId() > 0)) {
                final String url = entity.getDownloadUrl();

                request = new CricHqSessionJsonObjectRequest(url, null,
                        new DownloadEntityResponseListener(entity) {
                    @Override
                    public void onResponse(final JSONObject response) {
                        ThreadHelper.crashInDebugIfNotMainThread();

                        super.onResponse(response);

                        // Removed before the emptiness check, so the last response to arrive is
                        // the one that reports success. The entity is saved even if another
                        // request in the batch has already failed.
                        entityListCopy.remove(entity);
                        SyncableEntityManager.getInstance().saveEntityThreaded(entity);
                        if (entityListCopy.isEmpty() && !syncFailed){
                            listener.success();
                        }
                    }
                }, new DownloadEntityErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        ThreadHelper.crashInDebugIfNotMainThread();
                        super.onErrorResponse(error);
                        entityListCopy.remove(entity);
                        if (!syncFailed) {
                            syncFailed = true;
                            listener.failure(error);
                        }
                    }
                });

            } else if (entity.needsUpload()) {
                final String url = entity.getUploadUrl();
                final JSONObject entityJson;
                try {
                    entityJson = entity.toJson();
                } catch (JSONException e) {
                    // A serialisation error aborts the loop. Requests queued for earlier entities
                    // stay on the queue.
                    throw UncheckedThrow.throwUncheckedWithLog(this, e);
                }
                // PUT updates an entity the server already knows, and POST creates one.
                final int method = entity.isOnServer() ?
                        Request.Method.PUT : Request.Method.POST;
                request = new CricHqSessionJsonObjectRequest(method, url, entityJson,
                        new UploadEntityResponseListener(entity) {
                    @Override
                    public void onResponse(final JSONObject response) {
                        ThreadHelper.crashInDebugIfNotMainThread();

                        super.onResponse(response);

                        entityListCopy.remove(entity);
                        SyncableEntityManager.getInstance().saveEntityThreaded(entity);
                        if (entityListCopy.isEmpty() && !syncFailed) {
                            listener.success();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        ThreadHelper.crashInDebugIfNotMainThread();
                        entityListCopy.remove(entity);
                        // report only the first failure of this batch
                        if (!syncFailed) {
                            syncFailed = true;
                            listener.failure(error);
                        }
                    }
                });
            } else {
                // Entities needing neither action are dropped at once, so they never hold back the
                // final success.
                entityListCopy.remove(entity);
                request = null;
            }

            if (request != null) {
                // Background is the inverse of runInForeground, so a background sync lowers the
                // priority of PriorityRequests.
                NetworkManager.getInstance().addRequest(request, !runInForeground);
            }
        }

        // Covers batches where no request was queued at all. Volley delivers responses later on
        // the main thread, so when any request was queued the copy is not empty here and success
        // comes from a callback instead.
        if (entityListCopy.isEmpty()) {
            listener.success();
        }
    }
}
