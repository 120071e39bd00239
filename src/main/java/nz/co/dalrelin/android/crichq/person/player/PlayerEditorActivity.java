/*
 * Form for a player's personal and cricket details that writes to the local store through
 * SyncableEntityManager. onCreate finds the views, shapes the option lists to the apps present,
 * and fills the form when editing. The photo flows chain a camera, gallery or contact pick into an
 * optional crop and end in setPhoto. The contact import fills the personal fields through
 * ContactHelper. Leaving always passes through SaveDialog: its save path runs attemptSave and
 * returns the player's key, while cancel finishes without saving. Values with no view of their
 * own, photoUri and dateOfBirth, live in fields until attemptSave copies them onto the entity.
 */
package nz.co.dalrelin.android.crichq.person.player;

import android.Manifest;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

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
import nz.co.dalrelin.android.crichq.club.ClubPlayer;
import nz.co.dalrelin.android.crichq.database.DatabaseOrmManager;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.engine.events.CEUpdatePlayerEvent;
import nz.co.dalrelin.android.crichq.entity.SaveDialog;
import nz.co.dalrelin.android.crichq.entity.SaveDialogInterface;
import nz.co.dalrelin.android.crichq.entity.SyncableEntityKey;
import nz.co.dalrelin.android.crichq.person.Person;
import nz.co.dalrelin.android.crichq.person.official.OfficialEditorActivity;
import nz.co.dalrelin.android.crichq.team.Team;
import nz.co.dalrelin.android.crichq.team.TeamPlayer;
import nz.co.dalrelin.android.crichq.util.LogManager;
import nz.co.dalrelin.android.crichq.util.SyncableEntityManager;
import nz.co.dalrelin.android.crichq.util.helpers.CameraHelper;
import nz.co.dalrelin.android.crichq.util.helpers.CompatibilityHelper;
import nz.co.dalrelin.android.crichq.util.helpers.ContactHelper;
import nz.co.dalrelin.android.crichq.util.helpers.DateHelper;
import nz.co.dalrelin.android.crichq.util.helpers.PermissionHelper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Screen for creating a player or editing one. ACTION_EDIT with EXTRA_PLAYER_KEY loads an existing
 * player; an EXTRA_PLAYER_ENGINE_ID other than -1 also renames that player in the match being
 * scored. ACTION_INSERT_IN_TEAM with EXTRA_TEAM_KEY creates a player in that team and its club. A
 * save returns the player's key under EXTRA_PLAYER_KEY.
 */
public class PlayerEditorActivity extends GoogleAnalyticsAppCompatActivity implements SaveDialogInterface,
        View.OnClickListener, AdapterView.OnItemSelectedListener, PermissionHelper.PermissionListener {

    /**
     * Intent extra holding a SyncableEntityKey: the player to edit on the way in, and the saved
     * player on the way out.
     */
    public static final String EXTRA_PLAYER_KEY = "EXTRA_PLAYER_KEY";
    /**
     * Int extra with the player's id inside the scoring engine; -1, or no extra, means the edit
     * does not touch a match.
     */
    public static final String EXTRA_PLAYER_ENGINE_ID = "EXTRA_PLAYER_ENGINE_ID";
    /**
     * SyncableEntityKey of the team a new player joins; it is read only with
     * ACTION_INSERT_IN_TEAM.
     */
    public static final String EXTRA_TEAM_KEY = "EXTRA_TEAM_KEY";
    public static final String ACTION_INSERT_IN_TEAM = "ACTION_INSERT_IN_TEAM";

    /**
     * Only this one permission is requested here, so the PermissionHelper callbacks ignore the
     * request code they get.
     */
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 1;

    /**
     * Request codes for startActivityForResult; each flow has its own.
     */
    private static final int PICK_CONTACT = 0;
    private static final int TAKE_PHOTO = 1;
    private static final int PICK_PHOTO = 2;
    private static final int IMPORT_PHOTO = 3;
    private static final int CROP_PHOTO = 4;

    /**
     * Crop intent action; it is sent only after isIntentAvailable finds an app for it.
     */
    private static final String ACTION_CROP = "com.android.camera.action.CROP";

    private ScrollView scrollView;
    private ImageButton photoButton;
    private Button contactImportButton;
    private EditText firstNameView;
    private EditText lastNameView;
    private EditText initialsView;
    private EditText phoneView;
    private EditText emailView;
    private Spinner genderSpinner;
    private Button birthdayBtn;
    private ImageButton clearBirthdayButton;
    private Spinner battingHandSpinner;
    private Spinner bowlingHandSpinner;
    private Spinner bowlingTypeSpinner;
    private CheckBox keeperCheckBox;

    private ArrayAdapter<Person.Gender> genderAdapter;
    private ArrayAdapter<Player.Hand> battingHandAdapter;
    private ArrayAdapter<Player.Hand> bowlingHandAdapter;
    private ArrayAdapter<Player.BowlingType> bowlingTypeAdapter;

    /**
     * Kept because the TAKE_PHOTO branch reads the camera's picture from this URI, not from the
     * result intent.
     */
    @Nullable private Uri takePhotoUri;
    @Nullable private Uri cropPhotoUri;
    /**
     * Photo saved with the player. It is set only once setPhoto has opened it.
     */
    @Nullable private Uri photoUri;
    /**
     * Null means no birth date; the birthday button then shows the not-set label.
     */
    @Nullable private Date dateOfBirth;
    /**
     * Both flags are computed once in onCreate and reused by showPhotoDialog to decide which
     * options to offer.
     */
    private boolean contactsAvailable;
    private boolean photoPickerAvailable;

    /**
     * Non-null only under ACTION_EDIT; attemptSave uses it to choose between updating and
     * creating.
     */
    @Nullable private Player loadedPlayer;
    /**
     * Set only under ACTION_INSERT_IN_TEAM; a new player saved while it is non-null is linked to
     * it.
     */
    @Nullable private Team team;
    /**
     * Set by attemptSave and read right after by save; it stays null until a save succeeds.
     */
    private SyncableEntityKey resultPlayerKey;

    final private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // The picker's month is zero-based, as GregorianCalendar expects, so it passes through
            // unchanged; the time part is local midnight.
            dateOfBirth = (new GregorianCalendar(year, monthOfYear, dayOfMonth)).getTime();
            updateDisplay();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_editor);

        scrollView = (ScrollView) findViewById(R.id.scrollView1);
        photoButton = (ImageButton) findViewById(R.id.imageButton_profile);
        contactImportButton = (Button) findViewById(R.id.button_contact_import);
        firstNameView = (EditText) findViewById(R.id.editText_first_name);
        lastNameView = (EditText) findViewById(R.id.editText_last_name);
        initialsView = (EditText) findViewById(R.id.editText_initials);
        phoneView = (EditText) findViewById(R.id.editText_phone);
        emailView = (EditText) findViewById(R.id.editText_email);
        genderSpinner = (Spinner) findViewById(R.id.spinner_gender);
        birthdayBtn = (Button) findViewById(R.id.button_birthday);
        clearBirthdayButton = (ImageButton) findViewById(R.id.button_clear_birthday);
        battingHandSpinner = (Spinner) findViewById(R.id.spinner_batting_hand);
        bowlingHandSpinner = (Spinner) findViewById(R.id.spinner_bowling_hand);
        bowlingTypeSpinner = (Spinner) findViewById(R.id.spinner_bowling_type);
        keeperCheckBox = (CheckBox) findViewById(R.id.checkBox_keeper);

        // Without an app for a contact pick, the import button and the contact-photo option are
        // left out.
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        contactsAvailable = CompatibilityHelper.isIntentAvailable(this, contactPickerIntent);
        // The same intent the choose-photo option later sends, so that option is offered only when
        // some app can handle it.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        photoPickerAvailable = CompatibilityHelper.isIntentAvailable(this, photoPickerIntent);

        contactImportButton.setOnClickListener(this);
        if (!contactsAvailable) {
            contactImportButton.setVisibility(View.GONE);
        }
        photoButton.setOnClickListener(this);
        birthdayBtn.setOnClickListener(this);
        clearBirthdayButton.setOnClickListener(this);

        // The gender and hand spinners get fixed arrays of every enum value, so these lists never
        // change once made.
        genderAdapter = createSpinnerAdapter(genderSpinner, Person.Gender.values());
        battingHandAdapter = createSpinnerAdapter(battingHandSpinner, Player.Hand.values());
        bowlingHandAdapter = createSpinnerAdapter(bowlingHandSpinner, Player.Hand.values());
        // Refilled from the bowling hand, so it starts empty and must stay a growable list.
        bowlingTypeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, new ArrayList<Player.BowlingType>());
        bowlingTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bowlingTypeSpinner.setAdapter(bowlingTypeAdapter);
        // Fills the types for whatever bowling hand the spinner starts on, selecting NOT_SET if
        // that hand's list holds it.
        setBowlingTypes((Player.Hand) bowlingHandSpinner.getSelectedItem(), Player.BowlingType.NOT_SET);
        // Registered after the first fill, so later hand changes refill the types through
        // onItemSelected.
        bowlingHandSpinner.setOnItemSelectedListener(this);

        Intent intent = getIntent();
        String action = intent.getAction();
        // With neither action, both loadedPlayer and team stay null, and the form creates a player
        // attached to no team.
        if (Intent.ACTION_EDIT.equals(action)) {
            SyncableEntityKey playerKey = intent.getParcelableExtra(EXTRA_PLAYER_KEY);
            // The cast expects the entity stored under this key to be a Player.
            loadedPlayer = (Player) SyncableEntityManager.getInstance().getEntity(playerKey);

            // Importing from contacts is only offered for new players, so a contact never
            // overwrites an existing player.
            contactImportButton.setVisibility(View.GONE);
            setTitle(loadedPlayer.getFullName());
            load(loadedPlayer);
        } else if (ACTION_INSERT_IN_TEAM.equals(action)) {
            SyncableEntityKey teamKey = intent.getParcelableExtra(EXTRA_TEAM_KEY);
            // Only the team is fetched here; attachToTeam reaches its club later through
            // team.getClub().
            team = (Team) SyncableEntityManager.getInstance().getEntity(teamKey);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The array backs the adapter and cannot grow or shrink, so adapters built here must not be
     * cleared or added to.
     */
    @NotNull
    private <T> ArrayAdapter<T> createSpinnerAdapter(@NotNull Spinner spinner, @NotNull T[] values) {
        ArrayAdapter<T> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, values);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        return adapter;
    }

    /**
     * Fills the bowling types that fit the hand and selects the given type, or "not set" when it
     * does not fit that hand.
     */
    private void setBowlingTypes(@Nullable Player.Hand hand, @Nullable Player.BowlingType selectedType) {
        bowlingTypeAdapter.clear();
        // addAll notifies the spinner, so the new list shows at once.
        bowlingTypeAdapter.addAll(Player.BowlingType.values(hand));
        // getPosition returns -1 when the type is not in this hand's list or is null, and the
        // first entry is then chosen instead.
        int position = bowlingTypeAdapter.getPosition(selectedType);
        bowlingTypeSpinner.setSelection(position >= 0 ? position : 0);
    }

    /**
     * A new bowling hand refills the bowling types, keeping the chosen type when it still fits.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only bowlingHandSpinner has this listener, so position always indexes
        // bowlingHandAdapter.
        setBowlingTypes(bowlingHandAdapter.getItem(position), (Player.BowlingType) bowlingTypeSpinner.getSelectedItem());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Back never leaves directly. The save dialog decides between save() and cancel().
     */
    @Override
    public void onBackPressed() {
        promptSave();
    }

    /**
     * Both Back and the up arrow call this, so neither leaves without the dialog.
     */
    public void promptSave() {
        SaveDialog saveDialog = new SaveDialog(this, this);
        saveDialog.show();
    }

    @Override
    public void onClick(@NotNull View v) {
        // One listener serves all four buttons, so the view itself decides the action.
        if (v.equals(birthdayBtn)) {
            Date pickerDate = dateOfBirth;
            if (pickerDate == null) {
                // The field stays unset until the user picks a date.
                pickerDate = (new GregorianCalendar(1970, 0, 1)).getTime(); // Default date
            }
            // The date is split back into fields because DatePickerDialog takes a year, a
            // zero-based month and a day.
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTime(pickerDate);
            DatePickerDialog datePickerDialog = new DatePickerDialog(this, dateSetListener,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            // A birth date cannot be in the future.
            OfficialEditorActivity.setMaxDate(datePickerDialog);
            datePickerDialog.show();
        } else if (v.equals(clearBirthdayButton)) {
            // Clearing resets only the field and its label; the stored player changes only on
            // save.
            dateOfBirth = null;
            updateDisplay();
        } else if (v.equals(contactImportButton)) {
            PermissionHelper.checkSinglePermission(this, Manifest.permission.READ_CONTACTS, PERMISSIONS_REQUEST_READ_CONTACTS, this);
        } else if (v.equals(photoButton)) {
            showPhotoDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NotNull String[] permissions, @NotNull int[] grantResults) {
        // Forwards to PermissionHelper with this activity as the listener for the outcome.
        PermissionHelper.handleSinglePermissionResult(requestCode, grantResults, this);
    }

    @Override
    public void permissionGranted(int requestCode) {
        // The picked contact returns under PICK_CONTACT and fills the personal fields.
        Intent contactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(contactIntent, PICK_CONTACT);
    }

    @Override
    public void permissionDenied(int requestCode) {
        // The import is simply not started, and the form stays as it was.
        Snackbar.make(scrollView, R.string.permission_contacts_denied, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void showPermissionRationale(int requestCode) {
        // The rationale snackbar carries the same permission and request code, so asking again
        // ends back in onRequestPermissionsResult.
        PermissionHelper.showPermissionRationaleSnackbar(this, scrollView, R.string.permission_contacts_player_rationale,
                Manifest.permission.READ_CONTACTS, PERMISSIONS_REQUEST_READ_CONTACTS);
    }

    /**
     * Fills the whole form from the player. The bowling type is selected after the bowling hand,
     * whose list it depends on.
     */
    private void load(@NotNull Player player) {
        // loadPerson also sets dateOfBirth and the photo, so the label and the image match the
        // player.
        loadPerson(player.getFirstName(), player.getLastName(), player.getPhone(), player.getEmail(),
                player.getDateOfBirth(), player.getPhotoUri());
        initialsView.setText(player.getInitials());
        genderSpinner.setSelection(genderAdapter.getPosition(player.getGender()));
        battingHandSpinner.setSelection(battingHandAdapter.getPosition(player.getBattingHand()));
        // If the spinner later reports this change, onItemSelected passes the type already
        // selected below, so the player's type survives the refill.
        bowlingHandSpinner.setSelection(bowlingHandAdapter.getPosition(player.getBowlingHand()));
        setBowlingTypes(player.getBowlingHand(), player.getBowlingType());
        keeperCheckBox.setChecked(player.isKeeper());
    }

    /**
     * A contact carries no cricket details, so only the personal fields change. A null contact
     * means the import failed.
     */
    private void load(@Nullable ContactHelper.Contact contact) {
        if (contact != null) {
            GregorianCalendar dobCal = contact.getDateOfBirth();
            // The contact's birth date arrives as a calendar and is turned into a Date; a missing
            // one clears any date already entered.
            Date date = dobCal == null ? null : dobCal.getTime();
            loadPerson(contact.getFirstName(), contact.getLastName(), contact.getPhone(), contact.getEmail(), date,
                    contact.getPhotoUri());
        } else {
            Toast.makeText(this, getString(R.string.error_unable_to_import), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A null photoUri keeps the current photo, because setPhoto ignores null.
     */
    private void loadPerson(String firstName, String lastName, String phone, String email, @Nullable Date dateOfBirth,
                            @Nullable Uri photoUri) {
        firstNameView.setText(firstName);
        lastNameView.setText(lastName);
        phoneView.setText(phone);
        emailView.setText(email);
        // The field is set before updateDisplay, so the button shows the new date or the not-set
        // label.
        this.dateOfBirth = dateOfBirth;
        updateDisplay();
        setPhoto(photoUri);
    }

    /**
     * Validates the form, then creates or updates the player. It returns false and shows a toast
     * when the first name is empty. On success it sets resultPlayerKey.
     */
    public boolean attemptSave() {
        // getText never yields null, so blank input is stored as empty strings after trimming.
        final String firstName = firstNameView.getText().toString().trim();
        final String lastName = lastNameView.getText().toString().trim();
        final String initials = initialsView.getText().toString().trim();
        final String phone = phoneView.getText().toString().trim();
        final String email = emailView.getText().toString().trim();
        // bowlingType is whatever setBowlingTypes last left selected for the chosen hand.
        final Person.Gender gender = (Person.Gender) genderSpinner.getSelectedItem();
        final Player.Hand battingHand = (Player.Hand) battingHandSpinner.getSelectedItem();
        final Player.Hand bowlingHand = (Player.Hand) bowlingHandSpinner.getSelectedItem();
        final Player.BowlingType bowlingType = (Player.BowlingType) bowlingTypeSpinner.getSelectedItem();
        final boolean keeper = keeperCheckBox.isChecked();

        // Only the first name is required; every other field may be empty.
        if (firstName.isEmpty()) {
            Toast.makeText(this, getString(R.string.error_no_fname), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (loadedPlayer == null) {
            Player player = new Player(firstName, lastName, initials, phone, email, gender, dateOfBirth, battingHand,
                    bowlingHand, bowlingType, keeper, photoUri);
            player.newLocalEntity();
            SyncableEntityManager.getInstance().saveEntity(player);
            if (team != null) {
                // The player is saved first, so the links below point at its row.
                attachToTeam(player);
            }
            GoogleAnalyticsHelper.sendEvent(this, R.string.save_new_player_v1, R.string.on_click, R.string.player_saved);
            resultPlayerKey = player.generateKey();
        } else {
            // Every field is overwritten from the form, blank ones included, so clearing a field
            // in the form clears it on the player.
            loadedPlayer.setFirstName(firstName);
            loadedPlayer.setLastName(lastName);
            loadedPlayer.setInitials(initials);
            loadedPlayer.setPhone(phone);
            loadedPlayer.setEmail(email);
            loadedPlayer.setGender(gender);
            loadedPlayer.setDateOfBirth(dateOfBirth);
            loadedPlayer.setPhotoUri(photoUri);
            loadedPlayer.setBattingHand(battingHand);
            // The bowling type goes after the bowling hand, because a new hand resets the type.
            loadedPlayer.setBowlingHand(bowlingHand);
            loadedPlayer.setBowlingType(bowlingType);
            loadedPlayer.setKeeper(keeper);
            // touch() is called before the save so the modification is recorded on the entity.
            loadedPlayer.touch();
            SyncableEntityManager.getInstance().saveEntity(loadedPlayer);
            GoogleAnalyticsHelper.sendEvent(this, R.string.save_edit_player_v1, R.string.on_click, R.string.player_edited);
            resultPlayerKey = loadedPlayer.generateKey();
            // The engine is told only after the local save, and only in edit mode; a newly created
            // player is never pushed to a match.
            updateMatchPlayer(loadedPlayer);
        }
        // Reaching here means one of the two branches set resultPlayerKey, which save() then
        // returns.
        return true;
    }

    /**
     * Links the new player to the team and the team's club, the same way PlayerActivity does for
     * a picked player, then saves it again so the links are uploaded.
     */
    private void attachToTeam(@NotNull Player player) {
        DatabaseOrmManager databaseOrmManager = DatabaseOrmManager.getInstance();

        TeamPlayer teamPlayer = new TeamPlayer(player, team);
        // ORMLite's createIfNotExists inserts the link row unless a row with the same id is
        // already stored.
        databaseOrmManager.getTeamPlayerDao().createIfNotExists(teamPlayer);

        // A second join row links the player to the team's club as well.
        ClubPlayer clubPlayer = new ClubPlayer(team.getClub(), player);
        databaseOrmManager.getClubPlayerDao().createIfNotExists(clubPlayer);

        // Reloads the team so its cached player collection includes the new link.
        databaseOrmManager.getTeamDao().refresh(team);

        player.touch();
        SyncableEntityManager.getInstance().saveEntity(player);
    }

    /**
     * When the player was opened from a match, the engine gets the new name and batting hand.
     */
    private void updateMatchPlayer(@NotNull Player player) {
        // Only screens that open this editor from a match supply the engine id.
        int playerEngineId = getIntent().getIntExtra(EXTRA_PLAYER_ENGINE_ID, -1);
        if (playerEngineId != -1) {
            // The event carries only the full name and the batting hand; other edited fields are
            // not sent to the engine.
            CEUpdatePlayerEvent updatePlayerEvent = new CEUpdatePlayerEvent(playerEngineId, player.getFullName(),
                    player.getBattingHand());
            CricEngine.getInstance().pushEvent(updatePlayerEvent);
        }
    }

    /**
     * Save and Done both return the player's key, which the team pickers read under
     * EXTRA_PLAYER_KEY.
     */
    @Override
    public void save() {
        // When validation fails, the screen stays open behind its toast so the first name can be
        // entered.
        if (attemptSave()) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra(EXTRA_PLAYER_KEY, resultPlayerKey);
            // This is the only result ever set, so cancel or a dismissed screen leaves the default
            // RESULT_CANCELED with no key.
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    @Override
    public void cancel() {
        // Ends without saving; the caller gets RESULT_CANCELED and no key.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // A player made for a team is handed back to the picker, so that flow shows Done.
        if (ACTION_INSERT_IN_TEAM.equals(getIntent().getAction())) {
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
                // Up goes through the save prompt, exactly like Back.
                onBackPressed();
                break;
            case R.id.done:
            // Done and Save share one path; onCreateOptionsMenu puts only one of them in the menu.
            case R.id.save:
                save();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    public void showPhotoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.photo_dialog_title);
        Resources res = getResources();

        // "Delete" only appears when a photo is set. The listener matches items by their label.
        List<String> listItems = new ArrayList<>();
        // Each option is listed only when the device or some app can serve it.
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

        // With nothing to offer, for example no camera, gallery or contacts app and no photo set,
        // no dialog appears and the tap does nothing.
        if (items.length > 0) {
            // The listener gets the same list, so a tapped index maps back to its label.
            builder.setItems(items, new PhotoDialogClickListener(res, listItems));
            builder.create().show();
        }
    }

    public void setPhoto(@Nullable Uri fileUri) {
        if (fileUri != null) {
            try {
                InputStream is = getContentResolver().openInputStream(fileUri);
                // The picture is decoded at full size for the button; photoUri then records where
                // it came from, and that is what a save stores.
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                photoButton.setImageBitmap(bitmap);
                // Updated only after the stream opens, so a failed open keeps the previous photo.
                photoUri = fileUri;
            } catch (FileNotFoundException e) {
                LogManager.w(this, e);
            }
        }
    }

    public void deletePhoto() {
        // The default image shows at once, but the stored player loses its photo only when it is
        // next saved.
        photoButton.setImageResource(R.drawable.default_player);
        photoUri = null;
    }

    /**
     * Asks for a square crop of the picture. Without an app that crops, the picture is used as it
     * is.
     */
    public void requestCrop(@Nullable Uri pictureUri) {
        // The output file is created before any crop app is looked up, so a missing storage
        // location ends the flow with a toast even when no crop app exists.
        File mediaFile = CameraHelper.getOutputMediaFile();
        if (mediaFile != null) {
            Intent intent = new Intent(ACTION_CROP);
            intent.setDataAndType(pictureUri, "image/*");
            if (CompatibilityHelper.isIntentAvailable(this, intent)) {
                // The crop result is read back from cropPhotoUri when CROP_PHOTO returns.
                cropPhotoUri = Uri.fromFile(mediaFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cropPhotoUri);
                // Equal aspect values ask for a square, and OUTPUT_X and OUTPUT_Y set the size of
                // the result.
                intent.putExtra(EXTRA_SCALE, true);
                intent.putExtra(EXTRA_ASPECT_X, 1);
                intent.putExtra(EXTRA_ASPECT_Y, 1);
                intent.putExtra(EXTRA_OUTPUT_X, CameraHelper.OUTPUT_X);
                intent.putExtra(EXTRA_OUTPUT_Y, CameraHelper.OUTPUT_Y);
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
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results of every flow stop here and leave the form as it was.
        if (resultCode != RESULT_OK) {
            return;
        }
        // One helper serves both the contact import and the contact-photo lookup.
        ContactHelper contactHelper = new ContactHelper(this);
        // The contact and gallery flows need the result intent's data; the camera and crop flows
        // read their own saved URIs and do not check it.
        if (requestCode == PICK_CONTACT && data != null) {
            load(contactHelper.importFromContact(data));
        } else if (requestCode == TAKE_PHOTO) {
            // The camera wrote to takePhotoUri, which was set when the capture started.
            requestCrop(takePhotoUri);
        } else if (requestCode == PICK_PHOTO && data != null) {
            requestCrop(data.getData());
        } else if (requestCode == IMPORT_PHOTO && data != null) {
            // Imported contact photos are cropped only when larger than the cropped output.
            Long contactId = contactHelper.getContactId(data.getData());
            Uri contactPhotoUri = contactHelper.getContactPhotoUri(contactId);
            // A contact without a stored photo gives a toast, and the picture stays as it was.
            if (CameraHelper.checkPhotoExists(contactPhotoUri, this)) {
                if (CameraHelper.shouldCropImportedImage(contactPhotoUri, this)) {
                    requestCrop(contactPhotoUri);
                } else {
                    setPhoto(contactPhotoUri);
                }
            } else {
                Toast.makeText(this, R.string.error_import_photo, Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == CROP_PHOTO) {
            // requestCrop set cropPhotoUri just before it started the crop app.
            setPhoto(cropPhotoUri);
        }
    }

    /**
     * Keeps the birthday button's label in step with dateOfBirth; every change to that field is
     * followed by a call here.
     */
    private void updateDisplay() {
        if (dateOfBirth != null) {
            birthdayBtn.setText(DateHelper.getShortDate(dateOfBirth));
        } else {
            birthdayBtn.setText(R.string.btn_birthday_not_set);
        }
    }

    /**
     * Maps a photo dialog choice back to its action by comparing the selected label with the string
     * resources.
     */
    private class PhotoDialogClickListener implements DialogInterface.OnClickListener {
        /**
         * Kept so labels can be compared against the same resources that built them.
         */
        private final Resources res;
        private final List<String> items;

        PhotoDialogClickListener(Resources res, List<String> items) {
            this.res = res;
            this.items = items;
        }

        @Override
        public void onClick(@NotNull DialogInterface dialog, int which) {
            // which is a position in the filtered list, so it depends on which options were
            // offered; comparing labels avoids relying on fixed positions.
            String selected = items.get(which);

            if (selected.equals(res.getString(R.string.btn_take_photo))) {
                File mediaFile = CameraHelper.getOutputMediaFile();
                if (mediaFile != null) {
                    // Stored on the activity so the TAKE_PHOTO result can find the camera's file.
                    takePhotoUri = Uri.fromFile(mediaFile);
                    Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, takePhotoUri);
                    startActivityForResult(pictureIntent, TAKE_PHOTO);
                } else {
                    Toast.makeText(PlayerEditorActivity.this, R.string.error_media_file_location, Toast.LENGTH_LONG).show();
                }
            } else if (selected.equals(res.getString(R.string.btn_choose_photo))) {
                // The same intent the availability check in onCreate tested.
                Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                startActivityForResult(pickIntent, PICK_PHOTO);
            } else if (selected.equals(res.getString(R.string.btn_import_photo))) {
                Intent contactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                // This pick reads only the contact's photo; the IMPORT_PHOTO code keeps it apart
                // from PICK_CONTACT, which imports the whole contact.
                startActivityForResult(contactIntent, IMPORT_PHOTO);
            } else if (selected.equals(res.getString(R.string.btn_delete_photo))) {
                deletePhoto();
            }

            // Dismissed for every choice, including those that start another activity.
            dialog.dismiss();
        }
    }
}
