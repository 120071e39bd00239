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
 *     This class is used to process the response when an entity is successfully uploaded
 *     to the server, updating the entity instance locally.
 * </p>
 */

public class UploadEntityResponseListener implements Response.Listener<JSONObject> {
	private final SyncableEntity entity;

	public UploadEntityResponseListener(SyncableEntity entity) {
		this.entity = entity;
	}

	@Override
	public void onResponse(JSONObject response) {
		try {
			// The entity is touched before the JSON step, so it is marked even if that step
			// throws.
			entity.serverTouch();

			// The ADMIN override is added to the server JSON, by ordinal, before the entity is
			// updated from it.
			response.put("permission_override", PermissionLevel.ADMIN.ordinal());

			SyncableEntityManager.getInstance().updateFullApiEntity(entity, response);

		} catch (JSONException e) {
			throw UncheckedThrow.throwUncheckedWithLog(this, e);
		}
	}
}
