/*
 * Holds the shared fields of a person-type synced entity (names, phone, email, gender, date of
 * birth, photo) and maps them to database columns through ORMLite annotations and to JSON through
 * toJson and the two JSON readers. Both readers run the superclass parser first and then the
 * shared commonFromJson, so local and cloud payloads get identical person-field handling. Name
 * setters and getters trim whitespace. Derived text such as the full name, title and date-of-birth
 * text is computed on each call rather than stored.
 */
package nz.co.dalrelin.android.crichq.person;

import android.net.Uri;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.entity.SyncableEntity;
import nz.co.dalrelin.android.crichq.util.helpers.DateHelper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract class representing a person
 */

public abstract class Person extends SyncableEntity {

    /**
     * Public so queries can name the first-name column; it must match the columnName given on the
     * firstName field below.
     */
    public static final String DBCOL_FIRST_NAME = "firstName";
    /**
     * JSON keys used by both toJson and commonFromJson, so changing one changes the read and the
     * write format together.
     */
    private static final String JKEY_FIRST_NAME = "first_name";
    private static final String JKEY_LAST_NAME = "last_name";
    private static final String JKEY_DOB = "date_of_birth";
    private static final String JKEY_PHONE = "phone_number";
    private static final String JKEY_GENDER = "gender";
    private static final String JKEY_EMAIL = "email";

    /**
     * Each value is the integer written to JSON, and commonFromJson uses it as an index into
     * values(), so each value must equal its constant's position (0, 1, 2 here).
     */
    public enum Gender {
        NOT_SET(0, R.string.gender_not_set),
        MALE(1, R.string.gender_male),
        FEMALE(2, R.string.gender_female);

        private final int value;
        private final int nameResId;

        Gender(int value, int stringResId) {
            this.value = value;
            this.nameResId = stringResId;
        }

        /**
         * Returns the localized label through AppManager's application context, so the app manager
         * must be set up before a Gender is turned into text.
         */
        @Override
        public String toString() {
            return AppManager.getInstance().getApplicationContext().getString(nameResId);
        }

        public int getValue() {
            return value;
        }

        public int getNameResId() {
            return nameResId;
        }
    }

    @DatabaseField(columnName = DBCOL_FIRST_NAME)
    protected String firstName;
    @DatabaseField
    protected String lastName;
    @DatabaseField
    protected String phone;
    /**
     * Defaults to NOT_SET so rows built with the no-argument constructor still have a gender;
     * toJson and hashCode call methods on this field.
     */
    @DatabaseField(dataType = DataType.ENUM_INTEGER)
    protected Gender gender = Gender.NOT_SET;
    @DatabaseField
    protected String email;
    /**
     * Kept as a text column in this pattern rather than as a numeric timestamp.
     */
    @DatabaseField(dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss")
    protected Date dateOfBirth;
    /**
     * Kept as text; getPhotoUri and setPhotoUri convert to and from Uri.
     */
    @DatabaseField
    @Nullable
    protected String photoUri = null;

    /**
     * ORMLite creates rows through a no-argument constructor before filling the annotated fields.
     */
    public Person() {
    }

    /**
     * Names, phone and email are assigned as given, without trimming; the name getters trim on
     * read. The photo goes through its setter so the Uri is stored as text.
     */
    public Person(String firstName, String lastName, String phone, String email, Gender gender, Date dateOfBirth, Uri photoUri) {
        super();
        this.firstName = firstName;
        this.lastName = lastName;
        this.phone = phone;
        this.gender = gender;
        this.email = email;
        setDateOfBirth(dateOfBirth);
        setPhotoUri(photoUri);
    }

    /**
     * Trims on read because the constructor and ORMLite assign the field directly, bypassing the
     * trimming setter; null passes through unchanged.
     */
    public String getFirstName() {
        return firstName != null ? firstName.trim() : firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName != null ? firstName.trim() : firstName;
    }

    public String getLastName() {
        return lastName != null ? lastName.trim() : lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName != null ? lastName.trim() : lastName;
    }

    public Date getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(Date dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Parses the stored text on every call; returns null when no photo is stored.
     */
    @Nullable
    public Uri getPhotoUri() {
        Uri uri = null;
        if (photoUri != null)
            uri = Uri.parse(photoUri);
        return uri;
    }

    public void setPhotoUri(@Nullable Uri photoUri) {
        // A null argument clears the photo.
        this.photoUri = photoUri != null ? photoUri.toString() : null;
    }

    /**
     * Never actually returns null: a null or empty first name gives "" whatever the last name. For
     * example ("Ann", null) gives "Ann", ("Ann", "Lee") gives "Ann Lee", (null, "Lee") gives "".
     */
    public static
    @Nullable
    String getFullName(@Nullable String firstName, @Nullable String lastName) {
        String fullName = "";
        if (firstName != null && firstName.length() > 0) {
            if (lastName != null && lastName.length() > 0) {
                fullName = firstName + " " + lastName;
            } else {
                fullName = firstName;
            }
        }

        return fullName;
    }

    /**
     * Initials take priority over the first name. ("John", "JR", "Smith") gives "JR Smith";
     * ("John", null, "Smith") gives "J Smith" from the first character; ("John", null, null) gives
     * "John"; no initials and no first name gives "".
     */
    public static
    @Nullable
    String getShortName(@Nullable String firstName, @Nullable String initials, @Nullable String lastName) {
        String shortName = "";
        if (initials != null && initials.length() > 0) {
            if (lastName != null && lastName.length() > 0) {
                shortName = initials + " " + lastName;
            } else {
                shortName = initials;
            }
        } else if (firstName != null && firstName.length() > 0) {
            if (lastName != null && lastName.length() > 0) {
                shortName = firstName.charAt(0) + " " + lastName;
            } else {
                shortName = firstName;
            }
        }

        return shortName;
    }

    /**
     * Create the person's full name.
     *
     * @return The full name.
     */
    @Nullable
    public String getFullName() {
        // Uses the raw fields, not the trimming getters, so untrimmed names from the constructor
        // keep their spaces here.
        return getFullName(firstName, lastName);
    }

    /**
     * @return The date of birth as text
     */
    public String getDateOfBirthText() {
        // Empty string, not null, when no date is set; uses the same DateHelper format that toJson
        // writes.
        String dob = "";
        if (dateOfBirth != null) {
            dob = DateHelper.createShortServerDate(dateOfBirth);
        }
        return dob;
    }

    @Nullable
    @Override
    public String getTitle() {
        // use the stored title if none is calculated
        String title = getFullName();
        // An empty full name, meaning no first name, falls back to the title field inherited from
        // the superclass.
        if (title.isEmpty())
            title = this.title;
        return title;
    }

    @NotNull
    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public void fromJson(@NotNull JSONObject jPerson) throws JSONException {
        // The superclass fields are parsed first, then the person fields.
        super.fromJson(jPerson);
        commonFromJson(jPerson);
    }

    @Override
    public void fromCloudJson(@NotNull JSONObject jPerson) throws JSONException {
        super.fromCloudJson(jPerson);
        commonFromJson(jPerson);
    }

    private void commonFromJson(@NotNull JSONObject jPerson) throws JSONException {
        // Absent or JSON-null keys leave the current value untouched; strings go through the
        // setters, so names arrive trimmed.
        if (!jPerson.isNull(JKEY_FIRST_NAME)) {
            setFirstName(jPerson.getString(JKEY_FIRST_NAME));
        }
        if (!jPerson.isNull(JKEY_LAST_NAME)) {
            setLastName(jPerson.getString(JKEY_LAST_NAME));
        }
        if (!jPerson.isNull(JKEY_PHONE)) {
            setPhone(jPerson.getString(JKEY_PHONE));
        }
        // Gender is always overwritten: a missing or null key falls back to NOT_SET. The number
        // indexes values() directly, so anything outside 0 to 2 throws
        // ArrayIndexOutOfBoundsException.
        final int genderOrdinal = jPerson.optInt(JKEY_GENDER, Person.Gender.NOT_SET.getValue());
        setGender(Person.Gender.values()[genderOrdinal]);
        if (!jPerson.isNull(JKEY_DOB)) {
            String jDob = jPerson.getString(JKEY_DOB);
            // Parsed with the short server date format that toJson uses when writing.
            setDateOfBirth(DateHelper.parseShortServerDate(jDob));
        }
        if (!jPerson.isNull(JKEY_EMAIL)) {
            setEmail(jPerson.getString(JKEY_EMAIL));
        }
    }

    @Override
    public
    @NotNull
    JSONObject toJson() throws JSONException {
        // Person keys are added onto the superclass object. NOT_SET is sent as JSON null, which
        // the reader turns back into NOT_SET, so the value round-trips.
        JSONObject personJson = super.toJson();
        personJson.put(JKEY_FIRST_NAME, fieldEmptyCheck(firstName));
        personJson.put(JKEY_LAST_NAME, fieldEmptyCheck(lastName));
        personJson.put(JKEY_PHONE, fieldEmptyCheck(phone));
        personJson.put(JKEY_GENDER, gender.equals(Gender.NOT_SET) ? JSONObject.NULL : gender.getValue());
        personJson.put(JKEY_DOB, dateOfBirth == null ? JSONObject.NULL : DateHelper.createShortServerDate(dateOfBirth));
        personJson.put(JKEY_EMAIL, fieldEmptyCheck(email));

        return personJson;
    }

    /**
     * Maps null or "" to JSONObject.NULL because putting a plain null into a JSONObject removes
     * the key; this keeps the key with an explicit null.
     */
    public static @Nullable Object jsonEmptyCheck(@Nullable String value) {
        if (value == null || value.isEmpty())
            return JSONObject.NULL;
        else
            return value;
    }

    /**
     * Same mapping as jsonEmptyCheck; this is the one toJson calls for the string fields.
     */
    public static @Nullable Object fieldEmptyCheck(@Nullable String value) {
        if (value == null || value.isEmpty())
            return JSONObject.NULL;
        else
            return value;
    }

    @Override
    public boolean isComplete() {
        // Only requires a non-null first name; an empty string still counts as complete.
        final boolean personSpecificIsComplete = firstName != null;
        return super.isComplete() && personSpecificIsComplete;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Person)) return false;

        Person person = (Person) o;

        // Compares the raw stored fields, so names that differ only by surrounding whitespace, as
        // the constructor can leave them, are unequal.
        return super.equals(person)
                && !(dateOfBirth != null ? !dateOfBirth.equals(person.dateOfBirth) : person.dateOfBirth != null)
                && !(email != null ? !email.equals(person.email) : person.email != null)
                && !(firstName != null ? !firstName.equals(person.firstName) : person.firstName != null)
                && gender == person.gender
                && !(lastName != null ? !lastName.equals(person.lastName) : person.lastName != null)
                && !(phone != null ? !phone.equals(person.phone) : person.phone != null)
                && !(photoUri != null ? !photoUri.equals(person.photoUri) : person.photoUri != null);

    }

    @Override
    public int hashCode() {
        // Combines the same person fields that equals compares, with the usual multiplier of 31,
        // so equal objects give equal hashes.
        int result = firstName != null ? firstName.hashCode() : 0;
        result = 31 * result + (lastName != null ? lastName.hashCode() : 0);
        result = 31 * result + (dateOfBirth != null ? dateOfBirth.hashCode() : 0);
        result = 31 * result + (phone != null ? phone.hashCode() : 0);
        result = 31 * result + gender.hashCode();
        result = 31 * result + (email != null ? email.hashCode() : 0);
        result = 31 * result + (photoUri != null ? photoUri.hashCode() : 0);
        return result;
    }
}
