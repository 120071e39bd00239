/*
 * Queues broadcast messages and posts them to the server one at a time, keeping a single status
 * notification up to date. New messages, and the retry or cancel taps on the failure notification,
 * all arrive through a receiver registered for the class name. UploadServiceBinder.startUpload
 * posts text and link messages straight away. For images and videos it first fetches signed upload
 * credentials, sends the media to an S3 bucket in UploadFileToBucket, and then posts the message
 * with the returned location. Every path ends in processUploadResult, which settles the head of
 * the queue and starts the next message.
 */
package nz.co.dalrelin.android.crichq.socialnetwork;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.networking.ApacheHttpHelper;
import nz.co.dalrelin.android.crichq.networking.NetworkManager;
import nz.co.dalrelin.android.crichq.networking.ServerResponse;
import nz.co.dalrelin.android.crichq.networking.request.SignedCredentialsForUploadsRequest;
import nz.co.dalrelin.android.crichq.networking.request.json.BroadcastRequest;
import nz.co.dalrelin.android.crichq.profile.NewsFeedActivity;
import nz.co.dalrelin.android.crichq.util.LogManager;
import nz.co.dalrelin.android.crichq.util.helpers.FileHelper;

import org.apache.http.Header;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class BroadcastUploadService extends Service {

	/**
	 * Intent extra keys: a boolean retry extra (true retries, false cancels) from the
	 * notification, or the user email, token and a parcelable message for a new upload.
	 */
	static final public String EXTRA_RETRY_UPLOAD = "EXTRA_RETRY_UPLOAD";
	static final public String EXTRA_USER_EMAIL = "EXTRA_USER_EMAIL";
	static final public String EXTRA_USER_TOKEN = "EXTRA_USER_TOKEN";
	static final public String EXTRA_BROADCAST = "EXTRA_BROADCAST";
	/**
	 * Distinct request codes keep the retry and cancel PendingIntents apart under
	 * FLAG_UPDATE_CURRENT.
	 */
	static final private int CANCEL_REQUEST_CODE = 2;
	static final private int RETRY_REQUEST_CODE = 1;
	static final private int NOTIFICATION_ID = 1;
	/**
	 * Milliseconds before an all-successful completion notification is removed.
	 */
	static final private int TIME_TO_DISAPPEAR = 3000;
	/**
	 * Field names in the credentials JSON; the same strings are reused as the multipart part names
	 * sent to the bucket.
	 */
	static private final String SIGNATURE_JSON_KEY = "signature";
	static private final String POLICY_JSON_KEY = "policy";
	static private final String S3_BUCKET_URL_JSON_KEY = "bucket";
	static private final String FILE_JSON_KEY = "file";
	static private final String KEY_JSON_KEY = "key";
	static private final String AWS_ACCESS_KEY_ID_JSON_KEY = "AWSAccessKeyId";
	static private final String ACL_JSON_KEY = "acl";
	static private final String CONTENT_TYPE_JSON_KEY = "content-type";
	static private final String SUCCESS_ACTION_STATUS_JSON_KEY = "success_action_status";
	private static final String INVALID_TOKEN = "INVALID_TOKEN";
	/**
	 * Tag in the bucket's XML reply whose text becomes the message's server file path.
	 */
	static private final String LOCATION_XML_KEY = "Location";
	private final UploadServiceBinder serviceBinder = new UploadServiceBinder();
	@Nullable private String errorMessage; // Last error message of a failed upload
	/**
	 * Pending messages. The head is the one currently uploading and stays queued until its result
	 * is processed, so peek gives the in-flight message.
	 */
	private final Queue<BroadcastSocialMessage> broadcastUploadList = new ArrayDeque<>();
	/**
	 * Failed messages, held until the user picks retry (moved back to the pending queue) or cancel
	 * (discarded).
	 */
	private final Queue<BroadcastSocialMessage> failedUploadList = new ArrayDeque<>();
	/**
	 * False from startUpload until processUploadResult, so a message arriving mid-upload is only
	 * queued.
	 */
	private boolean isUploadComplete = true;
	private String userEmail;
	private String userToken;
	/**
	 * currentUploading and totalUploaded feed the "n/m" progress text; both start at 1 and are
	 * reset to 1 when the queue drains.
	 */
	private int currentUploading = 1;
	private int totalUploaded = 1;
	/**
	 * Successes in the current batch, compared with totalUploaded to choose between the success
	 * and failure notifications.
	 */
	private int successfullyUploaded;
	private NotificationManager notificationManager;


	@Nullable private final BroadcastReceiver msgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, @NotNull Intent intent) {
			// An intent with the retry extra comes from a notification action; any other intent is
			// a new upload request.
			if (intent.hasExtra(EXTRA_RETRY_UPLOAD)) {
				boolean retry = intent.getBooleanExtra(EXTRA_RETRY_UPLOAD, false);
				if (!retry) { // Cancel
					failedUploadList.clear();
					notificationManager.cancel(NOTIFICATION_ID);
					return;
				} else { // Retry
					broadcastUploadList.addAll(failedUploadList);
					failedUploadList.clear();
				}
			} else {
				// Credentials are overwritten by each new request, so the bucket upload uses
				// whichever arrived last.
				userEmail = intent.getStringExtra(EXTRA_USER_EMAIL);
				userToken = intent.getStringExtra(EXTRA_USER_TOKEN);
				BroadcastSocialMessage broadcastSocialMessage = intent.getParcelableExtra(EXTRA_BROADCAST);
				broadcastUploadList.add(broadcastSocialMessage);
			}

			// A new upload starts only when the service is idle. Otherwise the message waits in
			// the queue and the notification is redrawn with the current counters. On retry while
			// idle, the first moved-back message starts.
			if (isUploadComplete) {
				serviceBinder.startUpload(broadcastUploadList.peek()); // Start uploading
			} else {
				showNotification(getString(R.string.notification_uploading_broadcast) + " " + currentUploading + "/" + totalUploaded);
			}
		}
	};

	@NotNull
	@Override
	public IBinder onBind(Intent intent) {
		return serviceBinder;
	}

	/**
	 * Takes either the success string or an error text and settles the head of the queue. It then
	 * either reports the finished batch or starts the next message.
	 */
	private void processUploadResult(@NotNull String result) {
		// Mark upload complete to allow more files to start uploading
		isUploadComplete = true;

		// Success is recognised only by equality with the success resource string; any other text,
		// including INVALID_TOKEN, counts as a failure.
		if (result.equals(getString(R.string.broadcast_uploaded_successfully))) {
			++successfullyUploaded;
			broadcastUploadList.poll(); // Remove the uploaded message
		} else { // Upload failed
			// The failing message is still at the head here, so peek reads it before poll moves it
			// to the failed list.
			LogManager.w(this, "Upload failed: " + result + " File: " + broadcastUploadList.peek().getFilePath());
			failedUploadList.add(broadcastUploadList.poll());
			errorMessage = result;
		}

		// showNotification also compares successfullyUploaded with totalUploaded, so the counters
		// must be reset only after it runs.
		if (broadcastUploadList.isEmpty()) { // All files have already uploaded
			if (failedUploadList.isEmpty()) {
				// All files uploaded successfully
				showNotification(String.format(getString(R.string.notification_upload_broadcast_complete), successfullyUploaded + "/" + totalUploaded));
			} else {
				showNotification(String.format(getString(R.string.notification_upload_broadcast_failed), failedUploadList.size() + "/" + totalUploaded));
			}

			// This is Context.sendBroadcast(Intent) with the "NewsFeedActivity" action, not the
			// message-posting overload below.
			Intent intent = new Intent("NewsFeedActivity");
			sendBroadcast(intent);
			// Clear settings and wait for more uploads to start
			currentUploading = 1;
			totalUploaded = 1;
			successfullyUploaded = 0;
			errorMessage = null;
		} else { // If the upload list is not empty
			// startUpload draws its notification with the counters as they were before these
			// increments.
			serviceBinder.startUpload(broadcastUploadList.peek());
			++totalUploaded;
			++currentUploading;
		}
	}

	/**
	 * Every call reuses NOTIFICATION_ID and replaces the previous status. While messages remain,
	 * the notification is ongoing with an indeterminate bar. Once the queue is empty, it either
	 * hides itself after TIME_TO_DISAPPEAR or offers retry and cancel.
	 */
	private void showNotification(String content) {
		NotificationCompat.Builder notification = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_notification_white_24dp)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(content)
				.setAutoCancel(true)
				.setTicker(content);

		Intent notificationIntent = new Intent(this, NewsFeedActivity.class);

		if (broadcastUploadList.isEmpty()) {
			// Upload complete
			if (successfullyUploaded == totalUploaded) {
				// All files uploaded successfully
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						notificationManager.cancel(NOTIFICATION_ID);
					}
				}, TIME_TO_DISAPPEAR);
			} else {
				// Upload has failed
				if (Build.VERSION.SDK_INT < 16) {
					notificationIntent.putExtra("EXTRA_ERROR_MESSAGE", errorMessage);
				} else {
					notification.addAction(R.drawable.ic_refresh_black_24dp, getString(R.string.text_retry_option), getRetryIntent(true, RETRY_REQUEST_CODE));
					notification.addAction(R.drawable.ic_clear_black_24dp, getString(R.string.text_cancel_option), getRetryIntent(false, CANCEL_REQUEST_CODE));
				}
			}
		} else {
			// Still uploading
			notification.setOngoing(true);
			notification.setProgress(0, 0, true);
		}

		// FLAG_UPDATE_CURRENT lets a later call replace the error extra on the existing pending
		// intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setContentIntent(pendingIntent);

		notificationManager.notify(NOTIFICATION_ID, notification.build());
	}

	/**
	 * Get the broadcast intent to be sent when the user clicks on the retry or cancel buttons
	 *
	 * @param retry      Whether to retry uploading
	 * @param requestKey Use different request key for cancel and retry so they can have
	 *                   different intent, otherwise they will use the same intent
	 * @return Retry or cancel intent
	 */
	private PendingIntent getRetryIntent(boolean retry, int requestKey) {
		// The action is the service class name, matching the filter in onCreate, so the broadcast
		// returns to msgReceiver.
		Intent intent = new Intent(getClass().getName());
		intent.putExtra(EXTRA_RETRY_UPLOAD, retry);

		return PendingIntent.getBroadcast(this, requestKey, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Both clients and getRetryIntent must use this class-name action to reach msgReceiver.
		IntentFilter intentFilter = new IntentFilter(getClass().getName());
		registerReceiver(msgReceiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in onCreate so it does not outlive the service.
		unregisterReceiver(msgReceiver);
	}

	/**
	 * Send the broadcast to the server
	 */
	private void sendBroadcast(BroadcastSocialMessage broadcastSocialMessage) {
		// Either callback ends in processUploadResult, which must run exactly once per started
		// message to keep the queue moving.
		BroadcastRequest broadcastRequest = new BroadcastRequest(broadcastSocialMessage,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(@NotNull JSONObject response) {
						processUploadResult(getString(R.string.broadcast_uploaded_successfully));
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(@NotNull VolleyError error) {
				processUploadResult(getString(R.string.error_broadcast_upload_failed));
			}
		});
		NetworkManager.getInstance().addForegroundRequest(broadcastRequest);
	}

	/**
	 * Get the pre-signed credentials needed for uploading media files to Amazon
	 */
	private void sendSignedCredentialsForUploadsRequest(final BroadcastSocialMessage broadcastSocialMessage) {
		// First step for media: the server returns JSON describing the bucket upload, and an empty
		// body is treated as a failure.
		String filePath = broadcastSocialMessage.getFilePath();
		SignedCredentialsForUploadsRequest credentialsForUploadsRequest = new SignedCredentialsForUploadsRequest(filePath,
				new Response.Listener<String>() {
					@Override
					public void onResponse(@NotNull String response) {
						if (TextUtils.isEmpty(response)) {
							processUploadResult(getString(R.string.error_broadcast_upload_failed));
						} else {
							new UploadFileToBucket(response, broadcastSocialMessage).execute();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(@NotNull VolleyError error) {
						String errorMessage;
						// A missing network response, such as after a timeout or with no
						// connection, gives the generic failure text. An invalid-token status
						// gives INVALID_TOKEN. Any other status adds a status-specific message.
						if (error.networkResponse == null) {
							errorMessage = getString(R.string.error_broadcast_upload_failed);
						} else {
							int statusCode = error.networkResponse.statusCode;
							if (statusCode == ApacheHttpHelper.SERVER_STATUS_ERROR_INVALID_TOKEN) {
								errorMessage = INVALID_TOKEN;
							} else {
								errorMessage = getString(R.string.error_broadcast_upload_failed) + " " + ApacheHttpHelper.getErrorMessage(BroadcastUploadService.this, statusCode);
							}
						}

						processUploadResult(errorMessage);
					}
				});
		NetworkManager.getInstance().addForegroundRequest(credentialsForUploadsRequest);
	}

	/**
	 * Asynchronously upload the media to Amazon S3
	 */
	private class UploadFileToBucket extends AsyncTask<Void, Void, ServerResponse> {

		/**
		 * Raw credentials JSON from the server, parsed on the main thread in onPreExecute.
		 */
		private final String jsonBucketInfo;
		private final BroadcastSocialMessage broadcastSocialMessage;
		/**
		 * Both are filled by onPreExecute. If parsing fails they stay unset, doInBackground
		 * returns null, and onPostExecute reports a failure.
		 */
		private String urlToUploadFile;
		private MultipartEntity entity;

		private UploadFileToBucket(String setJsonBucketInfo, BroadcastSocialMessage setBroadcastSocialMessage) {
			jsonBucketInfo = setJsonBucketInfo;
			broadcastSocialMessage = setBroadcastSocialMessage;
		}

		@Override
		protected void onPreExecute() {
			try {
				// Get parameters to be used for uploading to bucket
				JSONObject jsonResult = new JSONObject(jsonBucketInfo);

				// optString yields an empty string for absent keys, so missing fields become empty
				// parts. A missing bucket leaves the URL empty and stops the upload.
				urlToUploadFile = jsonResult.optString(S3_BUCKET_URL_JSON_KEY);
				String policy = jsonResult.optString(POLICY_JSON_KEY);
				String signature = jsonResult.optString(SIGNATURE_JSON_KEY);
				String key = jsonResult.optString(KEY_JSON_KEY);
				String awsKey = jsonResult.optString(AWS_ACCESS_KEY_ID_JSON_KEY);
				String acl = jsonResult.optString(ACL_JSON_KEY);
				String successActionStatus = jsonResult.optString(SUCCESS_ACTION_STATUS_JSON_KEY);

				// Build multi-part entity required by Amazon S3
				entity = new MultipartEntity();
				Charset UTF8 = Charset.forName("UTF-8");
				entity.addPart(KEY_JSON_KEY, new StringBody(key, "text/plain", UTF8));
				entity.addPart(AWS_ACCESS_KEY_ID_JSON_KEY, new StringBody(awsKey, "text/plain", UTF8));
				entity.addPart(ACL_JSON_KEY, new StringBody(acl, "text/plain", UTF8));
				entity.addPart(POLICY_JSON_KEY, new StringBody(policy, "text/plain", UTF8));
				entity.addPart(SIGNATURE_JSON_KEY, new StringBody(signature, "text/plain", UTF8));
				entity.addPart(SUCCESS_ACTION_STATUS_JSON_KEY, new StringBody(successActionStatus, "text/plain", UTF8));

				// Add the media to entity
				String filePath = broadcastSocialMessage.getFilePath();
				// Without a file path, no content-type or file part is added and only the form
				// fields are sent.
				if (filePath != null) {
					BroadcastSocialMessage.BroadcastType broadcastType = broadcastSocialMessage.getBroadcastType();
					boolean isImage = broadcastType == BroadcastSocialMessage.BroadcastType.IMAGE;

					File file = new File(filePath);
					String mime;

					// Images are sent as the message's compressed JPEG bytes, so their type is
					// fixed. Videos are streamed from disk with a type guessed from the path.
					if (isImage) {
						mime = "image/jpeg"; // We compress the image to jpeg
					} else {
						mime = FileHelper.getMimeFromPath(filePath);
					}

					if (mime == null) {
						LogManager.w(this, "Can't find mime type from file " + filePath);
						if (isImage) {
							mime = "image/jpeg"; // In case of unable to get type, assume it's jpeg
						} else {
							mime = "video/quicktime"; // In case of unable to get type, assume it's mov
						}
					}

					// All form fields, content-type included, are added before the file part,
					// because S3 POST uploads ignore fields after the file.
					entity.addPart(CONTENT_TYPE_JSON_KEY, new StringBody(mime));

					if (isImage) {
						ByteArrayBody byteArrayBody = new ByteArrayBody(broadcastSocialMessage.getCompressedJpegImage(), mime, file.getName());
						entity.addPart(FILE_JSON_KEY, byteArrayBody);
					} else {
						FileBody fileBodyUpload = new FileBody(file, mime);
						entity.addPart(FILE_JSON_KEY, fileBodyUpload);
					}
				}
			} catch (JSONException | IOException exception) {
				LogManager.w(this, exception);
			}
		}

		@Nullable
		@Override
		protected ServerResponse doInBackground(Void... stringParams) {
			ServerResponse response = null;
			// Skips the network call when onPreExecute could not prepare the request.
			if (!TextUtils.isEmpty(urlToUploadFile) && entity != null) {

				List<Header> headerList = new ArrayList<>();
				try {
					// POSTs the multipart form with the user's email and token; URI or I/O errors
					// leave the response null.
					response = ApacheHttpHelper.execute("POST",
							urlToUploadFile,
							entity,
							userEmail,
							userToken,
							headerList);
				} catch (URISyntaxException | IOException exception) {
					LogManager.w(this, exception);
				}
			}
			return response;
		}

		@Override
		protected void onPostExecute(@Nullable ServerResponse serverResponse) {
			if (serverResponse != null) {
				// Get server response as xml string
				String xmlResponse = serverResponse.getJsonString();

				if (!TextUtils.isEmpty(xmlResponse)) {
					// Get DocumentBuilder
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					// Do not expand entities from the server response
					dbf.setExpandEntityReferences(false);
					DocumentBuilder db;
					try {
						db = dbf.newDocumentBuilder();
						InputSource is = new InputSource(new StringReader(xmlResponse));

						// Parse the proper xml response piece
						Document doc = db.parse(is);
						NodeList locationNode = doc.getElementsByTagName(LOCATION_XML_KEY);

						// Only the first Location element is used. Its text becomes the server
						// file path and the message is posted, and the early return avoids
						// recording a failure.
						if (locationNode != null && locationNode.item(0) != null) {
							// We have a piece of valid xml, get the actual value
							String serverFilePath = locationNode.item(0).getFirstChild().getNodeValue();
							// Add the server's file path to broadcast
							broadcastSocialMessage.setServerFilePath(serverFilePath);
							sendBroadcast(broadcastSocialMessage);
							return;
						} else {
							LogManager.w(this, "XML error: " + xmlResponse);
						}
					} catch (ParserConfigurationException | SAXException | IOException e) {
						LogManager.w(this, e);
					}
				}
			}

			// Any path that did not reach sendBroadcast ends here as a failure: no response, an
			// empty body, a parse error or a missing Location.
			processUploadResult(getString(R.string.error_broadcast_upload_failed));
		}

	}

	public class UploadServiceBinder extends Binder {
		/**
		 * A null message, as from peek on an empty queue, is ignored and leaves isUploadComplete
		 * unchanged.
		 */
		public void startUpload(@Nullable BroadcastSocialMessage broadcastSocialMessage) {
			if (broadcastSocialMessage != null) {
				// Mark upload started
				isUploadComplete = false;

				// Start upload
				showNotification(getString(R.string.notification_uploading_broadcast) + " " + currentUploading + "/" + totalUploaded);

				// Text and link messages post directly. Image and video messages first go through
				// the credentials request and bucket upload.
				switch (broadcastSocialMessage.getBroadcastType()) {
					case TEXT:
					case LINK:
						sendBroadcast(broadcastSocialMessage);
						break;
					case VIDEO:
					case IMAGE:
						sendSignedCredentialsForUploadsRequest(broadcastSocialMessage);
						break;
				}
			}
		}
	}
}
