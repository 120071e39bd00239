/*
 * Join row that links a match to an official and the role they hold in it, stored through ORMLite
 * with the match as a foreign key and the official saved and loaded along with the row. Extra
 * roles collected in memory with addRole are merged with the stored role when the link is written
 * to JSON.
 */
package nz.co.dalrelin.android.crichq.person.official;

import com.j256.ormlite.field.DatabaseField;

import java.util.EnumSet;
import java.util.Set;

import nz.co.dalrelin.android.crichq.database.DbEntity;
import nz.co.dalrelin.android.crichq.match.model.Match;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for linking a {@link nz.co.dalrelin.android.crichq.match.model.Match} and an {@link Official}
 */
public class MatchOfficial extends DbEntity {
    public static final String MATCH_FIELD_NAME = "match_id";
    public static final String JKEY_OFFICIAL_ID = "official_id";
    public static final String JKEY_ROLES = "roles";

    /**
     * Public column name so queries can select the links for one match.
     */
    @DatabaseField (columnName = MATCH_FIELD_NAME, foreign = true)
    private Match match;

    /**
     * foreignAutoCreate saves a new official when this row is created, and foreignAutoRefresh
     * loads the full official when the row is read, so getOfficial returns a filled object.
     */
    @DatabaseField (foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private Official official;

    @DatabaseField
    private Official.Role matchRole;

    /**
     * Not annotated, so never stored; it only holds roles added in memory, and EnumSet drops
     * duplicates.
     */
    private final Set<Official.Role> roles = EnumSet.noneOf(Official.Role.class);

    /**
     * Default constructor required by ORM Lite
     */
    public MatchOfficial(){
    }

    public MatchOfficial(final Match match, final Official official, final Official.Role matchRole ){
        this.match = match;
        this.official = official;
        this.matchRole = matchRole;
    }

    public void addRole(final Official.Role role) {
        roles.add(role);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject matchOfficialJson = new JSONObject();
        JSONArray rolesJson = new JSONArray();

        // Requires a non-null official; only its backend id is sent.
        matchOfficialJson.put(JKEY_OFFICIAL_ID, official.getBackendId());
        // Adds the stored role on each call; the set ignores repeats, so repeated calls give the
        // same array. matchRole must be non-null because EnumSet rejects null. Roles come out in
        // enum declaration order.
        roles.add(matchRole);
        for (Official.Role currentRole : roles) {
            rolesJson.put(currentRole.getServerValue());
        }
        matchOfficialJson.put(JKEY_ROLES, rolesJson);

        return matchOfficialJson;
    }

    public Official getOfficial() {
        return official;
    }

    public Official.Role getMatchRole() {
        return matchRole;
    }

    public void setMatch(final Match match) {
        this.match = match;
    }

    /**
     * @return The full name of the official
     */
    public String getFullName() {

        String name = "";
        // Empty unless the official is loaded and complete, meaning it has a first name.
        if (official != null && official.isComplete())
            name = official.getFullName();

        return name;
    }

    @Override
    public String toString() {
        return getFullName();
    }
}
