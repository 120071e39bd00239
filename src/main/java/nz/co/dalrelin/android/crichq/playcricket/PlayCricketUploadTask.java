/*
 * Uploads the engine's current match to Play Cricket as XML using the current user's stored
 * credentials. A spinner shows while the upload runs. The outcome is turned into one of the STATE
 * codes and passed, with any server error, to the callback on the main thread.
 */
package nz.co.dalrelin.android.crichq.playcricket;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.account.User;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.match.model.Match;
import nz.co.dalrelin.android.crichq.util.LogManager;

import org.jetbrains.annotations.Nullable;
import org.xml.sax.SAXException;

public class PlayCricketUploadTask extends AsyncTask<String, Integer, Integer> {

    public static final int STATE_SUCCESS = 1;
    public static final int STATE_FAIL = 2;
    public static final int STATE_NO_CREDENTIALS = 3;

    private final Match match;
    private final Activity activity;
    private final PlayCricketUploadInterface uploadInterface;
    @Nullable
    private String error;

    private ProgressDialog spinner;

    public PlayCricketUploadTask(Activity activity, PlayCricketUploadInterface uploadInterface) {
        this.activity = activity;
        this.uploadInterface = uploadInterface;
        // The match is captured when the task is built, so a later match change in the engine does
        // not affect this upload.
        this.match = CricEngine.getInstance().getMatch();
    }

    @Override
    protected void onPreExecute() {
        spinner = ProgressDialog.show(activity, "",
                activity.getString(R.string.play_cricket_uploading));

    }


    @Override
    protected Integer doInBackground(String... params) {

        // Every path that neither succeeds nor lacks credentials returns STATE_FAIL, including a
        // null match.
        Integer code = STATE_FAIL;
        if (match != null) {
            PlayCricketXMLCreator xmlCreator = new PlayCricketXMLCreator();
            StringBuilder xmlUpload = xmlCreator.getPlayCricketXML();
            User user = User.getCurrentUser();
            String pcUser = user.getPlayCricketUserName();
            String pcPassword = user.getPlayCricketPassword();
            // Missing either stored credential gives STATE_NO_CREDENTIALS without contacting the
            // server.
            if (pcUser != null && pcPassword != null) {
                try {
                    XMLParser.EcbResponse response = XMLParser.playCricketUploadFixtureXML
                        (pcUser, pcPassword, xmlUpload);

                    // Success needs both HTTP 200 and no error in the response; otherwise the
                    // response's error text, possibly null, is kept for the callback.
                    if (response.getStatusCode() == 200 &&
                            response.getError() == null) {
                        code = STATE_SUCCESS;
                    } else {
                        error = response.getError();
                    }

                } catch (IOException | SAXException | ParserConfigurationException e) {
                    // An exception leaves the code at STATE_FAIL with error still null.
                    LogManager.w(this, e);
                }
            }else{
                code = STATE_NO_CREDENTIALS;
            }
        }
        return code;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (spinner.isShowing()) {
            spinner.dismiss();
        }

        // Runs after the spinner is gone, so the callback can show its own dialogs.
        uploadInterface.uploadComplete(result, error);
    }

}
