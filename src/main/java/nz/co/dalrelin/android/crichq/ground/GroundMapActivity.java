/*
 * Looks up a Ground by the SyncableEntityKey passed in the intent and shows its name, location and
 * description, plus a marker on a MapView once the ground is complete. If the stored ground needs
 * a download, a JSON request fills it through DownloadEntityResponseListener, and the screen and
 * menu are redrawn when the reply arrives. Each lifecycle call is forwarded to the MapView, and
 * onStart refreshes the text and the map. The menu offers Done when picking and Edit when the
 * ground is writable: Done returns RESULT_OK with the ground's key, and Edit opens
 * GroundEditorMapActivity with it.
 */
package nz.co.dalrelin.android.crichq.ground;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsAppCompatActivity;
import nz.co.dalrelin.android.crichq.entity.SyncableEntityKey;
import nz.co.dalrelin.android.crichq.networking.NetworkManager;
import nz.co.dalrelin.android.crichq.networking.request.json.CricHqJsonObjectRequest;
import nz.co.dalrelin.android.crichq.networking.request.json.entity.DownloadEntityResponseListener;
import nz.co.dalrelin.android.crichq.util.SyncableEntityManager;
import nz.co.dalrelin.android.crichq.util.helpers.ActionBarIndeterminateProgressBarHelper;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * Shows one ground on a map with its name, location and description. With ACTION_PICK, Done
 * returns the ground's key under RESULT_GROUND_KEY; a writable ground can be edited.
 */
public class GroundMapActivity extends GoogleAnalyticsAppCompatActivity {

    /**
     * Intent extra holding the SyncableEntityKey parcelable of the ground to show.
     */
    public static final String EXTRA_GROUND_KEY = "EXTRA_GROUND_KEY";
    /**
     * Result extra that carries the chosen ground's key back to the caller after Done.
     */
    public static final String RESULT_GROUND_KEY = "RESULT_GROUND_KEY";

    private MapView mapView;
    private TextView nameView;
    private TextView locationView;
    private TextView descriptionView;

    /**
     * The entity shared through SyncableEntityManager. refreshUi and the menu read it each time
     * instead of copying its fields.
     */
    private Ground ground;

    /**
     * Shows the action bar spinner while the download runs.
     */
    private ActionBarIndeterminateProgressBarHelper actionBarProgressHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ground_map);

        mapView = (MapView) findViewById(R.id.map);
        nameView = (TextView) findViewById(R.id.textView_title);
        locationView = (TextView) findViewById(R.id.textView_subtitle);
        descriptionView = (TextView) findViewById(R.id.textView_description);

        // The map view doesn't manage its own lifecycle, so the activity drives it.
        mapView.onCreate(savedInstanceState);

        actionBarProgressHelper = new ActionBarIndeterminateProgressBarHelper(this);
        // Up is handled in onOptionsItemSelected, where it just finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SyncableEntityKey groundKey = getIntent().getParcelableExtra(EXTRA_GROUND_KEY);
        // The cast assumes the key names a Ground.
        ground = (Ground) SyncableEntityManager.getInstance().getEntity(groundKey);

        // The stored ground is shown first. Once the download lands, the UI and menu are rebuilt,
        // because isComplete and isWritable may have changed.
        if (ground.needsDownload()) {
            actionBarProgressHelper.setVisibility(true);
            String url = ground.getDownloadUrl();
            NetworkManager.getInstance().addForegroundRequest(new CricHqJsonObjectRequest(url, null, new DownloadEntityResponseListener(ground) {
                @Override
                public void onResponse(JSONObject response) {
                    // super runs first, so the ground is filled in before refreshUi reads it.
                    super.onResponse(response);
                    actionBarProgressHelper.setVisibility(false);
                    refreshUi();
                    // Rebuilds the menu so Done and Edit follow the downloaded ground.
                    invalidateOptionsMenu();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure only the spinner is removed; the stored data stays on screen.
                    actionBarProgressHelper.setVisibility(false);
                }
            }));
        }
    }

    /**
     * Runs on every start, so edits made in GroundEditorMapActivity show on return.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // onStart also follows onCreate, so this is where the screen is first filled.
        refreshUi();
    }

    /*
     * Life cycle stuff for the map view.
     */
    @Override
    protected void onResume() {super.onResume();mapView.onResume();}

    /**
     * Pausing, destroying and low-memory calls are passed to the map in the same way as onResume.
     */
    @Override
    protected void onPause() {super.onPause();mapView.onPause();}

    @Override
    protected void onDestroy() {super.onDestroy();mapView.onDestroy();}

    /**
     * The map's state goes into the same bundle that onCreate later passes to mapView.onCreate.
     */
    @Override
    protected void onSaveInstanceState(@NotNull Bundle outState) {super.onSaveInstanceState(outState);mapView.onSaveInstanceState(outState);}

    @Override
    public void onLowMemory() {super.onLowMemory();mapView.onLowMemory();}

    private void refreshUi() {
        String name = ground.getName();
        // The name serves as both the activity title and the header text.
        setTitle(name);
        nameView.setText(name);
        locationView.setText(ground.getLocationString());
        descriptionView.setText(ground.getDescription());

        // A ground still waiting for its download has no coordinates yet, and the getters throw
        // without them, so the marker waits for a complete ground.
        if (ground.isComplete()) {
            // Each refresh queues one callback, which runs once the map is ready.
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    LatLng latLng = new LatLng(ground.getLatitude(), ground.getLongitude());
                    // Clearing first means a refresh after an edit leaves one marker instead of
                    // adding a second.
                    googleMap.clear();
                    googleMap.addMarker(new MarkerOptions().position(latLng));
                    // Initialised before CameraUpdateFactory is used on the next line, which needs
                    // it.
                    MapsInitializer.initialize(GroundMapActivity.this);
                    // Zoom level 15 shows the area around the marker at street scale.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
                }
            });
        }
    }

    /**
     * Done appears only when picking a complete ground; Edit only when the ground is writable.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Both conditions are needed, so an incomplete ground can never be returned as the pick.
        if (Intent.ACTION_PICK.equals(getIntent().getAction()) && ground.isComplete()) {
            inflater.inflate(R.menu.done, menu);
        }
        if (ground.isWritable()) {
            inflater.inflate(R.menu.edit, menu);
        }
        // Returning true shows the menu even when neither item was added.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        // Items not handled here go to super, and its answer is returned.
        boolean handled = true;
        switch (item.getItemId()) {
            // Up finishes this activity rather than starting a parent activity.
            case android.R.id.home:
                finish();
                break;
            case R.id.done:
                done();
                break;
            case R.id.edit:
                editGround();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void editGround() {
        Intent intent = new Intent(this, GroundEditorMapActivity.class);
        // The key and ACTION_EDIT tell the editor which ground to change.
        intent.setAction(Intent.ACTION_EDIT);
        intent.putExtra(GroundEditorMapActivity.EXTRA_GROUND_KEY, ground.generateKey());
        // Not started for a result; any changes show through onStart when the user returns.
        startActivity(intent);
    }

    /**
     * Returns the ground's key to the caller as the chosen ground.
     */
    private void done() {
        Intent data = new Intent();
        // The key, not the ground, is returned; the caller looks the ground up again with it.
        data.putExtra(RESULT_GROUND_KEY, ground.generateKey());
        setResult(RESULT_OK, data);
        finish();
    }
}
