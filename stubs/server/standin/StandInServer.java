// Stand-in for the app's servers, which can't be had here: its web API, feed service, match
// service, match-notification server (socket.io) and the upload bucket. One small server on this
// machine does their work in memory, from the app's calls: it stores what the app posts or puts,
// lists, pages and returns it in the shapes the client parses, answers searches from what it holds,
// keeps match events in order and pushes new ones to subscribers over socket.io. Sign-in is a plain
// stand-in: any non-empty e-mail and password get a user (made on the first sign-in) and a token.
// Nothing outlives stop().
//
// Start it on localhost:8089 (socket.io on localhost:8090) with
//   mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=standin.StandInServer
// The app reaches it through NetworkManager.Server.LOCAL, whose base URLs come from the system
// properties crichq.server and crichq.notification.server.
package standin;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in's HTTP side (web API, feed, match service and upload bucket on one port, since no
 * path means two things on two of them) and its socket.io side (on a second port). Every call is
 * served under one lock, so the in-memory stores need no locking of their own.
 */
public final class StandInServer {

    static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * Items per page of every paged list.
     */
    static final int PAGE_SIZE = 10;

    private static final int DEFAULT_PORT = 8089;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter SECONDS =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter FEED_TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'.000Z'").withZone(ZoneOffset.UTC);

    private final HttpServer http;
    private final ExecutorService executor;
    private final SocketIOServer notifications;
    private final int notificationPort;
    private final List<Route> routes = new ArrayList<>();
    private volatile boolean logCalls;
    /**
     * One id space for every entity, match and live match: a live match's id becomes its match's id.
     * Ids below it are left to the predefined match rules.
     */
    private long nextId = 100;

    final Accounts accounts;
    final Entities entities;
    final Matches matches;
    final Feed feed;

    private StandInServer(HttpServer http, ExecutorService executor, SocketIOServer notifications, int notificationPort) {
        this.http = http;
        this.executor = executor;
        this.notifications = notifications;
        this.notificationPort = notificationPort;
        accounts = new Accounts(this);
        entities = new Entities(this);
        matches = new Matches(this, notifications);
        feed = new Feed(this);

        // Account and session
        route("POST", "/api/v2/private/login\\.json", accounts::login);
        route("POST", "/api/v2/private/register\\.json", accounts::register);
        route("GET", "/api/v2/private/user\\.json", accounts::showUser);
        route("GET", "/api/v2/private/user/claim_token\\.json", accounts::claimToken);
        route("POST", "/api/v2/private/logout\\.json", accounts::logout);
        route("POST", "/api/send_password_reset_email\\.json", accounts::passwordReset);
        route("POST", "/api/register_notifications\\.json", accounts::registerNotifications);
        // Entity sync
        route("GET", "/api/app_configs\\.json", entities::appConfig);
        route("GET", "/api/metadata/locations\\.json", entities::locations);
        route("GET", "/api/(groups|teams|officials|grounds|predefined_match_rules)\\.json", entities::list);
        route("POST", "/api/(groups|teams|officials|grounds|predefined_match_rules)\\.json", entities::create);
        route("PUT", "/api/(groups|teams|officials|grounds|predefined_match_rules)/(\\d+)\\.json", entities::update);
        route("POST", "/api/cloud/(players)\\.json", entities::create);
        route("PUT", "/api/cloud/(players)/(\\d+)\\.json", entities::update);
        route("GET", "/api/(predefined_match_rules)/(\\d+)\\.json", entities::showApi);
        route("GET", "/cloud/(clubs|teams|players|grounds|officials)/(\\d+)\\.json", entities::showCloud);
        route("POST", "/api/matches\\.json", matches::create);
        route("PUT", "/api/matches/(\\d+)\\.json", matches::update);
        route("GET", "/cloud/matches/(\\d+)\\.json", matches::showCloud);
        // Search, discover, profiles, follows, statistics
        route("GET", "/cloud/(clubs|players|grounds|officials)\\.json", entities::search);
        route("GET", "/cloud/clubs/(\\d+)/players\\.json", entities::searchClubPlayers);
        route("GET", "/api/v2/public/search\\.json", accounts::searchPlayers);
        route("GET", "/api/v2/public/players/featured\\.json", accounts::featuredPlayers);
        route("GET", "/api/v2/public/(players|fans)/(\\d+)\\.json", accounts::showProfile);
        route("GET", "/api/v2/public/(players|fans)/(\\d+)/(followings|followers)\\.json", accounts::followList);
        route("POST", "/api/v2/private/follow\\.json", accounts::follow);
        route("DELETE", "/api/v2/private/follow/(\\d+)", accounts::unfollow);
        route("GET", "/api/v2/public/statistics\\.json", accounts::statistics);
        // Fixtures
        route("GET", "/api/new_fixtures\\.json", matches::fixtures);
        route("GET", "/api/fixtures/(\\d+)\\.json", matches::fixture);
        route("GET", "/api/v2/private/competitions/(\\d+)/draws/(\\d+)/result_types", matches::resultTypes);
        route("POST", "/organiser/fixtures\\.json", matches::postFixture);
        // Match centre, live scoring, match service
        route("GET", "/api/v2/public/match_center/(in_progress|results)\\.json", matches::centre);
        route("GET", "/api/v2/public/matches/(\\d+)\\.json", matches::show);
        route("GET", "/api/v2/public/matches/(\\d+)/info\\.json", matches::info);
        route("GET", "/api/v2/public/matches/(\\d+)/scorecard\\.json", matches::scorecard);
        route("POST", "/api/matches/(\\d+)/match_report\\.json", matches::report);
        route("GET", "/api/matches/(\\d+)/events\\.json", matches::events);
        route("POST", "/api/matches/(\\d+)/events\\.json", matches::addEvents);
        route("POST", "/api/v2/private/match_transfers\\.json", matches::transfer);
        route("POST", "/api/live_match\\.json", matches::startLive);
        route("PUT", "/api/live_match/(\\d+)\\.json", matches::updateLive);
        route("DELETE", "/api/live_match/(\\d+)\\.json", matches::stopLive);
        // Broadcasts and uploads
        route("GET", "/api/v2/private/s3_credentials\\.json", feed::uploadCredentials);
        route("POST", "/uploads", feed::upload);
        route("GET", "/uploads/(.+)", feed::uploaded);
        route("POST", "/api/v2/private/broadcasts\\.json", feed::broadcast);
        route("POST", "/api/v2/private/broadcasts/([^/]+)\\.json", feed::deleteBroadcast);
        // Feed service
        route("GET", "/users/(\\d+)/news\\.json", feed::news);
        route("GET", "/feeds/([^/]+)\\.json", feed::profileFeed);
        route("POST", "/activities/([^/]+)/like", feed::like);
        route("DELETE", "/activities/([^/]+)/unlike", feed::unlike);
        route("GET", "/users/(\\d+)/notifications/count\\.json", feed::notificationCount);
        route("GET", "/users/(\\d+)/notifications\\.json", feed::notifications);
        route("POST", "/users/(\\d+)/notifications/read_all\\.json", feed::readAllNotifications);
        // Play-Cricket's SOAP service, and its league administrators' entry
        PlayCricket playCricket = new PlayCricket(this);
        route("POST", "/webservice/(Sites|Fixtures)\\.asmx", playCricket::soap);
        route("POST", "/playcricket/admin/(clubs|teams|players|fixtures)", playCricket::enter);
        route("GET", "/playcricket/admin/fixtures/(\\d+)", playCricket::fixture);
    }

    /**
     * Starts the stand-in on localhost. Port 0 takes free ports; otherwise socket.io takes the port
     * after the given one.
     */
    public static StandInServer start(int port) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        int notificationPort = port == 0 ? freePort() : port + 1;
        Configuration config = new Configuration();
        config.setHostname(loopback.getHostAddress());
        config.setPort(notificationPort);
        config.getSocketConfig().setReuseAddress(true);
        SocketIOServer notifications = new SocketIOServer(config);

        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        ExecutorService executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        StandInServer server = new StandInServer(http, executor, notifications, notificationPort);
        http.createContext("/", server::serve);
        notifications.start();
        http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        final StandInServer server = start(DEFAULT_PORT);
        server.logCalls = true;
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Stand-in servers: http://localhost:" + server.getPort()
                + " (match notifications: http://localhost:" + server.getNotificationPort() + ")");
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public int getNotificationPort() {
        return notificationPort;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        notifications.stop();
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    long nextId() {
        return nextId++;
    }

    private void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pattern), handler));
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = dispatch(new Call(exchange));
        } catch (Failure failure) {
            reply = failure.reply;
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = fail(500, 0, "Stand-in error: " + e).reply;
        }
        if (logCalls) {
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + reply.status);
        }
        Headers headers = exchange.getResponseHeaders();
        headers.set("Content-Type", reply.contentType);
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            headers.set(header.getKey(), header.getValue());
        }
        if (reply.body.length == 0) {
            exchange.sendResponseHeaders(reply.status, -1);
        } else {
            exchange.sendResponseHeaders(reply.status, reply.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        }
        exchange.close();
    }

    private Reply dispatch(Call call) {
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher matcher = route.pattern.matcher(call.path);
            if (matcher.matches()) {
                pathKnown = true;
                if (route.method.equals(call.method)) {
                    call.parts = new String[matcher.groupCount() + 1];
                    for (int i = 0; i <= matcher.groupCount(); i++) {
                        call.parts[i] = matcher.group(i);
                    }
                    synchronized (this) {
                        return route.handler.handle(call);
                    }
                }
            }
        }
        throw pathKnown ? fail(405, 0, "Method not allowed") : notFound();
    }

    // ---- shared helpers -------------------------------------------------------------------

    static ObjectNode obj() {
        return MAPPER.createObjectNode();
    }

    static ArrayNode arr() {
        return MAPPER.createArrayNode();
    }

    /**
     * The text of a node, or null when it is missing or JSON null.
     */
    static String text(JsonNode node) {
        return node == null || node.isMissingNode() || node.isNull() ? null : node.asText();
    }

    /**
     * A number, or a string holding one (the app sends some ids as strings); null otherwise.
     */
    static Long longOrNull(JsonNode node) {
        if (node == null) {
            return null;
        }
        if (node.isIntegralNumber()) {
            return node.asLong();
        }
        if (node.isTextual()) {
            try {
                return Long.parseLong(node.textValue().trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    static boolean containsIgnoreCase(String text, String part) {
        return text != null && part != null && text.toLowerCase().contains(part.toLowerCase());
    }

    static String newToken() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        return token.toString();
    }

    static int randomInt(int bound) {
        return RANDOM.nextInt(bound);
    }

    static String day(long millis) {
        return DAY.format(Instant.ofEpochMilli(millis));
    }

    static String seconds(long millis) {
        return SECONDS.format(Instant.ofEpochMilli(millis));
    }

    static String feedTime(long millis) {
        return FEED_TIME.format(Instant.ofEpochMilli(millis));
    }

    static int pageCount(int count) {
        return Math.max(1, (count + PAGE_SIZE - 1) / PAGE_SIZE);
    }

    /**
     * The items of one 1-based page.
     */
    static <T> List<T> page(List<T> all, int page) {
        int from = (page - 1) * PAGE_SIZE;
        if (from >= all.size()) {
            return Collections.emptyList();
        }
        return all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    /**
     * A page in the v2, feed and match-centre layout: {items, meta: {total_pages}}.
     */
    static ObjectNode metaPage(List<? extends JsonNode> all, int page) {
        ObjectNode result = obj();
        result.putArray("items").addAll(page(all, page));
        result.putObject("meta").put("total_pages", pageCount(all.size()));
        return result;
    }

    /**
     * A page in the cloud-search and fixture-list layout: {items, pg}.
     */
    static ObjectNode pgPage(List<? extends JsonNode> all, int page) {
        ObjectNode result = obj();
        result.putArray("items").addAll(page(all, page));
        result.put("pg", pageCount(all.size()));
        return result;
    }

    /**
     * The error body the client reads: {"response_code": code, "error": message}.
     */
    static Failure fail(int status, int code, String message) {
        ObjectNode body = obj();
        body.put("response_code", code);
        body.put("error", message);
        Reply reply = Reply.json(status, body);
        if (status == 401) {
            reply.headers.put("WWW-Authenticate", "Token realm=\"stand-in\"");
        }
        return new Failure(reply);
    }

    static Failure unauthorized() {
        return fail(401, 13, "Invalid authentication, please sign in again.");
    }

    static Failure notFound() {
        return fail(404, 0, "Not found.");
    }

    static Failure invalid(String message) {
        return fail(422, 6, message);
    }

    // ---- plumbing ----------------------------------------------------------------------------

    interface Handler {
        Reply handle(Call call);
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, Pattern pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    /**
     * One request. Paths are taken with any "/" before the query dropped, since the app sends some
     * as ".../news.json/?page=2".
     */
    static final class Call {
        final String method;
        final String path;
        final Map<String, String> query = new LinkedHashMap<>();
        final Headers headers;
        final byte[] body;
        String[] parts;

        Call(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            String decodedPath = exchange.getRequestURI().getPath();
            path = decodedPath.length() > 1 && decodedPath.endsWith("/")
                    ? decodedPath.substring(0, decodedPath.length() - 1) : decodedPath;
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    if (!pair.isEmpty()) {
                        int equals = pair.indexOf('=');
                        String name = equals < 0 ? pair : pair.substring(0, equals);
                        String value = equals < 0 ? "" : pair.substring(equals + 1);
                        query.put(decode(name), decode(value));
                    }
                }
            }
            headers = exchange.getRequestHeaders();
            body = readAll(exchange.getRequestBody());
        }

        private static String decode(String text) {
            try {
                return URLDecoder.decode(text, "UTF-8");
            } catch (IllegalArgumentException | IOException e) {
                return text;
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        }

        String header(String name) {
            return headers.getFirst(name);
        }

        String param(String name) {
            return query.get(name);
        }

        String part(int index) {
            return parts[index];
        }

        long id(int index) {
            return Long.parseLong(parts[index]);
        }

        int page() {
            try {
                return Math.max(1, Integer.parseInt(query.get("page")));
            } catch (NumberFormatException e) {
                return 1;
            }
        }

        /**
         * The JSON body; a missing node when there is none.
         */
        JsonNode json() {
            if (body.length == 0) {
                return MissingNode.getInstance();
            }
            try {
                return MAPPER.readTree(body);
            } catch (IOException e) {
                throw invalid("The body is not JSON.");
            }
        }

        /**
         * The scheme and host the app reached this server by, for URLs handed back to it.
         */
        String base() {
            String host = header("Host");
            return "http://" + (host == null ? "localhost" : host);
        }
    }

    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(int status, JsonNode node) {
            try {
                return new Reply(status, "application/json; charset=utf-8", MAPPER.writeValueAsBytes(node));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        static Reply ok(JsonNode node) {
            return json(200, node);
        }

        static Reply created(JsonNode node) {
            return json(201, node);
        }

        static Reply text(int status, String contentType, String text) {
            return new Reply(status, contentType, text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Thrown by a handler to answer with an error at once.
     */
    static final class Failure extends RuntimeException {
        final Reply reply;

        Failure(Reply reply) {
            super(null, null, false, false);
            this.reply = reply;
        }
    }
}
