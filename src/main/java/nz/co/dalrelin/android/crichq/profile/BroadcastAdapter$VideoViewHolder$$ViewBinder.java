/*
 * Adds the video row's thumbnail and play icon to the common row binding. Both are looked up after
 * the base fields on bind and cleared after the base fields on unbind.
 */
package nz.co.dalrelin.android.crichq.profile;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import nz.co.dalrelin.android.crichq.R;

public class BroadcastAdapter$VideoViewHolder$$ViewBinder<T extends BroadcastAdapter.VideoViewHolder> extends BroadcastAdapter$BroadcastViewHolder$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);
    View view;
    // Both ids must be ImageViews in the video layout, or castView fails with the quoted field
    // name.
    view = finder.findRequiredView(source, R.id.broadcast_video_thumbnail, "field 'videoMainThumbnail'");
    target.videoMainThumbnail = finder.castView(view, R.id.broadcast_video_thumbnail, "field 'videoMainThumbnail'");
    view = finder.findRequiredView(source, R.id.broadcast_video_play_icon, "field 'playIcon'");
    target.playIcon = finder.castView(view, R.id.broadcast_video_play_icon, "field 'playIcon'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);
    target.videoMainThumbnail = null;
    target.playIcon = null;
  }
}
