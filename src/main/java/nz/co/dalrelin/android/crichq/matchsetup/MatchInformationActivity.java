/*
 * Lets the user set up a match before scoring: its dates, ground, boundary rope regression, match
 * type, home and away teams, officials and live updates. onCreate loads the Match named by the key
 * in the launching intent, starts the CricEngine with it and saves it at once. Each row opens a
 * picker with startActivityForResult, and onActivityResult writes the result into the shared match
 * field and saves it again. onResume redraws every row from that match. The done action checks the
 * required rows, saves, then pushes the setup events to the engine in a set order and opens
 * ScoringActivity.
 */
package nz.co.dalrelin.android.crichq.matchsetup;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsHelper;
import nz.co.dalrelin.android.crichq.club.ClubsActivity;
import nz.co.dalrelin.android.crichq.database.DatabaseOrmManager;
import nz.co.dalrelin.android.crichq.database.DbEntity;
import nz.co.dalrelin.android.crichq.dialog.BoundaryRopeRegressionDialogFragment;
import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.engine.events.CESetCaptainEvent;
import nz.co.dalrelin.android.crichq.engine.events.CESetKeeperEvent;
import nz.co.dalrelin.android.crichq.engine.events.CESetMatchTypeEvent;
import nz.co.dalrelin.android.crichq.engine.events.CESetPlayerEvent;
import nz.co.dalrelin.android.crichq.engine.events.CESetTeamEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEStartMatchEvent;
import nz.co.dalrelin.android.crichq.engine.events.highperformance.CEBoundaryRopeRegressionEvent;
import nz.co.dalrelin.android.crichq.engine.events.highperformance.CEPlayerOrder;
import nz.co.dalrelin.android.crichq.engine.events.highperformance.CESetBattingOrderEvent;
import nz.co.dalrelin.android.crichq.entity.EntityClickHelper;
import nz.co.dalrelin.android.crichq.entity.SyncableEntityKey;
import nz.co.dalrelin.android.crichq.ground.Ground;
import nz.co.dalrelin.android.crichq.ground.GroundsActivity;
import nz.co.dalrelin.android.crichq.match.actions.MatchSettingsFragment;
import nz.co.dalrelin.android.crichq.match.model.Match;
import nz.co.dalrelin.android.crichq.match.model.MatchDate;
import nz.co.dalrelin.android.crichq.match.model.MatchPlayer;
import nz.co.dalrelin.android.crichq.match.model.MatchPlayerDao;
import nz.co.dalrelin.android.crichq.match.model.MatchResult;
import nz.co.dalrelin.android.crichq.match.model.MatchTeam;
import nz.co.dalrelin.android.crichq.match.model.MatchTeamDao;
import nz.co.dalrelin.android.crichq.match.score.ScoringActivity;
import nz.co.dalrelin.android.crichq.match.view.MatchesActivity;
import nz.co.dalrelin.android.crichq.matchtype.MatchType;
import nz.co.dalrelin.android.crichq.matchtype.MatchTypeActivity;
import nz.co.dalrelin.android.crichq.matchtype.MatchTypePredicate;
import nz.co.dalrelin.android.crichq.matchtype.MatchTypesActivity;
import nz.co.dalrelin.android.crichq.networking.NetworkManager;
import nz.co.dalrelin.android.crichq.person.official.MatchOfficial;
import nz.co.dalrelin.android.crichq.person.official.MatchOfficialsActivity;
import nz.co.dalrelin.android.crichq.person.official.Official;
import nz.co.dalrelin.android.crichq.person.player.Player;
import nz.co.dalrelin.android.crichq.search.SearchClubsActivity;
import nz.co.dalrelin.android.crichq.search.SearchGroundsActivity;
import nz.co.dalrelin.android.crichq.team.Team;
import nz.co.dalrelin.android.crichq.team.TeamActivity;
import nz.co.dalrelin.android.crichq.util.FakePreferencesActivity;
import nz.co.dalrelin.android.crichq.util.SyncableEntityManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * All screen state lives in the single match field; rows built by setupItem are kept as fields so
 * that onClick and clearButtonClicked can tell which row a click came from.
 */
public class MatchInformationActivity extends FakePreferencesActivity implements View.OnClickListener,
        BoundaryRopeRegressionDialogFragment.BoundaryRopeRegressionListener {
    /* Extra data of intents */
    public static final String EXTRA_CONTINUED_MATCH = "EXTRA_CONTINUED_MATCH";
    /**
     * EXTRA_MATCH_KEY is read in onCreate, EXTRA_MATCH_ID is sent to ScoringActivity and
     * EXTRA_CONTINUED_MATCH is read in onBackPressed.
     */
    public static final String EXTRA_FIXTURE_ID = "EXTRA_FIXTURE_ID";
    public static final String EXTRA_MATCH_ID = "EXTRA_MATCH_ID";
    public static final String EXTRA_MATCH_KEY = "EXTRA_MATCH_KEY";

    /* Request result codes */
    private static final int REQUEST_MATCH_TYPE = 0;
    /**
     * Each code is passed to startActivityForResult and matched again in onActivityResult; the
     * home and away codes share createTeamIntent and differ only in which team setter the result
     * reaches.
     */
    private static final int REQUEST_AWAY_TEAM = 1;
    private static final int REQUEST_HOME_TEAM = 2;
    private static final int REQUEST_LOCAL_DETAILS = 3;
    private static final int REQUEST_MATCH_DATES = 4;
    private static final int REQUEST_GROUND = 5;
    private static final int REQUEST_OFFICIALS = 6;

    /* Other constants */
    private static final int NOT_SET = -1;
    /**
     * Sentinel held by errorToastMessage when no validation error is pending; it is compared with
     * equals, not by reference.
     */
    public static final String NO_ERROR = "NO_ERROR";

    private LinearLayout selectDates;
    private LinearLayout selectGround;
    private LinearLayout selectBoundaryRopeRegression;
    private LinearLayout selectHomeTeam;
    private LinearLayout selectHomeTeamDetails;
    private LinearLayout selectAwayTeam;
    private LinearLayout selectAwayTeamDetails;
    private LinearLayout selectMatchType;
    private LinearLayout selectOfficials;

    /**
     * Set once in onCreate: a fixture that already has a ground keeps it fixed, so onResume never
     * shows the ground clear button for it.
     */
    private boolean hideGroundClearButton;

    /**
     * Holds only the first error reported since checkMatchSetup last reset it.
     */
    private String errorToastMessage = NO_ERROR;

    /**
     * Loaded in onCreate; every handler changes it in memory and saveMatch writes it out.
     */
    private Match match;

    /**
     * Bound by ButterKnife; the show-more button reveals the officials header and row and the live
     * update section.
     */
    @Bind(R.id.RelativeLayout_live_update)
    RelativeLayout liveUpdate;
    @Bind(R.id.section_divider_live_update)
    View liveUpdateSectionDivider;
    @Bind(R.id.button_show_more)
    Button showMoreButton;
    @Bind(R.id.section_divider_show_more)
    View showMoreSectionDivider;
    @Bind(R.id.checkBox_live_update)
    CheckBox liveUpdateCheckBox;
    @Bind(R.id.textView_officials_header)
    TextView officialsHeader;
    @Bind(R.id.section_divider_boundary_rope)
    View boundaryRopeSectionDivider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_match_information);
        // Binding must follow setContentView, because the bound views are looked up in the content
        // just set.
        ButterKnife.bind(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        selectDates = setupItem(R.id.item_dates, R.string.title_select_dates);
        selectGround = setupItem(R.id.item_ground, R.string.title_select_ground);
        selectBoundaryRopeRegression = setupItem(R.id.item_boundary_rope_regression,
                R.string.title_boundary_rope_regression);

        selectMatchType = setupItem(R.id.item_match_type, R.string.title_select_match_type);

        selectHomeTeam = setupItem(R.id.item_home_team, R.string.title_select_home_team);
        selectHomeTeamDetails = setupItem(R.id.item_home_team_details, R.string.title_select_team_details);
        // Each team details row stays disabled until its team exists; onResume and
        // onActivityResult enable it.
        disableItem(selectHomeTeamDetails);
        selectAwayTeam = setupItem(R.id.item_away_team, R.string.title_select_away_team);
        selectAwayTeamDetails = setupItem(R.id.item_away_team_details, R.string.title_select_team_details);
        disableItem(selectAwayTeamDetails);

        showMoreButton.setOnClickListener(this);
        selectOfficials = setupItem(R.id.item_officials, R.string.title_select_officials);
        liveUpdateCheckBox.setOnClickListener(this);

        // Live updates default to on only when online; offline, the checkbox keeps its layout
        // state and the saved status is left as it was.
        if (NetworkManager.isOnline()) {
            liveUpdateCheckBox.setChecked(true);
            AppManager.getInstance().saveLiveStatus(true);
        }

        /* Retrieve extra data */
        SyncableEntityKey matchKey = getIntent().getParcelableExtra(EXTRA_MATCH_KEY);
        // The key is assumed to name a Match; the cast fails for any other entity.
        match = (Match) SyncableEntityManager.getInstance().getEntity(matchKey);
        
        // The engine gets this match here, well before startMatch pushes events to it.
        CricEngine.getInstance().init(match);

        Collection<MatchDate> matchDates = match.getMatchDates();
        // A match with no dates gets one dated now, so the dates row and saved match always have
        // at least one date.
        if(matchDates.isEmpty()){
            //Ensures we at least have the default date
            matchDates.add(new MatchDate(new Date(), match));
        }

        if (match.getStatus() != CEConstants.CE_MATCH_STATE_NOT_STARTED) {
            match.setStatus(CEConstants.CE_MATCH_STATE_NOT_SAVED);
        }

        // For example, a fixture arriving with a ground gives true; a local match gives false even
        // when a ground is set.
        hideGroundClearButton = match.isCricHQFixture() && match.getGround() != null;

        // Saving here stores the default date right away; saveMatch also sets the status to not
        // started.
        saveMatch();

        // Shows the regression already on the match before the user opens the dialog.
        setBoundaryRopeRegressionSubText(match.getBoundaryRopeRegression());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Every row is redrawn from the match on each resume, including after createTeamDetails,
        // which starts its activity without waiting for a result.
        String dateText = match.createDateListText();
        setMainText(selectDates, dateText);

        MatchType matchType = match.getMatchTypeTemplate();
        MatchTypePredicate matchTypePredicate = match.getMatchTypePredicate();
        // A template is shown only if there is no predicate or it passes the predicate; otherwise
        // the row is reset to its prompt title.
        if (matchType != null && (matchTypePredicate == null || matchTypePredicate.apply(matchType))) {
            setMainText(selectMatchType, matchType.getName());

            if(!match.isCricHQFixture()){
                setClearButton(selectMatchType, View.VISIBLE);
            }
        } else {
            // Calling setupItem again puts the row back to its prompt title.
            setupItem(R.id.item_match_type, R.string.title_select_match_type);
        }

        Ground ground = match.getGround();
        // A null ground leaves the row as is; clearButtonClicked resets the text itself when the
        // ground is cleared.
        if (ground != null) {
            setMainText(selectGround, ground.getName());

            if(!hideGroundClearButton){
                setClearButton(selectGround, View.VISIBLE);
            }
        }

        MatchTeam homeTeam = match.getHomeTeam();
        if(homeTeam != null){
            setMainText(selectHomeTeam, homeTeam.getClubName());
            setSubText(selectHomeTeam, homeTeam.getName());
            enableItem(selectHomeTeamDetails);

            // Teams can be cleared only for local matches, not for fixtures or Play-Cricket
            // matches.
            if(!match.isCricHQFixture() && !match.isPlayCricket()){
                setClearButton(selectHomeTeam, View.VISIBLE);
            }
        }

        MatchTeam awayTeam = match.getAwayTeam();
        if(awayTeam != null){
            setMainText(selectAwayTeam, awayTeam.getClubName());
            setSubText(selectAwayTeam, awayTeam.getName());
            enableItem(selectAwayTeamDetails);

            if(!match.isCricHQFixture() && !match.isPlayCricket()){
                setClearButton(selectAwayTeam, View.VISIBLE);
            }
        }

        // For example, 3 officials fill title_selected_officials with 3; with none, the plain
        // prompt title is kept.
        int count = match.getMatchOfficials().size();
        String text = getString(R.string.title_select_officials);
        if(count > 0){
            text = String.format(getString(R.string.title_selected_officials), count);
        }
        setMainText(selectOfficials, text);
    }

    @Override
    public void onClick(@NotNull View v) {
        // Dates, boundary rope, officials and the details rows are matched by the clicked view
        // itself; ground, match type and the team rows are matched by its parent, so their clicks
        // come from a child view inside the row. The first branch that matches wins.
        ViewParent parent = v.getParent();
        if (v.equals(selectDates)) {
            Intent localDetailsIntent = new Intent(this, MatchDatesActivity.class);
            localDetailsIntent.putExtra("EXTRA_DATES", MatchSettingsFragment.getDatesList(match));
            startActivityForResult(localDetailsIntent, REQUEST_MATCH_DATES);
        } else if (parent.equals(selectGround)) {
            createGroundIntent();
        } else if (v.equals(selectBoundaryRopeRegression)) {
            createBoundaryRopeRegressionDialog();
        } else if (v.equals(selectOfficials)) {
            startActivityForResult(createOfficialIntent(), REQUEST_OFFICIALS);
        } else if (parent.equals(selectMatchType)) {
            createMatchTypeIntent();
        } else if (parent.equals(selectHomeTeam)) {
            createTeamIntent(match.getHomeTeam(), REQUEST_HOME_TEAM);
        } else if (v.equals(selectHomeTeamDetails)) {
            createTeamDetails(true);
        } else if(parent.equals(selectAwayTeam)){
            createTeamIntent(match.getAwayTeam(), REQUEST_AWAY_TEAM);
        } else if (v.equals(selectAwayTeamDetails)) {
            createTeamDetails(false);
        } else if (v.equals(showMoreButton)) {
            // Show more hides itself and its divider and reveals the officials and live update
            // sections; nothing hides them again here.
            showMoreSectionDivider.setVisibility(View.GONE);
            showMoreButton.setVisibility(View.GONE);

            officialsHeader.setVisibility(View.VISIBLE);
            selectOfficials.setVisibility(View.VISIBLE);

            liveUpdateSectionDivider.setVisibility(View.VISIBLE);
            liveUpdate.setVisibility(View.VISIBLE);
        } else if (v.equals(liveUpdateCheckBox)) {
            // Ticking the box while offline is undone with a toast, so the status saved below
            // always matches the box's final state.
            if (liveUpdateCheckBox.isChecked() && !NetworkManager.isOnline()) {
                liveUpdateCheckBox.setChecked(false);
                Toast.makeText(this, R.string.service_error_no_internet, Toast.LENGTH_LONG).show();
            }
            AppManager.getInstance().saveLiveStatus(liveUpdateCheckBox.isChecked());
        }
    }

    private void createBoundaryRopeRegressionDialog() {
        // The dialog opens with the current value; the choice comes back through
        // onBoundaryRopeRegressionPicked.
        BoundaryRopeRegressionDialogFragment dialog = BoundaryRopeRegressionDialogFragment.newInstance(match.getBoundaryRopeRegression());
        dialog.show(getSupportFragmentManager(), "BoundaryRopeDialogFragment");
    }

    @Override
    public void onBoundaryRopeRegressionPicked(int regression) {
        // The value only changes the match in memory; it reaches the database at the next
        // saveMatch call.
        match.setBoundaryRopeRegression(regression);
        setBoundaryRopeRegressionSubText(regression);
    }

    private void setBoundaryRopeRegressionSubText(int regression) {
        // For example, a regression of 5 is shown as 5 followed by the meters_symbol string.
        setSubText(selectBoundaryRopeRegression, regression +
                getString(R.string.meters_symbol));
    }

    private void createMatchTypeIntent(){
        // With no template, a pick list filtered by the match's predicate opens; with one, that
        // template opens for editing, read-only for fixtures. Both return under
        // REQUEST_MATCH_TYPE, whose result must carry the chosen ID.
        if (match.getMatchTypeTemplate() == null) {
            Intent newIntent = new Intent(this, MatchTypesActivity.class);
            newIntent.putExtra("EXTRA_MATCH_TYPE_PREDICATE", match.getMatchTypePredicate());
            newIntent.setAction(Intent.ACTION_PICK);
            startActivityForResult(newIntent, REQUEST_MATCH_TYPE);
        } else {
            Intent newIntent = new Intent(this, MatchTypeActivity.class);
            newIntent.putExtra("EXTRA_MATCH_TYPE_KEY", match.getMatchTypeTemplate().generateKey());
            if (match.isCricHQFixture()) {
                newIntent.putExtra("EXTRA_EDITABLE", false);
            }
            startActivityForResult(newIntent, REQUEST_MATCH_TYPE);
        }
    }

    private void createGroundIntent() {
        // With no ground, ground search opens when online and the local list when offline; an
        // existing ground is handed to EntityClickHelper instead, not under REQUEST_GROUND.
        if (match.getGround() == null) {
            Intent intent;
            if (NetworkManager.isOnline()) {
                intent = new Intent(MatchInformationActivity.this, SearchGroundsActivity.class);
            } else {
                intent = new Intent(MatchInformationActivity.this, GroundsActivity.class);
            }
            intent.setAction(Intent.ACTION_PICK);
            startActivityForResult(intent, REQUEST_GROUND);
        } else {
            EntityClickHelper.groundClick(this, match.getGround());
        }
    }

    @NotNull
    private Intent createOfficialIntent() {
        // Empty slots stay null. The first two UMPIRE officials fill umpire slots one and two and
        // any more are dropped; scorers work the same way. For each single-slot role, the last
        // official of that role in the loop wins.
        SyncableEntityKey umpireOne = null;
        SyncableEntityKey umpireTwo = null;
        SyncableEntityKey existingThirdUmpire = null;
        SyncableEntityKey existingFourthUmpire = null;
        SyncableEntityKey existingFirstScorer = null;
        SyncableEntityKey existingSecondScorer = null;
        SyncableEntityKey existingMatchReferee = null;
        SyncableEntityKey existingGroundsman = null;

        for(MatchOfficial official : match.getMatchOfficials()){
            Official.Role role = official.getMatchRole();
            switch(role){
                case UMPIRE:
                    if(umpireOne == null)
                        umpireOne = official.getOfficial().generateKey();
                    else if(umpireTwo == null)
                        umpireTwo = official.getOfficial().generateKey();
                    break;
                case THIRD_UMPIRE:
                    existingThirdUmpire = official.getOfficial().generateKey();
                    break;
                case FOURTH_OFFICIAL:
                    existingFourthUmpire = official.getOfficial().generateKey();
                    break;
                case SCORER:
                    if(existingFirstScorer == null)
                        existingFirstScorer = official.getOfficial().generateKey();
                    else if(existingSecondScorer == null)
                        existingSecondScorer = official.getOfficial().generateKey();
                    break;
                case MATCH_REFEREE:
                    existingMatchReferee = official.getOfficial().generateKey();
                    break;
                case GROUNDSMAN:
                    existingGroundsman = official.getOfficial().generateKey();
                    break;
            }
        }
        // Every slot is put, a null key included; handleOfficialResult reads the same eight names
        // back.
        Intent newIntent = new Intent(MatchInformationActivity.this, MatchOfficialsActivity.class);
        newIntent.putExtra("EXTRA_FIRST_UMPIRE_KEY", umpireOne);
        newIntent.putExtra("EXTRA_SECOND_UMPIRE_KEY", umpireTwo);
        newIntent.putExtra("EXTRA_THIRD_UMPIRE_KEY", existingThirdUmpire);
        newIntent.putExtra("EXTRA_FOURTH_UMPIRE_KEY", existingFourthUmpire);
        newIntent.putExtra("EXTRA_FIRST_SCORER_KEY", existingFirstScorer);
        newIntent.putExtra("EXTRA_SECOND_SCORER_KEY", existingSecondScorer);
        newIntent.putExtra("EXTRA_MATCH_REFEREE_KEY", existingMatchReferee);
        newIntent.putExtra("EXTRA_GROUNDSMAN_KEY", existingGroundsman);
        return newIntent;
    }

    private void createTeamIntent(MatchTeam matchTeam, int requestCode) {
        // With no team, clubs are picked, from a search when online and the local list when
        // offline. With a team, TeamActivity opens on it with its current players so the choice
        // can be edited. Either way the result returns under the caller's request code.
        if (matchTeam == null) {
            //No Local Team
            Intent newIntent;
            if (NetworkManager.isOnline()) {
                newIntent = new Intent(MatchInformationActivity.this, SearchClubsActivity.class);
            } else {
                newIntent = new Intent(MatchInformationActivity.this, ClubsActivity.class);
            }
            newIntent.setAction(Intent.ACTION_PICK);
            startActivityForResult(newIntent, requestCode);
        } else {
            Intent newIntent = new Intent(MatchInformationActivity.this, TeamActivity.class);
            newIntent.setAction(Intent.ACTION_PICK);
            newIntent.putExtra("EXTRA_TEAM_KEY", matchTeam.getTeam().generateKey());

            // Player keys are sent in the order getPlayers returns them.
            ArrayList<SyncableEntityKey> players = new ArrayList<>();
            for (Player player : matchTeam.getPlayers()) {
                players.add(player.generateKey());
            }

            newIntent.putParcelableArrayListExtra("EXTRA_PLAYER_KEYS", players);
            startActivityForResult(newIntent, requestCode);
        }
    }

    private void createTeamDetails(boolean isHome) {
        // Started without a request code, so changes made there show up only through onResume;
        // EXTRA_CLASS_NAME carries this activity's simple class name.
        Intent teamDetailsIntent = new Intent(this, TeamDetailsActivity.class);
        teamDetailsIntent.putExtra("EXTRA_CLASS_NAME", getClass().getSimpleName());
        teamDetailsIntent.putExtra("EXTRA_MATCH_KEY", match.generateKey());
        teamDetailsIntent.putExtra("EXTRA_IS_HOME_TEAM", isHome);
        startActivity(teamDetailsIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results or results without data are ignored and trigger no save.
        if (data != null && resultCode == RESULT_OK) {
            switch(requestCode) {
                case REQUEST_MATCH_TYPE:
                    // -1 is used when the result has no ID extra; checkMatchType then marks the
                    // row if no template was found.
                    long selectedMatchTypeId = data.getLongExtra("ID", -1);
                    MatchType type =
                            DatabaseOrmManager.getInstance().getMatchTypeDao().queryForId(selectedMatchTypeId);
                    match.setMatchTypeTemplate(type);
                    checkMatchType();
                    break;
                case REQUEST_AWAY_TEAM:
                    //TODO optimise somehow?
                    MatchTeam newAwayTeam = handleMatchTeamResult(data,
                            getString(R.string.default_away_name), match.getAwayTeam());

                    match.setAwayTeam(newAwayTeam);
                    enableItem(selectAwayTeamDetails);
                    // Passing true makes a missing team also show a toast at once.
                    checkAwayTeam(true);
                    break;
                case REQUEST_HOME_TEAM:
                    //TODO optimise somehow?
                    MatchTeam newHomeTeam = handleMatchTeamResult(data,
                            getString(R.string.default_home_name), match.getHomeTeam());

                    match.setHomeTeam(newHomeTeam);
                    enableItem(selectHomeTeamDetails);
                    checkHomeTeam(true);
                    break;
                case REQUEST_MATCH_DATES:
                    handleDateResult(data);
                    break;
                case REQUEST_GROUND:
                    SyncableEntityKey groundKey = data.getParcelableExtra("RESULT_GROUND_KEY");
                    Ground ground = (Ground) SyncableEntityManager.getInstance().getEntity(groundKey);
                    match.setGround(ground);
                    checkGround();
                    break;
                case REQUEST_OFFICIALS:
                    handleOfficialResult(data);
                    break;
            }
            // Every accepted result, of any kind, is followed by a full saveMatch.
            saveMatch();
        }
    }

    public void handleDateResult(@NotNull Intent data) {
        // The match's dates are replaced with the returned list, in the order it was returned.
        Collection<MatchDate> dates = match.getMatchDates();
        dates.clear();

        ArrayList<GregorianCalendar> intentDates = (ArrayList<GregorianCalendar>) data.getSerializableExtra("EXTRA_DATES");
        for(GregorianCalendar intentDate : intentDates){
            MatchDate matchDate = new MatchDate(intentDate, match);
            dates.add(matchDate);
        }
    }

    public void handleOfficialResult(Intent data){
        // These extra names match the ones createOfficialIntent writes, so slots line up both
        // ways.
        SyncableEntityKey firstUmpireKey = data.getParcelableExtra("EXTRA_FIRST_UMPIRE_KEY");
        SyncableEntityKey secondUmpireKey = data.getParcelableExtra("EXTRA_SECOND_UMPIRE_KEY");
        SyncableEntityKey thirdUmpireKey = data.getParcelableExtra("EXTRA_THIRD_UMPIRE_KEY");
        SyncableEntityKey fourthUmpireKey = data.getParcelableExtra("EXTRA_FOURTH_UMPIRE_KEY");
        SyncableEntityKey firstScorerKey = data.getParcelableExtra("EXTRA_FIRST_SCORER_KEY");
        SyncableEntityKey secondScorerKey = data.getParcelableExtra("EXTRA_SECOND_SCORER_KEY");
        SyncableEntityKey matchRefereeKey = data.getParcelableExtra("EXTRA_MATCH_REFEREE_KEY");
        SyncableEntityKey groundsmanKey = data.getParcelableExtra("EXTRA_GROUNDSMAN_KEY");

        Collection<MatchOfficial> officials = match.getMatchOfficials();
        // The officials are cleared and rebuilt from the eight slots, giving at most eight; both
        // umpire slots and both scorer slots add an official with the same role.
        officials.clear();
        addMatchOfficial(firstUmpireKey, Official.Role.UMPIRE, match);
        addMatchOfficial(secondUmpireKey, Official.Role.UMPIRE, match);
        addMatchOfficial(thirdUmpireKey, Official.Role.THIRD_UMPIRE, match);
        addMatchOfficial(fourthUmpireKey, Official.Role.FOURTH_OFFICIAL, match);
        addMatchOfficial(firstScorerKey, Official.Role.SCORER, match);
        addMatchOfficial(secondScorerKey, Official.Role.SCORER, match);
        addMatchOfficial(matchRefereeKey, Official.Role.MATCH_REFEREE, match);
        addMatchOfficial(groundsmanKey, Official.Role.GROUNDSMAN, match);
    }

    public void addMatchOfficial(SyncableEntityKey officialKey, Official.Role matchRole, @NotNull Match match){
        // A null key marks an empty slot and adds nothing.
        if(officialKey != null){
            Official official = (Official) SyncableEntityManager.getInstance().getEntity(officialKey);
            match.addMatchOfficial(official, matchRole);
        }
    }


    /**
     * Builds a fresh MatchTeam from the picked team and player keys instead of changing the old
     * one; the old captain and keeper are found again by player key.
     */
    @NotNull
    private MatchTeam handleMatchTeamResult(@NotNull Intent data, String defaultName,
                                            @Nullable MatchTeam oldMatchTeam) {
        MatchPlayer newMatchCaptain = null;
        MatchPlayer newMatchKeeper = null;

        SyncableEntityKey oldMatchCaptainKey = null;
        SyncableEntityKey oldMatchKeeperKey = null;

        if(oldMatchTeam != null && oldMatchTeam.getCaptain() != null &&
                oldMatchTeam.getCaptain().getPlayer() != null){
            oldMatchCaptainKey = oldMatchTeam.getCaptain().getPlayer().generateKey();
        }

        if(oldMatchTeam != null && oldMatchTeam.getKeeper() != null &&
                oldMatchTeam.getKeeper().getPlayer() != null){
            oldMatchKeeperKey = oldMatchTeam.getKeeper().getPlayer().generateKey();
        }

        SyncableEntityManager syncableEntityManager = SyncableEntityManager.getInstance();
        SyncableEntityKey teamKey = data.getParcelableExtra("EXTRA_TEAM_KEY");
        Team team = (Team) syncableEntityManager.getEntity(teamKey);

        // A team with a null name falls back to the given default, the home or away name string.
        String teamName = team.getName();

        MatchTeam matchTeam = new MatchTeam(teamName != null ? teamName : defaultName, team);
        Collection<MatchPlayer> matchPlayers = matchTeam.getMatchPlayers();
        // Batting order is 1-based and follows the returned key order; for example keys A, B, C
        // get orders 1, 2 and 3 on their Player objects.
        int order = 1;

        List<SyncableEntityKey> newPlayerKeys = data.getParcelableArrayListExtra("EXTRA_PLAYER_KEYS");
        for(SyncableEntityKey playerKey : newPlayerKeys){
            Player player = (Player) syncableEntityManager.getEntity(playerKey);
            player.setBattingOrder(order);
            MatchPlayer matchPlayer =  new MatchPlayer(player, matchTeam);
            matchPlayers.add(matchPlayer);

            // With no old captain the key is null, and equals(null) is false, so no player is
            // chosen.
            if(playerKey.equals(oldMatchCaptainKey)){
                newMatchCaptain = matchPlayer;
            }

            if(playerKey.equals(oldMatchKeeperKey)){
                newMatchKeeper = matchPlayer;
            }
            order++;
        }

        //TODO is this right?
        matchTeam.setCaptain(newMatchCaptain);
        matchTeam.setKeeper(newMatchKeeper);

        return matchTeam;
    }

    /**
     * Validation calls this once per missing row; keeping only the first message means one toast
     * shows even when several rows fail.
     */
    public void setErrorToastMessage(String error){
        //Make sure the first error message gets displayed
        if(errorToastMessage.equals(NO_ERROR)){
            errorToastMessage = error;
        }
    }

    public boolean checkMatchSetup() {
        // Reset first, so an error from an earlier check can't block a setup that is now complete.
        errorToastMessage = NO_ERROR;

        // All four checks always run, so every missing row gets marked; teams are checked with
        // false so that only the single toast below appears.
        checkGround();
        checkMatchType();
        checkHomeTeam(false);
        checkAwayTeam(false);

        if(!errorToastMessage.equals(NO_ERROR)){
            Toast.makeText(this, errorToastMessage, Toast.LENGTH_LONG).show();
        }

        // True only when no check recorded an error.
        return errorToastMessage.equals(NO_ERROR);
    }

    private void checkRequiredField(@Nullable DbEntity entity, @NotNull LinearLayout layout) {
        String error = null;
        // A present entity leaves error null, so setError gets null for a filled row.
        if (entity == null) {
            setErrorToastMessage(getString(R.string.error_missing_required_fields));
            error = getString(R.string.activity_login_error_field_required);
        }
        setError(layout, error);
    }

    private void checkGround() {
        checkRequiredField(match.getGround(), selectGround);
    }

    private void checkMatchType() {
        checkRequiredField(match.getMatchTypeTemplate(), selectMatchType);
    }

    private void checkHomeTeam(boolean appear) {
        checkMatchTeam(selectHomeTeam, match.getHomeTeam(), appear);
    }

    private void checkAwayTeam(boolean appear){
        checkMatchTeam(selectAwayTeam, match.getAwayTeam(), appear);
    }

    private void checkMatchTeam(@NotNull LinearLayout linearLayout, @Nullable MatchTeam matchTeam, boolean appear){
        String error = null;
        if (matchTeam == null) {
            setErrorToastMessage(getString(R.string.error_missing_required_fields));
            error = getString(R.string.activity_login_error_field_required);
        }

        setError(linearLayout, error);
        // appear is true only after a team result in onActivityResult, where the toast is shown
        // right away.
        if(appear && error != null) {
            Toast.makeText(this, error, Toast.LENGTH_LONG).show();
        }
    }

    public void saveMatch() {
        // An existing stored match is first removed with deleteStandardMatch, then the whole graph
        // is written again from the in-memory match.
        Match existingMatch = DatabaseOrmManager.getInstance().getMatchDao().queryForId(match.getDbId());

        MatchTeam homeTeam = match.getHomeTeam();
        MatchTeam awayTeam = match.getAwayTeam();

        if (existingMatch != null) {
            DatabaseOrmManager.getInstance().getMatchDao().deleteStandardMatch(match);
        }

        // Every save leaves the status as not started; startMatch moves it to in progress
        // afterwards.
        match.setStatus(CEConstants.CE_MATCH_STATE_NOT_STARTED);

        MatchTeamDao matchTeamDao = DatabaseOrmManager.getInstance().getMatchTeamDao();
        // Teams are written before their players so the players can refer to a stored team, then
        // written again to store the captain and keeper that saveMatchPlayers may have swapped in.
        matchTeamDao.createOrUpdate(homeTeam);
        matchTeamDao.createOrUpdate(awayTeam);
        saveMatchPlayers(homeTeam);
        saveMatchPlayers(awayTeam);
        matchTeamDao.createOrUpdate(homeTeam);
        matchTeamDao.createOrUpdate(awayTeam);
        match.setHomeTeam(homeTeam);
        match.setAwayTeam(awayTeam);

        match.setCurrentUserAsOwner();

        // The ground is written before the match that refers to it.
        Ground ground = match.getGround();
        if (ground != null) {
            DatabaseOrmManager.getInstance().getGroundDao().createOrUpdate(ground);
            match.setGround(ground);
        }
        DatabaseOrmManager.getInstance().getMatchDao().createOrUpdate(match);

        //TODO check if this is right?
        for(MatchDate date : match.getMatchDates()){
            date.setMatch(match);
            DatabaseOrmManager.getInstance().getMatchDateDao().createOrUpdate(date);
        }

        for (MatchOfficial official : match.getMatchOfficials()) {
            official.setMatch(match);
            DatabaseOrmManager.getInstance().getMatchOfficialDao().createOrUpdate(official);
        }

        //TODO move this to after start?
        if (match.isPlayCricket() || match.isCricHQFixture()) {
            for (MatchResult matchResult : match.getPossibleMatchResults()) {
                matchResult.setMatch(match);
                DatabaseOrmManager.getInstance().getMatchResultDao().createOrUpdate(matchResult);
                GoogleAnalyticsHelper.sendEvent(this, R.string.save_match_v1, R.string.on_click, R.string.match_saved);
            }
        }

        // Reloads the match from the database after all its parts are written.
        DatabaseOrmManager.getInstance().getMatchDao().refresh(match);
    }

    public void saveMatchPlayers(@Nullable MatchTeam matchTeam){
        if (matchTeam != null) {
            MatchPlayerDao matchPlayerDao = DatabaseOrmManager.getInstance().getMatchPlayerDao();
            for (MatchPlayer matchPlayer : matchTeam.getMatchPlayers()) {
                // Each player is pointed at its team before being written.
                matchPlayer.setMatchTeam(matchTeam);
                matchPlayerDao.createOrUpdate(matchPlayer);

                long matchPlayerId = matchPlayer.getDbId();
                MatchPlayer captain = matchTeam.getCaptain();
                // After the write, a player whose id matches the captain's or keeper's becomes
                // that reference; for example a captain with id 42 is replaced by the player just
                // saved with id 42.
                if (captain != null && matchPlayerId == captain.getDbId()) {
                    matchTeam.setCaptain(matchPlayer);
                }
                MatchPlayer keeper = matchTeam.getKeeper();
                if (keeper != null && matchPlayerId == keeper.getDbId()) {
                    matchTeam.setKeeper(matchPlayer);
                }
            }
        }
    }

    /**
     * Assumes checkMatchSetup passed, since the match type and both teams are used without null
     * checks. Events go in this order: match type, teams, players, captains, keepers, rope
     * regression, start, then each team's batting order.
     */
    public void startMatch(){

        MatchTeam homeMatchTeam = match.getHomeTeam();
        MatchTeam awayMatchTeam = match.getAwayTeam();

        // Results are created from both teams before the status changes.
        MatchResult.createCricHQMatchResults(match, homeMatchTeam, awayMatchTeam, this);

        CricEngine cricEngine = CricEngine.getInstance();
        match.setStatus(CEConstants.CE_MATCH_STATE_IN_PROGRESS);

        // The engine takes the match's database id, which ScoringActivity also gets through
        // EXTRA_MATCH_ID.
        cricEngine.setDbId(match.getDbId());
        CESetMatchTypeEvent setCricType = match.getMatchTypeTemplate().toEngineEvent();
        CESetTeamEvent setHomeTeam = new CESetTeamEvent(homeMatchTeam, true);
        CESetTeamEvent setAwayTeam = new CESetTeamEvent(awayMatchTeam, false);

        CEStartMatchEvent startMatchEvent = new CEStartMatchEvent();
        CEBoundaryRopeRegressionEvent boundaryRopeRegressionEvent =
                new CEBoundaryRopeRegressionEvent(match.getBoundaryRopeRegression());

        /* Push Events */
        cricEngine.pushEvent(setCricType);
        cricEngine.pushEvent(setHomeTeam);
        cricEngine.pushEvent(setAwayTeam);

        setMatchPlayerEvents(homeMatchTeam);
        setMatchPlayerEvents(awayMatchTeam);

        setCaptainEvent(homeMatchTeam);
        setCaptainEvent(awayMatchTeam);

        setKeeperEvent(homeMatchTeam);
        setKeeperEvent(awayMatchTeam);

        cricEngine.pushEvent(boundaryRopeRegressionEvent);
        cricEngine.pushEvent(startMatchEvent);

        // we add the initial settings for batting order of both teams
        pushBattingOrderChangeEvent(homeMatchTeam);

        pushBattingOrderChangeEvent(awayMatchTeam);

        GoogleAnalyticsHelper.sendEvent(this, R.string.start_match_v1, R.string.on_click, R.string.match_started);
        // The in-progress status is stored before scoring opens; finish takes setup off the back
        // stack.
        DatabaseOrmManager.getInstance().getMatchDao().createOrUpdate(match);

        Intent cricScoreScreen = new Intent(this, ScoringActivity.class);
        cricScoreScreen.setAction("NEW");
        cricScoreScreen.putExtra(EXTRA_MATCH_ID, match.getDbId());

        startActivity(cricScoreScreen);
        finish();
    }

    private void pushBattingOrderChangeEvent(MatchTeam teamFrom) {
        CricEngine cricEngine = CricEngine.getInstance();
        List<CEPlayerOrder> orderList = new ArrayList<>(setPlayerOrderList(teamFrom));
        // A team with no players pushes no batting order event.
        if(!orderList.isEmpty()) {
            CESetBattingOrderEvent setTeamBattingOrder = new CESetBattingOrderEvent(orderList);
            cricEngine.pushEvent(setTeamBattingOrder);
        }
    }

    private List<CEPlayerOrder> setPlayerOrderList(MatchTeam matchTeamFrom) {
        List<CEPlayerOrder> orderList = new ArrayList<>();
        for (MatchPlayer matchPlayer : matchTeamFrom.getMatchPlayers()) {
            // The order follows getMatchPlayers iteration and uses each player's engine id, not
            // its database id.
            orderList.add(new CEPlayerOrder(matchPlayer.getEngineId()));
        }
        return orderList;
    }

    public void setCaptainEvent(@NotNull MatchTeam matchTeam) {
        MatchPlayer captain = matchTeam.getCaptain();
        if (captain != null) {
            // The captain event carries the team as well; the keeper event below carries only the
            // player.
            CESetCaptainEvent event = new CESetCaptainEvent(captain, matchTeam);
            CricEngine.getInstance().pushEvent(event);
        }
    }

    public void setKeeperEvent(@NotNull MatchTeam matchTeam) {
        MatchPlayer keeper = matchTeam.getKeeper();
        if (keeper != null) {
            CESetKeeperEvent event = new CESetKeeperEvent(keeper);
            CricEngine.getInstance().pushEvent(event);
        }
    }

    public void setMatchPlayerEvents(@NotNull MatchTeam matchTeam) {
        // One set-player event per match player, in collection order.
        Collection<MatchPlayer> matchPlayers = matchTeam.getMatchPlayers();
        for (MatchPlayer matchPlayer : matchPlayers) {
            CESetPlayerEvent event = new CESetPlayerEvent(matchPlayer);
            CricEngine.getInstance().pushEvent(event);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The save and done menus are both inflated into the same menu.
        inflater.inflate(R.menu.save, menu);
        inflater.inflate(R.menu.done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                handled = true;
                break;
            case R.id.done:
                if (checkMatchSetup()) {
                    // The item is disabled before starting so a second tap can't start the match
                    // twice.
                    item.setEnabled(false);
                    saveMatch();
                    startMatch();
                }
                handled = true;
                break;
            case R.id.save:
                // Save stores the match without starting it and returns to the match list, closing
                // this screen.
                saveMatch();

                Intent intent = new Intent(this, MatchesActivity.class);
                startActivity(intent);
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // && binds tighter than ||, so the match is deleted when it is an unsaved Play-Cricket
        // match or not a continued one; for example a new local match is deleted and a continued
        // local match is kept.
        boolean continuedMatch = getIntent().getBooleanExtra(EXTRA_CONTINUED_MATCH, false);
        if(match.isPlayCricket() && !match.isInDatabase() || !continuedMatch) {
            DatabaseOrmManager.getInstance().getMatchDao().delete(match);
        }
    }


    //TODO add a clear button to clear everything for local matches
    //TODO add checking error
    public void clearButtonClicked(View v){
        // Clear buttons sit inside their rows, so the parent names the row. The row text and the
        // matching match field are reset but nothing is saved here; that waits for the next
        // saveMatch.
        ViewParent parent = v.getParent();
        if(parent.equals(selectGround)){
            setMainText(selectGround, getString(R.string.title_select_ground));
            match.setGround(null);
        } else if(parent.equals(selectMatchType)){
            setMainText(selectMatchType, getString(R.string.title_select_match_type));
            match.setMatchTypeTemplate(null);
        } else if(parent.equals(selectHomeTeam)){
            setMainText(selectHomeTeam, getString(R.string.title_select_home_team));
            setSubText(selectHomeTeam, "");
            match.setHomeTeam(null);
        } else if(parent.equals(selectAwayTeam)){
            setMainText(selectAwayTeam, getString(R.string.title_select_away_team));
            setSubText(selectAwayTeam, "");
            match.setAwayTeam(null);
        }

        // The cast assumes the button's parent is one of the row layouts.
        setClearButton((LinearLayout) parent, View.GONE);
    }
}
