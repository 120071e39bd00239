/*
 * Binds the link preview views of a link broadcast row after the base binder has filled the common
 * header and footer fields, and clears them after the base unbind. The layout must contain all
 * five link ids, or binding fails.
 */
package nz.co.dalrelin.android.crichq.profile;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import nz.co.dalrelin.android.crichq.R;

public class BroadcastAdapter$LinkViewHolder$$ViewBinder<T extends BroadcastAdapter.LinkViewHolder> extends BroadcastAdapter$BroadcastViewHolder$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Because the base binding runs first, a missing common view fails before any link field is
    // touched.
    super.bind(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.broadcast_link, "field 'link'");
    // The outer link container is stored as a plain View with no cast, so any view type with this
    // id is accepted.
    target.link = view;
    view = finder.findRequiredView(source, R.id.broadcast_link_title, "field 'linkTitle'");
    target.linkTitle = finder.castView(view, R.id.broadcast_link_title, "field 'linkTitle'");
    view = finder.findRequiredView(source, R.id.broadcast_link_subtitle, "field 'linkSubtitle'");
    target.linkSubtitle = finder.castView(view, R.id.broadcast_link_subtitle, "field 'linkSubtitle'");
    view = finder.findRequiredView(source, R.id.broadcast_link_description, "field 'linkDescription'");
    target.linkDescription = finder.castView(view, R.id.broadcast_link_description, "field 'linkDescription'");
    view = finder.findRequiredView(source, R.id.broadcast_link_image, "field 'linkImage'");
    target.linkImage = finder.castView(view, R.id.broadcast_link_image, "field 'linkImage'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);
    target.link = null;
    target.linkTitle = null;
    target.linkSubtitle = null;
    target.linkDescription = null;
    target.linkImage = null;
  }
}
