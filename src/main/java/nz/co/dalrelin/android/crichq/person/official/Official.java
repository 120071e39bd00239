/*
 * Maps a cricket official between JSON, an ORMLite table row and display text, on top of the
 * shared Person fields. Roles are kept in one text column holding a JSON array of integer codes.
 * `getRoles` and `getRolesText` parse that text on each call. `setRoles` and `commonFromJson`
 * replace it. `toJson` builds the nested upload payload, and `getRolesText` supplies the list
 * subtitle and the detail screen's roles line.
 */
package nz.co.dalrelin.android.crichq.person.official;

import android.content.Context;
import android.net.Uri;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.permisson.SyncableType;
import nz.co.dalrelin.android.crichq.person.Person;
import nz.co.dalrelin.android.crichq.util.LogManager;
import nz.co.dalrelin.android.crichq.util.UncheckedThrow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entity class for an official.
 */
@DatabaseTable(daoClass = OfficialDao.class)
public class Official extends Person {
    public static final String SERVER_URL_FRAGMENT = "officials";
    public static final String JKEY_OFFICIAL = "official";
    public static final String JKEY_ITEM = "item";
    public static final String JKEY_QUALIFICATION_LEVEL = "qualification_level";
    public static final String JKEY_ROLES = "roles";

    public static final String JKEY_OFFICIAL_ROLES = "official_roles";

    /**
     * Read from `qualification_level`; `optInt` leaves it 0 when the key is absent or not numeric.
     */
    @DatabaseField
    private int qualificationLevel;
    /**
     * Serialized JSON array text, for example "[1,4]"; null means no roles were ever set.
     */
    @DatabaseField @Nullable
    private String roles;

    // For ORM only
    public Official() {
        super();
    }

    /**
     * Builds the entity straight from a JSON item by running the Person parse and then the
     * official-specific fields.
     */
    public Official(@NotNull JSONObject jsonItem) throws JSONException {
        super();
        fromJson(jsonItem);
    }

    public Official(String firstName, String lastName, String phone, String email, Gender gender, Date dateOfBirth, Uri photoUri, @NotNull JSONArray roles) {
        super(firstName, lastName, phone, email, gender, dateOfBirth, photoUri);
        setRoles(roles);
    }

    @Override
    public void fromJson(@NotNull JSONObject jsonItem) throws JSONException {
        super.fromJson(jsonItem);
        commonFromJson(jsonItem);
    }

    @Override
    public void fromCloudJson(@NotNull JSONObject jsonItem) throws JSONException {
        super.fromCloudJson(jsonItem);
        commonFromJson(jsonItem);
    }

    /**
     * Shared by both parse paths. If `roles` is missing or is not an array, the stored roles stay
     * as they were rather than being cleared.
     */
    private void commonFromJson(@NotNull JSONObject jsonItem) {
        qualificationLevel = jsonItem.optInt(JKEY_QUALIFICATION_LEVEL);
        JSONArray jsonRoles = jsonItem.optJSONArray(JKEY_ROLES);
        if (jsonRoles != null) {
            roles = jsonRoles.toString();
        }
    }

    /**
     * Two numbering schemes exist: `getValue` is ordinal()+1, so it follows declaration order,
     * while `serverValue` is fixed per constant. SCORER has value 4 but server value 5, and
     * MATCH_REFEREE has value 5 but server value 4. Reordering the constants changes `getValue`.
     */
    public enum Role {
        UMPIRE(1),
        THIRD_UMPIRE(2),
        FOURTH_OFFICIAL(3),
        SCORER(5),
        MATCH_REFEREE(4),
        GROUNDSMAN(6)
        ;
        private int serverValue;
        Role(int serverValue) {
            this.serverValue = serverValue;
        }
        public int getServerValue() {
            return serverValue;
        }

        public int getValue() {
            return ordinal() +1;
        }
    }

    public int getQualificationLevel() {
        return qualificationLevel;
    }

    /**
     * Returns a newly parsed array on each call, so editing it does not change the entity;
     * `setRoles` must be called to store changes. Null or unparsable text gives an empty array,
     * and the parse error is only logged.
     */
    @NotNull
    public JSONArray getRoles() {
        if (roles == null) {
            return new JSONArray();
        }
        try {
            return new JSONArray(roles);
        } catch (JSONException e) {
            LogManager.e(this, e);
        }
        return new JSONArray();
    }


    public void setRoles(@NotNull JSONArray jArr) {
        roles = jArr.toString();
    }

    /**
     * Stored codes are matched against `Role.getValue()`, not `getServerValue()`. With
     * singleSelect only the first entry is shown, so [1,4] gives the umpire title alone instead of
     * "umpire, scorer". A code with no matching role adds no text, but its separator is still
     * added. A parse failure is rethrown unchecked rather than returning empty text.
     */
    @NotNull
    public String getRolesText(boolean singleSelect) {
        StringBuilder builder = new StringBuilder();
        Context context = AppManager.getInstance();
        if (roles != null) {
            try {
                JSONArray jsonArray = new JSONArray(roles);
                int length = jsonArray.length();
                if (singleSelect && length > 0) {
                    length = 1;
                }
                for (int i = 0; i < length; i++) {
                    int role = jsonArray.optInt(i);
                    if (role == Role.UMPIRE.getValue()) {
                        builder.append(context.getString(R.string.title_role_umpire));
                    } else if (role == Role.THIRD_UMPIRE.getValue()) {
                        builder.append(context.getString(R.string.title_role_third_umpire));
                    } else if (role == Role.FOURTH_OFFICIAL.getValue()) {
                        builder.append(context.getString(R.string.title_role_fourth_official));
                    } else if (role == Role.SCORER.getValue()) {
                        builder.append(context.getString(R.string.title_role_scorer));
                    } else if (role == Role.MATCH_REFEREE.getValue()) {
                        builder.append(context.getString(R.string.title_match_referee));
                    } else if (role == Role.GROUNDSMAN.getValue()) {
                        builder.append(context.getString(R.string.title_role_groundsman));
                    }
                    if (i != length - 1) {
                        builder.append(", ");
                    }
                }
            } catch (JSONException e) {
                throw UncheckedThrow.throwUncheckedWithLog(this, e);
            }
        }
        return builder.toString();
    }

    @Override
    @NotNull
    public JSONObject toJson() throws JSONException {
        JSONObject itemJson = super.toJson();
        itemJson.put(JKEY_QUALIFICATION_LEVEL, qualificationLevel);
        JSONObject returnJson = new JSONObject();
        returnJson.put(JKEY_ITEM, itemJson);
        JSONArray result = new JSONArray();
        try {
            JSONArray rolesArray = getRoles();
            for ( int i = 0; i < rolesArray.length(); i ++ ) {
                result.put(Integer.parseInt(rolesArray.getString(i)));
            }
        } catch (JSONException e) {
            LogManager.e(this, e);
        }
        returnJson.put(JKEY_ROLES, result);

        JSONObject wrappedJson = new JSONObject();
        wrappedJson.put(JKEY_OFFICIAL, returnJson);
        return wrappedJson;
    }

    @Override
    public String getTitle() {
        if (title != null && !title.isEmpty()) {
            return title;
        }
        return super.getTitle();
    }

    @NotNull @Override
    public String getSubtitle() {
        return getRolesText(true);
    }

    /**
     * Copies the person fields one by one after the base update, then copies the roles as JSON
     * text.
     */
    public void updateWithEntity(@NotNull Official entity) {
        super.updateWithEntity(entity);
        setFirstName(entity.getFirstName());
        setLastName(entity.getLastName());
        setPhone(entity.getPhone());
        setEmail(entity.getEmail());
        setGender(entity.getGender());
        setDateOfBirth(entity.getDateOfBirth());
        setPhotoUri(entity.getPhotoUri());
        setRoles(entity.getRoles()); }

    @NotNull
    @Override
    public SyncableType getEntityType() {
        return SyncableType.OFFICIAL;
    }
}
