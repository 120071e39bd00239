// Part of the stand-in for the app's servers (see StandInServer): users, sign-in tokens, feed claim
// tokens, follows and the public profiles built from them.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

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
         * Held in the layout the notifications screen reads; nothing here makes any.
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
    private static final class Follow {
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
     * GET /api/v2/public/statistics.json?...: statistics come from processed matches, and the
     * stand-in processes none, so every list is empty.
     */
    Reply statistics(Call call) {
        return Reply.ok(arr());
    }
}
