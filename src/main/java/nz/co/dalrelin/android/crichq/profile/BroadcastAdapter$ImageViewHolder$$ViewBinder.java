/*
 * Binds the single image view of an image broadcast row on top of the common row fields. The base
 * binding runs first, so the header and footer fields are set before the thumbnail.
 */
package nz.co.dalrelin.android.crichq.profile;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import nz.co.dalrelin.android.crichq.R;

public class BroadcastAdapter$ImageViewHolder$$ViewBinder<T extends BroadcastAdapter.ImageViewHolder> extends BroadcastAdapter$BroadcastViewHolder$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.broadcast_image, "field 'thumbnail'");
    target.thumbnail = finder.castView(view, R.id.broadcast_image, "field 'thumbnail'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);
    target.thumbnail = null;
  }
}
