/*
 * Screen for entering a new ground or editing an existing one, with a name, a description, country
 * and region spinners, and a map on which a long press places the ground's marker. onCreate binds
 * the views, forwards lifecycle calls to the MapView, fills the country spinner and asks for fine
 * location permission. For an edit intent it also loads the ground by its key and fills the form.
 * The permission outcome, granted or not, is what sets up the map's long-press handling. Save and
 * Done both go through attemptSave, which validates the form, builds the location id and creates
 * or updates the ground; Done also returns the saved key as the activity result.
 */
package nz.co.dalrelin.android.crichq.ground;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.j256.ormlite.dao.ForeignCollection;

import java.util.ArrayList;
import java.util.List;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.account.User;
import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsAppCompatActivity;
import nz.co.dalrelin.android.crichq.entity.SaveDialog;
import nz.co.dalrelin.android.crichq.entity.SaveDialogInterface;
import nz.co.dalrelin.android.crichq.entity.SyncableEntity;
import nz.co.dalrelin.android.crichq.entity.SyncableEntityKey;
import nz.co.dalrelin.android.crichq.location.Country;
import nz.co.dalrelin.android.crichq.location.Region;
import nz.co.dalrelin.android.crichq.util.LocationManager;
import nz.co.dalrelin.android.crichq.util.SyncableEntityManager;
import nz.co.dalrelin.android.crichq.util.helpers.PermissionHelper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GroundEditorMapActivity extends GoogleAnalyticsAppCompatActivity implements SaveDialogInterface,
        AdapterView.OnItemSelectedListener, PermissionHelper.PermissionListener {

    // Intent Extras.
    public static final String EXTRA_GROUND_KEY = "EXTRA_GROUND_KEY";


    /**
     * Extra name under which done() returns the saved ground's key to the caller.
     */
    private final static String RESULT_GROUND_KEY = "RESULT_GROUND_KEY";
    /**
     * Request code handed to the permission helper and echoed back in its callbacks.
     */
    private final static int PERMISSION_REQUEST_ACCESS_FINE_LOCATION = 1;

    @Bind(R.id.layout_main)
    LinearLayout mainLayout;

    @Bind(R.id.editText_name)
    EditText groundNameView;

    @Bind(R.id.editText_description)
    EditText groundDescriptionView;

    @Bind(R.id.textView_region)
    TextView regionTitle;

    @Bind(R.id.spinner_region)
    Spinner regionSpinner;

    @Bind(R.id.spinner_country)
    Spinner countrySpinner;

    @Bind(R.id.map)
    MapView mapView;

    /**
     * Null when creating and set only for ACTION_EDIT; attemptSave uses null to choose between
     * creating a new ground and updating this one.
     */
    private Ground loadedGround;
    /**
     * The one placed marker, taken from the loaded ground or the latest long press; while it is
     * null, saving is refused.
     */
    private Marker marker;
    /**
     * Filled by a successful attemptSave and read by done().
     */
    private SyncableEntityKey resultGroundKey;

    private ArrayAdapter<Region> regionAdapter;
    private ArrayAdapter<Country> countryAdapter;
    /**
     * Swallows the first selection callback from the country spinner. By then setCountrySpinner
     * has already run for the initial country, and running it again would rebuild the region
     * adapter and drop a region chosen by setScreenWithLoadedGround.
     */
    private boolean skipFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ground_editor_map);

        // Must run before any of the bound view fields are used below.
        ButterKnife.bind(this);

        /*
         * The map view doesn't manage it's own lifecycle, so we have to
         * trigger its lifecycle from our activity
         * (setupMapView is after the onCreate because the map view
         * needs the permission granted result before being set up).
         */
        mapView.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Has to come before setScreenWithLoadedGround, because setCountrySpinner looks countries
        // up in the adapter created here.
        setupCountryAndRegion();

        // Check for the location permission and setup the map accordingly.
        PermissionHelper.checkSinglePermission(this, Manifest.permission.ACCESS_FINE_LOCATION,
                PERMISSION_REQUEST_ACCESS_FINE_LOCATION, this);

        // Get data from the intent.
        Intent intent = getIntent();
        String action = intent.getAction();

        // Any other action, such as the pick flow, starts with an empty form and a null
        // loadedGround.
        if (Intent.ACTION_EDIT.equals(action)) {
            SyncableEntityKey groundKey = intent.getParcelableExtra(EXTRA_GROUND_KEY);
            loadedGround = (Ground) SyncableEntityManager.getInstance().getEntity(groundKey);
            setScreenWithLoadedGround();
        }

    }


    /*
     * Life cycle stuff for the map view.
     */
    @Override
    protected void onResume() {super.onResume();mapView.onResume();}

    @Override
    protected void onPause() {super.onPause();mapView.onPause();}

    @Override
    protected void onDestroy() {super.onDestroy();mapView.onDestroy();}

    @Override
    protected void onSaveInstanceState(@NotNull Bundle outState) {super.onSaveInstanceState(outState);mapView.onSaveInstanceState(outState);}

    @Override
    public void onLowMemory() {super.onLowMemory();mapView.onLowMemory();}

    /**
     * Only the country spinner gets this activity as its selection listener. The user's own
     * country, when known, is preselected along with its region list.
     */
    private void setupCountryAndRegion() {
        countrySpinner.setOnItemSelectedListener(this);
        countryAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                LocationManager.INSTANCE.getSortedListCountries());
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(countryAdapter);
        User user = User.getCurrentUser();
        Country country = user.getCountry();
        if (country != null ) {
            setCountrySpinner(country);
        }
    }

    @SuppressLint("MissingPermission")
    private void setupMapView(final boolean myLocationEnabled) {
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap googleMap) {
                /*
                  onMapReady needs to be called to show  MyLocation ON.
                 */
                googleMap.setMyLocationEnabled(myLocationEnabled);
                googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                    @Override
                    public void onMapLongClick(LatLng latLng) {
                        // Clearing first keeps at most one marker on the map, removing the loaded
                        // ground's marker or an earlier pick.
                        googleMap.clear();
                        marker = googleMap.addMarker(new MarkerOptions().position(latLng));
                    }
                });
            }
        });
    }

    /**
     * The stored location id may be a region or a country (see attemptSave), so it is tried as a
     * region first and as a country otherwise. setCountrySpinner must run before setRegionSpinner,
     * since it builds the region adapter that the region is looked up in.
     */
    private void setScreenWithLoadedGround() {

        String name = loadedGround.getName();
        setTitle(name);
        groundNameView.setText(name);
        Region region = LocationManager.INSTANCE.getRegion(loadedGround.getLocationId());
        Country country;

        if (region != null) {
            country = region.getCountry();
        } else {
            country = LocationManager.INSTANCE.getCountry(loadedGround.getLocationId());
        }
        setCountrySpinner(country);

        if (region != null) {
            setRegionSpinner(region);
        }

        groundDescriptionView.setText(loadedGround.getDescription());

        // Places the marker at the stored coordinates and zooms to level 15; this needs both
        // coordinates set, since the getters unbox them.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                LatLng latLng = new LatLng(loadedGround.getLatitude(), loadedGround.getLongitude());
                marker = googleMap.addMarker(new MarkerOptions().position(latLng));
                MapsInitializer.initialize(GroundEditorMapActivity.this);
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
            }
        });
    }

    /**
     * Selects the country, then rebuilds the region list from its regions with a Not set entry
     * first; for example, three regions give a four-item adapter with Not set at position 0. A
     * country with no regions hides the region views, and attemptSave reads that hidden state to
     * ignore the region spinner.
     */
    private void setCountrySpinner(@NotNull Country country) {
        int countryPosition = countryAdapter.getPosition(country);
        countrySpinner.setSelection(countryPosition);
        ForeignCollection<Region> regions = country.getRegions();
        if (regions != null && regions.size() != 0) {
            List<Region> currRegions = new ArrayList<>(regions);
            regionSpinner.setVisibility(View.VISIBLE);
            regionTitle.setVisibility(View.VISIBLE);
            // Carries the NOT_SET id, so choosing it makes attemptSave keep the country's id.
            Region noRegion = new Region(Region.NOT_SET,getResources().getString(R.string.list_item_not_set));
            currRegions.add(0,noRegion);
            regionAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, currRegions);
            regionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            regionSpinner.setAdapter(regionAdapter);
        } else {
            regionSpinner.setVisibility(View.GONE);
            regionTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Expects regionAdapter to hold the list for the region's country, as built by the preceding
     * setCountrySpinner.
     */
    private void setRegionSpinner(@Nullable Region region) {
        if ( region != null ) {
            int pos = regionAdapter.getPosition(region);
            regionSpinner.setSelection(pos);
        }
    }

    /**
     * Listener method for when an item is selected in the Country or Region spinner.
     * @param parent The AdapterView where the selection happened.
     * @param view The view within the AdapterView that was clicked
     * @param position The position of the view in the adapter.
     * @param id The row id of the item that is selected.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if ( skipFirst ) {
            skipFirst = false;
        } else {
            // position indexes countryAdapter because only the country spinner reports here.
            Country country = countryAdapter.getItem(position);
            // When a country is selected, we setup the regional spinner.
            setCountrySpinner(country);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        Intent i = getIntent();
        String action = i.getAction();
        // A pick caller gets a Done item that returns the result; any other action gets Save.
        if (Intent.ACTION_PICK.equals(action)) {
            inflater.inflate(R.menu.done, menu);
        } else {
            inflater.inflate(R.menu.save, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        boolean response;
        switch (item.getItemId()) {
            // Up goes through onBackPressed, so it also raises the save prompt.
            case android.R.id.home:
                onBackPressed();
                response = true;
                break;
            case R.id.done:
                done();
                response = true;
                break;
            case R.id.save:
                save();
                response = true;
                break;
            default:
                response = super.onOptionsItemSelected(item);
                break;
        }
        return response;
    }

    /**
     * Used when responding to the Done menu item.
     */
    private void done() {
        // Only a successful save returns RESULT_OK with the key; on failure the screen stays open
        // and the error toast is shown.
        if (attemptSave()) {
            Intent intent = new Intent();
            intent.putExtra(RESULT_GROUND_KEY, resultGroundKey);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Attempts to save the ground to the database.
     * @return True for success, false for failed. If false, the Toast will notify the user with
     * the failure.
     */
    public boolean attemptSave() {

        boolean valid;
        boolean isNewGround;
        int errorId = 0;
        valid = true;

        // Collect relevant values
        String groundName = groundNameView.getText().toString().trim();
        String description = groundDescriptionView.getText().toString();
        Country country = (Country) countrySpinner.getSelectedItem();
        // This logic sets the locationId to the region, but if it's "Not Set" then it will set it
        // to the country's backendID.
        int locationId = country.getBackendId();
        // Example: country id 10 with the region spinner hidden gives 10, region Not set gives 10,
        // and region id 25 gives 25.
        if ( regionSpinner.getVisibility() != View.GONE ) {
            Region region = (Region) regionSpinner.getSelectedItem();
            int regionId = region.getBackendId();
            if ( regionId != Region.NOT_SET ) {
                locationId = regionId;
            }
        }

        // Validate the values.
        if (groundName.isEmpty()) {
            // The name is checked before the marker, so a form missing both reports only the name
            // error.
            errorId = R.string.error_no_ground_name;
            valid = false;
        } else if (marker == null) {
            errorId = R.string.error_no_ground_marker;
            valid = false;
        }

        // Past this check marker is non-null, so its position can be read.
        if (valid) {
            // The values have been validated so we can create the ground to save.
            LatLng latLng = marker.getPosition();
            double latitude = latLng.latitude;
            double longitude = latLng.longitude;

            // Check if it is a new ground or updating one already added to the database.
            isNewGround = loadedGround == null;

            // A new ground gets newLocalEntity before it is saved, and its key is generated after
            // the save.
            if (isNewGround) {
                Ground newGround = new Ground(groundName, locationId, latitude, longitude, description);
                newGround.newLocalEntity();
                SyncableEntityManager.getInstance().saveEntity(newGround);
                resultGroundKey = newGround.generateKey();
            } else {
                loadedGround.setName(groundName);
                loadedGround.setLocationId(locationId);
                loadedGround.setDescription(description);
                loadedGround.setLatitude(latitude);
                loadedGround.setLongitude(longitude);

                // Set the ground to dirty and touch so cloud sync's.
                loadedGround.setSyncType(SyncableEntity.SyncType.DIRTY);
                loadedGround.touch();

                SyncableEntityManager.getInstance().saveEntity(loadedGround);
                resultGroundKey = loadedGround.generateKey();
            }
        } else {
            // errorId is set on every path that makes valid false, so the toast always has a
            // message.
            Toast.makeText(this, getString(errorId), Toast.LENGTH_LONG).show();
        }

        return valid;
    }

    @Override
    public void save() {
        // Leaves the screen only when the ground was saved; on failure the user stays to correct
        // the form.
        if (attemptSave()) {
            finish();
        }
    }

    @Override
    public void cancel() {
        // Closes without saving, dropping the form's edits.
        finish();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; it always goes through
        // the save dialog.
        promptSave();
    }

    public void promptSave() {
        SaveDialog saveDialog = new SaveDialog(this, this);
        saveDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the result to the helper, which reports back through this activity's listener
        // methods.
        PermissionHelper.handleSinglePermissionResult(requestCode, grantResults, this);
    }

    @Override
    public void permissionGranted(int requestCode) {
        setupMapView(true);
    }

    @Override
    public void permissionDenied(int requestCode) {
        // The map is still set up without the my-location layer, so a ground can be placed by long
        // press even when location is refused.
        setupMapView(false);
        Snackbar.make(mainLayout, R.string.permission_location_denied, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void showPermissionRationale(int requestCode) {
        PermissionHelper.showPermissionRationaleSnackbar(this, mainLayout, R.string.permission_location_rationale,
                Manifest.permission.ACCESS_FINE_LOCATION, PERMISSION_REQUEST_ACCESS_FINE_LOCATION);

    }


}
