/*
 * Database record of a training video, stored in the video table through ORMLite, holding its
 * name, file location, kind, display text and download state. Two nested enums classify the kind
 * and the download state, and the kind can also travel between screens as an intent extra.
 */
package nz.co.dalrelin.android.crichq.video;

import android.content.Intent;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.jetbrains.annotations.NotNull;

@DatabaseTable(tableName = "video")
public class Video {

    /**
     * Matches the videoType field name, which serves as the column name when querying videos by
     * kind.
     */
    public static final String QUERY_BY_TYPE_FIELD = "videoType";

    /**
     * Marked as the id but not generated, so it must be set through setVideoId before saving; the
     * full constructor leaves it at 0.
     */
    @DatabaseField(id = true)
    private long videoId;

    @DatabaseField
    private String videoName;

    @DatabaseField
    private String videoUri;

    @DatabaseField
    private VideoType videoType;

    @DatabaseField
    private String videoDisplayText;

    @DatabaseField
    private VideoDownloadStatus downloadStatus;

    public Video() {
    }

    /**
     * The short description argument is stored as the display text.
     */
    public Video(String videoName, String videoUri, VideoType videoType, String videoShortDescription, VideoDownloadStatus videoDownloadStatus) {
        this.videoName = videoName;
        this.videoUri = videoUri;
        this.videoType = videoType;
        this.videoDisplayText = videoShortDescription;
        this.downloadStatus = videoDownloadStatus;
    }

    public long getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getVideoDisplayText() {
        return videoDisplayText;
    }

    public void setVideoDisplayText(String videoDisplayText) {
        this.videoDisplayText = videoDisplayText;
    }

    public VideoType getVideoType() {
        return videoType;
    }

    public void setVideoType(VideoType videoType) {
        this.videoType = videoType;
    }

    public VideoDownloadStatus getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(VideoDownloadStatus downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public String getVideoUri() {
        return videoUri;
    }

    public void setVideoUri(String videoUri) {
        this.videoUri = videoUri;
    }

    public static enum VideoType {
        SKILL,
        DRILL;

        /**
         * attachTo stores the ordinal under the enum's class name and detachFrom indexes values()
         * with it, so DRILL travels as 1; reordering the constants changes what a sent value
         * means.
         */
        private static final String intentKey = VideoType.class.getName();

        public void attachTo(@NotNull Intent intent) {
            intent.putExtra(intentKey, ordinal());
        }

        /**
         * A missing key throws IllegalStateException rather than yielding a default.
         */
        public static VideoType detachFrom(@NotNull Intent intent) {
            if (!intent.hasExtra(intentKey)) {
                throw new IllegalStateException();
            }
            return VideoType.values()[intent.getIntExtra(intentKey, -1)];
        }
    }

    public static enum VideoDownloadStatus {
        DOWNLOAD,
        PENDING,
        DOWNLOADED
    }

}
