/*
 * Connects the streaming player activity to its layout: bind looks up the required video view,
 * casts it and stores it on the target, and unbind sets that field back to null.
 */
package nz.co.dalrelin.android.crichq.video;

import android.view.View;
import android.widget.VideoView;

import butterknife.ButterKnife;

import nz.co.dalrelin.android.crichq.R;

public class StreamingVideoPlayerActivity$$ViewBinder<T extends StreamingVideoPlayerActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_video, "field 'videoView'");
    target.videoView = finder.castView(view, R.id.view_video, "field 'videoView'");
  }

  @Override public void unbind(T target) {
    target.videoView = null;
  }
}
