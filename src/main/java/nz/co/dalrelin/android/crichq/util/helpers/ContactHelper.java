/*
 * Builds a Contact from a contact picked through an Intent by querying the contacts provider.
 * importFromContact resolves the intent's URI to a contact id, then runs separate queries for
 * birthday, structured name, phone and email keyed by that id as a string, and builds the photo
 * URI without a query. Each query method closes its cursor in a finally block and returns null, or
 * leaves array slots null, when no row matches. A birthday that fails to parse is logged and left
 * null, and the import still goes ahead.
 */
package nz.co.dalrelin.android.crichq.util.helpers;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import nz.co.dalrelin.android.crichq.util.LogManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Get contact details from the device's contacts provider. */
public class ContactHelper {
    /**
     * Supplies the content resolver for every query; it is held for the helper's lifetime.
     */
    private final Context context;

    public ContactHelper(Context context) {
        this.context = context;
    }

    @Nullable
    public Contact importFromContact(@NotNull Intent data) {
        Contact importedContact;
        final Long id;
        final Uri lookupUri = data.getData();

        // A null id means the lookup URI returned no rows, and then the whole import returns null.
        id = getContactId(lookupUri);
        if (id != null) {

            // Get all relevant information.

            final String strContactId = String.valueOf(id);

            final Uri photoUri = getContactPhotoUri(id);
            final String bDayString = getContactBirthday(strContactId);
            GregorianCalendar calBDay;
            // A missing birthday and one that cannot be parsed both end as a null calendar.
            if (bDayString != null) {
                try {
                    calBDay = formatBirthday(bDayString);
                } catch (ParseException e) {
                    calBDay = null;
                    LogManager.w(this, e);
                }
            } else {
                calBDay = null;
            }
            // Either name slot may be null when the contact has no matching name data.
            final String [] names = getContactFirstLast(strContactId);
            final String fName = names[0];
            final String lName = names[1];
            final String phone = getContactPhone(strContactId);
            final String email = getContactEmail(strContactId);

            // Fill in relevant info.
            importedContact = new Contact(fName, lName, phone, email, calBDay, photoUri);
        } else {
            importedContact = null;
        }
        return importedContact;
    }

    @Nullable
    public Long getContactId(@NotNull Uri lookupUri) {
        Long id = null;
        // Queries with no projection and reads the _ID column of the first row only.
        final Cursor contactCursor = context.getContentResolver().query(lookupUri, null, null, null, null);
        try {
            if (contactCursor.moveToFirst()) {
                id = contactCursor.getLong(contactCursor.getColumnIndex(ContactsContract.Contacts._ID));
            }
        } finally {
            contactCursor.close();
        }
        return id;
    }

    @Nullable
    public Uri getContactPhotoUri(@Nullable Long contactId) {
        Uri uriPhoto = null;
        if (contactId != null) {
            // Appends the id to the contacts URI and then adds the photo subdirectory. No query is
            // made, so the URI is returned whether or not a photo exists.
            final Uri photo = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
            uriPhoto = Uri.withAppendedPath(photo, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        }
        return uriPhoto;
    }

    @NotNull
    public GregorianCalendar formatBirthday(String bDayString) throws ParseException {
        // Expects year-month-day text read with US locale rules; text that does not start in that
        // form throws ParseException, which importFromContact catches. The parsed time is midnight
        // in the default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        final Date dateBDay = format.parse(bDayString);
        // The calendar starts at the current time, and setTime then replaces it with the parsed
        // date.
        final GregorianCalendar calBDay= new GregorianCalendar();
        calBDay.setTime(dateBDay);
        return calBDay;
    }

    @Nullable
    //   Get the birthday.
    public String getContactBirthday( String id) {
        String bDay = null;
        // The MIME type is bound as a selection argument, while the event type and its birthday
        // constant are joined directly into the selection text.
        final String mimeType = "vnd.android.cursor.item/contact_event";

        String[] projection = new String[] { ContactsContract.CommonDataKinds.Event.START_DATE };
        String selection = ContactsContract.Data.MIMETYPE + "= ? AND "+ContactsContract.CommonDataKinds.Event.TYPE+"="+ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY +" AND "+ContactsContract.CommonDataKinds.Event.CONTACT_ID+"= ?";
        String [] selectionArgs = new String[] { mimeType, id };

        final Cursor c = context.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                null);

        try {
            // Each row overwrites bDay, so when a contact has several birthday rows the last one
            // returned wins; no sort order is passed.
            while (c.moveToNext()) {
                bDay = c.getString(0);
            }
        } finally {
            c.close();
        }
        return bDay;
    }

    @NotNull
    // Get the first and last names.
    public String [] getContactFirstLast( String id) {
        // Slot 0 holds the given name and slot 1 the family name.
        final String [] names = new String[2];
        final String columnMimetype = ContactsContract.Data.MIMETYPE;
        final String columnId = ContactsContract.Data.CONTACT_ID;
        final String columnFirstName = ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME;
        final String columnLastName = ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME;
        final String mimeType = ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;

        final String[] nameProjection = new String[]{columnFirstName, columnLastName};
        final String[] whereNameParams = new String[] { mimeType, id };
        final String nameWhere = columnMimetype + " = ? AND " + columnId + " = ?";
        // Rows come back sorted by given name.
        final String nameOrder = columnFirstName;

        final Cursor nameCur = context.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                nameProjection,
                nameWhere,
                whereNameParams,
                nameOrder);

        try {
            // Stops at the first row that has both names. Otherwise the last row's values stay,
            // and either may be null.
            while (nameCur.moveToNext()) {
                names[0] = nameCur.getString(0);
                names[1] = nameCur.getString(1);
                if (names[0] != null && names[1] != null) {
                    break;
                }
            }
        } finally {
            nameCur.close();
        }
        return names;
    }

    @Nullable
    // Get the primary phone number.
    public String getContactPhone(String id) {
        String phone = null;
        final Uri phoneContentUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        final String[] phoneNumberProjection = { ContactsContract.CommonDataKinds.Phone.NUMBER };
        // Super-primary numbers sort first, so the first row is the preferred number when one is
        // set and otherwise just any number.
        final String phoneSortOrder = ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY + " DESC";

        final String phoneContactID = ContactsContract.CommonDataKinds.Phone.CONTACT_ID+"=?";
        final Cursor phoneCursor = context.getContentResolver().query(phoneContentUri, phoneNumberProjection, phoneContactID, new String[] { id }, phoneSortOrder);
        try {
            if (phoneCursor.moveToFirst()){
                phone = phoneCursor.getString(0);
            }
        } finally {
            phoneCursor.close();
        }
        return phone;
    }


    @Nullable
    // Get the primary email address.
    public String getContactEmail(String id) {
        String email = null;
        final Uri emailContentUri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
        final String[] emailProjection = { ContactsContract.CommonDataKinds.Email.DATA };
        // Sorted like the phone query, so a super-primary address comes first when one is set.
        final String emailSortOrder = ContactsContract.CommonDataKinds.Email.IS_SUPER_PRIMARY + " DESC";
        final String emailContactID = ContactsContract.CommonDataKinds.Email.CONTACT_ID+"=?";
        final Cursor emailCursor = context.getContentResolver().query(emailContentUri, emailProjection, emailContactID, new String[] { id }, emailSortOrder);
        try {
            if (emailCursor.moveToFirst()) {
                email = emailCursor.getString(0);
            }
        } finally {
            emailCursor.close();
        }
        return email;
    }

    /**
     * Holds the imported values, and any field may be null. Because Contact is an inner class,
     * each instance refers to a ContactHelper and must be created through one.
     */
    public class Contact {

        private final String firstName;
        private final String lastName;
        private final String phone;
        private final String email;
        private final GregorianCalendar dateOfBirth;
        private final Uri photoUri;

        public Contact(String fName, String lName, String phone, String email, GregorianCalendar dob, Uri photoUri) {
            this.firstName = fName;
            this.lastName = lName;
            this.phone = phone;
            this.email = email;
            this.dateOfBirth = dob;
            this.photoUri = photoUri;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getPhone() {
            return phone;
        }

        public String getEmail() {
            return email;
        }

        public GregorianCalendar getDateOfBirth() {
            return dateOfBirth;
        }

        public Uri getPhotoUri() {
            return photoUri;
        }
    }

}
