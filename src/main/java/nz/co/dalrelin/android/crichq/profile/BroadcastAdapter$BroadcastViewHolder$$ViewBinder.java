/*
 * Fills the view fields of a broadcast list row holder from its inflated layout, and clears them
 * again. bind looks up each view by resource id and casts it to the field's type, and unbind sets
 * the same twelve fields back to null. The image, link, match and video binders extend this class
 * and call it before handling their own fields, so every row type gets these common header and
 * footer views.
 */
package nz.co.dalrelin.android.crichq.profile;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import nz.co.dalrelin.android.crichq.R;

/**
 * T is bounded by the base holder type so that each subclass can narrow it to its own holder and
 * still reuse these assignments.
 */
public class BroadcastAdapter$BroadcastViewHolder$$ViewBinder<T extends BroadcastAdapter.BroadcastViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails, with the quoted field description in its message, when the layout
   * lacks the id. castView fails the same way when the view is not of the field's type. So every
   * row layout must contain all twelve ids below, including the remove button and the footer.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.player_information_avatar, "field 'avatar'");
    target.avatar = finder.castView(view, R.id.player_information_avatar, "field 'avatar'");
    view = finder.findRequiredView(source, R.id.player_information_title, "field 'title'");
    target.title = finder.castView(view, R.id.player_information_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.player_information_verified, "field 'verified'");
    target.verified = finder.castView(view, R.id.player_information_verified, "field 'verified'");
    view = finder.findRequiredView(source, R.id.player_information_subtitle, "field 'subtitle'");
    target.subtitle = finder.castView(view, R.id.player_information_subtitle, "field 'subtitle'");
    view = finder.findRequiredView(source, R.id.broadcast_created_time, "field 'createdTime'");
    target.createdTime = finder.castView(view, R.id.broadcast_created_time, "field 'createdTime'");
    view = finder.findRequiredView(source, R.id.broadcast_content, "field 'content'");
    target.content = finder.castView(view, R.id.broadcast_content, "field 'content'");
    view = finder.findRequiredView(source, R.id.broadcast_type, "field 'type'");
    target.type = finder.castView(view, R.id.broadcast_type, "field 'type'");
    view = finder.findRequiredView(source, R.id.entity_information, "field 'headerLayout'");
    target.headerLayout = finder.castView(view, R.id.entity_information, "field 'headerLayout'");
    view = finder.findRequiredView(source, R.id.broadcast_footer_layout, "field 'footer'");
    target.footer = finder.castView(view, R.id.broadcast_footer_layout, "field 'footer'");
    view = finder.findRequiredView(source, R.id.tv_num_of_likes, "field 'numOfLikesView'");
    target.numOfLikesView = finder.castView(view, R.id.tv_num_of_likes, "field 'numOfLikesView'");
    view = finder.findRequiredView(source, R.id.btn_like, "field 'likeButton'");
    target.likeButton = finder.castView(view, R.id.btn_like, "field 'likeButton'");
    view = finder.findRequiredView(source, R.id.btn_remove, "field 'removeButton'");
    target.removeButton = finder.castView(view, R.id.btn_remove, "field 'removeButton'");
  }

  /**
   * Dropping the references lets the row's views be released while the holder object is still
   * reachable. It must null exactly the fields that bind filled.
   */
  @Override public void unbind(T target) {
    target.avatar = null;
    target.title = null;
    target.verified = null;
    target.subtitle = null;
    target.createdTime = null;
    target.content = null;
    target.type = null;
    target.headerLayout = null;
    target.footer = null;
    target.numOfLikesView = null;
    target.likeButton = null;
    target.removeButton = null;
  }
}
