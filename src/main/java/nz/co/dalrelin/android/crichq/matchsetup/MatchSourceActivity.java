/*
 * Offers the user three ways to supply a match: pick a CricHQ fixture, browse Play Cricket groups,
 * or create a new match from scratch. The activity sets no layout of its own and places a
 * MatchSourceFragment in android.R.id.content. The fragment builds its options from an XML
 * preference resource and routes every click through one shared listener. That listener finds the
 * clicked option by comparing it with the stored preference fields, then starts the matching
 * activity. The Play Cricket option is removed unless the default locale is the UK or AppManager
 * reports the feature switched on.
 */
package nz.co.dalrelin.android.crichq.matchsetup;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v4.app.NavUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.Locale;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsAppCompatActivity;
import nz.co.dalrelin.android.crichq.fixture.CricHQFixtureListActivity;
import nz.co.dalrelin.android.crichq.match.model.Match;
import nz.co.dalrelin.android.crichq.playcricket.PlayCricketGroupsListActivity;
import nz.co.dalrelin.android.crichq.util.SyncableEntityManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * User input activity to select how the specify the match information.
 */
public class MatchSourceActivity extends GoogleAnalyticsAppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment fills the activity's content view, which is why no setContentView call is
        // made here.
        loadMatchSourceFragment();
    }

    private void loadMatchSourceFragment() {
        MatchSourceFragment fragment = new MatchSourceFragment();
        FragmentManager fragmentManager = getFragmentManager();
        // Using replace rather than add keeps a single fragment in the container, so repeated
        // loads from onResume never stack copies.
        fragmentManager.beginTransaction().replace(android.R.id.content, fragment).commit();
    }


    @Override
    protected void onResume() {
        // The fragment is rebuilt on every resume, so the Play Cricket visibility check runs again
        // when the user returns from another screen.
        loadMatchSourceFragment();
        super.onResume();
    }

    /**
     * Preference fragment representing the options for the user to determine where they will be
     * grabbing match information.
     */
    public static class MatchSourceFragment extends PreferenceFragment {

        /**
         * These preference fields are kept so the click listener can identify the tapped option by
         * equality.
         */
        @Nullable
        private Preference cricHQFixture;
        @Nullable
        private Preference externalFixture;
        @Nullable
        private Preference createOwn;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The keys passed to findPreference below must exist in this resource, because each
            // result is dereferenced straight away.
            addPreferencesFromResource(R.xml.preference_match_source);

            ((MatchSourceActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // Click listeners
            cricHQFixture = findPreference(getString(R.string.key_crichq_fixture_source_preference));
            cricHQFixture.setOnPreferenceClickListener(onPreferenceClickListener);

            externalFixture = findPreference(getString(R.string.key_external_fixture_source_preference));
            externalFixture.setOnPreferenceClickListener(onPreferenceClickListener);

            // For example, a default locale of Locale.UK with the flag off shows the option, while
            // a New Zealand locale with the flag off hides it.
            boolean showPlayCricket = false;
            boolean enablePlayCricket = AppManager.getInstance().isPlayCricketOn();
            // Play Cricket is shown for UK locales or when it is switched on
            if (Locale.getDefault().equals(Locale.UK) || enablePlayCricket) {
                showPlayCricket = true;
            }

            if (!showPlayCricket) {
                // The listener was attached before removal, but a removed preference is no longer
                // shown, so its branch in the listener is never reached.
                getPreferenceScreen().removePreference(externalFixture);
            }

            createOwn = findPreference(getString(R.string.key_create_own_source_preference));
            createOwn.setOnPreferenceClickListener(onPreferenceClickListener);
        }


        @Override
        public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = super.onCreateView(inflater, container, savedInstanceState);
            if (v != null) {
                // The list is looked up by the framework id android.R.id.list, and zeroing its
                // padding makes the rows span the full width.
                ListView lv = (ListView) v.findViewById(android.R.id.list);
                lv.setPadding(0, 0, 0, 0);
            }

            return v;
        }

        /**
         * This field is initialised at construction, before onCreate assigns the preference
         * fields, but it reads them only at click time, so it sees the assigned values.
         */
        final Preference.OnPreferenceClickListener
                onPreferenceClickListener = new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (preference.equals(cricHQFixture)) {
                    // User has selected the CricHQ fixtures list
                    Intent intent = new Intent(getActivity(), CricHQFixtureListActivity.class);
                    startActivity(intent);
                } else if (preference.equals(externalFixture)) {
                    Intent intent = new Intent(getActivity(), PlayCricketGroupsListActivity.class);
                    startActivity(intent);

                } else if (preference.equals(createOwn)) {
                    // The new match is registered with SyncableEntityManager first so that
                    // MatchInformationActivity can look it up by the key passed in the extra.
                    Match match = new Match();
                    SyncableEntityManager.getInstance().addEntity(match);

                    Intent intent = new Intent(getActivity(), MatchInformationActivity.class);
                    intent.putExtra("EXTRA_MATCH_KEY", match.generateKey());
                    startActivity(intent);
                }

                // The click is reported as handled even when the preference matches no branch.
                return true;
            }
        };


        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            boolean result;
            switch (item.getItemId()) {

                case android.R.id.home:
                    // navigateUpFromSameTask goes to the parent activity declared for this
                    // activity in the manifest.
                    NavUtils.navigateUpFromSameTask(getActivity());
                    result = true;
                    break;
                default:
                    result = super.onOptionsItemSelected(item);
                    break;

            }
            return result;
        }
    }
}
