package nz.co.dalrelin.android.crichq.networking.request.json.entity;

import com.android.volley.Response;

import nz.co.dalrelin.android.crichq.entity.SyncableEntity;
import nz.co.dalrelin.android.crichq.permisson.PermissionLevel;
import nz.co.dalrelin.android.crichq.util.SyncableEntityManager;
import nz.co.dalrelin.android.crichq.util.UncheckedThrow;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 *     This class is used to process successfully downloaded entities.
 *     It updates the entity with the values present in the received JSON object.
 * </p>
 */

public class DownloadEntityResponseListener implements Response.Listener<JSONObject> {
	public static final String JKEY_ITEM = "item";

	private final SyncableEntity entity;

	public DownloadEntityResponseListener(SyncableEntity entity) {
		this.entity = entity;
	}

	@Override
	public void onResponse(JSONObject response) {
		try {
			if (entity.useOldApiForDownload()) {
				// Only old-API responses get the ADMIN permission override, sent as the enum
				// ordinal, so reordering PermissionLevel changes the value stored.
				response.put("permission_override", PermissionLevel.ADMIN.ordinal());
				SyncableEntityManager.getInstance().updateFullApiEntity(entity, response);

			} else {
				// The entity data is wrapped in the "item" field.
				final JSONObject item = response.getJSONObject(JKEY_ITEM);

				// Cloud responses are passed on without the permission override.
				SyncableEntityManager.getInstance().updateFullCloudEntity(entity, item);

			}

		} catch (JSONException e) {
			// A malformed response is logged and then rethrown unchecked, because the listener
			// interface cannot declare JSONException.
			throw UncheckedThrow.throwUncheckedWithLog(this, e);
		}
	}
}
