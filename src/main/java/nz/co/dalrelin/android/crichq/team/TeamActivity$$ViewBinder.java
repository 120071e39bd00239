/*
 * Binds the views of TeamActivity's layout into its six matching fields by resource ID, and clears
 * those fields again on unbind. Each lookup passes a field description to findRequiredView, so a
 * layout that lacks one of these IDs fails during bind with an error naming that field, instead of
 * leaving the field null.
 */
package nz.co.dalrelin.android.crichq.team;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import nz.co.dalrelin.android.crichq.R;

public class TeamActivity$$ViewBinder<T extends nz.co.dalrelin.android.crichq.team.TeamActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is found from source and then cast to its field's declared type, so the type of the
   * view in the layout must match the type of the field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imageView_photo, "field 'teamPhotoImageView'");
    target.teamPhotoImageView = finder.castView(view, R.id.imageView_photo, "field 'teamPhotoImageView'");
    view = finder.findRequiredView(source, R.id.textView_club, "field 'clubSeparator'");
    target.clubSeparator = finder.castView(view, R.id.textView_club, "field 'clubSeparator'");
    view = finder.findRequiredView(source, R.id.entity_header_club, "field 'clubLayout'");
    target.clubLayout = finder.castView(view, R.id.entity_header_club, "field 'clubLayout'");
    view = finder.findRequiredView(source, R.id.textView_title, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.textView_title, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.textView_subtitle, "field 'subtitleView'");
    target.subtitleView = finder.castView(view, R.id.textView_subtitle, "field 'subtitleView'");
    view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'");
  }

  /**
   * Clears every field that bind sets, so the activity no longer holds the views. A field added to
   * bind must also be cleared here.
   */
  @Override public void unbind(T target) {
    target.teamPhotoImageView = null;
    target.clubSeparator = null;
    target.clubLayout = null;
    target.titleView = null;
    target.subtitleView = null;
    target.swipeRefreshLayout = null;
  }
}
