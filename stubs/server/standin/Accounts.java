// Part of the stand-in for the app's servers (see StandInServer): users, sign-in tokens, feed claim
// tokens, follows and the public profiles built from them, and player statistics summed from the
// scorecards held.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import static standin.StandInServer.Call;
import static standin.StandInServer.Reply;
import static standin.StandInServer.arr;
import static standin.StandInServer.fail;
import static standin.StandInServer.notFound;
import static standin.StandInServer.obj;
import static standin.StandInServer.text;
import static standin.StandInServer.unauthorized;

/**
 * Session requests carry X-User-Email and X-User-Token, feed requests CricHQ-Auth with a claim
 * token; an unknown or stale one gets 401, which sends the app down its re-login or claim-token
 * path.
 */
final class Accounts {

    static final String PLAYER = "Player";
    static final String USER = "User";
    private static final long CLAIM_TOKEN_LIFETIME_MILLIS = 24L * 60 * 60 * 1000;

    static final class User {
        final long id;
        final String email;
        String firstName;
        String lastName = "";
        String notificationsToken;
        final Set<String> tokens = new LinkedHashSet<>();
        /**
         * Held in the layout the notifications screen reads, made by the news of followed matches.
         */
        final List<ObjectNode> notifications = new ArrayList<>();

        User(long id, String email) {
            this.id = id;
            this.email = email;
            int at = email.indexOf('@');
            firstName = at > 0 ? email.substring(0, at) : email;
        }

        String displayName() {
            return (firstName + " " + lastName).trim();
        }
    }

    private static final class ClaimToken {
        final User user;
        final long expiresMillis;

        ClaimToken(User user, long expiresMillis) {
            this.user = user;
            this.expiresMillis = expiresMillis;
        }
    }

    /**
     * A user following a player or another user.
     */
    static final class Follow {
        final long followerId;
        final String type;
        final long entityId;

        Follow(long followerId, String type, long entityId) {
            this.followerId = followerId;
            this.type = type;
            this.entityId = entityId;
        }

        boolean is(long follower, String entityType, long id) {
            return followerId == follower && type.equals(entityType) && entityId == id;
        }
    }

    private final StandInServer server;
    private final Map<String, User> usersByEmail = new HashMap<>();
    private final Map<Long, User> usersById = new LinkedHashMap<>();
    private final Map<String, User> usersByToken = new HashMap<>();
    private final Map<String, ClaimToken> claimTokens = new HashMap<>();
    private final List<Follow> follows = new ArrayList<>();
    private long nextUserId = 1;

    Accounts(StandInServer server) {
        this.server = server;
    }

    // ---- authentication ----------------------------------------------------------------------

    /**
     * The signed-in user of a session request, or null.
     */
    User sessionUser(Call call) {
        String email = call.header("X-User-Email");
        User user = usersByToken.get(call.header("X-User-Token"));
        return user != null && email != null && user.email.equalsIgnoreCase(email) ? user : null;
    }

    User requireSession(Call call) {
        User user = sessionUser(call);
        if (user == null) {
            throw unauthorized();
        }
        return user;
    }

    /**
     * The user whose claim token a feed request carries.
     */
    User requireFeedUser(Call call) {
        String token = call.header("CricHQ-Auth");
        ClaimToken claim = token == null ? null : claimTokens.get(token);
        if (claim == null || claim.expiresMillis < System.currentTimeMillis()) {
            throw unauthorized();
        }
        return claim.user;
    }

    User user(long id) {
        return usersById.get(id);
    }

    // ---- account and session -----------------------------------------------------------------

    /**
     * POST /api/v2/private/login.json {"user": {email, password}}. The first sign-in of an e-mail
     * registers it; each sign-in hands out a new token, the older ones stay good until logout.
     */
    Reply login(Call call) {
        JsonNode credentials = call.json().path("user");
        String email = text(credentials.path("email"));
        String password = text(credentials.path("password"));
        if (email == null || email.trim().isEmpty() || password == null || password.isEmpty()) {
            throw fail(401, 3, "Enter your e-mail and password.");
        }
        email = email.trim();
        String key = email.toLowerCase(Locale.ROOT);
        // The password is only checked for being non-empty and is never stored or compared, so any
        // password signs in to an e-mail, and an unknown e-mail is registered on the spot; the
        // app's real servers check the password.
        User user = usersByEmail.get(key);
        if (user == null) {
            user = new User(nextUserId++, email);
            usersByEmail.put(key, user);
            usersById.put(user.id, user);
        }
        String token = StandInServer.newToken();
        user.tokens.add(token);
        usersByToken.put(token, user);

        ObjectNode result = userJson(user);
        result.put("token", token);
        result.put("has_claimed_player", false);
        return Reply.ok(result);
    }

    /**
     * POST /api/v2/private/register.json {"user": {first_name, last_name, email, password}}: a new
     * user with these names, answered as login answers. An e-mail that has an account gets 422 with
     * response code 5, whose message the app shows.
     */
    Reply register(Call call) {
        JsonNode details = call.json().path("user");
        String email = text(details.path("email"));
        String password = text(details.path("password"));
        String firstName = text(details.path("first_name"));
        String lastName = text(details.path("last_name"));
        if (email == null || email.trim().isEmpty() || password == null || password.isEmpty()
                || firstName == null || firstName.trim().isEmpty() || lastName == null || lastName.trim().isEmpty()) {
            throw StandInServer.invalid("Enter your first and last name, e-mail and password.");
        }
        String key = email.trim().toLowerCase(Locale.ROOT);
        if (usersByEmail.containsKey(key)) {
            throw fail(422, 5, "An account with this email already exists");
        }
        User user = new User(nextUserId++, email.trim());
        user.firstName = firstName.trim();
        user.lastName = lastName.trim();
        usersByEmail.put(key, user);
        usersById.put(user.id, user);
        return login(call);
    }

    /**
     * GET /api/v2/private/user.json. The stand-in holds no pictures, so both URLs are null.
     */
    Reply showUser(Call call) {
        ObjectNode result = userJson(requireSession(call));
        result.putNull("cover_image_url");
        result.putNull("avatar_profile");
        return Reply.ok(result);
    }

    private static ObjectNode userJson(User user) {
        ObjectNode result = obj();
        result.put("id", user.id);
        result.put("first_name", user.firstName);
        result.put("last_name", user.lastName);
        result.put("email", user.email);
        return result;
    }

    /**
     * GET /api/v2/private/user/claim_token.json: {"token": "<JSON text with user_id and expires>"};
     * the app sends that text back verbatim as CricHQ-Auth.
     */
    Reply claimToken(Call call) {
        User user = requireSession(call);
        long expires = System.currentTimeMillis() + CLAIM_TOKEN_LIFETIME_MILLIS;
        ObjectNode claim = obj();
        claim.put("user_id", user.id);
        claim.put("expires", StandInServer.seconds(expires));
        claim.put("key", StandInServer.newToken());
        String token = claim.toString();
        claimTokens.put(token, new ClaimToken(user, expires));
        ObjectNode result = obj();
        result.put("token", token);
        return Reply.ok(result);
    }

    /**
     * POST /api/v2/private/logout.json: the token used stops working.
     */
    Reply logout(Call call) {
        User user = requireSession(call);
        String token = call.header("X-User-Token");
        user.tokens.remove(token);
        usersByToken.remove(token);
        return Reply.ok(obj());
    }

    /**
     * POST /api/send_password_reset_email.json with the address in X-User-Email. The stand-in
     * sends no mail; any account may ask.
     */
    Reply passwordReset(Call call) {
        String email = call.header("X-User-Email");
        if (email == null || email.trim().isEmpty()) {
            throw StandInServer.invalid("Enter your e-mail.");
        }
        return Reply.ok(obj());
    }

    /**
     * POST /api/register_notifications.json {"notifications_token": ...}: kept on the user.
     */
    Reply registerNotifications(Call call) {
        User user = requireSession(call);
        user.notificationsToken = text(call.json().path("notifications_token"));
        return Reply.ok(obj());
    }

    // ---- follows -----------------------------------------------------------------------------

    /**
     * POST /api/v2/private/follow.json?entity_id=..&entity_type=Player|User
     */
    Reply follow(Call call) {
        User user = requireSession(call);
        String type = followType(call.param("entity_type"));
        long id = followedId(call, call.param("entity_id"));
        requireFollowable(type, id);
        boolean known = false;
        for (Follow follow : follows) {
            known |= follow.is(user.id, type, id);
        }
        if (!known) {
            follows.add(new Follow(user.id, type, id));
        }
        return Reply.ok(obj());
    }

    /**
     * DELETE /api/v2/private/follow/{id}?entity_id={id}&entity_type=Player|User
     */
    Reply unfollow(Call call) {
        User user = requireSession(call);
        String type = followType(call.param("entity_type"));
        long id = followedId(call, call.part(1));
        follows.removeIf(follow -> follow.is(user.id, type, id));
        return Reply.ok(obj());
    }

    private static String followType(String type) {
        if (PLAYER.equalsIgnoreCase(type)) {
            return PLAYER;
        }
        if (USER.equalsIgnoreCase(type)) {
            return USER;
        }
        throw StandInServer.invalid("entity_type must be Player or User.");
    }

    private static long followedId(Call call, String id) {
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            throw StandInServer.invalid("entity_id must be a number.");
        }
    }

    private void requireFollowable(String type, long id) {
        boolean exists = PLAYER.equals(type) ? server.entities.get("players", id) != null : usersById.containsKey(id);
        if (!exists) {
            throw notFound();
        }
    }

    private int followerCount(String type, long id) {
        int count = 0;
        for (Follow follow : follows) {
            if (follow.type.equals(type) && follow.entityId == id) {
                count++;
            }
        }
        return count;
    }

    private int followingCount(long userId) {
        int count = 0;
        for (Follow follow : follows) {
            if (follow.followerId == userId) {
                count++;
            }
        }
        return count;
    }

    private boolean follows(User viewer, String type, long id) {
        if (viewer != null) {
            for (Follow follow : follows) {
                if (follow.is(viewer.id, type, id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The users a user follows, for the news feed.
     */
    List<Long> followedUserIds(long userId) {
        List<Long> ids = new ArrayList<>();
        for (Follow follow : follows) {
            if (follow.followerId == userId && follow.type.equals(USER)) {
                ids.add(follow.entityId);
            }
        }
        return ids;
    }

    /**
     * The users who follow any of these players or this user, each with the first of them they
     * follow.
     */
    Map<User, Follow> followersOf(Set<Long> playerIds, long userId) {
        Map<User, Follow> followers = new LinkedHashMap<>();
        for (Follow follow : follows) {
            boolean followed = PLAYER.equals(follow.type) ? playerIds.contains(follow.entityId) : follow.entityId == userId;
            if (followed && !followers.containsKey(usersById.get(follow.followerId))) {
                followers.put(usersById.get(follow.followerId), follow);
            }
        }
        return followers;
    }

    // ---- profiles ----------------------------------------------------------------------------

    ObjectNode playerProfile(Entities.Entity player, User viewer) {
        ObjectNode profile = obj();
        profile.put("id", player.id);
        profile.put("title", Entities.searchText(player));
        profile.putNull("subtitle");
        profile.put("entity_type", PLAYER);
        profile.put("entity_type_name", PLAYER);
        profile.put("image_profile_url", "");
        profile.put("cover_image_url", "");
        profile.put("profile_feed_id", Feed.playerFeedId(player.id));
        profile.put("following_count", 0);
        profile.put("followers_count", followerCount(PLAYER, player.id));
        profile.put("followed_by_user?", follows(viewer, PLAYER, player.id));
        profile.put("entity_is_user?", false);
        profile.put("verification_level", 0);
        profile.put("professional", false);
        return profile;
    }

    ObjectNode fanProfile(User user, User viewer) {
        ObjectNode profile = obj();
        profile.put("id", user.id);
        profile.put("title", user.displayName());
        profile.putNull("subtitle");
        profile.put("entity_type", USER);
        profile.put("entity_type_name", "Fan");
        profile.put("image_profile_url", "");
        profile.put("cover_image_url", "");
        profile.put("profile_feed_id", Feed.userFeedId(user.id));
        profile.put("following_count", followingCount(user.id));
        profile.put("followers_count", followerCount(USER, user.id));
        profile.put("followed_by_user?", follows(viewer, USER, user.id));
        profile.put("entity_is_user?", viewer != null && viewer.id == user.id);
        profile.putNull("player_id");
        return profile;
    }

    /**
     * GET /api/v2/public/{players|fans}/{id}.json
     */
    Reply showProfile(Call call) {
        User viewer = requireSession(call);
        long id = call.id(2);
        if ("players".equals(call.part(1))) {
            Entities.Entity player = server.entities.get("players", id);
            if (player == null) {
                throw notFound();
            }
            return Reply.ok(playerProfile(player, viewer));
        }
        User user = usersById.get(id);
        if (user == null) {
            throw notFound();
        }
        return Reply.ok(fanProfile(user, viewer));
    }

    /**
     * GET /api/v2/public/{players|fans}/{id}/{followings|followers}.json?page=N. Players follow
     * nobody.
     */
    Reply followList(Call call) {
        User viewer = requireSession(call);
        String type = "players".equals(call.part(1)) ? PLAYER : USER;
        long id = call.id(2);
        boolean followers = "followers".equals(call.part(3));
        List<ObjectNode> profiles = new ArrayList<>();
        for (Follow follow : follows) {
            if (followers && follow.type.equals(type) && follow.entityId == id) {
                profiles.add(fanProfile(usersById.get(follow.followerId), viewer));
            } else if (!followers && USER.equals(type) && follow.followerId == id) {
                if (PLAYER.equals(follow.type)) {
                    Entities.Entity player = server.entities.get("players", follow.entityId);
                    if (player != null) {
                        profiles.add(playerProfile(player, viewer));
                    }
                } else {
                    profiles.add(fanProfile(usersById.get(follow.entityId), viewer));
                }
            }
        }
        return Reply.ok(StandInServer.metaPage(profiles, call.page()));
    }

    /**
     * GET /api/v2/public/players/featured.json?page=N: the players held, as profiles.
     */
    Reply featuredPlayers(Call call) {
        User viewer = requireSession(call);
        List<ObjectNode> profiles = new ArrayList<>();
        for (Entities.Entity player : server.entities.all("players")) {
            profiles.add(playerProfile(player, viewer));
        }
        return Reply.ok(StandInServer.metaPage(profiles, call.page()));
    }

    /**
     * GET /api/v2/public/search.json?page=N&indexes[]=players&verified=true&query=..: players
     * held whose name holds the query. No player here is verified, so "verified" is not applied.
     */
    Reply searchPlayers(Call call) {
        requireSession(call);
        List<ObjectNode> players = new ArrayList<>();
        for (Entities.Entity player : server.entities.matching("players", call.param("query"))) {
            players.add(server.entities.cloud(player, false));
        }
        return Reply.ok(StandInServer.metaPage(players, call.page()));
    }

    /**
     * GET /api/v2/public/statistics.json?entity_id=..&entity_type=player&stats_type=..: a player's
     * figures, summed from the batting and bowling rows of the live scorecards held. stats_type
     * competition_match_level_collection: Career, then each level he played at;
     * season_collection&competition_match_level=..: his seasons (years) there, newest first;
     * batting or bowling, with is_career=1 or competition_match_level and season_string='year':
     * one row per match type, in the same order for both.
     */
    Reply statistics(Call call) {
        long playerId;
        try {
            playerId = Long.parseLong(call.param("entity_id"));
        } catch (NumberFormatException e) {
            throw StandInServer.invalid("entity_id must be a number.");
        }
        String type = String.valueOf(call.param("stats_type"));
        String levelParam = call.param("competition_match_level");
        String season = call.param("season_string");
        boolean career = "1".equals(call.param("is_career"));
        Map<String, List<Appearance>> byMatchType = new LinkedHashMap<>();
        Set<Integer> levels = new TreeSet<>(Collections.reverseOrder());
        Set<String> seasons = new TreeSet<>(Collections.reverseOrder());
        boolean played = false;
        for (Matches.Played match : server.matches.played()) {
            Appearance appearance = new Appearance(match, playerId);
            if (appearance.batting.isEmpty() && appearance.bowling.isEmpty()) {
                continue;
            }
            played = true;
            boolean atLevel = match.level != null && String.valueOf(match.level).equals(levelParam);
            if (match.level != null) {
                levels.add(match.level);
            }
            if (atLevel) {
                seasons.add(match.season);
            }
            if (career || atLevel && season != null && season.replace("'", "").equals(match.season)) {
                byMatchType.computeIfAbsent(match.matchType, key -> new ArrayList<>()).add(appearance);
            }
        }
        ArrayNode result = arr();
        switch (type) {
            case "competition_match_level_collection":
                if (played) {
                    result.addObject().put("competition_level_id", "career").put("tab_description", "Career");
                }
                for (int level : levels) {
                    result.addObject().put("competition_level_id", String.valueOf(level))
                            .put("tab_description", Matches.LEVELS.get(level));
                }
                break;
            case "season_collection":
                for (String year : seasons) {
                    result.addObject().put("season_id", year).put("std_season_name", year);
                }
                break;
            case "batting":
            case "bowling":
                for (Map.Entry<String, List<Appearance>> entry : byMatchType.entrySet()) {
                    result.add("batting".equals(type) ? batting(entry.getKey(), entry.getValue())
                            : bowling(entry.getKey(), entry.getValue()));
                }
                break;
            default:
                throw StandInServer.invalid("Unknown stats_type.");
        }
        return Reply.ok(result);
    }

    /**
     * A player's rows in one match, and the catches and stumpings the how-out texts of the other
     * side's innings give him (by his scorecard name).
     */
    private static final class Appearance {
        final List<JsonNode> batting = new ArrayList<>();
        final List<JsonNode> bowling = new ArrayList<>();
        final int ballsPerOver;
        int catches;
        int stumpings;

        Appearance(Matches.Played played, long playerId) {
            ballsPerOver = played.ballsPerOver;
            String name = null;
            for (JsonNode card : played.scorecards) {
                for (String side : new String[] {"batting", "bowling"}) {
                    for (JsonNode row : card.path(side).path("players")) {
                        if (row.path("id").asLong() == playerId) {
                            ("batting".equals(side) ? batting : bowling).add(row);
                            name = scorecardName(row.path("name").asText());
                        }
                    }
                }
            }
            for (JsonNode card : played.scorecards) {
                for (JsonNode row : card.path("batting").path("players")) {
                    String howOut = row.path("howOutText").asText();
                    String fielder = howOut.startsWith("c & b ") ? howOut.substring("c & b ".length())
                            : howOut.matches("(c|st) .+ b .+") ? howOut.substring(howOut.indexOf(' ') + 1, howOut.lastIndexOf(" b "))
                            : null;
                    if (name != null && fielder != null && name.equals(scorecardName(fielder))
                            && row.path("id").asLong() != playerId) {
                        if (howOut.startsWith("st ")) {
                            stumpings++;
                        } else {
                            catches++;
                        }
                    }
                }
            }
        }

        /**
         * A name without the captain's and keeper's marks.
         */
        private static String scorecardName(String name) {
            return name.replaceAll("[^\\p{L}\\p{N} '.-]", "").trim();
        }
    }

    private static boolean notOut(JsonNode battingRow) {
        String howOut = battingRow.path("howOutText").asText().toLowerCase(Locale.ROOT);
        return howOut.isEmpty() || howOut.equals("not out") || howOut.startsWith("retired") && !howOut.equals("retired out");
    }

    private static String perUnit(double amount, int units) {
        return units > 0 ? String.format(Locale.US, "%.2f", amount / units) : "-";
    }

    private static ObjectNode batting(String matchType, List<Appearance> appearances) {
        int innings = 0, runs = 0, balls = 0, notOuts = 0, hundreds = 0, fifties = 0, fours = 0, sixes = 0;
        int catches = 0, stumpings = 0, best = -1;
        boolean bestNotOut = false;
        for (Appearance appearance : appearances) {
            catches += appearance.catches;
            stumpings += appearance.stumpings;
            for (JsonNode row : appearance.batting) {
                int score = row.path("runs").asInt();
                boolean notOut = notOut(row);
                innings++;
                runs += score;
                balls += row.path("balls").asInt();
                fours += row.path("fours").asInt();
                sixes += row.path("sixes").asInt();
                notOuts += notOut ? 1 : 0;
                hundreds += score >= 100 ? 1 : 0;
                fifties += score >= 50 && score < 100 ? 1 : 0;
                if (score > best || score == best && notOut) {
                    best = score;
                    bestNotOut = notOut;
                }
            }
        }
        ObjectNode row = obj();
        row.put("matches", appearances.size());
        row.put("innings", innings);
        row.put("total_runs", runs);
        row.put("highest_score", best < 0 ? "-" : best + (bestNotOut ? "*" : ""));
        row.put("not_out", notOuts);
        row.put("centuries", hundreds);
        row.put("fifties", fifties);
        row.put("fours", fours);
        row.put("sixes", sixes);
        row.put("catches", catches);
        row.put("stumpings", stumpings);
        row.put("strike_rate", perUnit(100.0 * runs, balls));
        row.put("display_name", matchType);
        row.put("average_runs", perUnit(runs, innings - notOuts));
        return row;
    }

    private static ObjectNode bowling(String matchType, List<Appearance> appearances) {
        int innings = 0, balls = 0, wickets = 0, runs = 0, fourWickets = 0, fiveWickets = 0, tenWickets = 0;
        double overs = 0;
        int[] bestInnings = null;
        int[] bestMatch = null;
        for (Appearance appearance : appearances) {
            int[] match = {0, 0};
            for (JsonNode row : appearance.bowling) {
                // Overs read "3.2": overs, then balls
                String[] played = row.path("overs").asText("0").split("\\.");
                int bowled = Integer.parseInt(played[0]) * appearance.ballsPerOver
                        + (played.length > 1 ? Integer.parseInt(played[1]) : 0);
                int[] figures = {row.path("wickets").asInt(), row.path("runs").asInt()};
                innings++;
                balls += bowled;
                overs += bowled / (double) appearance.ballsPerOver;
                wickets += figures[0];
                runs += figures[1];
                fourWickets += figures[0] == 4 ? 1 : 0;
                fiveWickets += figures[0] >= 5 ? 1 : 0;
                bestInnings = better(figures, bestInnings);
                match[0] += figures[0];
                match[1] += figures[1];
            }
            if (!appearance.bowling.isEmpty()) {
                tenWickets += match[0] >= 10 ? 1 : 0;
                bestMatch = better(match, bestMatch);
            }
        }
        ObjectNode row = obj();
        row.put("matches", appearances.size());
        row.put("innings", innings);
        row.put("balls_bowled", balls);
        row.put("total_wickets", wickets);
        row.put("runs", runs);
        row.put("four_fa", fourWickets);
        row.put("five_fa", fiveWickets);
        row.put("ten_fa", tenWickets);
        row.put("display_name", matchType);
        row.put("average", perUnit(runs, wickets));
        row.put("economy", overs > 0 ? String.format(Locale.US, "%.2f", runs / overs) : "-");
        row.put("strike_rate", perUnit(balls, wickets));
        row.put("best_bowling_innings", bestInnings == null ? "-" : bestInnings[0] + "/" + bestInnings[1]);
        row.put("best_bowling_match", bestMatch == null ? "-" : bestMatch[0] + "/" + bestMatch[1]);
        return row;
    }

    /**
     * The better bowling figures {wickets, runs}: more wickets, then fewer runs.
     */
    private static int[] better(int[] figures, int[] best) {
        return best == null || figures[0] > best[0] || figures[0] == best[0] && figures[1] < best[1] ? figures : best;
    }
}
