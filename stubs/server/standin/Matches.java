// Part of the stand-in for the app's servers (see StandInServer): matches as uploaded and as scored
// live, their events (match service) with the socket.io push, the match centre, the fixtures that
// competition organisers post, and the news of a match's start and end for its followers.
package standin;

import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import static standin.StandInServer.Call;
import static standin.StandInServer.MAPPER;
import static standin.StandInServer.Reply;
import static standin.StandInServer.arr;
import static standin.StandInServer.containsIgnoreCase;
import static standin.StandInServer.invalid;
import static standin.StandInServer.longOrNull;
import static standin.StandInServer.notFound;
import static standin.StandInServer.obj;
import static standin.StandInServer.text;

/**
 * One record per match id, whichever made it: the match upload (/api/matches) or the live match
 * (/api/live_match), since a live match's id becomes the match's id. Events are kept by their CEEvent.eventId, in order, exactly as uploaded.
 */
final class Matches {

    private static final String EVENT_ID = "CEEvent.eventId";
    private static final String EVENT_TYPE = "CEEvent.eventType";
    /**
     * The event type of the app's end-match event (CEEndMatchEvent).
     */
    private static final int END_MATCH = 16;
    private static final String SUBSCRIBE = "subscribe";
    private static final String MESSAGE = "message";
    /**
     * A finished match is a result. The innings break (10) and a pause (6) are not the end.
     */
    private static final int FINISHED = 3;
    private static final int NOT_STARTED = 1;
    /**
     * The extras of a scorecard innings: the labels of the app's extras summary, in its order, and
     * the keys they go under. An uploaded extra's type (1 no ball, 2 wide, 3 bye, 4 leg bye) is
     * the index into EXTRA_OF_TYPE; a penalty against the fielding side (type 1) adds to the batting
     * side's extras.
     */
    private static final List<String> EXTRA_LABELS = Arrays.asList("b", "lb", "wd", "nb", "pen");
    private static final String[] EXTRA_KEYS =
            {"byes_count", "leg_byes_points", "wides_points", "no_balls_points", "penalties_points"};
    private static final int[] EXTRA_OF_TYPE = {-1, 3, 2, 0, 1};
    private static final int PENALTY = 4;
    private static final int PENALTY_AGAINST_FIELDING = 1;
    /**
     * The competition match levels (the app's MatchLevel backend ids) and their names; 0 in a
     * level filter means any of them.
     */
    static final Map<Integer, String> LEVELS = new LinkedHashMap<>();
    private static final int ANY_LEVEL = 0;
    static {
        LEVELS.put(14, "International");
        LEVELS.put(13, "Domestic");
        LEVELS.put(12, "Club");
        LEVELS.put(11, "School");
    }
    private static final String MATCH_IN_PROGRESS = "match_in_progress";
    private static final String MATCH_COMPLETE = "match_complete";

    static final class MatchRecord {
        final long id;
        final long ownerId;
        String temporaryId;
        long lockVersion;
        /**
         * The last uploaded match, or null.
         */
        ObjectNode upload;
        /**
         * The live payloads merged in order (the later ones leave out some keys of the first), or
         * null.
         */
        ObjectNode live;
        boolean liveActive;
        /**
         * Whether the live payload came after the last upload.
         */
        boolean liveNewer;
        int status = -1;
        final TreeMap<Integer, JsonNode> events = new TreeMap<>();
        /**
         * The match reports asked for, in order, each {user_id, recipients}; the stand-in sends no
         * mail.
         */
        final List<ObjectNode> reports = new ArrayList<>();

        MatchRecord(long id, long ownerId) {
            this.id = id;
            this.ownerId = ownerId;
        }
    }

    /**
     * A side of a match, as far as it can be told from the upload, the live payload and the held
     * clubs and teams.
     */
    private static final class Side {
        Long clubId;
        String clubName;
        Long teamId;
        String teamName;
        String localRef;
        final ArrayNode innings = arr();
    }

    /**
     * A competition, known by its name; its draws are known by their names in it, each with its
     * result types.
     */
    private static final class Competition {
        final long id;
        final String name;
        final int level;
        final Map<String, Long> drawIds = new LinkedHashMap<>();
        final Map<Long, ArrayNode> resultTypes = new HashMap<>();

        Competition(long id, String name, int level) {
            this.id = id;
            this.name = name;
            this.level = level;
        }
    }

    private static final class Fixture {
        final long id;
        final long organiserId;
        final Competition competition;
        final long drawId;
        final String drawName;
        final int round;
        final Entities.Entity home;
        final Entities.Entity away;
        final Entities.Entity ground;
        final Entities.Entity matchType;
        final String startsAt;
        final String endsAt;

        Fixture(long id, long organiserId, Competition competition, String drawName, int round, Entities.Entity home,
                Entities.Entity away, Entities.Entity ground, Entities.Entity matchType, String startsAt, String endsAt) {
            this.id = id;
            this.organiserId = organiserId;
            this.competition = competition;
            this.drawId = competition.drawIds.get(drawName);
            this.drawName = drawName;
            this.round = round;
            this.home = home;
            this.away = away;
            this.ground = ground;
            this.matchType = matchType;
            this.startsAt = startsAt;
            this.endsAt = endsAt;
        }
    }

    /**
     * What the player statistics are made from: a match's live scorecards, with its match type,
     * level (null outside a competition), season (the year of its first date) and balls per over.
     */
    static final class Played {
        final JsonNode scorecards;
        final String matchType;
        final Integer level;
        final String season;
        final int ballsPerOver;

        Played(JsonNode scorecards, String matchType, Integer level, String season, int ballsPerOver) {
            this.scorecards = scorecards;
            this.matchType = matchType;
            this.level = level;
            this.season = season;
            this.ballsPerOver = ballsPerOver;
        }
    }

    private final StandInServer server;
    private final SocketIOServer notifications;
    private final Map<Long, MatchRecord> matches = new LinkedHashMap<>();
    private final Map<String, Long> transferPins = new HashMap<>();
    private final Map<String, Competition> competitions = new LinkedHashMap<>();
    private final Map<Long, Fixture> fixtures = new LinkedHashMap<>();

    Matches(StandInServer server, SocketIOServer notifications) {
        this.server = server;
        this.notifications = notifications;
        // The app subscribes with the match id as a string on every connect.
        notifications.addEventListener(SUBSCRIBE, String.class,
                (client, matchId, ackRequest) -> client.joinRoom(room(matchId.trim())));
    }

    private static String room(Object matchId) {
        return "match-" + matchId;
    }

    private MatchRecord require(long id) {
        MatchRecord match = matches.get(id);
        if (match == null) {
            throw notFound();
        }
        return match;
    }

    /**
     * The record of a user's match with this temporary id, or a new one.
     */
    private MatchRecord recordFor(Accounts.User user, String temporaryId) {
        if (temporaryId != null) {
            for (MatchRecord match : matches.values()) {
                if (match.ownerId == user.id && temporaryId.equals(match.temporaryId)) {
                    return match;
                }
            }
        }
        MatchRecord match = new MatchRecord(server.nextId(), user.id);
        match.temporaryId = temporaryId;
        matches.put(match.id, match);
        return match;
    }

    private static ObjectNode matchBody(Call call) {
        JsonNode match = call.json().path("match");
        if (!match.isObject()) {
            throw invalid("The body must be {\"match\": {...}}.");
        }
        return (ObjectNode) match;
    }

    private static ObjectNode uploadReply(MatchRecord match) {
        ObjectNode result = obj();
        result.put("id", match.id);
        result.put("lock_version", match.lockVersion);
        result.put("temporary_id", match.temporaryId);
        return result;
    }

    // ---- match upload (sync API) -------------------------------------------------------------

    /**
     * POST /api/matches.json {"match": {...}}
     */
    Reply create(Call call) {
        Accounts.User user = server.accounts.requireSession(call);
        ObjectNode body = matchBody(call);
        MatchRecord match = recordFor(user, text(body.path("temporary_id")));
        boolean wasEnded = ended(match);
        takeUpload(match, body);
        announceEnd(call, match, wasEnded);
        return Reply.created(uploadReply(match));
    }

    /**
     * PUT /api/matches/{id}.json {"match": {...}}
     */
    Reply update(Call call) {
        server.accounts.requireSession(call);
        MatchRecord match = require(call.id(1));
        boolean wasEnded = ended(match);
        takeUpload(match, matchBody(call));
        announceEnd(call, match, wasEnded);
        match.lockVersion++;
        return Reply.ok(uploadReply(match));
    }

    private static void takeUpload(MatchRecord match, ObjectNode body) {
        match.upload = body.deepCopy();
        match.liveNewer = false;
        if (match.temporaryId == null) {
            match.temporaryId = text(body.path("temporary_id"));
        }
        if (body.path("match_status").isIntegralNumber()) {
            match.status = body.path("match_status").asInt();
        }
    }

    /**
     * GET /cloud/matches/{id}.json: {"item": the match in the match-centre layout}.
     */
    Reply showCloud(Call call) {
        ObjectNode result = obj();
        result.set("item", centreItem(require(call.id(1))));
        return Reply.ok(result);
    }

    // ---- live scoring ------------------------------------------------------------------------

    /**
     * POST /api/live_match.json {"match": initial live payload}: {"id"}, which becomes the match's
     * id.
     */
    Reply startLive(Call call) {
        Accounts.User user = server.accounts.requireSession(call);
        ObjectNode body = matchBody(call);
        MatchRecord match = recordFor(user, text(body.path("temporary_id")));
        boolean wasLive = match.live != null;
        boolean wasEnded = ended(match);
        takeLive(match, body);
        if (!wasLive) {
            announce(call, match, MATCH_IN_PROGRESS);
        }
        announceEnd(call, match, wasEnded);
        ObjectNode result = obj();
        result.put("id", match.id);
        return Reply.created(result);
    }

    /**
     * PUT /api/live_match/{id}.json {"match": live payload}: {"id"}.
     */
    Reply updateLive(Call call) {
        server.accounts.requireSession(call);
        MatchRecord match = require(call.id(1));
        boolean wasEnded = ended(match);
        takeLive(match, matchBody(call));
        announceEnd(call, match, wasEnded);
        ObjectNode result = obj();
        result.put("id", match.id);
        return Reply.ok(result);
    }

    private static void takeLive(MatchRecord match, ObjectNode body) {
        if (match.live == null) {
            match.live = body.deepCopy();
        } else {
            match.live.setAll(body.deepCopy());
        }
        match.liveActive = true;
        match.liveNewer = true;
        if (body.path("matchStatus").isIntegralNumber()) {
            match.status = body.path("matchStatus").asInt();
        }
    }

    /**
     * DELETE /api/live_match/{id}.json: the match stops being live.
     */
    Reply stopLive(Call call) {
        server.accounts.requireSession(call);
        require(call.id(1)).liveActive = false;
        return Reply.ok(obj());
    }

    /**
     * POST /api/v2/private/match_transfers.json {"match_id"}: {"pin"} another scorer can take the
     * match over with.
     */
    Reply transfer(Call call) {
        server.accounts.requireSession(call);
        Long matchId = longOrNull(call.json().path("match_id"));
        if (matchId == null) {
            throw invalid("match_id is missing.");
        }
        require(matchId);
        String pin;
        do {
            pin = String.format("%06d", StandInServer.randomInt(1000000));
        } while (transferPins.containsKey(pin));
        transferPins.put(pin, matchId);
        ObjectNode result = obj();
        result.put("pin", pin);
        return Reply.created(result);
    }

    // ---- match service -----------------------------------------------------------------------

    /**
     * GET /api/matches/{id}/events.json[?event_id=N]: the events from N on (all of them without
     * N), in order.
     */
    Reply events(Call call) {
        MatchRecord match = require(call.id(1));
        int from = 1;
        if (call.param("event_id") != null) {
            try {
                from = Integer.parseInt(call.param("event_id"));
            } catch (NumberFormatException e) {
                throw invalid("event_id must be a number.");
            }
        }
        ArrayNode events = arr();
        events.addAll(match.events.tailMap(from, true).values());
        return Reply.ok(events);
    }

    /**
     * POST /api/matches/{id}/events.json [events]: keeps each by its id (a resent one replaces
     * itself) and pushes the new ones, in order, as a "message" to the match's subscribers. The
     * end-match event finishes the match (the app has stopped live before it sends it).
     */
    Reply addEvents(Call call) {
        MatchRecord match = require(call.id(1));
        JsonNode body = call.json();
        if (!body.isArray()) {
            throw invalid("The body must be an array of events.");
        }
        boolean wasEnded = ended(match);
        TreeMap<Integer, JsonNode> fresh = new TreeMap<>();
        for (JsonNode event : body) {
            JsonNode object = eventObject(event);
            JsonNode id = object.path(EVENT_ID);
            if (!id.isIntegralNumber()) {
                throw invalid("An event has no " + EVENT_ID + ".");
            }
            JsonNode before = match.events.put(id.asInt(), event);
            if (!event.equals(before)) {
                fresh.put(id.asInt(), event);
            }
            if (object.path(EVENT_TYPE).asInt() == END_MATCH) {
                match.status = FINISHED;
            }
        }
        if (!fresh.isEmpty()) {
            ArrayNode pushed = arr();
            pushed.addAll(fresh.values());
            notifications.getRoomOperations(room(match.id)).sendEvent(MESSAGE, pushed);
        }
        announceEnd(call, match, wasEnded);
        return Reply.created(obj());
    }

    /**
     * An event is an object, or a string holding one.
     */
    private static JsonNode eventObject(JsonNode event) {
        if (!event.isTextual()) {
            return event;
        }
        try {
            return MAPPER.readTree(event.textValue());
        } catch (IOException e) {
            throw invalid("An event is not JSON.");
        }
    }

    // ---- match centre ------------------------------------------------------------------------

    private static boolean ended(MatchRecord match) {
        return match.status == FINISHED;
    }

    /**
     * GET /api/v2/public/match_center/{in_progress|results}.json?&page=N[&query=..]
     * [&location=<country id>][&date=yyyy-MM-dd][&competition_match_level_id=..]. In progress: live
     * or with events, and not ended; results: ended. Newest first. A level filter keeps the matches
     * of a held fixture whose competition has that level (0: any level).
     */
    Reply centre(Call call) {
        boolean results = "results".equals(call.part(1));
        String query = call.param("query");
        Long location = parseLong(call.param("location"));
        String date = call.param("date");
        Long level = parseLong(call.param("competition_match_level_id"));
        List<ObjectNode> items = new ArrayList<>();
        List<MatchRecord> newestFirst = new ArrayList<>(matches.values());
        Collections.reverse(newestFirst);
        for (MatchRecord match : newestFirst) {
            boolean listed = results ? ended(match)
                    : !ended(match) && match.status != NOT_STARTED && (match.liveActive || !match.events.isEmpty());
            Fixture fixture = fixtureOf(match);
            if (!listed || level != null && (fixture == null
                    || level != ANY_LEVEL && level != fixture.competition.level)) {
                continue;
            }
            Side home = side(match, true);
            Side away = side(match, false);
            if (query != null && !query.isEmpty() && !containsIgnoreCase(home.teamName, query)
                    && !containsIgnoreCase(home.clubName, query) && !containsIgnoreCase(away.teamName, query)
                    && !containsIgnoreCase(away.clubName, query) && !containsIgnoreCase(groundName(match), query)) {
                continue;
            }
            if (location != null && !location.equals(server.entities.countryOf(regionId(match)))) {
                continue;
            }
            if (date != null && !date.equals(primaryDate(match))) {
                continue;
            }
            items.add(centreItem(match));
        }
        return Reply.ok(StandInServer.metaPage(items, call.page()));
    }

    private static Long parseLong(String text) {
        try {
            return text == null ? null : Long.parseLong(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * A match in the match-centre (cloud) layout, home side first.
     */
    private ObjectNode centreItem(MatchRecord match) {
        Side home = side(match, true);
        Side away = side(match, false);
        fillInnings(match, home, away);
        ObjectNode item = obj();
        item.put("id", match.id);
        item.put("_id", match.id);
        item.put("lock_version", match.lockVersion);
        item.put("temporary_id", match.temporaryId);
        String resultString = match.upload == null ? null : text(match.upload.path("match_result").path("result_string"));
        item.put("result_string", resultString == null ? "" : resultString);
        item.set("club_one", clubJson(home, true));
        item.set("club_two", clubJson(away, false));
        item.put("live", match.liveActive);
        item.put("processed", false);
        item.put("edited", false);
        item.putObject("match_status").put("id", match.status);
        item.set("result_category", resultCategory(match));
        Fixture fixture = fixtureOf(match);
        item.putObject("competition").put("name", fixture == null ? "" : fixture.competition.name);
        item.putObject("draw").put("name", fixture == null ? "" : fixture.drawName);
        item.putObject("match_type").put("name", matchTypeName(match));
        item.putObject("ground").put("name", groundName(match));
        String locationName = locationName(match);
        item.putObject("location").put("name", locationName == null ? "" : locationName);
        item.put("primary_date", primaryDate(match));
        return item;
    }

    /**
     * A club with its team; in the match-centre layout the innings sit on the team.
     */
    private static ObjectNode clubJson(Side side, boolean homeTeam) {
        ObjectNode club = obj();
        club.put("id", side.clubId);
        club.put("name", side.clubName);
        club.put("home_team", homeTeam);
        ObjectNode team = club.putObject("team");
        team.put("id", side.teamId);
        team.put("name", side.teamName);
        team.set("innings", side.innings);
        return club;
    }

    private static JsonNode resultCategory(MatchRecord match) {
        JsonNode category = match.upload == null ? null : match.upload.path("match_result").path("result_category");
        return category != null && category.isIntegralNumber() ? category : MAPPER.nullNode();
    }

    /**
     * GET /api/v2/public/matches/{id}.json: the first_team/second_team layout, innings beside the
     * team and the club inside it.
     */
    Reply show(Call call) {
        MatchRecord match = require(call.id(1));
        Side home = side(match, true);
        Side away = side(match, false);
        fillInnings(match, home, away);
        ObjectNode result = obj();
        result.put("id", match.id);
        result.put("edited", false);
        result.putObject("match_status").put("id", match.status);
        result.set("result_category", resultCategory(match));
        result.set("first_team", showTeam(home, true));
        result.set("second_team", showTeam(away, false));
        return Reply.ok(result);
    }

    private static ObjectNode showTeam(Side side, boolean homeTeam) {
        ObjectNode entry = obj();
        entry.put("home_team", homeTeam);
        entry.set("innings", side.innings);
        ObjectNode team = entry.putObject("team");
        team.put("id", side.teamId);
        team.put("name", side.teamName);
        ObjectNode club = team.putObject("club");
        club.put("id", side.clubId);
        club.put("name", side.clubName);
        return entry;
    }

    /**
     * GET /api/v2/public/matches/{id}/info.json, read by the app with Gson into its MatchInfo.
     */
    Reply info(Call call) {
        MatchRecord match = require(call.id(1));
        ObjectNode info = obj();
        info.put("date", primaryDate(match));
        info.put("toss", match.live == null ? null : text(match.live.path("toss")));
        Entities.Entity ground = groundId(match) == null ? null : server.entities.get("grounds", groundId(match));
        if (ground != null) {
            ObjectNode groundInfo = info.putObject("ground");
            groundInfo.put("name", text(ground.fields.path("name")));
            if (ground.fields.path("latitude").isNumber() && ground.fields.path("longitude").isNumber()) {
                groundInfo.put("latitude", ground.fields.path("latitude").asDouble());
                groundInfo.put("longitude", ground.fields.path("longitude").asDouble());
            }
        }
        info.put("location", locationName(match));
        ArrayNode officials = info.putArray("officials");
        if (match.upload != null) {
            for (JsonNode official : match.upload.path("match_officials")) {
                String name = server.entities.name("officials", longOrNull(official.path("official_id")));
                if (name != null) {
                    officials.addObject().put("name", name);
                }
            }
        }
        info.put("match_type", matchTypeName(match));
        info.put("scorer", match.live == null ? null : text(match.live.path("scorer")));
        return Reply.ok(info);
    }

    /**
     * GET /api/v2/public/matches/{id}/scorecard.json: the innings in order, as the app's
     * ServerInnings reads them, from the same source as the scores (see fillInnings). The live
     * payload brings the app's own scorecards: fall of wickets, extras, batting and bowling rows.
     * An uploaded match brings its balls, from which the extras are summed as the app sums them;
     * its rows and fall of wickets would take processing the match, which the stand-in does not.
     */
    Reply scorecard(Call call) {
        MatchRecord match = require(call.id(1));
        Side home = side(match, true);
        Side away = side(match, false);
        ArrayNode scorecard = arr();
        if (liveInningsShown(match)) {
            JsonNode liveInnings = match.live.path("innings");
            for (int i = 0; i < liveInnings.size(); i++) {
                JsonNode innings = liveInnings.get(i);
                JsonNode card = match.live.path("scorecards").path(i);
                boolean homeBatted = battedLive(innings, home, away);
                ObjectNode entry = scorecardInnings(i, homeBatted ? home : away, homeBatted ? away : home,
                        innings.path("runs").asInt(), innings.path("wickets").asInt(), innings.path("overs").asInt(),
                        innings.path("overBalls").asInt());
                entry.put("runs_per_over", innings.path("rpo").asDouble());
                String fallOfWicket = text(card.path("batting").path("fallOfWicket"));
                entry.put("fow", fallOfWicket == null ? "" : fallOfWicket);
                // The summary reads "(b 2, lb 1, wd 3, nb 1, pen 5)", without the nil ones
                int[] extras = new int[EXTRA_KEYS.length];
                String summary = text(card.path("batting").path("extras").path("displayString"));
                for (String part : (summary == null ? "" : summary).replaceAll("[()]", "").split(", ")) {
                    String[] labelAndValue = part.split(" ");
                    if (labelAndValue.length == 2 && EXTRA_LABELS.contains(labelAndValue[0])) {
                        extras[EXTRA_LABELS.indexOf(labelAndValue[0])] = Integer.parseInt(labelAndValue[1]);
                    }
                }
                putExtras(entry, extras);
                ArrayNode batting = entry.putArray("batting_innings_scores");
                for (JsonNode player : card.path("batting").path("players")) {
                    ObjectNode row = renamed(player, "id", "player_id", "name", "display_name", "runs", "runs",
                            "balls", "balls", "fours", "fours", "sixes", "sixes", "howOutText", "how_out");
                    int balls = player.path("balls").asInt();
                    row.put("strike_rate_float", balls > 0 ? 100.0 * player.path("runs").asInt() / balls : null);
                    batting.add(row);
                }
                ArrayNode bowling = entry.putArray("bowling_innings_scores");
                for (JsonNode player : card.path("bowling").path("players")) {
                    ObjectNode row = renamed(player, "id", "player_id", "name", "display_name", "runs", "runs",
                            "wickets", "wickets", "maidens", "maidens", "runsPerOver", "economy", "average", "average");
                    // Overs read "3.2": overs, then balls
                    String[] overs = player.path("overs").asText().split("\\.");
                    row.put("over_overs", Integer.parseInt(overs[0]));
                    row.put("over_balls", overs.length > 1 ? Integer.parseInt(overs[1]) : 0);
                    // As the app shows a bowler's extras: "(2w, 1nb)", "-" without any
                    List<String> bowlerExtras = new ArrayList<>();
                    if (player.path("wides").asInt() > 0) {
                        bowlerExtras.add(player.path("wides").asInt() + "w");
                    }
                    if (player.path("noBalls").asInt() > 0) {
                        bowlerExtras.add(player.path("noBalls").asInt() + "nb");
                    }
                    row.put("extras", bowlerExtras.isEmpty() ? "-" : "(" + String.join(", ", bowlerExtras) + ")");
                    bowling.add(row);
                }
                scorecard.add(entry);
            }
        } else if (match.upload != null) {
            JsonNode matchType = match.upload.path("match_type");
            int ballsPerOver = matchType.path("balls_per_over").asInt(6);
            int noBallValue = matchType.path("no_ball_value").asInt();
            int wideValue = matchType.path("wide_value").asInt();
            for (JsonNode innings : match.upload.path("innings")) {
                // over_overs is the index of the current over and over_balls its legal balls
                int overs = innings.path("over_overs").asInt();
                int balls = innings.path("over_balls").asInt();
                if (balls >= ballsPerOver) {
                    overs++;
                    balls = 0;
                }
                String battingRef = text(innings.path("batting_team"));
                boolean homeBatted = battingRef != null && battingRef.equals(home.localRef);
                int runs = innings.path("points").asInt();
                ObjectNode entry = scorecardInnings(innings.path("order").asInt(), homeBatted ? home : away,
                        homeBatted ? away : home, runs, innings.path("wickets").asInt(), overs, balls);
                double oversBowled = overs + balls / (double) ballsPerOver;
                entry.put("runs_per_over", oversBowled > 0 ? runs / oversBowled : 0);
                entry.put("fow", "");
                // A no ball or a wide adds the match type's value to the points run
                int[] extras = new int[EXTRA_KEYS.length];
                for (JsonNode over : innings.path("overs")) {
                    for (JsonNode event : over.path("events")) {
                        int type = event.path("extra").path("type").asInt();
                        if (type > 0 && type < EXTRA_OF_TYPE.length) {
                            extras[EXTRA_OF_TYPE[type]] += event.path("extra").path("points").asInt()
                                    + (type == 1 ? noBallValue : type == 2 ? wideValue : 0);
                        }
                        if (event.path("penalty").path("type").asInt() == PENALTY_AGAINST_FIELDING) {
                            extras[PENALTY] += event.path("penalty").path("points").asInt();
                        }
                    }
                }
                putExtras(entry, extras);
                scorecard.add(entry);
            }
        }
        return Reply.ok(scorecard);
    }

    private static ObjectNode scorecardInnings(int order, Side batting, Side bowling, int runs, int wickets,
                                               int overs, int balls) {
        ObjectNode entry = obj();
        entry.put("inning_order", order);
        entry.put("batting_team_id", batting.teamId);
        entry.put("bowling_team_id", bowling.teamId);
        entry.put("run_total", runs);
        entry.put("wicket_total", wickets);
        entry.put("over_overs_played", overs);
        entry.put("over_balls_played", balls);
        return entry;
    }

    /**
     * The extras under their keys, and their summary as the app writes it.
     */
    private static void putExtras(ObjectNode entry, int[] extras) {
        StringBuilder summary = new StringBuilder();
        for (int i = 0; i < extras.length; i++) {
            entry.put(EXTRA_KEYS[i], extras[i]);
            if (extras[i] > 0) {
                summary.append(summary.length() == 0 ? "(" : ", ")
                        .append(EXTRA_LABELS.get(i)).append(' ').append(extras[i]);
            }
        }
        entry.put("inning_extras", summary.length() == 0 ? "" : summary.append(')').toString());
    }

    /**
     * A copy of an object's values under other keys, given as (key, new key) pairs.
     */
    private static ObjectNode renamed(JsonNode from, String... keys) {
        ObjectNode to = obj();
        for (int i = 0; i < keys.length; i += 2) {
            to.set(keys[i + 1], from.get(keys[i]));
        }
        return to;
    }

    /**
     * POST /api/matches/{id}/match_report.json {"recipients": [{email, player_id}]}: kept on the
     * match with who asked, and answered with what was kept.
     */
    Reply report(Call call) {
        Accounts.User user = server.accounts.requireSession(call);
        MatchRecord match = require(call.id(1));
        JsonNode recipients = call.json().path("recipients");
        if (!recipients.isArray() || recipients.size() == 0) {
            throw invalid("recipients is missing.");
        }
        ObjectNode report = obj();
        report.put("user_id", user.id);
        report.set("recipients", recipients);
        match.reports.add(report);
        return Reply.created(report);
    }

    // ---- what a record tells ----------------------------------------------------------------

    private Side side(MatchRecord match, boolean home) {
        Side side = new Side();
        String key = home ? "home" : "away";
        if (match.upload != null) {
            JsonNode upload = match.upload.path(key);
            side.teamId = longOrNull(upload.path("team").path("id"));
            side.teamName = text(upload.path("team").path("name"));
            side.clubId = longOrNull(upload.path("group").path("id"));
            side.clubName = text(upload.path("group").path("name"));
            side.localRef = text(upload.path("local_ref"));
        }
        if (match.live != null) {
            if (side.teamId == null) {
                side.teamId = longOrNull(match.live.path(home ? "homeTeamId" : "awayTeamId"));
            }
            if (side.clubId == null) {
                side.clubId = longOrNull(match.live.path(home ? "homeClubId" : "awayClubId"));
            }
            if (side.clubName == null) {
                side.clubName = text(match.live.path(home ? "homeClub" : "awayClub"));
            }
        }
        if (side.teamName == null) {
            side.teamName = server.entities.name("teams", side.teamId);
        }
        if (side.clubName == null) {
            side.clubName = server.entities.name("groups", side.clubId);
        }
        if (side.teamName == null) {
            side.teamName = side.clubName;
        }
        return side;
    }

    /**
     * Innings scores from whichever of the live payload and the uploaded match came last and has
     * innings.
     */
    private static void fillInnings(MatchRecord match, Side home, Side away) {
        if (liveInningsShown(match)) {
            for (JsonNode innings : match.live.path("innings")) {
                Side batting = battedLive(innings, home, away) ? home : away;
                batting.innings.add(score(innings.path("runs").asInt(), innings.path("wickets").asInt(),
                        innings.path("overs").asInt(), innings.path("overBalls").asInt()));
            }
        } else if (match.upload != null) {
            int ballsPerOver = match.upload.path("match_type").path("balls_per_over").asInt(6);
            for (JsonNode innings : match.upload.path("innings")) {
                // over_overs is the index of the current over and over_balls its legal balls
                int overs = innings.path("over_overs").asInt();
                int balls = innings.path("over_balls").asInt();
                if (balls >= ballsPerOver) {
                    overs++;
                    balls = 0;
                }
                String battingRef = text(innings.path("batting_team"));
                Side batting = battingRef != null && battingRef.equals(home.localRef) ? home : away;
                batting.innings.add(score(innings.path("points").asInt(), innings.path("wickets").asInt(), overs, balls));
            }
        }
    }

    /**
     * Whether the innings shown are the live payload's: it has some, and came after the last
     * upload or the upload has none.
     */
    private static boolean liveInningsShown(MatchRecord match) {
        JsonNode liveInnings = match.live == null ? null : match.live.path("innings");
        boolean uploadInnings = match.upload != null && match.upload.path("innings").size() > 0;
        return liveInnings != null && liveInnings.size() > 0 && (match.liveNewer || !uploadInnings);
    }

    /**
     * Whether the home side batted a live innings: by team id, else by name.
     */
    private static boolean battedLive(JsonNode innings, Side home, Side away) {
        Long battingId = longOrNull(innings.path("battingTeamId"));
        if (battingId != null && (battingId.equals(home.teamId) || battingId.equals(away.teamId))) {
            return battingId.equals(home.teamId);
        }
        String name = text(innings.path("battingTeam"));
        if (name == null) {
            return false;
        }
        if (name.equalsIgnoreCase(home.teamName) || name.equalsIgnoreCase(home.clubName)) {
            return true;
        }
        if (name.equalsIgnoreCase(away.teamName) || name.equalsIgnoreCase(away.clubName)) {
            return false;
        }
        return containsIgnoreCase(name, home.teamName) || containsIgnoreCase(name, home.clubName);
    }

    private static ObjectNode score(int runs, int wickets, int overs, int balls) {
        ObjectNode score = obj();
        score.put("runs", runs);
        score.put("wickets", wickets);
        score.put("overs", overs);
        score.put("over_balls", balls);
        return score;
    }

    private static Long fromEither(MatchRecord match, String uploadKey, String liveKey) {
        Long value = match.upload == null ? null : longOrNull(match.upload.path(uploadKey));
        if (value == null && match.live != null) {
            value = longOrNull(match.live.path(liveKey));
        }
        return value;
    }

    private static Long groundId(MatchRecord match) {
        return fromEither(match, "ground_id", "ground_id");
    }

    private static Long regionId(MatchRecord match) {
        Long region = fromEither(match, "parent_id", "locationId");
        if (region == null && match.live != null) {
            region = longOrNull(match.live.path("parent_id"));
        }
        return region;
    }

    private String groundName(MatchRecord match) {
        return server.entities.name("grounds", groundId(match));
    }

    private String locationName(MatchRecord match) {
        String name = server.entities.regionName(regionId(match));
        if (name == null && match.live != null) {
            name = text(match.live.path("location"));
        }
        return name;
    }

    private static String matchTypeName(MatchRecord match) {
        String name = match.upload == null ? null : text(match.upload.path("match_type").path("name"));
        if (name == null && match.live != null) {
            name = text(match.live.path("match_type"));
        }
        return name;
    }

    /**
     * The first played date, else the day live scoring reported, else today.
     */
    private static String primaryDate(MatchRecord match) {
        for (ObjectNode source : Arrays.asList(match.upload, match.live)) {
            if (source != null) {
                String date = text(source.path("played_dates").path(0).path("date"));
                if (date != null) {
                    return date;
                }
            }
        }
        if (match.live != null && match.live.path("matchTime").canConvertToLong()) {
            return StandInServer.day(match.live.path("matchTime").asLong() * 1000);
        }
        return StandInServer.day(System.currentTimeMillis());
    }

    // ---- fixtures ----------------------------------------------------------------------------

    /**
     * POST /organiser/fixtures.json, the organisers' own route (fixtures are made by competition
     * organisers, not by the app), signed in as the app signs in: {"competition": {"name",
     * "competition_match_level_id": 11..14}, "draw": name, "round": n, "home_team_id",
     * "away_team_id", "ground_id", "match_type_id" (held teams, ground and match rules), "starts_at",
     * "ends_at" (yyyy-MM-dd'T'HH:mm:ss'Z'), "result_types": [{"name", "result_category_id"}]}. A
     * competition is known by its name and a draw by its name in it; result types replace the draw's
     * and are needed for a new draw. Answers with the fixture as /api/fixtures/{id}.json shows it.
     */
    Reply postFixture(Call call) {
        Accounts.User organiser = server.accounts.requireSession(call);
        JsonNode body = call.json();
        String competitionName = text(body.path("competition").path("name"));
        int level = body.path("competition").path("competition_match_level_id").asInt();
        String drawName = text(body.path("draw"));
        if (competitionName == null || competitionName.trim().isEmpty() || !LEVELS.containsKey(level)
                || drawName == null || drawName.trim().isEmpty()) {
            throw invalid("A fixture needs a competition name, a competition_match_level_id of 11 to 14 and a draw.");
        }
        Entities.Entity home = held("teams", body.path("home_team_id"));
        Entities.Entity away = held("teams", body.path("away_team_id"));
        if (clubOf(home) == null || clubOf(away) == null) {
            throw invalid("Both teams need a held club.");
        }
        Entities.Entity ground = held("grounds", body.path("ground_id"));
        Entities.Entity matchType = held("predefined_match_rules", body.path("match_type_id"));
        String startsAt = text(body.path("starts_at"));
        String endsAt = text(body.path("ends_at"));
        try {
            if (Instant.parse(startsAt).isAfter(Instant.parse(endsAt))) {
                throw invalid("The fixture ends before it starts.");
            }
        } catch (NullPointerException | DateTimeParseException e) {
            throw invalid("starts_at and ends_at must read yyyy-MM-dd'T'HH:mm:ss'Z'.");
        }
        Competition competition = competitions.get(competitionName);
        if (competition != null && competition.level != level) {
            throw invalid("The competition " + competitionName + " is of level " + competition.level + ".");
        }
        JsonNode resultTypes = body.path("result_types");
        boolean newDraw = competition == null || !competition.drawIds.containsKey(drawName);
        if (newDraw && resultTypes.size() == 0) {
            throw invalid("A new draw needs its result_types.");
        }
        if (competition == null) {
            competition = new Competition(server.nextId(), competitionName, level);
            competitions.put(competitionName, competition);
        }
        if (newDraw) {
            competition.drawIds.put(drawName, server.nextId());
        }
        if (resultTypes.size() > 0) {
            ArrayNode types = arr();
            for (JsonNode type : resultTypes) {
                String name = text(type.path("name"));
                if (name == null || !type.path("result_category_id").isIntegralNumber()) {
                    throw invalid("A result type needs a name and a result_category_id.");
                }
                ObjectNode held = types.addObject();
                held.put("id", server.nextId());
                held.put("name", name);
                held.put("result_category_id", type.path("result_category_id").asInt());
            }
            competition.resultTypes.put(competition.drawIds.get(drawName), types);
        }
        Fixture fixture = new Fixture(server.nextId(), organiser.id, competition, drawName,
                body.path("round").asInt(1), home, away, ground, matchType, startsAt, endsAt);
        fixtures.put(fixture.id, fixture);
        return Reply.created(fixtureJson(fixture));
    }

    private Entities.Entity held(String kind, JsonNode id) {
        Long entityId = longOrNull(id);
        Entities.Entity entity = entityId == null ? null : server.entities.get(kind, entityId);
        if (entity == null) {
            throw invalid("No " + kind + " is held with the id " + id + ".");
        }
        return entity;
    }

    /**
     * The held fixture a match names, or null.
     */
    private Fixture fixtureOf(MatchRecord match) {
        Long id = fromEither(match, "fixture_id", "fixture_id");
        return id == null ? null : fixtures.get(id);
    }

    /**
     * A fixture is started once a match of it went live or got past not started.
     */
    private boolean started(Fixture fixture) {
        for (MatchRecord match : matches.values()) {
            if (fixtureOf(match) == fixture && (match.live != null || match.status > NOT_STARTED)) {
                return true;
            }
        }
        return false;
    }

    private Entities.Entity clubOf(Entities.Entity team) {
        return server.entities.get("groups", team.fields.path("group_id").asLong());
    }

    private String clubName(Entities.Entity team) {
        return server.entities.name("groups", team.fields.path("group_id").asLong());
    }

    private ObjectNode listItem(Fixture fixture) {
        ObjectNode item = obj();
        item.put("id", fixture.id);
        item.put("title", clubName(fixture.home) + " v " + clubName(fixture.away));
        item.put("subtitle", fixture.competition.name + ", " + fixture.drawName);
        item.put("starts_at", fixture.startsAt.substring(0, "yyyy-MM-dd".length()));
        return item;
    }

    /**
     * The full fixture, as the app's CricHQFixture reads it: the teams with their clubs and the
     * players held in them, the ground, the match rules, all in the API layout.
     */
    private ObjectNode fixtureJson(Fixture fixture) {
        ObjectNode result = obj();
        ObjectNode competition = result.putObject("competition");
        competition.put("id", fixture.competition.id);
        competition.put("name", fixture.competition.name);
        competition.put("competition_match_level_id", fixture.competition.level);
        result.putObject("draw").put("id", fixture.drawId).put("name", fixture.drawName);
        result.putObject("round").put("number", fixture.round);
        ObjectNode item = listItem(fixture);
        ObjectNode place = item.putArray("date_locations").addObject();
        place.put("starts_at", fixture.startsAt);
        place.put("ends_at", fixture.endsAt);
        place.putObject("pitch").set("ground", server.entities.api(fixture.ground, true));
        result.set("fixture", item);
        result.set("home", fixtureSide(fixture.home));
        result.set("away", fixtureSide(fixture.away));
        result.set("match_type", server.entities.api(fixture.matchType, true));
        result.putArray("officials");
        return result;
    }

    private ObjectNode fixtureSide(Entities.Entity team) {
        ObjectNode side = obj();
        side.set("club", server.entities.api(clubOf(team), true));
        ObjectNode teamJson = server.entities.api(team, true);
        ArrayNode players = teamJson.putArray("players");
        for (Entities.Entity player : playersOf(team.id)) {
            players.add(server.entities.api(player, true));
        }
        side.set("team", teamJson);
        return side;
    }

    /**
     * The players held in a team (none for a team that isn't held).
     */
    private List<Entities.Entity> playersOf(Long teamId) {
        List<Entities.Entity> players = new ArrayList<>();
        for (Entities.Entity player : server.entities.all("players")) {
            for (JsonNode id : player.fields.path("team_ids")) {
                if (teamId != null && id.asLong() == teamId) {
                    players.add(player);
                }
            }
        }
        return players;
    }

    /**
     * GET /api/new_fixtures.json/?page=N: the fixtures not started yet that the caller organised or
     * whose home or away team is theirs, in the order posted.
     */
    Reply fixtures(Call call) {
        Accounts.User user = server.accounts.requireSession(call);
        List<ObjectNode> items = new ArrayList<>();
        for (Fixture fixture : fixtures.values()) {
            if ((fixture.organiserId == user.id || fixture.home.ownerId == user.id || fixture.away.ownerId == user.id)
                    && !started(fixture)) {
                items.add(listItem(fixture));
            }
        }
        return Reply.ok(StandInServer.pgPage(items, call.page()));
    }

    /**
     * GET /api/fixtures/{id}.json
     */
    Reply fixture(Call call) {
        server.accounts.requireSession(call);
        Fixture fixture = fixtures.get(call.id(1));
        if (fixture == null) {
            throw notFound();
        }
        return Reply.ok(fixtureJson(fixture));
    }

    /**
     * GET /api/v2/private/competitions/{cid}/draws/{did}/result_types: the draw's result types,
     * grouped by their category.
     */
    Reply resultTypes(Call call) {
        server.accounts.requireSession(call);
        ArrayNode types = null;
        for (Competition competition : competitions.values()) {
            if (competition.id == call.id(1)) {
                types = competition.resultTypes.get(call.id(2));
            }
        }
        if (types == null) {
            throw notFound();
        }
        Map<Integer, ObjectNode> categories = new TreeMap<>();
        for (JsonNode type : types) {
            int category = type.path("result_category_id").asInt();
            if (!categories.containsKey(category)) {
                categories.put(category, obj().put("id", category));
                categories.get(category).putArray("result_types");
            }
            categories.get(category).withArray("result_types").add(type);
        }
        ObjectNode result = obj();
        result.putArray("result_categories").addAll(categories.values());
        return Reply.ok(result);
    }

    // ---- statistics and followers' news -----------------------------------------------------

    /**
     * The matches whose live scorecards are held, for the player statistics.
     */
    List<Played> played() {
        List<Played> played = new ArrayList<>();
        for (MatchRecord match : matches.values()) {
            if (match.live != null && match.live.path("scorecards").size() > 0) {
                Fixture fixture = fixtureOf(match);
                int ballsPerOver = match.upload == null ? 6 : match.upload.path("match_type").path("balls_per_over").asInt(6);
                played.add(new Played(match.live.path("scorecards"), String.valueOf(matchTypeName(match)),
                        fixture == null ? null : fixture.competition.level, primaryDate(match).substring(0, 4), ballsPerOver));
            }
        }
        return played;
    }

    private void announceEnd(Call call, MatchRecord match, boolean wasEnded) {
        if (!wasEnded && ended(match)) {
            announce(call, match, MATCH_COMPLETE);
        }
    }

    /**
     * Tells each user who follows a player of either team (held in it, or in the scorecards) or
     * follows the scorer that the match started or ended: a notification, and at the end an item
     * in their news feed, about the one they follow. Team names read "club, team", as the feed
     * shows them.
     */
    private void announce(Call call, MatchRecord match, String verb) {
        Side home = side(match, true);
        Side away = side(match, false);
        Set<Long> players = new LinkedHashSet<>();
        for (Side side : Arrays.asList(home, away)) {
            for (Entities.Entity player : playersOf(side.teamId)) {
                players.add(player.id);
            }
        }
        if (match.live != null) {
            for (JsonNode card : match.live.path("scorecards")) {
                for (JsonNode row : card.path("batting").path("players")) {
                    players.add(row.path("id").asLong());
                }
                for (JsonNode row : card.path("bowling").path("players")) {
                    players.add(row.path("id").asLong());
                }
            }
        }
        ObjectNode object = obj();
        ObjectNode about = object.putObject("match");
        about.put("id", match.id);
        about.put("is_live", match.liveActive);
        about.putArray("dates").add(primaryDate(match));
        String resultString = match.upload == null ? null : text(match.upload.path("match_result").path("result_string"));
        about.put("result_string", resultString == null ? "" : resultString);
        for (Side side : Arrays.asList(home, away)) {
            ObjectNode team = obj();
            team.put("displayName", side.clubName + ", " + side.teamName);
            Entities.Entity club = side.clubId == null ? null : server.entities.get("groups", side.clubId);
            team.putObject("image").put("url", server.feed.pictureUrl(call, club == null ? null
                    : text(club.fields.path("image_url")), "club-" + side.clubId));
            about.putObject(side == home ? "home" : "away").put("displayName", team.path("displayName").asText());
            object.set(side == home ? "homeTeam" : "awayTeam", team);
        }
        for (Map.Entry<Accounts.User, Accounts.Follow> follower
                : server.accounts.followersOf(players, match.ownerId).entrySet()) {
            Accounts.Follow follow = follower.getValue();
            ObjectNode actor = obj();
            actor.put("id", follow.entityId);
            actor.put("objectType", follow.type);
            String imageUrl = null;
            if (Accounts.PLAYER.equals(follow.type)) {
                Entities.Entity player = server.entities.get("players", follow.entityId);
                actor.put("displayName", Entities.searchText(player));
                imageUrl = text(player.fields.path("image_url"));
            } else {
                actor.put("displayName", server.accounts.user(follow.entityId).displayName());
            }
            actor.putObject("image").put("url", server.feed.pictureUrl(call, imageUrl,
                    follow.type.toLowerCase() + "-" + follow.entityId));
            server.feed.matchNews(follower.getKey(), verb, actor, object, MATCH_COMPLETE.equals(verb));
        }
    }
}
