/*
 * Lets code that builds a request change its Volley priority without knowing the concrete request
 * class.
 */
package nz.co.dalrelin.android.crichq.networking.request.json;

import com.android.volley.Request;

/**
 * A request whose priority can be changed before it is queued, e.g. lowered for background
 * requests.
 */
public interface PriorityRequest {
	void setNetworkPriority(Request.Priority priority);
}
