/*
 * Performs blocking HTTP calls through the Apache client and turns each outcome into a
 * ServerResponse carrying one integer error code, with helpers that turn such codes into messages
 * or an upgrade prompt. The string-method execute builds the request, attaches headers from
 * getHeaders and sets any body, then hands off to the client-level execute. That execute checks
 * connectivity, runs the request, maps success statuses to zero and lets a response_code field in
 * a JSON body override the status. Offline state and timeouts become the 100x codes rather than
 * exceptions, and each call builds its own client and shuts it down afterwards.
 */
package nz.co.dalrelin.android.crichq.networking;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AlertDialog;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Iterator;
import java.util.List;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.util.Constants;
import nz.co.dalrelin.android.crichq.util.LogManager;
import nz.co.dalrelin.android.crichq.util.MySSLSocketFactory;
import nz.co.dalrelin.android.crichq.util.UncheckedThrow;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.HeaderGroup;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class ApacheHttpHelper {

    /**
     * The 100x codes are produced on the device, not by the server: offline, connect timeout and
     * read timeout.
     */
    public static final int SERVER_CONNECTION_TIME_OUT_EXCEPTION = 1001;
    public static final int SERVER_WAIT_RESPONSE_TIME_OUT_EXCEPTION = 1002;
    public static final int SERVER_NO_INTERNET = 1000;
    /**
     * Small codes arrive in the response_code field of a JSON body, and 0 also stands for any HTTP
     * 200 to 202.
     */
    public static final int SERVER_RESPONSE_NO_ERROR = 0;
    public static final int SERVER_RESPONSE_INVALID_INPUT_JSON = 2;
    public static final int SERVER_RESPONSE_INVALID_LOGIN = 3;
    public static final int SERVER_RESPONSE_LOGIN_EXIST = 5;
    public static final int SERVER_RESPONSE_INVALID_INPUT = 6;
    public static final int SERVER_RESPONSE_INVALID_AUTHENTICATION = 13;
    public static final int SERVER_RESPONSE_INCOMPATIBLE_VERSION = 12;

    /**
     * Raw HTTP statuses that pass through unchanged when the body has no response_code.
     */
    public static final int SERVER_STATUS_ERROR_SERVICE_UNAVAILABLE = 503;
    public static final int SERVER_STATUS_ERROR_INVALID_TOKEN = 401;

    public static final String MIME_JSON = "application/json";

    public static final String UTF_ENCODING = "UTF-8";

    public static final String OP_ACTIVITY_FEEDS = "feeds";
    public static final String OP_NEWS_FEED = "users/%d/news";

    public static final String SKEY_FIRST_NAME = "first_name";
    public static final String SKEY_LAST_NAME = "last_name";
    public static final String SKEY_EMAIL = "email";
    public static final String SKEY_PASSWORD = "password";
    public static final String SKEY_USER = "user";

    public static final String SKEY_RESPONSE_CODE = "response_code";


    /**
     * Maps an error code to a localised message. Both timeouts share one message, and any code not
     * listed, including 401 and 2, falls to the unknown-error text.
     */
    public static String getErrorMessage(@NotNull Context context, int errorCode) {
        String errorMessage;
        switch (errorCode) {
            case SERVER_NO_INTERNET:
                errorMessage = context.getString(R.string.service_error_no_internet);
                break;
            case SERVER_CONNECTION_TIME_OUT_EXCEPTION:
            case SERVER_WAIT_RESPONSE_TIME_OUT_EXCEPTION:
                errorMessage = context.getString(R.string.service_error_connect_timeout_exception);
                break;
            case SERVER_RESPONSE_INVALID_LOGIN:
                errorMessage = context.getString(R.string.service_error_invalid_login);
                break;
            case SERVER_RESPONSE_INVALID_INPUT:
                errorMessage = context.getString(R.string.service_error_invalid_input);
                break;
            case SERVER_RESPONSE_INCOMPATIBLE_VERSION:
                errorMessage = context.getString(R.string.service_error_incompatible_version);
                break;
            case SERVER_RESPONSE_LOGIN_EXIST:
                errorMessage = context.getString(R.string.service_error_login_exists);
                break;
            case SERVER_RESPONSE_INVALID_AUTHENTICATION:
                errorMessage = context.getString(R.string.service_error_invalid_authentication);
                break;
            case SERVER_STATUS_ERROR_SERVICE_UNAVAILABLE:
                errorMessage = context.getString(R.string.service_error_unavailable);
                break;
            default:
                errorMessage = context.getString(R.string.service_error_unknown);
        }

        return errorMessage;
    }

    /**
     * Shows a modal prompt whose update button opens the app's own store listing, with a cancel
     * button that only closes it.
     */
    public static void showUpgradeDialog(@NotNull final Context context) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context).setMessage(R.string.service_error_incompatible_version);
        dialog.setPositiveButton(R.string.update_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PackageManager pm = context.getPackageManager();
                PackageInfo packageInfo;
                try {
                    packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The listing URI is built from the package name that PackageManager reports
                    // for this context, and a lookup failure is only logged.
                    intent.setData(Uri.parse("market://details?id=" + packageInfo.packageName));
                    context.startActivity(intent);
                } catch (PackageManager.NameNotFoundException e) {
                    LogManager.e(this, e);
                }
            }
        });
        dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(@NotNull DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.create().show();
    }

    /**
     * Builds the headers for regular requests: app name, version and build from AppManager, plus
     * device make, model and OS release. The user email and token headers are added only when
     * non-null, so anonymous calls still carry the app and device headers.
     */
    @NotNull
    public static HeaderGroup getHeaders(@Nullable String email, @Nullable String token) {
        HeaderGroup headers = new HeaderGroup();
        AppManager appManager = AppManager.getInstance();
        headers.addHeader(new BasicHeader("X-App-Name", "CricHQ"));
        headers.addHeader(new BasicHeader("X-App-Sponsor", "1"));
        headers.addHeader(new BasicHeader("X-App-Version", appManager.getAppVersion()));
        headers.addHeader(new BasicHeader("X-App-Build", String.valueOf(appManager.getBuildVersion())));
        headers.addHeader(new BasicHeader("X-Device-Platform", "android"));
        headers.addHeader(new BasicHeader("X-Device-Manufacturer", Build.MANUFACTURER));
        headers.addHeader(new BasicHeader("X-Device-Model", Build.MODEL));
        headers.addHeader(new BasicHeader("X-Device-Os", Build.VERSION.RELEASE));
        if (email != null) {
            headers.addHeader(new BasicHeader("X-User-Email", email));
        }
        if (token != null) {
            headers.addHeader(new BasicHeader("X-User-Token", token));
        }
        LogManager.d(ApacheHttpHelper.class, email);
        return headers;
    }

    /**
     * Builds the headers for feed-server requests: a single auth header when a claim token is
     * given, otherwise none.
     */
    @NotNull
    public static HeaderGroup getHeaders(@Nullable String claimToken) {
        HeaderGroup headers = new HeaderGroup();
        if (claimToken != null)
            headers.addHeader(new BasicHeader("CricHQ-Auth", claimToken));
        return headers;
    }

    /**
     * Plain GET with the same timeouts as execute but no app headers and no certificate option; a
     * malformed URL throws before any network work.
     */
    @NotNull
    public static ServerResponse simpleGet(@NotNull String url) throws URISyntaxException {
        HttpRequestBase requestBase = new HttpGet();
        requestBase.setURI(new URI(url));
        HttpParams params = new BasicHttpParams();
        int timeoutConnection = NetworkManager.CONNECTION_TIMEOUT;
        HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
        int timeoutSocket = NetworkManager.WAIT_RESPONSE_TIMEOUT;
        HttpConnectionParams.setSoTimeout(params, timeoutSocket);
        HttpConnectionParams.setTcpNoDelay(params, true);
        DefaultHttpClient httpClient = new DefaultHttpClient(params);
        return execute(httpClient, requestBase);
    }

    /**
     * Generic entry point, for example execute("PUT", url, entity, email, token, null). The
     * headers depend on whether the URL starts with the feed server URL.
     */
    @NotNull
    public static ServerResponse execute(@NotNull String method, @NotNull String url, @Nullable HttpEntity httpEntity, String email, String token, @Nullable List<Header> extraHeaders) throws URISyntaxException, IOException {
        HttpRequestBase requestBase;
        // Any method string other than PUT, GET or DELETE, including lowercase forms or null-free
        // typos, is sent as POST.
        switch (method) {
            case "PUT":
                requestBase = new HttpPut();
                break;
            case "GET":
                requestBase = new HttpGet();
                break;
            case "DELETE":
                requestBase = new HttpDelete();
                break;
            default:
                requestBase = new HttpPost();
                break;
        }

        requestBase.setURI(new URI(url));
        HttpParams params = new BasicHttpParams();
        int timeoutConnection = NetworkManager.CONNECTION_TIMEOUT;
        HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
        int timeoutSocket = NetworkManager.WAIT_RESPONSE_TIMEOUT;
        HttpConnectionParams.setSoTimeout(params, timeoutSocket);
        HttpConnectionParams.setTcpNoDelay(params, true);

        // Feed server requests authenticate with the claim token only
        HeaderGroup headerGroup;
        // Here the token argument is passed as the claim token.
        if (url.startsWith(NetworkManager.getCurrentServerFeedUrl())) {
            headerGroup = getHeaders(token);
        } else {
            headerGroup = getHeaders(email, token);
        }

        // Extra headers are appended after the standard ones, so a duplicate name is sent twice
        // instead of replacing the first.
        if (extraHeaders != null) {
            for (Header head : extraHeaders) {
                headerGroup.addHeader(head);
            }
        }

        Iterator<?> headerIterator = headerGroup.iterator();
        while (headerIterator.hasNext()) {
            requestBase.addHeader((Header) headerIterator.next());
        }

        DefaultHttpClient httpClient;
        // With IGNORE_CERTIFICATE set, the client gets its own scheme registry for http on 80 and
        // https on 443. Otherwise it is a default client with the same params.
        if (Constants.IGNORE_CERTIFICATE)
            httpClient = getNewHttpClient(params);
        else
            httpClient = new DefaultHttpClient(params);

        // A body is attached only to PUT or POST. For GET and DELETE a given entity is dropped
        // without error.
        if (httpEntity == null) {
            LogManager.d(ApacheHttpHelper.class, "Request url " + url);
        } else if (requestBase instanceof HttpEntityEnclosingRequestBase) {
            if (httpEntity instanceof MultipartEntity) {
                ((HttpEntityEnclosingRequestBase) requestBase).setEntity(httpEntity);
            } else {
                // Any entity that is not multipart must be a StringEntity, or this cast throws
                // ClassCastException. Its encoding and type are forced to UTF-8 JSON.
                StringEntity stringEntity = (StringEntity) httpEntity;
                stringEntity.setContentEncoding(UTF_ENCODING);
                stringEntity.setContentType(MIME_JSON);
                ((HttpEntityEnclosingRequestBase) requestBase).setEntity(stringEntity);
            }
        }

        //Execute and get the response.
        ServerResponse response = execute(httpClient, requestBase);
        // The full body may exceed the log's line limit, so it goes through printLongLog.
        printLongLog("Response " + url + ": " + response.getErrorCode() + " - " + response.getJsonString());

        return response;
    }

    /**
     * Logs a string in 1000-character slices; a 2500-character string gives the slices 0-1000,
     * 1000-2000 and 2000-2500.
     */
    public static void printLongLog(@NotNull String str) {
        for (int i = 0; i <= str.length() / 1000; i++) {
            int start = i * 1000;
            int size = (i + 1) * 1000;
            int end = size > str.length() ? str.length() : size;
            LogManager.v(ApacheHttpHelper.class, str.substring(start, end));
        }
    }

    /**
     * Builds a client whose connection manager is thread-safe and registers plain and SSL sockets
     * on the standard ports. It uses the library's default SSL socket factory.
     */
    @NotNull
    public static DefaultHttpClient getNewHttpClient(HttpParams params) {
        SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", sf, 443));

        ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

        return new DefaultHttpClient(ccm, params);
    }

    /**
     * Runs one request and never throws. Failures end up in the error code, and the client's
     * connection manager is shut down in every case, so the client cannot be used again.
     */
    @NotNull
    public static ServerResponse execute(@NotNull DefaultHttpClient httpClient, HttpRequestBase httpRequest) {
        ServerResponse result = new ServerResponse();
        try {
            // When offline, the request is never sent and the result carries only code 1000, with
            // no body.
            if (!NetworkManager.isOnline()) {
                result.setErrorCode(SERVER_NO_INTERNET);
                return result;
            }

            HttpResponse response = httpClient.execute(httpRequest);
            HttpEntity httpEntity = response.getEntity();
            int responseCode = response.getStatusLine().getStatusCode();
            // Statuses 200 to 202 become 0 and every other status stays as sent; for example, 503
            // stays 503.
            responseCode = isOK(responseCode) ? SERVER_RESPONSE_NO_ERROR : responseCode;
            LogManager.d(ApacheHttpHelper.class, "Http Response Code: " + responseCode);

            // A response without an entity is treated as an empty body, which then fails JSON
            // parsing and keeps the status code.
            String jsonString = httpEntity != null ? EntityUtils.toString(httpEntity, UTF_ENCODING) : "";

            // A response code in the body overrides the HTTP status
            try {
                // Example: HTTP 201 with body {"response_code":13} ends with code 13, not 0. A
                // body that is an array, empty or not JSON is logged and the status code stands.
                JSONObject rootObject = new JSONObject(jsonString);
                if (rootObject.has(SKEY_RESPONSE_CODE)) {
                    responseCode = rootObject.getInt(SKEY_RESPONSE_CODE);
                }
            } catch (JSONException e) {
                LogManager.v(ApacheHttpHelper.class, "Can't get error response code. JSON Array found:" + jsonString, e);
            }
            result.setErrorCode(responseCode);
            result = new ServerResponse(responseCode, jsonString);
        } catch (ConnectTimeoutException e) {
            result.setErrorCode(SERVER_CONNECTION_TIME_OUT_EXCEPTION);
        } catch (SocketTimeoutException e) {
            result.setErrorCode(SERVER_WAIT_RESPONSE_TIME_OUT_EXCEPTION);
        } catch (IOException e) {
            // Other IO failures are only logged, so the result keeps no code set here and no body.
            LogManager.w(ApacheHttpHelper.class, e);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return result;
    }

    /**
     * Only 200, 201 and 202 count as success; 204, for example, is not.
     */
    public static boolean isOK(int responseCode) {
        boolean bool;
        switch (responseCode) {
            case 200:
            case 201:
            case 202:
                bool = true;
                break;
            default:
                bool = false;
        }
        return bool;
    }

}
