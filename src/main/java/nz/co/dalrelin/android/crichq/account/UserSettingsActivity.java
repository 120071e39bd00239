/*
 * Shows the account settings screen: a preference list inside a drawer layout, with the signed-in
 * user's email as the toolbar subtitle. Taps in the nested preference fragment open the activity's
 * numbered dialogs, and these queue either a password-reset request or a logout request on the
 * shared network manager. Each request shows a progress dialog that its success or error handler
 * dismisses. A logout that succeeds, or fails with an auth error, clears the logged-in flag and
 * the stored push registration id, drops permissions and navigates up. When the debug backup flag
 * is on, two extra preferences ask for storage permission, and this activity, as the permission
 * listener, backs up or replaces the database once the result comes back.
 */
package nz.co.dalrelin.android.crichq.account;

import android.Manifest;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NavUtils;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.io.IOException;
import java.util.Locale;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsAppCompatActivity;
import nz.co.dalrelin.android.crichq.database.DatabaseBackupHelper;
import nz.co.dalrelin.android.crichq.database.DatabaseOrmManager;
import nz.co.dalrelin.android.crichq.dialog.AcknowledgeDialogBuilder;
import nz.co.dalrelin.android.crichq.networking.AcknowledgeErrorListener;
import nz.co.dalrelin.android.crichq.networking.LoginListener;
import nz.co.dalrelin.android.crichq.networking.NetworkManager;
import nz.co.dalrelin.android.crichq.networking.UrlHelper;
import nz.co.dalrelin.android.crichq.networking.VolleyErrorHelper;
import nz.co.dalrelin.android.crichq.networking.request.json.CricHqSessionJsonSendObjectRequest;
import nz.co.dalrelin.android.crichq.networking.request.json.user.ForgotPasswordRequest;
import nz.co.dalrelin.android.crichq.permisson.PermissionManager;
import nz.co.dalrelin.android.crichq.util.Constants;
import nz.co.dalrelin.android.crichq.util.LogManager;
import nz.co.dalrelin.android.crichq.util.MainMenu;
import nz.co.dalrelin.android.crichq.util.UncheckedThrow;
import nz.co.dalrelin.android.crichq.util.helpers.PermissionHelper;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSettingsActivity extends GoogleAnalyticsAppCompatActivity implements PermissionHelper.PermissionListener {
    /**
     * Turned into a full URL by UrlHelper in logout(); the request POSTs the body built by
     * logoutToJson() to it.
     */
    private static final String LOGOUT_URL_PATH = "/api/v2/private/logout.json";

    /**
     * Dialog ids passed to showDialog by the fragment's click listeners and switched on in
     * onCreateDialog, so the two values must stay distinct.
     */
    private static final int DIALOG_RESET_PASSWORD = 0;
    private static final int DIALOG_LOGOUT = 1;

    /**
     * Both codes ask for WRITE_EXTERNAL_STORAGE, so the request code alone tells permissionGranted
     * and showPermissionRationale whether to replace or back up the database.
     */
    private static final int PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;
    private static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 2;

    /**
     * JSON key for the push registration id in the logout request body.
     */
    public static final String JKEY_NOTIFICATIONS_TOKEN = "notifications_token";

    /**
     * Anchor view for the permission snackbars; it is assigned in onCreate, before any preference
     * can trigger a permission request.
     */
    private DrawerLayout drawerLayout;
    /**
     * Receives this activity's options-item, post-create and configuration-change events.
     */
    private MainMenu mainMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content view must be set before the toolbar and drawer lookups below, or
        // findViewById finds nothing.
        setContentView(R.layout.preference_drawer);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_actionbar));
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        mainMenu = new MainMenu(this);

        // Also called from onResume, so a new fragment replaces this one as soon as the activity
        // resumes.
        loadSettingsFragment();

        User currentUser = User.getCurrentUser();

        // With no current user the subtitle is left unset.
        if (currentUser != null) {
            getSupportActionBar().setSubtitle(currentUser.getEmail());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // If the main menu handles the item, the default handling is skipped.
        return mainMenu.onOptionsItemSelected(item)
                ? true : super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the superclass call, once the activity's views are fully created.
        mainMenu.onPostCreate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mainMenu.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        User user = User.getCurrentUser();
        // Writes the in-memory current user back through the DAO, inserting or updating it, then
        // finishes instead of using the default back behaviour.
        DatabaseOrmManager.getInstance().getUserDao().createOrUpdate(user);

        finish();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_RESET_PASSWORD:
                dialog = new AlertDialog.Builder(this)
                        .setIconAttribute(android.R.attr.alertDialogIcon)
                        .setTitle(R.string.dialog_title_reset_password)
                        .setMessage(R.string.dialog_message_reset_password)
                        .setPositiveButton(R.string.dialog_btn_reset_password, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                resetPassword();
                            }
                        })
                        .setNegativeButton(R.string.dialog_btn_reset_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(@NotNull DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).create();
                break;
            case DIALOG_LOGOUT:
                dialog = new AlertDialog.Builder(this)
                        .setIconAttribute(android.R.attr.alertDialogIcon)
                        .setTitle(R.string.dialog_title_logout)
                        .setMessage(R.string.dialog_message_logout)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                logout();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(@NotNull DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                break;
        }
        return dialog;
    }

    /**
     * Shows a progress dialog and queues a forgot-password request for the current user's email.
     * On success the dialog is dismissed and an acknowledgement is shown. Errors go to
     * AcknowledgeErrorListener, which is given the progress dialog and a login listener whose
     * onLogin calls this method again, so the request is sent again after a login.
     */
    public void resetPassword() {
        String email = User.getCurrentUser().getEmail();
        final ProgressDialog progressDialog = ProgressDialog.show(this, null,
                getString(R.string.msg_reset_password));

        LoginListener loginListener = new LoginListener() {
            @Override
            public void onLogin() {
                resetPassword();
            }
        };

        NetworkManager.getInstance().addForegroundRequest(new ForgotPasswordRequest(email,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();

                        AcknowledgeDialogBuilder acknowledgeDialog =
                                new AcknowledgeDialogBuilder(R.string.message_reset_password_success);
                        acknowledgeDialog.build(UserSettingsActivity.this).show();
                    }
                },
                new AcknowledgeErrorListener(this, progressDialog, loginListener)));
    }

    /**
     * Sends the logout POST while a progress dialog is shown; logoutSuccess is reached either from
     * a normal response or from an auth-failure error.
     */
    private void logout() {
        String url = UrlHelper.createUrl(LOGOUT_URL_PATH);
        final ProgressDialog progressDialog = ProgressDialog.show(this, null,
                getString(R.string.msg_logging_out));

        NetworkManager.getInstance().addForegroundRequest(new CricHqSessionJsonSendObjectRequest(
                Method.POST, url, logoutToJson(), new Response.Listener<Integer>() {
                    @Override
                    public void onResponse(Integer response) {
                        logoutSuccess(progressDialog);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (VolleyErrorHelper.isAuthFailure(error)) {
                            // Session may have timed out causing authorization failure issues, in
                            // this case we are logged out anyway so we can just treat as a success
                            logoutSuccess(progressDialog);
                        } else {
                            // For any other error treat as a normal network error
                            new AcknowledgeErrorListener(UserSettingsActivity.this, progressDialog,
                                    null).onErrorResponse(error);
                        }
                    }
                }
        ));
    }

    /**
     * Dismisses the dialog first, then clears local session state before leaving the screen. The
     * registration id is saved as an empty string, which logoutToJson later sends as JSON null.
     */
    public void logoutSuccess(ProgressDialog progressDialog) {
        progressDialog.dismiss();

        AppManager appManager = AppManager.getInstance();
        appManager.saveUserLoggedIn(false);
        AppManager.getInstance().saveGcmRegistrationId("");

        PermissionManager.dropAllPermissions();

        // Goes to the parent activity and then finishes this one, so back does not return to the
        // settings of a logged-out user.
        NavUtils.navigateUpFromSameTask(this);
        finish();
    }

    /**
     * Builds the logout body from the stored push registration id. For example, after
     * logoutSuccess saved "", the next body is {"notifications_token": null}; a non-empty id is
     * sent as its string.
     */
    public JSONObject logoutToJson() {
        JSONObject logoutJson = new JSONObject();

        String gcmRegistrationId = AppManager.getInstance().getGcmRegistrationId();

        try {
            logoutJson.put(JKEY_NOTIFICATIONS_TOKEN, gcmRegistrationId.isEmpty() ?
                    JSONObject.NULL : gcmRegistrationId);
        } catch (JSONException e) {
            // The checked JSONException is wrapped and thrown unchecked, so callers such as
            // logout() need no try block.
            throw UncheckedThrow.throwUncheckedWithLog(this, e);
        }

        return logoutJson;
    }

    /**
     * Uses replace rather than add, so repeated calls from onCreate and onResume leave one
     * settings fragment in content_layout instead of stacking copies.
     */
    private void loadSettingsFragment() {
        SettingsFragment newFragment = new SettingsFragment();

        FragmentManager fm = getFragmentManager();
        fm.beginTransaction().replace(R.id.content_layout, newFragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();

        loadSettingsFragment();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        // Passes this activity as the listener, so the helper's result reaches permissionGranted,
        // permissionDenied or showPermissionRationale below.
        PermissionHelper.handleSinglePermissionResult(requestCode, grantResults, this);
    }

    @Override
    public void permissionGranted(int requestCode) {
        // Request codes not listed here do nothing.
        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
                // Storage permission has been granted, replace DB
                try {
                    // If the copy fails, the user sees a short toast and the exception is logged
                    // as a warning; the activity stays open.
                    DatabaseBackupHelper.replaceDB(this);
                } catch (IOException e) {
                    Toast.makeText(this, R.string.activity_user_settings_replaced_database_failed,
                            Toast.LENGTH_SHORT).show();
                    LogManager.w(this, e);
                }
                break;
            case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
                // Storage write permission has been granted, backup DB
                try {
                    DatabaseBackupHelper.backupDB(this);
                } catch (IOException e) {
                    Toast.makeText(this, R.string.activity_user_settings_backup_database_failed,
                            Toast.LENGTH_SHORT).show();
                    LogManager.w(this, e);
                }
                break;
        }
    }

    @Override
    public void permissionDenied(int requestCode) {
        // Storage permission has been denied, nothing we can do here
        Snackbar.make(drawerLayout, R.string.permission_storage_denied, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void showPermissionRationale(int requestCode) {
        // The rationale snackbar carries the same request code, so a request made from it returns
        // to the matching branch of permissionGranted.
        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
                PermissionHelper.showPermissionRationaleSnackbar(this, drawerLayout,
                        R.string.permission_replace_db_rationale,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                break;
            case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
                PermissionHelper.showPermissionRationaleSnackbar(this, drawerLayout,
                        R.string.permission_backup_db_rationale,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                break;
        }
    }

    @SuppressWarnings("deprecation")
    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Loads the preference hierarchy from XML; every findPreference lookup below depends
            // on these keys existing.
            addPreferencesFromResource(R.xml.preference_settings);

            Preference resetPasswordPreference =
                    findPreference(getString(R.string.key_reset_password_preference));
            resetPasswordPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Opens the activity's managed dialog; returning true marks the click as
                    // handled.
                    getActivity().showDialog(DIALOG_RESET_PASSWORD);
                    return true;
                }
            });

            Preference logoutPreference = findPreference(getString(R.string.key_logout_preference));
            logoutPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    getActivity().showDialog(DIALOG_LOGOUT);
                    return true;
                }
            });

            PreferenceGroup preferenceGroupOther = (PreferenceGroup) findPreference(
                    getString(R.string.key_other_preference_category));

            // Remove the play cricket preference when the default locale is UK
            if (Locale.getDefault().equals(Locale.UK)) {
                // The play cricket checkbox is taken out of the "other" category, so it never
                // appears for that locale.
                CheckBoxPreference playCricketPreference = (CheckBoxPreference) findPreference(
                        getString(R.string.key_play_cricket_preference));

                preferenceGroupOther.removePreference(playCricketPreference);
            }

            CheckBoxPreference pushNotificationsPreference =
                    (CheckBoxPreference) findPreference(getString(R.string.key_push_notifications_preference));
            pushNotificationsPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // newValue is the checkbox's new Boolean state. For example, unchecking gives
                    // false, so the push_notifications_off string is the Mixpanel event name.
                    // Returning true lets the preference store the change.
                    int messageId = ((Boolean) newValue).booleanValue() ?
                            R.string.push_notifications_on : R.string.push_notifications_off;
                    Context context = preference.getContext();
                    MixpanelAPI mixpanel = MixpanelAPI.getInstance(context, Constants.MIXPANEL_TOKEN);
                    mixpanel.track(context.getString(messageId));

                    return true;
                }
            });

            // When the flag is on, two preferences built in code are added to the end of the
            // "other" category; when it is off, neither exists.
            if (Constants.DEBUG_BACKUP_DATABASE) {
                Preference backupPreference = new Preference(getActivity());

                backupPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        backupDatabase();
                        return true;
                    }
                });

                backupPreference.setTitle(R.string.title_backup_database);

                preferenceGroupOther.addPreference(backupPreference);

                Preference replacePreference = new Preference(getActivity());

                replacePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        replaceDatabase();
                        return true;
                    }
                });

                replacePreference.setTitle(R.string.title_replace_database);

                preferenceGroupOther.addPreference(replacePreference);
            }
        }

        private void backupDatabase() {
            // Casts the host activity to the permission listener, so the host must implement it,
            // as UserSettingsActivity does. When granted, the result comes back with the write
            // code and leads to backupDB.
            PermissionHelper.checkSinglePermission(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE,
                    (PermissionHelper.PermissionListener) getActivity());
        }

        private void replaceDatabase() {
            // Uses the read request code, so when granted the activity runs replaceDB rather than
            // a backup.
            PermissionHelper.checkSinglePermission(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE,
                    (PermissionHelper.PermissionListener) getActivity());
        }

        @Override
        public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The superclass view can be null, in which case the padding step is skipped and null
            // is returned.
            View view = super.onCreateView(inflater, container, savedInstanceState);
            if (view != null) {
                // Reset list view padding
                ListView list = (ListView) view.findViewById(android.R.id.list);
                // Sets all four list paddings to zero so the list fills the content area.
                list.setPadding(0, 0, 0, 0);
            }

            return view;
        }
    }
}
