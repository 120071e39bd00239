/*
 * Holds the app-wide Volley request queue and the switchable set of server base URLs, and puts
 * requests onto that queue. The queue, the method-name table and the starting server are static
 * fields set once when the class loads, so AppManager.getInstance() must already return a Context
 * by then. Callers go through getInstance() and then addBackgroundRequest, addForegroundRequest or
 * addRequest, which set priority and retry policy before enqueueing and logging. Server URLs are
 * read through the static getters from the volatile currentServer, which setCurrentServer may
 * replace at any time.
 */
package nz.co.dalrelin.android.crichq.networking;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.SparseArray;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.networking.request.json.PriorityRequest;
import nz.co.dalrelin.android.crichq.util.Constants;
import nz.co.dalrelin.android.crichq.util.LogManager;
import nz.co.dalrelin.android.crichq.util.UncheckedThrow;
import nz.co.dalrelin.android.crichq.util.UnmodifiableSparseArray;
import nz.co.dalrelin.android.crichq.util.helpers.ThreadHelper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Network Singleton.
 *
 * Default connection timeout 30 seconds.
 * Default waiting for response timeout 30 seconds.
 */
public enum NetworkManager {
    INSTANCE;

    /**
     * Used as the initial per-attempt timeout in addRequest's retry policy; WAIT_RESPONSE_TIMEOUT
     * is not used by any code in this class.
     */
    public static final int CONNECTION_TIMEOUT = 30 * 1000;
    public static final int WAIT_RESPONSE_TIMEOUT = 30 * 1000;
    private static final boolean PRETTY_REQUEST_LOG = false;
    /**
     * Maps Volley's integer method constants to display names for getMethodName, wrapped so the
     * static table cannot be changed after it is built.
     */
    private static final SparseArray<String> REQUEST_METHODS =
            new UnmodifiableSparseArray<>(getRequestMethodsMap());
    /**
     * Built once during class initialisation; every request from addRequest goes to this single
     * queue.
     */
    private static final RequestQueue MAIN_QUEUE = getQueue();
    @NotNull
    private static volatile Server currentServer = Constants.RELEASE.getServer();


    /**
     * Production builds get Volley's default stack. Other builds get a HurlStack whose HTTPS
     * sockets come from createAllTrustingSocketFactory, which also replaces the process-wide
     * default HostnameVerifier of HttpsURLConnection as a side effect.
     */
    private static RequestQueue getQueue() {
        final Context context = AppManager.getInstance();
        return Constants.IS_PRODUCTION_RELEASE ?
                Volley.newRequestQueue(context) : Volley.newRequestQueue(context,
                        new HurlStack(null, createAllTrustingSocketFactory()));
    }

    @NotNull
    public static NetworkManager getInstance() {
        // Asks ThreadHelper to check the calling thread before the singleton is returned; the
        // queue and the callbacks below are written for main-thread use.
        ThreadHelper.crashInDebugIfNotMainThread();
        return INSTANCE;
    }

    @SuppressLint({"TrulyRandom", "AllowAllHostnameVerifier", "TrustAllX509TrustManager"})
    private static SSLSocketFactory createAllTrustingSocketFactory() {
        // disable certificate validation
        final TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
            @Override
            @Nullable
            public X509Certificate[] getAcceptedIssuers() {
                return null;
            }

            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws
                    CertificateException {
                // do nothing
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws
                    CertificateException {
                // do nothing
            }
        } };

        final SSLSocketFactory sslSocketFactory;
        try {
            final SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, trustAllCerts, new SecureRandom());
            sslSocketFactory = sc.getSocketFactory();
        } catch (NoSuchAlgorithmException | KeyManagementException e){
            throw UncheckedThrow.throwUnchecked(e);
        }

        // create all-trusting host name verifier
        final HostnameVerifier allHostsValid = new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return true;
            }
        };

        // set all-trusting host name verifier
        HttpsURLConnection.setDefaultHostnameVerifier(allHostsValid);

        return sslSocketFactory;
    }

    @NotNull
    private static Map<Integer, String> getRequestMethodsMap() {
        final Map<Integer, String> tempMethods = new HashMap<>(10);
        tempMethods.put(Request.Method.DEPRECATED_GET_OR_POST, "DEPRECATED GET OR POST");
        tempMethods.put(Request.Method.GET, "GET");
        tempMethods.put(Request.Method.POST, "POST");
        tempMethods.put(Request.Method.PUT, "PUT");
        tempMethods.put(Request.Method.DELETE, "DELETE");

        return tempMethods;
    }

    @NotNull
    public static Server getCurrentServer() {
        return currentServer;
    }

    public static void setCurrentServer(@NotNull final Server server) {
        currentServer = server;
    }

    @NotNull
    public static String getCurrentServerApiUrl() {
        return currentServer.getApiUrl();
    }

    @NotNull
    public static String getCurrentServerWebViewUrl() {
        return currentServer.getWebViewUrl();
    }

    /**
     * Unlike the API and web-view getters this may return null, because several Server constants
     * pass null for their match URLs; the same applies to the two getters that follow.
     */
    public static String getCurrentServerFeedUrl() {
        return currentServer.getFeedServiceUrl();
    }

    public static String getCurrentServerMatchUrl() {
        return currentServer.getMatchServiceUrl();
    }

    public static String getCurrentServerMatchNotificationUrl() {
        return currentServer.getMatchNotificationUrl();
    }

    public static boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager)AppManager.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, so that case counts
        // as offline.
        return netInfo != null && netInfo.isConnected();
    }

    private String getMethodName(int methodOrdinal) {
        // SparseArray.get returns null for a method constant not in the table.
        return REQUEST_METHODS.get(methodOrdinal);
    }

    public void addRequest(final @NotNull Request request, final boolean isBackground) {
        // Only PriorityRequest instances can be lowered; other request types keep their own
        // priority even when sent in the background.
        if (isBackground && request instanceof PriorityRequest) {
            ((PriorityRequest)request).setNetworkPriority(Request.Priority.LOW);
        }
        // Replaces any existing policy. The 30 s value is the initial timeout, and the maximum
        // retry count is copied from the old policy's current retry count. With Volley's default
        // policy a request that has not been sent yet has a count of 0, so it gets no retries.
        request.setRetryPolicy(new DefaultRetryPolicy(
                CONNECTION_TIMEOUT,
                request.getRetryPolicy().getCurrentRetryCount(),
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MAIN_QUEUE.add(request);
        // Logging happens after enqueueing. It reads headers and body a second time, so a request
        // whose getHeaders or getBody throws AuthFailureError still gets queued.
        logRequest(request);
    }

    private void logRequest(final Request request) {
        LogManager.v(this, "Request url: " + request.getUrl());
        try {
            final String headers = request.getHeaders().toString();
            LogManager.v(this, "Request headers: " + headers);
        } catch (AuthFailureError error) {
            // A failure to build the headers is logged at debug level and logging carries on with
            // the body.
            LogManager.d(this, error);
        }
        byte[] body = null;
        try {
            body = request.getBody();
        } catch (AuthFailureError error) {
            LogManager.d(this, error);
        }

        // GET-style requests usually return a null body, and then only the URL and headers are
        // logged.
        if (body != null) {
            final String bodyText;
            try {
                // UTF-8 is always supported by the Java platform, so the catch branch below is not
                // reached in practice.
                bodyText = new String(body, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw UncheckedThrow.throwUncheckedWithLog(VolleyErrorHelper.class, e);
            }

            LogManager.printLongLog(this, "Request body: " + bodyText);
        }
    }

    /**
     * Add background request with low priority.
     */
    public void addBackgroundRequest(@NotNull final Request request) {
        addRequest(request, true);
    }

    /**
     * Add foreground request keeping its own priority.
     */
    public void addForegroundRequest(@NotNull final Request request) {
        addRequest(request, false);
    }

    public enum Server {
        /**
         * Constructor arguments are, in order: API, web view, feed service, match service and
         * match notification URL. Note that feed comes third, before the match URLs.
         */
        PRODUCTION("https://www.sportapp.example",
                "http://www.sportapp.example",
                "https://feeds.sportapp.example",
                "https://matchservice.sportapp.example",
                "https://v2-matchnotification.sportapp.example"),
        QA("https://www.qa-sportapp.example",
           "http://www.qa-sportapp.example",
           "https://feeds.qa-sportapp.example",
           "https://matchservice.qa-sportapp.example",
           "https://v2-matchnotification.qa-sportapp.example"),
        STAGE("https://www.stage-sportapp.example",
              "http://www.stage-sportapp.example",
              "https://feeds.stage-sportapp.example",
              "https://matchservice.stage-sportapp.example",
              "https://v2-matchnotification.stage-sportapp.example"),
        NICK("https://www.stage-sportapp.example",
             "http://www.stage-sportapp.example",
             "https://feeds.stage-sportapp.example",
             "http://192.168.1.107:3000",
             "http://192.168.1.107:8000"),
        BREVILLE("http://192.168.1.103:3000",
                 "http://192.168.1.103:3000",
                 "http://192.168.1.103:3001",
                 "http://192.168.1.103:3002",
                 "http://192.168.1.103:8000"),
        BRIZA("http://192.168.1.171:3000",
              "http://192.168.1.171:3000",
              "http://192.168.1.171:3001",
              null,
              null),
        HULIO("http://192.168.1.66:3000",
              "http://192.168.1.66:3000",
              "http://192.168.1.66:3001",
              null,
              null),
        /**
         * Read with System.getProperty when the enum loads, so the properties must be set before
         * Server is first touched. "crichq.server" replaces four of the five URLs at once, and
         * only the notification URL has a separate property.
         */
        LOCAL(System.getProperty("crichq.server", "http://localhost:8089"),
              System.getProperty("crichq.server", "http://localhost:8089"),
              System.getProperty("crichq.server", "http://localhost:8089"),
              System.getProperty("crichq.server", "http://localhost:8089"),
              System.getProperty("crichq.notification.server", "http://localhost:8090")),
        NONE("https://www.failhost.example",
             "http://www.failhost.example",
             "http://www.failhost.example",
             "http://www.failhost.example",
             "http://www.failhost.example");

        /**
         * Only apiUrl and webViewUrl are annotated non-null; the other three may hold null for
         * some constants.
         */
        @NotNull
        private final String apiUrl;
        @NotNull
        private final String webViewUrl;
        private final String matchServiceUrl;
        private final String matchNotificationUrl;
        private final String feedServiceUrl;

        Server(@NotNull final String apiUrl,
               @NotNull final String webViewUrl,
               final String feedServiceUrl,
               final String matchServiceUrl,
               final String matchNotificationUrl) {
            this.apiUrl = apiUrl;
            this.webViewUrl = webViewUrl;
            this.feedServiceUrl = feedServiceUrl;
            this.matchServiceUrl = matchServiceUrl;
            this.matchNotificationUrl = matchNotificationUrl;
        }

        @NotNull
        public String getWebViewUrl() {
            return webViewUrl;
        }

        @NotNull
        public String getApiUrl() {
            return apiUrl;
        }

        public String getMatchServiceUrl() {
            return matchServiceUrl;
        }

        public String getMatchNotificationUrl() {
            return matchNotificationUrl;
        }

        public String getFeedServiceUrl() {
            return feedServiceUrl;
        }
    }
}
