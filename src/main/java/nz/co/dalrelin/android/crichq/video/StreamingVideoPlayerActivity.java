/*
 * Plays a video from a URL passed in the launching intent, full screen, with a buffering dialog
 * until the player is ready. onCreate reads the URL, registers this activity as the view's
 * prepare, completion and error listener, then playVideo hands the path to the view. onPrepared
 * dismisses the dialog and starts playback, while onCompletion, onError and cancelling the dialog
 * each close the activity.
 */
package nz.co.dalrelin.android.crichq.video;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.Bind;
import butterknife.ButterKnife;


import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsAppCompatActivity;
import nz.co.dalrelin.android.crichq.util.LogManager;

import org.jetbrains.annotations.Nullable;

public class StreamingVideoPlayerActivity extends GoogleAnalyticsAppCompatActivity
        implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    /**
     * Intent extra key for the video address; when it is absent videoUrl stays null and playVideo
     * finishes the activity.
     */
    public static final String VIDEO_URL = "VIDEO_URL";

    @Bind(R.id.view_video)
    VideoView videoView;

    @Nullable
    private String videoUrl;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_video_player);
        ButterKnife.bind(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The dialog is cancelable, so the back key can dismiss it, and the cancel listener then
        // closes the activity instead of leaving an empty player behind.
        progressDialog = ProgressDialog.show(this, "", getString(R.string.buffering_video), true);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                finish();
            }
        });

        Intent intent = getIntent();
        videoUrl = intent.getStringExtra(VIDEO_URL);
        // Reads the same extra key that VideoPlayerActivity declares as EXTRA_USE_RESOURCE_2,
        // written here as a literal.
        getAnalyticsHelper().setUseResourceId2(intent.getBooleanExtra("EXTRA_USE_RESOURCE_2", false));

        MediaController mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
        // Listeners are registered first because setting the path starts preparation that reports
        // back through them.
        playVideo();

    }

    /**
     * Setting the path only starts asynchronous preparation; playback waits for onPrepared.
     */
    protected void playVideo() {
        if (videoUrl != null) {
            videoView.setVideoPath(videoUrl);
            videoView.requestFocus();
        } else {
            finish();
        }
    }

    /**
     * what picks the general cause and extra the detail, each with a fallback text for unlisted
     * codes. The raw codes are logged with the URL, a long toast shows the text and the activity
     * closes. Returning true marks the error as handled, so the view does not also call
     * onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        String whatText = null;
        String extraText = null;

        switch (what) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                whatText = getString(R.string.media_error_server_died);
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                whatText = getString(R.string.media_error_unknown);
                break;
            default:
                whatText = getString(R.string.generic_media_playback_error);
        }

        switch (extra) {
            case MediaPlayer.MEDIA_ERROR_IO:
                extraText = getString(R.string.io_media_error);
                break;
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                extraText = getString(R.string.media_error_malformed);
                break;
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                extraText = getString(R.string.media_timeout_error);
                break;
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                extraText = getString(R.string.unsupported_media_content);
                break;
            default:
                extraText = getString(R.string.unknown_playback_error);
                break;
        }

        LogManager.w(this, String.format("MediaPlayer Error (%s): %s, %s", videoUrl, what, extra));
        Toast.makeText(this, "2131296522 " + whatText + " - " + extraText, Toast.LENGTH_LONG).show();
        finish();
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissing here keeps the dialog from outliving the screen when the user leaves before
        // buffering finishes.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        LogManager.d(this, "Video playback complete!");
        // Playback runs once: on completion the view is stopped and the screen closes.
        videoView.stopPlayback();
        finish();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Runs once the stream is prepared; only now is the buffering dialog removed and playback
        // started.
        videoView.requestFocus();
        progressDialog.dismiss();
        videoView.start();
    }
}
