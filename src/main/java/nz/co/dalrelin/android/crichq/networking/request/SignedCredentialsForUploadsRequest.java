package nz.co.dalrelin.android.crichq.networking.request;

import com.android.volley.Response;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import nz.co.dalrelin.android.crichq.networking.UrlHelper;
import nz.co.dalrelin.android.crichq.util.LogManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SignedCredentialsForUploadsRequest extends CricHqSessionStringRequest {
	private static final String REQUEST_UPLOAD_CREDENTIALS_FRAGMENT = "v2/private/s3_credentials";

	public SignedCredentialsForUploadsRequest(
			@NotNull String filePath,
			Response.Listener<String> listener,
			Response.ErrorListener errorListener
	) {
		// setupUrl runs before super, since the URL has to exist when the parent constructor is
		// called.
		super(Method.GET, setupUrl(filePath), listener, errorListener);
	}

	/**
	 * The URL is not fixed: It should contain the file name within the request's query string.
	 *
	 * @return String the ready-to-use URL for the request, in this case including the file name as query string.
	 */

	@Nullable
	private static String setupUrl(@NotNull String setFilePath) {
		// Only the last path element is sent; for "/a/b/clip.mp4" the query is "?name=clip.mp4".
		final File file = new File(setFilePath);
		String url = null;

		try {
			// The name is URL-encoded so that spaces or '&' in it cannot break the query string.
			url = UrlHelper.createApiUrl(REQUEST_UPLOAD_CREDENTIALS_FRAGMENT)
					+ "?name=" + URLEncoder.encode(file.getName(), "UTF-8");

		} catch (UnsupportedEncodingException e) {
			// On failure this logs a warning and returns null, so the request is built with a null
			// URL.
			LogManager.w(SignedCredentialsForUploadsRequest.class, e);
		}

		return url;
	}
}
