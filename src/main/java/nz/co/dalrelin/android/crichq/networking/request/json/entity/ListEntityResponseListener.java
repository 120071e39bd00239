package nz.co.dalrelin.android.crichq.networking.request.json.entity;

import com.android.volley.Response;

import nz.co.dalrelin.android.crichq.entity.SyncableEntity;
import nz.co.dalrelin.android.crichq.permisson.PermissionLevel;
import nz.co.dalrelin.android.crichq.util.SyncableEntityManager;
import nz.co.dalrelin.android.crichq.util.SyncableEntityMap;
import nz.co.dalrelin.android.crichq.util.UncheckedThrow;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 *     This class processes the JSON response when receiving a list of entities from the server.
 *     It constructs the entities and adds them to the result map.
 * </p>
 */

public class ListEntityResponseListener implements Response.Listener<JSONArray> {
	/**
	 * Collects results across every onResponse call on this instance, so reuse adds to the earlier
	 * results.
	 */
	private final SyncableEntityMap resultList = new SyncableEntityMap();

	private final Class<? extends SyncableEntity> syncableEntityClass;

	public ListEntityResponseListener(Class<? extends SyncableEntity> syncableEntityClass) {
		this.syncableEntityClass = syncableEntityClass;
	}

	/**
	 * <p>
	 *     Creates a shell entity for every JSON object in the list,
	 *     then checks for owner entities that were deleted.
	 * </p>
	 * @param response JSONArray, a list of JSON objects retrieved from the server.
	 */

	@Override
	public void onResponse(@NotNull JSONArray response) {
		try {
			// An empty array adds nothing here, but the deleted-owner check below still runs.
			for (int i=0; i<response.length(); i++) {
				final JSONObject jsonObject = response.getJSONObject(i);

				// Each object is marked with ADMIN permission, by ordinal, before its shell entity
				// is built from it.
				jsonObject.put("permission_override", PermissionLevel.ADMIN.ordinal());
				
				final SyncableEntity entity = SyncableEntityManager.getInstance().createShellApiEntity(
						syncableEntityClass,
						jsonObject);

				resultList.add(entity);
			}

			// The deleted-owner check runs only after the whole list has been parsed, because it
			// needs the full result set.
			SyncableEntityManager.getInstance().checkForDeletedOwnerEntities(resultList.values(), syncableEntityClass);

		} catch (JSONException e) {
			// A bad element stops the loop, so entities already added stay in the map while the
			// deleted-owner check is skipped.
			throw UncheckedThrow.throwUncheckedWithLog(this, e);
		}
	}

	@NotNull
	public SyncableEntityMap getResultMap() {
		return resultList;
	}
}
