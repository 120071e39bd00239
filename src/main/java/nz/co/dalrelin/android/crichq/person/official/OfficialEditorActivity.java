/*
 * A form screen for creating or editing a cricket official: name, phone, email, gender, birthday,
 * photo and a set of role checkboxes. onCreate reads the starting intent, and ACTION_EDIT loads an
 * existing Official into the form; any other action creates a new one on save. The contact picker,
 * camera, gallery and crop activities all return through onActivityResult, which routes by request
 * code into load or setPhoto. Saving goes through attemptSave, which validates the name against
 * every stored official and then writes through SyncableEntityManager. Under ACTION_PICK, done()
 * also returns the saved entity's key as the activity result.
 */
package nz.co.dalrelin.android.crichq.person.official;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsAppCompatActivity;
import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsHelper;
import nz.co.dalrelin.android.crichq.database.DatabaseOrmManager;
import nz.co.dalrelin.android.crichq.entity.SaveDialog;
import nz.co.dalrelin.android.crichq.entity.SaveDialogInterface;
import nz.co.dalrelin.android.crichq.entity.SyncableEntityKey;
import nz.co.dalrelin.android.crichq.person.Person;
import nz.co.dalrelin.android.crichq.util.LogManager;
import nz.co.dalrelin.android.crichq.util.SyncableEntityManager;
import nz.co.dalrelin.android.crichq.util.helpers.CameraHelper;
import nz.co.dalrelin.android.crichq.util.helpers.CompatibilityHelper;
import nz.co.dalrelin.android.crichq.util.helpers.ContactHelper;
import nz.co.dalrelin.android.crichq.util.helpers.DateHelper;
import nz.co.dalrelin.android.crichq.util.helpers.PermissionHelper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;

/**
 * Acts as its own click listener for the form buttons, as the save dialog's callback, through save
 * and cancel, and as the permission listener for the contacts permission request.
 */
public class OfficialEditorActivity extends GoogleAnalyticsAppCompatActivity implements SaveDialogInterface, View.OnClickListener, PermissionHelper.PermissionListener {

  /**
   * A caller starting this screen with ACTION_EDIT must put the SyncableEntityKey of the official
   * to edit under this name.
   */
  public final static String EXTRA_OFFICIAL_KEY = "EXTRA_OFFICIAL_KEY";
  /**
   * Key under which done() puts the saved official's SyncableEntityKey in the result intent.
   */
  private static final String RESULT_OFFICIAL_KEY = "RESULT_OFFICIAL_KEY";

  /**
   * Passed to PermissionHelper and handed back to the permission callbacks. It shares the value 1
   * with TAKE_PHOTO, but the two are delivered through different callbacks.
   */
  private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 1;

  /**
   * Request codes that onActivityResult uses to tell which launched activity is returning. Within
   * this group each value must stay distinct.
   */
  private static final int PICK_CONTACT = 0;
  private static final int TAKE_PHOTO = 1;
  private static final int PICK_PHOTO = 2;
  private static final int IMPORT_PHOTO = 3;
  private static final int CROP_PHOTO = 4;

  /**
   * A 1:1 ratio asks the crop activity for a square image.
   */
  private final static int ASPECT_X = 1;
  private final static int ASPECT_Y = 1;

  @Bind(R.id.scrollView1) ScrollView scrollView;

  @Bind(R.id.imageButton_profile) ImageButton photoButton;
  @Bind(R.id.button_contact_import) Button contactImportButton;
  @Bind(R.id.editText_first_name) EditText firstNameView;
  @Bind(R.id.editText_last_name) EditText lastNameView;
  @Bind(R.id.editText_phone) EditText phoneView;
  @Bind(R.id.editText_email) EditText emailView;
  @Bind(R.id.spinner_gender) Spinner genderSpinner;
  @Bind(R.id.button_birthday) Button birthdayBtn;
  @Bind(R.id.button_clear_birthday) ImageButton clearBirthdayButton;
  @Bind(R.id.checkBox_umpire) CheckBox umpireCheckBox;
  @Bind(R.id.checkBox_third_umpire) CheckBox thirdUmpireCheckBox;
  @Bind(R.id.checkBox_fourth_official) CheckBox fourthOfficialCheckBox;
  @Bind(R.id.checkBox_scorer) CheckBox scorerCheckBox;
  @Bind(R.id.checkBox_match_referee) CheckBox matchRefereeCheckBox;
  @Bind(R.id.checkBox_groundsman) CheckBox groundsmanCheckBox;

  /**
   * Holds Person.Gender.values() in enum order, so a gender's adapter position is also its spinner
   * position in load.
   */
  private ArrayAdapter<Person.Gender> genderAdapter;

  /**
   * Set just before the camera is launched, and read back when TAKE_PHOTO returns, because the
   * camera writes to this file.
   */
  @Nullable private Uri takePhotoUri;
  /**
   * Output file for the crop activity, set in requestCrop and read when CROP_PHOTO returns.
   */
  @Nullable private Uri cropPhotoUri;
  /**
   * Photo currently shown and saved with the official. Only a successful setPhoto sets it, and
   * deletePhoto clears it.
   */
  @Nullable private Uri photoUri;
  /**
   * Null means no birthday; it is saved as null in that case.
   */
  @Nullable private Date dateOfBirth;
  /**
   * Both availability flags are computed once in onCreate. They decide whether the contact import
   * button and the matching photo dialog items appear.
   */
  private boolean contactsAvailable;
  private boolean photoPickerAvailable;

  /**
   * Set only in edit mode and null otherwise. attemptSave and officialExists both depend on that.
   */
  private Official loadedOfficial;
  @Nullable private String action;
  /**
   * Filled in by a successful attemptSave and read by done().
   */
  private SyncableEntityKey resultOfficialKey;

  final private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
      // The picker's month is zero-based, as GregorianCalendar expects, so it passes straight
      // through. Picking 5 March 1990 arrives as (1990, 2, 5) and gives midnight local time on
      // that day.
      dateOfBirth = (new GregorianCalendar(year, monthOfYear, dayOfMonth)).getTime();
      updateDisplay();
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout must be inflated before ButterKnife.bind, because binding looks the views up in
    // it.
    setContentView(R.layout.activity_official_editor);
    ButterKnife.bind(this);

    // Probes the same intents that are launched later, so a button or menu item is shown only when
    // something can handle it.
    Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
    contactsAvailable = CompatibilityHelper.isIntentAvailable(this, contactPickerIntent);
    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
    photoPickerAvailable = CompatibilityHelper.isIntentAvailable(this, photoPickerIntent);

    contactImportButton.setOnClickListener(this);
    if (!contactsAvailable) {
      contactImportButton.setVisibility(View.GONE);
    }

    photoButton.setOnClickListener(this);

    genderAdapter = new ArrayAdapter<Person.Gender>(this, android.R.layout.simple_spinner_item, Person.Gender.values());
    genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    genderSpinner.setAdapter(genderAdapter);

    birthdayBtn.setOnClickListener(this);
    clearBirthdayButton.setOnClickListener(this);

    // Examine the intent that started this activity
    Intent intent = getIntent();
    action = intent.getAction();
    // Any action other than ACTION_EDIT leaves the form empty and loadedOfficial null.
    if (Intent.ACTION_EDIT.equals(action)) {

      SyncableEntityKey officialKey = intent.getParcelableExtra(EXTRA_OFFICIAL_KEY);
      // The key from the extra is resolved through SyncableEntityManager and the result cast to
      // Official.
      loadedOfficial = (Official) SyncableEntityManager.getInstance().getEntity(officialKey);

      // Contact import is hidden when editing, even if contacts are available.
      contactImportButton.setVisibility(View.GONE);

      String firstName = loadedOfficial.getFirstName();
      String lastName = loadedOfficial.getLastName();
      String fullName = loadedOfficial.getFullName();
      String phone = loadedOfficial.getPhone();
      String email = loadedOfficial.getEmail();
      Person.Gender gender = loadedOfficial.getGender();
      Date dateOfBirth = loadedOfficial.getDateOfBirth();
      Uri photoUri = loadedOfficial.getPhotoUri();
      JSONArray roles = loadedOfficial.getRoles();

      setTitle(fullName);
      load(firstName, lastName, phone, email, gender, dateOfBirth, photoUri, roles);
    }

    // The up arrow is routed through onOptionsItemSelected to onBackPressed, so it also raises the
    // save prompt.
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  }

  /**
   * Back does not finish directly. SaveDialog calls back save() or cancel(), which finish the
   * activity.
   */
  @Override public void onBackPressed() {
    promptSave();
  }

  public void promptSave() {
    SaveDialog saveDialog = new SaveDialog(this, this);
    saveDialog.show();
  }

  @Override
  public void onClick(@NotNull View v) {
    if (v.equals(birthdayBtn)) {

      Date pickerDate = dateOfBirth;
      if (pickerDate == null) {
        // With no date set, the picker opens at 1 January 1970 (month 0). The field itself stays
        // unset until the user picks a date.
        pickerDate = (new GregorianCalendar(1970, 0, 1)).getTime(); // Default date
      }
      GregorianCalendar calendar = new GregorianCalendar();
      calendar.setTime(pickerDate);
      DatePickerDialog datePickerDialog = new DatePickerDialog(this, mDateSetListener,
              calendar.get(Calendar.YEAR),
              calendar.get(Calendar.MONTH),
              calendar.get(Calendar.DAY_OF_MONTH));

      // No future date can be picked as a birthday.
      OfficialEditorActivity.setMaxDate(datePickerDialog);

      datePickerDialog.show();

    } else if (v.equals(clearBirthdayButton)) {

      dateOfBirth = null;
      updateDisplay();

    } else if (v.equals(contactImportButton)) {

      importContactClicked();

    } else if (v.equals(photoButton)) {

      showPhotoDialog();

    }
  }

  /**
   * The permission result arrives in permissionGranted, permissionDenied or
   * showPermissionRationale, all with PERMISSIONS_REQUEST_READ_CONTACTS as the request code.
   */
  public void importContactClicked() {
    PermissionHelper.checkSinglePermission(this, Manifest.permission.READ_CONTACTS, PERMISSIONS_REQUEST_READ_CONTACTS, this);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    PermissionHelper.handleSinglePermissionResult(requestCode, grantResults, this);
  }

  @Override
  public void permissionGranted(int requestCode) {
    // Start the Contact Picker to select a user
    Intent contactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
    // The chosen contact comes back to onActivityResult as PICK_CONTACT.
    startActivityForResult(contactIntent, PICK_CONTACT);
  }

  @Override
  public void permissionDenied(int requestCode) {
    Snackbar.make(scrollView, R.string.permission_contacts_denied, Snackbar.LENGTH_SHORT).show();
  }

  @Override
  public void showPermissionRationale(int requestCode) {
    PermissionHelper.showPermissionRationaleSnackbar(this, scrollView, R.string.permission_contacts_official_rationale, Manifest.permission.READ_CONTACTS, PERMISSIONS_REQUEST_READ_CONTACTS);
  }

  /**
   * Caps the picker at the current time of the call.
   */
  public static void setMaxDate(@NotNull DatePickerDialog datePickerDialog) {
    datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
  }

  public void load(@Nullable ContactHelper.Contact contact) {
    if (contact != null) {
      GregorianCalendar dobCal = contact.getDateOfBirth();
      Date date = dobCal == null ? null : dobCal.getTime();
      // Gender and roles are passed as null. Through setRoles this unchecks every role box, and a
      // contact without a photo keeps the current photo.
      load(contact.getFirstName(), contact.getLastName(), contact.getPhone(), contact.getEmail(), null, date, contact.getPhotoUri(), null);
    } else {
      Toast.makeText(this, getString(R.string.error_unable_to_import), Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Overwrites every text field and the date. The photo is replaced only if photoUri is non-null
   * and opens; otherwise the old photo stays. The roles are always cleared first and then set from
   * roles.
   */
  public void load(String firstName, String lastName, String phone, String email, Person.Gender gender, Date dateOfBirth, Uri photoUri, JSONArray roles) {
    firstNameView.setText(firstName);
    lastNameView.setText(lastName);
    phoneView.setText(phone);
    emailView.setText(email);
    genderSpinner.setSelection(genderAdapter.getPosition(gender));
    this.dateOfBirth = dateOfBirth;
    updateDisplay();
    setPhoto(photoUri);
    setRoles(roles);
  }

  /**
   * Returns false, with a toast, when the first name is empty or the names clash with another
   * official. Otherwise it creates or updates the official and records its key. The last name may
   * be empty. Inputs are trimmed, so "  Ann " is stored and compared as "Ann".
   */
  public boolean attemptSave() {
    int errorId = 0;
    boolean valid = true;

    final String firstName = firstNameView.getText().toString().trim();
    final String lastName = lastNameView.getText().toString().trim();
    final String phone = phoneView.getText().toString().trim();
    final String email = emailView.getText().toString().trim();
    final Person.Gender gender = (Person.Gender)genderSpinner.getSelectedItem();
    final JSONArray roles = getRoles();

    // Loads every stored official on each save attempt, purely for the duplicate check.
    final List<Official> officials = DatabaseOrmManager.getInstance().getOfficialDao().queryForAll();

    // The empty first name is checked first, so it takes priority over the duplicate message.
    if (firstName.isEmpty()) {
      errorId = R.string.error_no_fname;
      valid = false;
    } else if (officialExists(officials, firstName, lastName)) {
      errorId = R.string.error_duplicate_official_name;
      valid = false;
    }

    if (valid) {

      // Both ACTION_PICK and a null action fall through to creating a new official.
      if (!Intent.ACTION_EDIT.equals(action)) {
        // Save new official
        Official official = new Official(firstName, lastName, phone, email, gender, dateOfBirth, photoUri, roles);
        official.newLocalEntity();

        SyncableEntityManager.getInstance().saveEntity(official);
        GoogleAnalyticsHelper.sendEvent(this, R.string.save_new_official_v1, R.string.on_click, R.string.official_saved);
        // Kept so that done() can return it to the caller.
        resultOfficialKey = official.generateKey();
      } else {
        loadedOfficial.setFirstName(firstName);
        loadedOfficial.setLastName(lastName);
        loadedOfficial.setPhone(phone);
        loadedOfficial.setEmail(email);
        loadedOfficial.setGender(gender);
        loadedOfficial.setDateOfBirth(dateOfBirth);
        loadedOfficial.setPhotoUri(photoUri);
        loadedOfficial.setRoles(roles);
        // touch is called after the setters and before saveEntity.
        loadedOfficial.touch();
        SyncableEntityManager.getInstance().saveEntity(loadedOfficial);
        GoogleAnalyticsHelper.sendEvent(this, R.string.save_edit_official_v1, R.string.on_click, R.string.official_edited);
        resultOfficialKey = loadedOfficial.generateKey();
      }

    } else {
      // On failure the activity stays open with the user's input intact.
      Toast.makeText(this, getString(errorId), Toast.LENGTH_SHORT).show();
    }
    return valid;
  }

  @Override
  public void save() {
    if (attemptSave()) {
      finish();
    }
  }

  @Override
  public void cancel() {
    finish();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu items for use in the action bar
    MenuInflater inflater = getMenuInflater();

    // When started for a pick, the menu shows done, which returns the new key. Otherwise it shows
    // save, which just finishes.
    if (Intent.ACTION_PICK.equals(getIntent().getAction())) {
      inflater.inflate(R.menu.done, menu);
    } else {
      inflater.inflate(R.menu.save, menu);
    }
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(@NotNull MenuItem item) {
    boolean result = true;
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        break;
      case R.id.done:
        done();
        break;
      case R.id.save:
        save();
        break;
      default:
        // Unhandled items go to the superclass and return its result.
        result = super.onOptionsItemSelected(item);
    }

    return result;
  }

  private void done() {
    if (attemptSave()) {
      Intent resultIntent = new Intent();
      resultIntent.putExtra(RESULT_OFFICIAL_KEY, resultOfficialKey);
      setResult(Activity.RESULT_OK, resultIntent);
      finish();
    }
  }

  /**
   * Each number in the array checks the box of the Role with that value. Numbers that match no
   * role are ignored, and non-numeric entries are read by optInt as 0.
   */
  public void setRoles(@Nullable JSONArray roles) {
    clearRoles();

    if (roles != null && roles.length() != 0) {

      int rolesLen = roles.length();
      for (int i = 0 ; i < rolesLen ; i++) {
        int value = roles.optInt(i);

        if (value == Official.Role.UMPIRE.getValue()) {
          umpireCheckBox.setChecked(true);
        } else if (value == Official.Role.THIRD_UMPIRE.getValue()) {
          thirdUmpireCheckBox.setChecked(true);
        } else if (value == Official.Role.FOURTH_OFFICIAL.getValue()) {
          fourthOfficialCheckBox.setChecked(true);
        } else if (value == Official.Role.SCORER.getValue()) {
          scorerCheckBox.setChecked(true);
        } else if (value == Official.Role.MATCH_REFEREE.getValue()) {
          matchRefereeCheckBox.setChecked(true);
        } else if (value == Official.Role.GROUNDSMAN.getValue()) {
          groundsmanCheckBox.setChecked(true);
        }
      }
    }
  }

  /**
   * Builds the array in a fixed role order, whatever order the boxes were ticked in. With umpire
   * and scorer ticked, the result holds the UMPIRE value followed by the SCORER value. With
   * nothing ticked, it returns an empty array, not null.
   */
  @NotNull public JSONArray getRoles() {
    JSONArray jRoles = new JSONArray();

    if (umpireCheckBox.isChecked()) {
      jRoles.put(Official.Role.UMPIRE.getValue());
    }

    if (thirdUmpireCheckBox.isChecked()) {
      jRoles.put(Official.Role.THIRD_UMPIRE.getValue());
    }

    if (fourthOfficialCheckBox.isChecked()) {
      jRoles.put(Official.Role.FOURTH_OFFICIAL.getValue());
    }

    if (scorerCheckBox.isChecked()) {
      jRoles.put(Official.Role.SCORER.getValue());
    }

    if (matchRefereeCheckBox.isChecked()) {
      jRoles.put(Official.Role.MATCH_REFEREE.getValue());
    }

    if (groundsmanCheckBox.isChecked()) {
      jRoles.put(Official.Role.GROUNDSMAN.getValue());
    }

    return jRoles;
  }

  private void clearRoles() {
    umpireCheckBox.setChecked(false);
    thirdUmpireCheckBox.setChecked(false);
    fourthOfficialCheckBox.setChecked(false);
    scorerCheckBox.setChecked(false);
    matchRefereeCheckBox.setChecked(false);
    groundsmanCheckBox.setChecked(false);
  }

  /**
   * Builds the option list from what the device offers. The delete option appears only when a
   * photo is set. If no option applies, no dialog is shown. Because the list varies, the listener
   * matches the chosen item by its label text rather than by its position.
   */
  public void showPhotoDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.string.photo_dialog_title);
    Resources res = getResources();

    List<String> listItems = new ArrayList<>();
    if (CameraHelper.checkCameraHardware(this)) {
      listItems.add(res.getString(R.string.btn_take_photo));
    }
    if (photoPickerAvailable) {
      listItems.add(res.getString(R.string.btn_choose_photo));
    }
    if (contactsAvailable) {
      listItems.add(res.getString(R.string.btn_import_photo));
    }
    if (photoUri != null) {
      listItems.add(res.getString(R.string.btn_delete_photo));
    }
    String[] items = new String[listItems.size()];
    listItems.toArray(items);

    if (items.length > 0) {
      builder.setItems(items, new PhotoDialogClickListener(res, listItems));
      AlertDialog dialog = builder.create();
      dialog.show();
    }
  }

  /**
   * A null uri does nothing. photoUri changes only after the stream opens. A FileNotFoundException
   * is logged, and the previous photo and uri stay in place.
   */
  public void setPhoto(@Nullable Uri fileUri) {
    if (fileUri != null) {
      try {
        // Open an input stream to Android content://...
        InputStream is = getContentResolver().openInputStream(fileUri);
        // Get a bitmap
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        photoButton.setImageBitmap(bitmap);

        photoUri = fileUri;

      } catch (FileNotFoundException e) {
        LogManager.w(this, e);
      }
    }
  }

  /**
   * Resets the button to the default image and clears the uri, so a later save stores no photo.
   */
  public void deletePhoto() {
    photoButton.setImageResource(R.drawable.default_player);
    photoUri = null;
  }

  /**
   * Needs an output file first; without one it shows an error and leaves the photo unchanged. If
   * no crop activity can handle the picture, the uncropped picture is used directly. Otherwise the
   * cropped square is written to cropPhotoUri and comes back as CROP_PHOTO.
   */
  public void requestCrop(Uri pictureUri) {
    File mediaFile = CameraHelper.getOutputMediaFile();
    if (mediaFile != null) {
      Intent intent = new Intent("com.android.camera.action.CROP");
      intent.setDataAndType(pictureUri, "image/*");
      if (CompatibilityHelper.isIntentAvailable(this, intent)) {
        cropPhotoUri = Uri.fromFile(mediaFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropPhotoUri);
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", ASPECT_X);
        intent.putExtra("aspectY", ASPECT_Y);
        intent.putExtra("outputX", CameraHelper.OUTPUT_X);
        intent.putExtra("outputY", CameraHelper.OUTPUT_Y);
        startActivityForResult(intent, CROP_PHOTO);
      } else {
        setPhoto(pictureUri);
      }
    } else {
      Toast.makeText(this, R.string.error_media_file_location, Toast.LENGTH_LONG).show();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    // Results whose code is not RESULT_OK match no branch and are ignored.
    ContactHelper contactHelper = new ContactHelper(this);

    // check whether the result is ok
    if (requestCode == PICK_CONTACT && resultCode == Activity.RESULT_OK && data != null) {

      ContactHelper.Contact contact = contactHelper.importFromContact(data);
      load(contact);

    } else if (requestCode == TAKE_PHOTO && resultCode == Activity.RESULT_OK) {

      // The camera wrote to the file given as EXTRA_OUTPUT, so that uri is used rather than the
      // result intent.
      requestCrop(takePhotoUri);

    } else if (requestCode == PICK_PHOTO && resultCode == Activity.RESULT_OK) {

      requestCrop(data.getData());

    } else if (requestCode == IMPORT_PHOTO && resultCode == Activity.RESULT_OK) {

      Uri lookupUri = data.getData();

      // Resolves the picked contact to its id and then to its photo uri. The photo is cropped only
      // when CameraHelper.shouldCropImportedImage says so; otherwise it is used as is.
      Long contactId = contactHelper.getContactId(lookupUri);
      Uri photoUri = contactHelper.getContactPhotoUri(contactId);

      if (CameraHelper.checkPhotoExists(photoUri, this)) {
        if (CameraHelper.shouldCropImportedImage(photoUri, this)) {
          requestCrop(photoUri);
        } else {
          setPhoto(photoUri);
        }
      } else {
        Toast.makeText(this, R.string.error_import_photo, Toast.LENGTH_LONG).show();
      }

    } else if (requestCode == CROP_PHOTO && resultCode == Activity.RESULT_OK) {
      // Shows the cropped file written to the uri that requestCrop chose.
      setPhoto(cropPhotoUri);
    }
  }

  private void updateDisplay() {
    if (dateOfBirth != null) {
      birthdayBtn.setText(DateHelper.getShortDate(dateOfBirth));
    } else {
      birthdayBtn.setText(R.string.btn_birthday_not_set);
    }
  }

  /**
   * Matches exact, case-sensitive first and last names and skips officials with a null name. In
   * edit mode a match is ignored when its names equal loadedOfficial's, so re-saving "Ann Lee"
   * unchanged passes. Renaming it to "Bob Ray" while another "Bob Ray" exists is reported as a
   * duplicate.
   */
  private boolean officialExists(@NotNull List<Official> officials, String firstName, String lastName) {
    boolean duplicateFound = false;

    for (Official official : officials) {
      if (official.getFirstName() != null && official.getLastName() != null) {
        if (official.getFirstName().equals(firstName) && official.getLastName().equals(lastName)) {
          // Found duplicate...but is it different instance to current official?

          if (loadedOfficial == null ||
                  (!official.getFirstName().equals(loadedOfficial.getFirstName()) ||
                          !official.getLastName().equals(loadedOfficial.getLastName()))) {

            duplicateFound = true;
            break;
          }
        }
      }
    }

    return duplicateFound;
  }

  /**
   * Maps the chosen dialog item back to its action by comparing it with the same resource strings
   * that showPhotoDialog added.
   */
  private class PhotoDialogClickListener implements DialogInterface.OnClickListener {
    private final Resources res;
    private final List<String> items;

    public PhotoDialogClickListener(Resources res, List<String> items) {
      this.res = res;
      this.items = items;
    }

    @Override
    public void onClick(@NotNull DialogInterface dialog, int which) {
      // which indexes the same list that built the dialog's items, so both have the same order.
      String selected = items.get(which);

      if (selected.equals(res.getString(R.string.btn_take_photo))) {

        File mediaFile = CameraHelper.getOutputMediaFile();
        if (mediaFile != null) {
          // Stored before launching the camera so that onActivityResult can find the file it
          // wrote.
          takePhotoUri = Uri.fromFile(mediaFile);
          Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
          pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, takePhotoUri);
          startActivityForResult(pictureIntent, TAKE_PHOTO);
        } else {
          Toast.makeText(OfficialEditorActivity.this, R.string.error_media_file_location, Toast.LENGTH_LONG).show();
        }

      } else if (selected.equals(res.getString(R.string.btn_choose_photo))) {

        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        startActivityForResult(pickIntent, PICK_PHOTO);

      } else if (selected.equals(res.getString(R.string.btn_import_photo))) {

        Intent contactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(contactIntent, IMPORT_PHOTO);

      } else if (selected.equals(res.getString(R.string.btn_delete_photo))) {

        deletePhoto();

      }

      // The dialog is dismissed after any choice, including one that launches another activity.
      dialog.dismiss();
    }
  }
}
