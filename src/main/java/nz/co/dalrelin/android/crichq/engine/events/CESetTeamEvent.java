/*
 * Records the addition of a team to a match as an engine event, persisted through ORMLite columns
 * and serialized to JSON. The constructor takes the team's database id as a string reference, its
 * name, the home flag and the backend ids of the team and its club. toJSON writes these under
 * "CESetTeamEvent."-prefixed keys after the base event's entries, and fromJson requires all five
 * keys when reading them back.
 */
package nz.co.dalrelin.android.crichq.engine.events;

import com.j256.ormlite.field.DatabaseField;

import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.match.model.MatchTeam;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Add team to match event.
 */
public class CESetTeamEvent extends CEEvent {

    //Json keys
    private static final String CLASS_JSON_KEY = "CESetTeamEvent";
    private static final String EXTERNAL_REFERENCE_JSON_KEY = CLASS_JSON_KEY + ".externalReference";
    private static final String NAME_JSON_KEY = CLASS_JSON_KEY + ".name";
    private static final String HOME_TEAM_JSON_KEY = CLASS_JSON_KEY + ".homeTeam";
    private static final String TEAM_BACKEND_REFERENCE_JSON_KEY = CLASS_JSON_KEY + ".teamBackendReference";
    private static final String CLUB_BACKEND_REFERENCE_JSON_KEY = CLASS_JSON_KEY + ".clubBackendReference";

    @DatabaseField
    private String externalReference;

    @DatabaseField
    private boolean isHomeTeam;

    @DatabaseField
    private String name;

    @DatabaseField
    private long teamBackendReference;

    @DatabaseField
    private long clubBackendReference;

    public CESetTeamEvent() {

    }

    /**
     * getTeam() and getClub() are dereferenced without a check, so a MatchTeam passed here must
     * have both a team and a club.
     */
    public CESetTeamEvent(@NotNull MatchTeam matchTeam, boolean isHomeTeam) {
        this.externalReference = String.valueOf(matchTeam.getDbId());
        this.isHomeTeam = isHomeTeam;
        this.name = matchTeam.getName();
        this.teamBackendReference = matchTeam.getTeam().getBackendId();
        this.clubBackendReference = matchTeam.getClub().getBackendId();
    }

    @Override
    public CEConstants.CEEventType getEventType() {
        return CEConstants.CEEventType.CE_EVENT_TYPE_SET_MATCH_TEAM;
    }

    @Override
    public String toString() {
        return ">Add Team Event:\n\t\tName: " + name;
    }


    @Override
    public JSONObject toJSON() throws JSONException {

        JSONObject jsonObj = super.toJSON();

        jsonObj.put(EXTERNAL_REFERENCE_JSON_KEY, externalReference);
        jsonObj.put(NAME_JSON_KEY, name);
        jsonObj.put(HOME_TEAM_JSON_KEY, isHomeTeam);
        // Both backend ids are written as strings and parsed back with Long.parseLong in fromJson,
        // so the two methods must keep this form in step.
        jsonObj.put(TEAM_BACKEND_REFERENCE_JSON_KEY, String.valueOf(teamBackendReference));
        jsonObj.put(CLUB_BACKEND_REFERENCE_JSON_KEY, String.valueOf(clubBackendReference));

        return jsonObj;
    }

    //Reads and sets values from JSON
    public void fromJson(JSONObject eventJson) throws JSONException {

        // Every key is read with a get method, so any missing key throws JSONException; fields
        // read before that point are already overwritten.
        this.externalReference = eventJson.getString(EXTERNAL_REFERENCE_JSON_KEY);
        this.name = eventJson.getString(NAME_JSON_KEY);
        this.isHomeTeam = eventJson.getBoolean(HOME_TEAM_JSON_KEY);
        // A non-numeric string under either backend key makes Long.parseLong throw
        // NumberFormatException instead of JSONException.
        this.teamBackendReference = Long.parseLong(eventJson.getString(TEAM_BACKEND_REFERENCE_JSON_KEY));
        this.clubBackendReference = Long.parseLong(eventJson.getString(CLUB_BACKEND_REFERENCE_JSON_KEY));
    }


    public boolean isHomeTeam() {
        return isHomeTeam;
    }

    public String getName() {
        return name;
    }

    public long getClubBackendReference() {
        return clubBackendReference;
    }

    public long getTeamBackendReference() {
        return teamBackendReference;
    }
}
