/*
 * Connects the video player activity to its layout: bind looks up three required views by id,
 * namely the video view, the scrolling description panel and the summary text, then casts each to
 * its field type and stores it on the target. unbind nulls the same three fields so the target
 * stops referencing them.
 */
package nz.co.dalrelin.android.crichq.video;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.ButterKnife;

import nz.co.dalrelin.android.crichq.R;

public class VideoPlayerActivity$$ViewBinder<T extends VideoPlayerActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_video, "field 'videoView'");
    target.videoView = finder.castView(view, R.id.view_video, "field 'videoView'");
    view = finder.findRequiredView(source, R.id.view_video_desc, "field 'videoDescView'");
    target.videoDescView = finder.castView(view, R.id.view_video_desc, "field 'videoDescView'");
    view = finder.findRequiredView(source, R.id.text_video_summary, "field 'videoDescriptionView'");
    target.videoDescriptionView = finder.castView(view, R.id.text_video_summary, "field 'videoDescriptionView'");
  }

  @Override public void unbind(T target) {
    target.videoView = null;
    target.videoDescView = null;
    target.videoDescriptionView = null;
  }
}
