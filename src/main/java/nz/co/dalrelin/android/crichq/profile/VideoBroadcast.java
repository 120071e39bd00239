/*
 * Turns a broadcast JSON object into a video entry and binds it to a video row. The constructor
 * walks activity, then object, then video_object, and parses the thumbnails and videos arrays into
 * immutable lists through the two static parsers. From those lists it picks one main thumbnail and
 * one main video, and it reads the post text from the object node. updateViewHolder uses only
 * those picks and the post text: it loads the thumbnail with Picasso, shows or hides the text, and
 * makes the play icon and the thumbnail open StreamingVideoPlayerActivity with the main video's
 * URL. Every field is final and set once in the constructor.
 */
package nz.co.dalrelin.android.crichq.profile;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.video.StreamingVideoPlayerActivity;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Broadcast's constructor receives the same JSON before any video parsing runs; getTypeIconId,
 * getViewType and updateViewHolder are the overrides specific to video entries.
 */
public class VideoBroadcast extends Broadcast {

    //Thumbnail styles
    static private final String VIDEO_STYLE_DISPLAY_JSON_VALUE = "display";

    //Specific keys
    static private final String VIDEO_POST_KEY = "post";
    static private final String VIDEO_THUMBNAILS_JSON_KEY = "thumbnails";
    static private final String VIDEO_VIDEOS_JSON_KEY = "videos";

    //Thumbnail keys
    static private final String VIDEO_THUMBNAIL_FILE_SIZE_BYTES_JSON_KEY = "file_size_bytes";
    static private final String VIDEO_THUMBNAIL_URL_JSON_KEY = "url";
    static private final String VIDEO_THUMBNAIL_HEIGHT_JSON_KEY = "height";
    static private final String VIDEO_THUMBNAIL_WIDTH_JSON_KEY = "width";
    static private final String VIDEO_THUMBNAIL_STYLE_JSON_KEY = "style";

    //Video info keys
    static private final String VIDEO_INFO_AUDIO_SAMPLE_RATE_JSON_KEY = "audio_sample_rate";
    static private final String VIDEO_INFO_CODEC_KEY = "video_codec";
    static private final String VIDEO_INFO_ID_JSON_KEY = "id";
    static private final String VIDEO_INFO_HEIGHT_JSON_KEY = "height";
    static private final String VIDEO_INFO_WIDTH_JSON_KEY = "width";
    static private final String VIDEO_INFO_FILE_SIZE_BYTES_JSON_KEY = "file_size_bytes";
    static private final String VIDEO_INFO_LABEL_JSON_KEY = "label";
    static private final String VIDEO_INFO_FORMAT_JSON_KEY = "format";
    static private final String VIDEO_INFO_FRAME_RATE_JSON_KEY = "frame_rate";
    static private final String VIDEO_INFO_AUDIO_CODEC_JSON_KEY = "audio_codec";
    static private final String VIDEO_INFO_URL_JSON_KEY = "url";
    static private final String VIDEO_INFO_DURATION_JSON_KEY = "duration_in_ms";

    //Common values
    static private final String VIDEO_JSON_KEY = "video_object";

    /**
     * Returned by getViewType; updateViewHolder requires the holder paired with this type to be a
     * VideoViewHolder.
     */
    public static final int VIEW_TYPE = 4;

    // video codec
    private static final String H264_CODEC = "h264";

    /**
     * First video whose codec is "h264", else the first video; its URL is what playback receives.
     */
    private final VideoInfo mainVideoInfo;
    /**
     * First thumbnail with style "display", else the first thumbnail; null only when the
     * thumbnails array is missing or empty.
     */
    private final @Nullable Thumbnail mainThumbnail;

    @NotNull
    private final List<VideoInfo> videoInfoList;
    @NotNull
    private final List<Thumbnail> thumbnailList;
    /**
     * Read from the object node rather than video_object; an empty string hides the text row.
     */
    private final String post;

    /**
     * Throws JSONException when activity, object, video_object, the videos array or the post
     * string is absent, since those use get* calls; only thumbnails may be missing.
     */
    public VideoBroadcast(@NotNull JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        JSONObject activityObject = jsonObject.getJSONObject("activity");
        JSONObject objectObject = activityObject.getJSONObject("object");
        JSONObject videoObjectObject = objectObject.getJSONObject(VIDEO_JSON_KEY);

        JSONArray jThumbnails = videoObjectObject.optJSONArray(VIDEO_THUMBNAILS_JSON_KEY);

        // A missing or empty thumbnails array is allowed and leaves no main thumbnail, so the view
        // shows no image.
        if (jThumbnails == null || jThumbnails.length() == 0) {
            thumbnailList = Collections.emptyList();
            mainThumbnail = null;
        } else {
            // Arrays.asList wraps the parsed array and unmodifiableList keeps callers of
            // getThumbnailImmutableList from changing it.
            thumbnailList = Collections.unmodifiableList(Arrays.asList(parseJsonThumbnails(jThumbnails)));

            Thumbnail tempThumbnail = null;

            // Example: styles "small", "Display", "display" pick the second entry, the first
            // match; styles "small", "large" match nothing and fall through to the first entry.
            for (Thumbnail thumbnail : thumbnailList) {
                if (thumbnail.getStyle().equalsIgnoreCase(VIDEO_STYLE_DISPLAY_JSON_VALUE)) {
                    tempThumbnail = thumbnail;
                    break;
                }
            }

            if (tempThumbnail != null) {
                mainThumbnail = tempThumbnail;
            } else {
                mainThumbnail = thumbnailList.get(0);
            }

        }

        // Unlike the thumbnail lookup, getJSONArray makes a missing videos array fail the whole
        // construction.
        JSONArray jVideos = videoObjectObject.getJSONArray(VIDEO_VIDEOS_JSON_KEY);

        videoInfoList = Collections.unmodifiableList(Arrays.asList(parseJsonVideos(jVideos)));

        VideoInfo h264VideoInfo = null;

        // With an empty videos array no entry matches and get(0) below throws
        // IndexOutOfBoundsException, so at least one video is required.
        for (VideoInfo videoInfo : videoInfoList) {
            if (videoInfo.getVideoCodec().equals(H264_CODEC)) {
                h264VideoInfo = videoInfo;
                break;
            }
        }

        if (h264VideoInfo == null) {
            mainVideoInfo = videoInfoList.get(0);
        } else {
            mainVideoInfo = h264VideoInfo;
        }

        this.post = objectObject.getString(VIDEO_POST_KEY);
    }

    /**
     * Maps each element to a Thumbnail in array order; opt* reads give 0 for missing numbers and
     * an empty string for a missing url or style, so a thumbnail without a style never matches
     * "display".
     */
    @NotNull
    private static Thumbnail[] parseJsonThumbnails(@NotNull JSONArray jThumbnails) {

        final int thumbnailSize = jThumbnails.length();

        Thumbnail[] thumbnailArray = new Thumbnail[thumbnailSize];

        for (int x = 0; x < thumbnailSize; x++) {
            JSONObject jThumbnail = jThumbnails.optJSONObject(x);

            long fileSizeBytesJ = jThumbnail.optLong(VIDEO_THUMBNAIL_FILE_SIZE_BYTES_JSON_KEY);
            String urlJ = jThumbnail.optString(VIDEO_THUMBNAIL_URL_JSON_KEY);
            int heightJ = jThumbnail.optInt(VIDEO_THUMBNAIL_HEIGHT_JSON_KEY);
            int widthJ = jThumbnail.optInt(VIDEO_THUMBNAIL_WIDTH_JSON_KEY);
            String styleJ = jThumbnail.optString(VIDEO_THUMBNAIL_STYLE_JSON_KEY);

            thumbnailArray[x] = new Thumbnail(fileSizeBytesJ, urlJ, heightJ, widthJ, styleJ);
        }

        return thumbnailArray;
    }

    /**
     * Maps each element to a VideoInfo in array order with the same opt* defaults; a missing
     * video_codec becomes an empty string, which never equals "h264".
     */
    @NotNull
    private static VideoInfo[] parseJsonVideos(@NotNull JSONArray jVideos) {

        final int videoProfileSize = jVideos.length();

        VideoInfo[] videoInfoArray = new VideoInfo[videoProfileSize];

        for (int x = 0; x < videoProfileSize; x++) {
            JSONObject jVideoInfo = jVideos.optJSONObject(x);

            int audioSampleRateJ = jVideoInfo.optInt(VIDEO_INFO_AUDIO_SAMPLE_RATE_JSON_KEY);
            String codecJ = jVideoInfo.optString(VIDEO_INFO_CODEC_KEY);
            long idJ = jVideoInfo.optLong(VIDEO_INFO_ID_JSON_KEY);
            int heightJ = jVideoInfo.optInt(VIDEO_INFO_HEIGHT_JSON_KEY);
            int widthJ = jVideoInfo.optInt(VIDEO_INFO_WIDTH_JSON_KEY);
            long fileSizeBytesJ = jVideoInfo.optLong(VIDEO_INFO_FILE_SIZE_BYTES_JSON_KEY);
            String labelJ = jVideoInfo.optString(VIDEO_INFO_LABEL_JSON_KEY);
            String formatJ = jVideoInfo.optString(VIDEO_INFO_FORMAT_JSON_KEY);
            // optDouble returns NaN for a missing frame_rate, and the float cast keeps it NaN.
            float frameRateJ = (float) jVideoInfo.optDouble(VIDEO_INFO_FRAME_RATE_JSON_KEY);
            String audioCodecJ = jVideoInfo.optString(VIDEO_INFO_AUDIO_CODEC_JSON_KEY);
            String urlJ = jVideoInfo.optString(VIDEO_INFO_URL_JSON_KEY);
            long durationJ = jVideoInfo.optLong(VIDEO_INFO_DURATION_JSON_KEY);

            videoInfoArray[x] = new VideoInfo(audioSampleRateJ, codecJ, idJ, heightJ, widthJ,
                    fileSizeBytesJ, labelJ, formatJ, frameRateJ, audioCodecJ, urlJ, durationJ);
        }

        return videoInfoArray;
    }

    @Override
    public int getTypeIconId() {
        return R.drawable.ic_broadcast_video;
    }

    @NotNull
    public List<Thumbnail> getThumbnailImmutableList() {
        return thumbnailList;
    }

    @NotNull
    public List<VideoInfo> getVideoInfoImmutableList() {
        return videoInfoList;
    }

    public String getPostText() {
        return post;
    }

    /**
     * Throws IllegalStateException for any other holder type, so the adapter must create a
     * VideoViewHolder for this broadcast's view type.
     */
    @Override
    public void updateViewHolder(BroadcastAdapter.BroadcastViewHolder viewHolder, @NotNull final Context context) {
        if (!(viewHolder instanceof BroadcastAdapter.VideoViewHolder)) {
            throw new IllegalStateException("View holder is not a VideoViewHolder but a " + viewHolder.getClass().getName());
        }

        BroadcastAdapter.VideoViewHolder videoViewHolder = (BroadcastAdapter.VideoViewHolder) viewHolder;

        if (mainThumbnail != null) {
            // Clearing to transparent first keeps a reused row from showing a previous broadcast's
            // image while Picasso loads this one; noFade makes the loaded image appear without a
            // fade-in.
            videoViewHolder.getVideoMainThumbnail().setImageResource(android.R.color.transparent);
            Picasso.with(context)
                    .load(mainThumbnail.getUrl())
                    .noFade()
                    .into(videoViewHolder.getVideoMainThumbnail());
        } else {
            // Cancelling any pending load for this ImageView keeps an earlier broadcast's request
            // from filling the cleared thumbnail later.
            Picasso.with(context).cancelRequest(videoViewHolder.getVideoMainThumbnail());
            videoViewHolder.getVideoMainThumbnail().setImageResource(android.R.color.transparent);
        }

        // Both text and visibility are set in each branch because a reused holder may still carry
        // the other state.
        if (post.isEmpty()) {
            videoViewHolder.getContent().setText("");
            videoViewHolder.getContent().setVisibility(View.GONE);
        } else {
            videoViewHolder.getContent().setText(post);
            videoViewHolder.getContent().setVisibility(View.VISIBLE);
        }

        // Built on every bind and set on both views, replacing any listener left by a broadcast
        // shown earlier in this holder; it starts the player with the VIDEO_URL extra from
        // mainVideoInfo.
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent start = new Intent(context, StreamingVideoPlayerActivity.class);
                start.putExtra("VIDEO_URL", mainVideoInfo.getUrl());
                context.startActivity(start);
            }
        };

        videoViewHolder.getPlayIcon().setOnClickListener(onClick);
        videoViewHolder.getVideoMainThumbnail().setOnClickListener(onClick);
    }

    @Override
    public int getViewType() {
        return VIEW_TYPE;
    }

    /**
     * Immutable values read from one thumbnails element; this class's own code reads only url, for
     * loading, and style, for choosing the main thumbnail.
     */
    private static class Thumbnail {
        private final long fileSizeBytes;
        @NotNull
        private final String url;
        private final int height;
        private final int width;
        @NotNull
        private final String style;

        public Thumbnail(long setFileSizeBytes, @NotNull String setUrl,
                         int setHeight, int setWidth, @NotNull String setStyle) {
            this.fileSizeBytes = setFileSizeBytes;
            this.url = setUrl;
            this.height = setHeight;
            this.width = setWidth;
            this.style = setStyle;
        }

        public long getFileSizeBytes() {
            return fileSizeBytes;
        }

        @NotNull
        public String getUrl() {
            return url;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }

        @NotNull
        public String getStyle() {
            return style;
        }

    }

    /**
     * Immutable values read from one videos element; this class's own code reads only videoCodec,
     * for choosing the main video, and url, for playback.
     */
    private static class VideoInfo {
        private final int audioSampleRate;
        @NotNull
        private final String videoCodec;
        private final long id;
        private final int height;
        private final int width;
        private final long fileSizeBytes;
        @NotNull
        private final String label;
        @NotNull
        private final String format;
        private final float frameRate;
        @NotNull
        private final String audioCodec;
        @NotNull
        private final String url;
        private final long durationInMs;

        public VideoInfo(int setAudioSampleRate, @NotNull String setVideoCodec, long setId, int setHeight,
                         int setWidth, long setFileSizeBytes, @NotNull String setLabel, @NotNull String setFormat, float setFrameRate,
                         @NotNull String setAudioCodec, @NotNull String setUrl, long setDurationInMs) {
            this.audioSampleRate = setAudioSampleRate;
            this.videoCodec = setVideoCodec;
            this.id = setId;
            this.height = setHeight;
            this.width = setWidth;
            this.fileSizeBytes = setFileSizeBytes;
            this.label = setLabel;
            this.format = setFormat;
            this.frameRate = setFrameRate;
            this.audioCodec = setAudioCodec;
            this.url = setUrl;
            this.durationInMs = setDurationInMs;
        }

        public long getFileSizeBytes() {
            return fileSizeBytes;
        }

        @NotNull
        public String getUrl() {
            return url;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }

        /**
         * Returns the int sample rate widened to long.
         */
        public long getAudioSampleRate() {
            return audioSampleRate;
        }

        @NotNull
        public String getVideoCodec() {
            return videoCodec;
        }

        public long getId() {
            return id;
        }

        @NotNull
        public String getLabel() {
            return label;
        }

        @NotNull
        public String getFormat() {
            return format;
        }

        public float getFrameRate() {
            return frameRate;
        }

        @NotNull
        public String getAudioCodec() {
            return audioCodec;
        }

        public long getDurationInMs() {
            return durationInMs;
        }
    }
}
