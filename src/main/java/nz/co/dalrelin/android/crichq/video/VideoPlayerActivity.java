/*
 * Plays a downloaded training video from external storage, trying the medium copy first and the
 * low copy if that fails. The user can switch between the video and a text description, or replay
 * it. onCreate reads the kind, description and file name from the intent, registers the listeners
 * and starts playback. Prepare, completion and error callbacks call invalidateOptionsMenu, and
 * onPrepareOptionsMenu then decides which of the summary and replay items show.
 */
package nz.co.dalrelin.android.crichq.video;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.MediaController;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.io.File;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsAppCompatActivity;
import nz.co.dalrelin.android.crichq.util.LogManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VideoPlayerActivity extends GoogleAnalyticsAppCompatActivity implements
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public static final String EXTRA_VIDEO_DESC = "EXTRA_VIDEO_DESC";
    public static final String EXTRA_VIDEO_FILE_NAME = "EXTRA_VIDEO_FILE_NAME";
    public static final String EXTRA_USE_RESOURCE_2 = "EXTRA_USE_RESOURCE_2";

    @Bind(R.id.view_video)
    VideoView videoView;
    @Bind(R.id.view_video_desc)
    ScrollView videoDescView;
    @Bind(R.id.text_video_summary)
    TextView videoDescriptionView;

    /**
     * 0 selects the medium folder and 1 the low folder; onError moves it from 0 to 1, and
     * startVideo never resets it, so a replay after a fallback uses the low copy.
     */
    private int currentVideoSize;
    private Video.VideoType videoType;
    @Nullable
    private String videoDesc;
    @Nullable
    private String fileName;
    @Nullable
    private Uri videoUri;
    private MediaController mediaController;

    private boolean showDescription = false;
    @Nullable
    private MenuItem videoSummaryMenuItem;
    @Nullable
    private MenuItem replayMenuItem;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any failure here, including detachFrom's IllegalStateException when the kind extra is
        // missing, is logged and the activity stays open without playback.
        try {
            Intent intent = getIntent();
            setContentView(R.layout.layout_video_player);
            ButterKnife.bind(this);

            currentVideoSize = 0;
            videoType = Video.VideoType.detachFrom(intent);
            videoDesc = intent.getStringExtra(EXTRA_VIDEO_DESC);
            videoDescriptionView.setText(videoDesc);
            fileName = intent.getStringExtra(EXTRA_VIDEO_FILE_NAME);
            getAnalyticsHelper().setUseResourceId2(intent.getBooleanExtra(EXTRA_USE_RESOURCE_2, false));

            mediaController = new MediaController(this);
            videoView.setMediaController(mediaController);
            videoView.setOnCompletionListener(this);
            videoView.setOnPreparedListener(this);
            videoView.setOnErrorListener(this);
            startVideo();
        } catch (Exception ex) {
            LogManager.e(this, ex.getMessage(), ex);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    /**
     * Any value other than 0 picks the low folder. For fileName clip.mp4 and size 0, the path is
     * the external storage root plus /crichq/videos/medium/clip.mp4.
     */
    protected void buildVideoUri(int videoSize) {
        File videoFile = null;
        if (videoSize == 0) {
            videoFile = new File(Environment.getExternalStorageDirectory() + "/crichq/videos/medium/" + fileName);
        } else {
            videoFile = new File(Environment.getExternalStorageDirectory() + "/crichq/videos/low/" + fileName);
        }
        if (videoFile.exists()) {
            videoUri = Uri.fromFile(videoFile);
            LogManager.d(this, "Playing -->--> " + videoFile.getPath());
        }
        else {
        	// If the file does not exist, the uri is null and playVideo reports it through onError,
        	// which moves on to the next size.
        	videoUri = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(@NotNull Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.info_video, menu);
        // Both menus inflate into one menu and their items are kept so later menu refreshes can
        // toggle them.
        videoSummaryMenuItem = menu.findItem(R.id.summary_menu_item);

        menuInflater.inflate(R.menu.replay, menu);
        replayMenuItem = menu.findItem(R.id.replay_menu_item);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                break;
            }
            // Stopping and invalidating leads onPrepareOptionsMenu to swap the video for the
            // description panel when the video is a drill.
            case R.id.summary_menu_item: {
                videoView.stopPlayback();
                showDescription = true;
                invalidateOptionsMenu();
                break;
            }
            // startVideo hides the description panel itself; clearing the flag makes the next menu
            // refresh show the video again for drills.
            case R.id.replay_menu_item: {
                startVideo();
                showDescription = false;
                break;
            }
            default: {
                handled = super.onOptionsItemSelected(item);
            }
        }

        return handled;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Drills follow showDescription; skills show replay only while nothing is playing, such as
        // after completion or after both sizes fail.
        if (videoType == Video.VideoType.DRILL) {
            showVideoDescription(showDescription);
        } else {
            if (videoView.isPlaying()) {
                replayMenuItem.setVisible(false);
            } else {
                replayMenuItem.setVisible(true);
            }
        }

        return true;
    }

    /**
     * true shows the description, hides the video and offers replay, and false does the opposite;
     * INVISIBLE keeps each view's space in the layout.
     */
    private void showVideoDescription(boolean status) {
        videoView.setVisibility(status ? View.INVISIBLE : View.VISIBLE);
        videoDescView.setVisibility(status ? View.VISIBLE : View.INVISIBLE);
        replayMenuItem.setVisible(status);
        videoSummaryMenuItem.setVisible(!status);
    }

    public void startVideo() {
        videoDescView.setVisibility(View.INVISIBLE);
        playVideo();
    }

    protected void playVideo() {
        buildVideoUri(currentVideoSize);
        videoView.setVisibility(View.VISIBLE);
        if (videoUri == null) {
            onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        }
        videoView.setVideoURI(videoUri);
    }

    /**
     * Trace: when the medium copy fails, the size becomes 1 and playVideo tries the low copy. If
     * that also fails, a toast reports it and the menu refresh lets replay appear. Returning true
     * marks the error as handled, so onCompletion is not also called.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        if (currentVideoSize == 0) {
            currentVideoSize = 1;
            playVideo();
        } else if (currentVideoSize == 1) {
            Toast.makeText(getApplicationContext(), R.string.cannot_play_video, Toast.LENGTH_LONG).show();
            videoView.stopPlayback();
            invalidateOptionsMenu();
        }
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        LogManager.d(this, "Video playback complete!");
        // Once the view stops playing, the refreshed menu shows replay for skills.
        videoView.stopPlayback();
        invalidateOptionsMenu();
    }

    @Override
    public void onPrepared(final MediaPlayer mp) {
        // The refreshed menu hides replay for skills while the video plays.
        videoView.start();
        videoView.requestFocus();
        invalidateOptionsMenu();
    }

}
