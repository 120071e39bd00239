/*
 * Models a cricket player stored through ORMLite as a Person subtype, adding initials, batting and
 * bowling hand, bowling type and keeper status, plus join collections that link it to clubs and
 * teams. A Player can be built from form values, from server or cloud JSON, or from a Play-Cricket
 * XML element. toJson sends it back under a "player" wrapper. The sync overrides use the club and
 * team links to list related entities, choose a create or update URL, and skip the upload when
 * every team is Play-Cricket. The nested enums carry integer codes used for storage and JSON, and
 * string resources for display.
 */
package nz.co.dalrelin.android.crichq.person.player;

import android.net.Uri;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.club.Club;
import nz.co.dalrelin.android.crichq.club.ClubPlayer;
import nz.co.dalrelin.android.crichq.entity.SyncableEntity;
import nz.co.dalrelin.android.crichq.networking.UrlHelper;
import nz.co.dalrelin.android.crichq.permisson.SyncableType;
import nz.co.dalrelin.android.crichq.person.Person;
import nz.co.dalrelin.android.crichq.playcricket.XMLParser;
import nz.co.dalrelin.android.crichq.team.Team;
import nz.co.dalrelin.android.crichq.team.TeamPlayer;
import nz.co.dalrelin.android.crichq.util.SyncableEntityMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

@DatabaseTable(daoClass = PlayerDao.class)
public class Player extends Person {
    private static final String JKEY_INITIALS = "initials";
    private static final String JKEY_BAT_HAND = "batting_hand";
    private static final String JKEY_BOWL_TYPE = "bowling_type";
    private static final String JKEY_BOWL_HAND = "bowling_hand";
    private static final String JKEY_KEEPER = "keeper";
    /**
     * Club memberships go to the server under the "group_ids" key, not a club-named key.
     */
    private static final String JKEY_CLUB_IDS = "group_ids";
    private static final String JKEY_TEAM_IDS = "team_ids";

    private static final String JKEY_PLAYER = "player";

    private static final String XMLTAG_FIRST_NAME = "FirstName";
    private static final String XMLTAG_LAST_NAME = "LastName";
    public static final String XMLTAG_PCID = "pcid";

    public static final String SERVER_URL_FRAGMENT = "players";
    /**
     * Shared by both branches of getUploadUrl; only the id suffix differs between them.
     */
    private static final String PLAYER_CLOUD_URL_PATH = "cloud/" + UrlHelper.SyncableEntityUrl.PLAYER.getCloudUrl();

    @DatabaseField
    private boolean keeper = false;

    @DatabaseField(dataType = DataType.ENUM_INTEGER)
    private BowlingType bowlingType = BowlingType.NOT_SET;

    @ForeignCollectionField
    @NotNull
    private final Collection<ClubPlayer> clubPlayers = new ArrayList<>();

    @DatabaseField(dataType = DataType.ENUM_INTEGER)
    private Hand battingHand = Hand.NOT_SET;

    @ForeignCollectionField
    @NotNull
    private final Collection<TeamPlayer> teamPlayers = new ArrayList<>();

    @DatabaseField(dataType = DataType.ENUM_INTEGER)
    private Hand bowlingHand = Hand.NOT_SET;

    @DatabaseField
    protected String initials;

    /**
     * Has no DatabaseField annotation, so it is kept in memory only and is not persisted or
     * serialised.
     */
    private int battingOrder;

    public Player() {
    }

    public Player(String firstName, String lastName, String initials, String phone, String email, Gender gender,
                  Date dateOfBirth, Hand battingHand, Hand bowlingHand, BowlingType bowlingType, boolean keeper, Uri photoUri) {
        super(firstName, lastName, phone, email, gender, dateOfBirth, photoUri);
        this.initials = initials;

        // Order matters: setBowlingHand clears bowlingType whenever the hand changes. The type
        // must therefore be set after the hand, or a hand other than NOT_SET would wipe it.
        this.setBattingHand(battingHand);
        this.setBowlingHand(bowlingHand);
        this.setBowlingType(bowlingType);
        this.setKeeper(keeper);
    }

    public Player(@NotNull final JSONObject player) throws JSONException {
        fromJson(player);
    }

    public Player(@NotNull final Element player) {
        // Only the pcid and the two name tags are read. Every other field keeps its default, and
        // the source type marks the record as coming from Play-Cricket.
        setBackendId(XMLParser.getLong(player, XMLTAG_PCID));
        sourceType = SyncableEntity.SourceType.PLAY_CRICKET;
        setFirstName(XMLParser.getValue(player, XMLTAG_FIRST_NAME));
        setLastName(XMLParser.getValue(player, XMLTAG_LAST_NAME));
    }

    public void fromJson(@NotNull final JSONObject jClubPlayer) throws JSONException {
        // The Person part is filled first, then the player-specific keys shared with
        // fromCloudJson.
        super.fromJson(jClubPlayer);
        commonFromJson(jClubPlayer);
    }

    public void fromCloudJson(@NotNull final JSONObject jPerson) throws JSONException {
        super.fromCloudJson(jPerson);
        commonFromJson(jPerson);
    }

    private void commonFromJson(@NotNull final JSONObject jClubPlayer) throws JSONException {
        // isNull is true for both a missing key and an explicit null, so existing initials survive
        // either case.
        if (!jClubPlayer.isNull(JKEY_INITIALS)) {
            setInitials(jClubPlayer.getString(JKEY_INITIALS));
        }
        // A missing or non-numeric value falls back to NOT_SET's code 0. The code is used directly
        // as an index into values(), which works because each value equals its ordinal, so 2 gives
        // LEFT.
        int battingHandOrdinal = jClubPlayer.optInt(JKEY_BAT_HAND, Hand.NOT_SET.getValue());
        setBattingHand(Hand.values()[battingHandOrdinal]);
        // Bowling hand is applied before bowling type because setBowlingHand resets the type when
        // the hand changes.
        int bowlingHandOrdinal = jClubPlayer.optInt(JKEY_BOWL_HAND, Hand.NOT_SET.getValue());
        setBowlingHand(Hand.values()[bowlingHandOrdinal]);
        int bowlingTypeOrdinal = jClubPlayer.optInt(JKEY_BOWL_TYPE, BowlingType.NOT_SET.getValue());
        setBowlingType(BowlingType.values()[bowlingTypeOrdinal]);
        // Keeper is left unchanged when the key is absent or null.
        if (!jClubPlayer.isNull(JKEY_KEEPER)) {
            setKeeper(jClubPlayer.optBoolean(JKEY_KEEPER));
        }
    }

    public void setBattingOrder(int order) {
        battingOrder = order;
    }

    public int getBattingOrder() {
        return battingOrder;
    }

    @NotNull
    public JSONObject toJson() throws JSONException {
        JSONObject playerJson = super.toJson();

        // NOT_SET enums below are sent as JSON null instead of code 0, while keeper is always sent
        // as a boolean.
        playerJson.put(JKEY_INITIALS, Person.fieldEmptyCheck(initials));
        playerJson.put(JKEY_BOWL_TYPE, bowlingType == BowlingType.NOT_SET ? JSONObject.NULL : bowlingType.getValue());
        playerJson.put(JKEY_BAT_HAND, battingHand == Hand.NOT_SET ? JSONObject.NULL : battingHand.getValue());
        playerJson.put(JKEY_BOWL_HAND, bowlingHand == Hand.NOT_SET ? JSONObject.NULL : bowlingHand.getValue());
        playerJson.put(JKEY_KEEPER, keeper);

        // Only clubs that are on the server and for which isAdmin is true have their ids sent;
        // other memberships are left out of the payload.
        final JSONArray clubIdsJson = new JSONArray();
        for (final Club club : this.getClubs()) {
            if (club.isOnServer() && club.isAdmin()) {
                clubIdsJson.put(club.getBackendId());
            }
        }
        playerJson.put(JKEY_CLUB_IDS, clubIdsJson);

        final JSONArray teamIdsJson = new JSONArray();
        for (final Team team : this.getTeams()) {
            if (team.isOnServer() && team.isAdmin()) {
                teamIdsJson.put(team.getBackendId());
            }
        }
        playerJson.put(JKEY_TEAM_IDS, teamIdsJson);

        // The result has the shape {"player": {...}}, not the bare player object.
        final JSONObject wrapperJson = new JSONObject();
        wrapperJson.put(JKEY_PLAYER, playerJson);

        return wrapperJson;
    }

    @Nullable
    public String getShortName() {
        return getShortName(firstName, initials, lastName);
    }

    /**
     * Each side sorts by last name when it is non-empty, otherwise by first name, using
     * case-sensitive String.compareTo. For example, "Ann" with no last name against "Bob Smith"
     * compares "Ann" with "Smith" and gives a negative result.
     */
    public int nameCompare(@NotNull final Player player) {
        String selfNameToCompare = firstName;
        if (lastName != null && !lastName.isEmpty()) {
            selfNameToCompare = lastName;
        }
        String targetNameToCompare = player.firstName;
        if (player.lastName != null && !player.lastName.isEmpty()) {
            targetNameToCompare = player.lastName;
        }

        return selfNameToCompare.compareTo(targetNameToCompare);
    }

    public String getInitials() {
        // Trims on read into a local copy; a null value is returned as null.
        String initials = this.initials;
        if (null != initials) {
            initials = initials.trim();
        }
        return initials;
    }

    public void setInitials(final String newInitials) {
        // Trims on write so stored initials carry no surrounding spaces; null is stored as null.
        initials = newInitials != null ? newInitials.trim() : newInitials;
    }

    public BowlingType getBowlingType() {
        return bowlingType;
    }

    public void setBowlingType(BowlingType bowlingType) {
        this.bowlingType = bowlingType;
    }

    public Hand getBattingHand() {
        return battingHand;
    }

    public void setBattingHand(Hand battingHand) {
        this.battingHand = battingHand;
    }

    public Hand getBowlingHand() {
        return bowlingHand;
    }

    public void setBowlingHand(Hand bowlingHand) {
        // Setting the same hand again keeps the current type. A different hand resets the type to
        // NOT_SET because some bowling types belong to only one hand.
        if (this.bowlingHand != bowlingHand) {
            this.bowlingHand = bowlingHand;
            setBowlingType(BowlingType.NOT_SET);
        }
    }

    public boolean isKeeper() {
        return keeper;
    }

    public void setKeeper(boolean keeper) {
        this.keeper = keeper;
    }

    @NotNull
    @Override
    public SyncableType getEntityType() {
        return SyncableType.PLAYER;
    }

    @Override
    public boolean equals(final Object o) {
        // Two players are equal only if Person's equals holds and all player fields match.
        // Initials are compared null-safely, so two null values count as equal.
        boolean equals = false;

        if (this == o) {
            equals = true;
        } else if (o instanceof Player) {
            final Player player = (Player) o;
            if (super.equals(player)) {
                if (keeper == player.keeper &&
                        battingHand == player.battingHand &&
                        bowlingHand == player.bowlingHand &&
                        bowlingType == player.bowlingType) {
                    equals = !(initials != null ? !initials.equals(player.initials) : player.initials != null);
                }
            }
        }

        return equals;
    }

    @Override
    public int hashCode() {
        // The hash is a product of per-field factors from player fields only. Null initials
        // contribute 0, so every player with null initials hashes to 0.
        int result = (initials != null ? initials.hashCode() : 0) * (31 + bowlingType.hashCode());
        result *= 31 + battingHand.hashCode();
        result *= 31 + bowlingHand.hashCode();
        result *= 31 + (keeper ? 1 : 0);
        return result;
    }

    @NotNull
    public Collection<ClubPlayer> getClubPlayers() {
        // Returns the live collection rather than a copy; changes made through it affect this
        // player directly.
        return clubPlayers;
    }

    @NotNull
    public Collection<TeamPlayer> getTeamPlayers() {
        return teamPlayers;
    }

    @NotNull
    public List<Team> getTeams() {
        List<Team> teams = new ArrayList<>();
        // Links whose team is null are skipped. getClubs below adds each club without this check.
        for (TeamPlayer teamPlayer : teamPlayers) {
            Team playerTeam = teamPlayer.getTeam();
            if (playerTeam != null) {
                teams.add(playerTeam);
            }
        }
        return teams;
    }

    @NotNull
    public List<Club> getClubs() {
        List<Club> clubs = new ArrayList<>();
        for (ClubPlayer clubPlayer : clubPlayers) {
            clubs.add(clubPlayer.getClub());
        }
        return clubs;
    }

    @Override
    public SyncableEntityMap getRelatedEntities() {
        // Clubs and teams are added to the related entities so that sync can treat them together
        // with this player.
        final SyncableEntityMap relatedEntities = super.getRelatedEntities();
        relatedEntities.addAll(getClubs());
        relatedEntities.addAll(getTeams());
        return relatedEntities;
    }

    @Override
    public String getUploadUrl() {
        String url;
        // A player already on the server gets its backend id appended (update); otherwise the
        // collection URL is used (create).
        if (isOnServer()) {
            url = UrlHelper.createApiIdUrl(PLAYER_CLOUD_URL_PATH, getBackendId());
        } else {
            url = UrlHelper.createApiUrl(PLAYER_CLOUD_URL_PATH);
        }
        return url;
    }

    @Override
    public boolean needsUpload() {
        // A player with no teams never uploads: the loop in areAllTeamsPlayCricket does not run,
        // so it returns true and the negation gives false.
        return super.needsUpload() && !areAllTeamsPlayCricket();
    }

    public boolean areAllTeamsPlayCricket() {
        boolean allTeamsPlayCricket = true;
        for (Team team : getTeams()) {
            // The assignment inside the condition records each team's flag and stops at the first
            // team that is not Play-Cricket, leaving false as the result.
            if ((allTeamsPlayCricket = team.isPlayCricket()) != true) {
                break;
            }
        }
        return allTeamsPlayCricket;
    }

    /**
     * Each constant's value matches its ordinal, which is what the database enum column, the JSON
     * codes and the values() indexing in commonFromJson all depend on.
     */
    public enum Hand {
        NOT_SET(0, R.string.hand_not_set, R.string.hand_not_set_short),
        RIGHT(1, R.string.hand_right, R.string.hand_right_short),
        LEFT(2, R.string.hand_left, R.string.hand_left_short),
        NOT_APPLICABLE(3, R.string.hand_not_applicable, R.string.hand_not_applicable_short);

        private final int value;
        private final int nameResId;
        private final int shortNameResId;

        Hand(final int value, final int nameResId, final int shortNameResId) {
            this.value = value;
            this.nameResId = nameResId;
            this.shortNameResId = shortNameResId;
        }

        @NotNull
        @Override
        public String toString() {
            // Resolves the name through the application context held by AppManager, so it can only
            // run once that instance has a context.
            return AppManager.getInstance().getApplicationContext().getString(nameResId);
        }

        public int getValue() {
            return value;
        }

        public int getNameResId() {
            return nameResId;
        }

        public int getShortNameResId() {
            return shortNameResId;
        }


    }

    /**
     * A hand of NOT_SET means the type applies to any hand; the spin types are tied to LEFT or
     * RIGHT.
     */
    public enum BowlingType {
        NOT_SET(0, R.string.bowl_type_not_set, Hand.NOT_SET),
        FAST(1, R.string.bowl_type_fast, Hand.NOT_SET),
        MEDIUM_FAST(2, R.string.bowl_type_med_fast, Hand.NOT_SET),
        MEDIUM(3, R.string.bowl_type_med, Hand.NOT_SET),
        SLOW(4, R.string.bowl_type_slow, Hand.NOT_SET),
        CHINAMAN(5, R.string.bowl_type_chinaman, Hand.LEFT),
        ORTHODOX(6, R.string.bowl_type_orthodox, Hand.LEFT),
        LEG_SPIN(7, R.string.bowl_type_leg_spin, Hand.RIGHT),
        OFF_SPIN(8, R.string.bowl_type_off_spin, Hand.RIGHT);

        private final int value;
        private final int nameResId;
        private final Hand hand;

        BowlingType(final int value, final int nameResId, final Hand hand) {
            this.value = value;
            this.nameResId = nameResId;
            this.hand = hand;
        }

        /**
         * Gets all the values of this enum applicable to the provided hand
         */
        @NotNull
        public static List<BowlingType> values(final Hand hand) {
            // Keeps the hand-neutral types plus the ones tied to the given hand. LEFT yields seven
            // types (NOT_SET, FAST, MEDIUM_FAST, MEDIUM, SLOW, CHINAMAN, ORTHODOX), while NOT_SET
            // yields only the five neutral ones.
            final List<BowlingType> returnTypes = new ArrayList<>();
            for (BowlingType type : BowlingType.values()) {
                if (type.hand == Hand.NOT_SET || type.hand == hand) {
                    returnTypes.add(type);
                }
            }
            return returnTypes;
        }

        @NotNull
        @Override
        public String toString() {
            return AppManager.getInstance().getApplicationContext().getString(nameResId);
        }

        /**
         * Equals the constant's ordinal; changing it or reordering the constants breaks the
         * values() lookup in commonFromJson.
         */
        public int getValue() {
            return value;
        }

        public int getNameResId() {
            return nameResId;
        }
    }
}
