// Part of the stand-in for the app's servers (see StandInServer): the syncable entities (clubs,
// teams, players, grounds, officials, match rules), their lists and searches, and the locations.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static standin.StandInServer.Call;
import static standin.StandInServer.Reply;
import static standin.StandInServer.arr;
import static standin.StandInServer.invalid;
import static standin.StandInServer.notFound;
import static standin.StandInServer.obj;
import static standin.StandInServer.text;

/**
 * Entities are held by their API path ("groups" for clubs). The app uploads each wrapped under its
 * own key and reads it back bare; a few fields come back under other names, as the app reads them:
 * a ground's lat/lng/group_id as latitude/longitude/location, an official's item and roles as one
 * object.
 */
final class Entities {

    static final class Entity {
        final String kind;
        final long id;
        final long ownerId;
        String temporaryId;
        long lockVersion;
        ObjectNode fields;

        Entity(String kind, long id, long ownerId) {
            this.kind = kind;
            this.id = id;
            this.ownerId = ownerId;
        }
    }

    private static final List<String> BOOKKEEPING_KEYS =
            Arrays.asList("id", "lock_version", "temporary_id", "owner_id", "sourcetype", "permission_override");
    private static final int LOCATION_VERSION = 1;

    private final StandInServer server;
    private final Map<String, Map<Long, Entity>> byKind = new HashMap<>();
    private final ArrayNode locations = arr();
    private final Map<Long, String> regionNames = new HashMap<>();
    private final Map<Long, Long> regionCountries = new HashMap<>();

    Entities(StandInServer server) {
        this.server = server;
        for (String kind : Arrays.asList("groups", "teams", "players", "grounds", "officials", "predefined_match_rules")) {
            byKind.put(kind, new TreeMap<>());
        }
        // The three match rules the app looks up by id as its predefined ones (50 overs, two
        // innings, Twenty20); they belong to nobody.
        seedRule(1, "50 Overs", 50, null, 10);
        seedRule(3, "Two Innings", 0, 0, null);
        seedRule(4, "Twenty20", 20, null, 4);
        seedCountry(1, "New Zealand", 1, "Auckland", 2, "Wellington", 3, "Canterbury");
        seedCountry(2, "Australia", 4, "New South Wales", 5, "Victoria");
        seedCountry(3, "England", 6, "London", 7, "Yorkshire");
    }

    private void seedRule(long id, String name, int firstInningsOvers, Integer secondInningsOvers, Integer maxOversBowling) {
        ObjectNode rule = obj();
        rule.put("name", name);
        rule.put("players_per_team", 11);
        rule.put("inning_1_overs", firstInningsOvers);
        rule.put("inning_2_overs", secondInningsOvers);
        rule.put("balls_per_over", 6);
        rule.put("cap_deliveries", false);
        rule.putNull("max_deliveries_per_over");
        rule.putNull("unlimited_last_over");
        rule.put("always_rebowl_wides", true);
        rule.putNull("rebowl_wides_last_ball");
        rule.putNull("rebowl_wides_last_over");
        rule.put("wide_value", 1);
        rule.put("always_rebowl_no_balls", true);
        rule.putNull("rebowl_no_balls_last_ball");
        rule.putNull("rebowl_no_balls_last_over");
        rule.put("no_ball_value", 1);
        rule.putNull("max_overs_batting");
        rule.putNull("max_runs_batting");
        rule.put("max_overs_bowling", maxOversBowling);
        ArrayNode wicketTypes = rule.putArray("wicket_types");
        for (int type = 1; type <= 10; type++) {
            wicketTypes.add(type);
        }
        rule.put("wicket_is_dismissal", true);
        rule.put("wicket_value", 0);
        rule.put("allow_bat_again", false);
        rule.put("last_man_stand", false);
        Entity entity = new Entity("predefined_match_rules", id, 0);
        entity.fields = rule;
        byKind.get(entity.kind).put(id, entity);
    }

    private void seedCountry(long id, String name, Object... regions) {
        ObjectNode country = locations.addObject();
        country.put("id", id);
        country.put("name", name);
        ArrayNode regionList = country.putArray("regions");
        for (int i = 0; i < regions.length; i += 2) {
            ObjectNode region = regionList.addObject();
            region.put("id", (Integer) regions[i]);
            region.put("name", (String) regions[i + 1]);
            regionNames.put(((Integer) regions[i]).longValue(), (String) regions[i + 1]);
            regionCountries.put(((Integer) regions[i]).longValue(), id);
        }
    }

    // ---- lookups for the other parts ---------------------------------------------------------

    Entity get(String kind, long id) {
        return byKind.get(kind).get(id);
    }

    List<Entity> all(String kind) {
        return new ArrayList<>(byKind.get(kind).values());
    }

    /**
     * The name of a held club, team, ground or person, or null.
     */
    String name(String kind, Long id) {
        Entity entity = id == null ? null : get(kind, id);
        return entity == null ? null : searchText(entity);
    }

    String regionName(Long id) {
        return id == null ? null : regionNames.get(id);
    }

    /**
     * The country a region is in, or null.
     */
    Long countryOf(Long regionId) {
        return regionId == null ? null : regionCountries.get(regionId);
    }

    /**
     * What searches look in: a person's first and last name, otherwise the name.
     */
    static String searchText(Entity entity) {
        if (entity.kind.equals("players") || entity.kind.equals("officials")) {
            String first = text(entity.fields.path("first_name"));
            String last = text(entity.fields.path("last_name"));
            return ((first == null ? "" : first) + " " + (last == null ? "" : last)).trim();
        }
        return text(entity.fields.path("name"));
    }

    /**
     * Entities of a kind whose search text holds the query, by that text.
     */
    List<Entity> matching(String kind, String query) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : byKind.get(kind).values()) {
            String name = searchText(entity);
            if (query == null || query.isEmpty() || StandInServer.containsIgnoreCase(name, query)) {
                found.add(entity);
            }
        }
        found.sort(Comparator.comparing((Entity entity) -> String.valueOf(searchText(entity)).toLowerCase())
                .thenComparingLong(entity -> entity.id));
        return found;
    }

    // ---- JSON --------------------------------------------------------------------------------

    /**
     * The API layout. owner_id goes only to signed-in callers: the app reads it against its
     * current user, which a signed-out app does not have.
     */
    ObjectNode api(Entity entity, boolean withOwner) {
        ObjectNode json = obj();
        json.put("id", entity.id);
        json.put("lock_version", entity.lockVersion);
        json.put("temporary_id", entity.temporaryId);
        json.put("sourcetype", 1);
        if (withOwner) {
            if (entity.ownerId == 0) {
                json.putNull("owner_id");
            } else {
                json.put("owner_id", entity.ownerId);
            }
        }
        json.setAll(entity.fields);
        return json;
    }

    /**
     * The cloud layout: the API one and a verification level (nothing here is verified).
     */
    ObjectNode cloud(Entity entity, boolean withOwner) {
        ObjectNode json = api(entity, withOwner);
        json.put("verification_level", 0);
        return json;
    }

    /**
     * The fields of an upload body, unwrapped and under the names the app reads back.
     */
    private static ObjectNode fieldsOf(String kind, JsonNode body) {
        JsonNode inner;
        switch (kind) {
            case "groups":
                inner = body.path("group");
                break;
            case "teams":
                inner = body.path("team");
                break;
            case "players":
                inner = body.path("player");
                break;
            case "grounds":
                inner = body.path("ground");
                break;
            case "officials":
                inner = body.path("official").path("item");
                break;
            default:
                inner = body.path("predefined_match_rule");
                break;
        }
        if (!inner.isObject()) {
            throw invalid("The " + kind + " body is not in the expected layout.");
        }
        ObjectNode fields = ((ObjectNode) inner).deepCopy();
        fields.remove(BOOKKEEPING_KEYS);
        if (kind.equals("grounds")) {
            rename(fields, "lat", "latitude");
            rename(fields, "lng", "longitude");
            rename(fields, "group_id", "location");
        } else if (kind.equals("officials")) {
            JsonNode roles = body.path("official").path("roles");
            fields.set("roles", roles.isArray() ? roles : arr());
        }
        return fields;
    }

    private static void rename(ObjectNode fields, String from, String to) {
        JsonNode value = fields.remove(from);
        if (value != null) {
            fields.set(to, value);
        }
    }

    private static String temporaryIdOf(String kind, JsonNode body) {
        JsonNode inner = kind.equals("groups") ? body.path("group")
                : kind.equals("teams") ? body.path("team")
                : kind.equals("players") ? body.path("player")
                : kind.equals("grounds") ? body.path("ground")
                : kind.equals("officials") ? body.path("official").path("item")
                : body;
        return text(inner.path("temporary_id"));
    }

    // ---- handlers ----------------------------------------------------------------------------

    /**
     * GET /api/app_configs.json
     */
    Reply appConfig(Call call) {
        ObjectNode config = obj();
        config.put("location_version", LOCATION_VERSION);
        return Reply.ok(config);
    }

    /**
     * GET /api/metadata/locations.json: countries and their regions; a region id is what grounds
     * and matches carry as their location.
     */
    Reply locations(Call call) {
        return Reply.ok(locations);
    }

    /**
     * GET /api/{kind}.json: the caller's own entities, and for match rules the predefined ones.
     */
    Reply list(Call call) {
        Accounts.User user = server.accounts.requireSession(call);
        ArrayNode list = arr();
        for (Entity entity : byKind.get(call.part(1)).values()) {
            if (entity.ownerId == user.id || entity.ownerId == 0) {
                list.add(api(entity, true));
            }
        }
        return Reply.ok(list);
    }

    /**
     * POST /api/{kind}.json (players: /api/cloud/players.json). A second post of the same
     * temporary id by the same user (the app sends new clubs and teams twice at once) updates the
     * first entity instead of making another.
     */
    Reply create(Call call) {
        Accounts.User user = server.accounts.requireSession(call);
        String kind = call.part(1);
        JsonNode body = call.json();
        ObjectNode fields = fieldsOf(kind, body);
        String temporaryId = temporaryIdOf(kind, body);
        Entity entity = null;
        if (temporaryId != null) {
            for (Entity held : byKind.get(kind).values()) {
                if (held.ownerId == user.id && temporaryId.equals(held.temporaryId)) {
                    entity = held;
                }
            }
        }
        if (entity == null) {
            entity = new Entity(kind, server.nextId(), user.id);
            entity.temporaryId = temporaryId;
            byKind.get(kind).put(entity.id, entity);
        }
        entity.fields = fields;
        return Reply.created(api(entity, true));
    }

    /**
     * PUT /api/{kind}/{id}.json (players: /api/cloud/players/{id}.json): replaces the fields and
     * moves the lock version on.
     */
    Reply update(Call call) {
        server.accounts.requireSession(call);
        String kind = call.part(1);
        Entity entity = get(kind, call.id(2));
        if (entity == null) {
            throw notFound();
        }
        JsonNode body = call.json();
        entity.fields = fieldsOf(kind, body);
        if (entity.temporaryId == null) {
            entity.temporaryId = temporaryIdOf(kind, body);
        }
        entity.lockVersion++;
        return Reply.ok(api(entity, true));
    }

    /**
     * GET /api/predefined_match_rules/{id}.json: bare, in the API layout.
     */
    Reply showApi(Call call) {
        server.accounts.requireSession(call);
        Entity entity = get(call.part(1), call.id(2));
        if (entity == null) {
            throw notFound();
        }
        return Reply.ok(api(entity, true));
    }

    /**
     * GET /cloud/{kind}/{id}.json: {"item": entity in the cloud layout}.
     */
    Reply showCloud(Call call) {
        boolean signedIn = server.accounts.sessionUser(call) != null;
        Entity entity = get(apiKind(call.part(1)), call.id(2));
        if (entity == null) {
            throw notFound();
        }
        ObjectNode result = obj();
        result.set("item", cloud(entity, signedIn));
        return Reply.ok(result);
    }

    /**
     * GET /cloud/{kind}.json?search[q]=..&page=N: {items, pg}.
     */
    Reply search(Call call) {
        List<ObjectNode> items = new ArrayList<>();
        for (Entity entity : matching(apiKind(call.part(1)), call.param("search[q]"))) {
            items.add(cloud(entity, false));
        }
        return Reply.ok(StandInServer.pgPage(items, call.page()));
    }

    /**
     * GET /cloud/clubs/{clubId}/players.json?search[q]=..&page=N: players whose uploaded
     * group_ids hold the club.
     */
    Reply searchClubPlayers(Call call) {
        long clubId = call.id(1);
        if (get("groups", clubId) == null) {
            throw notFound();
        }
        List<ObjectNode> items = new ArrayList<>();
        for (Entity player : matching("players", call.param("search[q]"))) {
            boolean inClub = false;
            for (JsonNode id : player.fields.path("group_ids")) {
                inClub |= id.asLong() == clubId;
            }
            if (inClub) {
                items.add(cloud(player, false));
            }
        }
        return Reply.ok(StandInServer.pgPage(items, call.page()));
    }

    private static String apiKind(String cloudKind) {
        return cloudKind.equals("clubs") ? "groups" : cloudKind;
    }
}
