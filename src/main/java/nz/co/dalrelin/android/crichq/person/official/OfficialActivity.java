/*
 * Detail screen for one official. `onCreate` looks the entity up by the key in the launching
 * intent and, if needed, starts a download. `onStart` and each successful network callback redraw
 * the views through `refreshUi`. When opened with ACTION_PICK, the menu lets the caller receive
 * this official's key or a removal marker. Pull-to-refresh syncs the entity through
 * SyncableEntityManager.
 */
package nz.co.dalrelin.android.crichq.person.official;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsAppCompatActivity;
import nz.co.dalrelin.android.crichq.entity.SyncableEntityKey;
import nz.co.dalrelin.android.crichq.networking.NetworkManager;
import nz.co.dalrelin.android.crichq.networking.SyncListener;
import nz.co.dalrelin.android.crichq.networking.request.json.CricHqJsonObjectRequest;
import nz.co.dalrelin.android.crichq.networking.request.json.entity.DownloadEntityResponseListener;
import nz.co.dalrelin.android.crichq.util.SyncableEntityManager;
import nz.co.dalrelin.android.crichq.util.helpers.ActionBarIndeterminateProgressBarHelper;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * The general official activity
 */
public class OfficialActivity extends GoogleAnalyticsAppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    public static final String EXTRA_OFFICIAL_KEY = "EXTRA_OFFICIAL_KEY";
    public static final String EXTRA_OFFICIAL_IS_SELECTED = "EXTRA_OFFICIAL_IS_SELECTED";
    public static final String RESULT_OFFICIAL_KEY = "RESULT_OFFICIAL_KEY";

    @Bind (R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    @Bind (R.id.imageView_photo)
    ImageView photoImageView;

    @Bind (R.id.textView_title)
    TextView lastNameView;

    @Bind (R.id.textView_subtitle)
    TextView firstNameView;

    @Bind (R.id.textView_phone_detail)
    TextView phoneView;

    @Bind (R.id.textView_email_detail)
    TextView emailView;

    @Bind (R.id.textView_gender_detail)
    TextView genderView;

    @Bind (R.id.textView_age_detail)
    TextView ageView;

    @Bind (R.id.textView_roles_detail)
    TextView rolesView;

    /**
     * Set in `onCreate` from the shared entity manager. Every later method dereferences it, so the
     * key extra must resolve to an Official.
     */
    private Official official;

    /**
     * True when the picking caller already has this official chosen; it switches the pick menu
     * from done to cancel.
     */
    private boolean isSelected = false;

    private ActionBarIndeterminateProgressBarHelper actionBarProgressHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_official);
        ButterKnife.bind(this);
        actionBarProgressHelper = new ActionBarIndeterminateProgressBarHelper(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2, R.color.swipe_color_3, R.color.swipe_color_4);

        Intent intent = getIntent();
        // The key must be passed under EXTRA_OFFICIAL_KEY; the cast assumes the manager's entity
        // for that key is an Official.
        SyncableEntityKey key = intent.getParcelableExtra(EXTRA_OFFICIAL_KEY);
        official = (Official)SyncableEntityManager.getInstance().getEntity(key);
        isSelected = intent.getBooleanExtra(EXTRA_OFFICIAL_IS_SELECTED, false);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The first `refreshUi` happens in `onStart`, before this request returns, so the screen
        // shows stored data until the download finishes.
        if (official.needsDownload()) {
            actionBarProgressHelper.setVisibility(true);
            String url = official.getDownloadUrl();
            NetworkManager.getInstance().addForegroundRequest(
                new CricHqJsonObjectRequest(url, null, new DownloadEntityResponseListener(official) {
                    @Override
                    public void onResponse(JSONObject response) {
                        actionBarProgressHelper.setVisibility(false);
                        super.onResponse(response);
                        refreshUi();
                        invalidateOptionsMenu();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        actionBarProgressHelper.setVisibility(false);
                    }
                })
            );
        }
    }

    /**
     * Title text goes to the view bound as `lastNameView` and the first role goes to
     * `firstNameView`. The roles line lists every role, comma-separated. Picasso shows the default
     * player image while loading or when no image loads.
     */
    private void refreshUi() {
        Picasso.with(this)
                .load(official.getImageUrl())
                .placeholder(R.drawable.default_player)
                .into(photoImageView);
        firstNameView.setText(official.getSubtitle());
        lastNameView.setText(official.getTitle());
        phoneView.setText(official.getPhone());
        emailView.setText(official.getEmail());
        genderView.setText(official.getGender().getNameResId());
        ageView.setText(official.getDateOfBirthText());
        rolesView.setText(official.getRolesText(false));
    }

    @Override
    protected void onStart() {
        // Redrawing here also picks up changes saved in the editor when the user comes back to
        // this screen.
        super.onStart();
        refreshUi();
    }

    /**
     * When the screen was opened for picking, cancel appears if this official is already
     * selected, and done appears only once the official is complete. Edit appears when the
     * official is writable.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        if (Intent.ACTION_PICK.equals(getIntent().getAction())) {
            if (isSelected) {
                inflater.inflate(R.menu.cancel, menu);
            } else if (official.isComplete()) {
                inflater.inflate(R.menu.done, menu);
            }

        }
        if (official.isWritable()) {
            inflater.inflate(R.menu.edit, menu);
        }
        // Returning true shows the menu even when no item was inflated.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.edit:
                editOfficial();
                break;
            case R.id.done:
                done();
                break;
            case R.id.cancel:
                removeOfficial();
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private void editOfficial() {
        Intent intent = new Intent(this, OfficialEditorActivity.class);
        intent.setAction(Intent.ACTION_EDIT);
        // The editor receives the same key extra name that this screen reads, with ACTION_EDIT.
        intent.putExtra(EXTRA_OFFICIAL_KEY, official.generateKey());
        startActivity(intent);
    }

    private void done() {
        Intent data = new Intent();
        // Returns this official's generated key to the picking caller with RESULT_OK.
        data.putExtra(RESULT_OFFICIAL_KEY, official.generateKey());
        setResult(RESULT_OK, data);
        finish();
    }

    private void removeOfficial() {
        Intent data = new Intent();
        // Sends -1 as the key, still with RESULT_OK, so the caller can tell a deselection apart
        // from a pick.
        data.putExtra(RESULT_OFFICIAL_KEY, -1L);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onRefresh() {
        // Ends the swipe spinner on both success and failure; only success redraws the views.
        SyncableEntityManager.getInstance().downloadOrUploadEntity(this, official, new SyncListener() {
            @Override
            public void success() {
                refreshUi();
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void failure(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }
}
