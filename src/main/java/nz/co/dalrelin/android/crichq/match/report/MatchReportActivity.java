/*
 * Loads the match by EXTRA_MATCH_ID from the local database and fills the shared recipients list
 * from both teams' players. The multiple-choice list wraps that same list, so recipients added
 * through the dialog land in it too; the ListView holds the checked state by position. Sending
 * builds a recipients JSON array from the checked rows and posts it to the report URL for
 * EXTRA_MATCH_BACKEND_ID on the foreground queue. A progress dialog covers the request. Success
 * closes the screen; failure shows the error text and may lead to a login that sends again.
 */
package nz.co.dalrelin.android.crichq.match.report;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsListActivity;
import nz.co.dalrelin.android.crichq.database.DatabaseOrmManager;
import nz.co.dalrelin.android.crichq.match.model.Match;
import nz.co.dalrelin.android.crichq.match.model.MatchPlayer;
import nz.co.dalrelin.android.crichq.match.model.MatchTeam;
import nz.co.dalrelin.android.crichq.networking.LoginListener;
import nz.co.dalrelin.android.crichq.networking.NetworkManager;
import nz.co.dalrelin.android.crichq.networking.UrlHelper;
import nz.co.dalrelin.android.crichq.networking.VolleyErrorHelper;
import nz.co.dalrelin.android.crichq.networking.request.json.CricHqSessionJsonObjectRequest;
import nz.co.dalrelin.android.crichq.person.player.Player;
import nz.co.dalrelin.android.crichq.util.UncheckedThrow;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server to e-mail the report of a match that is already on the server
 * (EXTRA_MATCH_BACKEND_ID). The recipients offered are the match's players that have an email
 * address (EXTRA_MATCH_ID is the match's database id); more can be added by hand. The ticked
 * recipients are sent in one request and the screen closes once the server accepts it.
 */
public class MatchReportActivity extends GoogleAnalyticsListActivity {

    /**
     * Extras the caller must supply: the local database id of the match and its server id.
     */
    public static final String EXTRA_MATCH_ID = "EXTRA_MATCH_ID";
    public static final String EXTRA_MATCH_BACKEND_ID = "EXTRA_MATCH_BACKEND_ID";
    /**
     * %d is filled with matchBackendId under Locale.US, so backend id 42 gives
     * /api/matches/42/match_report.json before UrlHelper.createUrl builds the full URL.
     */
    private static final String URL_MATCH_REPORT = "/api/matches/%d/match_report.json";
    private static final String JKEY_RECIPIENTS = "recipients";

    /**
     * Backing list of recipientAdapter: an ArrayAdapter built from a List works on that list, so
     * adapter.add appends here as well.
     */
    private final List<Recipient> recipients = new ArrayList<>();
    private ArrayAdapter<Recipient> recipientAdapter;
    /**
     * -1 when the extra is absent; used only to build the request URL.
     */
    private long matchBackendId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_report);
        setTitle(R.string.menu_match_report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        long matchId = getIntent().getLongExtra(EXTRA_MATCH_ID, -1);
        matchBackendId = getIntent().getLongExtra(EXTRA_MATCH_BACKEND_ID, -1);

        Match match = DatabaseOrmManager.getInstance().getMatchDao().queryForId(matchId);
        getSupportActionBar().setSubtitle(match.getTitle());
        // Home players are added before away players, so a player already taken from the home team
        // is skipped when met again; contains compares with Recipient.equals.
        addPlayerRecipients(match.getHomeTeam());
        addPlayerRecipients(match.getAwayTeam());

        recipientAdapter = new ArrayAdapter<Recipient>(this, android.R.layout.simple_list_item_multiple_choice, recipients) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The base view is the checkable TextView of the multiple-choice layout; its text
                // is replaced with name and email through recipient_line instead of the item's
                // toString.
                TextView view = (TextView) super.getView(position, convertView, parent);
                Recipient recipient = getItem(position);
                view.setText(getString(R.string.recipient_line, recipient.getName(), recipient.getEmail()));
                return view;
            }
        };
        // Multiple choice makes the ListView keep the checked positions that getCheckedRecipients
        // reads.
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Shown when no player has an email address and none has been added by hand.
        getListView().setEmptyView(findViewById(android.R.id.empty));
        getListView().setAdapter(recipientAdapter);
    }

    /**
     * Club players with an email address, each once.
     */
    private void addPlayerRecipients(MatchTeam matchTeam) {
        for (MatchPlayer matchPlayer : matchTeam.getMatchPlayers()) {
            Player player = matchPlayer.getPlayer();
            // Skips match players with no linked Player, and players whose email is null or empty.
            if (player != null && player.getEmail() != null && !player.getEmail().isEmpty()) {
                Recipient recipient = new Recipient(player);
                if (!recipients.contains(recipient)) {
                    recipients.add(recipient);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.match_report, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.add_recipient:
                showAddRecipientDialog();
                break;
            case R.id.send_match_report:
                sendMatchReport();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void showAddRecipientDialog() {
        // The dialog's content is built in code: a vertical layout with a name field above an
        // email field.
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText nameEditText = new EditText(this);
        nameEditText.setHint(R.string.hint_recipient_name);
        nameEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        layout.addView(nameEditText);
        final EditText emailEditText = new EditText(this);
        emailEditText.setHint(R.string.hint_recipient_email);
        emailEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        layout.addView(emailEditText);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_add_recipient);
        builder.setView(layout);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String email = emailEditText.getText().toString().trim();
                // Only the email is required; a blank name is accepted as an empty string.
                if (email.isEmpty()) {
                    Toast.makeText(MatchReportActivity.this, R.string.match_report_no_email, Toast.LENGTH_LONG).show();
                } else {
                    // A recipient added by hand is ticked straight away
                    recipientAdapter.add(new Recipient(nameEditText.getText().toString().trim(), email));
                    // add appends, so the new row is at count - 1; with three player rows, the
                    // first added recipient is checked at position 3.
                    getListView().setItemChecked(recipientAdapter.getCount() - 1, true);
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    @NotNull
    private List<Recipient> getCheckedRecipients() {
        List<Recipient> checkedRecipients = new ArrayList<>();
        // Positions map to adapter items by index; get(i) is false for any position never checked.
        SparseBooleanArray checkedPositions = getListView().getCheckedItemPositions();
        for (int i = 0; i < recipientAdapter.getCount(); i++) {
            if (checkedPositions != null && checkedPositions.get(i)) {
                checkedRecipients.add(recipientAdapter.getItem(i));
            }
        }
        return checkedRecipients;
    }

    private void sendMatchReport() {
        final List<Recipient> checkedRecipients = getCheckedRecipients();
        // Stops before any request or progress dialog when nothing is ticked.
        if (checkedRecipients.isEmpty()) {
            Toast.makeText(this, R.string.match_report_no_recipient, Toast.LENGTH_LONG).show();
            return;
        }

        // Body is {"recipients": [...]}, one element per ticked recipient, in list order.
        JSONObject jReport = new JSONObject();
        try {
            JSONArray jRecipients = new JSONArray();
            for (Recipient recipient : checkedRecipients) {
                jRecipients.put(recipient.toJson());
            }
            jReport.put(JKEY_RECIPIENTS, jRecipients);
        } catch (JSONException e) {
            // The throw ends this branch, so a half-built jReport is never sent.
            throw UncheckedThrow.throwUncheckedWithLog(this, e);
        }

        // A new dialog is made for each send and dismissed in both the success and error
        // listeners.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.msg_sending_match_report));
        progressDialog.show();

        // After a re-login the report is sent again
        final LoginListener loginListener = new LoginListener() {
            @Override
            public void onLogin() {
                sendMatchReport();
            }
        };

        String url = UrlHelper.createUrl(String.format(Locale.US, URL_MATCH_REPORT, matchBackendId));
        NetworkManager.getInstance().addForegroundRequest(
                new CricHqSessionJsonObjectRequest(Method.POST, url, jReport,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // The response body is ignored; any success just confirms and
                                // closes the screen.
                                progressDialog.dismiss();
                                Toast.makeText(MatchReportActivity.this, R.string.match_report_sent, Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        // The helper returns the text to show and is given loginListener for a
                        // login; the screen stays open, with the ticks kept, so the user can try
                        // again.
                        String errorMessage = VolleyErrorHelper.getMessageAndDisplayLogin(
                                error, MatchReportActivity.this, loginListener);
                        Toast.makeText(MatchReportActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                    }
                }));
    }
}
