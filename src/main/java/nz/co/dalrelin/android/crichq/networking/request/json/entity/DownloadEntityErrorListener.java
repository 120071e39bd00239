package nz.co.dalrelin.android.crichq.networking.request.json.entity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * <p>
 *     Error listener for entity downloads; errors are ignored.
 * </p>
 */

public class DownloadEntityErrorListener implements Response.ErrorListener {
	/**
	 * Errors are deliberately dropped, so a failed download leaves the entity as it was.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {

	}
}
